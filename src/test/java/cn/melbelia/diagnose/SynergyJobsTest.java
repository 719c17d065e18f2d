/*
 * Drives the case consultation screens end to end under Robolectric against the stub API server.
 * The first test seeds a case and its invited expert into the store. The owner finds the case in
 * the list fragment, comments on it and writes a summary, then the expert signs in, opens the same
 * case and agrees, which ends it. A second test posts a new case through the clinical-history and
 * doctor-choice screens, and a third makes a transfer over HTTP from outside the app and expects
 * it as a system notice. Maps returned by the store are polled directly, since later changes made
 * by the server show up on those same objects.
 */
package cn.melbelia.diagnose;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.bean.EventPushCase;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.fragment.HomeXieTongFm;
import cn.melbelia.ui.ChooseDoctorUI;
import cn.melbelia.ui.ClinicalHistoryUI;
import cn.melbelia.ui.HuiZhenZongJieUI;
import cn.melbelia.ui.HuiZhenZongJieUI2;
import cn.melbelia.ui.RefuseUI;
import cn.melbelia.ui.ReviewsUI;
import cn.melbelia.ui.XieTongPostUI2;
import cn.melbelia.ui.XietongDetailsUI;
import cn.talvorix.app.doctor.R;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;
import stubserver.Store;

import static cn.melbelia.diagnose.DiagnoseJobsTest.click;
import static cn.melbelia.diagnose.DiagnoseJobsTest.diagnose;
import static cn.melbelia.diagnose.DiagnoseJobsTest.edit;
import static cn.melbelia.diagnose.DiagnoseJobsTest.newDoctor;
import static cn.melbelia.diagnose.DiagnoseJobsTest.rows;
import static cn.melbelia.diagnose.DiagnoseJobsTest.signInNewDoctor;
import static cn.melbelia.diagnose.DiagnoseJobsTest.store;
import static cn.melbelia.diagnose.DiagnoseJobsTest.text;
import static cn.melbelia.diagnose.DiagnoseJobsTest.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The synergy list and details with comment, summary and agreement; push notices. */
@RunWith(RobolectricTestRunner.class)
public class SynergyJobsTest {
    /**
     * Runs before each test. The first test registers a CasePushes subscriber and never
     * unregisters it, so the bus is handed to DiagnoseJobsTest.resetBus before every test.
     */
    @Before
    public void freshBus() throws Exception {
        DiagnoseJobsTest.resetBus();
    }

    @After
    public void tearDown() {
        // Logs the IM session out after each test with a null callback, so one test's session is
        // not carried into the next.
        TIMManager.getInstance().logout(null);
    }

    /**
     * The owner lists, opens, comments on and summarises the case; the invited expert then opens
     * the same case from their own list and agrees, and the test waits for the stored state to
     * become ended and the action buttons to hide.
     */
    @Test
    public void aSynergyIsListedCommentedSummarisedAndAgreed() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> expert = newDoctor("协同专家");
        // Seeds a published, paid, open case owned by the signed-in doctor. The row's tv_desc is
        // later asserted to equal the yaoqiu value, so the list shows that field as the
        // description.
        Map<String, Object> synergy = store().insert("cases", Store.row("doctorId", me.get("id"), "sn", "XT1", "createDate", "2018-12-06 10:00",
                "published", true, "paid", true, "state", "open", "viewCaseMember", "0", "age", "30岁", "sex", 1, "huanyan", "右眼",
                "shiliQingkL", "1.0", "shiliQingkR", "0.5", "buchong", "眼红", "yaoqiu", "请会诊", "fabingShijian", "2月",
                "images", new ArrayList<>(), "departmentId", 11, "departmentName", "青光眼", "parentSynergyId", "0"));
        // Links the expert to the case as invited with a paid fee; the second half of the test
        // relies on this row for the case to appear in the expert's own list.
        store().insert("case_doctors", Store.row("synergyId", synergy.get("id"), "doctorId", expert.get("id"), "state", "invited",
                "fee", 50, "free", false, "order", "2", "paid", true, "refunded", false, "credited", false));

        // Puts this device's push client id on the expert record, so pushes addressed to the
        // expert arrive here. The single CasePushes event awaited after the summary depends on it.
        expert.put("_clientId", PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
        CasePushes pushed = new CasePushes();
        EventBus.getDefault().register(pushed);

        // RefuseUI only hosts the list fragment here. commitNow attaches the fragment
        // synchronously, so getView is non-null on the following lines.
        RefuseUI host = TestApp.start(RefuseUI.class, null);
        HomeXieTongFm list = new HomeXieTongFm();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, list).commitNow();
        ListView rows = ((PullToRefreshListView) list.getView().findViewById(R.id.listview)).getRefreshableView();
        // The list loads asynchronously from the stub server, so the test polls until exactly one
        // data row is present.
        TestApp.waitUntil(() -> rows(rows) == 1);
        // Position getHeaderViewsCount() skips the pull-to-refresh header rows, so this binds the
        // first data row.
        View row = rows.getAdapter().getView(rows.getHeaderViewsCount(), null, rows);
        assertEquals("请会诊", ((TextView) row.findViewById(R.id.tv_desc)).getText().toString());
        assertEquals("会诊中", ((TextView) row.findViewById(R.id.tv_state)).getText().toString());
        row.findViewById(R.id.layout_item).performClick();
        // The row click must start the details screen; the cast fails the test if another activity
        // was started.
        XietongDetailsUI details = (XietongDetailsUI) TestApp.next(host);
        // btn2 showing the summary label is the sign, for the owner, that the details have
        // finished loading.
        TestApp.waitUntil(() -> "会诊总结".equals(text(details, R.id.btn2)));

        click(details.findViewById(R.id.layout_reviews_btns), "评论");
        ReviewsUI review = (ReviewsUI) TestApp.next(details);
        ((EditText) review.findViewById(R.id.edit)).setText("同意手术方案");
        // The first submit is run through TestApp.unreadablePicture; the plain click that follows
        // is the one expected to store the comment.
        TestApp.unreadablePicture(review.findViewById(R.id.rightText)::performClick);
        review.findViewById(R.id.rightText).performClick();
        // Polls the case_reviews table by synergyId until it holds one row for this case.
        TestApp.waitUntil(() -> store().findAll("case_reviews", "synergyId", synergy.get("id")).size() == 1);
        // The comment must also appear in the details screen's own list, not only in the store.
        ListView comments = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        TestApp.waitUntil(() -> rows(comments) == 1);

        click(details.findViewById(R.id.layout_reviews_btns), "会诊总结");
        HuiZhenZongJieUI summary = (HuiZhenZongJieUI) TestApp.next(details);
        ((EditText) summary.findViewById(R.id.etZhuanKe)).setText("房角关闭");
        ((EditText) summary.findViewById(R.id.etFuZhu)).setText("眼压40");
        ((EditText) summary.findViewById(R.id.etHuiZhen)).setText("激光虹膜切开");
        // Submits the three summary fields together.
        summary.findViewById(R.id.btnSubmint).performClick();
        // _summaryPending is a flag the server sets on the stored case map, read here from the
        // same object insert returned.
        TestApp.waitUntil(() -> Boolean.TRUE.equals(synergy.get("_summaryPending")));
        TestApp.waitUntil(() -> "房角关闭".equals(text(details, R.id.tv_zhuanke)));
        // Exactly one EventPushCase reaches the bus after the summary.
        TestApp.waitUntil(() -> pushed.count == 1);

        // Switches the signed-in user to the expert by phone. The same host activity is reused,
        // and replace removes the owner's list fragment.
        TestApp.signIn(Store.text(expert.get("phone")));
        HomeXieTongFm invited = new HomeXieTongFm();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, invited).commitNow();
        ListView theirRows = ((PullToRefreshListView) invited.getView().findViewById(R.id.listview)).getRefreshableView();
        TestApp.waitUntil(() -> rows(theirRows) == 1);
        View theirRow = theirRows.getAdapter().getView(theirRows.getHeaderViewsCount(), null, theirRows);
        // The expert sees the same in-progress state label as the owner did.
        assertEquals("会诊中", ((TextView) theirRow.findViewById(R.id.tv_state)).getText().toString());
        theirRow.findViewById(R.id.layout_item).performClick();
        XietongDetailsUI theirs = (XietongDetailsUI) TestApp.next(host);
        TestApp.waitUntil(() -> "会诊总结".equals(text(theirs, R.id.btn2)));
        click(theirs.findViewById(R.id.layout_reviews_btns), "会诊总结");
        HuiZhenZongJieUI2 agreement = (HuiZhenZongJieUI2) TestApp.next(theirs);
        // Confirming on the agreement screen closes the case. The stored state flips to ended, and
        // the expert's details hide the action buttons.
        agreement.findViewById(R.id.btnOK).performClick();
        TestApp.waitUntil(() -> "ended".equals(synergy.get("state")));
        TestApp.waitUntil(() -> theirs.findViewById(R.id.layout_reviews_btns).getVisibility() == View.GONE);
    }

    /**
     * Posts a case for a new patient. It fills the clinical history, gets through a bad photo and
     * an offline send, publishes to a chosen doctor, then checks both the stored case and the
     * details header.
     */
    @Test
    public void aSynergyIsPublishedForANewPatient() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        newDoctor("新患者专家");
        XieTongPostUI2 post = TestApp.start(XieTongPostUI2.class, null);
        post.findViewById(R.id.btn_patient).performClick();
        ClinicalHistoryUI history = (ClinicalHistoryUI) TestApp.next(post);
        for (int picker : new int[]{R.id.btn_age, R.id.btn_vision, R.id.btn_time}) {
            // Idles the main looper before each picker so the previous dialog's confirm and
            // dismissal are handled before the next dialog opens. No wheel is moved, so each
            // stored value is whatever the dialog confirms untouched; the onset time asserted
            // below is 1月.
            ShadowLooper.idleMainLooper();
            history.findViewById(picker).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        }
        ((CompoundButton) history.findViewById(R.id.check_man)).setChecked(true);
        ((CompoundButton) history.findViewById(R.id.check_eyesLeft)).setChecked(true);
        edit(history, R.id.btn_illness, "无");
        edit(history, R.id.btn_zhusu, "左眼视力下降");
        // Three sends in a row: one through unreadablePicture before any photo is chosen, one
        // through sendFailsOffline after a photo, and only the third, plain click is expected to
        // close the screen.
        TestApp.unreadablePicture(history.findViewById(R.id.rightText)::performClick);
        DiagnoseJobsTest.choosePhoto(history, "eye.png");
        TestApp.sendFailsOffline(history.findViewById(R.id.rightText)::performClick);
        history.findViewById(R.id.rightText).performClick();
        TestApp.waitUntil(history::isFinishing);
        // Returning from the history screen ticks check_patient on the posting screen.
        assertTrue(((CompoundButton) post.findViewById(R.id.check_patient)).isChecked());
        edit(post, R.id.btn_phone, "13900001111");
        edit(post, R.id.btn_xietong, "请会诊");
        ShadowLooper.idleMainLooper();
        post.findViewById(R.id.btn_huizhen).performClick();
        ChooseDoctorUI publish = DiagnoseJobsTest.choose(TestApp.next(post), "新患者专家");
        ((android.support.design.widget.TabLayout) publish.findViewById(R.id.tb_items)).getTabAt(3).select();
        ListView everyone = (ListView) DiagnoseJobsTest.visiblePage(publish, R.id.view_pager).findViewById(R.id.listView);
        // Each entry reads name, hospital and department joined by spaces.
        TestApp.waitUntil(() -> DiagnoseJobsTest.names(everyone).contains("新患者专家 北京东城眼科医院 眼科"));
        // Rejects entries that render blank, and prints the whole list on failure.
        assertTrue(DiagnoseJobsTest.names(everyone).toString(), DiagnoseJobsTest.names(everyone).stream().noneMatch(n -> n.trim().isEmpty()));
        publish.findViewById(R.id.tv_commit).performClick();
        TestApp.waitUntil(publish::isFinishing);
        // The new case id is read from the intent the chooser started as it finished, then looked
        // up in the store.
        Map<String, Object> synergy = store().find("cases", "id", Shadows.shadowOf(publish).getNextStartedActivity().getStringExtra("SYNERGY_ID"));
        // Ties the stored fields to the inputs: owner, request text from btn_xietong, eye from
        // check_eyesLeft, and onset time from the untouched picker.
        assertEquals(Arrays.asList(me.get("id"), "请会诊", "左眼", "1月"),
                Arrays.asList(synergy.get("doctorId"), synergy.get("yaoqiu"), synergy.get("huanyan"), synergy.get("fabingShijian")));
        XietongDetailsUI details = TestApp.start(XietongDetailsUI.class, new Intent().putExtra("SYNERGY_ID", Store.text(synergy.get("id"))));
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        TestApp.waitUntil(() -> list.getAdapter() != null);
        // Position 0 is the list's header, which carries the patient summary lines checked below.
        View header = list.getAdapter().getView(0, null, list);
        List<String> shown = new ArrayList<>();
        for (int id : new int[]{R.id.tvJiBen, R.id.tvQuanshen, R.id.tvFaBing, R.id.tvZhushu}) {
            shown.add(((TextView) header.findViewById(id)).getText().toString());
        }
        // Sex comes from check_man, illness and chief complaint from the two edits, and onset from
        // the picker, each shown after its label.
        assertEquals(Arrays.asList("基本信息：男性", "全身病痛：无", "发病时间：1月", "主诉：左眼视力下降"), shown);
    }

    /**
     * Counts EventPushCase events posted on the bus; the first test polls count until it equals 1.
     */
    public static class CasePushes {
        int count;

        @Subscribe
        public void on(EventPushCase event) {
            count++;
        }
    }

    /**
     * A transfer posted directly to the stub server as the colleague must set the request's status
     * to 1 for the target doctor. It must also arrive on this device as one more system notice.
     */
    @Test
    public void aTransferReachesTheTargetDoctorsDeviceAsASystemNotice() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        // Gives the signed-in doctor this device's push client id, so the transfer's notice
        // reaches NoticeHelper here.
        me.put("_clientId", PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
        // Taken before the transfer so the wait can expect exactly one more; index before of the
        // type "1" list is then read as the new entry.
        int before = NoticeHelper.getInstance().getSystemMsgNoticeCount();
        Map<String, Object> colleague = newDoctor("转出医生");
        Map<String, Object> request = diagnose("巳", colleague, "1", "2");

        // The colleague transfers the request from another device.
        String url = ApiServer.get().address() + "/xietong/api/diagnose/change.json";
        // The call runs synchronously; close releases the response, whose body is not read.
        new OkHttpClient().newCall(new Request.Builder().url(url).post(new FormBody.Builder().add("doctorId", Store.text(colleague.get("id")))
                .add("diagnoseId", Store.text(request.get("id"))).add("targetDoctorId", Store.text(me.get("id"))).build()).build()).execute().close();
        assertEquals("1", view(request, me).get("status"));
        TestApp.waitUntil(() -> NoticeHelper.getInstance().getSystemMsgNoticeCount() == before + 1);
        assertTrue(NoticeHelper.getInstance().getNotice("1").get(before).message.contains("转出医生向您转诊了患者巳"));
    }
}
