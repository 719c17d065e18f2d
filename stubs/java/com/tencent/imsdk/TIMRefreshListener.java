/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.util.List;

public interface TIMRefreshListener {
    /** Called after each login, once the conversations are available. */
    void onRefresh();

    void onRefreshConversation(List<TIMConversation> conversations);
}
