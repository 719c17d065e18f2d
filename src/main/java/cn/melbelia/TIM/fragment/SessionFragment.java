package cn.melbelia.TIM.fragment;

import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.TIM.Presenter.ConversationPresenter;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TIM.model.Conversation;
import cn.melbelia.TIM.model.EventDel;
import cn.melbelia.TIM.model.EventUnreadnum;
import cn.melbelia.TIM.model.MessageFactory;
import cn.melbelia.TIM.model.NomalConversation;
import cn.melbelia.TIM.model.UserdetailBean;
import cn.melbelia.TIM.model.friendsEvent;
import cn.melbelia.TIM.recyclerview.BaseViewHolder;
import cn.melbelia.TIM.recyclerview.RecyclerAdapter;
import cn.melbelia.TIM.recyclerview.RecyclerSwipeItemLayout;
import cn.melbelia.TIM.utils.PushUtil;
import cn.melbelia.TIM.utils.TimeUtil;
import cn.melbelia.TIM.viewInterface.ConversationView;
import cn.melbelia.TIMUi.CircleImageView;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.bean.GroupInfoBean;
import cn.melbelia.fragment.LoadingFm;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.jalsaren.customize.siv.SImageView;
import com.jalsaren.customize.siv.range.WeChatLayoutManager;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 会话列表界面
 */
public class SessionFragment extends LoadingFm implements ConversationView, NomalConversation.Showconversation {
    private final String TAG = "ConversationFragment";
    private RecyclerAdapter<Conversation> adapter;
    private ConversationPresenter presenter;
    private List<Conversation> conversationList = new LinkedList<>();
    private RecyclerView recyclerView;
    private boolean isFirstInit = true;
    private String groupId, adminId;
    private String id;
    private ViewHolder viewHolder;
    private List<String> groupList;
    public String groupname;
    private List<String> groupidlists = new ArrayList<>();
    private List<String> identifyList = new ArrayList<>();
    private Map<String, friendsEvent> friendMember = new HashMap<>();
    boolean isfirst = true;

    @Override
    public void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        NomalConversation.setShowconversation(this);
        recyclerView = (RecyclerView) getView(R.id.recycler_view);
        initRecycleView();
        presenter = new ConversationPresenter(this);
        presenter.getConversation();
    }

    @Subscribe
    public void onEventMainThread(List<ContactsGroupBean.Friends> groupList) {
        if (!groupList.isEmpty() && !(((List<?>) groupList).get(0) instanceof ContactsGroupBean.Friends)) return;
        for (ContactsGroupBean.Friends gb : groupList) {
            friendsEvent fb = new friendsEvent();
            fb.setDoctorid(gb.doctorId);
            fb.setId(gb.easemobId);
            fb.setAvatar(gb.avatar);
            fb.setNickname(gb.nickname);
            friendMember.put(gb.easemobId, fb);
        }
        Log.i("bxjfriendsEvent", "" + friendMember.size());
    }

    @Subscribe
    public void onEventMainThread(EventDel eventDel) {
        eventDel.getId();
        presenter.getConversation();
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onEventMainThread(String key) {
        if (key.equals("RefreshSession")) {
            conversationList.clear();
            presenter.getConversation();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        presenter.stop();
    }

    private void initRecycleView() {

        adapter = new RecyclerAdapter<Conversation>(conversationList, R.layout.item_chat_list) {
            @Override
            public BaseViewHolder holder(View convertView, int viewType) {
                viewHolder = new ViewHolder(convertView);
                return viewHolder;
            }
        };
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnItemTouchListener(new RecyclerSwipeItemLayout.OnSwipeItemTouchListener(context));
        registerForContextMenu(recyclerView);
    }

    @Override
    public String showimage(TIMConversationType type) {
        String str = "";
        switch (type) {
            case C2C:
                break;
            case Group:
                break;
            case System:
                break;
            case Invalid:
                break;
        }
        return str;
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
        PushUtil.getInstance().reset();

        identifyList.clear();
        if (conversationList.size() > 0) {
            for (Conversation cl : conversationList) {
                if (cl.getType() == TIMConversationType.Group) {

                } else {
                    identifyList.add(cl.getIdentify());

                }
            }
        }
        for (String id : identifyList) {
            loaduserinfro(id);
        }
        if (isFirstInit) {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refresh();
                }
            }, 5000);
            isFirstInit = false;
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    refresh();
                }
            }, 1500);
        }

    }


    /**
     * 初始化界面
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        this.conversationList.clear();
        groupList = new ArrayList<>();
        for (TIMConversation item : conversationList) {
            switch (item.getType()) {
                case C2C:
                case Group:
                    this.conversationList.add(new NomalConversation(item));
                    groupList.add(item.getPeer());
                    break;
                default:
                    break;
            }
        }
    }

    private void loaduserinfro(final String id) {
        final Map<String, Object> param = new HashMap<>();
        param.put("easemobId", id);

        context.postDialogRequest(true, "http://api.example/xietong/api/im/chat/user/info.json", param, new HttpCallBack() {
            @Override
            public void result(boolean result, String response) {
                Log.i("result", response);
                final UserdetailBean re = JsonUtil.getBean(response, UserdetailBean.class);
                if (result && re != null && re.getObject() != null) {
                    String avatar = re.getObject().getAvatar();
                    int doctorid = re.getObject().getId();
                    String nickname = re.getObject().getNickname();
                    friendsEvent fb = new friendsEvent();
                    fb.setId("" + id);
                    fb.setDoctorid("" + doctorid);
                    fb.setAvatar(avatar);
                    fb.setNickname(nickname);
                    friendMember.put(id, fb);
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }


    /**
     * 更新会话
     */
    @Override
    public void updateMessage(final TIMMessage message) {
        if (message == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        NomalConversation delConversection = new NomalConversation(message.getConversation());
        if (delConversection.getType() == TIMConversationType.C2C && !conversationList.contains(delConversection) && !friendMember.containsKey(delConversection.getIdentify())) {
            loaduserinfro(delConversection.getIdentify());
        }
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (delConversection.equals(conversation)) {
                delConversection = (NomalConversation) conversation;
                iterator.remove();
                break;
            }
        }
        delConversection.setLastMessage(MessageFactory.getMessage(message));
        conversationList.add(delConversection);
        adapter.notifyDataSetChanged();
        Iterator<Conversation> systemIterator = conversationList.iterator();
        while (systemIterator.hasNext()) {
            if (systemIterator.next().getType() == TIMConversationType.System) {
                systemIterator.remove();
                break;
            }
        }

        Collections.sort(conversationList);
        refresh();
    }

    /**
     * 删除会话
     */
    @Override
    public void removeConversation(String identify) {
        Iterator<Conversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            Conversation conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 更新群信息
     */
    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation conversation : conversationList) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    /**
     * 刷新会话
     */
    @Override
    public void refresh() {
        Collections.sort(conversationList);
        adapter.notifyDataSetChanged();

        getTotalUnreadNum();
        Log.i("bxjgetTotalUnreadNum", "getTotalUnreadNum()" + getTotalUnreadNum());
    }


    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        //只有普通会话可删除
        if (conversationList.get(info.position) instanceof NomalConversation) {
            menu.add(0, 1, Menu.NONE, getString(R.string.conversation_del));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final NomalConversation conversation = (NomalConversation) conversationList.get(menuInfo.position);
        if (item.getItemId() == 1) {
            if (conversation != null && presenter.delConversation(conversation.getType(), conversation.getIdentify())) {
                conversationList.remove(conversation);
                refresh();
            }
        }
        return super.onContextItemSelected(item);
    }

    /**
     * 获取会话到的未读消息
     */
    private long getTotalUnreadNum() {
        long totalUnreadNum = 0l;
        for (Conversation con : conversationList) {
            totalUnreadNum += con.getUnreadNum();
        }
        EventUnreadnum eventUnreadnum = new EventUnreadnum();
        eventUnreadnum.setNum(totalUnreadNum);
        EventBus.getDefault().post(eventUnreadnum);
        return totalUnreadNum;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_chat_seesion;
    }

    class ViewHolder extends BaseViewHolder {
        @BindView(R.id.ll_main)
        LinearLayout ll_main;
        @BindView(R.id.ci_head)
        CircleImageView cihead;
        @BindView(R.id.ci_head_2)
        SImageView cihead2;
        @BindView(R.id.tvName)
        TextView tv_name;
        @BindView(R.id.tvHospital)
        TextView tvHospital;
        @BindView(R.id.tv_time)
        TextView tv_time;
        @BindView(R.id.tvMsg)
        TextView tv_message;
        @BindView(R.id.unread_num)
        TextView unreadnum;
        @BindView(R.id.delete)
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @Override
        public void build(Object data, final int position) {
            final Conversation conversation = (Conversation) data;
            Log.i("bxjConversation", data.toString());
            tvHospital.setVisibility(View.INVISIBLE);
            final String identify = conversation.getIdentify();
            Log.d("zhu", "identify==" + identify);
            if (conversation.getType() == TIMConversationType.C2C) {
                Log.d("wei", "C2C pos==" + position);
                tv_name.setText(identify);
                cihead2.setVisibility(View.INVISIBLE);
                cihead.setVisibility(View.VISIBLE);
                GlideUtils.loadAvatars(getContext(), null, cihead);
                if (friendMember.size() > 0) {
                    final friendsEvent fm = friendMember.get(identify);
                    if (fm != null) {
                        if (fm.getAvatar() != null) {
                            Log.d("wei", "C2C friendsEvent.getAvatar()==" + fm.getAvatar());
                            cihead2.setVisibility(View.INVISIBLE);
                            cihead.setVisibility(View.VISIBLE);
                            GlideUtils.loadAvatars(getContext(), fm.getAvatar(), cihead);
                        }
                        tv_name.setText(fm.getNickname());
                    }
                }

            } else {
                Log.d("zhu", "Group ");
                Log.d("wei", "pos==" + position);
                final Map<String, Object> param = new HashMap<>();
                param.put("easemobId", identify);
                context.postHttpRequest("http://api.example/xietong/api/im/chat/group/info.json", param, new HttpCallBack() {
                    @Override
                    public void result(boolean result, String response) {
                        final GroupInfoBean bean = JsonUtil.getBean(response, GroupInfoBean.class);
                        if (result && bean != null && bean.object != null && bean.httpCheck()) {
                            groupId = String.valueOf(bean.object.groupId);
                            for (String img : bean.object.images) {
                                Log.d("zhu", "img=" + img);
                            }
                            adminId = String.valueOf(bean.object.admin);
                            if (bean.object.images.size() == 5) {
                                cihead2.setVisibility(View.VISIBLE);
                                cihead.setVisibility(View.INVISIBLE);
                                cihead2.setDisplayShape(1)
                                        .setLayoutManager(new WeChatLayoutManager(context))
                                        .setErrPicResID(R.drawable.ic_avatar)
                                        .setLoadingResID(R.drawable.ic_avatar)
                                        .setImageUrls(bean.object.images.get(0), bean.object.images.get(1), bean.object.images.get(2),
                                                bean.object.images.get(3), bean.object.images.get(4));
                            } else if (bean.object.images.size() == 4) {
                                cihead2.setVisibility(View.VISIBLE);
                                cihead.setVisibility(View.INVISIBLE);

                                cihead2.setDisplayShape(1)
                                        .setLayoutManager(new WeChatLayoutManager(context))
                                        .setErrPicResID(R.drawable.ic_avatar)
                                        .setLoadingResID(R.drawable.ic_avatar)
                                        .setImageUrls(bean.object.images.get(0), bean.object.images.get(1), bean.object.images.get(2), bean.object.images.get(3));
                            } else if (bean.object.images.size() == 3) {
                                cihead2.setVisibility(View.VISIBLE);
                                cihead.setVisibility(View.INVISIBLE);
                                cihead2.setDisplayShape(1)
                                        .setLayoutManager(new WeChatLayoutManager(context))
                                        .setErrPicResID(R.drawable.ic_avatar)
                                        .setLoadingResID(R.drawable.ic_avatar)
                                        .setImageUrls(bean.object.images.get(0), bean.object.images.get(1), bean.object.images.get(2));

                            } else if (bean.object.images.size() == 2) {
                                cihead2.setVisibility(View.VISIBLE);
                                cihead.setVisibility(View.INVISIBLE);
                                cihead2.setDisplayShape(1)
                                        .setLayoutManager(new WeChatLayoutManager(context))
                                        .setErrPicResID(R.drawable.ic_avatar)
                                        .setLoadingResID(R.drawable.ic_avatar)
                                        .setImageUrls(bean.object.images.get(0), bean.object.images.get(1));

                            } else if (bean.object.images.size() == 1) {
                                cihead2.setVisibility(View.VISIBLE);
                                cihead.setVisibility(View.INVISIBLE);
                                cihead2.setDisplayShape(1)
                                        .setLayoutManager(new WeChatLayoutManager(context))
                                        .setErrPicResID(R.drawable.ic_avatar)
                                        .setLoadingResID(R.drawable.ic_avatar)
                                        .setImageUrls(bean.object.images.get(0));
                            } else {
                                cihead2.setVisibility(View.VISIBLE);
                                cihead.setVisibility(View.INVISIBLE);
                                cihead2.setIdRes(R.drawable.ic_avatar);
                            }
                        }
                    }
                });

                tv_name.setText(conversation.getName());
            }
            tvHospital.setText("");

            //获取消息发送时间。
            tv_message.setText(conversation.getLastMessageSummary());
            tv_time.setText(TimeUtil.getTimeStr(conversation.getLastMessageTime()));
            long unread = conversation.getUnreadNum();

            if (unread <= 0) {
                unreadnum.setVisibility(View.INVISIBLE);
            } else {
                unreadnum.setVisibility(View.VISIBLE);
                String numbers = String.valueOf(unread);
                unreadnum.setText(numbers);
            }
            final NomalConversation nomalConversation = (NomalConversation) conversationList.get(position);

            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (nomalConversation != null && presenter.delConversation(nomalConversation.getType(), nomalConversation.getIdentify())) {
                        conversationList.remove(nomalConversation);
                        refresh();
                    }
                }
            });
            ll_main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final NomalConversation conversation = (NomalConversation) conversationList.get(position);
                    if (conversation.getType() == TIMConversationType.C2C) {
                        final friendsEvent fm = friendMember.get(identify);
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("identify", identify);
                        intent.putExtra("type", conversation.getType());
                        // the user info may not have been loaded yet
                        if (fm != null) {
                            intent.putExtra("doctorId", fm.getDoctorid());
                            intent.putExtra("head", fm.getAvatar());
                            intent.putExtra("name", fm.getNickname());
                        }
                        context.startActivity(intent);
                    } else {
                        Intent intent = new Intent(context, ChatActivity.class);
                        intent.putExtra("identify", identify);
                        intent.putExtra("type", conversation.getType());
                        context.startActivity(intent);
                    }
                }
            });

        }
    }

}
