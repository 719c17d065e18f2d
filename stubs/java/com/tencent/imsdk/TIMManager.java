/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves. TIMManager is the entry of an in-process IM service: one store per process,
 * shared by every identity (TIMStandIn), one logged-in user at a time.
 * - login accepts only a userSig that the stand-in backend issued (stubserver.Signatures);
 * - TIMManager.loginElsewhere(identifier) (stand-in only) plays "the same user logged in on another
 *   device": the current session of that identifier is logged out and hears onForceOffline;
 * - every callback and listener call comes on the main thread.
 */
package com.tencent.imsdk;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TIMManager {
    private static final TIMManager INSTANCE = new TIMManager();

    static volatile String loginUser;
    static volatile TIMUserConfig userConfig;
    static final List<TIMMessageListener> MESSAGE_LISTENERS = new CopyOnWriteArrayList<>();
    static volatile Context appContext;

    private TIMManager() {
    }

    public static TIMManager getInstance() {
        return INSTANCE;
    }

    /** Optional here: the stand-in needs no set-up. */
    public boolean init(Context context, TIMSdkConfig config) {
        appContext = context == null ? null : context.getApplicationContext();
        return true;
    }

    /** The listeners of the user who logs in next (and of the one logged in now). */
    public void setUserConfig(TIMUserConfig config) {
        userConfig = config;
    }

    public TIMUserConfig getUserConfig() {
        return userConfig;
    }

    /**
     * Logs identifier in when userSig was issued for it by the stand-in backend; else onError
     * 70003. A user already logged in here is replaced. After onSuccess the connection listener
     * hears onConnected and the refresh listener onRefresh.
     */
    public void login(final String identifier, String userSig, final TIMCallBack cb) {
        if (identifier == null || identifier.isEmpty() || !stubserver.Signatures.isValid(identifier, userSig)) {
            if (cb != null) {
                TIMStandIn.runOnMain(() -> cb.onError(70003, TIMStandIn.describe(70003)));
            }
            return;
        }
        synchronized (TIMStandIn.LOCK) {
            loginUser = identifier;
        }
        final TIMUserConfig config = userConfig;
        TIMStandIn.runOnMain(() -> {
            if (cb != null) {
                cb.onSuccess();
            }
            if (config != null && identifier.equals(loginUser)) {
                if (config.connectionListener != null) {
                    config.connectionListener.onConnected();
                }
                if (config.refreshListener != null) {
                    config.refreshListener.onRefresh();
                }
            }
        });
    }

    /** Logs the current user out (no error here). */
    public void logout(final TIMCallBack cb) {
        synchronized (TIMStandIn.LOCK) {
            loginUser = null;
        }
        if (cb != null) {
            TIMStandIn.runOnMain(cb::onSuccess);
        }
    }

    /** The logged-in identifier, or null when nobody is logged in. */
    public String getLoginUser() {
        return loginUser;
    }

    /** The logged-in user's conversation with peer (made on its first message). */
    public TIMConversation getConversation(TIMConversationType type, String peer) {
        return new TIMConversation(loginUser, type, peer);
    }

    /** The logged-in user's conversations, newest message first; empty when nobody is logged in. */
    public List<TIMConversation> getConversationList() {
        String me = loginUser;
        if (me == null) {
            return new ArrayList<>();
        }
        return TIMStandIn.conversations(me);
    }

    public long getConversationCount() {
        return getConversationList().size();
    }

    /** The index-th entry of getConversationList(), or null. */
    public TIMConversation getConversationByIndex(long index) {
        List<TIMConversation> list = getConversationList();
        return index >= 0 && index < list.size() ? list.get((int) index) : null;
    }

    /**
     * Removes the conversation from the list (its messages are marked read and kept; it shows
     * again with them on its next message). False when nobody is logged in.
     */
    public boolean deleteConversation(TIMConversationType type, String peer) {
        String me = loginUser;
        return me != null && TIMStandIn.deleteConversation(me, type, peer, false);
    }

    /** Removes the conversation and its messages. False when nobody is logged in. */
    public boolean deleteConversationAndLocalMsgs(TIMConversationType type, String peer) {
        String me = loginUser;
        return me != null && TIMStandIn.deleteConversation(me, type, peer, true);
    }

    /** Hears the messages the logged-in user receives, on the main thread. */
    public void addMessageListener(TIMMessageListener listener) {
        if (listener != null && !MESSAGE_LISTENERS.contains(listener)) {
            MESSAGE_LISTENERS.add(listener);
        }
    }

    public void removeMessageListener(TIMMessageListener listener) {
        MESSAGE_LISTENERS.remove(listener);
    }

    /** Calls the message listeners in order until one returns true. Main thread. */
    static void notifyNewMessages(List<TIMMessage> msgs) {
        for (TIMMessageListener l : MESSAGE_LISTENERS) {
            if (l.onNewMessages(msgs)) {
                break;
            }
        }
    }

    /**
     * Stand-in only: identifier logs in on "another device". When identifier is the user logged
     * in here, this session is logged out and its TIMUserStatusListener hears onForceOffline (on
     * the main thread). Returns whether that happened.
     */
    public static boolean loginElsewhere(String identifier) {
        final TIMUserConfig config;
        synchronized (TIMStandIn.LOCK) {
            if (identifier == null || !identifier.equals(loginUser)) {
                return false;
            }
            loginUser = null;
            config = userConfig;
        }
        TIMStandIn.runOnMain(() -> {
            if (config != null && config.userStatusListener != null) {
                config.userStatusListener.onForceOffline();
            }
        });
        return true;
    }
}
