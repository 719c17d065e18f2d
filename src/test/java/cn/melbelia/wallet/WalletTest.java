/*
 * Runs the doctor wallet screens under Robolectric against the Store of the server that
 * ApiServer.get() returns. The tests cover the income overview with paged records, the loading
 * dialog after a failed load, withdrawal checks and their effect on the server-held balance, and
 * binding a bank card. Each test signs in a phone number and may change Store tables directly. It
 * then starts a screen through TestApp and waits on views or toasts, because results arrive later.
 * The helpers read view text, submit amounts, fill the card form, fire the list's pull-up listener
 * and turn list rows into text.
 */
package cn.melbelia.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.ui.BindBankCardUI;
import cn.melbelia.ui.MyWalletUI;
import cn.melbelia.ui.TixianUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Income overview and records, withdrawal, bank card. */
@RunWith(RobolectricTestRunner.class)
public class WalletTest {
    /**
     * Logs the TIM session out after every test; the null callback means the result is neither
     * awaited nor checked.
     */
    @After
    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void incomeOverviewShowsTheTotalsAndPagesThroughTheRecords() throws Exception {
        TestApp.signIn("13800000001");
        // The test reads this map again later (see the withdrawal test), so it expects to see the
        // changes the app's requests make on the server side.
        Map<String, Object> wallet = store().find("wallets", "doctorId", 1);
        MyWalletUI ui = TestApp.start(MyWalletUI.class, new Intent());
        PullToRefreshListView listview = (PullToRefreshListView) ui.findViewById(R.id.listview);
        ListView list = listview.getRefreshableView();
        // Records load later, so counting at once could see an empty adapter.
        TestApp.waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals("总收入: ￥" + wallet.get("total"), text(ui, R.id.tvTotal));
        assertEquals("未提现: ￥" + wallet.get("unwithdrawal"), text(ui, R.id.tvSubmit));
        // The first page holds ten records, and while more remain the list accepts pulls from both
        // ends.
        assertEquals(10, list.getAdapter().getCount());
        assertEquals(PullToRefreshBase.Mode.BOTH, listview.getMode());

        // One pull-up is expected to load every remaining record, after which the mode drops to
        // PULL_FROM_START.
        int all = store().findAll("walletRecords", "doctorId", 1).size();
        pullUp(listview);
        TestApp.waitUntil(() -> list.getAdapter().getCount() == all);
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, listview.getMode());
        String rows = rows(list);
        // rows() joins a row's visible texts with no separator, so the type and the signed amount
        // read as one string such as 提现-1000.00.
        assertTrue(rows, rows.contains("提现-1000.00") && rows.contains("提现至招商银行 尾号(1234)"));
        assertTrue(rows, rows.contains("患者会诊+245.50"));
    }

    @Test
    public void aFailedTotalClosesTheLoadingDialog() throws Exception {
        TestApp.signIn("13800000001");
        // The block runs under TestApp.offline. The test takes a toast as the sign that loading
        // ended, then requires the latest dialog to be closed.
        TestApp.offline(() -> {
            TestApp.start(MyWalletUI.class, new Intent());
            TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        });
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withdrawingTakesTheAmountOffTheWithdrawableTotal() throws Exception {
        TestApp.signIn("13800000001");
        Map<String, Object> wallet = store().find("wallets", "doctorId", 1);
        MyWalletUI wallets = TestApp.start(MyWalletUI.class, new Intent());
        TestApp.waitUntil(() -> ((PullToRefreshListView) wallets.findViewById(R.id.listview)).getRefreshableView().getAdapter().getCount() > 0);
        // The store keeps the balance as a string, so it is parsed to compare after the
        // withdrawal.
        double before = Double.parseDouble((String) wallet.get("unwithdrawal"));
        // rightText opens the withdrawal screen, and TestApp.next gives the activity started from
        // wallets.
        wallets.rightText.performClick();
        TixianUI ui = (TixianUI) TestApp.next(wallets);
        // The bank name appears only once the card request returns, so the balance is checked
        // after that.
        TestApp.waitUntil(() -> "招商银行".equals(text(ui, R.id.tv_bank)));
        assertEquals(wallet.get("unwithdrawal"), text(ui, R.id.tv_price));

        // Each of these is refused on the screen with an immediate toast: empty input, zero, and
        // one more than the shown balance (100.00 gives 101.0).
        assertEquals("请输入提现金额", submit(ui, ""));
        assertEquals("提现余额必须大于0", submit(ui, "0"));
        assertEquals("可提现余额不足", submit(ui, String.valueOf(before + 1)));

        // A valid amount closes the screen and opens a result screen, and the server lowers
        // unwithdrawal by exactly that amount: 100.00 becomes 65.50.
        submit(ui, "34.50");
        TestApp.waitUntil(ui::isFinishing);
        assertEquals("提现申请成功", text(TestApp.next(ui), R.id.tvHint));
        assertEquals(before - 34.50, Double.parseDouble((String) wallet.get("unwithdrawal")), 0.001);

        // The server keeps its own count: a screen opened with a stale total is refused.
        TixianUI again = TestApp.start(TixianUI.class, new Intent().putExtra(TixianUI.ALL_MONEY, String.valueOf(before + 1000)));
        // ALL_MONEY claims before+1000, so before+100 passes the screen's own check and reaches
        // the server, which answers with the shortfall toast while the screen stays open.
        TestApp.waitUntil(() -> "招商银行".equals(text(again, R.id.tv_bank)));
        submit(again, String.valueOf(before + 100));
        TestApp.waitUntil(() -> "可提现余额不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }

    @Test
    public void bindingACardMakesItTheWithdrawalCard() throws Exception {
        TestApp.signIn("13800000002");
        // With doctor 2's card removed, the screen shows its add-card state ("添加") instead of a
        // card.
        store().table("bankCards").remove(store().find("bankCards", "doctorId", 2));
        TixianUI ui = TestApp.start(TixianUI.class, new Intent().putExtra(TixianUI.ALL_MONEY, "60.00"));
        TestApp.waitUntil(() -> "添加".equals(text(ui, R.id.btn_change)));
        // With no card, the submit button is hidden.
        assertEquals(View.GONE, ui.findViewById(R.id.btn_next).getVisibility());
        ui.findViewById(R.id.btn_change).performClick();
        BindBankCardUI bind = (BindBankCardUI) TestApp.next(ui);

        // A three-digit card number is refused with a toast, and the table still holds no card for
        // doctor 2.
        fill(bind, "李华", "123", "工商银行");
        TestApp.waitUntil(() -> "请填写正确的持卡人、银行和卡号".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(store().find("bankCards", "doctorId", 2));

        fill(bind, "李华", "6222020200188888", "工商银行");
        TestApp.waitUntil(bind::isFinishing);
        // The bind result screen shows the bank and the last four digits, separated by tabs.
        assertEquals("银行卡\t工商银行\t尾号\t(8888)", text(TestApp.next(bind), R.id.tvCardInfo));
        // Back on the withdrawal screen the new card fills in and the submit button shows again.
        TestApp.waitUntil(() -> "工商银行".equals(text(ui, R.id.tv_bank)));
        assertEquals("6222020200188888", text(ui, R.id.tv_number));
        assertEquals(View.VISIBLE, ui.findViewById(R.id.btn_next).getVisibility());
    }

    /**
     * Tests read and change these tables directly to set up or check the server's data.
     */
    static Store store() {
        return ApiServer.get().store;
    }

    /**
     * Throws ClassCastException if the id is not a TextView.
     */
    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Submits an amount and returns the toast the screen shows at once (null if it sent a request). */
    private static String submit(TixianUI ui, String amount) throws Exception {
        // Cleared first so that a toast from an earlier submit is not taken as this one's; idling
        // the main looper lets a toast posted during the click show up.
        ShadowToast.reset();
        ((EditText) ui.findViewById(R.id.et_money)).setText(amount);
        ui.findViewById(R.id.btn_next).performClick();
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void fill(BindBankCardUI bind, String name, String card, String bank) {
        ((EditText) bind.findViewById(R.id.et_name)).setText(name);
        ((EditText) bind.findViewById(R.id.et_cardNumber)).setText(card);
        ((EditText) bind.findViewById(R.id.et_bank)).setText(bank);
        bind.findViewById(R.id.btn_ok).performClick();
    }

    /** What a pull past the list's end does: the list's pull-up listener runs. */
    @SuppressWarnings("unchecked")
    private static void pullUp(PullToRefreshListView listview) throws Exception {
        // The listener is held in a private field, so reflection reads it. A missing field throws
        // NoSuchFieldException, and an unset listener gives a NullPointerException on the call.
        Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener2");
        field.setAccessible(true);
        ((PullToRefreshBase.OnRefreshListener2<ListView>) field.get(listview)).onPullUpToRefresh(listview);
    }

    /**
     * Each row view is built fresh (null convertView), and its visible text goes on a line of its
     * own.
     */
    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            all.append(shown(adapter.getView(i, null, list))).append('\n');
        }
        return all.toString();
    }

    static String shown(View view) {
        // Hidden text views add nothing, so assertions see only shown text. Views that are neither
        // text nor groups also add nothing.
        if (view instanceof TextView) {
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
