/*
 * Exercises the patient-centre and diagnosis-request screens end to end: each test creates its own
 * doctors and diagnosis rows directly in the stub server's Store, signs in, starts a real screen
 * and clicks through footers, dialogs and editors, then checks the rows the server changed. A
 * diagnosis row keeps per-doctor views in _views, each with a type and a status. The footer of
 * ZhenDuanDetailsUI is read back as its list of visible button labels and compared with what those
 * two values should show. The bus is replaced before each test and the IM login ended after it;
 * waits use TestApp.waitUntil on a store value or a view state.
 */
package cn.melbelia.diagnose;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TestApp;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.ui.ChooseDoctorUI;
import cn.melbelia.ui.ChuzhenDataEditUI;
import cn.melbelia.ui.ChuzhenDataUI;
import cn.melbelia.ui.ClinicalHistoryUI;
import cn.melbelia.ui.DiagnoseJianChaUI;
import cn.melbelia.ui.HuiZhenZongJieUI;
import cn.melbelia.ui.HuiZhenZongJieUI2;
import cn.melbelia.ui.ReviewsUI;
import cn.melbelia.ui.PatientCenterUI;
import cn.melbelia.ui.XieTongPostUI;
import cn.melbelia.ui.XietongOrderUI;
import cn.melbelia.ui.ZhenDuanDetailsUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Jobs of the patient centre and diagnosis requests, through the real screens. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
public class DiagnoseJobsTest {
    /**
     * Runs before every test, so no subscriber and no shut click guard carry over from the last
     * one.
     */
    @Before
    public void freshBus() throws Exception {
        resetBus();
    }

    /**
     * Screens of earlier tests stay registered on the bus and would change the events these tests post;
     * ButterKnife's click guard stays shut when a test ended before the looper reopened it.
     */
    static void resetBus() throws Exception {
        // Clearing EventBus's static defaultInstance by reflection makes the next getDefault call
        // build an empty bus.
        java.lang.reflect.Field instance = EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        TestApp.enableClicks();
    }

    @After
    public void tearDown() {
        // Ends the IM login made by each test's sign-in.
        TIMManager.getInstance().logout(null);
    }

    @Test
    public void patientCentreCountsPendingRequestsAndListsThemByType() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        // Four requests for the same doctor, as type/status: 甲 1/1, 乙 2/1, 丙 1/2 and 丁 4/1.
        diagnose("甲", me, "1", "1");
        diagnose("乙", me, "2", "1");
        diagnose("丙", me, "1", "2");
        Map<String, Object> transfer = diagnose("丁", me, "4", "1");

        PatientCenterUI centre = TestApp.start(PatientCenterUI.class, null);
        // The badges appear only once the counts load; count1 shows 2, count4 shows 1 and count2
        // stays hidden.
        TestApp.waitUntil(() -> centre.findViewById(R.id.tv_count1).getVisibility() == View.VISIBLE);
        assertEquals("2", text(centre, R.id.tv_count1));
        assertEquals("1", text(centre, R.id.tv_count4));
        assertEquals(View.GONE, centre.findViewById(R.id.tv_count2).getVisibility());
        ListView list = visibleList(centre);
        TestApp.waitUntil(() -> rows(list) == 3);
        // The first tab lists three of the four, all but the type-4 丁, in reverse of insertion
        // order.
        assertEquals(Arrays.asList("丙", "乙", "甲"), names(list));

        ((android.support.design.widget.TabLayout) centre.findViewById(R.id.tb_items)).getTabAt(3).select();
        ListView transfers = visibleList(centre);
        TestApp.waitUntil(() -> rows(transfers) == 1);
        // A position equal to the header count is the first data row; no row view is passed.
        transfers.performItemClick(null, transfers.getHeaderViewsCount(), 0);
        Intent opened = Shadows.shadowOf(centre).getNextStartedActivity();
        assertEquals(ZhenDuanDetailsUI.class.getName(), opened.getComponent().getClassName());
        // The details screen gets the id as text and the label 转诊.
        assertEquals(Store.text(transfer.get("id")), opened.getStringExtra("DIAGNOSE_ID"));
        assertEquals("转诊", opened.getStringExtra("ZHENDUAN_TYPE"));
    }

    @Test
    public void detailsShowTheHeaderTheCommentsAndTheFooterOfAConsultation() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> publisher = newDoctor("发起医生");
        // The publisher holds the first view, and this doctor is added as a consultant.
        Map<String, Object> consultation = consultation("戊", publisher, me);
        // One review from the publisher, so the list shows a single comment under its header.
        store().insert("diagnoseReviews", Store.row("diagnoseId", consultation.get("id"), "doctorId", publisher.get("id"), "type", "1",
                "content", "请看眼底照片", "atIds", new ArrayList<>(), "images", new ArrayList<>(), "createDate", "2018-12-03 15:00"));

        ZhenDuanDetailsUI details = details(consultation, "会诊");
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        TestApp.waitUntil(() -> rows(list) == 1);
        // Adapter position 0 is the header with the patient data, and position 1 is the
        // publisher's comment.
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("戊", ((TextView) header.findViewById(R.id.tv_name)).getText().toString());
        String history = ((TextView) header.findViewById(R.id.xianbingshi)).getText().toString();
        // Built from the diagnose row: sex 2 gives 女性, followed by the age 45岁 and the complaint
        // 视物模糊.
        assertTrue(history, history.startsWith("女性， 45岁， 主诉\"视物模糊\""));
        View comment = list.getAdapter().getView(1, null, list);
        assertEquals("发起医生", ((TextView) comment.findViewById(R.id.tv_name)).getText().toString());
        // A type-3 view with status 2 for this doctor shows the consultation footer.
        assertEquals(Arrays.asList("评论", "私聊", "会诊总结"), footer(details));

        // 私聊 starts ChatActivity with the publisher's IM id.
        click(details.findViewById(R.id.layout_reviews_btns), "私聊");
        Intent chat = Shadows.shadowOf(details).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(publisher.get("easemobId"), chat.getStringExtra("identify"));
        // The same chat is reachable from a comment: tapping its top area opens a dialog whose 私聊
        // entry starts it.
        comment.findViewById(R.id.ll_top).performClick();
        clickInDialog("私聊");
        assertEquals(publisher.get("easemobId"), Shadows.shadowOf(details).getNextStartedActivity().getStringExtra("identify"));
    }

    @Test
    public void aRequestIsAcceptedCommentedTransferredOrRefused() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> colleague = newDoctor("同科医生");
        Map<String, Object> first = diagnose("己", me, "1", "1");
        ZhenDuanDetailsUI details = details(first, "初诊");
        // Type 1 with status 1 offers accept, transfer and refuse.
        assertEquals(Arrays.asList("接受", "转诊", "拒绝"), footer(details));
        click(details.findViewById(R.id.layout_reviews_btns), "接受");
        // Accepting asks for confirmation first; after it this doctor's view turns to status 2 and
        // the footer switches.
        clickInDialog("确定");
        TestApp.waitUntil(() -> "2".equals(view(first, me).get("status")));
        TestApp.waitUntil(() -> footer(details).equals(Arrays.asList("评论", "初诊资料", "专家推荐")));

        click(details.findViewById(R.id.layout_reviews_btns), "评论");
        ReviewsUI reviews = (ReviewsUI) TestApp.next(details);
        ((EditText) reviews.findViewById(R.id.edit)).setText("建议查眼压");
        reviews.findViewById(R.id.rightText).performClick();
        // The comment is saved as one diagnoseReviews row for the request, and the list then shows
        // it.
        TestApp.waitUntil(() -> store().findAll("diagnoseReviews", "diagnoseId", first.get("id")).size() == 1);
        ListView list = ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
        TestApp.waitUntil(() -> rows(list) == 1);

        Map<String, Object> second = diagnose("庚", me, "1", "1");
        ZhenDuanDetailsUI other = details(second, "初诊");
        click(other.findViewById(R.id.layout_reviews_btns), "转诊");
        // Transfer opens the doctor chooser, where the colleague is ticked and then confirmed.
        ChooseDoctorUI chooser = choose(TestApp.next(other), "同科医生");
        chooser.findViewById(R.id.rightText).performClick();
        TestApp.waitUntil(() -> view(second, colleague) != null);
        // The colleague gets a view of type 4, while this doctor's own view turns to status 4.
        assertEquals("4", view(second, colleague).get("type"));
        assertEquals("4", view(second, me).get("status"));

        // A type-5 request, refused with a reason typed into the refuse screen.
        Map<String, Object> third = diagnose("辛", me, "5", "1");
        ZhenDuanDetailsUI refused = details(third, "复诊");
        click(refused.findViewById(R.id.layout_reviews_btns), "拒绝");
        Activity refuse = TestApp.next(refused);
        ((EditText) refuse.findViewById(R.id.et_reason)).setText("非本专业");
        refuse.findViewById(R.id.btn_refuse_submit).performClick();
        // Refusing sets status 3 and hides the footer.
        TestApp.waitUntil(() -> "3".equals(view(third, me).get("status")));
        TestApp.waitUntil(() -> refused.findViewById(R.id.layout_reviews_btns).getVisibility() == View.GONE);
    }

    @Test
    public void firstVisitDataIsWrittenWithAPhrasePickerAndSubmitted() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> first = diagnose("癸", me, "1", "2");
        ZhenDuanDetailsUI details = details(first, "初诊");
        click(details.findViewById(R.id.layout_reviews_btns), "初诊资料");
        ChuzhenDataUI data = (ChuzhenDataUI) TestApp.next(details);
        // Type 1 with status 2 opens the data screen under the 初诊资料 heading.
        assertEquals("初诊资料", text(data, R.id.tvOpinion));

        data.findViewById(R.id.btn_zhuanke).performClick();
        ChuzhenDataEditUI edit = (ChuzhenDataEditUI) TestApp.next(data);
        edit.findViewById(R.id.btnBook).performClick();
        DiagnoseJianChaUI picker = (DiagnoseJianChaUI) TestApp.next(edit);
        ListView phrases = (ListView) picker.findViewById(R.id.listview);
        // The phrase list has to load before its first row's check box is ticked; the all-eyes box
        // then adds 双眼.
        TestApp.waitUntil(() -> phrases.getAdapter() != null && phrases.getAdapter().getCount() > 0);
        ((CompoundButton) phrases.getAdapter().getView(0, null, phrases).findViewById(R.id.check)).setChecked(true);
        ((CompoundButton) picker.findViewById(R.id.allEyes)).setChecked(true);
        picker.findViewById(R.id.rightText).performClick();
        // The picker writes 建议检查: back into the editor, followed by the eye choice and then the
        // ticked phrase: 双眼 then 视力检查.
        assertEquals("建议检查:双眼,视力检查", text(edit, R.id.edit));
        edit.findViewById(R.id.rightText).performClick();

        data.findViewById(R.id.btn_chuzhen).performClick();
        ChuzhenDataEditUI opinion = (ChuzhenDataEditUI) TestApp.next(data);
        ((EditText) opinion.findViewById(R.id.edit)).setText("继续观察");
        opinion.findViewById(R.id.rightText).performClick();
        data.findViewById(R.id.btn_submit).performClick();
        // Submitting sets this doctor's status to 4.
        TestApp.waitUntil(() -> "4".equals(view(first, me).get("status")));
        // Both edits are read through the map that diagnose returned, not fetched again from the
        // store.
        assertEquals("建议检查:双眼,视力检查", first.get("description"));
        assertEquals("继续观察", first.get("newOpinion"));
        TestApp.waitUntil(() -> details.findViewById(R.id.layout_reviews_btns).getVisibility() == View.GONE);
    }

    @Test
    public void thePatientRecordIsEditedWithANewPhotoBesideTheKeptOnes() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> record = diagnose("子", me, "1", "2");
        // A one-byte file saved on the server becomes the record's only existing image.
        String kept = ApiServer.get().saveFile("kept.png", new byte[]{1});
        record.put("images", new ArrayList<>(Arrays.asList(kept)));
        ChuzhenDataUI data = TestApp.start(ChuzhenDataUI.class, new Intent().putExtra("DIAGNOSE_ID", Store.text(record.get("id")))
                .putExtra("TYPE", ChuzhenDataUI.TYPE_CHUZHEN));
        data.findViewById(R.id.btn_patient).performClick();
        ClinicalHistoryUI history = (ClinicalHistoryUI) TestApp.next(data);
        // Once loaded, the history screen shows the record's age 45岁 and, from sex 2, the woman
        // box ticked.
        TestApp.waitUntil(() -> "45岁".equals(text(history, R.id.tv_age)));
        assertTrue(((CompoundButton) history.findViewById(R.id.check_woman)).isChecked());
        // The grid holds one more cell than there are pictures, so the single kept picture gives
        // an adapter count of 2.
        assertEquals(1, ((android.widget.GridView) history.findViewById(R.id.gridview)).getAdapter().getCount() - 1);

        ((CompoundButton) history.findViewById(R.id.check_man)).setChecked(true);
        history.findViewById(R.id.btn_zhusu).performClick();
        Activity complaint = TestApp.next(history);
        ((EditText) complaint.findViewById(R.id.edit)).setText("视物变形");
        complaint.findViewById(R.id.rightText).performClick();
        // The new photo arrives through the same bus event the image chooser posts.
        choosePhoto(history, "new.png");
        history.findViewById(R.id.rightText).performClick();
        // Saving appends the new upload after the kept one, giving two images.
        TestApp.waitUntil(() -> ((List<?>) record.get("images")).size() == 2);
        TestApp.waitUntil(history::isFinishing);
        assertEquals(kept, ((List<?>) record.get("images")).get(0));
        assertEquals(1, record.get("sex"));
        assertEquals("视物变形", record.get("zhusu"));
        assertTrue(history.isFinishing());
    }

    @Test
    public void expertsAreRecommendedAndASynergyIsPublishedFromARequest() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> expert = newDoctor("推荐专家");
        Map<String, Object> first = diagnose("卯", me, "1", "2");
        ZhenDuanDetailsUI details = details(first, "初诊");
        click(details.findViewById(R.id.layout_reviews_btns), "专家推荐");
        // The recommendation creates a view for the expert and turns this doctor's view to type 3,
        // whose footer is the consultation one.
        choose(TestApp.next(details), "推荐专家").findViewById(R.id.tv_commit).performClick();
        TestApp.waitUntil(() -> view(first, expert) != null);
        assertEquals("3", view(first, me).get("type"));
        TestApp.waitUntil(() -> footer(details).equals(Arrays.asList("评论", "私聊", "会诊总结")));

        // A type-4 request with status 2 offers 协同发布.
        ZhenDuanDetailsUI other = details(diagnose("辰", me, "4", "2"), "转诊");
        click(other.findViewById(R.id.layout_reviews_btns), "协同发布");
        XieTongPostUI post = (XieTongPostUI) TestApp.next(other);
        // The post screen is filled with the request's mobile number.
        assertEquals("13900000000", text(post, R.id.tv_phone));
        edit(post, R.id.btn_xietong, "请协助手术");
        // Lets the editor's save finish on the main looper before the next button is clicked.
        ShadowLooper.idleMainLooper();
        post.findViewById(R.id.btn_huizhen).performClick();
        ChooseDoctorUI publish = choose(TestApp.next(post), "推荐专家");
        publish.findViewById(R.id.tv_commit).performClick();
        TestApp.waitUntil(publish::isFinishing);
        // The order screen that gets started carries the new case's id in SYNERGY_ID.
        Intent order = Shadows.shadowOf(publish).getNextStartedActivity();
        assertEquals(XietongOrderUI.class.getName(), order.getComponent().getClassName());
        Map<String, Object> synergy = store().find("cases", "id", order.getStringExtra("SYNERGY_ID"));
        assertEquals(me.get("id"), synergy.get("doctorId"));
        // bingMiaoshu comes from the request's complaint, buchong stays empty and yaoqiu is the
        // typed request.
        assertEquals(Arrays.asList("视物模糊", "", "请协助手术"), Arrays.asList(synergy.get("bingMiaoshu"), synergy.get("buchong"), synergy.get("yaoqiu")));
        assertTrue(post.isFinishing());
    }

    @Test
    public void aConsultationEndsOnlyWhenEveryConsultantAgreesToTheSummary() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        Map<String, Object> a = newDoctor("专家甲");
        Map<String, Object> b = newDoctor("专家乙");
        // This doctor publishes, and 专家甲 and 专家乙 are consultants whose audits start empty.
        Map<String, Object> consultation = consultation("丑", me, a, b);
        ZhenDuanDetailsUI details = details(consultation, "会诊");
        click(details.findViewById(R.id.layout_reviews_btns), "会诊总结");
        HuiZhenZongJieUI summary = (HuiZhenZongJieUI) TestApp.next(details);
        // All three summary fields get the same text, which the server keeps as huizhenOpinion.
        for (int field : new int[]{R.id.etZhuanKe, R.id.etFuZhu, R.id.etHuiZhen}) {
            ((EditText) summary.findViewById(field)).setText("建议手术");
        }
        summary.findViewById(R.id.btnSubmint).performClick();
        // Submitting moves the consultants' views to status 9.
        TestApp.waitUntil(() -> "9".equals(view(consultation, a).get("status")));
        assertEquals("建议手术", consultation.get("huizhenOpinion"));

        // 专家甲 signs in, sees the summary in HuiZhenZongJieUI2 and agrees.
        TestApp.signIn(Store.text(a.get("phone")));
        ZhenDuanDetailsUI theirs = details(consultation, "会诊");
        click(theirs.findViewById(R.id.layout_reviews_btns), "会诊总结");
        HuiZhenZongJieUI2 agreement = (HuiZhenZongJieUI2) TestApp.next(theirs);
        assertEquals("建议手术", text(agreement, R.id.etHuiZhen));
        agreement.findViewById(R.id.btnOK).performClick();
        TestApp.waitUntil(agreement::isFinishing);
        answer(b, consultation, R.id.btnNo);
        // Audits follow the consultants' order, 甲 agreed (1) and 乙 refused (0), while the
        // publisher's view stays at status 9.
        assertEquals(Arrays.asList("1", "0"), audits(consultation));
        assertEquals("9", view(consultation, me).get("status"));
        // Once 乙 agrees too, all three views turn to status 4.
        answer(b, consultation, R.id.btnOK);
        assertEquals(Arrays.asList("4", "4", "4"), Arrays.asList(view(consultation, me).get("status"), view(consultation, a).get("status"),
                view(consultation, b).get("status")));
    }

    @Test
    public void theFooterFollowsTheTypeAndTheStatus() throws Exception {
        Map<String, Object> me = signInNewDoctor();
        // Each case is type, status, then the labels joined by commas; an empty string means the
        // footer is hidden, as for statuses 3, 4 and 10 here.
        String[][] cases = {{"1", "1", "接受,转诊,拒绝"}, {"2", "2", "评论,初诊资料,专家推荐"}, {"4", "2", "评论,协同发布,专家推荐"},
                {"5", "2", "评论,复诊资料,专家推荐"}, {"3", "9", "评论,私聊,会诊总结"}, {"1", "3", ""}, {"3", "4", ""}, {"5", "10", ""}};
        for (String[] c : cases) {
            ZhenDuanDetailsUI details = details(diagnose("footer", me, c[0], c[1]), "详情");
            // The assertion message names the failing type/status pair.
            assertEquals(c[0] + "/" + c[1], c[2], String.join(",", footer(details)));
        }
    }

    // ---- helpers ----

    /** Opens EditUI from the button, types the text and saves it. */
    /** Writes a one-byte picture in the screen's cache and hands it over as the chosen photos. */
    static void choosePhoto(Activity screen, String name) throws Exception {
        File photo = new File(screen.getCacheDir(), name);
        java.nio.file.Files.write(photo.toPath(), new byte[]{1});
        // Posted on the default bus, so only screens registered at this moment receive it; the
        // list holds just this file's path.
        EventBus.getDefault().post(new EventImageChoose("IMAGE_CHOOSE_FINISH", 1, 9, new ArrayList<>(Arrays.asList(photo.getPath()))));
    }

    /**
     * Opens the editor behind the button, types the text and saves it; the looper is idled first,
     * so work queued by earlier clicks runs before this click.
     */
    static void edit(Activity screen, int button, String text) throws Exception {
        ShadowLooper.idleMainLooper();
        screen.findViewById(button).performClick();
        Activity edit = TestApp.next(screen);
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.rightText).performClick();
    }

    /** Ticks the doctor of that name in the chooser's first tab. */
    static ChooseDoctorUI choose(Activity screen, String name) throws Exception {
        ListView doctors = (ListView) visiblePage(screen, R.id.view_pager).findViewById(R.id.listView);
        // Rows read as the name followed by a space, so matching on name plus a space keeps a name
        // from matching a longer one that starts with it.
        TestApp.waitUntil(() -> doctors.getAdapter() != null && names(doctors).toString().contains(name + " "));
        for (int i = 0; i < rows(doctors); i++) {
            if (names(doctors).get(i).startsWith(name + " ")) {
                // Every matching row is clicked, so two doctors with the same name are both
                // ticked.
                doctors.getAdapter().getView(i, null, doctors).findViewById(R.id.doctor_item).performClick();
            }
        }
        // Returns the same screen, cast, for the caller to confirm.
        return (ChooseDoctorUI) screen;
    }

    /** The consultant answers the summary in HuiZhenZongJieUI2 (OK or No) and the answer lands. */
    static void answer(Map<String, Object> consultant, Map<String, Object> consultation, int button) throws Exception {
        // Signs in as the consultant, then starts HuiZhenZongJieUI2 directly with a ZhenDuanInfo
        // of status 9, the status a submitted summary leaves.
        TestApp.signIn(Store.text(consultant.get("phone")));
        ZhenDuanDetailsBean.ZhenDuanInfo info = new ZhenDuanDetailsBean.ZhenDuanInfo();
        info.setStatus("9");
        HuiZhenZongJieUI2 screen = TestApp.start(HuiZhenZongJieUI2.class, new Intent().putExtra("DIAGNOSE_ID", Store.text(consultation.get("id")))
                .putExtra("ZHENDUAN_DETAILS", info));
        // The wanted button must be shown before it is clicked, and the wait ends once the screen
        // finishes.
        assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
        screen.findViewById(button).performClick();
        TestApp.waitUntil(screen::isFinishing);
    }

    static List<Object> audits(Map<String, Object> consultation) {
        List<Object> audits = new ArrayList<>();
        // Reads each consultant's audit in the order consultation added them; an unanswered audit
        // is the empty string.
        for (Map<String, Object> consultant : (List<Map<String, Object>>) consultation.get("_consultants")) {
            audits.add(consultant.get("audit"));
        }
        return audits;
    }


    static ZhenDuanDetailsUI details(Map<String, Object> diagnose, String label) throws Exception {
        // The id is passed as text, next to the label the screen is opened with.
        Intent intent = new Intent().putExtra("DIAGNOSE_ID", Store.text(diagnose.get("id"))).putExtra("ZHENDUAN_TYPE", label);
        ZhenDuanDetailsUI details = TestApp.start(ZhenDuanDetailsUI.class, intent);
        // Returns only once the screen has loaded its info.
        TestApp.waitUntil(() -> details.info != null);
        return details;
    }

    static List<String> footer(Activity activity) {
        List<String> labels = new ArrayList<>();
        // A hidden footer gives an empty list, and buttons with empty text are left out, so a
        // two-button footer yields two labels.
        if (activity.findViewById(R.id.layout_reviews_btns).getVisibility() == View.VISIBLE) {
            for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3}) {
                String label = text(activity, id);
                if (!label.isEmpty()) {
                    labels.add(label);
                }
            }
        }
        return labels;
    }

    /** A consultation published by the first doctor with the others as consultants. */
    static Map<String, Object> consultation(String patient, Map<String, Object> publisher, Map<String, Object>... consultants) {
        // The publisher's own view is type 3 with status 2, and the list is copied before the
        // consultants are appended.
        Map<String, Object> diagnose = diagnose(patient, publisher, "3", "2");
        List<Object> views = new ArrayList<>((List<?>) diagnose.get("_views"));
        List<Object> audits = new ArrayList<>();
        for (Map<String, Object> consultant : consultants) {
            // Each consultant gets a view of type 3 with status 2 and an audit entry that starts
            // empty.
            views.add(Store.row("doctorId", consultant.get("id"), "type", "3", "status", "2"));
            audits.add(Store.row("doctorId", consultant.get("id"), "audit", ""));
        }
        diagnose.put("_views", views);
        diagnose.put("_publisherId", publisher.get("id"));
        diagnose.put("_consultants", audits);
        return diagnose;
    }

    static View visiblePage(Activity activity, int pagerId) throws Exception {
        // Settles first so the pager has laid out and scrolled.
        TestApp.settle();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) activity.findViewById(pagerId);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // The page shown is the child whose left edge equals the pager's scroll offset; at
            // scrollX 0 that is the page laid out at left 0.
            if (page.getLeft() == pager.getScrollX()) {
                return page;
            }
        }
        // If no child sits at that offset, the test fails.
        throw new AssertionError("no page shown");
    }

    static Store store() {
        return ApiServer.get().store;
    }

    /** A doctor of this test alone, signed in. */
    static Map<String, Object> signInNewDoctor() throws Exception {
        // TestApp.server() is called before newDoctor reaches the store through ApiServer.get().
        TestApp.server();
        Map<String, Object> doctor = newDoctor("测试医生");
        TestApp.signIn(Store.text(doctor.get("phone")));
        return doctor;
    }

    static Map<String, Object> newDoctor(String name) {
        // Inserts a completed, activated doctor with a fixed hospital and department; the store
        // assigns the id.
        Map<String, Object> doctor = store().insert("doctors", Store.row("_password", "123456", "_completed", true, "_activated", true,
                "nickname", name, "avatar", "", "sex", 1, "hospitalId", "1", "hospitalName", "北京东城眼科医院", "departmentId", 1,
                "departmentName", "眼科", "titleName", "主治医师", "areaId", "110101"));
        // The phone number and IM id are derived from the id: id 42 gives 13910000042 and
        // doctor42.
        doctor.put("phone", "139" + (10000000 + ((Number) doctor.get("id")).intValue()));
        doctor.put("easemobId", "doctor" + doctor.get("id"));
        return doctor;
    }

    /** A diagnosis request seen by the doctor with that type and status. */
    static Map<String, Object> diagnose(String patient, Map<String, Object> doctor, String type, String status) {
        List<Object> views = new ArrayList<>();
        // This single view makes the request visible to this doctor, with the given type and
        // status.
        views.add(Store.row("doctorId", doctor.get("id"), "type", type, "status", status));
        // sn is ZD plus the patient name; the age, sex 2, mobile number and complaint are the
        // values the screen tests assert on.
        return store().insert("diagnoses", Store.row("sn", "ZD" + patient, "createDate", "2018-12-01 09:30", "nickname", patient,
                "avatar", "", "age", "45岁", "sex", 2, "areaName", "北京市东城区", "mobile", "13900000000", "zhusu", "视物模糊",
                "huanyan", "右眼", "huizhenyaoqiu", "", "fabingshijian", "3月", "images", new ArrayList<>(),
                "cottoms", Store.row("shiliQingkL", "1.0", "shiliQingkR", "0.3", "deguoJibing", new ArrayList<>()),
                "description", "", "newOpinion", "", "examine", "", "huizhenOpinion", "", "_views", views));
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> view(Map<String, Object> diagnose, Map<String, Object> doctor) {
        for (Map<String, Object> view : (List<Map<String, Object>>) diagnose.get("_views")) {
            // Ids are compared as text, so numeric and string ids match; null comes back when the
            // doctor has no view.
            if (Store.text(view.get("doctorId")).equals(Store.text(doctor.get("id")))) {
                return view;
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The patient list on the page the pager shows. */
    static ListView visibleList(Activity activity) throws Exception {
        return ((PullToRefreshListView) visiblePage(activity, R.id.viewPager).findViewById(R.id.listview)).getRefreshableView();
    }

    static int rows(ListView list) {
        // Counts data rows only: the adapter count minus header and footer views, or 0 with no
        // adapter; 3 items with one header and one footer give 1.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows(list); i++) {
            // Positions are shifted past the headers, so index 0 is the first data row.
            View row = list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
            names.add(((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        }
        return names;
    }

    /** Clicks the first view in the tree that shows this text. */
    static boolean click(View root, String label) {
        // Only a shown TextView with exactly this text is clicked; a Button counts, since it
        // extends TextView.
        if (root instanceof TextView && label.equals(((TextView) root).getText().toString()) && root.isShown()) {
            return root.performClick();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                // The search is depth-first; if performClick returns false, it goes on to later
                // views.
                if (click(((ViewGroup) root).getChildAt(i), label)) {
                    return true;
                }
            }
        }
        return false;
    }

    static void clickInDialog(String label) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Searches the latest dialog's decor view; when no view takes the click, the label becomes
        // the assertion message.
        assertTrue(label, click(dialog.getWindow().getDecorView(), label));
    }
}
