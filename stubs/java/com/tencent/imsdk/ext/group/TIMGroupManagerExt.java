/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see com.tencent.imsdk.TIMManager and TIMStandIn.
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMStandIn;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/** Reads the groups that the stand-in backend made (com.tencent.imsdk.TIMStandIn). */
public class TIMGroupManagerExt {
    private static final TIMGroupManagerExt INSTANCE = new TIMGroupManagerExt();

    private TIMGroupManagerExt() {
    }

    public static TIMGroupManagerExt getInstance() {
        return INSTANCE;
    }

    /** Details of the groups among groupIds that exist, on the main thread. */
    public void getGroupDetailInfo(List<String> groupIds, final TIMValueCallBack<List<TIMGroupDetailInfo>> cb) {
        final List<TIMGroupDetailInfo> list = new ArrayList<>();
        if (groupIds != null) {
            for (String id : groupIds) {
                TIMGroupDetailInfo info = TIMStandIn.getGroupDetailInfo(id);
                if (info != null) {
                    list.add(info);
                }
            }
        }
        if (cb != null) {
            TIMStandIn.runOnMain(() -> cb.onSuccess(list));
        }
    }

    /** The group's members, on the main thread; 10010 when there is no such group. */
    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> cb) {
        final boolean exists = TIMStandIn.hasGroup(groupId);
        final List<TIMGroupMemberInfo> list = new ArrayList<>();
        for (String m : TIMStandIn.getGroupMembers(groupId)) {
            list.add(new TIMGroupMemberInfo(m));
        }
        if (cb == null) {
            return;
        }
        TIMStandIn.runOnMain(() -> {
            if (exists) {
                cb.onSuccess(list);
            } else {
                cb.onError(10010, "group does not exist or was dismissed");
            }
        });
    }
}
