/*
 * Event carrying only its type, of which NEW_FRIEND is the sole value.
 */
package cn.melbelia.bean;

public class EventPushFriend {
    public Type type;

    public EventPushFriend(Type type) {
        this.type = type;
    }

    public enum Type {
        NEW_FRIEND//添加好友
    }
}
