/*
 * Tests the home shell and its nearby screens under Robolectric as doctor 8101, against the stub
 * server's shared Store. Covered are tab switching and the unread badge, the feed's case-notice
 * sections, banners and hot items, the me tab, and team invitations in the message centre. Also
 * covered are the web and image viewers, the image chooser, pushed notices and background chat
 * notifications. setUp reseeds three case notices and signs in; tearDown removes added training
 * articles and logs out of IM. Assertions mostly bind list rows through row and consume started
 * activities through opened.
 */
package cn.melbelia.home;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.jauker.widget.BadgeView;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMStandIn;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.model.EventUnreadnum;
import cn.melbelia.TIM.utils.PushUtil;
import cn.melbelia.TestApp;
import cn.melbelia.bean.EventImageChoose;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.dialog.ShareDialog;
import cn.melbelia.fragment.HomeInfoFm;
import cn.melbelia.fragment.MsgSystemFm;
import cn.melbelia.fragment.MsgTeamFm;
import cn.melbelia.ui.CaseBrainstormingUI;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.DoctorBbsUI;
import cn.melbelia.ui.FeedBackUI;
import cn.melbelia.ui.HomeUI;
import cn.melbelia.ui.ImageChooseUI;
import cn.melbelia.ui.ImageUI;
import cn.melbelia.ui.InfoEditUI;
import cn.melbelia.ui.MyBalanceUI;
import cn.melbelia.ui.MyDiscountUI;
import cn.melbelia.ui.MyInfoMsgUI;
import cn.melbelia.ui.MySettingUI;
import cn.melbelia.ui.MyTeamUI;
import cn.melbelia.ui.MyWalletUI;
import cn.melbelia.ui.PayConfirmUI;
import cn.melbelia.ui.PostDetailsUI;
import cn.melbelia.ui.SearchUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.ui.TrainingUI;
import cn.melbelia.ui.WebUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Home shell, feed, me tab, messages, viewers and notices, as doctor 8101 (周杰), whose notices each test sets afresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The stub server's shared Store. Tests insert rows into it and the app reads them back
     * through the API, so changes made here are seen on the next load.
     */
    private Store store;
    /**
     * Articles inserted by article(), removed in tearDown so they do not stay in the hot list for
     * later tests.
     */
    private final List<Map<String, Object>> added = new ArrayList<>();
    /**
     * JUnit creates a new instance per test, so this restarts at 0; caseNotice pre-increments it,
     * giving minutes 01, 02, 03 in setUp.
     */
    private int minute;

    @Before
    public void setUp() throws Exception {
        store = TestApp.server().store;
        // Removes notices for every doctor whose id text starts with 810, not only 8101, so counts
        // are not affected by notices left behind by other tests.
        store.table("notices").removeIf(n -> String.valueOf(n.get("doctorId")).startsWith("810"));
        // Seeds two notices for case 8101, one read (status 1) and one unread, plus one unread
        // notice for case 8102. The feed tests therefore expect a count of 1 in each section.
        caseNotice("11", 8101, "8101", "已阅", "1");
        caseNotice("11", 8101, "8101", "请补充眼压结果", "0");
        caseNotice("15", 8102, "8102", "邀请您参与病例研讨", "0");
        // Signs in after seeding so the first feed load already sees these notices.
        TestApp.signIn("13800008101");
    }

    @After
    public void tearDown() {
        // Only rows recorded in added are removed; tests that add purchases undo those themselves.
        store.table("training_articles").removeAll(added);
        TIMManager.getInstance().logout(null);
    }

    /**
     * Every notice is addressed to 8101; owner and caseId only set ownerId, bizzId and postId.
     */
    private void caseNotice(String type, int owner, String caseId, String message, String status) {
        // ++minute runs before formatting, so the first call yields 08:01:00 and later calls sort
        // after it.
        store.insert("notices", Store.row("doctorId", 8101, "noticeType", type, "title", "病例消息", "date", String.format("2026-12-01 08:%02d:00", ++minute),
                "status", status, "bizzId", caseId, "ownerId", owner,
                "content", Store.row("message", message, "nickname", "吴刚", "fromDoctorId", "8102", "postId", caseId, "sourceDoctor", "吴刚")));
    }

    private HomeUI home() throws Exception {
        // Waits until the feed has more than two adapter entries and its loading overlay is gone;
        // callers treat that as fully loaded.
        HomeUI home = TestApp.start(HomeUI.class, null);
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabGroup);
        assertEquals(tabs.getChildAt(0).getWidth(), tabs.getChildAt(2).getWidth()); // 消息's frame, badged while the bar is measured
        TestApp.waitUntil(() -> list(home).getAdapter().getCount() > 2 && loading(home) == View.GONE);
        return home;
    }

    private static int loading(Activity home) {
        // loading_layout sits beside exList inside its parent, so it is looked up from that
        // parent.
        return ((View) home.findViewById(R.id.exList).getParent()).findViewById(R.id.loading_layout).getVisibility();
    }

    private static ListView list(Activity home) {
        return ((PullToRefreshListView) home.findViewById(R.id.exList)).getRefreshableView();
    }

    /** The list's row whose TextView of that id shows the text, bound as the list binds it; null if none. */
    private static View row(ListView list, int textId, String text) {
        // Binds a fresh view at every position, headers included, with a null convertView, so the
        // result follows the adapter's current data; the first match wins.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            TextView view = (TextView) row.findViewById(textId);
            if (view != null && text.equals(view.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    private static Intent opened(Activity from, Class<?> screen) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // started activity in order and a second call for one click finds nothing.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull(screen.getSimpleName() + " not opened", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void tabsSwitchPagesTrainingOpensItsScreenAndChatBadgeCountsUnread() throws Exception {
        HomeUI home = home();
        ViewGroup tabs = (ViewGroup) home.findViewById(R.id.tabGroup);
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewPage);
        tabs.getChildAt(3).performClick();
        assertEquals(2, pager.getCurrentItem());
        tabs.getChildAt(1).performClick();
        opened(home, TrainingUI.class);
        assertEquals(2, pager.getCurrentItem());
        home.findViewById(R.id.tabChat).performClick();
        assertEquals(1, pager.getCurrentItem());

        View tabChat = home.findViewById(R.id.tabChat);
        EventUnreadnum unread = new EventUnreadnum();
        // 120 is over the badge's display limit, so it reads 99+; posting 0 afterwards hides the
        // badge instead of showing 0.
        unread.setNum(120);
        EventBus.getDefault().post(unread);
        assertEquals("99+", badge(tabChat));
        unread.setNum(0);
        EventBus.getDefault().post(unread);
        assertEquals(View.GONE, badgeView(tabChat).getVisibility());
    }

    /** The BadgeView set on a view (it wraps the view in a FrameLayout next to the badge). */
    private static TextView badgeView(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof BadgeView) {
                return (TextView) parent.getChildAt(i);
            }
        }
        throw new AssertionError("no badge");
    }

    private static String badge(View target) {
        return badgeView(target).getText().toString();
    }

    @Test
    public void feedShowsBannersSectionsAndHotItemsAndItsButtonsOpenTheirScreens() throws Exception {
        HomeUI home = home();
        // The count reflects unread notices only: one of the two seeded for case 8101 is already
        // read, so 1.
        TextView myCase = (TextView) row(list(home), R.id.tv_title, "我的病例").findViewById(R.id.tv_count);
        assertEquals("1", myCase.getText().toString());
        assertEquals("1", ((TextView) row(list(home), R.id.tv_title, "参与研讨").findViewById(R.id.tv_count)).getText().toString());
        // An open section row shows the sender's nickname and the message joined by a full-width
        // colon.
        assertNotNull(row(list(home), R.id.tv_msg, "吴刚：请补充眼压结果"));
        assertNull("参与研讨 starts closed", row(list(home), R.id.tv_msg, "邀请您参与病例研讨"));
        assertNotNull(row(list(home), R.id.tv_title, "热门"));

        // A tap closes 我的病例 and it stays closed while the list binds its rows again.
        row(list(home), R.id.tv_title, "我的病例").findViewById(R.id.rl_click).performClick();
        TestApp.settle();
        assertNull(row(list(home), R.id.tv_msg, "吴刚：请补充眼压结果"));
        row(list(home), R.id.tv_title, "参与研讨").findViewById(R.id.rl_click).performClick();
        assertNotNull(row(list(home), R.id.tv_msg, "邀请您参与病例研讨"));

        // Pull to refresh shows what the server holds now.
        caseNotice("11", 8101, "8101", "视野检查已上传", "0");
        ((PullToRefreshListView) home.findViewById(R.id.exList)).setRefreshing();
        TestApp.waitUntil(() -> "2".equals(((TextView) row(list(home), R.id.tv_title, "我的病例").findViewById(R.id.tv_count)).getText().toString()));

        ViewGroup banner = (ViewGroup) home.findViewById(R.id.banner2);
        ViewPager pages = (ViewPager) banner.getChildAt(0);
        // The upper banner has one page for each advert whose adPosition is 10.
        assertEquals(store.findAll("advertise", "adPosition", "10").size(), pages.getAdapter().getCount());
        pages.getChildAt(0).performClick();
        // The opened URL is taken from the store's advert at the pager's current item, so page
        // order must follow the store's order.
        assertEquals(store.findAll("advertise", "adPosition", "10").get(pages.getCurrentItem()).get("url"), opened(home, WebUI.class).getStringExtra("URL"));
        ViewGroup cb = (ViewGroup) home.findViewById(R.id.banner);
        // getRealCount counts the lower banner's own pages, 2, rather than the adapter's getCount.
        assertEquals(2, ((com.bigkoo.convenientbanner.CBPageAdapter<?>) ((ViewPager) cb.getChildAt(0)).getAdapter()).getRealCount());

        home.findViewById(R.id.patient_center).performClick();
        opened(home, CaseBrainstormingUI.class);
        home.findViewById(R.id.forum).performClick();
        opened(home, DoctorBbsUI.class);
        home.findViewById(R.id.myhome).performClick();
        // myhome opens TrainingUI with DEFAULT_SELECT 1; the fallback 0 would mean the extra was
        // missing.
        assertEquals(1, opened(home, TrainingUI.class).getIntExtra("DEFAULT_SELECT", 0));
        home.findViewById(R.id.rightSearch).performClick();
        assertEquals(SearchUI.TYPE_POST, opened(home, SearchUI.class).getSerializableExtra(SearchUI.TYPE));
        home.findViewById(R.id.rightShare).performClick();
        // The share button opens a ShareDialog rather than starting an activity.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    /**
     * Inserts a published lecture article with hits above 100000, one higher for each call, so
     * added articles get distinct, high hit counts. Each one is recorded for tearDown.
     */
    private Map<String, Object> article(double fees, String title) {
        Map<String, Object> article = store.insert("training_articles", Store.row("doctorId", 8102, "articleCategory", "1", "type", "2", "status", "2",
                "fees", fees, "title", title, "content", "讲座内容", "images", new ArrayList<>(), "video", null, "hits", 100000 + added.size(), "createDate", "2026-12-01 08:00"));
        added.add(article);
        return article;
    }

    @Test
    public void aCaseNoticeIsMarkedReadThenOpensTheCaseAndAHotPostOpensThePost() throws Exception {
        HomeUI home = home();
        row(list(home), R.id.tv_msg, "吴刚：请补充眼压结果").findViewById(R.id.rl_click).performClick();
        // The click first marks the notice read on the server and only then opens the case, so the
        // test waits for a started activity before consuming it.
        TestApp.waitUntil(() -> Shadows.shadowOf(home).peekNextStartedActivity() != null);
        assertEquals("8101", opened(home, CaseDetailsUI.class).getStringExtra("SYNERGY_ID"));
        // After the click, every notice about case 8101 is read, while the one about 8102 is still
        // unread.
        for (Map<String, Object> notice : store.findAll("notices", "doctorId", 8101)) {
            assertEquals("8102".equals(notice.get("bizzId")) ? "0" : "1", notice.get("status"));
        }
        // With no unread notice left, the 我的病例 count is hidden.
        assertEquals(View.GONE, row(list(home), R.id.tv_title, "我的病例").findViewById(R.id.tv_count).getVisibility());

        List<Map<String, Object>> posts = new ArrayList<>(store.table("posts"));
        // Sorts a copy of the posts by hits, highest first, so the top entry is the post expected
        // among the hot rows.
        posts.sort((a, b) -> Integer.parseInt(Store.text(b.get("hits"))) - Integer.parseInt(Store.text(a.get("hits"))));
        row(list(home), R.id.tv_title, Store.text(posts.get(0).get("title"))).findViewById(R.id.layout_body).performClick();
        assertEquals(Store.text(posts.get(0).get("id")), opened(home, PostDetailsUI.class).getStringExtra("POST_ID"));
    }

    @Test
    public void aPaidArticleOpensThePayScreenUntilBoughtAndAFreeOneOpensAtOnce() throws Exception {
        Map<String, Object> paid = article(9.9, "付费讲座");
        Map<String, Object> free = article(0, "免费讲座");
        HomeUI home = home();
        row(list(home), R.id.tv_title, "付费讲座").findViewById(R.id.layout_body).performClick();
        // An article with fees above zero that has not been bought opens PayConfirmUI with its id
        // and fees as strings; 9.9 arrives as "9.9".
        Intent pay = opened(home, PayConfirmUI.class);
        assertEquals(Store.text(paid.get("id")), pay.getStringExtra(PayConfirmUI.KEY_ID));
        assertEquals("9.9", pay.getStringExtra(PayConfirmUI.KEY_FEES));
        row(list(home), R.id.tv_title, "免费讲座").findViewById(R.id.layout_body).performClick();
        assertEquals(Store.text(free.get("id")), opened(home, TrainingArticleDetailsUI.class).getStringExtra("ARTICLE_ID"));

        // After a purchase by 8101 and a refresh, the same row opens the article directly. The
        // purchase is deleted at the end so the article counts as unpaid again.
        store.insert("training_purchases", Store.row("doctorId", "8101", "trainingId", Store.text(paid.get("id")), "price", 9.9));
        ((PullToRefreshListView) home.findViewById(R.id.exList)).setRefreshing();
        // Waits for the pull to finish so the rows are bound from the reloaded data.
        TestApp.waitUntil(() -> !((PullToRefreshListView) home.findViewById(R.id.exList)).isRefreshing());
        row(list(home), R.id.tv_title, "付费讲座").findViewById(R.id.layout_body).performClick();
        assertEquals(Store.text(paid.get("id")), opened(home, TrainingArticleDetailsUI.class).getStringExtra("ARTICLE_ID"));
        store.table("training_purchases").removeIf(p -> "8101".equals(Store.text(p.get("doctorId"))));
    }

    @Test
    public void anEmptyFeedShowsClosedSectionsWithoutCounts() throws Exception {
        // Every seeded notice is addressed to 8101, so doctor 8102 has none, and neither section
        // shows a count.
        TestApp.signIn("13800008102");
        HomeUI home = home();
        for (String section : new String[]{"我的病例", "参与研讨"}) {
            assertEquals(View.GONE, row(list(home), R.id.tv_title, section).findViewById(R.id.tv_count).getVisibility());
        }
        // No row carries the notice title, so no notice rows are bound at all.
        assertNull(row(list(home), R.id.tv_type_info, "病例消息"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aFailedBannerLoadLeavesTheBannersEmptyAndEndsThePull() throws Exception {
        // Reads ApiServer's private routes map by reflection and swaps the advert route for one
        // that fails with code -3.
        java.lang.reflect.Field field = ApiServer.class.getDeclaredField("routes");
        field.setAccessible(true);
        Map<String, ApiServer.Route> routes = (Map<String, ApiServer.Route>) field.get(ApiServer.get());
        // put returns the previous route, which the finally block restores even when an assertion
        // fails.
        ApiServer.Route banners = routes.put("common/advertise.json", request -> ApiServer.Reply.fail("-3", "服务器异常"));
        try {
            HomeUI home = home();
            ViewGroup banner = (ViewGroup) home.findViewById(R.id.banner2);
            // After the failed load the upper banner's pager has no adapter, and a pull still ends
            // instead of spinning.
            assertNull(((ViewPager) banner.getChildAt(0)).getAdapter());
            PullToRefreshListView pull = (PullToRefreshListView) home.findViewById(R.id.exList);
            pull.setRefreshing();
            TestApp.waitUntil(() -> !pull.isRefreshing());
        } finally {
            routes.put("common/advertise.json", banners);
        }
    }

    /** A text on the me tab (other pages use some of the same ids). */
    private static String me(HomeUI home, int id) {
        return ((TextView) fragment(home, HomeInfoFm.class).getView().findViewById(id)).getText().toString();
    }

    private HomeUI meTab() throws Exception {
        // Starts HomeUI without waiting for the feed, opens tab 3, and waits for HomeInfoFm to
        // have a view.
        HomeUI home = TestApp.start(HomeUI.class, null);
        ((ViewGroup) home.findViewById(R.id.tabGroup)).getChildAt(3).performClick();
        TestApp.waitUntil(() -> fragment(home, HomeInfoFm.class) != null);
        return home;
    }

    @Test
    public void meTabShowsTheDoctorsCardBalanceAndCouponsAndEachButtonOpensItsScreen() throws Exception {
        HomeUI home = meTab();
        assertEquals("周杰", me(home, R.id.tvName));
        // The expected texts depend on the store's record for doctor 8101.
        assertEquals("协同号：18101", me(home, R.id.tvXtNumber));
        assertEquals("V1.0", me(home, R.id.tvVersion));
        // The wallet balance and coupon count load asynchronously, so both are polled together.
        TestApp.waitUntil(() -> "￥120.50".equals(me(home, R.id.tvWallet)) && "1张".equals(me(home, R.id.tvDiscount)));
        // Pairs each button id on the me tab with the screen it must open.
        Object[][] buttons = {{R.id.iv_avatar, InfoEditUI.class}, {R.id.btnWallet, MyWalletUI.class}, {R.id.btnTeam, MyTeamUI.class},
                {R.id.btnBalance, MyBalanceUI.class}, {R.id.btnDiscount, MyDiscountUI.class}, {R.id.btnFeedBack, FeedBackUI.class},
                {R.id.btnSetting, MySettingUI.class}, {R.id.rightImage, MyInfoMsgUI.class}};
        for (Object[] button : buttons) {
            fragment(home, HomeInfoFm.class).getView().findViewById((Integer) button[0]).performClick();
            ShadowLooper.idleMainLooper(); // ButterKnife takes one click per main-loop turn
            opened(home, (Class<?>) button[1]);
        }
        // Each entry gives a button, the article page its URL must end with, and the title WebUI
        // must receive.
        Object[][] pages = {{R.id.btnHelp, "4.jhtml", "帮助中心"}, {R.id.btnAbout, "2.jhtml", "关于我们"}, {R.id.btProtocol, "3.jhtml", "用户协议"}};
        for (Object[] page : pages) {
            fragment(home, HomeInfoFm.class).getView().findViewById((Integer) page[0]).performClick();
            ShadowLooper.idleMainLooper();
            Intent web = opened(home, WebUI.class);
            assertTrue(web.getStringExtra("URL").endsWith("/view/article/" + page[1]));
            assertEquals(page[2], web.getStringExtra("TITLE_ACTIONBAR"));
        }
        // The version button starts no activity.
        fragment(home, HomeInfoFm.class).getView().findViewById(R.id.btnVersion).performClick();
        assertNull(Shadows.shadowOf(home).getNextStartedActivity());
    }

    /**
     * Adds a pending membership row (operate 0) and a team invitation notice from the doctor with
     * id from. The minute digit is from % 10, so 8102 gives 10:02 and 1 gives 10:01.
     */
    private Map<String, Object> invite(int from, String nickname) {
        store.insert("teamMembers", Store.row("doctorId", from, "targetId", 8101, "type", "1", "operate", 0));
        return store.insert("notices", Store.row("doctorId", 8101, "noticeType", "2", "title", "团队邀请", "date", "2026-12-05 10:0" + from % 10 + ":00",
                "status", "0", "bizzId", String.valueOf(from), "ownerId", null, "content", Store.row("message", "邀请您加入TA的团队",
                        "nickname", nickname, "avatar", "", "hospital", "北京协和医院", "department", "眼科",
                        "fromDoctorId", String.valueOf(from), "targetId", "8101", "teamType", "1")));
    }

    @Test
    public void messageCentreListsSystemAndTeamNoticesAndAnInvitationIsAcceptedOrIgnored() throws Exception {
        // Clears memberships aimed at 8101 so that exactly the two added by invite are present.
        store.table("teamMembers").removeIf(m -> "8101".equals(Store.text(m.get("targetId"))));
        store.insert("notices", Store.row("doctorId", 8101, "noticeType", "1", "title", "审核通过", "date", "2026-12-04 09:00:00",
                "status", "0", "bizzId", "", "ownerId", null, "content", Store.row("message", "您的资料已通过审核")));
        Map<String, Object> accepted = invite(8102, "吴刚");
        Map<String, Object> ignored = invite(1, "王明");
        MyInfoMsgUI centre = TestApp.start(MyInfoMsgUI.class, null);
        // Waits for the team fragment's view, then lets both fragments finish loading.
        TestApp.waitUntil(() -> fragment(centre, MsgTeamFm.class) != null);
        TestApp.settle();
        ListView system = (ListView) fragment(centre, MsgSystemFm.class).getView().findViewById(R.id.listview);
        assertEquals("您的资料已通过审核", ((TextView) row(system, R.id.tvTitle, "审核通过").findViewById(R.id.tvMsg)).getText().toString());

        ListView team = (ListView) fragment(centre, MsgTeamFm.class).getView().findViewById(R.id.listview);
        // Accepting and ignoring are checked on both the row label and the maps invite returned:
        // status 1 for accepted, 2 for ignored.
        row(team, R.id.tvName, "吴刚").findViewById(R.id.btnAgreed).performClick();
        TestApp.waitUntil(() -> "已添加".equals(status(team, "吴刚")));
        row(team, R.id.tvName, "王明").findViewById(R.id.btnIgnore).performClick();
        TestApp.waitUntil(() -> "已忽略".equals(status(team, "王明")));
        assertEquals("1", accepted.get("status"));
        assertEquals("2", ignored.get("status"));
        // Of the two memberships inserted, only the accepted one remains, with operate changed
        // from 0 to 1.
        List<Map<String, Object>> members = store.findAll("teamMembers", "targetId", 8101);
        assertEquals(1, members.size());
        assertEquals("8102 1", members.get(0).get("doctorId") + " " + members.get(0).get("operate"));
    }

    private static Fragment fragment(android.support.v4.app.FragmentActivity screen, Class<?> type) {
        // Returns the first fragment of that type that already has a view; callers poll until this
        // is non-null.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.getView() != null) {
                return fragment;
            }
        }
        return null;
    }

    private static String status(ListView team, String name) {
        return ((TextView) row(team, R.id.tvName, name).findViewById(R.id.tvStatus)).getText().toString();
    }

    @Test
    public void webPageImageTapOpensTheImageViewer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebUI.class);
        // The URL keeps its double slash, and the WebView must load it unchanged.
        intent.putExtra("URL", "http://api.example/xietong/api//view/article/4.jhtml");
        intent.putExtra("TITLE_ACTIONBAR", "帮助中心");
        WebUI web = TestApp.start(WebUI.class, intent);
        assertEquals("帮助中心", ((TextView) web.findViewById(R.id.titleText)).getText().toString());
        android.webkit.WebView view = (android.webkit.WebView) web.findViewById(R.id.webView);
        assertEquals("http://api.example/xietong/api//view/article/4.jhtml", Shadows.shadowOf(view).getLastLoadedUrl());
        // imagelistner is the name under which WebUI registers its JavaScript bridge; calling
        // openImage directly plays the part of a tap on an image in the page.
        WebUI.JavascriptInterface bridge = (WebUI.JavascriptInterface) Shadows.shadowOf(view).getJavascriptInterface("imagelistner");
        bridge.openImage("http://api.example/files/eye.png");
        ImageUI image = (ImageUI) TestApp.next(web);
        assertEquals("http://api.example/files/eye.png", image.getIntent().getStringExtra("img"));
        // The viewer shows the image in a zoomable PhotoView.
        assertTrue(image.findViewById(R.id.imageView2) instanceof PhotoView);
    }

    /** The device's pictures, as MediaStore lists them. */
    public static class Pictures extends ContentProvider {
        /**
         * Shared across tests; the chooser test clears it before filling it.
         */
        static final ArrayList<String> PATHS = new ArrayList<>();

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Returns the same rows for any query, ignoring projection, selection and sort, with
            // only the DATA column.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            for (String path : PATHS) {
                cursor.addRow(new Object[]{path});
            }
            return cursor;
        }
    }

    /**
     * Keeps the last EventImageChoose posted while it is registered.
     */
    public static class Chosen {
        EventImageChoose event;

        @Subscribe
        public void onEvent(EventImageChoose event) {
            this.event = event;
        }
    }

    @Test
    public void imagesAreChosenUpToTheCallersMaximumAndHandedBack() throws Exception {
        // Writes three 20480-byte files into a DCIM/Camera folder under the cache directory; their
        // paths are the provider's rows.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        dir.mkdirs();
        Pictures.PATHS.clear();
        for (String name : new String[]{"a.jpg", "b.jpg", "c.jpg"}) {
            File file = new File(dir, name);
            Files.write(file.toPath(), new byte[20 * 1024]);
            Pictures.PATHS.add(file.getPath());
        }
        // Registers Pictures under MediaStore's authority so the chooser's image query reaches it,
        // and reports external storage as mounted.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ImageChooseUI.class);
        // The event passes 2 as the limit the toast below enforces, with no preselected paths.
        intent.putExtra(ImageChooseUI.CHOOSE_EVENT, new EventImageChoose("IMAGE_CHOOSE_FINISH", 0, 2, new ArrayList<String>()));
        ImageChooseUI chooser = TestApp.start(ImageChooseUI.class, intent);
        GridView grid = (GridView) chooser.findViewById(R.id.gridview);
        TestApp.waitUntil(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        ListView folders = (ListView) chooser.findViewById(R.id.listview);
        // Three images in one directory give two folder entries.
        assertEquals(2, folders.getAdapter().getCount());
        // Ticking a third image after two hits the limit and shows the toast; the first two stay
        // chosen.
        for (int i = 0; i < 3; i++) {
            grid.getAdapter().getView(i, null, grid).findViewById(R.id.check).performClick();
        }
        assertEquals("您最多只能选择2张图片", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        Chosen chosen = new Chosen();
        EventBus.getDefault().register(chosen);
        // The subscriber is registered only around the confirm click and unregistered in finally.
        // The event is read right after the click, so delivery must happen during it.
        try {
            chooser.findViewById(R.id.rightText).performClick();
        } finally {
            EventBus.getDefault().unregister(chosen);
        }
        assertEquals("IMAGE_CHOOSE_FINISH", chosen.event.key);
        // Paths come back in grid order, the first two of the three.
        assertEquals(Pictures.PATHS.subList(0, 2), chosen.event.paths);
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void pushedNoticesAreKeptForTheDoctorCountedOnTheBadgeAndDeletedOnRead() throws Exception {
        HomeUI home = meTab();
        // Team notice count before delivery, so the wait can expect exactly one more.
        int team = NoticeHelper.getInstance().getNoticeCount("2");
        String cid = PushManager.getInstance().getClientid(home);
        // Two payloads are delivered to this device's client id, one with noticeType 1 and one
        // with noticeType 2.
        assertTrue(PushManager.deliver(cid, "{\"noticeType\":\"1\",\"title\":\"系统消息\",\"content\":\"今晚系统维护\"}".getBytes("UTF-8")));
        assertTrue(PushManager.deliver(cid, ("{\"noticeType\":\"2\",\"title\":\"团队邀请\",\"message\":\"邀请您加入TA的团队\","
                + "\"nickname\":\"吴刚\",\"fromDoctorId\":\"8102\",\"targetId\":\"8101\"}").getBytes("UTF-8")));
        TestApp.waitUntil(() -> NoticeHelper.getInstance().getNoticeCount("2") == team + 1 && NoticeHelper.getInstance().getNoticeCount("1") > 0);
        // The badge on the me tab's message button equals the stored system notice count.
        assertEquals(String.valueOf(NoticeHelper.getInstance().getSystemMsgNoticeCount()), badge(home.findViewById(R.id.rightImage)));

        MyInfoMsgUI centre = TestApp.start(MyInfoMsgUI.class, null);
        // Opening the message centre deletes the system notices and hides their dot, while the
        // team dot stays until tab 1 is selected.
        assertEquals(0, NoticeHelper.getInstance().getNoticeCount("1"));
        assertEquals(View.GONE, centre.findViewById(R.id.pointSystem).getVisibility());
        assertEquals(View.VISIBLE, centre.findViewById(R.id.pointTeam).getVisibility());
        ((android.support.design.widget.TabLayout) centre.findViewById(R.id.tabview)).getTabAt(1).select();
        assertEquals(0, NoticeHelper.getInstance().getNoticeCount("2"));
        assertEquals(View.GONE, centre.findViewById(R.id.pointTeam).getVisibility());
    }

    @Test
    public void aChatMessageFromSomeoneElseIsNotifiedOnlyWhileTheAppIsInTheBackground() throws Exception {
        // Initialises the IM message hub and the push helper before the activity starts, so
        // incoming messages reach the notification code.
        MessageEvent.getInstance().init(new TIMUserConfig());
        PushUtil.getInstance();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        ActivityController<HomeUI> home = Robolectric.buildActivity(HomeUI.class).setup();
        send("在吗");
        // While HomeUI is in the foreground, a message from 8102 posts no notification with id 1.
        assertNull(Shadows.shadowOf(notifications).getNotification(1));
        // Pausing then stopping the activity puts the app in the background for the next message.
        home.pause().stop();
        send("明天的会诊改到下午");
        Notification notification = Shadows.shadowOf(notifications).getNotification(1);
        assertNotNull(notification);
        // Notification 1 shows the sender's display name and the message text, and its content
        // intent reopens HomeUI.
        assertEquals("普晴医生", Shadows.shadowOf(notification).getContentTitle().toString());
        assertEquals("明天的会诊改到下午", Shadows.shadowOf(notification).getContentText().toString());
        assertEquals(HomeUI.class.getName(), Shadows.shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    private static void send(String words) throws Exception {
        // Builds a one-element text message, injects it as sent by doctor8102 to doctor8101 in a
        // C2C conversation, then settles so listeners run before the caller asserts.
        TIMMessage message = new TIMMessage();
        TIMTextElem text = new TIMTextElem();
        text.setText(words);
        message.addElement(text);
        TIMStandIn.sendAs("doctor8102", TIMConversationType.C2C, "doctor8101", message);
        TestApp.settle();
    }
}
