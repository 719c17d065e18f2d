/*
 * Covers an expert's column, training messages and doctor profiles. Tests switch the signed-in
 * doctor to see both sides of an action, such as author and reader or sender and target. They seed
 * data through the store, NoticeHelper and TIMStandIn, which delivers a chat message. Where a
 * click starts another screen, the started Intent is read through Robolectric shadows and the next
 * screen is not run.
 */
package cn.melbelia.training;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMStandIn;
import com.tencent.imsdk.TIMTextElem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TestApp;
import cn.melbelia.bean.Notice;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.ui.AddFriendUI;
import cn.melbelia.ui.ArticlePostUI;
import cn.melbelia.ui.DoctorDetailsUI;
import cn.melbelia.ui.FriendAtGroupChangeUI;
import cn.melbelia.ui.FriendRemarkUI;
import cn.melbelia.ui.ReviewsArticleUI;
import cn.melbelia.ui.TeacherDetailsUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.ui.TrainingMsgUI;
import cn.melbelia.ui.TrainingUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** An expert's column (follow, publish in one's own), training messages, a doctor's profile. */
public class TrainingPeopleTest extends TrainingScreens {
    /**
     * Opens TeacherDetailsUI for a doctor id; the title extra comes back in the action bar
     * followed by a column suffix.
     */
    static TeacherDetailsUI column(String doctorId, String name) {
        return TestApp.start(TeacherDetailsUI.class, intent(TeacherDetailsUI.class).putExtra("DOCTOR_ID", doctorId).putExtra("TITLE_ACTIONBAR", name));
    }

    /**
     * Counts the follow rows whose selectDoctorId is "2", the expert followed in the next test.
     */
    static int followers() {
        return ApiServer.get().store.findAll("training_attentions", "selectDoctorId", "2").size();
    }

    @Test
    public void anotherExpertsColumnListsItsArticlesAndIsFollowedAndUnfollowed() throws Exception {
        TestApp.signIn("13813100002");
        TeacherDetailsUI ui = column("2", "李华");
        TestApp.waitUntil(() -> rows(lists(ui)[0]).contains("付费 人工晶体的选择"));
        assertEquals("李华 专栏", text(ui.findActionbarView(R.id.tvTitle)));
        assertTrue(rows(lists(ui)[0]).contains("擅长：眼底病\n简介：擅长眼底激光治疗"));
        // In another doctor's column the publish button stays hidden.
        assertFalse(ui.findViewById(R.id.btnPost).isShown());
        TextView follow = ui.findViewById(R.id.btnGuanzhu);
        TextView count = ui.findViewById(R.id.tv_star);
        // Read before clicking, so the assertions hold whatever number of followers is seeded.
        int before = followers();
        assertEquals("关注 " + before, text(follow) + " " + text(count));
        click(follow);
        TestApp.waitUntil(() -> "取消".equals(text(follow)));
        // Following raises the shown count and the stored rows by one together.
        assertEquals(String.valueOf(before + 1), text(count));
        assertEquals(before + 1, followers());
        click(follow);
        TestApp.waitUntil(() -> "关注".equals(text(follow)));
        // Both counts are joined into one string, so a failure shows both at once.
        assertEquals(before + " " + before, text(count) + " " + followers());
    }

    @Test
    public void onesOwnColumnPublishesAPaidArticleThatOthersMustBuy() throws Exception {
        TestApp.signIn("13800000001");
        // Doctor "1" opens his own column, where the publish button is usable.
        TeacherDetailsUI ui = column("1", "王明");
        TestApp.waitUntil(() -> rows(lists(ui)[0]).contains("青光眼的早期筛查"));
        click(ui.findViewById(R.id.btnPost));
        ArticlePostUI post = (ArticlePostUI) TestApp.next(ui);
        ((EditText) post.findViewById(R.id.et_title)).setText("青光眼用药指南");
        ((EditText) post.findViewById(R.id.et_content)).setText("降眼压药物的选择与联合用药。");
        // a picked picture gone before 发布 is told, not a crash
        TestApp.unreadablePicture(() -> post.rightClick(null));
        ((CheckBox) post.findViewById(R.id.check)).setChecked(true);
        click(post.findViewById(R.id.et_pay_num));
        // The price picker is a dialog, waited for until its listview exists.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.listview) != null);
        ListView prices = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        assertEquals("￥5\n￥10\n￥20\n", rows(prices));
        // Row 1 picks 10, so the stored fee is 10.0.
        click(row(prices, 1).findViewById(R.id.tvFees));
        post.rightClick(null);
        TestApp.waitUntil(post::isFinishing);
        Map<String, Object> article = last(ApiServer.get().store.table("training_articles"));
        assertEquals("青光眼用药指南 10.0", article.get("title") + " " + article.get("fees"));
        // The result handed back makes the column reload with the new article.
        returnResult(ui, post);
        // the author reads his own without paying; another doctor sees it paid
        TestApp.waitUntil(() -> rows(lists(ui)[0]).contains("青光眼用药指南"));
        // The author's own listing has no paid mark.
        assertFalse(rows(lists(ui)[0]).contains("付费 青光眼用药指南"));
        TestApp.signIn("13813100002");
        // Signed in as another doctor, the same column shows the article as paid.
        TeacherDetailsUI other = column("1", "王明");
        TestApp.waitUntil(() -> rows(lists(other)[0]).contains("付费 青光眼用药指南"));
    }

    @Test
    public void aFailedProfileOnPullStopsTheSpinner() throws Exception {
        TestApp.signIn("13813100002");
        // Column 999's profile load is expected to fail, as the test's name says.
        PullToRefreshListView list = column("999", "无名").findViewById(R.id.listview);
        // Settling first lets the initial load finish, so only the pull is tested.
        TestApp.settle();
        list.setRefreshing(true);
        assertTrue(list.isRefreshing());
        // The spinner must stop even though the refresh fails.
        TestApp.waitUntil(() -> !list.isRefreshing());
    }

    @Test
    public void aReplyAndAChatShowInTheTargetsTrainingMessages() throws Exception {
        TestApp.signIn("13813100001");
        ReviewsArticleUI reviews = TestApp.start(ReviewsArticleUI.class, intent(ReviewsArticleUI.class)
                .putExtra("ARTICLE_ID", "13106").putExtra("AT_ID", "13102").putExtra("AT_NAME", "韩冬"));
        EditText edit = reviews.findViewById(R.id.edit);
        // The reply target's name from the extras becomes the hint.
        assertEquals("回复'韩冬'：", edit.getHint().toString());
        edit.setText("会议纪要很有用");
        reviews.rightClick(null);
        TestApp.waitUntil(reviews::isFinishing);
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("下周会诊见");
        message.addElement(text);
        // Chat identifiers are "doctor" plus the id, matching the identify extra "doctor1" checked
        // in a later test.
        TIMStandIn.sendAs("doctor13101", TIMConversationType.C2C, "doctor13102", message);
        // Logging out lets the next sign-in receive as the target.
        TIMManager.getInstance().logout(null);

        TestApp.signIn("13813100002");
        // Built through a controller so the screen can be destroyed at the end.
        ActivityController<TrainingMsgUI> screen = Robolectric.buildActivity(TrainingMsgUI.class, intent(TrainingMsgUI.class)).setup();
        ListView list = lists(screen.get())[0];
        // The @ row comes first with one unread reply, and the chat row comes last with one
        // message.
        TestApp.waitUntil(() -> rows(list).startsWith("@我的 1") && rows(list).endsWith("聊天消息 1 >\n"));
        // Clicking the @ row expands it to the reply, shown with its article's title.
        click(row(list, 0).findViewById(R.id.item_layout));
        assertTrue(rows(list).contains("沈慧 ") && rows(list).contains("会议纪要很有用 全国青光眼学术会议纪要"));
        // Clicking the last row expands it to the chat, with its count, the sender's name and the
        // text.
        click(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.item_layout));
        TestApp.waitUntil(() -> last(Arrays.asList(rows(list).split("\n"))).matches("1 沈慧 .* 下周会诊见"));
        // ListView positions count header views, so the adapter index is shifted by
        // getHeaderViewsCount.
        list.performItemClick(row(list, 1), 1 + list.getHeaderViewsCount(), 0);
        Intent article = Shadows.shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(TrainingArticleDetailsUI.class.getName() + " 13106", article.getComponent().getClassName() + " " + article.getStringExtra("ARTICLE_ID"));
        Notice pushed = new Notice();
        pushed.targetId = "13102";
        pushed.noticeType = Notice.ARTICLE_AT;
        pushed.postId = "13106";
        // A pushed ARTICLE_AT notice for this target is saved locally, so the @ row has an unread
        // count again.
        NoticeHelper.getInstance().saveNotice(pushed);
        ViewGroup item = (ViewGroup) row(list, 1);
        // The first child of the reply row's last child is clicked; afterwards the @ row shows no
        // count and the local article notices drop to zero.
        click(((ViewGroup) item.getChildAt(item.getChildCount() - 1)).getChildAt(0));
        TestApp.waitUntil(() -> rows(list).startsWith("@我的 >"));
        assertEquals(0, NoticeHelper.getInstance().getArticleMsgNoticeCount());
        // Destroyed explicitly because the screen was built outside TestApp.start.
        screen.destroy();
    }

    @Test
    public void anExpertsAvatarOpensTheProfileToAddAsFriendOrChat() throws Exception {
        TestApp.signIn("13813100001");
        // DEFAULT_SELECT opens the hub on the experts tab.
        TrainingUI ui = TestApp.start(TrainingUI.class, intent(TrainingUI.class).putExtra(TrainingUI.DEFAULT_SELECT, TrainingUI.DEFAULT_TEACHER));
        TestApp.waitUntil(() -> listWith(ui, "王明  主任医师") != null);
        click(row(listWith(ui, "王明  主任医师"), 1).findViewById(R.id.ivAvatar));
        DoctorDetailsUI profile = (DoctorDetailsUI) TestApp.next(ui);
        TestApp.waitUntil(() -> profile.findViewById(R.id.layout).isShown());
        assertTrue(texts(profile.findViewById(R.id.layout)).contains("王明"));
        // For a doctor who is not a friend, the group button stays hidden and add-friend is
        // offered.
        assertFalse(profile.findViewById(R.id.btnGroup).isShown());
        click(profile.findViewById(R.id.btnAddFriend));
        Intent add = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(AddFriendUI.class.getName() + " 1", add.getComponent().getClassName() + " " + add.getStringExtra("DOCTOR_ID"));
        click(profile.findViewById(R.id.btnToChat));
        Intent chat = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName() + " doctor1", chat.getComponent().getClassName() + " " + chat.getStringExtra("identify"));
        // Starting a chat also finishes the profile.
        assertTrue(profile.isFinishing());
    }

    @Test
    public void aFriendsProfileMovesToAGroupOrTakesARemark() throws Exception {
        TestApp.signIn("13800000001");
        DoctorDetailsUI profile = TestApp.start(DoctorDetailsUI.class, intent(DoctorDetailsUI.class)
                .putExtra("DOCTOR_ID", "6101").putExtra(DoctorDetailsUI.TYPE_KEY, DoctorDetailsUI.TYPE_VALUE_TEACHER));
        TestApp.waitUntil(() -> profile.findViewById(R.id.layout).isShown());
        // This profile hides add-friend and offers moving to a group or editing the remark.
        assertFalse(profile.findViewById(R.id.btnAddFriend).isShown());
        click(profile.findViewById(R.id.btnGroup));
        Intent group = Shadows.shadowOf(profile).getNextStartedActivity();
        assertEquals(FriendAtGroupChangeUI.class.getName() + " 6101", group.getComponent().getClassName() + " " + group.getStringExtra("FRIEND_ID"));
        click(profile.findViewById(R.id.btnRemark));
        Intent remark = Shadows.shadowOf(profile).getNextStartedActivity();
        // The remark screen receives the current remark in the "REMARK" extra.
        assertEquals(FriendRemarkUI.class.getName() + " 老同学", remark.getComponent().getClassName() + " " + remark.getStringExtra("REMARK"));
    }
}
