/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.message.TIMMessageDraft;

import java.util.List;

/**
 * A conversation of one user: C2C with a peer identifier, or Group with a group id. A handle onto
 * the shared store: two handles with the same owner, type and peer are equal and see the same data.
 * A handle got while nobody is logged in has no owner: it holds nothing and cannot send.
 */
public class TIMConversation {
    final String owner;
    private final TIMConversationType type;
    private final String peer;

    TIMConversation(String owner, TIMConversationType type, String peer) {
        this.owner = owner;
        this.type = type;
        this.peer = peer;
    }

    public TIMConversationType getType() {
        return type;
    }

    public String getPeer() {
        return peer;
    }

    /** The group name of a Group conversation (as the server set it), else "". */
    public String getGroupName() {
        if (type != TIMConversationType.Group) {
            return "";
        }
        String name = TIMStandIn.getGroupName(peer);
        return name == null ? "" : name;
    }

    /**
     * Sends msg: stores it for both sides (Group: every member), then calls back on the main
     * thread with the sent message. A receiver that is the logged-in user gets it through the
     * TIMMessageListeners. Errors: 6014 not logged in, 10010 no such group, 10007 not a member,
     * 6017 empty or already sent message.
     */
    public void sendMessage(final TIMMessage msg, final TIMValueCallBack<TIMMessage> cb) {
        final int code;
        String me = TIMManager.getInstance().getLoginUser();
        if (owner == null || !owner.equals(me)) {
            code = 6014;
            if (msg != null) {
                msg.status = TIMMessageStatus.SendFail;
            }
        } else {
            code = TIMStandIn.send(owner, type, peer, msg, this);
        }
        if (cb == null) {
            return;
        }
        TIMStandIn.runOnMain(() -> {
            if (code == 0) {
                cb.onSuccess(msg);
            } else {
                cb.onError(code, TIMStandIn.describe(code));
            }
        });
    }

    /**
     * Up to count messages older than last (null: the newest ones), newest first, on the main thread.
     */
    public void getMessage(int count, TIMMessage last, final TIMValueCallBack<List<TIMMessage>> cb) {
        final List<TIMMessage> list = TIMStandIn.history(owner, type, peer, count, last);
        if (cb != null) {
            TIMStandIn.runOnMain(() -> cb.onSuccess(list));
        }
    }

    /** Same as getMessage: all messages are local here. */
    public void getLocalMessage(int count, TIMMessage last, TIMValueCallBack<List<TIMMessage>> cb) {
        getMessage(count, last, cb);
    }

    /** Up to count newest messages, newest first. */
    public List<TIMMessage> getLastMsgs(long count) {
        return TIMStandIn.history(owner, type, peer, (int) Math.min(count, Integer.MAX_VALUE), null);
    }

    /** The newest message, or null. */
    public TIMMessage getLastMsg() {
        List<TIMMessage> list = getLastMsgs(1);
        return list.isEmpty() ? null : list.get(0);
    }

    /** Messages from others not yet marked read. */
    public long getUnreadMessageNum() {
        return TIMStandIn.getUnreadNum(owner, type, peer);
    }

    /** Marks every message read. */
    public void setReadMessage() {
        TIMStandIn.markRead(owner, type, peer, null);
    }

    /** Marks messages up to msg read (null: all). */
    public void setReadMessage(TIMMessage msg) {
        TIMStandIn.markRead(owner, type, peer, msg);
    }

    public void setReadMessage(TIMMessage msg, final TIMCallBack cb) {
        setReadMessage(msg);
        if (cb != null) {
            TIMStandIn.runOnMain(cb::onSuccess);
        }
    }

    /** Deletes this conversation's messages (the conversation stays). */
    public void deleteLocalMessage(final TIMCallBack cb) {
        TIMStandIn.clearMessages(owner, type, peer);
        if (cb != null) {
            TIMStandIn.runOnMain(cb::onSuccess);
        }
    }

    /**
     * Revokes a message the logged-in user sent: every copy gets status HasRevoked, and a receiver
     * that is logged in hears TIMMessageRevokedListener.onMessageRevoked.
     */
    public void revokeMessage(TIMMessage msg, final TIMCallBack cb) {
        final int code = TIMStandIn.revoke(owner, msg);
        if (cb == null) {
            return;
        }
        TIMStandIn.runOnMain(() -> {
            if (code == 0) {
                cb.onSuccess();
            } else {
                cb.onError(code, TIMStandIn.describe(code));
            }
        });
    }

    /** Keeps draft for this conversation (null removes it). */
    public void setDraft(TIMMessageDraft draft) {
        TIMStandIn.setDraft(owner, type, peer, draft);
    }

    public TIMMessageDraft getDraft() {
        return TIMStandIn.getDraft(owner, type, peer);
    }

    public boolean hasDraft() {
        return getDraft() != null;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof TIMConversation)) {
            return false;
        }
        TIMConversation c = (TIMConversation) o;
        return type == c.type && eq(owner, c.owner) && eq(peer, c.peer);
    }

    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return (owner == null ? 0 : owner.hashCode()) * 31 * 31 + type.hashCode() * 31 + (peer == null ? 0 : peer.hashCode());
    }

    @Override
    public String toString() {
        return "TIMConversation{" + type + ", " + peer + "}";
    }
}
