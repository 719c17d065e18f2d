/*
 * Drives the app's group chat, @-pick, push and IM notification screens under Robolectric, signing
 * in through TestApp, clicking real views and waiting with TestApp.waitUntil until each step
 * lands. Results are checked on both sides: the stub server's chatGroups rows, and the IM
 * membership and messages kept by TIMStandIn. Row lookup, clicks by name, posting and message
 * helpers come from ChatTest through the static import. Each test signs in itself, and the IM
 * session it opens is ended after it.
 */
package cn.melbelia.chat;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.*;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMStandIn;
import com.tencent.imsdk.TIMUserConfig;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.*;

import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.utils.Foreground;
import cn.melbelia.TIM.utils.PushUtil;
import cn.melbelia.TestApp;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.manager.NotificationManager;
import cn.melbelia.service.MyIntentService;
import cn.melbelia.service.MyPushService;
import cn.melbelia.ui.*;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;
import stubserver.ChatApi;
import stubserver.Store;

import static cn.melbelia.chat.ChatTest.*;
import static com.tencent.imsdk.TIMConversationType.C2C;
import static com.tencent.imsdk.TIMConversationType.Group;
import static org.junit.Assert.*;

/** Group chats and their rules, @-picks, push and IM notifications. */
@RunWith(RobolectricTestRunner.class)
public class GroupsPushTest {
    @After
    public void logout() {
        // Ends the IM login that the test's sign-in made; this runs after every test.
        TIMManager.getInstance().logout(null);
    }

    @SuppressWarnings("unchecked")
    static List<Object> members(String groupName) throws Exception {
        // Finds the chatGroups row by name and returns its members field as stored; the tests
        // compare it with lists of Integer doctor ids such as 6101, so the order the server keeps
        // is part of each check.
        return (List<Object>) TestApp.server().store.find("chatGroups", "name", groupName).get("members");
    }

    @Test
    public void aCreatedGroupChatsAndItsAdminRemovesAndInvitesMembers() throws Exception {
        // Doctor 6101 creates the group; the chooser opens in group-create mode.
        TestApp.signIn("13800006101");
        ChooseDoctorUI choose = TestApp.start(ChooseDoctorUI.class, new Intent().putExtra(ChooseDoctorUI.CHOOSE_TYPE, ChooseDoctorUI.TYPE_GROUP_CREATE));
        ViewPager pager = (ViewPager) choose.findViewById(R.id.view_pager);
        // Jumps to the fifth tab (index 4) without the scroll animation, so its fragment is the
        // one read next.
        pager.setCurrentItem(4, false);
        final ListView doctors = (ListView) ((HomeAdapter) pager.getAdapter()).getFragment(4).getView().findViewById(R.id.listView);
        // Clicking by name needs the doctor rows loaded, and two doctors are picked, so more than
        // one row is required.
        TestApp.waitUntil(() -> doctors.getAdapter() != null && doctors.getAdapter().getCount() > 1);
        click(doctors, R.id.tv_name, "刘洋", R.id.doctor_item);
        click(doctors, R.id.tv_name, "周婷", R.id.doctor_item);
        choose.findViewById(R.id.rightText).performClick();
        GroupCreateUI create = (GroupCreateUI) TestApp.next(choose);
        ((EditText) create.findViewById(R.id.etNewGroup)).setText("白内障讨论组");
        create.findViewById(R.id.rightText).performClick();
        // Waits for the create screen to finish before taking the chat screen it started.
        TestApp.waitUntil(create::isFinishing);
        ChatActivity chat = (ChatActivity) TestApp.next(create);
        String imId = (String) TestApp.server().store.find("chatGroups", "name", "白内障讨论组").get("easemobId");
        // Expected members are the creator plus the two picked doctors, in that order.
        assertEquals(Arrays.asList("doctor6101", "doctor6102", "doctor6103"), TIMStandIn.getGroupMembers(imId));
        ((EditText) chat.findViewById(R.id.chat_input)).setText("大家好");
        chat.findViewById(R.id.chat_btn_send).performClick();
        // The sent text has to reach member 6103's copy of the group conversation, not just the
        // sender's.
        TestApp.waitUntil(() -> "大家好".equals(lastText("doctor6103", Group, imId)));

        TestApp.settle();
        chat.findViewById(R.id.rightText).performClick();
        ChatGroupDetailsUI details = (ChatGroupDetailsUI) TestApp.next(chat);
        final ListView list = (ListView) details.findViewById(R.id.listview);
        // Four rows: the three members and the action row that holds the delete, add and exit
        // buttons.
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // The action row and its delete button are tapped before the member to remove is picked by
        // name.
        list.performItemClick(row(list, 3), 3, 3);
        row(list, 3).findViewById(R.id.btnDel).performClick();
        click(list, R.id.tvName, "周婷", R.id.btnDel);
        // Three rows after 周婷 leaves: two members and the action row, which moves from index 3 to
        // 2.
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 3);
        assertEquals(Arrays.asList(6101, 6102), members("白内障讨论组"));
        assertEquals(Arrays.asList("doctor6101", "doctor6102"), TIMStandIn.getGroupMembers(imId));

        row(list, 2).findViewById(R.id.btnAdd).performClick();
        AddMemberUI add = (AddMemberUI) TestApp.next(details);
        final ListView candidates = (ListView) add.findViewById(R.id.listview);
        TestApp.waitUntil(() -> candidates.getAdapter() != null);
        click(candidates, R.id.tvName, "孙磊", R.id.doctor_item);
        add.findViewById(R.id.rightText).performClick();
        // Confirming the invite closes both the picker and the details screen.
        TestApp.waitUntil(() -> add.isFinishing() && details.isFinishing());
        assertEquals(Arrays.asList(6101, 6102, 6104), members("白内障讨论组"));
        // The invited doctor is appended after the existing two.
        assertEquals("doctor6104", TIMStandIn.getGroupMembers(imId).get(2));
        // The chat, open since before the invitation, names the new member.
        MessageEvent.getInstance().init(new TIMUserConfig());
        // Sent after MessageEvent is initialised; the wait reads the sender label on the last row
        // of the chat that stayed open.
        TIMStandIn.sendAs("doctor6104", Group, imId, text("我是孙磊"));
        final ListView messages = (ListView) chat.findViewById(R.id.chat_list);
        TestApp.waitUntil(() -> "孙磊".equals(text(row(messages, messages.getCount() - 1), R.id.chat_sender)));
    }

    @Test
    public void aMemberWhoIsNotAdminSeesNoAdminActionsCannotUseThemAndLeaves() throws Exception {
        // Doctor 2 is a plain member of group 6103, so the server refuses both delete and invite
        // with admin-only messages.
        TestApp.signIn("13800000002");
        assertEquals("只有群主可以删除成员", message(post("im/chat/group/delete/member.json", "doctorId=2&groupId=6103&targetIds=6101")));
        assertEquals("只有群主可以邀请成员", message(post("im/chat/group/add/member.json", "doctorId=2&groupId=6103&targetIds=3")));
        // A message from doctor1 gives the group a conversation before the chat is opened.
        TIMStandIn.sendAs("doctor1", Group, "group6103", text("下午讨论"));
        Intent intent = new Intent().putExtra("identify", "group6103").putExtra("type", Group);
        ChatActivity chat = TestApp.start(ChatActivity.class, intent);
        TestApp.settle();
        chat.findViewById(R.id.rightText).performClick();
        ChatGroupDetailsUI details = (ChatGroupDetailsUI) TestApp.next(chat);
        final ListView list = (ListView) details.findViewById(R.id.listview);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        // Row 3 is the action row after three members; for a non-admin only the exit button stays
        // usable.
        View foot = row(list, 3);
        assertEquals(View.GONE, foot.findViewById(R.id.btnDel).getVisibility());
        assertEquals(View.GONE, foot.findViewById(R.id.btnAdd).getVisibility());
        foot.findViewById(R.id.btnExit).performClick();
        TestApp.waitUntil(() -> details.isFinishing() && chat.isFinishing());
        // Leaving drops doctor 2 from the stored group and from the IM group, and no group
        // messages remain under doctor 2.
        assertEquals(Arrays.asList(1, 6101), members("青光眼病例讨论"));
        assertEquals(Arrays.asList("doctor1", "doctor6101"), TIMStandIn.getGroupMembers("group6103"));
        assertTrue(TIMStandIn.getMessages("doctor2", Group, "group6103").isEmpty());
    }

    /**
     * Parses a JSON reply as BaseBean and returns only its message text.
     */
    static String message(String json) {
        return JsonUtil.getBean(json, BaseBean.class).message;
    }

    /** The screen AtUI hands its picks to. */
    public static class Picks {
        /**
         * Null until a list is posted; each posted list replaces the previous one.
         */
        List<DoctorsBean.Doctor> doctors;

        /**
         * EventBus matches on the erased type, so any List posted while this object is registered
         * lands here.
         */
        @Subscribe
        public void on(List<DoctorsBean.Doctor> doctors) {
            this.doctors = doctors;
        }
    }

    static ShadowNotificationManager notifications() {
        // Shadow of the platform notification service, named in full because the app's
        // NotificationManager is imported; tests read posted notifications from it by id.
        return Shadows.shadowOf((android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void atPicksAFriendAndHandsItBack() throws Exception {
        TestApp.signIn("13800000001");
        Picks picks = new Picks();
        // Registered before AtUI starts and unregistered in finally, so a failing assertion leaves
        // no subscriber on the bus.
        EventBus.getDefault().register(picks);
        try {
            // Starts with an empty at-list, so 李华 (id 2) is the only pick expected back.
            AtUI at = TestApp.start(AtUI.class, new Intent().putExtra(AtUI.ATLIST, new ArrayList<DoctorsBean.Doctor>()));
            final ListView list = (ListView) at.findViewById(R.id.listview);
            TestApp.waitUntil(() -> list.getAdapter() != null);
            click(list, R.id.tv_name, "李华", R.id.doctor_item);
            at.findViewById(R.id.rightText).performClick();
            assertEquals("2", picks.doctors.get(0).getId());
            assertTrue(at.isFinishing() && picks.doctors.size() == 1);
        } finally {
            EventBus.getDefault().unregister(picks);
        }
    }

    @Test
    public void aNoticeForTheBoundDeviceIsStoredNotifiedAndItsTapOpensTheApp() throws Exception {
        TestApp.signIn("13800006102");
        Application app = RuntimeEnvironment.getApplication();
        // The push client is set up before binding, so getClientid has an id to send to the
        // server.
        PushManager.getInstance().initialize(app, MyPushService.class);
        PushManager.getInstance().registerPushIntentService(app, MyIntentService.class);
        // Binds this device's client id to member 6102, the account signed in above, which is the
        // member ChatApi.push addresses next.
        post("device/bind.json", "memberId=6102&type=1&sn=" + PushManager.getInstance().getClientid(app));
        MyInfoMsgUI messages = TestApp.start(MyInfoMsgUI.class, null);
        TestApp.settle();
        // Notices already stored are counted first, so the wait looks for exactly one more.
        int before = NoticeHelper.getInstance().getNoticeCount("1");

        assertTrue(ChatApi.push(TestApp.server().store, 6102, Store.row("noticeType", "1", "title", "系统消息",
                "content", "您的资料已审核通过", "message", "您的资料已审核通过", "status", 0, "isRead", false)));
        TestApp.waitUntil(() -> NoticeHelper.getInstance().getNoticeCount("1") == before + 1);
        TestApp.settle();
        // The system dot on the open messages screen shows the new notice.
        assertEquals(View.VISIBLE, messages.findViewById(R.id.pointSystem).getVisibility());
        Notification shown = notifications().getNotification(NotificationManager.SYSTEM_NOTIFICATION_ID);
        assertEquals("系统消息", Shadows.shadowOf(shown).getContentTitle().toString());

        // Firing the notification's content intent should open WelcomeUI and bring the system
        // notification counter back to 0.
        shown.contentIntent.send();
        TestApp.settle();
        Intent opened = Shadows.shadowOf(app).getNextStartedActivity();
        assertEquals(WelcomeUI.class.getName(), opened.getComponent().getClassName());
        assertEquals(0, NotificationManager.system_notification_num);
    }

    @Test
    public void anImMessageInTheBackgroundIsNotifiedAndTheConversationListClearsIt() throws Exception {
        TestApp.signIn("13800006103");
        MessageEvent.getInstance().init(new TIMUserConfig());
        PushUtil.getInstance();
        // No screen is shown: the app is in the background (counting out any screen left started).
        while (Foreground.get().isForeground()) {
            Foreground.get().onActivityStopped(null);
        }
        TIMStandIn.sendAs("doctor6104", C2C, "doctor6103", text("急诊会诊"));
        // Notification id 1 is the one checked for the C2C message text.
        TestApp.waitUntil(() -> notifications().getNotification(1) != null);
        assertEquals("急诊会诊", Shadows.shadowOf(notifications().getNotification(1)).getContentText().toString());

        // Bringing up the home screen removes notification 1; the controller is then taken down so
        // the screen does not outlast the test.
        ActivityController<HomeUI> home = Robolectric.buildActivity(HomeUI.class).setup();
        assertNull(notifications().getNotification(1));
        home.pause().stop().destroy();
    }
}
