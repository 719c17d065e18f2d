package cn.melbelia.bean;

import java.io.Serializable;

/**
 * One name and id pair of the user's sub-specialities (UserInfoBean.childrens).
 */
public class Childrens implements Serializable {
    private String name;

    public String getName() {
        return name;
    }
}
