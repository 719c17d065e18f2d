/*
 * Covers the case hub CaseBrainstormingUI with its library and my-cases tabs, a group's full list
 * in CaseTypeListUI, and paying to view a case through PayConfirmUI, PayPwdDialog and RechargeUI.
 * Balances and statuses are read back through Cases to check what each payment did or did not
 * change. The pay helper is shared with CaseCreateTest, which pays orders the same way.
 */
package cn.melbelia.cases;

import android.app.Activity;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.melbelia.TestApp;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.dialog.PayPwdDialog;
import cn.melbelia.fragment.CaseFinishFm;
import cn.melbelia.fragment.CaseMeFm;
import cn.melbelia.ui.CaseBrainstormingUI;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.CaseTypeListUI;
import cn.melbelia.ui.PayConfirmUI;
import cn.melbelia.ui.RechargeUI;
import cn.talvorix.app.doctor.R;

import static cn.melbelia.cases.Cases.item;
import static cn.melbelia.cases.Cases.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The case hub: the finished-case library, my cases, a group's list, and paying to view a case. */
@RunWith(RobolectricTestRunner.class)
public class CaseHubTest {
    @After
    public void tearDown() {
        Cases.signOut();
    }

    @Test
    public void theHubShowsTheLibraryThenMyThreeGroupsAndAGroupsFullList() throws Exception {
        TestApp.signIn(Cases.CHEN);
        CaseBrainstormingUI hub = TestApp.start(CaseBrainstormingUI.class, null);
        ListView library = Cases.list(hub, CaseFinishFm.class, 0, 3);
        String rows = "";
        // Rows are read from index 1, so row 0 is not included.
        for (int i = 1; i < library.getAdapter().getCount(); i++) {
            rows += text(item(library, i), R.id.tv_name) + text(item(library, i), R.id.tv_state) + ";";
        }
        // The joined rows are the failure message, and the library must hold only ended cases.
        assertTrue(rows, rows.contains("周启已结束;") && rows.contains("吴岚已结束;") && !rows.contains("研讨中"));

        ((TabLayout) hub.findViewById(R.id.tabLayout)).getTabAt(1).select();
        ListView mine = Cases.list(hub, CaseMeFm.class, 0, 6);
        String groups = "";
        for (int i = 1; i < mine.getAdapter().getCount(); i++) {
            // Rows with a tv_state view are cases; the others are group titles, which are the only
            // rows collected.
            groups += item(mine, i).findViewById(R.id.tv_state) != null ? "" : text(item(mine, i), R.id.tvTitle) + ";";
        }
        assertEquals("我的病例;参与研讨的病例;查阅的病例;", groups);
        item(mine, 1).findViewById(R.id.itemLayout).performClick();
        Activity all = TestApp.next(hub);
        final ListView list = ((PullToRefreshListView) all.findViewById(R.id.listview)).getRefreshableView();
        // Waits for at least six rows before checking that the first one belongs to the signed-in
        // doctor's own cases.
        TestApp.waitUntil(() -> list.getAdapter().getCount() >= 6);
        assertEquals("陈研", text(item(list, 0), R.id.tv_name));
    }

    @Test
    public void aPullAfterAFailedFirstLoadAsksForPageOne() throws Exception {
        TestApp.signIn(Cases.CHEN);
        String address = System.getProperty("api.server");
        // Pointing the API at port 1 on localhost makes the first load fail; the real address is
        // restored before the pull so the refresh reaches the server.
        System.setProperty("api.server", "http://127.0.0.1:1");
        CaseTypeListUI screen = TestApp.start(CaseTypeListUI.class, new Intent().putExtra(CaseTypeListUI.CASE_TYPE, "2"));
        TestApp.settle();
        System.setProperty("api.server", address);
        PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listview);
        final ListView rows = pull.getRefreshableView();
        assertEquals(0, rows.getAdapter().getCount());
        // The pull must ask for page one; if the failed load had moved the page on, the list would
        // stay empty.
        pull.setRefreshing(true);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() > 0);
        assertEquals("周启", text(item(rows, 0), R.id.tv_name));
    }

    @Test
    public void anUnboughtPricedCaseIsPaidFromTheBalanceAndThenOpens() throws Exception {
        TestApp.signIn(Cases.CHEN);
        double before = Cases.balance(9101);
        CaseBrainstormingUI hub = TestApp.start(CaseBrainstormingUI.class, null);
        ListView library = Cases.list(hub, CaseFinishFm.class, 0, 3);
        item(library, "9101").findViewById(R.id.itemLayout).performClick();
        PayConfirmUI pay = (PayConfirmUI) TestApp.next(hub);
        // The fee shown is the case's price of 20.0.
        assertEquals("订单总价：¥20.0", text(pay, R.id.tvFees));
        pay(pay, "123456");
        TestApp.waitUntil(pay::isFinishing);
        assertEquals("9101", TestApp.next(pay).getIntent().getStringExtra("SYNERGY_ID"));
        assertEquals(before - 20, Cases.balance(9101), 0.001);
        // After paying, the payer's status for the case becomes 2.
        assertEquals("2", Cases.status(9101, 9101));
        // The library list updates the bought case's purchased flag in place, without a reload.
        for (int i = 1; i < library.getAdapter().getCount(); i++) {
            CaseBean row = (CaseBean) library.getAdapter().getItem(i);
            assertTrue(!"9101".equals(row.id) || row.purchased);
        }
    }

    @Test
    public void freeCasesOpenAtOnceWhilePricedOnesAskToPayAndStayClosedUntilPaid() throws Exception {
        TestApp.signIn(Cases.ZHENG);
        CaseBrainstormingUI hub = TestApp.start(CaseBrainstormingUI.class, null);
        ListView library = Cases.list(hub, CaseFinishFm.class, 0, 3);
        item(library, "9102").findViewById(R.id.itemLayout).performClick();
        assertTrue(TestApp.next(hub) instanceof CaseDetailsUI);
        item(library, "9109").findViewById(R.id.itemLayout).performClick();
        assertTrue(TestApp.next(hub) instanceof PayConfirmUI);
        // The priced case still asks to be bought, while the free one already reports status 2.
        assertEquals("请先购买该病例|2", Cases.status(9109, 9104) + "|" + Cases.status(9102, 9104));
    }

    @Test
    public void aWrongPayPasswordPaysNothing() throws Exception {
        TestApp.signIn(Cases.ZHENG);
        PayConfirmUI pay = payConfirm("9109", "10.0");
        pay(pay, "654321");
        TestApp.waitUntil(() -> "支付密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Lets pending work finish so a late success could still show up before the checks below.
        TestApp.settle();
        assertFalse(pay.isFinishing());
        // The balance stays 10 and the case stays locked after the wrong password.
        assertEquals(10, Cases.balance(9104), 0.001);
        assertEquals("请先购买该病例", Cases.status(9109, 9104));
    }

    @Test
    public void notEnoughBalanceOpensRechargeWhoseWechatPayAnswersUnpaid() throws Exception {
        TestApp.signIn(Cases.ZHENG);
        // A 20.0 case against a balance of 10 forces the not-enough-balance path.
        PayConfirmUI pay = payConfirm("9101", "20.0");
        pay(pay, "123456");
        TestApp.waitUntil(() -> "余额不足".equals(ShadowToast.getTextOfLatestToast()));
        RechargeUI recharge = (RechargeUI) TestApp.next(pay);
        TestApp.settle();
        // Only the recharge screen was started, so one payment attempt opens it once.
        assertNull("one entry pays once", Shadows.shadowOf(pay).getNextStartedActivity());
        ((EditText) recharge.findViewById(R.id.et_recharge_amount)).setText("50");
        recharge.findViewById(R.id.btn_recharge_pay).performClick();
        // The stubbed WeChat pay answers unpaid, so the recharge fails and neither balance nor
        // status changes.
        TestApp.waitUntil(() -> "充值失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(10, Cases.balance(9104), 0.001);
        assertEquals("请先购买该病例", Cases.status(9101, 9104));
    }

    /** PayConfirmUI as BaseUI.showCasePayDialog opens it. */
    private static PayConfirmUI payConfirm(String caseId, String fees) {
        return TestApp.start(PayConfirmUI.class, new Intent().putExtra(PayConfirmUI.KEY_TYPE, PayConfirmUI.TYPE_CASE)
                .putExtra(PayConfirmUI.KEY_ID, caseId).putExtra(PayConfirmUI.KEY_FEES, fees));
    }

    /** "去支付", then the pay password. */
    static void pay(Activity screen, String password) throws Exception {
        // PayConfirmUI's pay button is btnToPay; other screens, such as XietongOrderUI, use
        // btnPay.
        screen.findViewById(screen instanceof PayConfirmUI ? R.id.btnToPay : R.id.btnPay).performClick();
        // The password can be typed only after the dialog has appeared.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() instanceof PayPwdDialog);
        Cases.typePayPassword(password);
    }
}
