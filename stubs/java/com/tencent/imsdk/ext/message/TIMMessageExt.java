/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see com.tencent.imsdk.TIMManager and TIMStandIn.
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;

/** Extra calls on a message. */
public class TIMMessageExt {
    private final TIMMessage message;

    public TIMMessageExt(TIMMessage message) {
        this.message = message;
    }

    /** Deletes this copy from its conversation. */
    public boolean remove() {
        return message.remove();
    }

    public boolean isRead() {
        return message.isRead();
    }

    public TIMMessageLocator getMessageLocator() {
        TIMConversation c = message.getConversation();
        return new TIMMessageLocator(c == null ? null : c.getType(), c == null ? null : c.getPeer(),
                message.getMsgUniqueId(), message.getRand(), message.timestamp(), message.isSelf());
    }

    /** Whether locator points at this message. */
    public boolean checkEquals(TIMMessageLocator locator) {
        return locator != null && locator.getSeq() == message.getMsgUniqueId() && locator.getRand() == message.getRand();
    }

    public void setCustomInt(int value) {
        message.setCustomInt(value);
    }

    public int getCustomInt() {
        return message.getCustomInt();
    }

    public void setCustomStr(String value) {
        message.setCustomStr(value);
    }

    public String getCustomStr() {
        return message.getCustomStr();
    }
}
