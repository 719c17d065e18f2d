/*
 * Stand-in for the Tencent IM SDK (com.tencent.imsdk, v3/v4 API with ext packages), which no
 * registry serves: part of the in-process IM service, see TIMManager and TIMStandIn.
 */
package com.tencent.imsdk;

public enum TIMGroupTipsType {
    Join,
    Quit,
    Kick,
    SetAdmin,
    CancelAdmin,
    ModifyGroupInfo,
    ModifyMemberInfo
}
