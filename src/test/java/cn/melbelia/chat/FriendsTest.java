/*
 * Robolectric tests for contacts and friend management: the grouped contact list, finding a doctor
 * and sending a friend request that is accepted, adding and deleting a friend group, and moving a
 * friend and setting a remark. Each step goes through the real screens. Results are checked both
 * on screen and in the stub server's store through ChatApi.friendship. The helpers come from
 * ChatTest through a static import. The IM session is logged out after every test.
 */
package cn.melbelia.chat;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.*;

import com.igexin.sdk.PushManager;
import com.tencent.imsdk.TIMManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.*;

import cn.melbelia.TestApp;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.service.MyIntentService;
import cn.melbelia.service.MyPushService;
import cn.melbelia.ui.*;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;
import stubserver.ChatApi;

import static cn.melbelia.chat.ChatTest.*;
import static org.junit.Assert.*;

/** Contacts, friend requests, friend groups, moving a friend and its remark. */
@RunWith(RobolectricTestRunner.class)
public class FriendsTest {
    @After
    public void logout() {
        // Logs out after each test so the next signIn starts without an IM session.
        TIMManager.getInstance().logout(null);
    }

    /**
     * Returns the relation as viewer sees viewed; tests read its "frineds", "groupName" and
     * "frinedRemark" entries.
     */
    static Map<String, Object> friendship(int viewer, int viewed) throws Exception {
        return ChatApi.friendship(TestApp.server().store, viewer, viewed);
    }

    @Test
    public void contactsShowFriendsByGroupAndOpenAFriendsProfile() throws Exception {
        TestApp.signIn("13800000001");
        ActivityController<HomeUI> controller = Robolectric.buildActivity(HomeUI.class).setup();
        // Same tab index as in ChatTest; the contacts list is the child fragment tagged
        // "HomeChatFm.contacts".
        Fragment chat = controller.get().getSupportFragmentManager().getFragments().get(1);
        final ListView list = pullList(chat.getChildFragmentManager().findFragmentByTag("HomeChatFm.contacts").getView());
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 4);
        assertEquals("我的好友(1)", text(row(list, 1), R.id.tvTitle));
        assertEquals("同事(1)", text(row(list, 2), R.id.tvTitle));
        // Tapping the header expands its group, so row 3, rebuilt from the adapter, is that
        // group's friend, with the remark shown in tvHospital.
        row(list, 2).findViewById(R.id.item_layout).performClick();
        View friend = row(list, 3);
        assertEquals("陈静", text(friend, R.id.tvName));
        assertEquals("老同学", text(friend, R.id.tvHospital));
        friend.findViewById(R.id.item_layout).performClick();
        Intent opened = Shadows.shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(DoctorDetailsUI.class.getName(), opened.getComponent().getClassName());
        assertEquals("6101", opened.getStringExtra("DOCTOR_ID"));
        controller.pause().stop().destroy();
    }

    @Test
    public void aFoundDoctorGetsTheRequestWithItsRedDotAndAcceptsIt() throws Exception {
        PushManager.getInstance().initialize(RuntimeEnvironment.getApplication(), MyPushService.class);
        PushManager.getInstance().registerPushIntentService(RuntimeEnvironment.getApplication(), MyIntentService.class);
        // Puts this device's push client id on doctor 6104's record in the stub store. The flag
        // reset below starts false, and the test later waits for it to become true.
        TestApp.server().store.find("doctors", "id", 6104).put("_clientId", PushManager.getInstance().getClientid(null));
        PreferenceUtils.setPrefBoolean(RuntimeEnvironment.getApplication(), "NEW_FRIEND_INVITED", false);
        TestApp.signIn("13800006103");
        AddFriendSearchUI search = TestApp.start(AddFriendSearchUI.class, null);
        EditText keyword = (EditText) search.findViewById(R.id.et_search);
        keyword.setText("孙磊");
        // Sending IME_ACTION_SEARCH plays the keyboard's search key, which starts the lookup.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        final ListView found = pullList(search.getWindow().getDecorView());
        TestApp.waitUntil(() -> found.getAdapter() != null && found.getAdapter().getCount() == 1);
        found.performItemClick(row(found, 0), 0, 0);
        DoctorDetailsUI profile = (DoctorDetailsUI) TestApp.next(search);
        TestApp.waitUntil(() -> "孙磊".equals(text(profile.getWindow().getDecorView(), R.id.tvName)));
        profile.findViewById(R.id.btnAddFriend).performClick();
        AddFriendUI add = (AddFriendUI) TestApp.next(profile);
        ((EditText) add.findViewById(R.id.et_jieshao)).setText("我是周婷");
        add.findViewById(R.id.btn_submit).performClick();
        // Submitting the request finishes the form, the profile and the search screen.
        TestApp.waitUntil(() -> add.isFinishing() && search.isFinishing() && profile.isFinishing());
        TestApp.waitUntil(() -> PreferenceUtils.getPrefBoolean(RuntimeEnvironment.getApplication(), "NEW_FRIEND_INVITED", false));

        TestApp.signIn("13800006104");
        ChatNewFriendUI requests = TestApp.start(ChatNewFriendUI.class, null);
        final ListView list = (ListView) requests.findViewById(R.id.listview);
        TestApp.waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View request = row(list, 0);
        assertEquals("周婷 请求添加您为好友", text(request, R.id.tvMsg));
        assertEquals("接受", text(request, R.id.btn));
        request.findViewById(R.id.btn).performClick();
        TestApp.waitUntil(() -> "已添加".equals(text(row(list, 0), R.id.btn)));
        // Both directions must report "frineds" as true; the Boolean casts would fail if the entry
        // were missing.
        assertTrue((Boolean) friendship(6104, 6103).get("frineds") && (Boolean) friendship(6103, 6104).get("frineds"));
    }

    @Test
    public void aFriendGroupIsAddedThenDeletedAndItsFriendsGoBackToTheDefaultGroup() throws Exception {
        TestApp.signIn("13800006104");
        // The group list is fetched from the server and passed in as the screen's extra.
        ContactsGroupBean groups = JsonUtil.getBean(post("im/group/list.json", "doctorId=6104&friends=1"), ContactsGroupBean.class);
        ChatGroupManagerUI first = TestApp.start(ChatGroupManagerUI.class, new Intent().putExtra(ChatGroupManagerUI.GROUP_FRIEND, groups));
        row(pullList(first.getWindow().getDecorView()), 0).performClick();
        ChatGroupAddUI add = (ChatGroupAddUI) TestApp.next(first);
        ((EditText) add.findViewById(R.id.etNewGroup)).setText("大学同学");
        add.findViewById(R.id.rightText).performClick();
        TestApp.waitUntil(() -> add.isFinishing() && first.isFinishing());
        assertEquals("添加分组成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> group = TestApp.server().store.find("friendGroups", "name", "大学同学");
        // Moves friend 6101 into the new group through the API, so deleting the group has a friend
        // to send back.
        post("im/friend/set/group.json", "doctorId=6104&friendId=6101&groupId=" + group.get("id"));

        groups = JsonUtil.getBean(post("im/group/list.json", "doctorId=6104&friends=1"), ContactsGroupBean.class);
        ChatGroupManagerUI manager = TestApp.start(ChatGroupManagerUI.class, new Intent().putExtra(ChatGroupManagerUI.GROUP_FRIEND, groups));
        final ListView list = pullList(manager.getWindow().getDecorView());
        View row = row(list, 2);
        assertEquals("大学同学", text(row, R.id.tvGroupName));
        row.findViewById(R.id.item_layout).performLongClick();
        // The row is built again after the long click, because the view from row() above is a
        // separate inflated copy that does not show btnDel.
        row(list, 2).findViewById(R.id.btnDel).performClick();
        TestApp.waitUntil(() -> list.getAdapter().getCount() == 2);
        assertNull(TestApp.server().store.find("friendGroups", "name", "大学同学"));
        // Once the group is gone, its friend is reported in the default "我的好友" group.
        assertEquals("我的好友", friendship(6104, 6101).get("groupName"));
    }

    @Test
    public void aFriendMovesToAnotherGroupAndGetsARemark() throws Exception {
        TestApp.signIn("13800006101");
        FriendAtGroupChangeUI change = TestApp.start(FriendAtGroupChangeUI.class, new Intent().putExtra(FriendAtGroupChangeUI.FRIEND_ID, "6102"));
        final ListView groups = (ListView) change.findViewById(R.id.listview);
        TestApp.waitUntil(() -> groups.getAdapter() != null && groups.getAdapter().getCount() == 2);
        View target = row(groups, 1);
        assertEquals("课题组", text(target, R.id.tvGroupName));
        target.findViewById(R.id.item_layout).performClick();
        // Choosing a group finishes the screen; the store is checked only after that.
        TestApp.waitUntil(change::isFinishing);
        assertEquals("课题组", friendship(6101, 6102).get("groupName"));

        // The remark screen starts with an empty remark, so the saved "小刘" comes only from the
        // edit.
        Intent intent = new Intent().putExtra(FriendRemarkUI.FRIEND_ID, "6102").putExtra(FriendRemarkUI.REMARK, "");
        FriendRemarkUI remark = TestApp.start(FriendRemarkUI.class, intent);
        ((EditText) remark.findViewById(R.id.etRemark)).setText("小刘");
        remark.findViewById(R.id.rightText).performClick();
        TestApp.waitUntil(remark::isFinishing);
        assertEquals("小刘", friendship(6101, 6102).get("frinedRemark"));
    }
}
