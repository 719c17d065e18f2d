/*
 * Drives case creation end to end: filling CaseCreateUI through its picker screens and dialogs,
 * saving the case, choosing experts in ChooseDoctorUI2, and paying the resulting XietongOrderUI.
 * Each test follows the activities a click starts through TestApp.next. Each test checks both the
 * screens and the rows the stub server stored, read back through Cases. The last test follows the
 * Hawk draft across a full activity lifecycle and checks that publishing clears it. The tearDown
 * sign-out keeps one test's session from reaching the next.
 */
package cn.melbelia.cases;

import android.app.Activity;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.orhanobut.hawk.Hawk;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.fragment.MyDiscountFm;
import cn.melbelia.ui.CaseCreateUI;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.ChooseDoctorUI2;
import cn.melbelia.ui.EditUI;
import cn.melbelia.ui.MyDiscountUI;
import cn.melbelia.ui.XietongOrderUI;
import cn.talvorix.app.doctor.R;

import static cn.melbelia.cases.Cases.click;
import static cn.melbelia.cases.Cases.item;
import static cn.melbelia.cases.Cases.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Starting a case discussion: the form, its draft, choosing experts, the order and paying it. */
@RunWith(RobolectricTestRunner.class)
public class CaseCreateTest {
    /**
     * Runs after every test, passed or failed, so each test signs in from an empty session.
     */
    @After
    public void tearDown() {
        Cases.signOut();
    }

    @Test
    public void theFormIsFilledItsImageUploadedAndTheCaseSavedBeforeChoosingExperts() throws Exception {
        TestApp.signIn(Cases.CHEN);
        // A null intent starts the form as a brand-new case with no preset extras.
        CaseCreateUI form = TestApp.start(CaseCreateUI.class, null);
        click(form, R.id.btn_sub);
        Activity sub = TestApp.next(form);
        final ListView departments = (ListView) sub.findViewById(R.id.listview);
        // The department list loads asynchronously; clicking before its four rows arrive would hit
        // a null or empty adapter.
        TestApp.waitUntil(() -> departments.getAdapter() != null && departments.getAdapter().getCount() == 4);
        // Clicks position 1, the second row, which the next assertion expects to be written back
        // to the form's department field.
        departments.performItemClick(null, 1, 1);
        assertEquals("白内障", text(form, R.id.tv_sub));
        click(form, R.id.btn_age);
        // Confirming without touching the picker accepts its default, which is why the saved row
        // later reads 0岁 and both vision fields 1.0.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        click(form, R.id.check_woman);
        click(form, R.id.check_eyesLeft);
        click(form, R.id.btn_vision);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        edit(form, R.id.btn_case, "右眼视力下降两月");
        edit(form, R.id.btn_content, "是否手术");
        // Save attempts made under TestApp failure helpers come before the real save, so the later
        // click must still succeed after them.
        TestApp.unreadablePicture(() -> click(form, R.id.rightText));
        GridView images = (GridView) form.findViewById(R.id.gridview);
        Cases.addPhoto(form, images);
        // A single addPhoto call is expected to leave the grid adapter with two entries.
        assertEquals(2, images.getAdapter().getCount());
        TestApp.sendFailsOffline(() -> click(form, R.id.rightText));

        click(form, R.id.rightText);
        // Saving is asynchronous; peek waits for the started activity without consuming it, so
        // TestApp.next can still read it below.
        TestApp.waitUntil(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        Activity choose = TestApp.next(form);
        assertTrue(choose instanceof ChooseDoctorUI2);
        // The chooser carries the saved case id as a String extra, so it is parsed before looking
        // up the stored row.
        Map<String, Object> c = Cases.row("cases", Integer.valueOf(choose.getIntent().getStringExtra("DIAGNOSE_ID")));
        // Nine stored fields are joined with pipes so one failure shows all of them; published is
        // still false because no expert has been chosen yet.
        assertEquals("0岁|2|左眼|1.0|1.0|右眼视力下降两月|是否手术|白内障|false", c.get("age") + "|" + c.get("sex") + "|" + c.get("huanyan")
                + "|" + c.get("shiliQingkL") + "|" + c.get("shiliQingkR") + "|" + c.get("buchong") + "|" + c.get("yaoqiu") + "|"
                + c.get("departmentName") + "|" + c.get("published"));
        // The stored image must point at the stub server's files path, which shows the photo was
        // uploaded rather than kept as a local path.
        assertTrue(((String) ((List<?>) c.get("images")).get(0)).startsWith(stubserver.ApiServer.get().address() + "/files/"));
    }

    @Test
    public void anExpertIsChosenThenTheOrderIsPaidWithACouponAndTheInvitationGoesOut() throws Exception {
        TestApp.signIn(Cases.CHEN);
        // Uses a case that is already saved, so the test starts directly at the expert chooser.
        String id = Cases.saved();
        ChooseDoctorUI2 choose = TestApp.start(ChooseDoctorUI2.class, new Intent().putExtra("DIAGNOSE_ID", id));
        ListView alliance = Cases.tab(choose, 0);
        // This expert has reached the daily limit, so the click only shows a toast and selects
        // nothing.
        item(alliance, "9104").findViewById(R.id.doctor_item).performClick();
        assertEquals("该专家已到今日服务上限，今日将不再接受邀请", ShadowToast.getTextOfLatestToast());
        item(alliance, "9102").findViewById(R.id.doctor_item).performClick();
        EditText search = (EditText) choose.findViewById(R.id.etSearch);
        search.setText("吴岚");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The search results list is not found by id but as the second child of the frame that
        // holds the doctor list.
        ViewGroup frame = (ViewGroup) choose.findViewById(R.id.doctorListLayout).getParent();
        final ListView found = (ListView) frame.getChildAt(1);
        TestApp.waitUntil(() -> found.getAdapter().getCount() == 1);
        // The searched expert is free, so the total of 50 after this click comes from the expert
        // selected earlier.
        assertEquals("免费", text(item(found, 0), R.id.tv_prise));
        item(found, 0).findViewById(R.id.doctor_item).performClick();
        assertEquals("￥50.00", text(choose, R.id.tvTotal));
        click(choose, R.id.ll_bottom);
        // With two experts selected, submitting is refused; clicking the searched expert again
        // deselects it and leaves one.
        assertEquals("只能选择一位医生", ShadowToast.getTextOfLatestToast());
        item(found, 0).findViewById(R.id.doctor_item).performClick();
        click(choose, R.id.ll_bottom);
        // Submitting publishes the case and finishes the chooser, which then opens the order.
        TestApp.waitUntil(choose::isFinishing);

        XietongOrderUI order = (XietongOrderUI) TestApp.next(choose);
        TestApp.waitUntil(() -> "￥50.00".equals(text(order, R.id.tvPayCount)));
        ListView rows = (ListView) order.findViewById(R.id.listview);
        // The coupon button sits on the last row of the order list.
        item(rows, rows.getAdapter().getCount() - 1).findViewById(R.id.btnDiscount).performClick();
        MyDiscountUI coupons = (MyDiscountUI) TestApp.next(order);
        item(Cases.list(coupons, MyDiscountFm.class, 0, 0), 0).findViewById(R.id.layout_discount).performClick();
        // The first coupon takes 50 down to 40, so it is worth 10.
        assertEquals("￥40.00", text(order, R.id.tvPayCount));
        double before = Cases.balance(9101);
        CaseHubTest.pay(order, "123456");
        TestApp.waitUntil(order::isFinishing);
        assertTrue(TestApp.next(order) instanceof CaseDetailsUI);
        // The balance falls by exactly the discounted 40, not the list price of 50.
        assertEquals(before - 40, Cases.balance(9101), 0.001);
        assertEquals("0", Cases.row("coupons", 9101).get("surplusCount"));
        // The same case reports status 1 to the publisher and 15 to the invited expert.
        assertEquals("1|15", Cases.status(Integer.parseInt(id), 9101) + "|" + Cases.status(Integer.parseInt(id), 9102));
    }

    @Test
    public void aRestartDraftKeepsNoParentForTheNextCaseAndPublishingClearsTheDraft() throws Exception {
        TestApp.signIn(Cases.CHEN);
        CaseDetailsUI ended = Cases.details("9103");
        // On this ended case btn1 starts a restart whose params name the ended case as parent.
        ended.findViewById(R.id.btn1).performClick();
        Intent restart = Shadows.shadowOf(ended).getNextStartedActivity();
        assertEquals("9103", ((CaseBean.Cottoms) restart.getSerializableExtra("params")).parentSynergyId);
        // Running the restart form through a full lifecycle and destroying it leaves a draft in
        // Hawk that still carries the parent id.
        Robolectric.buildActivity(CaseCreateUI.class, restart).setup().pause().stop().destroy();
        assertEquals("9103", ((CaseBean.CaseCreateCache) Hawk.get("CaseCreateCache")).parentSynergyId);

        ActivityController<CaseCreateUI> controller = Robolectric.buildActivity(CaseCreateUI.class).setup();
        CaseCreateUI form = controller.get();
        // A form opened with no intent restores the draft's content into the form.
        assertEquals("视网膜脱离手术时机？", text(form, R.id.tv_content));
        click(form, R.id.rightText);
        TestApp.waitUntil(() -> Shadows.shadowOf(form).peekNextStartedActivity() != null);
        ChooseDoctorUI2 choose = (ChooseDoctorUI2) TestApp.next(form);
        // The restored draft fills the form, but the case it saves has parent 0, so only the
        // restart intent itself carries a parent.
        assertEquals("0", Cases.row("cases", Integer.valueOf(choose.getIntent().getStringExtra("DIAGNOSE_ID"))).get("parentSynergyId"));
        // Moves the form to the background, as it is when the chooser covers it, so clearing the
        // draft is checked after a pause and stop.
        controller.pause().stop();
        item(Cases.tab(choose, 0), "9102").findViewById(R.id.doctor_item).performClick();
        choose.findViewById(R.id.ll_bottom).performClick();
        TestApp.waitUntil(form::isFinishing);
        // Publishing finishes the form and removes the draft, so the next new case starts empty.
        assertNull(Hawk.get("CaseCreateCache"));
    }

    /**
     * Opens EditUI for one form field, types the text and confirms with rightText so the value
     * returns to the form.
     */
    private static void edit(CaseCreateUI form, int button, String text) throws Exception {
        click(form, button);
        EditUI edit = (EditUI) TestApp.next(form);
        ((EditText) edit.findViewById(R.id.edit)).setText(text);
        edit.findViewById(R.id.rightText).performClick();
    }
}
