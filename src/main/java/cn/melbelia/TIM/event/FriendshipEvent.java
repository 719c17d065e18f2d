/*
 * Turns friendship callbacks from the IM SDK into Observable notifications through one shared
 * instance. Once the config returned by init is used, each callback wraps the SDK's list in a
 * NotifyCmd and notifies the observers on the thread that made the call. Observers pick the type
 * of data from the NotifyType.
 */
package cn.melbelia.TIM.event;

import com.tencent.imsdk.TIMSNSChangeInfo;
import com.tencent.imsdk.TIMUserConfig;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.ext.sns.TIMFriendshipProxyListener;
import com.tencent.imsdk.ext.sns.TIMUserConfigSnsExt;

import java.util.List;
import java.util.Observable;

/**
 * Passes IM friendship changes to the observers as a NotifyCmd (type and the SDK's data).
 */
public class FriendshipEvent extends Observable implements TIMFriendshipProxyListener {

    /**
     * Created on first use; getInstance is synchronized so that two threads cannot make two
     * instances.
     */
    private static FriendshipEvent instance;

    private FriendshipEvent() {
    }

    public static synchronized FriendshipEvent getInstance() {
        if (instance == null) {
            instance = new FriendshipEvent();
        }
        return instance;
    }

    /**
     * Returns config with friendship storage on and this as its friendship listener (replacing
     * the one set before).
     */
    public TIMUserConfig init(TIMUserConfig config) {
        TIMUserConfigSnsExt snsConfig = config instanceof TIMUserConfigSnsExt
                ? (TIMUserConfigSnsExt) config : new TIMUserConfigSnsExt(config);
        // A plain config is wrapped in a new object, so callers must use the returned config, not
        // the one they passed in.
        return snsConfig.enableFriendshipStorage(true).setFriendshipProxyListener(this);
    }

    private void notifyCmd(NotifyType type, Object data) {
        // Without setChanged, Observable.notifyObservers does nothing.
        setChanged();
        notifyObservers(new NotifyCmd(type, data));
    }

    @Override
    public void OnAddFriends(List<TIMUserProfile> users) {
        // Data is the List<TIMUserProfile> of the new friends.
        notifyCmd(NotifyType.ADD, users);
    }

    @Override
    public void OnDelFriends(List<String> identifiers) {
        // Data is the List<String> of the removed IM ids.
        notifyCmd(NotifyType.DEL, identifiers);
    }

    @Override
    public void OnFriendProfileUpdate(List<TIMUserProfile> profiles) {
        notifyCmd(NotifyType.PROFILE_UPDATE, profiles);
    }

    @Override
    public void OnAddFriendReqs(List<TIMSNSChangeInfo> reqs) {
        // Data is the List<TIMSNSChangeInfo> of the incoming requests.
        notifyCmd(NotifyType.ADD_REQ, reqs);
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
        PROFILE_UPDATE,
        ADD_REQ,
    }
}
