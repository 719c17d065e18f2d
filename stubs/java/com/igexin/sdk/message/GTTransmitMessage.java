/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: see PushManager.
 */
package com.igexin.sdk.message;

/** A transmitted (pass-through) message: the payload is what the server sent. */
public class GTTransmitMessage extends GTPushMessage {
    private String taskId;
    private String messageId;
    private byte[] payload;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
