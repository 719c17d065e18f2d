/*
 * Wraps a list of PostBean entries and, unlike most beans here, keeps object private behind a
 * getter and setter.
 */
package cn.melbelia.bean;

import java.util.List;

public class DoctorPostBean extends BaseBean {

    private List<PostBean> object;

    public List<PostBean> getObject() {
        return object;
    }

    public void setObject(List<PostBean> object) {
        this.object = object;
    }


}
