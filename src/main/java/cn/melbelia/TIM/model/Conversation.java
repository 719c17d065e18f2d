package cn.melbelia.TIM.model;

import com.tencent.imsdk.TIMConversationType;

/**
 * One row of a conversation list. Two conversations are equal when they have the same peer and
 * type; lists sort the newest last message first.
 */
public abstract class Conversation implements Comparable<Conversation> {

    /** IM id of the peer (C2C) or of the group. */
    protected String identify;

    protected TIMConversationType type;

    public String getIdentify() {
        return identify;
    }

    public TIMConversationType getType() {
        return type;
    }

    /** Shown name; the peer's IM id unless a subclass knows better. */
    public String getName() {
        return identify;
    }

    /** Seconds of the last message, 0 when there is none. */
    public abstract long getLastMessageTime();

    /** Summary of the last message, "" when there is none. */
    public abstract String getLastMessageSummary();

    public abstract long getUnreadNum();

    public abstract void readAllMessage();

    @Override
    public int compareTo(Conversation another) {
        long mine = getLastMessageTime();
        long other = another.getLastMessageTime();
        return mine > other ? -1 : (mine < other ? 1 : 0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Conversation)) {
            return false;
        }
        Conversation that = (Conversation) o;
        return type == that.type && (identify == null ? that.identify == null : identify.equals(that.identify));
    }

    @Override
    public int hashCode() {
        int result = identify == null ? 0 : identify.hashCode();
        return 31 * result + (type == null ? 0 : type.hashCode());
    }
}
