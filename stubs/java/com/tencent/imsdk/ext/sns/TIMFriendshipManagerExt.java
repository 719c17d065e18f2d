/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see com.tencent.imsdk.TIMManager and TIMStandIn.
 */
package com.tencent.imsdk.ext.sns;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMStandIn;
import com.tencent.imsdk.TIMValueCallBack;

import java.util.ArrayList;
import java.util.List;

/**
 * IM friendship calls. Friendships live on the stand-in backend (im/chat/friend/*), not in the IM
 * service, so an IM friend request is simply accepted.
 */
public class TIMFriendshipManagerExt {
    private static final TIMFriendshipManagerExt INSTANCE = new TIMFriendshipManagerExt();

    private TIMFriendshipManagerExt() {
    }

    public static TIMFriendshipManagerExt getInstance() {
        return INSTANCE;
    }

    /** One TIM_FRIEND_STATUS_SUCC result per request, on the main thread; 6014 when not logged in. */
    public void addFriend(List<TIMAddFriendRequest> requests, final TIMValueCallBack<List<TIMFriendResult>> cb) {
        final boolean loggedIn = TIMManager.getInstance().getLoginUser() != null;
        final List<TIMFriendResult> results = new ArrayList<>();
        if (requests != null) {
            for (TIMAddFriendRequest r : requests) {
                results.add(new TIMFriendResult(r.getIdentifier(), TIMFriendStatus.TIM_FRIEND_STATUS_SUCC));
            }
        }
        if (cb == null) {
            return;
        }
        TIMStandIn.runOnMain(() -> {
            if (loggedIn) {
                cb.onSuccess(results);
            } else {
                cb.onError(6014, "not logged in");
            }
        });
    }
}
