/*
 * Receives the status results of adding a friend, deleting a friend and moving a friend to a named
 * group.
 */
package cn.melbelia.TIM.viewInterface;

import com.tencent.imsdk.ext.sns.TIMFriendStatus;

public interface FriendshipManageView {


    void onAddFriend(TIMFriendStatus status);

    void onDelFriend(TIMFriendStatus status);

    void onChangeGroup(TIMFriendStatus status, String groupName);

}
