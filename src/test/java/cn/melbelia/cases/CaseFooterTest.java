/*
 * Checks the footer of CaseDetailsUI on seeded cases for the publisher and for invited experts,
 * and the server-side effects of each button. A button is pressed through Cases.confirmed, and
 * each test then checks the screen that follows together with the stored wallet balance, invite
 * states and case state. The last test skips the UI and posts straight to the server endpoints to
 * show that one case reports a different status to each viewer.
 */
package cn.melbelia.cases;

import android.content.Intent;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import cn.melbelia.TestApp;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.ChooseDoctorUI2;
import cn.melbelia.ui.XietongOrderUI;
import cn.talvorix.app.doctor.R;

import static cn.melbelia.cases.Cases.confirmed;
import static cn.melbelia.cases.Cases.details;
import static cn.melbelia.cases.Cases.item;
import static cn.melbelia.cases.Cases.text;
import static org.junit.Assert.assertEquals;

/** The footer of CaseDetailsUI: what each role may do in each status, and the status each role sees. */
@RunWith(RobolectricTestRunner.class)
public class CaseFooterTest {
    @After
    public void tearDown() {
        Cases.signOut();
    }

    @Test
    public void anUnpaidCaseOpensItsOrder() throws Exception {
        TestApp.signIn(Cases.CHEN);
        CaseDetailsUI unpaid = details("9105");
        // An unpaid case hides the second button row and offers only the order.
        assertEquals(View.GONE, unpaid.findViewById(R.id.layout_btn2).getVisibility());
        unpaid.findViewById(R.id.btn1).performClick();
        Intent order = Shadows.shadowOf(unpaid).getNextStartedActivity();
        // Target class, SYNERGY_ID and the noJump flag are joined so one assertion checks the
        // whole intent.
        assertEquals(XietongOrderUI.class.getName() + "9105true", order.getComponent().getClassName()
                + order.getStringExtra("SYNERGY_ID") + order.getBooleanExtra("noJump", false));
    }

    @Test
    public void addedExpertsAreSummedForPaymentAndReInvitingRefundsTheRefusedFee() throws Exception {
        TestApp.signIn(Cases.CHEN);
        ChooseDoctorUI2 add = (ChooseDoctorUI2) confirmed(details("9108"), R.id.btn2);
        item(Cases.tab(add, 0), "9105").findViewById(R.id.doctor_item).performClick();
        item(Cases.tab(add, 0), "9106").findViewById(R.id.doctor_item).performClick();
        // The two added experts give a total of 60.
        assertEquals("￥60.00", text(add, R.id.tvTotal));
        add.findViewById(R.id.ll_bottom).performClick();
        TestApp.waitUntil(add::isFinishing);
        final XietongOrderUI order = (XietongOrderUI) TestApp.next(add);
        TestApp.waitUntil(() -> "￥60.00".equals(text(order, R.id.tvPayCount)));
        // Adding experts produces an order of TYPE 16; re-inviting below produces TYPE 3.
        assertEquals("16", order.getIntent().getStringExtra(XietongOrderUI.TYPE));

        double before = Cases.balance(9101);
        CaseDetailsUI refused = details("9106");
        // A case whose invite was refused offers add, re-invite and close.
        assertEquals("增加专家转邀专家关闭病例", text(refused, R.id.btn1) + text(refused, R.id.btn2) + text(refused, R.id.btn3));
        ChooseDoctorUI2 reinvite = (ChooseDoctorUI2) confirmed(refused, R.id.btn2);
        item(Cases.tab(reinvite, 0), "9105").findViewById(R.id.doctor_item).performClick();
        reinvite.findViewById(R.id.ll_bottom).performClick();
        TestApp.waitUntil(reinvite::isFinishing);
        assertEquals("3", TestApp.next(reinvite).getIntent().getStringExtra(XietongOrderUI.TYPE));
        // Re-inviting refunds the refused expert's fee of 50 to the publisher; the new invite
        // stays unpaid.
        assertEquals(before + 50, Cases.balance(9101), 0.001);
        assertEquals("refused|unpaid", Cases.invite(9106, 9102) + "|" + Cases.invite(9106, 9105));
    }

    @Test
    public void thePublisherClosesARefusedCaseAndEndsADiscussion() throws Exception {
        TestApp.signIn(Cases.CHEN);
        double before = Cases.balance(9101);
        CaseDetailsUI refused = details("9111");
        confirmed(refused, R.id.btn3);
        TestApp.waitUntil(refused::isFinishing);
        assertEquals("closed", Cases.row("cases", 9111).get("state"));
        // Closing the refused case also returns its 50 to the publisher.
        assertEquals(before + 50, Cases.balance(9101), 0.001);

        // Wallet records are counted before ending so the assertion below can check that exactly
        // one is added for the invited expert.
        int records = Cases.store().findAll("walletRecords", "doctorId", 9102).size();
        CaseDetailsUI discussing = details("9112");
        confirmed(discussing, R.id.btn4);
        TestApp.waitUntil(discussing::isFinishing);
        // Ending the discussion sets the publisher's status to 2 and ends the invite.
        assertEquals("2|ended", Cases.status(9112, 9101) + "|" + Cases.invite(9112, 9102));
        assertEquals(records + 1, Cases.store().findAll("walletRecords", "doctorId", 9102).size());
    }

    @Test
    public void anInvitedExpertAcceptsOrRefusesAndATakingPartOneAsksToEnd() throws Exception {
        TestApp.signIn(Cases.WU);
        final CaseDetailsUI invited = details("9107");
        assertEquals("同意拒绝", text(invited, R.id.btn1) + text(invited, R.id.btn2));
        confirmed(invited, R.id.btn1);
        // Accepting keeps the screen open and turns btn1 into the comment button.
        TestApp.waitUntil(() -> "评论".equals(text(invited, R.id.btn1)));
        CaseDetailsUI other = details("9110");
        confirmed(other, R.id.btn2);
        // Refusing finishes the screen instead.
        TestApp.waitUntil(other::isFinishing);
        assertEquals("accepted|refused", Cases.invite(9107, 9103) + "|" + Cases.invite(9110, 9103));
        // The user changes within this test, so it signs out here instead of waiting for tearDown.
        Cases.signOut();

        TestApp.signIn(Cases.ZHOU);
        final CaseDetailsUI partaking = details("9108");
        assertEquals("评论结束研讨", text(partaking, R.id.btn1) + text(partaking, R.id.btn2));
        confirmed(partaking, R.id.btn2);
        // Asking to end disables the button so the request cannot be sent twice.
        TestApp.waitUntil(() -> !partaking.findViewById(R.id.btn2).isEnabled());
        assertEquals("askEnd", Cases.invite(9108, 9102));
        // The publisher's notice list for this case then holds exactly one request to end.
        assertEquals(1, Cases.post("notice/applyclose.json", "doctorId", "9101", "synergyId", "9108").getAsJsonArray("object").size());
    }

    @Test
    public void aCasesStatusDependsOnWhoLooks() throws Exception {
        // Only the server is started; no one signs in, because every step below is a direct post.
        TestApp.server();
        String id = Cases.saved();
        int c = Integer.parseInt(id);
        Cases.post("synergy/publish.json", "doctorId", "9102", "doctorIds", "9106", "diagnoseId", id);
        // Before payment the publisher sees 0 and the invited expert only sees the prompt to buy.
        assertEquals("0|请先购买该病例", Cases.status(c, 9102) + "|" + Cases.status(c, 9106));
        Cases.post("synergy/pay_by_wechat.json", "doctorId", "9102", "synergyId", id, "type", "2");
        // After payment of type 2 the publisher sees 1, the invited expert 15, and an uninvolved
        // doctor still only sees the prompt to buy.
        assertEquals("1|15|请先购买该病例", Cases.status(c, 9102) + "|" + Cases.status(c, 9106) + "|" + Cases.status(c, 9104));
        Cases.post("synergy/updateStatus.json", "doctorId", "9106", "synergyId", id, "operate", "1");
        // Operate 1 from the invited expert moves both views to 1.
        assertEquals("1|1", Cases.status(c, 9102) + "|" + Cases.status(c, 9106));
        Cases.post("synergy/updateStatus.json", "doctorId", "9102", "synergyId", id, "operate", "2");
        // Operate 2 from the publisher moves both to 2, while the uninvolved doctor still only
        // sees the prompt to buy.
        assertEquals("2|2|请先购买该病例", Cases.status(c, 9102) + "|" + Cases.status(c, 9106) + "|" + Cases.status(c, 9104));
    }
}
