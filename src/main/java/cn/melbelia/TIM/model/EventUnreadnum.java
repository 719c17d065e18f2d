package cn.melbelia.TIM.model;

/**
 * EventBus payload with the total number of unread chat messages (badge of the chat tab).
 */
public class EventUnreadnum {
    private long num;

    public long getNum() {
        return num;
    }

    public void setNum(long num) {
        this.num = num;
    }
}
