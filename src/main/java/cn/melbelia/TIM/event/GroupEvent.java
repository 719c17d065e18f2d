/*
 * Turns group callbacks from the IM SDK into Observable notifications through one shared instance
 * that init installs in the user config. Each callback calls notifyCmd, which marks the object
 * changed and hands observers a NotifyCmd on the calling thread. The three member callbacks all
 * collapse into MEMBER carrying only the group id, so observers that need the members must load
 * them again.
 */
package cn.melbelia.TIM.event;

import com.tencent.imsdk.TIMGroupMemberInfo;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.ext.group.TIMGroupAssistantListener;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;
import com.tencent.imsdk.ext.group.TIMUserConfigGroupExt;

import java.util.List;
import java.util.Observable;

/**
 * Passes changes of the user's IM groups to the observers as a NotifyCmd: ADD and UPDATE carry
 * the TIMGroupCacheInfo, DEL the group id, MEMBER the group id.
 */
public class GroupEvent extends Observable implements TIMGroupAssistantListener {

    /**
     * Created on first use; getInstance is synchronized so that two threads cannot make two
     * instances.
     */
    private static GroupEvent instance;

    private GroupEvent() {
    }

    public static synchronized GroupEvent getInstance() {
        if (instance == null) {
            instance = new GroupEvent();
        }
        return instance;
    }

    /**
     * Returns config with group storage on and this as its group listener (replacing the one set
     * before).
     */
    public TIMUserConfig init(TIMUserConfig config) {
        TIMUserConfigGroupExt groupConfig = config instanceof TIMUserConfigGroupExt
                ? (TIMUserConfigGroupExt) config : new TIMUserConfigGroupExt(config);
        // A plain config is wrapped in a new object, so callers must use the returned config
        // rather than the one they passed in.
        return groupConfig.enableGroupStorage(true).setGroupAssistantListener(this);
    }

    private void notifyCmd(NotifyType type, Object data) {
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers(new NotifyCmd(type, data));
    }

    @Override
    public void onMemberJoin(String groupId, List<TIMGroupMemberInfo> memberInfos) {
        // The member list is dropped; only the group id reaches observers.
        notifyCmd(NotifyType.MEMBER, groupId);
    }

    @Override
    public void onMemberQuit(String groupId, List<String> members) {
        notifyCmd(NotifyType.MEMBER, groupId);
    }

    @Override
    public void onMemberUpdate(String groupId, List<TIMGroupMemberInfo> memberInfos) {
        notifyCmd(NotifyType.MEMBER, groupId);
    }

    @Override
    public void onGroupAdd(TIMGroupCacheInfo groupCacheInfo) {
        notifyCmd(NotifyType.ADD, groupCacheInfo);
    }

    @Override
    public void onGroupDelete(String groupId) {
        notifyCmd(NotifyType.DEL, groupId);
    }

    @Override
    public void onGroupUpdate(TIMGroupCacheInfo groupCacheInfo) {
        // Data is the updated TIMGroupCacheInfo, the same kind as ADD, so observers can treat both
        // alike.
        notifyCmd(NotifyType.UPDATE, groupCacheInfo);
    }

    public static class NotifyCmd {
        public final NotifyType type;
        public final Object data;

        NotifyCmd(NotifyType type, Object data) {
            this.type = type;
            this.data = data;
        }
    }

    public enum NotifyType {
        ADD,
        DEL,
        UPDATE,
        MEMBER,
    }
}
