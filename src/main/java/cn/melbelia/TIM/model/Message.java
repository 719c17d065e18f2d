package cn.melbelia.TIM.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import cn.melbelia.TIM.adapters.ChatAdapter;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageStatus;

/**
 * One IM message as the chat screen shows it. Subclasses draw their content into the bubble of
 * a ChatAdapter row and give the one-line summary shown in conversation lists.
 */
public abstract class Message {

    /** Messages more than this many seconds apart get a time line between them. */
    private static final long TIME_GAP = 300;

    protected TIMMessage message;

    private boolean hasTime = true;

    public TIMMessage getMessage() {
        return message;
    }

    /** Draws this message into the row held by viewHolder. */
    public abstract void showMessage(ChatAdapter.ViewHolder viewHolder, Context context);

    /** One line for conversation lists and notifications. */
    public abstract String getSummary();

    /** Keeps the message's files (nothing to keep for most kinds). */
    public abstract void save();

    public boolean isSelf() {
        return message.isSelf();
    }

    /** IM id of the sender. */
    public String getSender() {
        String sender = message.getSender();
        return sender == null ? "" : sender;
    }

    /** Whether the row shows the time: when there is no earlier message or it is older than 5 minutes. */
    public boolean hasTime() {
        return hasTime;
    }

    public void setHasTime(TIMMessage previous) {
        hasTime = previous == null || message.timestamp() - previous.timestamp() > TIME_GAP;
    }

    /** Empties the bubble of a recycled row. */
    protected void clearView(ChatAdapter.ViewHolder viewHolder) {
        ViewGroup bubble = getBubbleView(viewHolder);
        bubble.removeAllViews();
        bubble.setOnClickListener(null);
    }

    /** Shows the left (received) or right (own) side of the row and returns its bubble. */
    protected ViewGroup getBubbleView(ChatAdapter.ViewHolder viewHolder) {
        if (isSelf()) {
            viewHolder.leftPanel.setVisibility(View.GONE);
            viewHolder.rightPanel.setVisibility(View.VISIBLE);
            return viewHolder.rightMessage;
        }
        viewHolder.leftPanel.setVisibility(View.VISIBLE);
        viewHolder.rightPanel.setVisibility(View.GONE);
        return viewHolder.leftMessage;
    }

    /** Shows whether an own message is still being sent or failed. */
    protected void showStatus(ChatAdapter.ViewHolder viewHolder) {
        TIMMessageStatus status = message.status();
        viewHolder.sending.setVisibility(status == TIMMessageStatus.Sending ? View.VISIBLE : View.GONE);
        viewHolder.error.setVisibility(status == TIMMessageStatus.SendFail ? View.VISIBLE : View.GONE);
    }
}
