/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see com.tencent.imsdk.TIMManager and TIMStandIn.
 */
package com.tencent.imsdk.ext.sns;

public class TIMAddFriendRequest {
    private final String identifier;
    private String addWording = "";
    private String remark = "";
    private String friendGroup = "";

    public TIMAddFriendRequest(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setAddWording(String addWording) {
        this.addWording = addWording;
    }

    public String getAddWording() {
        return addWording;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getRemark() {
        return remark;
    }

    public void setFriendGroup(String friendGroup) {
        this.friendGroup = friendGroup;
    }

    public String getFriendGroup() {
        return friendGroup;
    }
}
