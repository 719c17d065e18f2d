/*
 * Builds the "mine" tab of a forum detail screen as one list with the user's own posts, favorited
 * posts, comments and the chat conversations with the forum account and its admins. Startup runs
 * three requests in a fixed chain: own posts, then favorites, then comments. The last step swaps
 * the loading view for content and turns on pull-to-refresh. Group-member and admin profile
 * requests fill a map keyed by chat id, which row binding and chat opening read.
 * ConversationPresenter feeds the conversation callbacks; onResume filters that list into the
 * adapter. Swipe-delete and taps go through one dispatcher keyed by row type.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.Presenter.ConversationPresenter;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.TIM.model.Conversation;
import cn.melbelia.TIM.model.EaseidEevent;
import cn.melbelia.TIM.model.MessageFactory;
import cn.melbelia.TIM.model.NomalConversation;
import cn.melbelia.TIM.model.UserdetailBean;
import cn.melbelia.TIM.model.friendsEvent;
import cn.melbelia.TIM.utils.TimeUtil;
import cn.melbelia.TIM.viewInterface.ConversationView;
import cn.melbelia.adapter.BBSMineAdapter;
import cn.melbelia.bean.BBSDetailsBean;
import cn.melbelia.bean.BBSMineMsg;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorPostBean;
import cn.melbelia.bean.EventPushPost;
import cn.melbelia.bean.GroupUserBean;
import cn.melbelia.bean.PostBean;
import cn.melbelia.bean.PostBean2;
import cn.melbelia.bean.PostListBean;
import cn.melbelia.bean.PostReViewsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BBSDetailsUI;
import cn.melbelia.ui.PostDetailsUI;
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
 * Acts as the presenter's ConversationView, receiving conversation updates, and as the adapter's
 * head listener, filling chat rows with names and avatars it has looked up.
 */
public class BBSMineFm extends LoadingFm implements ConversationView,BBSMineAdapter.SetHeadListener{
    private PullToRefreshSwipeListView listview;
    private BBSMineAdapter adapter;
    /**
     * Each list request asks for page 1 with this size, so up to 1000 entries arrive in one
     * response and nothing pages further.
     */
    private final String PAGE_SIZE = "1000";
    /**
     * isPull routes the end of the chain to the refresh header instead of the loading view.
     * pullSuccess gathers failures across the three requests. isLoading blocks comment reloads
     * from push events while a comment request is in flight.
     */
    private boolean isPull,pullSuccess = true,isLoading=true;
    /**
     * Forum details taken from the host activity; they supply the forum chat id, the admins, the
     * forum name and the group id.
     */
    private BBSDetailsBean.Details details;
    /**
     * Values for the first argument of setClick: a row tap or the swipe delete button.
     */
    private final int ItemClick = 0, delClick = 1;

    private ConversationPresenter presenter;
    /**
     * Every C2C and Group conversation from the presenter, re-sorted on each update; the adapter
     * sees only the filtered copy built in onResume.
     */
    private List<NomalConversation> conversationList=new ArrayList<>();
    private List<NomalConversation> nomalConversations=new ArrayList<>();
    /**
     * Chat id mapped to nickname, avatar and doctor id. Both loadgroup and loaduserinfro write
     * here, and C2C rows stay unfilled and untappable until their entry exists.
     */
    private Map<String,friendsEvent> friendMember=new HashMap<>();
    private String groupId;
    private String icon;
    private String groupname;
    @Override
    public void initViews() {
        super.initViews();
        EventBus.getDefault().register(this);
        listview = (PullToRefreshSwipeListView) getView(R.id.listview);
        listview.setOnRefreshListener(refreshListener);
        // Pull-to-refresh stays off until the first comment load finishes, so a pull can't start a
        // second chain while the first is still loading.
        listview.setMode(PullToRefreshBase.Mode.DISABLED);
        listview.getRefreshableView().setMenuCreator(getSwipeMenuBtn());
        listview.getRefreshableView().setOnMenuItemClickListener(deleteListener);
        listview.setOnItemClickListener(onItemListener);
        listview.getRefreshableView().setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
        // The fragment is only usable inside BBSDetailsUI; the casts here and in the loaders
        // assume that host.
        details = ((BBSDetailsUI) context).bean.getObject();
        adapter = new BBSMineAdapter(context);
        adapter.setSetHeadListener(this);
        listview.setAdapter(adapter);
        setContentView(listview).showLoading();
        presenter=new ConversationPresenter(this);
        // These four loads run in parallel and finish in any order. The adapter is already
        // attached, so each one fills in its part as it arrives.
        presenter.getConversation();
        loadMyPost();
        loadgroup(details.getGroupId());
        // One profile request per admin, so admins who are not group members still get a name and
        // avatar for their C2C row.
        for (BBSDetailsBean.Admin admin:details.getAdmins()){
            loaduserinfro(admin.easemobId);
        }

    }
    /**
     * Looks up one chat user's profile and stores it under the same id that was requested, not one
     * from the response, so map keys always match conversation identifiers.
     */
    private void loaduserinfro(final String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("easemobId",id);
        context.postDialogRequest(true, "http://api.server.example/api/im/chat/user/info.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, final String res) {
                Log.i("result",res);
                final UserdetailBean postList = JsonUtil.getBean(res, UserdetailBean.class);
                if (isSuccess&&postList!=null&&postList.getObject()!=null) {
                    String avatar=postList.getObject().getAvatar();
                    int doctorid=postList.getObject().getId();
                    String nickname=postList.getObject().getNickname();
                    friendsEvent entry=new friendsEvent();
                    entry.setId(""+id);
                    entry.setDoctorid(""+doctorid);
                    entry.setAvatar(avatar);
                    entry.setNickname(nickname);
                    // If loadgroup already stored this id, the reply that arrives later replaces
                    // the entry.
                    friendMember.put(id,entry);
                }
            }
        });
    }
    @Override
    public void onDestroyView() {
        // Unregistering before the view is torn down stops posted events from reaching a fragment
        // whose list no longer exists.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }
    @Subscribe
    public void onEventMainThread(EaseidEevent event) {

    }
    /**
     * Any push other than a chat message reloads only the comments. While isLoading is true the
     * push is dropped, because the running chain ends with loadMsg anyway.
     */
    @Subscribe
    public void onEventMainThread(EventPushPost event) {
        if (EventPushPost.Type.CHAT_MSG != event.type){
            if (!isLoading)
            loadMsg();
        }
    }
    /**
     * Fetches the forum group's members and stores one map entry per member, keyed by chat id,
     * with the numeric user id turned into a string for the doctor id.
     */
    private void loadgroup(final String groupId){
        Map<String,Object> params=new HashMap<>();
        params.put("groupId",groupId);
        Log.i("chat","BBSMINEFM groupId"+groupId);
        context.postHttpRequest("http://api.server.example/api/im/chat/group/members.json",params,new HttpCallBack(){
            @Override
            public void result(boolean isSuccess, String res) {
                GroupUserBean bean= JsonUtil.getBean(res,GroupUserBean.class);
                // An empty or failed member list leaves the map as it is; rows for unknown peers
                // just stay blank.
                if (isSuccess&&bean!=null&&bean.httpCheck()&&bean.object!=null&&bean.object.size()>0){
                   for(GroupUserBean.User user:bean.object){
                       friendsEvent entry=new friendsEvent();
                       entry.setId(user.easemobId);
                       entry.setAvatar(user.avatar);
                       entry.setNickname(user.nickname);
                       entry.setDoctorid(""+user.id);
                       friendMember.put(entry.getId(),entry);
                       Log.i("member","easemobId"+user.easemobId+"user.id"+user.id);
                   }
                }
            }
        });
    }
    @Subscribe
    public void onEventMainThread(String event) {
        // New posts or admin deletions start a full reload. In this pull-to-refresh library,
        // setRefreshing(true) shows the header and then calls refreshListener, which runs the
        // three-step chain.
        if ("EVENT_POST_CREATE".equals(event) || "EVENT_ADMIN_POST_DEL".equals(event))
            listview.setRefreshing(true);
    }

    /**
     * 初始化适配器中使用的的侧滑菜单按钮
     **/
    public SwipeMenuCreator getSwipeMenuBtn() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // View type 0 gets no swipe menu
                if (menu.getViewType() == BBSMineAdapter.TYPE_TITLE) return;
                // Every other row type gets exactly one delete button, so the index argument in
                // deleteListener is always 0 and is ignored.
                SwipeMenuItem item = new SwipeMenuItem(context);
                item.setBackground(R.color.textFFC000);
                item.setIcon(R.mipmap.icon_swipe_delete);
                // The 80dp width is converted to pixels for the current screen density.
                item.setWidth(DisplayUtil.dp2px(context, 80));
                menu.addMenuItem(item);

            }
        };
    }

    /**
     * 删除点击
     */
    private SwipeMenuListView.OnMenuItemClickListener deleteListener = new SwipeMenuListView.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
            // The swipe list passes its own adapter position here, with no header offset, unlike
            // the tap listener below.
            setClick(delClick, position);
            // Returning false lets the swipe list close the open menu after the tap.
            return false;
        }
    };
    private AdapterView.OnItemClickListener onItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Taps arrive with header rows counted, so the header count is subtracted. With one
            // refresh header, a tap on it gives 0 - 1 = -1 and is ignored by the check below.
            position = position - listview.getRefreshableView().getHeaderViewsCount();
            if (adapter == null || position > adapter.getCount() || position < 0)
                return;
            setClick(ItemClick, position);
        }
    };
    /**
     * 刷新，执行网络请求
     */
    private PullToRefreshBase.OnRefreshListener<SwipeMenuListView> refreshListener = new PullToRefreshBase.OnRefreshListener<SwipeMenuListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<SwipeMenuListView> refreshView) {
            // Marks this chain as a pull so loadMsg ends it through onRefreshComplete rather than
            // showContentView.
            isPull = true;
            loadMyPost();
        }
    };



    /**
     * 获取到用户所属帖子
     */
    private void loadMyPost() {
        // First step of the chain. The doctor id comes from the logged-in user and the forum id
        // from the host, so both must be set before the fragment loads.
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("bbsId", ((BBSDetailsUI) context).bbsId);
        params.put("pageNumber", 1);
        params.put("pageSize", PAGE_SIZE);


        context.postHttpRequest("http://api.server.example/api/bbs/post/my.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String res) {
                final DoctorPostBean postList = JsonUtil.getBean(res, DoctorPostBean.class);
                if (isSuccess && postList != null && postList.httpCheck()) {
                    adapter.setMyPost(postList.getObject());
                } else {
                    // A failure here is recorded in pullSuccess so the refresh header shows
                    // failure at the end. isLoading is cleared early so push events are not held
                    // back.
                    pullSuccess = false;
                    isLoading=false;
                }
                // The chain goes on whether or not this step succeeded, so one failed list never
                // blocks the others from loading.
                loadMyCollectPost();
            }
        });
    }

    /**
     * 加载收藏的帖子
     */
    private void loadMyCollectPost() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("bbsId", ((BBSDetailsUI) context).bbsId);
        params.put("pageNumber", 1);
        params.put("pageSize", PAGE_SIZE);

        // Second step; same parameters as the own-posts request, and the adapter's favorites part
        // is replaced only on success.
        context.postHttpRequest("http://api.server.example/api/bbs/my/favorite/post.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String res) {
                PostListBean postList = JsonUtil.getBean(res, PostListBean.class);
                if (isSuccess && postList != null && postList.httpCheck()) {
                    adapter.setCollectPost(postList.getObject());
                } else {
                    pullSuccess = false;
                    isLoading=false;
                }
                // Always hands off to the comment load, which ends the chain and updates the
                // views.
                loadMsg();
            }
        });
    }

    /**
     * 加载我的评论
     */
    private void loadMsg() {
        // Set before the request so push events that arrive while it runs are dropped rather than
        // starting a second comment request.
        isLoading=true;
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("bbsId", ((BBSDetailsUI) context).bbsId);

        context.postHttpRequest("http://api.server.example/api/bbs/myreview.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String res) {
                // Cleared first so a push event that arrives after this point can start a new
                // reload, even if parsing below fails.
                isLoading=false;
                BBSMineMsg msgList = JsonUtil.getBean(res, BBSMineMsg.class);
                if (isSuccess && msgList != null && msgList.object!= null&&msgList.httpCheck()) {
                    // Comments sit under object.reviews, so a response without an object is
                    // treated as a failure.
                    adapter.setCommentList(msgList.object.reviews);
                } else {

                    pullSuccess = false;
                }
                // For a pull, the header shows whether all three steps worked, and pullSuccess is
                // reset to true for the next pull. Otherwise the loading view is replaced by the
                // list.
                if (isPull) {
                    listview.onRefreshComplete(pullSuccess);
                    pullSuccess = true;
                } else {
                    showContentView();
                }
                // Pulling down from the top is turned on only after the first chain ends; before
                // this the list can't be pulled.
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                adapter.notifyDataSetChanged();
            }
        });
    }
    /**
     *
     * 筛选出论坛及管理员的会话
     */
    private List<NomalConversation> filterEMConversation(List<NomalConversation> emConversations) {
        // Builds the chat rows: the first conversation with the forum's own chat id comes first,
        // then each conversation matching an admin id, in conversation order. A conversation
        // matching the forum id and an admin id, or two admin entries, is added once per match.
        List<NomalConversation> res = new ArrayList<>();
        List<BBSDetailsBean.Admin> admins=details.getAdmins();
        for (NomalConversation item: emConversations){
            if ((item.getIdentify()).equals(details.getEasemobId())) {
                res.add(item);
                break;
            }
        }
        // Admins are checked for each conversation, so the result follows the order of
        // conversationList, not the admin order.
        for (NomalConversation item: emConversations){
            if (admins!=null){
                for (BBSDetailsBean.Admin admin:admins){
                    if (item.getIdentify().equals(admin.easemobId)){
                        res.add(item);
                    }
                }
            }
        }
        return res;
    }
    @Override
    public void onResume() {
        // The adapter gets a freshly filtered list only here, so conversation changes after resume
        // re-sort conversationList and notify the adapter but reach this list only on the next
        // resume.
        nomalConversations.clear();
        nomalConversations = filterEMConversation(conversationList);
        adapter.setMessages(nomalConversations);
        super.onResume();
    }
    /**
     * item删除事件处理
     *
     * @param which        0 代表item点击；1 代表删除item的删除按钮点击
     * @param position     item的下标
     */
    private void setClick(int which, int position) {
        // Dispatches on the adapter's view type and casts the item to that type's bean, so adapter
        // types and item classes must stay paired. Title rows and unknown types fall through and
        // do nothing.
        final Object obj = adapter.getItem(position);
        switch (adapter.getItemViewType(position)) {
            case BBSMineAdapter.TYPE_ITEM_POST:
                // 新帖
                final PostBean bean = (PostBean) obj;
                if (which == ItemClick) {
                    Intent intent = new Intent(context, PostDetailsUI.class);
                    intent.putExtra("TITLE_ACTIONBAR", bean.getTitle());
                    intent.putExtra("POST_ID", bean.getPostId());
                    context.startActivity(intent);
                } else if (which == delClick) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("doctorId", MyApplication.curUser.getId());
                    params.put("postId", bean.getPostId());
                    context.postDialogRequest(true, "http://api.server.example/api/bbs/post/delete.json", params, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String res) {
                            BaseBean bean1 = JsonUtil.getBean(res, BaseBean.class);
                            if (isSuccess && bean1 != null && bean1.httpCheck()) {
                                // Other screens that show this forum's posts learn of the deletion
                                // through this event; the row is then removed locally without a
                                // reload.
                                EventBus.getDefault().post("EVENT_POST_DEL");
                                adapter.removeNotify(bean);
                            } else {
                                context.showFailureTost(res, bean1, "删除失败");
                            }
                        }
                    });
                }
                break;
            case BBSMineAdapter.TYPE_ITEM_COLLECT_POST:
                // 收藏
                final PostBean2 bean2 = (PostBean2) obj;
                if (which == ItemClick) {
                    Intent intent = new Intent(context, PostDetailsUI.class);
                    intent.putExtra("TITLE_ACTIONBAR", bean2.getTitle());
                    intent.putExtra("POST_ID", bean2.getPostId());
                    context.startActivity(intent);
                } else if (which == delClick) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("doctorId", MyApplication.curUser.getId());
                    params.put("postId", bean2.getPostId());
                    context.postDialogRequest(true, "http://api.server.example/api/bbs/post/unfavorite.json", params, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String res) {
                            BaseBean bean1 = JsonUtil.getBean(res, BaseBean.class);
                            if (isSuccess && bean1 != null && bean1.httpCheck()) {
                                // Unfavoriting removes only the local row; unlike post deletion,
                                // no event is posted.
                                adapter.removeNotify(bean2);
                            } else {
                                context.showFailureTost(res, bean1, "删除失败");
                            }
                        }
                    });
                }
                break;
            case BBSMineAdapter.TYPE_ITEM_NOTICES:
                // 评论
                final PostReViewsBean.Reviews comment = (PostReViewsBean.Reviews) obj;
                if (which == ItemClick) {
                    Intent intent = new Intent(context, PostDetailsUI.class);
                    // Comments carry no post title, so the detail screen is titled with the forum
                    // name from the host.
                    intent.putExtra("TITLE_ACTIONBAR", ((BBSDetailsUI) context).bean.getObject().getName());
                    intent.putExtra("POST_ID", comment.postId);
                    context.startActivity(intent);
                } else if (which == delClick) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("doctorId", MyApplication.curUser.getId());
                    params.put("reviewId", comment.getReviewId());
                    context.postDialogRequest(true, "http://api.server.example/api/bbs/delreview.json", params, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String res) {
                            BaseBean bean = JsonUtil.getBean(res, BaseBean.class);
                            if (isSuccess && bean != null && bean.httpCheck()) {
                                adapter.removeNotify(comment);
                            } else {
                                context.showFailureTost(res, bean, "删除失败");
                            }
                        }
                    });
                }
                break;
            case BBSMineAdapter.TYPE_ITEM_MESSAGE:
                final NomalConversation item = (NomalConversation) obj;
                if (which == ItemClick) {
                    Intent intent;
                    if (item.getType() == TIMConversationType.C2C){
                    friendsEvent entry=friendMember.get(item.getIdentify());
                    // Without a loaded profile the tap does nothing, because the chat screen needs
                    // the doctor id, avatar and name.
                    if (entry==null) break;
                    Log.d("chat","BBSMineFm TYPE_ITEM_MESSAGE");
                    intent=new Intent(context, ChatActivity.class);
                    intent.putExtra("identify", item.getIdentify());
                    intent.putExtra("type", TIMConversationType.C2C);
                    intent.putExtra("doctorId",entry.getDoctorid());
                    intent.putExtra("head",entry.getAvatar());
                    intent.putExtra("name",entry.getNickname());
                    context.startActivity(intent);
                    }else {
                        Log.d("chat","BBSMineFm else");
                        intent=new Intent(context, ChatActivity.class);
                        intent.putExtra("identify", item.getIdentify());
                        intent.putExtra("type", TIMConversationType.Group);
                        context.startActivity(intent);
                    }
                } else if (which == delClick) {
                    // The row is removed only when the presenter reports the conversation was
                    // deleted; it is taken out of the shown list only, not conversationList.
                    if(presenter.delConversation(item.getType(),item.getIdentify())){
                        nomalConversations.remove(item);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }

    @Override
    public void initView(List<TIMConversation> conversationList) {
        // Rebuilds the full list from the IM SDK, keeping C2C and Group conversations and dropping
        // System ones and any other type.
        this.conversationList.clear();
        for (TIMConversation item:conversationList){
            TIMConversationType type=item.getType();
            switch (type){
                case C2C:
                case Group:
                    this.conversationList.add(new NomalConversation(item));
                    break;
                case System:
                default:
                    break;
            }
        }
    }

    @Override
    public void updateMessage(TIMMessage message) {
        // A null message only redraws the rows, with no change to the list.
        if(message==null){
            adapter.notifyDataSetChanged();
            return;
        }
        NomalConversation conversation=new NomalConversation(message.getConversation());
        for (Iterator<NomalConversation> iterator=conversationList.iterator();iterator.hasNext();){
            Conversation item=iterator.next();
            // Reuses the object already in the list so state held on it survives. For example,
            // with [A, B] and a message for B, B is taken out, updated and appended to give [A, B]
            // before sorting.
            if(conversation.equals(item)){
                conversation= (NomalConversation) item;
                iterator.remove();
                break;
            }

        }
        // Unknown conversations get a fresh wrapper, so a message from a new peer adds a
        // conversation.
        conversation.setLastMessage(MessageFactory.getMessage(message));
        conversationList.add(conversation);
        for (Iterator<NomalConversation> iterator=conversationList.iterator();iterator.hasNext();){
            // Drops the first System conversation found, so messages from the system channel are
            // not kept in the list.
            if(iterator.next().getType()== TIMConversationType.System){
                iterator.remove();
                break;
            }
        }
        // Sorted by the conversation's own ordering; refresh below sorts again and redraws the
        // rows.
        Collections.sort(conversationList);
        refresh();
    }

    @Override
    public void removeConversation(String id) {
        // Only the first conversation with a matching identifier is removed; null identifiers are
        // skipped.
        for (Iterator<NomalConversation> iterator=conversationList.iterator();iterator.hasNext();){
            Conversation item= iterator.next();
            if(item.getIdentify()!=null&&item.getIdentify().equals(id)){
                iterator.remove();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void updateGroupInfo(TIMGroupCacheInfo info) {
        for (Conversation item:conversationList){
            // Redraws the rows only if the changed group is one of the listed conversations; the
            // list itself is not changed.
            if(item.getIdentify()!=null&&item.getIdentify().equals(info.getGroupInfo().getGroupId())){
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    public void refresh() {
        // Sorting before the redraw keeps conversationList in the conversation's own order.
        Collections.sort(conversationList);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sethead(ViewHolder holder, NomalConversation conversation) {
        if (conversation.getType() == TIMConversationType.C2C){
            // C2C rows are filled only once this peer's profile has arrived; before that
            // the holder keeps its previous contents.
            friendsEvent entry=friendMember.get(conversation.getIdentify());
            if (entry!=null){
                holder.setText(cn.talvorix.app.doctor.R.id.tvMsg, conversation.getLastMessageSummary());
                holder.setText(cn.talvorix.app.doctor.R.id.tvName, entry.getNickname());
                holder.setText(cn.talvorix.app.doctor.R.id.tvTime, TimeUtil.getTimeStr(conversation.getLastMessageTime()));
                GlideUtils.loadAvatar(getContext(),entry.getAvatar(),(ImageView) holder.getView(cn.talvorix.app.doctor.R.id.iv_avatar));
            }
        }else {
            // groupname only picks the branch; when it is set, the title shown is the forum name
            // from details.
            if (groupname!=null){
                holder.setText(cn.talvorix.app.doctor.R.id.tvName, details.getName());
            }else {
                holder.setText(cn.talvorix.app.doctor.R.id.tvName, "群聊");
            }
            holder.setText(cn.talvorix.app.doctor.R.id.tvMsg, conversation.getLastMessageSummary());
            holder.setText(cn.talvorix.app.doctor.R.id.tvTime, TimeUtil.getTimeStr(conversation.getLastMessageTime()));
            // Every group row uses the same avatar, taken from the icon field rather than from the
            // conversation.
            GlideUtils.loadAvatar(getContext(), icon, (ImageView) holder.getView(R.id.iv_avatar));
        }
    }

    @Override
    public int getLayout() {
        // Layout that holds the pull-to-refresh list looked up in initViews.
        return R.layout.fm_bbs_mine;
    }
}
