/*
 * Contract for a conversation list screen: it receives the initial conversations, then incremental
 * changes such as a new message, a removal by identifier, group info updates, or a full refresh.
 */
package cn.melbelia.TIM.viewInterface;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.List;

public interface ConversationView extends MvpView {

    void initView(List<TIMConversation> conversationList);

    void updateMessage(TIMMessage message);

    void refresh();

    void removeConversation(String identify);

    /**
     * 更新群信息
     *
     * @param groupInfo 群信息
     */
    void updateGroupInfo(TIMGroupCacheInfo groupInfo);
}
