/*
 * Shows the members of a chat group and lets the current user manage it. On create it reads the
 * group ids from the launching intent. loadGroupInfo posts the easemobId to the server, replaces
 * groupId and adminId with the values in the reply, and only then calls loadData, so the member
 * request always uses the server's groupId. loadData fills the member list and adds a footer whose
 * delete, add and exit buttons share one click listener; tapping a member opens that member's
 * details. Leaving the group clears the local conversation, broadcasts the exit over EventBus and
 * closes the screen.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.model.EventDel;
import cn.melbelia.adapter.ChatGroupMemberAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.bean.GroupInfoBean;
import cn.melbelia.bean.GroupUserBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.ext.message.TIMManagerExt;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 群详细信息ui
 */
public class ChatGroupDetailsUI extends ActionBarUI {

    @BindView(R.id.listview)
    ListView listview;

    public static final String GROUP_ID = "GROUP_ID";
    public static final String ADMIN_ID = "ADMIN_ID";
    public static final String EASEMOB_ID = "EASEMOB_ID";
    /**
     * Stays null until the member request succeeds, which is why the delete button checks it
     * before toggling.
     */
    private ChatGroupMemberAdapter adapter;

    /**
     * Identifies the group's conversation in the Tencent IM SDK and is the key sent in the group
     * info request.
     */
    private String easemobId;
    /**
     * Starts from the intent, but a successful info reply overwrites it before any member request
     * is sent.
     */
    private String groupId;
    private String adminId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_chat_group_details);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Lets onEventMainThread receive posted lists; the matching unregister is in onDestroy.
        EventBus.getDefault().register(this);
        easemobId = getIntent().getStringExtra("easemobId");
        groupId = getIntent().getStringExtra("groupId");
        adminId = getIntent().getStringExtra("adminId");
        Log.i("bxjChatGroup", "easemobId"+easemobId+"groupId"+groupId+"adminId"+adminId);
        showBack(true, 0);
        showTitle(true, "群管理");
        loadGroupInfo();
    }


    @Override
    public void rightClick(View view) {
        super.rightClick(view);

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * With no thread mode given, EventBus delivers on the posting thread. Because generics are
     * erased, any posted List reaches this method, so the first element's type is checked before
     * finishing; an empty list leaves the screen open.
     */
    @Subscribe
    public void onEventMainThread(List<DoctorsBean.Doctor> list){
        if (!list.isEmpty() && ((List<?>) list).get(0) instanceof DoctorsBean.Doctor)
        finish();
    }

    private void loadGroupInfo() {
        Map<String,Object> map = new HashMap<>();
        map.put("easemobId",easemobId);
        postDialogRequest(true, "http://app.example/xietong/api/im/chat/group/info.json", map, new HttpCallBack() {
            @Override
            public void result(boolean successful, String json) {

                GroupInfoBean bean = JsonUtil.getBean(json,GroupInfoBean.class);
                // Members are requested only after this reply succeeds, because loadData needs the
                // groupId it carries; on any failure a toast is shown and the list stays empty.
                if (successful && bean !=null && bean.object !=null && bean.httpCheck()) {
                    groupId = String.valueOf(bean.object.groupId);
                    // The admin id is kept as text so that loadData and the exit handler can
                    // compare it with the current user's id string.
                    adminId = String.valueOf(bean.object.admin);
                    loadData();
                } else {
                    showFailureTost(json, bean, "获取数据失败");
                }
            }
        });
    }


    private void loadData() {
        Map<String,Object> map = new HashMap<>();
        map.put("groupId", groupId);
        Log.i("zhu","CharGroupDetails groupId" + groupId);
        Log.i("bxjGr","resultloadData"+" groupId" + groupId);
        postDialogRequest(true, "http://app.example/xietong/api/im/chat/group/members.json", map, new HttpCallBack() {
            @Override
            public void result(boolean successful, String json) {
                Log.i("bxjGr","resultloadData"+successful+json);
                final GroupUserBean bean = JsonUtil.getBean(json, GroupUserBean.class);
                // A failed request or unparseable reply and a reply that fails httpCheck end in
                // the same toast.
                if (successful && bean != null) {
                    if (bean.httpCheck()) {
                        // A new footer is built for each successful reply. Delete and add are made
                        // visible only when the current user is the group admin; otherwise they
                        // keep the layout's own visibility.
                        View foot = LayoutInflater.from(ChatGroupDetailsUI.this).inflate(R.layout.foot_group_member,null);
                        View btnDel = foot.findViewById(R.id.btnDel);
                        View btnAdd = foot.findViewById(R.id.btnAdd);
                        View btnExit = foot.findViewById(R.id.btnExit);
                        btnDel.setOnClickListener(onClickListener);
                        btnAdd.setOnClickListener(onClickListener);
                        btnExit.setOnClickListener(onClickListener);
                        // The id comparison works on strings, for example adminId "42" against ""
                        // + 42.
                        if(adminId.equals("" + MyApplication.curUser.getId())){
                            btnDel.setVisibility(View.VISIBLE);
                            btnAdd.setVisibility(View.VISIBLE);
                        }
                        // The footer is added before setAdapter, which older ListView versions
                        // require.
                        listview.addFooterView(foot);
                        adapter = new ChatGroupMemberAdapter(ChatGroupDetailsUI.this, bean.object,groupId);
                        listview.setAdapter(adapter);
                        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                // The footer row's position equals the member count. For example,
                                // with 3 members the footer is position 3, so a footer tap returns
                                // here instead of opening details.
                                if (position >= bean.object.size()) return;
                                Intent intent = new Intent(ChatGroupDetailsUI.this,DoctorDetailsUI.class);
                                intent.putExtra("TYPE_KEY","TYPE_VALUE_TEACHER");
                                intent.putExtra("TITLE_ACTIONBAR","详细资料");
                                intent.putExtra("DOCTOR_ID", ""+bean.object.get(position).id);
                                startActivity(intent);

                            }
                        });
                    } else {
                        showFailureTost(json, bean, "获取数据失败");
                    }
                } else {
                    showFailureTost(json, bean, "获取数据失败");
                }
            }
        });
    }

    /**
     * Shared by the three footer buttons and dispatched on the clicked view's id.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.btnDel :{
                    if(adapter == null)
                        return;
                    // Each tap flips the adapter between normal mode and delete mode.
                    adapter.setDelEnable(!adapter.isDel());
                    break;
                }
                case R.id.btnAdd:{
                    Intent intent = new Intent(ChatGroupDetailsUI.this,AddMemberUI.class);
                    intent.putExtra("GROUP_ID",groupId);
                    startActivity(intent);
                    break;
                }
                case R.id.btnExit:{
                    Map<String,Object> map = new HashMap<>();
                    map.put("doctorId", MyApplication.curUser.getId());
                    map.put("groupId",groupId);
                    // Sends the current user's id with the groupId; local state is cleared only
                    // after the server confirms the exit.
                    postDialogRequest(true, "http://app.example/xietong/api/im/chat/group/exit.json", map, new HttpCallBack() {
                        @Override
                        public void result(boolean successful, String json) {
                            BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                            if(successful && bean != null ){
                                if(bean.httpCheck()){
                                    if(adminId.equals("" + MyApplication.curUser.getId())){
                                        TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group,easemobId);
                                    }

                                    // Removes the conversation and its stored messages for every
                                    // member who leaves. EventDel then carries the conversation
                                    // id, and the IM_GROUP_EXIT string notifies other subscribers
                                    // before the screen closes.
                                    TIMManagerExt.getInstance().deleteConversationAndLocalMsgs(TIMConversationType.Group,easemobId);
                                    EventDel eventDel = new EventDel();
                                    eventDel.setId(easemobId);
                                    EventBus.getDefault().post(eventDel);
                                    EventBus.getDefault().post("IM_GROUP_EXIT");
                                    finish();
                                } else {

                                    showFailureTost(json, bean, "退出失败");
                                }
                            } else {
                                showFailureTost(json, bean, "退出失败");
                            }
                        }
                    });

                    break;
                }
            }
        }
    };

}
