package cn.melbelia;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import butterknife.internal.DebouncingOnClickListener;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.UserInfoBean;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import stubserver.ApiServer;
import stubserver.Endpoints;
import stubserver.Signatures;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The tests' shared helper: the stand-in server, a signed-in doctor, and waiting for answers. */
public final class TestApp {
    private TestApp() {
    }

    /** Starts the stand-in server (once) with api.server pointing at it, and grants the app's permissions. */
    public static ApiServer server() throws Exception {
        ApiServer server = ApiServer.start();
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        return server;
    }

    /** Leaves the app as LoginUI does after a login of that phone number: prefs, curUser, IM login. */
    public static UserInfoBean signIn(String phone) throws Exception {
        ApiServer server = server();
        Map<String, Object> doctor = server.store.find("doctors", "phone", phone);
        String json = ApiServer.GSON.toJson(Endpoints.user(doctor));
        String easemobId = (String) doctor.get("easemobId");
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "LOGIN_USER", json);
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "LOGINACOUNT", easemobId);
        MyApplication.curUser = JsonUtil.getBean(json, UserInfoBean.class);
        final boolean[] done = new boolean[1];
        TIMManager.getInstance().login(easemobId, Signatures.issue(easemobId), new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                throw new AssertionError(desc);
            }

            @Override
            public void onSuccess() {
                done[0] = true;
            }
        });
        waitUntil(() -> done[0]);
        return MyApplication.curUser;
    }

    /** Runs the main looper until the condition holds (the server's answers come on other threads). */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(10);
        }
    }

    /**
     * Reopens ButterKnife's click guard, which stays shut when a test ended before the looper reopened it;
     * also run after each test, so that the next one (of any area) starts with clicks taken.
     */
    public static void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    /** Steps of a test that may throw. */
    public interface Steps {
        void run() throws Exception;
    }

    /** Runs the steps with the server unreachable (api.server at a closed port), then points api.server back. */
    public static void offline(Steps steps) throws Exception {
        String server = System.getProperty("api.server");
        System.setProperty("api.server", "http://127.0.0.1:1");
        try {
            steps.run();
        } finally {
            System.setProperty("api.server", server);
        }
    }

    /** Picks a picture that is gone, sends (the Runnable), sees the compress failure told, then picks none again. */
    public static void unreadablePicture(Runnable send) {
        EventBus.getDefault().post(new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, 9, new ArrayList<>(Arrays.asList("/gone.jpg"))));
        send.run();
        assertEquals("图片压缩失败", ShadowToast.getTextOfLatestToast());
        EventBus.getDefault().post(new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, 9, new ArrayList<>()));
        ShadowLooper.idleMainLooper(); // ButterKnife takes clicks again
    }

    /** Sends (the Steps) with the server out of reach, sees the network failure told and the loading dialog closed. */
    public static void sendFailsOffline(Steps send) throws Exception {
        offline(() -> {
            send.run();
            waitUntil(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Lets the pending requests of a screen land: the main looper runs for a while. */
    public static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    public static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the screen that the given one opened last, with the Intent it was given. */
    public static Activity next(Activity from) throws Exception {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        if (intent == null) {
            throw new AssertionError(from.getClass().getSimpleName() + " opened no screen");
        }
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }
}
