package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.Presenter.ConversationPresenter;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TIM.model.Conversation;
import cn.melbelia.TIM.model.MessageFactory;
import cn.melbelia.TIM.model.NomalConversation;
import cn.melbelia.TIM.model.UserdetailBean;
import cn.melbelia.TIM.model.friendsEvent;
import cn.melbelia.TIM.utils.TimeUtil;
import cn.melbelia.TIM.viewInterface.ConversationView;
import cn.melbelia.adapter.PostMsgAdapter;
import cn.melbelia.bean.BBSMsgBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventPushArticle;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.view.PullToRefreshSwipeListView;
import cn.talvorix.app.doctor.R;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.group.TIMGroupCacheInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Shows training notices (article @-mentions and comments) together with the IM conversations that
 * have unread messages. It is the presenter's ConversationView and the adapter's data listener.
 */
public class TrainingMsgUI extends ActionBarUI implements ConversationView, PostMsgAdapter.SetdataListener {
    @BindView(R.id.listview)
    PullToRefreshSwipeListView listview;

    private PostMsgAdapter adapter;

    private ConversationPresenter presenter;
    private String icon;
    private Map<String, friendsEvent> friendMember = new HashMap<>();
    private final int ItemClick = 0, delClick = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_public_msg);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "消息");
        // Every row gets a left-swipe menu. Which rows actually get a delete button depends on
        // their view type in getSwipeMenuBtn.
        listview.getRefreshableView().setMenuCreator(getSwipeMenuBtn());
        listview.getRefreshableView().setOnMenuItemClickListener(deleteListener);
        listview.getRefreshableView().setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listview.setOnItemClickListener(onItemClick);
        listview.setOnRefreshListener(refreshListener);
        adapter = new PostMsgAdapter(this);
        adapter.setdataListener(this);
        listview.setAdapter(adapter);
        // tip is false here, so a failed first load shows a failure toast. A pull-to-refresh
        // passes true and fails silently.
        loadMsg(false);
        // Unregistered in onDestroy. While registered, push events other than chat messages
        // restart the notice load.
        EventBus.getDefault().register(this);
        presenter = new ConversationPresenter(this);
        // The presenter fills conversationList through initView. What is on screen is only rebuilt
        // from it in onResume.
        presenter.getConversation();
    }

    @Override
    public void onResume() {
        refresh();
        // The adapter holds this filtered copy. Later changes to conversationList reach the screen
        // only when the next onResume rebuilds it.
        nomalConversations = filterEMConversation(conversationList);
        adapter.setMessages(nomalConversations);
        adapter.notifyDataSetChanged();
        for (NomalConversation nomalConversation : nomalConversations) {
            if (nomalConversation.getType() == TIMConversationType.C2C) {
                // User info is fetched again for every C2C conversation on each resume. The result
                // is cached in friendMember under the conversation identify.
                loaduserinfro(nomalConversation.getIdentify());
            }
        }
        super.onResume();
    }

    /**
     * Keeps only conversations with unread messages, in their current order. It returns a new
     * list, so removing from the result never touches the source; empty input gives an empty list.
     */
    private List<NomalConversation> filterEMConversation(List<NomalConversation> data) {
        List<NomalConversation> temp = new ArrayList<>();
        for (NomalConversation nomalConversation : data) {
            if (nomalConversation.getUnreadNum() > 0) {
                temp.add(nomalConversation);
            }
        }
        return temp;
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        presenter.stop();
        super.onDestroy();
    }

    public SwipeMenuCreator getSwipeMenuBtn() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {
                int type = menu.getViewType();
                // the header row (view type 0) gets no delete button
                if (type != PostMsgAdapter.TYPE_TITLE) {
                    SwipeMenuItem delItem = new SwipeMenuItem(TrainingMsgUI.this);
                    delItem.setBackground(R.color.textFFC000);
                    delItem.setIcon(R.mipmap.icon_swipe_delete);
                    // 80 dp converted to pixels, so the button width matches across screen
                    // densities.
                    delItem.setWidth(DisplayUtil.dp2px(TrainingMsgUI.this, 80));
                    menu.addMenuItem(delItem);
                }
            }
        };
        return creator;
    }

    /**
     * type says which action to run: ItemClick opens the row, delClick deletes it. The row's view
     * type decides whether position is a notice or a conversation.
     */
    private void setClick(int type, int position) {
        int tp = adapter.getItemViewType(position);
        // view types 1 and 2 are article notices, 3 is a chat conversation
        if (tp == PostMsgAdapter.TYPE_ITEM_AT || tp == PostMsgAdapter.TYPE_ITEM_NOTICES) {
            final BBSMsgBean.Notices comment = (BBSMsgBean.Notices) adapter.getItem(position);
            if (type == ItemClick) {
                Intent intent = new Intent(this, TrainingArticleDetailsUI.class);
                intent.putExtra("ARTICLE_ID", comment.getPostId());
                startActivity(intent);
            } else if (type == delClick) {
                // Deleting an article notice is a server request. The local copy is removed only
                // after the server confirms.
                Map<String, Object> map = new HashMap<>();
                map.put("doctorId", MyApplication.curUser.getId());
                map.put("type", "5");
                map.put("status", "2");

                map.put("bizzId", comment.getPostId());
                postDialogRequest(true, "http://app.example/xietong/api/notice/read.json", map, new HttpCallBack() {
                    @Override
                    public void result(boolean success, String json) {
                        BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                        if (success && bean != null && bean.httpCheck()) {
                            NoticeHelper.getInstance().deleteArticleMsg(comment.getPostId());
                            // This screen's own subscriber reacts to this non-chat event by
                            // starting a refresh, which reloads the notices.
                            EventBus.getDefault().post(new EventPushArticle(EventPushArticle.Type.DEL_MSG, comment.getPostId()));
                        } else {
                            showFailureTost(json, bean, "删除失败");
                        }
                    }
                });
            }
        } else if (tp == PostMsgAdapter.TYPE_ITEM_MESSAGE) {
            if (type == ItemClick) {
                final NomalConversation demo = (NomalConversation) adapter.getItem(position);
                if (demo.getType() == TIMConversationType.C2C) {
                    Log.d("devlog", "TrainingMsgUI a");
                    // Relies on loaduserinfro having cached this identify. The chat is opened with
                    // the doctor id, avatar and nickname from that cache.
                    friendsEvent member = friendMember.get(demo.getIdentify());
                    if (member == null) return;
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("identify", demo.getIdentify());
                    intent.putExtra("type", TIMConversationType.C2C);
                    intent.putExtra("doctorId", member.getDoctorid());
                    intent.putExtra("head", member.getAvatar());
                    intent.putExtra("name", member.getNickname());
                    startActivity(intent);
                } else {
                    Log.d("devlog", "TrainingMsgUI else");
                    Intent intent = new Intent(this, ChatActivity.class);
                    intent.putExtra("identify", demo.getIdentify());
                    intent.putExtra("type", TIMConversationType.Group);
                    startActivity(intent);

                }

            } else if (type == delClick) {
                NomalConversation demo = (NomalConversation) adapter.getItem(position);
                // The row leaves the displayed list only if the presenter reports that the
                // deletion succeeded.
                if (presenter.delConversation(demo.getType(), demo.getIdentify())) {
                    nomalConversations.remove(demo);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // List positions count header views. For example, with one header a tap at position 1
            // is adapter item 0. Taps on headers or past the end are ignored.
            position -= (listview.getRefreshableView().getHeaderViewsCount());
            if (adapter == null || position >= adapter.getCount() || position < 0) {
                return;
            }
            setClick(ItemClick, position);
        }
    };

    private SwipeMenuListView.OnMenuItemClickListener deleteListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            setClick(delClick, position);
            return true;
        }
    };
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // tip is true, so a failed pull-to-refresh shows no toast.
            loadMsg(true);
        }
    };

    @Subscribe
    public void onEventMainThread(EventPushArticle event) {
        // Chat messages arrive through the presenter instead. Every other push type reloads the
        // notices by starting the pull-to-refresh.
        if (EventPushArticle.Type.CHAT_MSG != event.type) {
            if (listview != null) {
                listview.setRefreshing(true);
            }
        }
    }

    private void loadMsg(final boolean tip) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        postHttpRequest("http://app.example/xietong/api/notice/training.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                BBSMsgBean bean = JsonUtil.getBean(json, BBSMsgBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    adapter.setAtList(bean.getAtList());
                    adapter.setCommentList(bean.getCommentList());
                    listview.onRefreshComplete(true);
                    // After the first successful load, only pulling down from the top refreshes.
                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    adapter.notifyDataSetChanged();
                } else {
                    listview.onRefreshComplete(false);
                    if (!tip)
                        showFailureTost(json, bean, "获取数据失败");
                }
            }
        });

    }


    /**
     * The IM identify is sent as easemobId. The answer maps it to a doctor id, nickname and
     * avatar, cached in friendMember and replaced on each call.
     */
    private void loaduserinfro(final String userid) {
        Map<String, Object> maps = new HashMap<>();
        maps.put("easemobId", userid);
        postDialogRequest(true, "http://app.example/xietong/api/im/chat/user/info.json", maps, new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                Log.i("result", json);
                UserdetailBean bean = JsonUtil.getBean(json, UserdetailBean.class);
                if (success && bean != null && bean.getObject() != null) {
                    String avatar = bean.getObject().getAvatar();
                    int doctorid = bean.getObject().getId();//真正的id
                    String nickname = bean.getObject().getNickname();
                    friendsEvent event = new friendsEvent();
                    event.setId("" + userid);
                    event.setDoctorid(doctorid + "");
                    event.setAvatar(avatar);
                    event.setNickname(nickname);
                    friendMember.put(userid, event);

                }
            }
        });

    }

    /**
     * conversationList holds every C2C and group conversation the presenter reports.
     * nomalConversations is the unread-only subset being displayed.
     */
    private List<NomalConversation> conversationList = new ArrayList<>();
    private List<NomalConversation> nomalConversations = new ArrayList<>();


    //刷新会话列表
    @Override
    public void initView(List<TIMConversation> data) {
        //此处可能是初始化，所以要都清空一遍
        conversationList.clear();
        // Only C2C and group conversations are kept. Invalid and every other type are dropped.
        int size = data.size();
        for (int i = 0; i < size; i++) {
            TIMConversation item = data.get(i);
            switch (item.getType()) {
                case C2C:
                case Group:
                    conversationList.add(new NomalConversation(item));
                    break;
                case Invalid:
                default:
                    break;
            }
        }

    }

    @Override
    public void updateMessage(TIMMessage msg) {
        // A null message means nothing changed but the list should be redrawn.
        if (msg == null) {
            adapter.notifyDataSetChanged();
            return;
        }
        // This wrapper is only used to find the existing entry by equals. If one matches, that
        // object is reused, so the entry keeps its state. Otherwise the new wrapper is added.
        NomalConversation delData = new NomalConversation(msg.getConversation());

        for (Conversation conversation : conversationList) {
            if (delData.equals(conversation)) {
                delData = (NomalConversation) conversation;
                // The break right after remove stops the for-each from advancing its iterator over
                // a modified list.
                conversationList.remove(conversation);
                break;
            }
        }
        delData.setLastMessage(MessageFactory.getMessage(msg));
        conversationList.add(delData);
        // Removes at most one System conversation. The break has the same iterator reason as
        // above.
        for (Conversation conversation : conversationList) {
            if (conversation.getType() == TIMConversationType.System) {
                conversationList.remove(conversation);
                break;
            }
        }
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void removeConversation(String identify) {
        // Only the first conversation with a matching identify is removed.
        for (Conversation conversation : conversationList) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identify)) {
                conversationList.remove(conversation);
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation conversation : conversationList) {
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(info.getGroupInfo().getGroupId())) {
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void refresh() {
        Collections.sort(conversationList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sethead(ViewHolder holder, NomalConversation nomalConversation) {
        // A C2C row is filled only once its user info is cached. Until then the holder is left as
        // it is.
        if (nomalConversation.getType() == TIMConversationType.C2C) {
            if (friendMember.size() > 0) {
                friendsEvent event = friendMember.get(nomalConversation.getIdentify());
                if (event == null) {
                    return;
                }
                holder.setText(R.id.tvMsg, nomalConversation.getLastMessageSummary());
                holder.setText(R.id.tvName, event.getNickname());
                holder.setText(R.id.tvTime, TimeUtil.getTimeStr(nomalConversation.getLastMessageTime()));
                ImageView imageView = (ImageView) holder.getView(R.id.iv_avatar);
                GlideUtils.loadAvatar(this, event.getAvatar(), imageView);

            }
        } else {
            holder.setText(R.id.tvName, "群聊");
            holder.setText(R.id.tvMsg, nomalConversation.getLastMessageSummary());
            holder.setText(R.id.tvTime, TimeUtil.getTimeStr(nomalConversation.getLastMessageTime()));
            ImageView imageView = (ImageView) holder.getView(R.id.iv_avatar);
            GlideUtils.loadAvatar(this, icon, imageView);
        }

    }
}
