/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

/** Login state events of the logged-in user. */
public interface TIMUserStatusListener {
    /** The same identifier logged in on another device (TIMManager.loginElsewhere). */
    void onForceOffline();

    void onUserSigExpired();
}
