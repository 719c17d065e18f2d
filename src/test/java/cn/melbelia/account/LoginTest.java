/*
 * Robolectric tests that drive the account screens against the ApiServer from TestApp: LoginUI's
 * form checks and the server's replies, WelcomeUI's cold start from saved preferences, being
 * forced offline by the IM SDK, and logout from HomeUI's third page. login types into LoginUI
 * through Screens and taps the button without waiting, and loginToHome waits for LoginUI to finish
 * and returns the Intent it started; PasswordTest reuses both. MyApplication.curUser, the
 * preferences, the IM login and ButterKnife's click guard are static or process-wide. That is why
 * each test ends with the @After reset, and why coldStart clears curUser before running the
 * application's onCreate again.
 */
package cn.melbelia.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.melbelia.MyApplication;
import cn.melbelia.TestApp;
import cn.melbelia.ui.HomeUI;
import cn.melbelia.ui.InfoCompleteUI;
import cn.melbelia.ui.LoginUI;
import cn.melbelia.ui.WelcomeUI;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Start with a saved account, log in, forced offline, log out. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Runs after every test so that the next one starts with no IM user signed in, since several
     * tests assert getLoginUser, and with ButterKnife's click guard open again.
     */
    @After
    public void logoutIm() throws Exception {
        TIMManager.getInstance().logout(null);
        TestApp.enableClicks();
    }

    /** Types the phone and password into LoginUI and taps 登录. */
    static LoginUI login(String phone, String password) throws Exception {
        // Gets the server running and the app's permissions granted before the screen is built, so
        // the screen's requests go to that server.
        TestApp.server();
        LoginUI login = TestApp.start(LoginUI.class, null);
        Screens.type(login, R.id.etAccount, phone);
        Screens.type(login, R.id.etPassword, password);
        // Only the tap: callers either read a toast from LoginUI's local checks at once or poll
        // with waitUntil for the server's reply.
        Screens.click(login, R.id.btn_login);
        return login;
    }

    /** Logs in through LoginUI and returns the screen it opened (HomeUI), not yet started. */
    static Intent loginToHome(String phone, String password) throws Exception {
        final LoginUI login = login(phone, password);
        // LoginUI finishing is taken as the sign that login went through; if it never finishes,
        // waitUntil fails after its 10-second limit.
        TestApp.waitUntil(() -> login.isFinishing());
        // getNextStartedActivity hands back the recorded Intent without starting the activity, so
        // HomeUI itself is never set up here.
        return Shadows.shadowOf(login).getNextStartedActivity();
    }

    @Test
    public void loginBindsThePushClientSignsIntoImAndOpensHome() throws Exception {
        Intent home = loginToHome("13870000002", "123456");
        assertEquals(HomeUI.class.getName(), home.getComponent().getClassName());
        // The doctor's row on the server is read after login; its _clientId must equal the push
        // SDK's client id on this device.
        Map<String, Object> doctor = ApiServer.get().store.find("doctors", "id", 7102);
        assertEquals(PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()), doctor.get("_clientId"));
        // Without this, a null on both sides would let the equality above pass.
        assertTrue(doctor.get("_clientId") != null);
        assertEquals("doctor7102", TIMManager.getInstance().getLoginUser());
        assertEquals("doctor7102", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "LOGINACOUNT", ""));
        assertEquals("周强", MyApplication.curUser.getNickname());
    }

    @Test
    public void loginFormErrorsAndTheServersMessage() throws Exception {
        // The first three attempts (empty phone, a number too short, empty password) are refused
        // by the screen before any request, so each toast can be read straight away.
        login("", "123456");
        assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
        login("1387000", "123456");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        login("13870000002", "");
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        // A wrong password does reach the server, so its message is polled for; afterwards LoginUI
        // must still be open and the loading dialog closed.
        final LoginUI wrong = login("13870000002", "654321");
        TestApp.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!wrong.isFinishing());
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void noImSignatureClosesTheSpinnerAndSaysWhy() throws Exception {
        final LoginUI login = login("13870000006", "123456"); // an account without an IM identity
        TestApp.waitUntil(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
        // Besides the message, the progress dialog opened for the request must be dismissed and
        // the screen left open.
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertTrue(!login.isFinishing());
    }

    @Test
    public void anUnfinishedProfileOffersInfoCompleteUI() throws Exception {
        final LoginUI login = login("13870000005", "123456");
        // The prompt only appears after the server replies, so the test waits until any
        // AlertDialog exists before reading it.
        TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("尚未完善资料，是否去完善资料", Shadows.shadowOf(dialog).getMessage().toString());
        // Accepting the prompt; settle then idles the main looper 30 times with 10 ms sleeps so
        // the startActivity it causes is recorded.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.settle();
        Intent next = Shadows.shadowOf(login).getNextStartedActivity();
        assertEquals(InfoCompleteUI.class.getName(), next.getComponent().getClassName());
        // The account's id arrives as a String extra, not an int.
        assertEquals("7105", next.getStringExtra("id"));
        // Choosing to complete the profile leaves nobody signed into IM.
        assertNull(TIMManager.getInstance().getLoginUser());
    }

    /** Starts WelcomeUI the way a later run does: prefs saved, the application restored curUser. */
    private static WelcomeUI coldStart(String account, String user) throws Exception {
        TestApp.server();
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "LOGINACOUNT", account);
        PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "LOGIN_USER", user);
        // With curUser cleared and onCreate run again, curUser can only come from the two
        // preferences just written, as on a new process start; otherwise an earlier test's user
        // would remain.
        MyApplication.curUser = null;
        RuntimeEnvironment.getApplication().onCreate();
        return TestApp.start(WelcomeUI.class, null);
    }

    @Test
    public void aSavedAccountGoesHomeAndIsForcedOfflineWhenItLogsInElsewhere() throws Exception {
        // The saved user JSON is built the way TestApp.signIn builds it: Endpoints.user over the
        // server's doctor row, serialised with ApiServer.GSON.
        final WelcomeUI welcome = coldStart("doctor7102", ApiServer.GSON.toJson(stubserver.Endpoints.user(ApiServer.get().store.find("doctors", "id", 7102))));
        TestApp.waitUntil(() -> welcome.isFinishing());
        assertEquals(HomeUI.class.getName(), Shadows.shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertEquals(7102, MyApplication.curUser.getId());
        assertEquals("doctor7102", TIMManager.getInstance().getLoginUser());

        // Sets off the IM SDK's logged-in-elsewhere path for this user, which must report true.
        assertTrue(TIMManager.loginElsewhere("doctor7102"));
        TestApp.settle();
        // The HomeUI Intent was already taken from welcome's record above, so next starts the
        // screen opened after it.
        Activity login = TestApp.next(welcome);
        assertTrue(login instanceof LoginUI);
        // The message is read from the tvMsg view of the latest dialog, not from an AlertDialog's
        // message.
        assertEquals("您的帐号已在其他设备登录", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMsg)).getText().toString());
    }

    @Test
    public void aSavedAccountTheServerNoLongerKnowsGoesToLogin() throws Exception {
        // An account the server does not know, with no saved user JSON; WelcomeUI must still
        // finish and route to LoginUI.
        final WelcomeUI welcome = coldStart("nobody", null);
        TestApp.waitUntil(() -> welcome.isFinishing());
        assertTrue(TestApp.next(welcome) instanceof LoginUI);
    }

    @Test
    public void logoutFromTheMeTabClearsTheAccountAndOpensLogin() throws Exception {
        // signIn writes the prefs, sets curUser and logs into IM directly, so LoginUI is skipped.
        TestApp.signIn("13870000002");
        HomeUI home = TestApp.start(HomeUI.class, null);
        ((ViewPager) home.findViewById(R.id.viewPage)).setCurrentItem(2);
        // Page index 2 holds the logout button; settle lets that page be laid out before btnLogout
        // is looked up.
        TestApp.settle();
        Screens.click(home, R.id.btnLogout);
        TestApp.waitUntil(() -> home.isFinishing());
        assertTrue(TestApp.next(home) instanceof LoginUI);
        assertNull(MyApplication.curUser);
        assertNull(TIMManager.getInstance().getLoginUser());
        // The default is also "", so this holds whether the key was emptied or removed.
        assertEquals("", PreferenceUtils.getPrefString(RuntimeEnvironment.getApplication(), "LOGINACOUNT", ""));
    }
}
