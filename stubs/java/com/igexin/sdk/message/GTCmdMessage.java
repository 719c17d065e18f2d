/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: see PushManager.
 */
package com.igexin.sdk.message;

/** The result of a command (10009 set tag: SetTagCmdMessage, 10006 feedback: FeedbackCmdMessage). */
public class GTCmdMessage extends GTPushMessage {
    private int action;

    public GTCmdMessage() {
    }

    public GTCmdMessage(int action) {
        this.action = action;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{action=" + action + ", appid=" + getAppid() + ", clientId=" + getClientId() + "}";
    }
}
