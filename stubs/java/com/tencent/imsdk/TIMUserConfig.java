/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.message.TIMMessageRevokedListener;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;

/**
 * The logged-in user's listeners, given to TIMManager.setUserConfig. The ext configs
 * (TIMUserConfigMsgExt, TIMUserConfigSnsExt, TIMUserConfigGroupExt) wrap a config: their
 * constructor copies every setting of the config they are given, so each wrap keeps the earlier ones.
 */
public class TIMUserConfig {
    protected TIMUserStatusListener userStatusListener;
    protected TIMConnListener connectionListener;
    protected TIMGroupEventListener groupEventListener;
    protected TIMRefreshListener refreshListener;
    protected TIMMessageRevokedListener messageRevokedListener;
    protected TIMFriendshipProxyListener friendshipProxyListener;
    protected TIMGroupAssistantListener groupAssistantListener;
    protected boolean storageEnabled;
    protected boolean readReceiptEnabled;
    protected boolean friendshipStorageEnabled;
    protected boolean groupStorageEnabled;

    public TIMUserConfig() {
    }

    /** Copies every setting of config (null: none). */
    protected TIMUserConfig(TIMUserConfig config) {
        if (config == null) {
            return;
        }
        userStatusListener = config.userStatusListener;
        connectionListener = config.connectionListener;
        groupEventListener = config.groupEventListener;
        refreshListener = config.refreshListener;
        messageRevokedListener = config.messageRevokedListener;
        friendshipProxyListener = config.friendshipProxyListener;
        groupAssistantListener = config.groupAssistantListener;
        storageEnabled = config.storageEnabled;
        readReceiptEnabled = config.readReceiptEnabled;
        friendshipStorageEnabled = config.friendshipStorageEnabled;
        groupStorageEnabled = config.groupStorageEnabled;
    }

    public TIMUserConfig setUserStatusListener(TIMUserStatusListener listener) {
        userStatusListener = listener;
        return this;
    }

    public TIMUserStatusListener getUserStatusListener() {
        return userStatusListener;
    }

    public TIMUserConfig setConnectionListener(TIMConnListener listener) {
        connectionListener = listener;
        return this;
    }

    public TIMConnListener getConnectionListener() {
        return connectionListener;
    }

    public TIMUserConfig setGroupEventListener(TIMGroupEventListener listener) {
        groupEventListener = listener;
        return this;
    }

    public TIMGroupEventListener getGroupEventListener() {
        return groupEventListener;
    }

    public TIMUserConfig setRefreshListener(TIMRefreshListener listener) {
        refreshListener = listener;
        return this;
    }

    public TIMRefreshListener getRefreshListener() {
        return refreshListener;
    }
}
