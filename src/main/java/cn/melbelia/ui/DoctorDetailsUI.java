/*
 * Shows a doctor's profile and the actions available on it. onCreate reads the DOCTOR_ID and
 * TYPE_KEY extras, hides the content layout and calls loadData. The request callback fills the
 * views, keeps the returned user with its chat id and nickname, and picks which buttons stay
 * visible. While the screen is open, two EventBus subscribers act on it: a string action either
 * closes the page after a friend is added or copies edited fields from the signed-in user, and a
 * friend-info event refreshes the group or remark line. The click handlers and the friend-info
 * subscriber read the user field that the callback sets.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.bean.EventFriendInfoChange;
import cn.melbelia.bean.UserBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMConversationType;
import com.zhy.autolayout.AutoLinearLayout;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 医生主页
 */
public class DoctorDetailsUI extends ActionBarUI {
    /**
     * Intent extra key for where the screen was opened from. loadData compares it with
     * TYPE_VALUE_HOME_ME to show the edit button, and the chat click compares it with
     * TYPE_VALUE_CHAT.
     */
    public static final String TYPE_KEY = "TYPE_KEY";
    public static final String TYPE_VALUE_HOME_ME = "TYPE_VALUE_HOME_ME";//从首页我界面来
    public static final String TYPE_VALUE_FRIEND = "TYPE_VALUE_FRIEND";//从好友界面来
    public static final String TYPE_VALUE_MESSAGE = "TYPE_VALUE_MESSAGE";//从消息页来
    public static final String TYPE_VALUE_TEACHER= "TYPE_VALUE_TEACHER";
    public static final String TYPE_VALUE_CHAT = "TYPE_VALUE_CHAT";//从聊天界面点击来
    /**
     * Value of the TYPE_KEY extra, or null when the caller leaves it out. Every comparison calls
     * equals on the constant, so null simply matches nothing.
     */
    private String type;
    private String doctorId;
    /**
     * Chat account id, copied from user.easemobId in the load callback and passed to ChatActivity.
     * It stays null until the profile arrives.
     */
    private String id;
    @BindView(R.id.ivAvatar)
    ImageView ivAvatar;
    @BindView(R.id.tvHospital)
    TextView tvHospital;
    @BindView(R.id.tvName)
    TextView tvName;
    @BindView(R.id.tvXtNumber)
    TextView tvXtNumber;
    @BindView(R.id.tvType)
    TextView tvType;
    @BindView(R.id.tvXietong)
    TextView tvXietong;
    @BindView(R.id.tvInvitation)
    TextView tvInvitation;
    @BindView(R.id.tvPhone)
    TextView tvPhone;
    @BindView(R.id.tvEmail)
    TextView tvEmail;
    @BindView(R.id.tvZhuanye)
    TextView tvZhuanye;
    @BindView(R.id.tvZhicheng)
    TextView tvZhicheng;
    @BindView(R.id.tvShanchang)
    TextView tvShanchang;
    @BindView(R.id.tvJianjie)
    TextView tvJianjie;
    @BindView(R.id.btnToChat)
    TextView btnToChat;
    @BindView(R.id.btnAddFriend)
    TextView btnAddFriend;
    @BindView(R.id.layout)
    View layout;
    @BindView(R.id.btnGroup)
    TextView btnGroup;
    @BindView(R.id.btnRemark)
    TextView btnRemark;
    @BindView(R.id.lineGroup)
    View lineGroup;
    @BindView(R.id.lineRemark)
    View lineRemark;
    @BindView(R.id.messageLayout)
    AutoLinearLayout messageLayout;
    /**
     * Null until a load succeeds. The INFO_CHANGE branch checks it before writing into it.
     */
    private UserBean.User user;
    private String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. ButterKnife.bind comes after both, because it
        // needs the content view in place to find the annotated views.
        setContentView(R.layout.ui_doctor_details);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "详细信息");
        // Registration is paired with the unregister call in onDestroy, so events stop reaching a
        // destroyed screen.
        EventBus.getDefault().register(this);
        // The content stays hidden until the profile request succeeds. Both buttons start visible,
        // and the callback hides them depending on friendship and on whether the page is the
        // user's own.
        layout.setVisibility(View.GONE);
        btnAddFriend.setVisibility(View.VISIBLE);
        btnToChat.setVisibility(View.VISIBLE);
        // Several methods call doctorId.equals directly, so callers are expected to pass
        // DOCTOR_ID.
        doctorId = getIntent().getStringExtra("DOCTOR_ID");
        Log.i("bxjtest", "doctorDetailUi" + doctorId);
        type = getIntent().getStringExtra(TYPE_KEY);
        loadData();
    }
//事件总栈根据事件区分
    @Subscribe
    public void onEventMainThread(String action) {
        // After a friend request is sent from this page, the FRIEND_ADD action closes it.
        if ("FRIEND_ADD".equals(action)) {
            finish();
        } else if ("INFO_CHANGE".equals(action) && user != null
                && doctorId.equals(MyApplication.curUser.getId() + "")) {
            // Reached only when the page shows the signed-in doctor's own profile. The current
            // user's id is turned into a string for the comparison, so an id of 42 matches a
            // doctorId of "42". Five fields are copied, and four of them are redrawn here.
            user.avatar = MyApplication.curUser.getAvatar();
            user.phone = MyApplication.curUser.getPhone();
            user.email = MyApplication.curUser.getEmail();
            user.goodat = MyApplication.curUser.getGoodat();
            user.background = MyApplication.curUser.getBackground();
            GlideUtils.loadAvatar(this, user.avatar, ivAvatar);
            tvPhone.setText(String.format("电话：%s", user.phone));
            tvEmail.setText(String.format("邮箱：%s", user.email));
            tvShanchang.setText(user.goodat);
            tvJianjie.setText(user.background);

        }
    }

    @Subscribe
    public void onEventMainThread(EventFriendInfoChange event) {
        // Only events about the doctor shown here are handled. A group change writes the new group
        // name, and a remark change writes the remark, shown as an empty string when null.
        if (doctorId.equals(event.friendId)) {
            if (EventFriendInfoChange.Type.GROUP_CHANGE == event.type) {
                user.groupName = event.group.name;
                btnGroup.setText(String.format("分组：%s", user.groupName));
            } else if (EventFriendInfoChange.Type.REMARK == event.type) {
                user.frinedRemark = event.remark;
                btnRemark.setText(String.format("备注：%s", user.frinedRemark == null ? "" : user.frinedRemark));
            }
        }
    }

    @OnClick({R.id.btnAddFriend, R.id.btnToChat, R.id.btnGroup, R.id.btnRemark})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.btnAddFriend:
                intent = new Intent(this, AddFriendUI.class);
                // The add-friend screen gets the id from the loaded profile. The group and remark
                // screens below get the doctorId from the intent.
                intent.putExtra("DOCTOR_ID", user.id);
                startActivity(intent);

                break;
            case R.id.btnGroup:
                intent = new Intent(this, FriendAtGroupChangeUI.class);
                intent.putExtra("FRIEND_ID", doctorId);
                startActivity(intent);
                break;
            case R.id.btnRemark:
                intent = new Intent(this, FriendRemarkUI.class);
                intent.putExtra("FRIEND_ID", doctorId);
                intent.putExtra("REMARK", user.frinedRemark);
                startActivity(intent);
                break;
            case R.id.btnToChat:
                // When the page was opened from a chat, no new chat is started. finish() alone
                // returns to the chat already open, and both paths close this page.
                if(!TYPE_VALUE_CHAT.equals(type)) {
                    Log.i("bxjtest","doctorId"+doctorId);
                    Log.i("bxjtest","doctorId"+id);
                    Log.d("zhu","DoctorDetailUi user.avatar=="+user.avatar);
                    // Passes the chat id, doctorId, avatar and nickname saved by the load
                    // callback.
                    ChatActivity.navToChat(this, id, TIMConversationType.C2C,doctorId,user.avatar,name);
                }
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void rightClick(View v) {
        // Opens the profile editor. The right-hand "编辑" text is only shown when type is
        // TYPE_VALUE_HOME_ME.
        openUI(InfoEditUI.class);
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        // "id" is the profile being viewed and "doctorId" is the signed-in doctor. The server uses
        // the pair to report friendship, group and remark.
        map.put("id", doctorId);
        map.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://backend.example/xietong/api/personal/info.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                UserBean bean = JsonUtil.getBean(result, UserBean.class);
                // Success needs the transport flag, a parsed bean, a non-null object and a passing
                // httpCheck. Any other case shows the failure toast with the raw result.
                if (isSuccess && bean != null && bean.object != null && bean.httpCheck()) {
                    layout.setVisibility(View.VISIBLE);
                    user = bean.object;

                    GlideUtils.loadAvatar(DoctorDetailsUI.this, user.avatar, ivAvatar);
                    tvName.setText(user.nickname);
                    tvHospital.setText(user.hospitalName + " " + user.departmentName + " "
                            + user.titleName);
                    tvXtNumber.setText(String.format("协同号：%s", user.synergyNo));
                    tvType.setText("初诊,会诊,复诊");
                    tvXietong.setText(String.format("协同指数：%s", user.synergyScore));
                    tvInvitation.setText(String.format("受邀请数：%s", user.inviteCount));
                    tvPhone.setText(String.format("电话：%s", user.phone));
                    //赋值给id和name
                    id=user.easemobId;
                    name=user.nickname;
                    tvEmail.setText(String.format("邮箱：%s", user.email));
                    btnGroup.setText(String.format("分组：%s", TextUtils.isEmpty(user.groupName) ? "未分组" : user.groupName));
                    btnRemark.setText(String.format("备注：%s", TextUtils.isEmpty(user.frinedRemark) ? "请填写备注信息" : user.frinedRemark));
                    tvZhuanye.setText(user.docsets);
                    tvZhicheng.setText(user.titleName);
                    // An empty goodat value hides its row instead of showing a blank line.
                    if (TextUtils.isEmpty(user.goodat)) {
                        tvShanchang.setVisibility(View.GONE);
                    } else {
                        tvShanchang.setText(user.goodat);
                    }
                    tvJianjie.setText(user.background);
                    if (TYPE_VALUE_HOME_ME.equals(type)) {
                        showRightText(true, "编辑");
                    }
                    // A friend loses the add button. For a non-friend, the group and remark rows
                    // are hidden along with their divider lines.
                    if (user.frineds) {
                        btnAddFriend.setVisibility(View.GONE);
                    } else {
                        btnGroup.setVisibility(View.GONE);
                        lineGroup.setVisibility(View.GONE);
                        btnRemark.setVisibility(View.GONE);
                        lineRemark.setVisibility(View.GONE);
                    }

                    // On one's own profile, both the add and chat buttons are hidden. This runs
                    // last, so it overrides the friendship choice above.
                    if (doctorId.equals(MyApplication.curUser.getId()+"")){
                        btnAddFriend.setVisibility(View.GONE);
                        btnToChat.setVisibility(View.GONE);
                    }

                } else {
                    showFailureTost(result, bean, null);
                }
            }
        });
    }


}
