package cn.melbelia.TIM.model;

import android.text.TextUtils;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMConversationExt;

/**
 * A C2C or group conversation of the IM service. The unread count is asked from the IM service
 * each time; the last message is what the list last handed to setLastMessage.
 */
public class NomalConversation extends Conversation {

    private static Showconversation showconversation;

    private final TIMConversation conversation;

    private Message lastMessage;

    public NomalConversation(TIMConversation conversation) {
        this.conversation = conversation;
        this.identify = conversation.getPeer();
        this.type = conversation.getType();
    }

    /** The screen asked for a conversation's picture (set by the conversation list). */
    public static void setShowconversation(Showconversation show) {
        showconversation = show;
    }

    /** Picture of this conversation as the registered Showconversation gives it, or "". */
    public String getAvatar() {
        if (showconversation == null) {
            return "";
        }
        String avatar = showconversation.showimage(type);
        return avatar == null ? "" : avatar;
    }

    /**
     * Keeps message as the last one. A null message (a kind no Message shows) leaves the
     * earlier one in place.
     */
    public void setLastMessage(Message message) {
        if (message != null) {
            lastMessage = message;
        }
    }

    public Message getLastMessage() {
        return lastMessage;
    }

    /** The group name for a group, else the peer's IM id. */
    @Override
    public String getName() {
        if (type == TIMConversationType.Group) {
            String name = conversation.getGroupName();
            if (!TextUtils.isEmpty(name)) {
                return name;
            }
        }
        return identify;
    }

    @Override
    public long getLastMessageTime() {
        return lastMessage == null ? 0 : lastMessage.getMessage().timestamp();
    }

    @Override
    public String getLastMessageSummary() {
        if (lastMessage == null) {
            return "";
        }
        String summary = lastMessage.getSummary();
        return summary == null ? "" : summary;
    }

    @Override
    public long getUnreadNum() {
        return new TIMConversationExt(conversation).getUnreadMessageNum();
    }

    @Override
    public void readAllMessage() {
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    public interface Showconversation {
        String showimage(TIMConversationType type);
    }
}
