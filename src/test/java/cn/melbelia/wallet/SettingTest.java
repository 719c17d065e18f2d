/*
 * Checks that service settings saved on the child screens show at once on the screen beneath and
 * again on freshly opened screens, and that the anonymous toggle marks a new post as hidden. Each
 * settings test signs in as a doctor, opens MySettingUI through open(), walks the child screens
 * with TestApp.next, and saves with the action bar's right text. Some steps also read the stub
 * store, to check that the server kept the values.
 */
package cn.melbelia.wallet;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.ui.DoctorFreeUI;
import cn.melbelia.ui.MySettingCasePriceUI;
import cn.melbelia.ui.MySettingCaseUI;
import cn.melbelia.ui.MySettingHuizhenUI;
import cn.melbelia.ui.MySettingHuizhenUI2;
import cn.melbelia.ui.MySettingUI;
import cn.melbelia.ui.MySettingWenzhenUI;
import cn.melbelia.ui.PostSendUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static cn.melbelia.wallet.WalletTest.shown;
import static cn.melbelia.wallet.WalletTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Service settings, saved and shown again; the anonymous toggle of the action bar. */
@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    @After
    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void inquiryAndConsultationSettingsShowWhenTheScreensOpenAgain() throws Exception {
        TestApp.signIn("13800009002");
        MySettingUI settings = open();
        // This doctor starts with inquiry not yet opened.
        assertEquals("未开通", text(settings, R.id.tvAsk));
        settings.findViewById(R.id.btnAsk).performClick();
        MySettingWenzhenUI ask = (MySettingWenzhenUI) TestApp.next(settings);
        ((CheckBox) ask.findViewById(R.id.check)).setChecked(true);
        ((EditText) ask.findViewById(R.id.etPrice)).setText("25.5");
        ask.rightText.performClick();
        TestApp.waitUntil(ask::isFinishing);
        // The settings screen beneath updates its label when the child finishes, without being
        // reopened.
        assertEquals("已开通", text(settings, R.id.tvAsk));

        settings.findViewById(R.id.btnHuiZhen).performClick();
        MySettingHuizhenUI consult = (MySettingHuizhenUI) TestApp.next(settings);
        // The check turns on only after the switch request is answered, so the test waits for it.
        consult.findViewById(R.id.btnHuizhen).performClick();
        TestApp.waitUntil(() -> ((CheckBox) consult.findViewById(R.id.check)).isChecked());
        consult.findViewById(R.id.layout_price).performClick();
        MySettingHuizhenUI2 prices = (MySettingHuizhenUI2) TestApp.next(consult);
        ((EditText) prices.findViewById(R.id.etHuanzhePrice)).setText("300");
        ((EditText) prices.findViewById(R.id.etDoctorPrice)).setText("60");
        prices.rightText.performClick();
        TestApp.waitUntil(prices::isFinishing);
        // The consultation screen shows the patient price with a ￥ prefix.
        assertEquals("￥300", text(consult, R.id.tvHuanzhe));

        // A new settings screen loads its state from the server again, which shows the values were
        // saved.
        MySettingUI again = open();
        assertEquals("已开通", text(again, R.id.tvAsk));
        assertEquals("已开通", text(again, R.id.tvHuiZhen));
        again.findViewById(R.id.btnAsk).performClick();
        Activity askAgain = TestApp.next(again);
        assertTrue(((CheckBox) askAgain.findViewById(R.id.check)).isChecked());
        assertEquals("25.5", text(askAgain, R.id.etPrice));
        again.findViewById(R.id.btnHuiZhen).performClick();
        assertEquals("￥60", text(TestApp.next(again), R.id.tvDoctor));
    }

    @Test
    public void caseDiscussionPriceAndTheFreeFriendsAreSaved() throws Exception {
        TestApp.signIn("13800009001");
        MySettingUI settings = open();
        settings.findViewById(R.id.btnCaseJoin).performClick();
        MySettingCaseUI join = (MySettingCaseUI) TestApp.next(settings);
        // Switching case discussion on reveals the price layout and also updates the label on the
        // settings screen.
        join.findViewById(R.id.btnPartakeSwitch).performClick();
        TestApp.waitUntil(() -> join.findViewById(R.id.contentLayout).getVisibility() == View.VISIBLE);
        assertEquals("已开通", text(settings, R.id.tvCaseJoin));
        join.findViewById(R.id.btnPrice).performClick();
        MySettingCasePriceUI price = (MySettingCasePriceUI) TestApp.next(join);

        price.findViewById(R.id.btnFreeDoctor).performClick();
        DoctorFreeUI free = (DoctorFreeUI) TestApp.next(price);
        ListView list = (ListView) free.findViewById(R.id.listview);
        TestApp.waitUntil(() -> list.getAdapter() != null);
        // The free-friends list starts as four collapsed group headers. The local rows trims the
        // final newline, so the string compares exactly.
        assertEquals("▼已选\n▼本院\n▼本科\n▼本地", rows(list));
        // Expanding 本科 adds its doctors, 王明 among them.
        tap(list, "本科");
        assertTrue(rows(list), rows(list).contains("王明"));
        tap(list, "王明");
        free.rightText.performClick();
        TestApp.waitUntil(free::isFinishing);
        assertEquals("已指定1人", text(price, R.id.tvCount));

        ((TextView) price.findViewById(R.id.etPartakePrice)).setText("80");
        price.rightText.performClick();
        TestApp.waitUntil(price::isFinishing);
        assertEquals("￥80", text(join, R.id.tvPrice));

        Map<String, Object> saved = ApiServer.get().store.find("serviceSettings", "doctorId", 9001);
        // The store keeps the chosen ids as a list of strings, so selecting 王明 saved the id "1".
        assertEquals(Arrays.asList("1"), saved.get("consFreeDoctorIds"));
        MySettingUI again = open();
        assertEquals("已开通", text(again, R.id.tvCaseJoin));
        again.findViewById(R.id.btnCaseJoin).performClick();
        MySettingCaseUI joinAgain = (MySettingCaseUI) TestApp.next(again);
        assertEquals("￥80", text(joinAgain, R.id.tvPrice));
        joinAgain.findViewById(R.id.btnPrice).performClick();
        assertEquals("已指定1人", text(TestApp.next(joinAgain), R.id.tvCount));
    }

    @Test
    public void tappingTheAnonymousTextPostsAnonymously() throws Exception {
        TestApp.signIn("13800009002");
        PostSendUI post = TestApp.start(PostSendUI.class, new Intent().putExtra("TITLE_ACTIONBAR", "病例").putExtra("BBS_ID",
                Store.text(ApiServer.get().store.table("bbs").get(0).get("id"))));
        // Tapping the anonymous text before sending makes the server store hide as "1".
        post.tvNiMing.performClick();
        ((EditText) post.findViewById(R.id.et_title)).setText("匿名求助：视力下降");
        ((EditText) post.findViewById(R.id.et_content)).setText("两周内视力下降");
        post.rightText.performClick();
        // Waits until the post with this title reaches the store.
        TestApp.waitUntil(() -> ApiServer.get().store.find("posts", "title", "匿名求助：视力下降") != null);
        assertEquals("1", ApiServer.get().store.find("posts", "title", "匿名求助：视力下降").get("hide"));
    }

    private static MySettingUI open() throws Exception {
        MySettingUI settings = TestApp.start(MySettingUI.class, new Intent());
        // The settings layout becomes visible only once the settings have loaded.
        TestApp.waitUntil(() -> settings.findViewById(R.id.layout).getVisibility() == View.VISIBLE);
        return settings;
    }


    private static String rows(ListView list) {
        // Trims the trailing newline that WalletTest.rows leaves after the last row.
        return WalletTest.rows(list).trim();
    }

    /**
     * Clicks item_layout in the first row whose shown text contains the given text. If no row
     * matches, the test fails with the list's rows in the message.
     */
    private static void tap(ListView list, String shownText) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (shown(row).contains(shownText)) {
                row.findViewById(R.id.item_layout).performClick();
                return;
            }
        }
        throw new AssertionError(shownText + " not in " + rows(list));
    }
}
