package cn.melbelia;

import android.app.Application;
import android.content.Context;

import cn.melbelia.TIM.utils.Foreground;
import cn.melbelia.bean.UserInfoBean;
import cn.melbelia.service.MyIntentService;
import cn.melbelia.service.MyPushService;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;

import com.igexin.sdk.PushManager;
import com.orhanobut.hawk.Hawk;

public class MyApplication extends Application {
    public static MyApplication instance;
    /**
     * The logged-in doctor. LoginUI and InfoEditUI also keep it as JSON in the pref "LOGIN_USER",
     * from which it is restored here on a cold start; logging out sets it to null.
     */
    public static UserInfoBean curUser;

    public static Context getContext() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        Hawk.init(this).build();
        // A null or unreadable pref gives a null user.
        curUser = JsonUtil.getBean(PreferenceUtils.getPrefString(this, "LOGIN_USER", null), UserInfoBean.class);
        // PushUtil asks it whether a screen is in front before posting a chat notification.
        Foreground.init(this);
        // Push starts here so that LoginUI already has a client id for device/bind.json.
        PushManager.getInstance().initialize(this, MyPushService.class);
        PushManager.getInstance().registerPushIntentService(this, MyIntentService.class);
    }
}
