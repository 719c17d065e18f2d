package cn.melbelia.TIM.Presenter;

import android.util.Log;

import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.viewInterface.ChatView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Drives one chat screen: loads the history page by page, sends messages and passes on the
 * messages that arrive in this conversation.
 */
public class ChatPresenter implements Observer {

    private static final String TAG = "ChatPresenter";
    private static final int PAGE_SIZE = 20;

    private ChatView view;
    private final TIMConversation conversation;
    private boolean loading;
    private boolean reading = true;

    public ChatPresenter(ChatView view, String identify, TIMConversationType type) {
        this.view = view;
        conversation = TIMManager.getInstance().getConversation(type, identify);
    }

    /** Starts listening and loads the newest page of messages. */
    public void start() {
        MessageEvent.getInstance().addObserver(this);
        getMessage(null);
    }

    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        view = null;
    }

    public TIMConversation getConversation() {
        return conversation;
    }

    /**
     * Gives the view (showMessage(List)) the page of messages older than last (null: the newest
     * page), newest first.
     */
    public void getMessage(final TIMMessage last) {
        if (loading) {
            return;
        }
        loading = true;
        new TIMConversationExt(conversation).getMessage(PAGE_SIZE, last, new TIMValueCallBack<List<TIMMessage>>() {
            @Override
            public void onError(int code, String desc) {
                loading = false;
                Log.e(TAG, "get message error " + code + " " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> messages) {
                loading = false;
                if (view == null) {
                    return;
                }
                view.showMessage(messages);
                if (last == null) {
                    readMessages();
                }
            }
        });
    }

    /**
     * Sends message. The view shows it at once (and the conversation lists hear of it), then gets
     * onSendMessageSuccess or onSendMessageFail.
     */
    public void sendMessage(final TIMMessage message) {
        if (view != null) {
            view.sending();
        }
        conversation.sendMessage(message, new TIMValueCallBack<TIMMessage>() {
            @Override
            public void onError(int code, String desc) {
                if (view != null) {
                    view.onSendMessageFail(code, desc, message);
                }
            }

            @Override
            public void onSuccess(TIMMessage msg) {
                if (view != null) {
                    view.onSendMessageSuccess(msg);
                }
            }
        });
        if (message.getConversation() != null && message.status() != TIMMessageStatus.SendFail) {
            // Sent into the store: it reaches this screen (and the conversation lists) through
            // MessageEvent, like every message.
            MessageEvent.getInstance().onNewMessage(message);
        } else if (view != null) {
            // Not sent: only this screen shows it, marked as failed.
            view.showMessage(message);
        }
    }

    /**
     * Whether messages arriving now are read at once (while the screen is in front); false
     * leaves them unread.
     */
    public void setReading(boolean reading) {
        this.reading = reading;
    }

    /** Marks every message of the conversation read. */
    public void readMessages() {
        new TIMConversationExt(conversation).setReadMessage(null, null);
    }

    @Override
    public void update(Observable observable, Object data) {
        if (view == null || !(observable instanceof MessageEvent)) {
            return;
        }
        if (data == null) {
            view.showMessage((TIMMessage) null);
            return;
        }
        if (!(data instanceof TIMMessage)) {
            return;
        }
        TIMMessage message = (TIMMessage) data;
        TIMConversation from = message.getConversation();
        if (from != null && from.getType() == conversation.getType() && from.getPeer().equals(conversation.getPeer())) {
            view.showMessage(message);
            if (reading) {
                readMessages();
            }
        }
    }
}
