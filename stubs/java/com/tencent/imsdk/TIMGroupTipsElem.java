/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A group change, given to TIMGroupEventListener.onGroupTipsEvent. */
public class TIMGroupTipsElem extends TIMElem {
    private final TIMGroupTipsType tipsType;
    private final String groupId;
    private final String groupName;
    private final String opUser;
    private final List<String> userList;

    TIMGroupTipsElem(TIMGroupTipsType tipsType, String groupId, String groupName, String opUser, List<String> userList) {
        type = TIMElemType.GroupTips;
        this.tipsType = tipsType;
        this.groupId = groupId;
        this.groupName = groupName;
        this.opUser = opUser;
        this.userList = new ArrayList<>(userList);
    }

    public TIMGroupTipsType getTipsType() {
        return tipsType;
    }

    public String getGroupId() {
        return groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getOpUser() {
        return opUser;
    }

    public TIMUserProfile getOpUserInfo() {
        return new TIMUserProfile(opUser);
    }

    public List<String> getUserList() {
        return new ArrayList<>(userList);
    }

    public Map<String, TIMGroupMemberInfo> getChangedGroupMemberInfo() {
        Map<String, TIMGroupMemberInfo> map = new LinkedHashMap<>();
        for (String u : userList) {
            // Each entry is built from the identifier alone, so its join time is 0 in this stub,
            // unlike the SDK, whose entries carry the member data sent with the tip.
            map.put(u, new TIMGroupMemberInfo(u));
        }
        return map;
    }

    public Map<String, TIMUserProfile> getChangedUserInfo() {
        Map<String, TIMUserProfile> map = new LinkedHashMap<>();
        for (String u : userList) {
            map.put(u, new TIMUserProfile(u));
        }
        return map;
    }
}
