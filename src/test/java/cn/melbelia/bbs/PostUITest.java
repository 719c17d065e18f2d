/*
 * Robolectric tests of writing and reading forum posts against the stub server. They cover the
 * type chooser and compose screen (photos, originals, camera capture, mentions, drafts); the
 * details screen's counts, like, favourite, comment and forward; a failed pull-to-refresh; and the
 * photo viewer and video player. Photos are real small JPEGs in the cache dir, and picking them is
 * simulated by posting the chooser's EventBus event instead of opening a picker. open waits until
 * the details header exists and settles before returning, so tests start from a loaded post.
 */
package cn.melbelia.bbs;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.*;
import android.widget.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.nio.file.Files;
import java.util.*;

import static cn.melbelia.TestApp.*;
import cn.melbelia.bean.*;
import cn.melbelia.ui.*;
import cn.melbelia.utils.FileUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;

import static org.junit.Assert.*;

/** Write a post, read one (like, favourite, comment, forward), view its photos and a video. */
public class PostUITest extends BbsScreens {
    static PostDetailsUI open(Object postId) throws Exception {
        final PostDetailsUI post = start(PostDetailsUI.class, new Intent().putExtra("TITLE_ACTIONBAR", "帖子").putExtra("POST_ID", String.valueOf(postId)));
        // The list gains its header once the post has loaded. The helper then settles before
        // handing the screen back.
        waitUntil(() -> list(post, R.id.listview).getHeaderViewsCount() > 0);
        settle();
        return post;
    }

    static void choose(ArrayList<String> photos) {
        // Posts the image chooser's finish event carrying the given paths, which the open compose
        // or review screen picks up.
        EventBus.getDefault().post(new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, 30, photos));
    }

    @Test
    public void choosesTypeWritesWithPhotosAndMentionPublishesAndLeavesNoDraft() throws Exception {
        signIn("13800000001");
        PostTypeChooseUI type = start(PostTypeChooseUI.class, new Intent().putExtra("BBS_ID", "2"));
        click(type, R.id.btn_yuanchuang);
        // Starts the compose screen from the exact intent the chooser sent, through a controller
        // so it can be destroyed later.
        ActivityController<PostSendUI> screen = Robolectric.buildActivity(PostSendUI.class, opened(type, PostSendUI.class)).setup();
        final PostSendUI send = screen.get();
        assertEquals("原创", text(send, R.id.titleText));
        ((EditText) send.findViewById(R.id.et_title)).setText("新帖标题");
        ((EditText) send.findViewById(R.id.et_content)).setText("新帖内容");
        unreadablePicture(send.findViewById(R.id.rightText)::performClick);
        choose(new ArrayList<>(Arrays.asList(photo("a.jpg"), photo("b.jpg"))));
        click(send, R.id.btnAt);
        ArrayList<DoctorsBean.Doctor> chosen = new ArrayList<>();
        chosen.add(JsonUtil.getBean("{\"id\":\"3\",\"nickname\":\"李华\"}", DoctorsBean.Doctor.class));
        // The mention screen is started from the intent compose sent, given doctor 3 as already
        // chosen, and confirmed.
        start(AtUI.class, opened(send, AtUI.class).putExtra("ATLIST", chosen)).findViewById(R.id.rightText).performClick();

        // A baseline, so the check below sees exactly one new notice for the mentioned doctor 3.
        final int notices = store().findAll("notices", "doctorId", "3").size();
        send.findViewById(R.id.rightText).performClick();
        waitUntil(send::isFinishing);
        // 原创 is stored as type "2", with both photos attached.
        assertEquals("2", newest().get("type"));
        assertEquals(2, ((List<?>) newest().get("images")).size());
        assertEquals(notices + 1, store().findAll("notices", "doctorId", "3").size());
        // After the first compose screen is destroyed, a new one starts with an empty title, so no
        // draft is kept.
        screen.pause().stop().destroy();
        PostSendUI again = start(PostSendUI.class, new Intent().putExtra("TITLE_ACTIONBAR", "病例").putExtra("BBS_ID", "2"));
        assertEquals("", text(again, R.id.et_title));
    }

    @Test
    public void anOriginalPhotoIsSentAsItIsAndStaysOnTheDevice() throws Exception {
        signIn("13800000002");
        PostSendUI send = start(PostSendUI.class, new Intent().putExtra("TITLE_ACTIONBAR", "原创").putExtra("BBS_ID", "2"));
        ((EditText) send.findViewById(R.id.et_title)).setText("原图");
        ((EditText) send.findViewById(R.id.et_content)).setText("原图内容");
        String original = photo("original.jpg");
        choose(new ArrayList<>(Arrays.asList(original)));
        // The photo is sent in original mode. It is stored as one image, and the local file still
        // exists afterwards.
        send.findViewById(R.id.iv_origin).performClick();
        send.findViewById(R.id.rightText).performClick();
        waitUntil(send::isFinishing);
        assertEquals(1, ((List<?>) newest().get("images")).size());
        assertTrue(new File(original).exists());
    }

    @Test
    public void theThirtiethPhotoIsTakenAndTheAddTileGoes() throws Exception {
        signIn("13800000002");
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.standin";
        camera.activityInfo.name = "Camera";
        // A camera activity is registered for the capture intent, so the app finds one to start.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        PostSendUI send = start(PostSendUI.class, new Intent().putExtra("TITLE_ACTIONBAR", "原创").putExtra("BBS_ID", "2"));
        ArrayList<String> photos = new ArrayList<>();
        for (int i = 0; i < 29; i++) {
            photos.add(photo("n" + i + ".jpg"));
        }
        choose(photos);
        GridView grid = (GridView) send.findViewById(R.id.gridview);
        // With 29 photos chosen, position 29 is the add tile. Tapping it and choosing photo starts
        // the camera for a result.
        grid.getAdapter().getView(29, null, grid).findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.photo).performClick();
        ShadowActivity.IntentForResult shot = Shadows.shadowOf(send).getNextStartedActivityForResult();
        String name = shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString();
        File folder = new File(FileUtils.getSdCacheFilePath(FileUtils.THUMB, "x")).getParentFile();
        // The output URI's last path segment names the file. A JPEG is copied under that name into
        // the folder that holds the app's cache files, as a camera would leave it.
        Files.copy(new File(photo("shot.jpg")).toPath(), new File(folder, name.substring(name.lastIndexOf('/') + 1)).toPath());
        Shadows.shadowOf(send).receiveResult(shot.intent, Activity.RESULT_OK, null);
        // Once the result comes back, the 30th photo fills position 29 as a photo tile with a
        // delete button, and no toast is shown.
        assertEquals(30, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, grid.getAdapter().getView(29, null, grid).findViewById(R.id.delete).getVisibility());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readCountsTheViewLikesFavouritesCommentsAndForwards() throws Exception {
        signIn("13800000003");
        final Map<String, Object> row = post(1, 2, "可点赞的帖", "1", System.currentTimeMillis());
        final PostDetailsUI post = open(row.get("id"));
        assertEquals("眼科圈", text(post, R.id.titleText));
        Toolbar bar = (Toolbar) post.findViewById(R.id.action_bar); // the title view fills the bar
        // Both insets of 0 let the title view span the whole bar.
        assertEquals("0 0", bar.getContentInsetStart() + " " + bar.getContentInsetEnd());
        // Opening the post once adds one hit in the store, and the screen then shows 1 read.
        assertEquals(1, row.get("hits"));
        waitUntil(() -> "1".equals(text(post, R.id.num_read)));
        post.findViewById(R.id.btn1).performClick();
        waitUntil(() -> "已点赞".equals(text(post, R.id.btn1)));
        assertEquals("1", text(post, R.id.num_zan));
        // One like changes the label, sets the count to 1 and disables the button.
        assertFalse(post.findViewById(R.id.btn1).isEnabled());
        post.findViewById(R.id.btn4).performClick();
        waitUntil(() -> "已收藏".equals(text(post, R.id.btn4)));
        // The favourite toggles both ways, and each state is checked in the store for doctor 3.
        assertEquals(1, count("post_favorites", "postId", row.get("id"), 3));
        post.findViewById(R.id.btn4).performClick();
        waitUntil(() -> "收藏".equals(text(post, R.id.btn4)));
        assertEquals(0, count("post_favorites", "postId", row.get("id"), 3));

        post.findViewById(R.id.btn2).performClick();
        final ReviewsUI review = (ReviewsUI) next(post);
        EditText edit = (EditText) review.findViewById(R.id.edit);
        edit.setText("同意楼主");
        click(review, R.id.btnAt);
        ArrayList<DoctorsBean.Doctor> chosen = new ArrayList<>();
        chosen.add(JsonUtil.getBean("{\"id\":\"2\",\"nickname\":\"王明\"}", DoctorsBean.Doctor.class));
        start(AtUI.class, opened(review, AtUI.class).putExtra("ATLIST", chosen)).findViewById(R.id.rightText).performClick();
        // Delete right after the first character past the mention takes that character alone.
        edit.setSelection(4);
        // The text is "@王明同意楼主" with the mention as characters 0 to 2. A caret at 4 sits after 同,
        // so only 同 is deleted.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("@王明意楼主", text(review, R.id.edit));
        // Puts 同 back at index 3, right after the mention.
        edit.getText().insert(3, "同");
        // Right after the mention it goes whole.
        edit.setSelection(3);
        // With the caret at 3, the whole three-character mention is deleted, leaving 同意楼主.
        edit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        assertEquals("同意楼主", text(review, R.id.edit));
        choose(new ArrayList<>(Arrays.asList(photo("r.jpg"))));
        review.findViewById(R.id.rightText).performClick();
        waitUntil(review::isFinishing);
        // The review chosen with one photo is stored with one image, and the post's list then
        // shows it.
        assertEquals(1, ((List<?>) store().findAll("post_reviews", "postId", row.get("id")).get(0).get("images")).size());
        final ListView list = list(post, R.id.listview);
        waitUntil(() -> rows(list) == 1);
        assertTrue(find(row(list, 0), "同意楼主") != null);
        // another post by the commenter, read and liked, leaves this one's counts and 楼主 alone
        final PostDetailsUI other = open(post(1, 3, "评论者的帖", "1", System.currentTimeMillis()).get("id"));
        other.findViewById(R.id.btn1).performClick();
        waitUntil(() -> "已点赞".equals(text(other, R.id.btn1)));
        assertEquals("1 1", text(post, R.id.num_read) + " " + text(post, R.id.num_zan));
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.tv_name_louzhu).getVisibility());

        post.findViewById(R.id.btn3).performClick();
        TranspondUI forward = (TranspondUI) next(post);
        // Forward passes the post info to the forward screen, which hands it on to the friend
        // picker.
        assertEquals("可点赞的帖", ((PostDetailsBean.PostInfo) forward.getIntent().getSerializableExtra("POST")).getTitle());
        click(forward, R.id.btnFriend);
        assertTrue(opened(forward, TranspondFriendUI.class).getSerializableExtra("POST") instanceof PostDetailsBean.PostInfo);
    }

    @Test
    public void aFailedPullRefreshStopsTheSpinner() throws Exception {
        signIn("13800000003");
        Map<String, Object> row = post(1, 3, "将被删除的帖", "2", System.currentTimeMillis());
        final ListView list = list(open(row.get("id")), R.id.listview);
        // The post is removed from the store after it opened, so the pull-down refresh gets a
        // not-exists reply. The spinner must start, then stop when that toast shows.
        store().table("posts").remove(row);
        pull(list, false);
        assertTrue(widget(list).isRefreshing());
        waitUntil(() -> "帖子不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(widget(list).isRefreshing());
    }

    @Test
    public void aPostPhotoOpensTheViewerAtItAndAVideoOpensThePlayer() throws Exception {
        signIn("13800000002");
        ApiServer server = ApiServer.get();
        Map<String, Object> post = post(2, 3, "带图的帖", "1", System.currentTimeMillis());
        String first = server.saveFile("p1.jpg", new byte[]{1});
        String second = server.saveFile("p2.jpg", new byte[]{2});
        // Two files saved on the stub server become the post's image URLs.
        post.put("images", Arrays.asList((Object) first, second));
        PostDetailsUI details = open(post.get("id"));
        GridView grid = (GridView) details.findViewById(R.id.gridview);
        // Tapping the second photo opens the viewer with both URLs at 2/2. Paging to item 0 shows
        // 1/2.
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.image).performClick();
        Intent opened = opened(details, PreviewUI.class);
        assertEquals(Arrays.asList(first, second), opened.getStringArrayListExtra("photourl"));
        PreviewUI preview = start(PreviewUI.class, opened);
        assertEquals("2/2", text(preview, R.id.tv_preview_index));
        ((ViewPager) preview.findViewById(R.id.vp_preview)).setCurrentItem(0);
        assertEquals("1/2", text(preview, R.id.tv_preview_index));

        String video = server.saveFile("v.mp4", new byte[]{3});
        WebVideoUI player = start(WebVideoUI.class, new Intent().putExtra("TITLE_ACTIONBAR", "视频").putExtra("URL", video));
        assertEquals("视频", text(player, R.id.titleText));
        // The player shows the title extra, and its video view is pointed at the URL extra.
        assertEquals(video, Shadows.shadowOf((VideoView) player.findViewById(R.id.video_view)).getVideoURIString());
    }
}
