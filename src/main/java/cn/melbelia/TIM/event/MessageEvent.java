package cn.melbelia.TIM.event;

import android.os.Handler;
import android.os.Looper;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.Observable;

/**
 * Passes each message the logged-in user receives to the observers (conversation lists, the chat
 * screen, PushUtil), one notifyObservers(TIMMessage) per message, always on the main thread.
 * Own messages are announced through onNewMessage when they are sent. A null message means
 * "messages changed, redraw".
 */
public class MessageEvent extends Observable implements TIMMessageListener {

    private static MessageEvent instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private MessageEvent() {
    }

    public static synchronized MessageEvent getInstance() {
        if (instance == null) {
            instance = new MessageEvent();
        }
        return instance;
    }

    /** Starts listening to the IM service; the config is returned unchanged. */
    public TIMUserConfig init(TIMUserConfig config) {
        TIMManager.getInstance().addMessageListener(this);
        return config;
    }

    @Override
    public boolean onNewMessages(List<TIMMessage> list) {
        if (list != null) {
            for (TIMMessage message : list) {
                onNewMessage(message);
            }
        }
        return false;
    }

    /** Tells the observers about message (null: redraw only). */
    public void onNewMessage(final TIMMessage message) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            deliver(message);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    deliver(message);
                }
            });
        }
    }

    private void deliver(TIMMessage message) {
        setChanged();
        notifyObservers(message);
    }
}
