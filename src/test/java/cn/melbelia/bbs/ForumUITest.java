/*
 * Robolectric tests of the forum hub and a single forum's page against the stub server. Each test
 * signs in as a seeded doctor by phone number and polls with waitUntil until asynchronous loads
 * land. They cover following, deleting, the tab lists and filters, type labels, and, through
 * direct form posts, which doctor the server lets delete a post. The expected names, counts and
 * top posts come from the store's seed data.
 */
package cn.melbelia.bbs;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.*;
import android.widget.*;

import com.tencent.imsdk.*;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.*;

import java.util.*;

import cn.melbelia.TIM.activity.ChatActivity;
import static cn.melbelia.TestApp.*;
import cn.melbelia.dialog.ShareDialog;
import cn.melbelia.fragment.*;
import cn.melbelia.ui.*;
import cn.talvorix.app.doctor.R;
import stubserver.Store;

import static org.junit.Assert.*;

/** The forum hub and a forum's page; the rules of type labels and of who may delete. */
public class ForumUITest extends BbsScreens {
    @Test
    public void hubFollowsAForumDeletesOwnPostAndListsFavourites() throws Exception {
        signIn("13800000004");
        // Doctor 4's own post in forum 2 with type code "3". The hub's second tab should list it
        // under the label 争鸣 and let doctor 4 delete it.
        Map<String, Object> mine = post(2, 4, "我的测试帖", "3", System.currentTimeMillis());
        // A favourite on seeded post 2 for doctor 4, which the third tab should list.
        store().insert("post_favorites", Store.row("postId", 2, "doctorId", 4));
        DoctorBbsUI hub = start(DoctorBbsUI.class, null);
        final ListView list = list(hub, R.id.lv_bbs);
        // The hub shows one row per forum in the bbs table.
        waitUntil(() -> rows(list) == store().table("bbs").size());
        assertEquals("青光眼论坛", text(row(list, 1), R.id.tv_title));
        // row() builds a new view on every call, so the wait below re-reads the follow label from
        // the adapter's current data.
        row(list, 1).findViewById(R.id.btn_follow).performClick();
        waitUntil(() -> "取消".equals(text(row(list, 1), R.id.btn_follow)));
        // Exactly one follow row for forum 2 and doctor 4 must exist after the click.
        assertEquals(1, count("bbs_follows", "bbsId", 2, 4));
        row(list, 1).findViewById(R.id.item_layout).performClick();
        Intent forum = opened(hub, BBSDetailsUI.class);
        assertEquals("2", forum.getStringExtra("BBS_ID"));
        // Having just followed, the hub opens the forum page with the follow flag set.
        assertTrue(forum.getBooleanExtra("guanzhu", false));

        TabLayout tabs = (TabLayout) hub.findViewById(R.id.tb_bbs);
        // The second tab reuses the same list view, now showing only doctor 4's post.
        tabs.getTabAt(1).select();
        waitUntil(() -> rows(list) == 1);
        assertEquals("争鸣", text(row(list, 0), R.id.tv_post_type));
        row(list, 0).findViewById(R.id.ib_action).performClick();
        // In this dialog btn2 is the delete choice. The row must then leave both the list and the
        // store.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn2).performClick();
        waitUntil(() -> rows(list) == 0);
        assertNull(store().find("posts", "id", mine.get("id")));

        tabs.getTabAt(2).select();
        // The third tab shows the single favourite, which opens post 2.
        waitUntil(() -> rows(list) == 1);
        row(list, 0).findViewById(R.id.item_layout).performClick();
        assertEquals("2", opened(hub, PostDetailsUI.class).getStringExtra("POST_ID"));
    }

    @Test
    public void forumHeaderFollowGroupChatAdminChatAndShare() throws Exception {
        signIn("13800000001");
        BBSDetailsUI forum = forum("3", false);
        assertNull(forum.getSupportActionBar()); // its own header is the only title bar
        assertEquals("眼底病沙龙", text(forum, R.id.tv_bbs_name));
        // The header counts must match the store: all posts of forum 3 and all follows of forum 3.
        assertEquals(String.valueOf(store().findAll("posts", "bbsId", 3).size()), text(forum, R.id.tv_msg_number));
        assertEquals(String.valueOf(store().findAll("bbs_follows", "bbsId", 3).size()), text(forum, R.id.tv_star));
        click(forum, R.id.tv_trip_chat);
        // While not following, the group-chat button only shows a toast.
        assertEquals("关注之后才能进入群聊", ShadowToast.getTextOfLatestToast());
        offline(() -> {
            // Offline, the follow request fails. The test waits for a second toast and then checks
            // that exactly two were shown in all.
            click(forum, R.id.tv_watch);
            waitUntil(() -> ShadowToast.shownToastCount() > 1);
        });
        assertEquals(2, ShadowToast.shownToastCount()); // the failure is told once
        click(forum, R.id.tv_watch);
        waitUntil(() -> "取消".equals(text(forum, R.id.tv_guanzhu)));
        // Following also adds doctor 1 to the IM group named after forum 3.
        assertTrue(TIMStandIn.getGroupMembers("bbs_group_3").contains("doctor1"));
        click(forum, R.id.tv_trip_chat);
        Intent chat = opened(forum, ChatActivity.class);
        assertEquals("bbs_group_3", chat.getStringExtra("identify"));
        assertEquals(TIMConversationType.Group, chat.getSerializableExtra("type"));

        click(forum, R.id.head2);
        // head2 opens the admin list screen.
        BBSAdminUI admins = (BBSAdminUI) next(forum);
        // The admin at data row 1 is doctor 3, and chatting with them opens a one-to-one chat.
        row((ListView) admins.findViewById(R.id.listview), 1).findViewById(R.id.btnToChat).performClick();
        Intent adminChat = opened(admins, ChatActivity.class);
        assertEquals("doctor3", adminChat.getStringExtra("identify"));
        assertEquals(TIMConversationType.C2C, adminChat.getSerializableExtra("type"));
        click(forum, R.id.rightShare);
        // The share button shows the share dialog.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void forumTabsLatestPagesSortsAndAdminDeletesHotAndMine() throws Exception {
        signIn("13800000002");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 10; i++) {
            // Ten posts by doctor 3, one millisecond apart. Newest first, they fill the first page
            // of 10 with 分页帖9 on top.
            post(1, 3, "分页帖" + i, "2", now + i);
        }
        post(1, 3, "协同帖", "6", now - 1000);
        // The collaboration post (type 6) and doctor 2's own post are older, so they only appear
        // after loading more.
        Map<String, Object> mine = post(1, 2, "管理员自己的帖", "1", now - 2000);
        BBSDetailsUI forum = forum("1", true);
        final ListView latest = tab(forum, BBSNewsFm.class);
        waitUntil(() -> rows(latest) == 10);
        assertEquals("分页帖9", text(row(latest, 0), R.id.tv_title));
        // Pulling up loads the rest, until every post of forum 1 is listed.
        pull(latest, true);
        final int all = store().findAll("posts", "bbsId", 1).size();
        waitUntil(() -> rows(latest) == all);
        // Doctor 2 gets a long press on doctor 3's post. The confirm button is found by its text,
        // and the post leaves both the list and the store.
        row(latest, 0).findViewById(R.id.item_layout).performLongClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        waitUntil(() -> rows(latest) == all - 1);
        assertEquals(all - 1, store().findAll("posts", "bbsId", 1).size());

        TabLayout tabs = (TabLayout) forum.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        // Selecting the first tab shows a filter popup. Choosing collaboration leaves only the
        // type 6 post.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_xietong).performClick();
        waitUntil(() -> rows(latest) == 1);
        assertEquals("协同帖", text(row(latest, 0), R.id.tv_title));

        tabs.getTabAt(1).select();
        final ListView hot = tab(forum, BBSHotsFm.class);
        waitUntil(() -> rows(hot) > 0);
        // The hot tab's top post comes from the seed data.
        assertEquals("一例糖尿病视网膜病变病例", text(row(hot, 0), R.id.tv_title));

        tabs.getTabAt(2).select();
        final ListView mineList = tab(forum, BBSMineFm.class);
        final String mineCount = String.valueOf(count("posts", "bbsId", 1, 2));
        // The mine tab's first row is a summary whose count must equal doctor 2's posts in forum
        // 1.
        waitUntil(() -> rows(mineList) > 0 && mineCount.equals(text(row(mineList, 0), R.id.tv_count)));
        row(mineList, 0).findViewById(R.id.item_layout).performClick();
        // Data row 1, clicked at its adapter position, must open doctor 2's own post.
        mineList.performItemClick(row(mineList, 1), mineList.getHeaderViewsCount() + 1, 0);
        assertEquals(String.valueOf(mine.get("id")), opened(forum, PostDetailsUI.class).getStringExtra("POST_ID"));
    }

    @Test
    public void eachChosenTypeIsSentAsItsCodeAndListedUnderItsLabel() throws Exception {
        signIn("13800000002");
        // Labels map to codes by position: 病例 is "1", 原创 is "2" and 争鸣 is "3". For example, i = 2
        // must store "3".
        String[] types = {"病例", "原创", "争鸣"};
        for (int i = 0; i < types.length; i++) {
            final PostSendUI send = start(PostSendUI.class, new Intent().putExtra("TITLE_ACTIONBAR", types[i]).putExtra("BBS_ID", "3"));
            ((EditText) send.findViewById(R.id.et_title)).setText("类型" + types[i]);
            ((EditText) send.findViewById(R.id.et_content)).setText("正文");
            send.findViewById(R.id.rightText).performClick();
            waitUntil(send::isFinishing);
            assertEquals(String.valueOf(i + 1), newest().get("type"));
        }
        final ListView latest = tab(forum("3", true), BBSNewsFm.class);
        waitUntil(() -> rows(latest) >= 3);
        for (int i = 0; i < types.length; i++) {
            // The latest tab lists newest first, so row 0 is 争鸣 and row 2 is 病例.
            assertEquals(types[types.length - 1 - i], text(row(latest, i), R.id.tv_post_type));
        }
    }

    @Test
    public void onlyAnAdminGetsTheLongPressDeleteAndTheServerRefusesOthers() throws Exception {
        signIn("13800000004");
        // A post by doctor 1 in forum 2, dated 100 seconds ahead so it tops the latest tab.
        Map<String, Object> row = post(2, 1, "别人删不了的帖", "2", System.currentTimeMillis() + 100000);
        final ListView latest = tab(forum("2", false), BBSNewsFm.class);
        waitUntil(() -> rows(latest) > 0);
        assertEquals("别人删不了的帖", text(row(latest, 0), R.id.tv_title));
        // Doctor 4 gets no long-click listener on the row at all.
        assertNull(Shadows.shadowOf((View) row(latest, 0).findViewById(R.id.item_layout)).getOnLongClickListener());
        // Posted straight to the server: doctor 4's delete leaves the post in place, and doctor
        // 3's removes it.
        send("bbs/post/delete.json", "doctorId", "4", "postId", String.valueOf(row.get("id")));
        assertNotNull(store().find("posts", "id", row.get("id")));
        send("bbs/post/delete.json", "doctorId", "3", "postId", String.valueOf(row.get("id")));
        assertNull(store().find("posts", "id", row.get("id")));
    }
}
