package cn.melbelia.TIM.model;

import cn.melbelia.bean.BaseBean;

/**
 * Answer of im/getUserSig.json: object is the signature that logs the user into the IM service.
 */
public class UserIg extends BaseBean {
    private String object;

    public String getObject() {
        return object;
    }
}
