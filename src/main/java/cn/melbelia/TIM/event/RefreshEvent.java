package cn.melbelia.TIM.event;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMRefreshListener;
import com.tencent.imsdk.TIMUserConfig;

import java.util.List;
import java.util.Observable;

/**
 * Tells the observers (conversation presenters) that the IM service has (re)loaded the
 * conversations, for example after login, so the lists load them again.
 */
public class RefreshEvent extends Observable implements TIMRefreshListener {

    private static RefreshEvent instance;

    private RefreshEvent() {
    }

    public static synchronized RefreshEvent getInstance() {
        if (instance == null) {
            instance = new RefreshEvent();
        }
        return instance;
    }

    /** Becomes the refresh listener of config (replacing the one set before) and returns it. */
    public TIMUserConfig init(TIMUserConfig config) {
        config.setRefreshListener(this);
        return config;
    }

    @Override
    public void onRefresh() {
        setChanged();
        notifyObservers();
    }

    @Override
    public void onRefreshConversation(List<TIMConversation> conversations) {
        setChanged();
        notifyObservers();
    }
}
