/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A message. Once sent, every party holds its own copy (same elements, id and time; its own
 * conversation, read state and custom fields): C2C the sender and the peer, Group every member.
 * The sender's copy is the very object that was sent.
 */
public class TIMMessage {
    final List<TIMElem> elems;
    /** Whose copy this is; null until sent. */
    String owner;
    String sender;
    TIMConversation conversation;
    /** Order of sending across the process; 0 until sent. */
    long seq;
    final long rand;
    /** Seconds. */
    long timestamp;
    final String msgId;
    TIMMessageStatus status = TIMMessageStatus.Sending;
    private int customInt;
    private String customStr = "";

    public TIMMessage() {
        elems = new ArrayList<>();
        rand = (long) (Math.random() * Integer.MAX_VALUE);
        timestamp = System.currentTimeMillis() / 1000;
        msgId = UUID.randomUUID().toString().replace("-", "");
    }

    private TIMMessage(TIMMessage from) {
        elems = from.elems;
        rand = from.rand;
        msgId = from.msgId;
        sender = from.sender;
        seq = from.seq;
        timestamp = from.timestamp;
        status = from.status;
    }

    /** The copy of a sent message that owner keeps in conversation. */
    TIMMessage copyFor(String owner, TIMConversation conversation) {
        TIMMessage copy = new TIMMessage(this);
        copy.owner = owner;
        copy.conversation = conversation;
        return copy;
    }

    /** Returns 0, or 1 when elem is null. */
    public int addElement(TIMElem elem) {
        if (elem == null) {
            return 1;
        }
        elems.add(elem);
        return 0;
    }

    /** The i-th element, or null when there is none. */
    public TIMElem getElement(int i) {
        return i >= 0 && i < elems.size() ? elems.get(i) : null;
    }

    public int getElementCount() {
        return elems.size();
    }

    /** The conversation this copy belongs to; null until sent. */
    public TIMConversation getConversation() {
        return conversation;
    }

    public boolean isSelf() {
        if (owner == null) {
            return true;
        }
        return owner.equals(sender);
    }

    /** The sender's identifier (before sending: the logged-in user, or ""). */
    public String getSender() {
        if (sender != null) {
            return sender;
        }
        String me = TIMManager.getInstance().getLoginUser();
        return me == null ? "" : me;
    }

    public TIMUserProfile getSenderProfile() {
        return new TIMUserProfile(getSender());
    }

    public void getSenderProfile(final TIMValueCallBack<TIMUserProfile> cb) {
        final TIMUserProfile profile = getSenderProfile();
        TIMStandIn.runOnMain(() -> cb.onSuccess(profile));
    }

    /** The sender as a group member (group messages), else null. */
    public TIMGroupMemberInfo getSenderGroupMemberProfile() {
        if (conversation == null || conversation.getType() != TIMConversationType.Group) {
            return null;
        }
        return new TIMGroupMemberInfo(getSender());
    }

    /** Seconds since 1970. */
    public long timestamp() {
        return timestamp;
    }

    public String getMsgId() {
        return msgId;
    }

    public long getMsgUniqueId() {
        return seq;
    }

    public long getRand() {
        return rand;
    }

    public TIMMessageStatus status() {
        return status;
    }

    /** Deletes this copy from its conversation. */
    public boolean remove() {
        return TIMStandIn.removeMessage(this);
    }

    /** Own messages are read; others once their conversation was marked read up to them. */
    public boolean isRead() {
        return isSelf() || TIMStandIn.isRead(this);
    }

    public TIMGroupReceiveMessageOpt getRecvFlag() {
        return TIMGroupReceiveMessageOpt.ReceiveAndNotify;
    }

    public void setCustomInt(int value) {
        customInt = value;
    }

    public int getCustomInt() {
        return customInt;
    }

    public void setCustomStr(String value) {
        customStr = value;
    }

    public String getCustomStr() {
        return customStr;
    }
}
