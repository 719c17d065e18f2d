/*
 * Event that records the case notice unread count from NoticeHelper at construction time.
 */
package cn.melbelia.bean;

import cn.melbelia.db.NoticeHelper;

public class EventPushCase {
    public Type type;
    public int unReadCount;
    public String postId;

    public EventPushCase(Type type) {
        this(type, null);
    }

    public EventPushCase(Type type, String postId) {
        this.type = type;
        this.postId = postId;
        // Read once per event; a later change to the notices does not update this field.
        unReadCount = NoticeHelper.getInstance().getCaseMsgNoticeCount();
    }

    public enum Type {
        NEW_MSG,//新消息
        DEL_MSG,//删除消息 更新未读数量提示
    }
}
