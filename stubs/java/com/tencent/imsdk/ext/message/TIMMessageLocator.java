/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see com.tencent.imsdk.TIMManager and TIMStandIn.
 */
package com.tencent.imsdk.ext.message;

import com.tencent.imsdk.TIMConversationType;

/** Points at one message (e.g. a revoked one). */
public class TIMMessageLocator {
    private final TIMConversationType conversationType;
    private final String conversationId;
    private final long seq;
    private final long rand;
    private final long timestamp;
    private final boolean self;

    public TIMMessageLocator(TIMConversationType conversationType, String conversationId, long seq, long rand,
                             long timestamp, boolean self) {
        this.conversationType = conversationType;
        this.conversationId = conversationId;
        this.seq = seq;
        this.rand = rand;
        this.timestamp = timestamp;
        this.self = self;
    }

    public TIMConversationType getConversationType() {
        return conversationType;
    }

    public String getConversationId() {
        return conversationId;
    }

    public long getSeq() {
        return seq;
    }

    public long getRand() {
        return rand;
    }

    /** Seconds. */
    public long getTimestamp() {
        return timestamp;
    }

    public boolean isSelf() {
        return self;
    }
}
