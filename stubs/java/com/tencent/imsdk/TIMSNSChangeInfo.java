/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

/** A friendship change (TIMFriendshipProxyListener.OnAddFriendReqs). The stand-in never makes one. */
public class TIMSNSChangeInfo {
    private final String identifier;
    private final String wording;

    public TIMSNSChangeInfo(String identifier, String wording) {
        this.identifier = identifier;
        this.wording = wording;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getWording() {
        return wording;
    }

    public String getNickName() {
        return "";
    }

    public String getRemark() {
        return "";
    }
}
