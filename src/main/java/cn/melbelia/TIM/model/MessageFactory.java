package cn.melbelia.TIM.model;

import com.tencent.imsdk.TIMCustomElem;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;

/**
 * Wraps an IM message in the Message kind that shows it: a forwarded post (three custom
 * elements: title, content, image URL), text, image or another custom message. Returns null
 * for anything else.
 */
public class MessageFactory {

    private MessageFactory() {
    }

    public static Message getMessage(TIMMessage message) {
        if (message == null || message.getElementCount() == 0) {
            return null;
        }
        if (isPost(message)) {
            return new ZidingyiMessage(message);
        }
        TIMElem elem = message.getElement(0);
        if (elem == null) {
            return null;
        }
        switch (elem.getType()) {
            case Text:
                return new TextMessage(message);
            case Image:
                return new ImageMessage(message);
            case Custom:
                return new CustomMessage(message);
            default:
                return null;
        }
    }

    /** A forwarded post is a message whose first three elements are custom ones. */
    private static boolean isPost(TIMMessage message) {
        if (message.getElementCount() < 3) {
            return false;
        }
        for (int i = 0; i < 3; i++) {
            if (!(message.getElement(i) instanceof TIMCustomElem)) {
                return false;
            }
        }
        return true;
    }
}
