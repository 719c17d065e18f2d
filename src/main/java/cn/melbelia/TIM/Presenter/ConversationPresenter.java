/*
 * Keeps a conversation list in step with the IM SDK. The constructor subscribes to four event
 * singletons, and stop must later unsubscribe them, because those singletons hold this presenter
 * and its view until then. Each event reaches update, which posts it to the main thread. dispatch
 * then routes it by the observable's class: messages update one row, refreshes reload the whole
 * list, friendship changes redraw, and group notices update or drop a row. stop also nulls the
 * view, which turns pending SDK callbacks and already posted runnables into no-ops.
 */
package cn.melbelia.TIM.Presenter;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.melbelia.TIM.event.FriendshipEvent;
import cn.melbelia.TIM.event.GroupEvent;
import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.event.RefreshEvent;
import cn.melbelia.TIM.viewInterface.ConversationView;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Feeds a conversation list: loads the conversations with their last messages, and passes on
 * new messages, group changes and refreshes of the IM service. getConversation gives the view its
 * conversations at once; the events come on the main thread after the call that caused them.
 */
public class ConversationPresenter implements Observer {

    private static final String TAG = "ConversationPresenter";

    /**
     * Observers are called on whatever thread raised the event, so every view call is funnelled
     * through this main-looper handler.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ConversationView view;

    public ConversationPresenter(ConversationView view) {
        this.view = view;
        MessageEvent.getInstance().addObserver(this);
        RefreshEvent.getInstance().addObserver(this);
        GroupEvent.getInstance().addObserver(this);
        FriendshipEvent.getInstance().addObserver(this);
    }

    /**
     * Gives the view the user's conversations (initView), then each conversation's last message
     * (updateMessage).
     */
    public void getConversation() {
        if (view == null) {
            return;
        }
        // initView gets every conversation, but only the C2C and group ones are asked for a last
        // message below.
        List<TIMConversation> list = TIMManagerExt.getInstance().getConversationList();
        view.initView(list);
        for (TIMConversation conversation : list) {
            if (conversation.getType() != TIMConversationType.C2C && conversation.getType() != TIMConversationType.Group) {
                continue;
            }
            // A count of 1 with a null last message asks for just the newest message of the
            // conversation.
            new TIMConversationExt(conversation).getMessage(1, null, new TIMValueCallBack<List<TIMMessage>>() {
                @Override
                public void onError(int code, String desc) {
                    Log.e(TAG, "get message error " + code + " " + desc);
                }

                @Override
                public void onSuccess(List<TIMMessage> messages) {
                    // The view is checked again because this callback may arrive after stop.
                    if (view != null && messages != null && !messages.isEmpty()) {
                        view.updateMessage(messages.get(0));
                    }
                }
            });
        }
    }

    /** Deletes the conversation with its messages; true if it was deleted. */
    public boolean delConversation(TIMConversationType type, String identify) {
        return TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(type, identify);
    }

    /** Stops passing events to the view. */
    public void stop() {
        MessageEvent.getInstance().deleteObserver(this);
        RefreshEvent.getInstance().deleteObserver(this);
        GroupEvent.getInstance().deleteObserver(this);
        FriendshipEvent.getInstance().deleteObserver(this);
        view = null;
    }

    @Override
    public void update(final Observable observable, final Object data) {
        // Posting, rather than calling dispatch directly, runs the view update after the notifying
        // call has returned, and on the UI thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(observable, data);
            }
        });
    }

    private void dispatch(Observable observable, Object data) {
        if (view == null) {
            return;
        }
        if (observable instanceof MessageEvent) {
            // A null payload is passed on to the view as is; payloads of any other type are
            // dropped.
            if (data instanceof TIMMessage || data == null) {
                view.updateMessage((TIMMessage) data);
            }
        } else if (observable instanceof RefreshEvent) {
            // A refresh rebuilds the list through getConversation, so initView runs again and each
            // last message is fetched again.
            getConversation();
        } else if (observable instanceof FriendshipEvent) {
            view.refresh();
        } else if (observable instanceof GroupEvent && data instanceof GroupEvent.NotifyCmd) {
            GroupEvent.NotifyCmd cmd = (GroupEvent.NotifyCmd) data;
            // ADD and UPDATE carry a TIMGroupCacheInfo and DEL carries the group id as a String;
            // the casts rely on that pairing.
            switch (cmd.type) {
                case ADD:
                case UPDATE:
                    view.updateGroupInfo((TIMGroupCacheInfo) cmd.data);
                    break;
                case DEL:
                    view.removeConversation((String) cmd.data);
                    break;
                default:
                    break;
            }
        }
    }
}
