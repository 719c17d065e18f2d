/*
 * Tests for the flows that LoginUI's links open: activating an existing account, resetting a
 * password and registering, each confirmed by a later login through LoginTest's helpers.
 * openFromLogin starts LoginUI, taps a link and starts the screen that was opened. getCode taps a
 * code button, waits for the sent toast and reads the code from the server's store. Each flow
 * first submits bad input and checks the error, then repeats with valid data. The server's records
 * carry over between the steps of a test, so the closing login sees the new password or account.
 */
package cn.melbelia.account;

import android.app.Activity;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melbelia.TestApp;
import cn.melbelia.ui.AccountActivateUI;
import cn.melbelia.ui.ActivatePassUI;
import cn.melbelia.ui.ActivateSuccessUI;
import cn.melbelia.ui.ForgetPassUI;
import cn.melbelia.ui.HomeUI;
import cn.melbelia.ui.LoginUI;
import cn.melbelia.ui.RegisterUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;

import static cn.melbelia.account.Screens.click;
import static cn.melbelia.account.Screens.text;
import static cn.melbelia.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Activate a pre-registered account, forgot/change password, register. */
@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    /**
     * The same reset as the other classes: IM logout, then ButterKnife's click guard reopened.
     */
    @After
    public void logoutIm() throws Exception {
        TIMManager.getInstance().logout(null);
        TestApp.enableClicks();
    }

    /** Taps the code button and returns the code the server sent to that number. */
    private static String getCode(Activity screen, int button, String phone) throws Exception {
        click(screen, button);
        TestApp.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code is read from the server's store for that phone after each request, so a retry
        // uses the newly fetched code rather than the earlier one.
        return ApiServer.get().store.smsCode(phone);
    }

    private static Activity openFromLogin(int button) throws Exception {
        TestApp.server();
        LoginUI login = TestApp.start(LoginUI.class, null);
        click(login, button);
        // The screen LoginUI opened is started and returned as Activity; callers cast it to the
        // type they expect, and a wrong screen fails with ClassCastException.
        return TestApp.next(login);
    }

    @Test
    public void activateSetAPasswordAndLogInWithIt() throws Exception {
        final AccountActivateUI activate = (AccountActivateUI) openFromLogin(R.id.btn_account_active);
        type(activate, R.id.etPhone, "13870000001");
        String code = getCode(activate, R.id.btnCode, "13870000001");
        type(activate, R.id.etCode, "000000"); // codes run from 100000
        click(activate, R.id.btnAccountActive);
        // A wrong code is refused by the server, so the error toast is polled for; the screen
        // stays open and a new code is requested.
        TestApp.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code = getCode(activate, R.id.btnCode, "13870000001");
        type(activate, R.id.etCode, code);
        click(activate, R.id.btnAccountActive);
        // Activation counts as done once the screen finishes; the screen it opened shows the
        // account's name, number and hospital as sent by the server.
        TestApp.waitUntil(() -> activate.isFinishing());

        ActivateSuccessUI success = (ActivateSuccessUI) TestApp.next(activate);
        assertEquals("陈静", text(success, R.id.tv_name));
        assertEquals("协同号：17101", text(success, R.id.tv_num));
        assertEquals("北京协和医院", text(success, R.id.tv_hospital_name));
        // rightText is the action-bar button of these screens; on the success page it leads to
        // ActivatePassUI.
        success.rightText.performClick();
        final ActivatePassUI pass = (ActivatePassUI) TestApp.next(success);
        // Tapping with no password typed is refused by the screen, so the toast is read without
        // waiting.
        pass.rightText.performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        type(pass, R.id.etPass, "activated1");
        pass.rightText.performClick();
        TestApp.waitUntil(() -> pass.isFinishing());
        assertEquals("密码设置成功，你的帐号已激活", ShadowToast.getTextOfLatestToast());

        // A full login with the new password must reach HomeUI.
        assertEquals(HomeUI.class.getName(), LoginTest.loginToHome("13870000001", "activated1").getComponent().getClassName());
    }

    @Test
    public void changeThePasswordThenOnlyTheNewOneWorks() throws Exception {
        final ForgetPassUI forget = (ForgetPassUI) openFromLogin(R.id.btn_forget_psd);
        assertEquals("忘记密码", forget.mTitleText.getText().toString());
        type(forget, R.id.et_account, "13870000003");
        type(forget, R.id.et_psw, "changed9");
        click(forget, R.id.btnReset);
        // Resetting before any code was requested is refused by the screen itself, with no request
        // sent.
        assertEquals("请先获取短信码", ShadowToast.getTextOfLatestToast());
        String code = getCode(forget, R.id.btn_get_code, "13870000003");
        // Prefixing "x" to the real code gives a wrong code, which the server refuses.
        type(forget, R.id.et_vf_code, "x" + code);
        click(forget, R.id.btnReset);
        TestApp.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        code = getCode(forget, R.id.btn_get_code, "13870000003");
        type(forget, R.id.et_vf_code, code);
        click(forget, R.id.btnReset);
        TestApp.waitUntil(() -> forget.isFinishing());
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        LoginTest.login("13870000003", "123456");
        // After the change the old password is refused by the server, and only the new one reaches
        // HomeUI.
        TestApp.waitUntil(() -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(HomeUI.class.getName(), LoginTest.loginToHome("13870000003", "changed9").getComponent().getClassName());
    }

    @Test
    public void registerThenTheFirstLoginAsksToCompleteTheProfile() throws Exception {
        final RegisterUI register = (RegisterUI) openFromLogin(R.id.btn_sign_up);
        // The first attempt uses an account that is already registered, so the server refuses it
        // after the code step.
        type(register, R.id.et_account, "13870000002");
        String code = getCode(register, R.id.btn_get_code, "13870000002");
        type(register, R.id.et_vf_code, code);
        type(register, R.id.et_psw, "abc123");
        click(register, R.id.btn_register);
        TestApp.waitUntil(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));

        type(register, R.id.et_account, "13870000099");
        // With the password cleared, the tap is refused by the screen before a request is sent.
        type(register, R.id.et_psw, "");
        click(register, R.id.btn_register);
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        code = getCode(register, R.id.btn_get_code, "13870000099");
        type(register, R.id.et_vf_code, code);
        type(register, R.id.et_psw, "abc123");
        click(register, R.id.btn_register);
        TestApp.waitUntil(() -> register.isFinishing());
        // Once RegisterUI finishes, the server holds a doctor row for the new phone.
        assertNotNull(ApiServer.get().store.find("doctors", "phone", "13870000099"));

        LoginTest.login("13870000099", "abc123");
        // A new account has no profile yet, so its first login shows the completion AlertDialog
        // rather than opening HomeUI.
        TestApp.waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
