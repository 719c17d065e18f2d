/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see com.tencent.imsdk.TIMManager and TIMStandIn.
 */
package com.tencent.imsdk.ext.group;

import com.tencent.imsdk.TIMUserConfig;

/** Group settings added to a user config; the constructor keeps every setting of config. */
public class TIMUserConfigGroupExt extends TIMUserConfig {
    public TIMUserConfigGroupExt(TIMUserConfig config) {
        super(config);
    }

    public TIMUserConfigGroupExt enableGroupStorage(boolean enable) {
        groupStorageEnabled = enable;
        return this;
    }

    public TIMUserConfigGroupExt setGroupAssistantListener(TIMGroupAssistantListener listener) {
        groupAssistantListener = listener;
        return this;
    }

    public TIMGroupAssistantListener getGroupAssistantListener() {
        return groupAssistantListener;
    }
}
