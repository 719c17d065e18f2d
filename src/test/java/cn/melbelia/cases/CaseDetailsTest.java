/*
 * Exercises CaseDetailsUI on seeded cases: its header, expert list and comment thread, sharing,
 * writing a comment with mentions, a phrase and a photo, answering requests to end, and jumping
 * from a restarted case to its original. Screens are opened through Cases.details, and each
 * click's next activity is taken with TestApp.next. The assertions check both visible views and
 * rows in the stub store. The thread is the inner ListView of a PullToRefreshListView, which the
 * list helper unwraps.
 */
package cn.melbelia.cases;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.dialog.ShareDialog;
import cn.melbelia.ui.CaseDetailsUI;
import cn.talvorix.app.doctor.R;

import static cn.melbelia.cases.Cases.click;
import static cn.melbelia.cases.Cases.item;
import static cn.melbelia.cases.Cases.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A case's details, its comment thread, the requests to end and the original of a restarted case. */
@RunWith(RobolectricTestRunner.class)
public class CaseDetailsTest {
    @After
    public void tearDown() {
        Cases.signOut();
    }

    @Test
    public void detailsShowTheCaseItsExpertsTheThreadAndShare() throws Exception {
        TestApp.signIn(Cases.CHEN);
        CaseDetailsUI details = Cases.details("9104");
        // Name line and case number are compared in one string; the number ends with the case id.
        assertEquals("陈研  北京东城眼科医院|病例编号：BL202612059104", text(details, R.id.tvName) + "|" + text(details, R.id.tvNum));
        assertTrue(text(details, R.id.tvContent).contains("研讨内容：能否做ICL？"));
        // The RecyclerView holds the case's experts, two for this case.
        assertEquals(2, ((RecyclerView) details.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        View comment = item(list(details), 1);
        assertEquals("周启|@吴岚  先查角膜内皮计数和前房深度。", text(comment, R.id.tv_name) + "|" + text(comment, R.id.tv_comment_content));
        // The four footer labels are concatenated to check the publisher's full button set in one
        // assertion.
        assertEquals("评论增加专家转邀专家结束研讨", text(details, R.id.btn1) + text(details, R.id.btn2) + text(details, R.id.btn3) + text(details, R.id.btn4));
        details.findViewById(R.id.rightImage).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void aCommentWithAnImageAMentionAndAPhraseIsSentAndShowsInTheThread() throws Exception {
        TestApp.signIn(Cases.CHEN);
        CaseDetailsUI details = Cases.details("9108");
        details.findViewById(R.id.btn1).performClick();
        // Peeking keeps the request for result, so its intent can be handed back through
        // receiveResult after sending, while TestApp.next still gets the screen.
        ShadowActivity.IntentForResult asked = Shadows.shadowOf(details).peekNextStartedActivityForResult();
        Activity review = TestApp.next(details);
        EditText edit = (EditText) review.findViewById(R.id.edit);
        edit.setText("请看新的OCT");
        // Ticked, un-ticked (the mention goes), ticked again.
        for (String shown : new String[]{"@周启请看新的OCT", "请看新的OCT", "@周启请看新的OCT"}) {
            // Each round opens the mention picker, toggles the first doctor and confirms, so three
            // rounds end with the mention present.
            click(review, R.id.btnAt);
            Activity at = TestApp.next(review);
            item((ListView) at.findViewById(R.id.listview), 0).findViewById(R.id.doctor_item).performClick();
            at.findViewById(R.id.rightText).performClick();
            assertEquals(shown, text(review, R.id.edit));
        }
        // Delete right after the first character past the mention takes that character alone.
        edit.setSelection(4);
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("@周启看新的OCT", text(review, R.id.edit));
        // The mention takes three characters, so inserting at index 3 restores the deleted
        // character right after it.
        edit.getText().insert(3, "请");
        click(review, R.id.btnDignosis);
        Activity phrases = TestApp.next(review);
        final ListView items = (ListView) phrases.findViewById(R.id.listview);
        // The phrase list loads asynchronously, so ticking before rows exist would fail.
        TestApp.waitUntil(() -> items.getAdapter() != null && items.getAdapter().getCount() > 0);
        ((CompoundButton) phrases.findViewById(R.id.allEyes)).setChecked(true);
        ((CompoundButton) item(items, 0).findViewById(R.id.check)).setChecked(true);
        phrases.findViewById(R.id.rightText).performClick();
        // Both eyes plus the first phrase append a treatment suggestion after the typed text.
        assertTrue(text(review, R.id.edit).startsWith("@周启请看新的OCT建议治疗:双眼,"));
        Cases.addPhoto(review, (GridView) review.findViewById(R.id.gridview));
        // A failed upload closes the loading dialog and leaves 发送 working.
        TestApp.sendFailsOffline(review.findViewById(R.id.rightText)::performClick);

        // After the failed attempt, the same send button must go through.
        review.findViewById(R.id.rightText).performClick();
        TestApp.waitUntil(review::isFinishing);
        // The stored review lists one mentioned id, showing the third toggle left the mention on,
        // and one uploaded image.
        Map<String, Object> sent = Cases.store().findAll("case_reviews", "synergyId", 9108).get(0);
        assertEquals("[9102]|1", sent.get("atIds") + "|" + ((List<?>) sent.get("images")).size());
        // Robolectric does not deliver activity results by itself, so the review's result is
        // passed back by hand to make the details screen reload.
        Shadows.shadowOf(details).receiveResult(asked.intent, Shadows.shadowOf(review).getResultCode(), null);
        TestApp.waitUntil(() -> list(details).getAdapter().getCount() > 1);
        // In the thread the mention is shown with two spaces before the text.
        assertTrue(text(item(list(details), 1), R.id.tv_comment_content).startsWith("@周启  请看新的OCT建议治疗:双眼,"));
        // The comment counter reads 1 after the single sent comment.
        assertEquals("1", text(details, R.id.tvCount));
    }

    @Test
    public void thePublisherAgreesToOneRequestToEndAndRefusesAnother() throws Exception {
        TestApp.signIn(Cases.CHEN);
        CaseDetailsUI details = Cases.details("9104");
        details.findViewById(R.id.btnFinishRequest).performClick();
        Activity requests = TestApp.next(details);
        final ListView list = ((PullToRefreshListView) requests.findViewById(R.id.listview)).getRefreshableView();
        // Two pending requests to end are expected before either is answered.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("吴岚周启", text(item(list, 0), R.id.tvName) + text(item(list, 1), R.id.tvName));
        item(list, 0).findViewById(R.id.btnAgreed).performClick();
        TestApp.waitUntil(() -> "已同意".equals(text(item(list, 0), R.id.tvStatus)));
        item(list, 1).findViewById(R.id.btnIgnore).performClick();
        TestApp.waitUntil(() -> "已拒绝".equals(text(item(list, 1), R.id.tvStatus)));
        // Agreeing ends the first expert's invite; refusing leaves the second one accepted.
        assertEquals("ended|accepted", Cases.invite(9104, 9103) + "|" + Cases.invite(9104, 9102));
    }

    @Test
    public void aRestartedCaseOpensItsOriginal() throws Exception {
        TestApp.signIn(Cases.CHEN);
        // This case is a restart, so the button back to its original is shown.
        CaseDetailsUI details = Cases.details("9107");
        View back = details.findViewById(R.id.btnBackCase);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        // The details screen finishes itself instead of stacking under the original.
        assertTrue(details.isFinishing());
        final CaseDetailsUI original = (CaseDetailsUI) TestApp.next(details);
        TestApp.waitUntil(() -> text(original, R.id.tvNum).endsWith("9103"));
        // The original has no parent, so the same button is hidden there.
        assertEquals(View.GONE, original.findViewById(R.id.btnBackCase).getVisibility());
    }

    /**
     * Unwraps the PullToRefreshListView to reach the plain ListView that holds the thread rows.
     */
    private static ListView list(CaseDetailsUI details) {
        return ((PullToRefreshListView) details.findViewById(R.id.listview)).getRefreshableView();
    }
}
