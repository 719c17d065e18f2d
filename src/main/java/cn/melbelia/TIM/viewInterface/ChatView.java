/*
 * Contract a chat screen implements so the chat logic can push single or batched messages, drafts,
 * revocations, toasts and send results to it, and ask it to send text, images, files or voice from
 * its own input.
 */
package cn.melbelia.TIM.viewInterface;

import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageDraft;
import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;

public interface ChatView extends MvpView {

    void showMessage(TIMMessage message);

    void showMessage(List<TIMMessage> message);

    void sendText();

    void sendPhoto();

    void sendFile();

    void startSendVoice();

    void endSendVoice();

    void cancelSendVoice();

    void showToast(String tip);

    void sending();

    void sendImage();

    void showDraft(TIMMessageDraft draft);

    void clearAllMessage();

    void showRevokeMessage(TIMMessageLocator locator);

    void onSendMessageSuccess(TIMMessage message);

    /**
     * Failure reports the SDK error code and description together with the message that failed.
     */
    void onSendMessageFail(int code, String desc, TIMMessage message);


}
