/*
 * Exercises the request helpers of the screen base class through a LoginUI against the stub
 * server: dialog requests, choice of failure message and the offline path. One shared callback
 * records each answer as "success onMainThread message", so every assertion checks both the
 * outcome and the thread it arrived on. Each step waits for the answers list to grow before the
 * next call, which keeps the answers in order.
 */
package cn.melbelia.ui;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The HTTP layer that every screen's requests go through, on a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class BaseUITest {
    /**
     * The stub server's login endpoint. The phone with a wrong password gets a refusal in the
     * body.
     */
    private static final String LOGIN = "http://api.example/xietong/api/login.json";
    private final List<String> answers = new ArrayList<>();
    /**
     * The middle field is true only when the callback runs on the main looper.
     */
    private final HttpCallBack callBack = (success, msg) ->
            answers.add(success + " " + (Looper.myLooper() == Looper.getMainLooper()) + " " + msg);

    @Test
    public void aFormGoesToTheServerAndAnswersOnTheMainThreadClosingTheDialogUnlessKeptForTheNext() throws Exception {
        TestApp.server();
        LoginUI screen = TestApp.start(LoginUI.class, null);
        Map<String, Object> form = new HashMap<>();
        form.put("mobile", "13800000001");
        form.put("password", "wrong");
        // With the extra false argument the dialog stays showing after the answer. The shorter
        // overload below closes it, as the assertions check.
        screen.postDialogRequest(true, false, LOGIN, form, callBack);
        TestApp.waitUntil(() -> answers.size() == 1);
        // The HTTP exchange succeeds even though the login is refused, so success is true and the
        // JSON body carries 账号或密码错误.
        assertTrue(answers.get(0), answers.get(0).startsWith("true true {") && answers.get(0).contains("账号或密码错误"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        screen.postDialogRequest(true, LOGIN, form, callBack);
        TestApp.waitUntil(() -> answers.size() == 2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aFailureSaysTheServersMessageElseTheDefaultAndANetworkErrorSaysSo() throws Exception {
        TestApp.server();
        LoginUI screen = TestApp.start(LoginUI.class, null);
        BaseBean bean = new BaseBean();
        bean.message = "账号或密码错误";
        // The bean's message wins. A null message or a null bean with the body "{}" falls back to
        // the default.
        assertEquals("账号或密码错误", screen.getFailureMsg("{}", bean, "登录失败"));
        bean.message = null;
        assertEquals("登录失败", screen.getFailureMsg("{}", bean, "登录失败"));
        assertEquals("登录失败", screen.getFailureMsg("{}", null, "登录失败"));

        // With the network cut, the callback still arrives on the main thread, with success false.
        TestApp.offline(() -> {
            screen.postHttpRequest(LOGIN, new HashMap<String, Object>(), callBack);
            TestApp.waitUntil(() -> answers.size() == 1);
        });
        String error = answers.get(0).substring("false true ".length());
        assertTrue(answers.get(0), answers.get(0).startsWith("false true "));
        // Unlike the "{}" case, the network error text with a null bean comes back as itself and
        // not as the default.
        assertEquals(error, screen.getFailureMsg(error, null, "登录失败"));
    }
}
