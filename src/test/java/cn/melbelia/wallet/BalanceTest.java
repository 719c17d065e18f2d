/*
 * Drives the wallet screens against the stub server and checks its store directly through
 * WalletTest.store(). The first test compares the balance and the count of recharge orders before
 * and after an unpaid recharge. The second chains a phone check by SMS code, a new pay password
 * typed twice, and then payment for an article with a wrong and then the right password. The third
 * shows that the server refuses another doctor's phone, a wrong code, and a password confirmation
 * sent before the phone check. Each test signs in with its own phone number and reads the store
 * rows for that doctor's id.
 */
package cn.melbelia.wallet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.dialog.PayPwdDialog;
import cn.melbelia.ui.MyBalanceUI;
import cn.melbelia.ui.PayConfirmUI;
import cn.melbelia.ui.RechargeUI;
import cn.melbelia.ui.SetPayPawdNextUI;
import cn.melbelia.ui.SetPayPwdConfirmUI;
import cn.melbelia.ui.SetPayPwdResultUI;
import cn.melbelia.ui.SetPayPwdUI;
import cn.melbelia.view.PayPwdEditText;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static cn.melbelia.wallet.WalletTest.store;
import static cn.melbelia.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The prepaid balance, a WeChat recharge (unpaid here), the pay password and the pay screens. */
@RunWith(RobolectricTestRunner.class)
public class BalanceTest {
    @After
    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void theBalanceShowsAndAnUnpaidRechargeLeavesItAsItWas() throws Exception {
        TestApp.signIn("13800000002");
        // The amount and the number of recharge orders for doctor 2 are read before the screen
        // opens, to compare after the unpaid recharge.
        Map<String, Object> balance = store().find("balances", "doctorId", 2);
        Object before = balance.get("amount");
        int orders = store().findAll("recharges", "doctorId", 2).size();
        MyBalanceUI ui = TestApp.start(MyBalanceUI.class, new Intent());
        // The screen shows the amount with two decimals, e.g. 120 becomes "120.00". Locale.US
        // keeps the decimal separator a dot.
        String shown = String.format(java.util.Locale.US, "%.2f", ((Number) before).doubleValue());
        TestApp.waitUntil(() -> shown.equals(text(ui, R.id.tvBalance)));

        ui.findViewById(R.id.btnRecharge).performClick();
        RechargeUI recharge = (RechargeUI) TestApp.next(ui);
        ((EditText) recharge.findViewById(R.id.et_recharge_amount)).setText("50");
        recharge.findViewById(R.id.btn_recharge_pay).performClick();
        // The WeChat payment never completes here, so the app shows 充值失败 and stays on the recharge
        // screen. The server still records one new order, but the amount is unchanged.
        TestApp.waitUntil(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(recharge.isFinishing());
        assertEquals(orders + 1, store().findAll("recharges", "doctorId", 2).size());
        assertEquals(before, balance.get("amount"));
    }

    @Test
    public void aNewPayPasswordIsSetThenThePayScreensAcceptItAndRefuseAWrongOne() throws Exception {
        TestApp.signIn("13800009001");
        MyBalanceUI balance = TestApp.start(MyBalanceUI.class, new Intent());
        // This doctor starts with an empty balance, shown as 0.00.
        TestApp.waitUntil(() -> "0.00".equals(text(balance, R.id.tvBalance)));
        balance.rightText.performClick();
        SetPayPwdUI verify = (SetPayPwdUI) TestApp.next(balance);
        assertEquals("设置支付密码", verify.mTitleText.getText().toString());
        ((EditText) verify.findViewById(R.id.et_account)).setText("13800009001");
        verify.findViewById(R.id.btn_get_code).performClick();
        TestApp.waitUntil(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) verify.findViewById(R.id.et_vf_code)).setText(store().smsCode("13800009001"));
        verify.findViewById(R.id.btn_next).performClick();
        TestApp.waitUntil(verify::isFinishing);

        // The first entry screen moves on by itself once the digits are typed, with no button
        // press.
        SetPayPawdNextUI first = (SetPayPawdNextUI) TestApp.next(verify);
        type((PayPwdEditText) first.findViewById(R.id.etInput), "246810");
        SetPayPwdConfirmUI confirm = (SetPayPwdConfirmUI) TestApp.next(first);
        // A second entry that differs shows the tip and stores no password. A matching entry on
        // the same screen then completes.
        type((PayPwdEditText) confirm.findViewById(R.id.etInput), "246811");
        assertEquals("输入密码有误，请重新输入", text(confirm, R.id.tvTip));
        assertNull(store().find("balances", "doctorId", 9001).get("_payPassword"));
        type((PayPwdEditText) confirm.findViewById(R.id.etInput), "246810");
        TestApp.waitUntil(confirm::isFinishing);
        assertTrue(TestApp.next(confirm) instanceof SetPayPwdResultUI);
        assertEquals("246810", store().find("balances", "doctorId", 9001).get("_payPassword"));

        // Paying for an article: the sheet refuses a wrong password, accepts the new one, and with
        // nothing in the balance the server answers 余额不足, which opens the recharge screen.
        Map<String, Object> article = null;
        // Keeps the last article whose fee is above zero. If no article has a fee, article stays
        // null and building the intent throws.
        for (Map<String, Object> row : store().table("training_articles")) {
            article = ((Number) row.get("fees")).doubleValue() > 0 ? row : article;
        }
        PayConfirmUI pay = TestApp.start(PayConfirmUI.class, new Intent().putExtra(PayConfirmUI.KEY_TYPE, PayConfirmUI.TYPE_ARTICLE)
                .putExtra(PayConfirmUI.KEY_ID, Store.text(article.get("id"))).putExtra(PayConfirmUI.KEY_FEES, Store.text(article.get("fees"))));
        pay.findViewById(R.id.btnToPay).performClick();
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayPwdDialog && ShadowDialog.getLatestDialog().isShowing());
        Dialog sheet = ShadowDialog.getLatestDialog();
        PayPwdEditText input = (PayPwdEditText) sheet.findViewById(R.id.etInput);
        // 123456 is not this doctor's password, so the sheet stays open after 支付密码错误.
        type(input, "123456");
        TestApp.waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(sheet.isShowing());
        // Clears the six digits already typed before the retry.
        input.clearText();
        type(input, "246810");
        // With the right password but a zero balance, the server answers 余额不足, the sheet closes
        // and the recharge screen opens.
        TestApp.waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sheet.isShowing());
        Activity next = TestApp.next(pay);
        assertTrue(next instanceof RechargeUI);
    }

    @Test
    public void onlyTheDoctorsOwnPhoneWithTheRightCodeUnlocksSettingThePassword() throws Exception {
        TestApp.signIn("13800009002");
        SetPayPwdUI verify = TestApp.start(SetPayPwdUI.class, new Intent());
        // A code that is valid for another doctor's phone is still refused with 请输入本人的手机号.
        store().newSmsCode("13800000001");
        next(verify, "13800000001", store().smsCode("13800000001"));
        TestApp.waitUntil(() -> "请输入本人的手机号".equals(ShadowToast.getTextOfLatestToast()));
        store().newSmsCode("13800009002");
        // Always sends a code different from the issued one: 111111 when the issued code is
        // 000000, otherwise 000000.
        next(verify, "13800009002", "000000".equals(store().smsCode("13800009002")) ? "111111" : "000000");
        TestApp.waitUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());

        // The password screens are skipped: the server still wants the phone check first.
        SetPayPwdConfirmUI confirm = TestApp.start(SetPayPwdConfirmUI.class, new Intent().putExtra("pwd", "135790"));
        type((PayPwdEditText) confirm.findViewById(R.id.etInput), "135790");
        TestApp.waitUntil(() -> "请先验证手机号".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isFinishing());
    }



    /**
     * Fills in the phone and code and presses next. The result arrives later as a toast.
     */
    private static void next(SetPayPwdUI verify, String phone, String code) {
        ((EditText) verify.findViewById(R.id.et_account)).setText(phone);
        ((EditText) verify.findViewById(R.id.et_vf_code)).setText(code);
        verify.findViewById(R.id.btn_next).performClick();
    }

    /**
     * One addText per digit, the way keypad presses feed the field.
     */
    private static void type(PayPwdEditText input, String digits) {
        for (char digit : digits.toCharArray()) {
            input.addText(String.valueOf(digit));
        }
    }
}
