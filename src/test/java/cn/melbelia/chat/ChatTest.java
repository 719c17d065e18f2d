/*
 * Robolectric tests that drive the doctor app's conversation list, chat screen and post-forwarding
 * screens, plus the static helpers that FriendsTest imports. Each test signs in a seeded account,
 * injects or reads IM messages per owner, conversation type and peer through TIMStandIn, and sets
 * up screens through TestApp or ActivityControllers. List rows are rebuilt straight from adapters.
 * TestApp.waitUntil polls for asynchronous loads before anything is asserted. After every test the
 * IM session is logged out, so each sign-in starts without a previous session.
 */
package cn.melbelia.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;
import com.tencent.imsdk.*;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.model.MessageFactory;
import cn.melbelia.TestApp;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.ui.*;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import static com.tencent.imsdk.TIMConversationType.C2C;
import static com.tencent.imsdk.TIMConversationType.Group;
import static org.junit.Assert.*;

/** The conversation list, the chat, forwarding a post; and the helpers of the area's tests. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {
    /**
     * Runs after every test, including failing ones, so a session left by one test never leaks
     * into the next test's signIn. The null callback means the logout result is not observed.
     */
    @After
    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    /**
     * Builds an unsent message holding exactly one text element, the shape that lastText casts
     * element 0 back to.
     */
    static TIMMessage text(String text) {
        TIMMessage message = new TIMMessage();
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        message.addElement(elem);
        return message;
    }

    /**
     * Returns null for an empty conversation rather than throwing. Callers poll this inside
     * waitUntil until a sent message shows up.
     */
    static TIMMessage last(String owner, TIMConversationType type, String peer) {
        List<TIMMessage> messages = TIMStandIn.getMessages(owner, type, peer);
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    /**
     * Casts element 0 to a text element, so calling this on a conversation whose last message is a
     * post card would throw ClassCastException.
     */
    static String lastText(String owner, TIMConversationType type, String peer) {
        TIMMessage message = last(owner, type, peer);
        return message == null ? null : ((TIMTextElem) message.getElement(0)).getText();
    }

    /** The first visible view of that class under root. */
    static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: root itself wins before any child. A matching view that isn't
        // VISIBLE is skipped, but its children are still searched.
        if (type.isInstance(root) && root.getVisibility() == View.VISIBLE) {
            return type.cast(root);
        }
        // A view that isn't a ViewGroup fails the loop condition at once, so leaves only test
        // themselves.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        // Returns null when nothing matches; the badge assertion after deleting a conversation
        // depends on this.
        return null;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Row position of a list as its adapter (headers included) makes it. */
    static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new row on each call, so two calls for
        // the same position give different view objects.
        return list.getAdapter().getView(position, null, list);
    }

    static ListView pullList(View root) {
        // Unwraps the pull-to-refresh widget with id listview to its inner ListView, which holds
        // the adapter and the empty view.
        return ((PullToRefreshListView) root.findViewById(R.id.listview)).getRefreshableView();
    }

    /** Clicks view id of the first row whose textId starts with text. */
    static void click(ListView list, int textId, String text, int id) {
        // Rows without a textId view, such as headers, are skipped. Only the first row whose text
        // starts with the prefix is clicked; if none matches, AssertionError.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = row(list, i);
            if (row.findViewById(textId) != null && text(row, textId).startsWith(text)) {
                row.findViewById(id).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /**
     * The form must already be URL-encoded, as in "doctorId=6104&friends=1". setDoOutput(true)
     * makes HttpURLConnection send a POST, and the "\\A" delimiter makes Scanner return the whole
     * response body as one token.
     */
    static String post(String route, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.server().address() + "/api/" + route).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void theListShowsPeerLastMessageAndUnreadThenTheChatRepliesAndDeletingClearsTheBadge() throws Exception {
        TestApp.signIn("13800006102");
        // Deletes every conversation left on this account, so the list later holds exactly the one
        // row the waits below expect.
        for (TIMConversation earlier : TIMManagerExt.getInstance().getConversationList()) {
            TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(earlier.getType(), earlier.getPeer());
        }
        MessageEvent.getInstance().init(new TIMUserConfig());
        TIMStandIn.sendAs("doctor6101", C2C, "doctor6102", text("明天会诊"));
        TIMStandIn.sendAs("doctor6101", C2C, "doctor6102", text("请看一下病例"));
        ActivityController<HomeUI> homeController = Robolectric.buildActivity(HomeUI.class).setup();
        HomeUI home = homeController.get();
        // Fragment index 1 of HomeUI is used as the chat tab. Its session list is the child
        // fragment tagged "HomeChatFm.session".
        Fragment chat = home.getSupportFragmentManager().getFragments().get(1);
        Fragment session = chat.getChildFragmentManager().findFragmentByTag("HomeChatFm.session");
        final RecyclerView list = (RecyclerView) session.getView().findViewById(R.id.recycler_view);
        // The list redraws itself a few seconds after it shows (names may come after the rows): time moves on.
        TestApp.waitUntil(() -> {
            // Each poll advances main-looper time by 100 ms, so the list's delayed redraw and the
            // late-loading names can run while the test waits.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return list.getChildCount() == 1 && "陈静".equals(text(list.getChildAt(0), R.id.tvName));
        });
        View row = list.getChildAt(0);
        assertEquals("请看一下病例", text(row, R.id.tvMsg));
        // Both messages from doctor6101 are still unread, so the row count and the home badge both
        // read 2.
        assertEquals("2", text(row, R.id.unread_num));
        assertEquals("2", find(home.getWindow().getDecorView(), BadgeView.class).getText().toString());

        // The tap only records the intent in the shadow. The chat is then built with its own
        // controller so it can be paused, stopped and destroyed before returning to the list.
        row.findViewById(R.id.ll_main).performClick();
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        ActivityController<ChatActivity> controller = Robolectric.buildActivity(ChatActivity.class, intent).setup();
        final ListView messages = (ListView) controller.get().findViewById(R.id.chat_list);
        TestApp.waitUntil(() -> messages.getAdapter().getCount() == 2);
        ((EditText) controller.get().findViewById(R.id.chat_input)).setText("收到");
        controller.get().findViewById(R.id.chat_btn_send).performClick();
        TestApp.waitUntil(() -> "收到".equals(lastText("doctor6101", C2C, "doctor6102")));
        // After the reply, doctor6102's side of the conversation is read, while doctor6101 has
        // exactly one unread message: the reply.
        assertEquals(0, TIMStandIn.getUnreadNum("doctor6102", C2C, "doctor6101"));
        assertEquals(1, TIMStandIn.getUnreadNum("doctor6101", C2C, "doctor6102"));
        controller.pause().stop().destroy();

        TIMStandIn.sendAs("doctor6101", C2C, "doctor6102", text("好的"));
        // A new message from the same peer updates the single existing row instead of adding one,
        // and the badge drops to the one unread message.
        TestApp.waitUntil(() -> list.getChildCount() == 1 && "好的".equals(text(list.getChildAt(0), R.id.tvMsg)));
        assertEquals("1", find(home.getWindow().getDecorView(), BadgeView.class).getText().toString());
        // Moves the looper five seconds ahead so that pending delayed work on the list runs before
        // the delete view is tapped.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        list.getChildAt(0).findViewById(R.id.delete).performClick();
        TestApp.waitUntil(() -> list.getChildCount() == 0);
        // Deleting the conversation also removes its local messages. With nothing unread, no
        // visible BadgeView is left, so find returns null.
        assertTrue(TIMStandIn.getMessages("doctor6102", C2C, "doctor6101").isEmpty());
        assertNull(find(home.getWindow().getDecorView(), BadgeView.class));
        // New peers, not friends, get reused row views: each row shows its own peer's name, or its id while none has loaded.
        TIMStandIn.sendAs("doctor6103", C2C, "doctor6102", text("周三手术"));
        TestApp.waitUntil(() -> list.getChildCount() == 1 && "周婷".equals(text(list.getChildAt(0), R.id.tvName)));
        TIMStandIn.sendAs("doctor6199", C2C, "doctor6102", text("你好"));
        TestApp.waitUntil(() -> list.getChildCount() == 2);
        // The rows are matched by their message text, not by position, because only the name shown
        // per row is checked, not the order of the rows.
        for (int i = 0; i < 2; i++) assertEquals("你好".equals(text(list.getChildAt(i), R.id.tvMsg)) ? "doctor6199" : "周婷", text(list.getChildAt(i), R.id.tvName));
        homeController.pause().stop().destroy();
    }

    @Test
    public void theOtherDoctorOpensTheChatFromTheProfileAndSeesTheMessages() throws Exception {
        // The message is sent before this account signs in, so it sits unread (count 1) until the
        // chat is opened from the profile.
        TIMStandIn.sendAs("doctor6103", C2C, "doctor6101", text("周三手术"));
        TestApp.signIn("13800006101");
        // The message type value opens the profile in the mode that has btnToChat, which is tapped
        // below.
        Intent intent = new Intent().putExtra("DOCTOR_ID", "6103").putExtra(DoctorDetailsUI.TYPE_KEY, DoctorDetailsUI.TYPE_VALUE_MESSAGE);
        DoctorDetailsUI profile = TestApp.start(DoctorDetailsUI.class, intent);
        TestApp.waitUntil(() -> "周婷".equals(text(profile.getWindow().getDecorView(), R.id.tvName)));
        assertEquals(1, TIMStandIn.getUnreadNum("doctor6101", C2C, "doctor6103"));
        profile.findViewById(R.id.btnToChat).performClick();
        ChatActivity chat = (ChatActivity) TestApp.next(profile);
        final ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        TestApp.waitUntil(() -> messages.getAdapter().getCount() == 1);
        assertEquals("周婷", text(chat.getWindow().getDecorView(), R.id.titleText));
        assertEquals(0, TIMStandIn.getUnreadNum("doctor6101", C2C, "doctor6103"));
    }

    static TranspondUI forward(String title) throws Exception {
        TestApp.signIn("13800000003");
        // The title is spliced into the JSON literal unescaped, so it must not contain a quote or
        // backslash. The content and image values are the fixed ones that assertCard expects.
        PostDetailsBean.PostInfo post = JsonUtil.getBean("{\"title\":\"" + title + "\",\"content\":\"<p>眼压控制</p>\",\"image\":[\"http://img/1.jpg\"]}",
                PostDetailsBean.PostInfo.class);
        return TestApp.start(TranspondUI.class, new Intent().putExtra(TranspondUI.POST, post));
    }

    /** owner's last message with peer is a post card: title, content and image, in that order. */
    static void assertCard(String owner, TIMConversationType type, String peer, String title) {
        // Expects three custom elements in the order title, content, image, each carried in its
        // desc field. A null card, when nothing was sent, fails with NullPointerException, so
        // callers wait for last() first.
        TIMMessage card = last(owner, type, peer);
        assertEquals(title, ((TIMCustomElem) card.getElement(0)).getDesc());
        assertEquals("<p>眼压控制</p>", ((TIMCustomElem) card.getElement(1)).getDesc());
        assertEquals("http://img/1.jpg", ((TIMCustomElem) card.getElement(2)).getDesc());
        assertEquals("[论坛帖子]", MessageFactory.getMessage(card).getSummary());
    }

    @Test
    public void sharingSaysNoClientIsInstalledAndAFriendGetsThePostAsACard() throws Exception {
        TranspondUI forward = forward("青光眼随访");
        int[] buttons = {R.id.btnWechat, R.id.btnQQ, R.id.btnSina};
        String[] toasts = {"您没有安装微信", "您没有安装QQ", "您没有安装微博"};
        for (int i = 0; i < 3; i++) {
            forward.findViewById(buttons[i]).performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            // Turns the main looper between taps so each share button's click is handled before
            // the next one.
            ShadowLooper.idleMainLooper();
        }
        forward.findViewById(R.id.btnFriend).performClick();
        TranspondFriendUI friends = (TranspondFriendUI) TestApp.next(forward);
        final ListView list = (ListView) friends.findViewById(R.id.listview);
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 2);
        row(list, 1).findViewById(R.id.item_layout).performClick();
        click(list, R.id.tvName, "李华", R.id.item_layout);
        ChatActivity chat = (ChatActivity) TestApp.next(friends);
        // Choosing the friend opens the chat and finishes the friend picker.
        assertTrue(friends.isFinishing());
        // The card is checked in doctor2's conversation with doctor3, the pair this forwarding
        // flow writes to.
        TestApp.waitUntil(() -> last("doctor2", C2C, "doctor3") != null);
        assertCard("doctor2", C2C, "doctor3", "青光眼随访");
        final ListView shown = (ListView) chat.findViewById(R.id.chat_list);
        TestApp.waitUntil(() -> shown.getAdapter().getCount() == 1);
        assertEquals("青光眼随访", text(row(shown, 0), R.id.tv_title));
    }

    @Test
    public void theGroupTabsListMyGroupsByCategoryAndAGroupGetsThePost() throws Exception {
        TranspondUI forward = forward("角膜移植术后");
        forward.findViewById(R.id.btnGroup).performClick();
        TranspondGroupUI groups = (TranspondGroupUI) TestApp.next(forward);
        HomeAdapter tabs = (HomeAdapter) ((ViewPager) groups.findViewById(R.id.viewpager)).getAdapter();
        final ListView none = pullList(tabs.getFragment(1).getView());
        // The empty view is attached only after the tab's load finishes, so the test waits for it
        // before reading its hint.
        TestApp.waitUntil(() -> none.getEmptyView() != null);
        assertEquals("该分类没有群组", text(none.getEmptyView(), R.id.hintText));
        assertTrue(none.getEmptyView().isShown());
        final ListView list = pullList(tabs.getFragment(0).getView());
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("眼科交流群", text(row(list, 0), R.id.tvName));
        row(list, 0).findViewById(R.id.item_layout).performClick();
        // The screen started by the tap is created, but only the group message it produces is
        // checked.
        TestApp.next(groups);
        TestApp.waitUntil(() -> last("doctor1", Group, "group6101") != null);
        assertCard("doctor1", Group, "group6101", "角膜移植术后");
    }
}
