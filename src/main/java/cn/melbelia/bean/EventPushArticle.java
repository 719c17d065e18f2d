/*
 * Event that records the article notice unread count from NoticeHelper when it is built.
 */
package cn.melbelia.bean;

import cn.melbelia.db.NoticeHelper;

public class EventPushArticle {
    public Type type;
    public int unReadCount;
    public String postId;

    public EventPushArticle(Type type) {
        this(type, null);
    }

    /**
     * The count is read once here, so the event keeps that value even if notices change after it
     * is posted; the one-argument constructor leaves postId null.
     */
    public EventPushArticle(Type type, String postId) {
        this.type = type;
        this.postId = postId;
        unReadCount = 0;
        unReadCount += NoticeHelper.getInstance().getArticleMsgNoticeCount();
    }

    public enum Type {
        NEW_MSG,//新消息
        DEL_MSG,//删除消息 更新未读数量提示
        CHAT_MSG//聊天消息
    }
}
