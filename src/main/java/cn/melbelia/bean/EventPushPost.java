/*
 * Event whose constructor totals unread items at the moment it is built: unread messages across
 * the IM SDK's conversations plus the post notice count from NoticeHelper.
 */
package cn.melbelia.bean;

import cn.melbelia.TIM.model.NomalConversation;
import cn.melbelia.db.NoticeHelper;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.ArrayList;
import java.util.List;

public class EventPushPost {
    public Type type;
    public int unReadCount;
    public String postId;

    public EventPushPost(Type type) {
        this(type, null);
    }

    public EventPushPost(Type type, String postId) {
        this.type = type;
        this.postId = postId;

        // System conversations are skipped, so only non-system conversations add to the total,
        // each wrapped as a NomalConversation to read its unread number.
        List<NomalConversation> tempList = new ArrayList<NomalConversation>();
        List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
        for (TIMConversation Tconversation : list) {
            if (Tconversation.getType() == TIMConversationType.System) {
                continue;
            }
            NomalConversation conversation = new NomalConversation(Tconversation);
            conversation.getType();
            tempList.add(conversation);
        }

        // Example: two conversations with 3 and 2 unread and 4 post notices give unReadCount 9.
        unReadCount = 0;
        if (tempList.size() > 0) {
            for (NomalConversation conversation : tempList) {
                unReadCount += conversation.getUnreadNum();
            }

        }
        unReadCount += NoticeHelper.getInstance().getPostMsgNoticeCount();
    }

    public enum Type {
        NEW_MSG,//新消息
        DEL_MSG,//删除消息 更新未读数量提示
        CHAT_MSG//聊天消息
    }
}
