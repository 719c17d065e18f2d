/*
 * Wraps a list of BBSDetailsBean.Admin entries. The setter stores the given reference, and the
 * getter returns null until it is called.
 */
package cn.melbelia.TIM.model;

import cn.melbelia.bean.BBSDetailsBean;

import java.util.List;

public class EventFriendsList {

    private List<BBSDetailsBean.Admin> adminList;



    public List<BBSDetailsBean.Admin> getAdminList() {
        return adminList;
    }

    public void setAdminList(List<BBSDetailsBean.Admin> adminList) {
        this.adminList = adminList;
    }


}
