/*
 * Receives friend request items, either as a full list or as just the latest item with its unread
 * count.
 */
package cn.melbelia.TIM.viewInterface;

import com.tencent.imsdk.ext.sns.TIMFriendFutureItem;

import java.util.List;

public interface FriendshipMessageView {
    void onGetFriendshipMessage(List<TIMFriendFutureItem> fricndFutureItems);

    void onGetFriendshipLastMessage(TIMFriendFutureItem fricndFutureItems, long unReadSize);
}
