/*
 * Receives pending group requests, either as a full list or as the latest item with its unread
 * count.
 */
package cn.melbelia.TIM.viewInterface;

import com.tencent.imsdk.ext.group.TIMGroupPendencyItem;

import java.util.List;

public interface GroupManageMessageView {

    void onGetGroupManageMessage(List<TIMGroupPendencyItem> groupPendencyList);

    void onGetGroupManageLastMessage(TIMGroupPendencyItem pendencyItem, long unRead);

}
