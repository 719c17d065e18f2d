/*
 * Drives the training hub, a section's full list and the article screen under Robolectric against
 * a stub API server. Each test signs in by phone number, seeds server rows or local notices,
 * starts a screen and waits on its asynchronous loads with TestApp.waitUntil, then checks both the
 * visible text and the rows the server recorded. Local notices saved through NoticeHelper feed the
 * hub's unread badge and are cleared when the article is read. Screens are chained with
 * TestApp.next, and returnResult hands a child screen's result back so the parent reloads.
 */
package cn.melbelia.training;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jauker.widget.BadgeView;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.melbelia.TestApp;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.bean.EventPushPost;
import cn.melbelia.bean.Notice;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.dialog.ShareDialog;
import cn.melbelia.ui.CollegeListUI;
import cn.melbelia.ui.DiagnoseZhiliaoUI;
import cn.melbelia.ui.ReviewsArticleUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.ui.TrainingUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The training hub, a section list, reading an article (notices, like, favourite, comment). */
public class TrainingCollegeTest extends TrainingScreens {
    /**
     * Saves a local ARTICLE_REVIEW notice, the kind the hub's badge counts: articleNotice(13102,
     * "13101") stores targetId "13102" and postId "13101", and one call shows as a badge of "1".
     */
    static void articleNotice(int doctorId, String articleId) {
        Notice notice = new Notice();
        notice.noticeType = Notice.ARTICLE_REVIEW;
        notice.targetId = String.valueOf(doctorId);
        notice.postId = articleId;
        NoticeHelper.getInstance().saveNotice(notice);
    }

    @Test
    public void hubShowsLecturesColumnsExpertsFavouritesTheUnreadBadgeAndShares() throws Exception {
        TestApp.signIn("13813100002");
        // Seeded before the hub starts so the favourites tab loaded later has article 13105 to
        // list.
        ApiServer.get().store.insert("training_favorites", Store.row("doctorId", "13102", "trainingId", "13105"));
        articleNotice(13102, "13101");
        // Started only after seeding, because the hub reads the store and the local notices when
        // it loads.
        TrainingUI ui = TestApp.start(TrainingUI.class, intent(TrainingUI.class));
        ListView college = lists(ui)[0];
        // The expert section's header comes last, so waiting for it means the list has filled;
        // reading rows earlier could see a partial list.
        TestApp.waitUntil(() -> rows(college).contains("专家专栏"));
        // the two newest of each section, the paid ones marked
        String[] rows = rows(college).split("\n");
        // Row 0 comes before the first header, rows 2 and 3 are the first section's two articles
        // and row 4 opens the next section.
        assertTrue(rows[1].startsWith("资讯讲座") && rows[4].startsWith("专家专栏"));
        assertTrue(rows[2].contains("付费 房角镜检查要点") && rows[3].contains("青光眼的早期筛查"));
        assertTrue(rows(college).contains("付费 人工晶体的选择"));
        List<BadgeView> badge = new ArrayList<>();
        collect(ui.getWindow().getDecorView(), BadgeView.class, badge);
        // One saved article notice gives a badge of "1".
        assertEquals("1", text(badge.get(0)));
        EventBus.getDefault().post(new EventPushPost(EventPushPost.Type.NEW_MSG)); // a forum push leaves the article count
        assertEquals("1", text(badge.get(0)));

        TabLayout tabs = ui.findViewById(R.id.tabLayout);
        // Selecting a tab loads its list asynchronously, so listWith is polled until a list
        // holding the expected text exists.
        tabs.getTabAt(1).select();
        TestApp.waitUntil(() -> listWith(ui, "青光眼专家，主持青光眼专栏") != null);
        assertTrue(rows(listWith(ui, "青光眼专家，主持青光眼专栏")).contains("李华  副主任医师 上海徐汇眼耳鼻喉医院  眼科"));
        tabs.getTabAt(2).select();
        TestApp.waitUntil(() -> listWith(ui, "眼压测量的方法") != null);

        // The share button opens a ShareDialog without leaving the hub.
        ui.findViewById(R.id.rightShare).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void aSectionHeaderOpensTheFullListOfThatSection() throws Exception {
        TestApp.signIn("13813100002");
        TrainingUI ui = TestApp.start(TrainingUI.class, intent(TrainingUI.class));
        TestApp.waitUntil(() -> rows(lists(ui)[0]).contains("资讯讲座"));
        // Row 1 is the first section header; clicking its itemLayout opens that section's full
        // list.
        click(row(lists(ui)[0], 1).findViewById(R.id.itemLayout));
        Activity list = TestApp.next(ui);
        assertTrue(list instanceof CollegeListUI);
        TestApp.waitUntil(() -> rows(lists(list)[0]).contains("全国青光眼学术会议纪要"));
        // An article from the other section must not appear, so the list is filtered to one
        // section.
        assertFalse(rows(lists(list)[0]).contains("人工晶体的选择"));
    }

    @Test
    public void readingClearsTheNoticesThenLikeFavouriteAndUnfavouriteShowAndCount() throws Exception {
        // This doctor's id is 13101 in the notice and favourite rows below.
        TestApp.signIn("13813100001");
        Store store = ApiServer.get().store;
        // The returned map is read again later, so the test can watch the server flip the notice's
        // status from "0" to "1".
        Map<String, Object> serverNotice = store.insert("notices", Store.row("doctorId", 13101, "noticeType", "13",
                "title", "青光眼的早期筛查", "date", "2019-05-02 10:00:00", "status", "0", "bizzId", "13101"));
        // A local notice is saved too, so reading the article must clear both the server and the
        // local side.
        articleNotice(13101, "13101");
        TrainingArticleDetailsUI details = open("13101");
        assertTrue(rows(lists(details)[0]).contains("青光眼的早期筛查 王明 2019-05-01 10:20"));
        // Marking the server notice read happens after the screen opens, hence the wait.
        TestApp.waitUntil(() -> "1".equals(serverNotice.get("status")));
        assertEquals(0, NoticeHelper.getInstance().getArticleMsgNoticeCount());

        TextView up = details.findViewById(R.id.footerLayout).findViewById(R.id.tvUp);
        TextView favourite = details.findViewById(R.id.tvFavorites);
        click(details.findViewById(R.id.btnUp));
        TestApp.waitUntil(() -> "已点赞".equals(text(up)));
        // A second like is refused with a toast instead of counting again.
        click(details.findViewById(R.id.btnUp));
        assertEquals("您已经点过赞了", ShadowToast.getTextOfLatestToast());
        click(details.findViewById(R.id.btnFavorites));
        TestApp.waitUntil(() -> "已收藏".equals(text(favourite)));
        // Favouriting persists exactly one favourite row for this doctor.
        assertEquals(1, store.findAll("training_favorites", "doctorId", "13101").size());

        // opened again: the server's count of likes, the viewer's like and favourite
        TrainingArticleDetailsUI again = open("13101");
        // The like from the first visit is now part of the server's count.
        assertTrue(rows(lists(again)[0]).contains("点赞 1"));
        assertEquals("已点赞", text(again.findViewById(R.id.footerLayout).findViewById(R.id.tvUp)));
        click(again.findViewById(R.id.btnFavorites));
        TestApp.waitUntil(() -> "收藏".equals(text(again.findViewById(R.id.tvFavorites))));
        // Unfavouriting deletes the row, taking the count from 1 back to 0.
        assertEquals(0, store.findAll("training_favorites", "doctorId", "13101").size());
    }

    @Test
    public void aCommentWithPhotosAndADiagnosisPhraseIsSentAndShown() throws Exception {
        TestApp.signIn("13813100002");
        TrainingArticleDetailsUI details = open("13105");
        click(details.findViewById(R.id.btnReviews));
        ReviewsArticleUI reviews = (ReviewsArticleUI) TestApp.next(details);
        EditText edit = reviews.findViewById(R.id.edit);
        edit.setText("眼压测量讲得清楚。");
        // Checking allEyes and confirming the phrase picker appends the phrase to the text already
        // typed, as the next assertion shows.
        click(reviews.findViewById(R.id.btnDignosis));
        DiagnoseZhiliaoUI phrases = (DiagnoseZhiliaoUI) TestApp.next(reviews);
        ((RadioButton) phrases.findViewById(R.id.allEyes)).setChecked(true);
        phrases.rightClick(null);
        assertEquals("眼压测量讲得清楚。建议治疗:双眼", edit.getText().toString());
        ArrayList<String> photos = new ArrayList<>();
        // Two real 8×8 PNG files are written to the cache directory so the picked paths point at
        // decodable images when the comment is sent.
        for (String name : new String[]{"a.png", "b.png"}) {
            File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
            try (FileOutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            photos.add(file.getAbsolutePath());
        }
        // Posting the finish event stands in for the image picker returning the two paths.
        EventBus.getDefault().post(new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, 9, photos));
        // Sending succeeds only if the screen finishes; a failure would keep it open and the wait
        // would time out.
        reviews.rightClick(null);
        TestApp.waitUntil(reviews::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        Store store = ApiServer.get().store;
        Map<String, Object> review = last(store.findAll("training_reviews", "trainingId", 13105));
        assertEquals("眼压测量讲得清楚。建议治疗:双眼", review.get("content"));
        assertEquals(2, ((List<?>) review.get("images")).size());
        // Commenting also leaves a notice of type "13", the same type as the article notice seeded
        // in the previous test, for doctor 1.
        assertEquals("13", last(store.findAll("notices", "doctorId", 1)).get("noticeType"));

        // Handing the result back makes the article screen reload and show the new comment with
        // its author line.
        returnResult(details, reviews);
        TestApp.waitUntil(() -> rows(lists(details)[0]).contains("韩冬  杭州西湖眼科医院 "));
        assertTrue(rows(lists(details)[0]).contains("眼压测量讲得清楚。建议治疗:双眼"));
    }

    @Test
    public void anArticleWithOnlyAVideoShowsItsVideo() throws Exception {
        TestApp.signIn("13813100002");
        TrainingArticleDetailsUI details = open("13103");
        GridView grid = details.findViewById(R.id.gridview);
        // Article 13103 has only a video, so the grid shows with exactly one item.
        assertTrue(grid.isShown());
        assertEquals(1, grid.getAdapter().getCount());
        // Clicking the item's image starts a player activity with the video address in the "URL"
        // extra.
        click(grid.getAdapter().getView(0, null, grid).findViewById(R.id.image));
        assertEquals("http://video.example/phaco.mp4", Shadows.shadowOf(details).getNextStartedActivity().getStringExtra("URL"));
    }
}
