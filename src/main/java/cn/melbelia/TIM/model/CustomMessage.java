/*
 * Reads the first element of a received custom message once, in the constructor, into a type and a
 * description. showMessage and getSummary then work only from these two fields: a typing signal
 * draws nothing and summarises to "", and any other message shows its description or a fixed
 * label.
 */
package cn.melbelia.TIM.model;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.TextView;

import cn.melbelia.TIM.adapters.ChatAdapter;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

import java.nio.charset.Charset;

/**
 * A custom message that is not a forwarded post. Data "TYPING" means the peer is typing; any
 * other custom message shows its description.
 */
public class CustomMessage extends Message {

    private Type type = Type.INVALID;
    private String desc = "";

    public CustomMessage(TIMMessage message) {
        this.message = message;
        // Only the first element is read; a message without elements stays INVALID with an empty
        // description.
        TIMElem elem = message.getElementCount() > 0 ? message.getElement(0) : null;
        if (elem instanceof TIMCustomElem) {
            TIMCustomElem custom = (TIMCustomElem) elem;
            byte[] data = custom.getData();
            // The whole payload must decode to exactly "TYPING"; a payload "TYPING " with a
            // trailing space stays INVALID.
            if (data != null && Type.TYPING.name().equals(new String(data, Charset.forName("UTF-8")))) {
                type = Type.TYPING;
            }
            if (custom.getDesc() != null) {
                desc = custom.getDesc();
            }
        }
    }

    public Type getType() {
        return type;
    }

    @Override
    public void showMessage(ChatAdapter.ViewHolder viewHolder, Context context) {
        clearView(viewHolder);
        if (type == Type.TYPING) {
            // The bubble is left empty and showStatus is skipped, so the sending and error icons
            // keep whatever the recycled row last showed.
            return;
        }
        TextView tv = new TextView(context);
        tv.setTextColor(isSelf() ? Color.WHITE : Color.parseColor("#333333"));
        tv.setText(getSummary());
        getBubbleView(viewHolder).addView(tv);
        showStatus(viewHolder);
    }

    @Override
    public String getSummary() {
        if (type == Type.TYPING) {
            return "";
        }
        // Used when the description is missing or empty.
        return TextUtils.isEmpty(desc) ? "[自定义消息]" : desc;
    }

    @Override
    public void save() {
    }

    public enum Type {
        TYPING,
        INVALID,
    }
}
