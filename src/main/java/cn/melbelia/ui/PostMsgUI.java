/*
 * Shows one list that mixes forum notices (@-mentions and comments fetched from the server) with
 * instant-messaging conversations from the Tencent IM SDK that have unread messages. onCreate sets
 * up swipe-to-delete, item taps and pull-to-refresh, loads the notices and asks
 * ConversationPresenter for conversations, which come back through the ConversationView callbacks
 * into conversationList. onResume narrows conversationList to the unread ones for the adapter. It
 * also fetches the nickname and avatar of each one-to-one peer into friendMember, which sethead
 * and setClick both read. Taps and swipe deletes both go through setClick, which branches on the
 * adapter's row type, and EventBus events other than chat messages start a refresh of the notices.
 */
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
import cn.melbelia.bean.EventPushPost;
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

//帖子里面的消息
public class PostMsgUI extends ActionBarUI implements ConversationView, PostMsgAdapter.SetdataListener {
    
    /**
     * ButterKnife binds this in onCreate; the inner SwipeMenuListView that holds the swipe menu is
     * reached through getRefreshableView().
     */
    @BindView(R.id.listview)
    PullToRefreshSwipeListView listview;
    private PostMsgAdapter adapter;
    private ConversationPresenter presenter;

    /**
     * Peer profiles keyed by conversation identify, filled asynchronously by loaduserinfro;
     * one-to-one rows are not filled and taps on them do nothing until the entry for that peer
     * exists.
     */
    private Map<String, friendsEvent> friendMember = new HashMap<>();
    /**
     * Avatar source passed to GlideUtils for every group row in sethead.
     */
    private String icon;

    /**
     * Action codes passed to setClick so the same handler can tell a row tap from a swipe-menu
     * delete.
     */
    private final int ItemClick = 0,
            delClick = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the base class's onCreate already runs with
        // this content view in place.
        setContentView(R.layout.ui_public_msg);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "消息");

        listview.getRefreshableView().setMenuCreator(getSwipeMenuBtn());
        listview.getRefreshableView().setOnMenuItemClickListener(deleteListener);
        listview.getRefreshableView().setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        listview.setOnItemClickListener(onItemClick);
        listview.setOnRefreshListener(refreshListener);
        adapter = new PostMsgAdapter(this);
        adapter.setdataListener(this);
        listview.setAdapter(adapter);
        // Passing false makes a failed first load show a toast, which pull-to-refresh reloads
        // suppress.
        loadMsg(false);
        EventBus.getDefault().register(this);
        // Conversations are not returned here; the presenter delivers them through initView,
        // updateMessage and the other ConversationView callbacks below.
        presenter=new ConversationPresenter(this);
        presenter.getConversation();

    }

    @Override
    public void onResume() {
        // refresh sorts conversationList first, so the unread subset built next keeps the sorted
        // order.
        refresh();
        // A new list replaces nomalConversations on every resume, so conversations read elsewhere
        // since the last visit drop out of the display.
        nomalConversations= filterEMConversation(conversationList);
        adapter.setMessages(nomalConversations);
        adapter.notifyDataSetChanged();
        // Profiles are requested again on each resume; a later answer simply overwrites the map
        // entry for the same identify.
        for(NomalConversation nomalConversation:nomalConversations){
            if (nomalConversation.getType()== TIMConversationType.C2C){
                loaduserinfro(nomalConversation.getIdentify());
            }
        }
        super.onResume();
    }

    /**
     * Returns a new list of only the conversations with a positive unread count and leaves the
     * input untouched; for unread counts 0, 3 and 1 the result holds the last two, in the same
     * order.
     */
    private List<NomalConversation> filterEMConversation(List<NomalConversation> conversationList) {
        List<NomalConversation> nomalConversations=new ArrayList<>();
        for(NomalConversation nomalConversation:conversationList){
            if (nomalConversation.getUnreadNum()>0){
                nomalConversations.add(nomalConversation);
            }
        }
        return nomalConversations;
    }



    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // List positions include header views such as the pull-to-refresh header; with one
            // header, a tap at position 1 becomes adapter index 0, and anything outside the
            // adapter's range is ignored.
            i -= listview.getRefreshableView().getHeaderViewsCount();
            if (adapter == null || i >= adapter.getCount() || i < 0)
                return;
            setClick(ItemClick, i);
        }
    };

    /**
     * 侧滑删除按钮
     */
    public SwipeMenuCreator getSwipeMenuBtn() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // The creator runs per view type, so title rows get no menu item and cannot be
                // swiped open.
                if (menu.getViewType() == PostMsgAdapter.TYPE_TITLE) {
                    return;
                }
                SwipeMenuItem item = new SwipeMenuItem(PostMsgUI.this);
                item.setBackground(R.color.textFFC000);
                item.setIcon(R.mipmap.icon_swipe_delete);
                // 80 dp is converted to pixels for the current screen density.
                item.setWidth(DisplayUtil.dp2px(PostMsgUI.this, 80));
                menu.addMenuItem(item);
            }
        };
    }

    private SwipeMenuListView.OnMenuItemClickListener deleteListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // Returning true tells the list the menu click was consumed.
            setClick(delClick, position);
            return true;
        }
    };
    
    /**
     * Every C2C and group conversation delivered by the presenter; nomalConversations is the
     * unread subset the adapter actually shows.
     */
    private List<NomalConversation> conversationList = new ArrayList<>();
    private List<NomalConversation> nomalConversations=new ArrayList<>();

    /**
     * Dispatches on the adapter's row type: @-mention and comment notices open the post or are
     * marked read on the server, while message rows open a chat or delete the conversation.
     */
    private void setClick(int itemClick, int i) {
        int type = adapter.getItemViewType(i);
        switch (type) {
            case PostMsgAdapter.TYPE_ITEM_AT:
            case PostMsgAdapter.TYPE_ITEM_NOTICES:
                BBSMsgBean.Notices comment = (BBSMsgBean.Notices) adapter.getItem(i);
                switch (itemClick) {
                    case ItemClick://跳转至帖子
                        Intent it = new Intent(PostMsgUI.this, PostDetailsUI.class);
                        it.putExtra("TITLE_ACTIONBAR", comment.getTitle());
                        it.putExtra("POST_ID", comment.getPostId());
                        startActivity(it);
                        break;
                    case delClick:
                        Map<String, Object> params = new HashMap<>();
                        params.put("doctorId", MyApplication.curUser.getId());
                        // The type and status values are sent as given; the notice is identified
                        // by doctorId plus the post id in bizzId.
                        params.put("type", "3");
                        params.put("status", "2");
                        params.put("bizzId", comment.getPostId());
                        postDialogRequest(true, "http://api.example/xietong/api/notice/read.json", params, new HttpCallBack() {
                            @Override
                            public void result(boolean isSuccess, String json) {
                                BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                                if (isSuccess && bean != null && bean.httpCheck()) {
                                    // On success the local notice record is removed and DEL_MSG is
                                    // posted; this activity's own subscriber receives it and puts
                                    // the list into refreshing, which reloads the notices.
                                    NoticeHelper.getInstance().deletePostMsg(comment.getPostId());
                                    EventBus.getDefault().post(new EventPushPost(EventPushPost.Type.DEL_MSG, comment.getPostId()));
                                } else {
                                    showFailureTost(json, bean, "删除失败");
                                }
                            }
                        });
                        break;
                }
                break;
            case PostMsgAdapter.TYPE_ITEM_MESSAGE:
                NomalConversation conversation= (NomalConversation) adapter.getItem(i);
                if (itemClick == ItemClick) {
                    if (conversation.getType()== TIMConversationType.C2C){
                        Log.d("zhu","PostMagUI a");
                        // A one-to-one chat needs the peer's doctor id, avatar and name, so the
                        // tap is dropped while loaduserinfro has not yet answered for this peer.
                        friendsEvent event=friendMember.get(conversation.getIdentify());
                        if (event == null) return;
                        Intent chatActivity=new Intent(this,ChatActivity.class);
                        chatActivity.putExtra("identify",conversation.getIdentify());
                        chatActivity.putExtra("type", TIMConversationType.C2C);
                        chatActivity.putExtra("doctorId",event.getDoctorid());
                        chatActivity.putExtra("head",event.getAvatar());
                        chatActivity.putExtra("name",event.getNickname());
                        startActivity(chatActivity);
                    }
                    else{
                        Log.d("zhu","PostMagUI else");
                        // Group chats are opened with only the identify and the conversation type.
                        Intent chatActivity1=new Intent(this,ChatActivity.class);
                        chatActivity1.putExtra("identify",conversation.getIdentify());
                        chatActivity1.putExtra("type", TIMConversationType.Group);
                        startActivity(chatActivity1);
                    }
                } else if(itemClick == delClick){
                    // Only a successful delete removes the row from the displayed list;
                    // conversationList is not touched here and is handled by removeConversation
                    // when the presenter reports it.
                    boolean isDel = presenter.delConversation(conversation.getType(),conversation.getIdentify());
                    if(isDel){
                        nomalConversations.remove(conversation);
                        adapter.notifyDataSetChanged();
                    }
                }

                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventPushPost event) {
        // Every event type except CHAT_MSG triggers a refresh; the null check covers events
        // arriving before the view is bound.
        if (EventPushPost.Type.CHAT_MSG != event.type) {
            if (listview != null) {
                listview.setRefreshing(true);
            }
        }
    }


    /**
     * isUp is true for pull-to-refresh reloads, where a failure only ends the refresh without a
     * toast. On success the @ and comment lists are replaced, and the mode is set so that only
     * pulling down from the top refreshes.
     */
    private void loadMsg(final boolean isUp) {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postHttpRequest("http://api.example/xietong/api/notice/bbs.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {
                BBSMsgBean bean = JsonUtil.getBean(json, BBSMsgBean.class);
                if (!isSuccess || bean == null || !bean.httpCheck()) {
                    listview.onRefreshComplete(false);
                    if (!isUp) {
                        showFailureTost(json, bean, "获取数据失败");
                    }
                    return;
                }
                adapter.setAtList(bean.getAtList());
                adapter.setCommentList(bean.getCommentList());
                listview.onRefreshComplete(true);
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                adapter.notifyDataSetChanged();
            }
        });
    }

    //刷新
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            loadMsg(true);
        }
    };
    /**
     * Looks up a chat peer by their IM identify and caches nickname, avatar and numeric id under
     * that identify; a failed call or empty object leaves the map unchanged with no message to the
     * user.
     */
    private void loaduserinfro(final String identifyId) {
        Map<String,Object> params=new HashMap<>();
        params.put("easemobId",identifyId);
        postDialogRequest(true, "http://api.example/xietong/api/im/chat/user/info.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {
                Log.i("result",json);
                UserdetailBean bean= JsonUtil.getBean(json,UserdetailBean.class);
                if(isSuccess&&bean!=null&&bean.getObject()!=null){
                    String avatar = bean.getObject().getAvatar();
                    int id1 = bean.getObject().getId();
                    String name = bean.getObject().getNickname();
                    friendsEvent event= new friendsEvent();
                    event.setId(""+identifyId);
                    // The numeric id is stored as a string because the chat intent reads doctorId
                    // from friendsEvent.
                    event.setDoctorid(""+id1);
                    event.setAvatar(avatar);
                    event.setNickname(name);
                    friendMember.put(identifyId,event);
                }
            }
        });
    }


    /**
     * Rebuilds conversationList from the SDK's list, keeping C2C and group conversations and
     * dropping system ones. The adapter is not notified here; the filtering in onResume decides
     * what is shown.
     */
    @Override
    public void initView(List<TIMConversation> conversationList) {
        this.conversationList.clear();
        for (TIMConversation conversation : conversationList){
            switch (conversation.getType()){
                case C2C:
                case Group:
                    this.conversationList.add(new NomalConversation(conversation));break;
                case System:
                    break;
            }
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        if (message == null){
            adapter.notifyDataSetChanged();
            return;
        }
        // A new wrapper is used only for the equality test; if an equal conversation is already in
        // the list, that existing object is reused so its state is kept, and it is removed so it
        // is not duplicated.
        NomalConversation conversation = new NomalConversation(message.getConversation());
        Iterator<NomalConversation> iterator =conversationList.iterator();
        while (iterator.hasNext()){
            NomalConversation c = iterator.next();
            if (conversation.equals(c)){
                conversation = c;
                iterator.remove();
                break;
            }
        }

        conversation.setLastMessage(MessageFactory.getMessage(message));
        // The conversation is appended and then moved into place by the sort below.
        conversationList.add(conversation);

        Iterator<NomalConversation> iteratorSystem = conversationList.iterator();
        while (iteratorSystem.hasNext()){
            Conversation c = iteratorSystem.next();
            // At most one system conversation is removed, the first one met.
            if (c.getType() == TIMConversationType.System){
                iteratorSystem.remove();
                break;
            }
        }



        // Ordering comes from NomalConversation's compareTo; refresh sorts once more and redraws
        // the list.
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void removeConversation(String identity) {
        // Removes only the first entry whose identify matches; entries with a null identify are
        // skipped, and no redraw happens if nothing matches.
        Iterator<NomalConversation> iterator = conversationList.iterator();
        while (iterator.hasNext()) {
            NomalConversation conversation = iterator.next();
            if (conversation.getIdentify() != null && conversation.getIdentify().equals(identity)) {
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation conversation : conversationList){
            // The list is redrawn only when the changed group is one of the listed conversations.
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
    public void sethead(ViewHolder holder, NomalConversation conversation) {
        if(conversation.getType()== TIMConversationType.C2C){
            if(friendMember.size()>0){
                friendsEvent event=friendMember.get(conversation.getIdentify());
                // user info for this conversation may not have loaded yet
                if (event == null) return;
                holder.setText(R.id.tvMsg, conversation.getLastMessageSummary());
                holder.setText(R.id.tvName,event.getNickname());
                holder.setText(R.id.tvTime, TimeUtil.getTimeStr(conversation.getLastMessageTime()));
                GlideUtils.loadAvatar(this, event.getAvatar(), (ImageView) holder.getView(R.id.iv_avatar));
            }
        }
        else {
            holder.setText(R.id.tvName,"群聊");
            holder.setText(R.id.tvMsg, conversation.getLastMessageSummary());
            holder.setText(R.id.tvTime, TimeUtil.getTimeStr(conversation.getLastMessageTime()));
            GlideUtils.loadAvatar(this,icon,(ImageView) holder.getView(R.id.iv_avatar));
        }
    }
}
