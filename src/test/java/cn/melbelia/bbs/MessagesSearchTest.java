package cn.melbelia.bbs;

import android.content.Intent;
import android.view.*;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.igexin.sdk.PushManager;
import com.jauker.widget.BadgeView;
import com.tencent.imsdk.*;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.lang.reflect.Field;
import java.util.*;

import cn.melbelia.TIM.activity.ChatActivity;
import static cn.melbelia.TestApp.*;
import cn.melbelia.bean.*;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.manager.PayManager;
import cn.melbelia.ui.*;
import cn.talvorix.app.doctor.R;
import stubserver.Store;

import static org.junit.Assert.*;

/** Forum messages, search, and pushed notices as badges; the search's load-more and pay rules. */
public class MessagesSearchTest extends BbsScreens {
    /** The number a section title row shows (hidden at 0). */
    static String count(View title) {
        // A title row hides its count view at zero, so a hidden count reads as "0" no matter what
        // text the view holds.
        return title.findViewById(R.id.tv_count).getVisibility() == View.VISIBLE ? text(title, R.id.tv_count) : "0";
    }

    static void search(ViewGroup screen, int field, String keyword) {
        EditText edit = (EditText) screen.findViewById(field);
        edit.setText(keyword);
        // After setting the text, fires the keyboard's search action just as pressing search
        // would.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    static SearchUI search(String type, String keyword) {
        // Opens the search screen for one result type and searches at once.
        SearchUI screen = start(SearchUI.class, new Intent().putExtra(SearchUI.TYPE, type));
        search((ViewGroup) screen.getWindow().getDecorView(), R.id.etSearch, keyword);
        return screen;
    }

    @Test
    public void opensAndDeletesAReplyNoticeAndOpensAnUnreadChat() throws Exception {
        signIn("13800000004");
        // An unread (status "0") notice for doctor 4 about a reply from doctor 3 on post 1.
        Map<String, Object> notice = store().insert("notices", Store.row("doctorId", 4, "noticeType", "4", "title", "青光眼术后眼压控制的体会",
                "date", "2026-12-01 10:00:00", "status", "0", "bizzId", "1", "content", Store.row("fromDoctorId", "3", "nickname", "李华",
                        "title", "青光眼术后眼压控制的体会", "message", "李华评论了你的帖子", "postId", "1", "targetId", "4", "noticeType", "2")));
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText("在吗");
        message.addElement(text);
        TIMStandIn.sendAs("doctor2", TIMConversationType.C2C, "doctor4", message);

        // Built with a controller so the screen can be paused and resumed below.
        ActivityController<PostMsgUI> controller = Robolectric.buildActivity(PostMsgUI.class).setup();
        PostMsgUI screen = controller.get();
        final ListView list = list(screen, R.id.listview);
        // Row 1 is the replies section title. The test waits until it counts the one notice.
        waitUntil(() -> "1".equals(count(row(list, 1))));
        row(list, 1).findViewById(R.id.item_layout).performClick();
        final ViewGroup item = (ViewGroup) row(list, 2);
        // After the title click, the notice sits at data row 2 and opens post 1.
        list.performItemClick(item, 2 + list.getHeaderViewsCount(), 0);
        assertEquals("1", opened(screen, PostDetailsUI.class).getStringExtra("POST_ID"));
        // A pause and resume must leave the row at position 3 showing a count of 1.
        controller.pause().resume();
        waitUntil(() -> "1".equals(count(row(list, 3))));

        ((ViewGroup) item.getChildAt(item.getChildCount() - 1)).getChildAt(0).performClick();
        // The delete control is the first child of the notice row's last child. Pressing it drops
        // the replies count to 0 and sets the stored notice's status to "2".
        waitUntil(() -> "0".equals(count(row(list, 1))));
        assertEquals("2", notice.get("status"));
        row(list, 2).findViewById(R.id.item_layout).performClick();
        settle();
        // After clicking row 2's layout and settling, row 3 is the chat from doctor 2. It opens
        // the chat with both the IM id and the doctor id.
        list.performItemClick(row(list, 3), 3 + list.getHeaderViewsCount(), 0);
        Intent chat = opened(screen, ChatActivity.class);
        assertEquals("doctor2", chat.getStringExtra("identify"));
        assertEquals("2", chat.getStringExtra("doctorId"));
    }

    @Test
    public void aReplyNoticeRaisesTheForumBadgeAndANewPostTheHubDot() throws Exception {
        signIn("13800000001");
        // Storing the app's push client id on doctor 1 lets the stub server push to this app. The
        // finally block removes it again.
        store().find("doctors", "id", 1).put("_clientId", PushManager.getInstance().getClientid(RuntimeEnvironment.getApplication()));
        Map<String, Object> mine = post(2, 1, "求助：视野缺损", "1", System.currentTimeMillis());
        store().insert("bbs_follows", Store.row("bbsId", 2, "doctorId", 1));
        try {
            BBSDetailsUI forum = forum("2", true);
            // Taken before the reply, because the badge adds to whatever count is already stored.
            final int before = NoticeHelper.getInstance().getPostMsgNoticeCount();
            // A reply by doctor 3 on doctor 1's post must raise the badge on the open forum page
            // by exactly one.
            send("bbs/post/review.json", "postId", String.valueOf(mine.get("id")), "doctorId", "3", "content", "建议查OCT", "hide", "0");
            final BadgeView badge = (BadgeView) find(forum.getWindow().getDecorView(), BadgeView.class);
            waitUntil(() -> String.valueOf(before + 1).equals(badge.getText().toString()));
            assertEquals(View.VISIBLE, badge.getVisibility());

            final ListView list = list(start(DoctorBbsUI.class, null), R.id.lv_bbs);
            waitUntil(() -> rows(list) == store().table("bbs").size());
            // There is no dot before. A new post by doctor 3 in followed forum 2 must light the
            // dot on that forum's row.
            assertEquals(View.GONE, row(list, 1).findViewById(R.id.point).getVisibility());
            send("bbs/publish.json", "title", "新病例讨论", "content", "欢迎讨论", "bbsId", "2", "type", "1", "doctorId", "3", "hide", "0");
            waitUntil(() -> row(list, 1).findViewById(R.id.point).getVisibility() == View.VISIBLE);
        } finally {
            store().find("doctors", "id", 1).remove("_clientId");
        }
    }

    @Test
    public void findsPostsEverywhereOrInOneForumAndTeachers() throws Exception {
        signIn("13800000001");
        SearchUI screen = search(SearchUI.TYPE_POST, "糖尿病");
        final ListView list = list(screen, R.id.listview);
        waitUntil(() -> rows(list) == 1);
        assertEquals("一例糖尿病视网膜病变病例", text(row(list, 0), R.id.tvTitle));
        // Post search finds seeded post 2 and shows the type label 病例.
        assertEquals("病例", text(row(list, 0), R.id.tvType));
        row(list, 0).findViewById(R.id.item_layout).performClick();
        assertEquals("2", opened(screen, PostDetailsUI.class).getStringExtra("POST_ID"));
        screen.findViewById(R.id.btnType).performClick();
        // Switching the popup to teachers reuses the same list for the next search.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btnTeacher).performClick();
        search((ViewGroup) screen.getWindow().getDecorView(), R.id.etSearch, "白内障");
        waitUntil(() -> rows(list) == 1);
        assertTrue(find(row(list, 0), "白内障手术专家") != null);

        PostSearchUI inForum = start(PostSearchUI.class, new Intent().putExtra("BBS_ID", "2"));
        search((ViewGroup) inForum.getWindow().getDecorView(), R.id.et_search, "房角镜");
        final ListView found = list(inForum, R.id.listview);
        // In-forum search finds one match in forum 2. Forum 1 has none and shows a toast naming
        // the keyword.
        waitUntil(() -> rows(found) == 1);
        PostSearchUI other = start(PostSearchUI.class, new Intent().putExtra("BBS_ID", "1"));
        search((ViewGroup) other.getWindow().getDecorView(), R.id.et_search, "房角镜");
        waitUntil(() -> "没有搜索到\"房角镜\"相关帖子".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aFailedLoadMoreEndsTheSpinner() throws Exception {
        signIn("13800000001");
        for (int i = 0; i < 11; i++) {
            // Each article is a copy of the first seed article with a new title, so the seed row
            // is left unchanged. Eleven copies are one more than the first page of 10.
            Map<String, Object> article = new LinkedHashMap<>(store().table("training_articles").get(0));
            article.put("title", "翻页文章" + i);
            store().insert("training_articles", article);
        }
        final ListView list = list(search(SearchUI.TYPE_ARTICLE, "翻页文章"), R.id.listview);
        waitUntil(() -> rows(list) == 10);
        offline(() -> {
            // Offline, the load-more fails. The spinner must start and then stop, and the first 10
            // rows must stay.
            pull(list, true);
            assertTrue(widget(list).isRefreshing());
            waitUntil(() -> !widget(list).isRefreshing());
        });
        assertEquals(10, rows(list));
    }

    @Test
    public void aPaidEventMarksItsOwnArticleAndACasePaymentLeavesOtherResultsAlone() throws Exception {
        signIn("13800000004");
        SearchUI screen = search(SearchUI.TYPE_ARTICLE, "人工晶体");
        final ListView list = list(screen, R.id.listview);
        waitUntil(() -> rows(list) == 1);
        // The order id is set to a different value, so the article marked as paid must be the one
        // the event carries.
        PayManager.orderId = "13102";
        EventBus.getDefault().post(new MessageEvent(2002, "13104"));
        row(list, 0).findViewById(R.id.itemLayout).performClick();
        // After the event, tapping the one result opens the details of article 13104.
        assertEquals("13104", opened(screen, TrainingArticleDetailsUI.class).getStringExtra("ARTICLE_ID"));

        // A case paid elsewhere (the test stands in for a confirmed payment): every pay listener hears it.
        PayManager.payTag = CaseBean.class.getName();
        // The listener list is private, so it is read by reflection. Every registered listener is
        // told of a successful payment tagged as a case, and the article search must keep its one
        // row.
        PayManager.payClassName = "elsewhere";
        Field listeners = PayManager.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        for (Object listener : (List<?>) listeners.get(null)) {
            ((PayManager.PayResultListener) listener).payResult(true, PayManager.PayMethod.WECHAT, "trade");
        }
        assertEquals(1, rows(list));
    }
}
