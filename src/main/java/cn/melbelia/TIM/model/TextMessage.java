/*
 * Wraps a text message, either received or built from a string for sending. Its text joins every
 * text element of the message, and that joined text serves as both the bubble content and the
 * summary.
 */
package cn.melbelia.TIM.model;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import cn.melbelia.TIM.adapters.ChatAdapter;

import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMElemType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMTextElem;

/**
 * A text message.
 */
public class TextMessage extends Message {

    public TextMessage(TIMMessage message) {
        this.message = message;
    }

    /** A new message to send holding text. */
    public TextMessage(String text) {
        // Holds a single text element.
        message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
    }

    public String getText() {
        // Non-text elements are skipped, so the elements text "Hi", an image and text " there"
        // give "Hi there"; with none the result is "".
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < message.getElementCount(); i++) {
            TIMElem elem = message.getElement(i);
            if (elem != null && elem.getType() == TIMElemType.Text) {
                text.append(((TIMTextElem) elem).getText());
            }
        }
        return text.toString();
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        // White on own messages and dark grey on received ones.
        tv.setTextColor(isSelf() ? Color.WHITE : Color.parseColor("#333333"));
        tv.setText(getText());
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        // The full text is returned without shortening, so long messages give long summaries.
        return getText();
    }

    @Override
    public void save() {
    }
}
