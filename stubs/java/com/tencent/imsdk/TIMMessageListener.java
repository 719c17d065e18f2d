/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import java.util.List;

/** New messages received by the logged-in user (not the ones it sends). */
public interface TIMMessageListener {
    /** Return true to stop the remaining listeners from being called. */
    boolean onNewMessages(List<TIMMessage> msgs);
}
