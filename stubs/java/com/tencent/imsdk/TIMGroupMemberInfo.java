/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

public class TIMGroupMemberInfo {
    private final String user;
    private final long joinTime;

    public TIMGroupMemberInfo(String user) {
        this(user, 0);
    }

    public TIMGroupMemberInfo(String user, long joinTime) {
        this.user = user;
        this.joinTime = joinTime;
    }

    public String getUser() {
        return user;
    }

    /** Seconds. */
    public long getJoinTime() {
        return joinTime;
    }

    public String getNameCard() {
        return "";
    }
}
