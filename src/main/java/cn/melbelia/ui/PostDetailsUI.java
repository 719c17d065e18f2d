/*
 * Shows one forum post with its reviews, using the post id passed in the launching intent. The
 * first load fetches the post detail; on success it builds a list header from it, records the view
 * and then loads page 1 of the reviews into a pull-to-refresh list. Pulling down repeats that
 * whole chain, and pulling up fetches the next review page. EventBus events keep the message badge
 * current, start a refresh when a review event arrives, and bump the read, review and up counters
 * held in the loaded post, which then redraws the header.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.BBSReViewsAdapter;
import cn.melbelia.adapter.GridImageAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventPostChange;
import cn.melbelia.bean.EventPushPost;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.bean.PostReViewsBean;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.TypeManager;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlFormat;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.LogUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jauker.widget.BadgeView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Screen state is filled in by network callbacks, so postInfo, headerView and the button fields
 * stay null until the first detail request succeeds.
 */
public class PostDetailsUI extends ActionBarUI {

    private final int PAGE_SIZE = 10;
    /**
     * Next review page that a pull-up requests. It starts at 1 and becomes nextPage + 1 only when
     * the server reports another page.
     */
    private int currentPage = 1;

    private PullToRefreshListView listview;
    private BBSReViewsAdapter adapter;

    /**
     * Built once by initHeaderLayout and added as the list header. The scroll listener does
     * nothing while it is null.
     */
    private ViewGroup headerView;
    /**
     * Stays null until a detail response arrives, and the change-event handler and
     * initHeaderLayout return early while it is null.
     */
    private PostDetailsBean.PostInfo postInfo;
    private String postId;

    /**
     * Set in initReviewBtns. The text of collect also records the favorite state that the btn4
     * click reads back.
     */
    private TextView up, collect;

    /**
     * Created on first use in setMsgNum and attached to the action bar's right image.
     */
    private BadgeView rightMsg;

    /**
     * Looked up in the activity layout, not in the header view.
     */
    private TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_post_details);

        super.onCreate(savedInstanceState);

        Log.d("trace", "PostDetailsUI");

        showBack(true, 0);
        showRightImage(true, R.mipmap.ic_email);

        postId = getIntent().getStringExtra("POST_ID");
        // With no post id the method returns before registering with EventBus or setting up the
        // list, so nothing loads.
        if (TextUtils.isEmpty(postId)) return;

        EventBus.getDefault().register(this);
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        adapter = new BBSReViewsAdapter(this, null);
        listview.setAdapter(adapter);
        // Calls the badge handler directly rather than through the bus, so the badge is created
        // and set as soon as the screen opens.
        onEventMainThread(new EventPushPost(EventPushPost.Type.NEW_MSG));

        // First load: the flags select the dialog request, page 1 and no pull-to-refresh state to
        // finish.
        loadData(false, false);
        // Marks the post's notice read and runs alongside the detail load, not after it.
        readPost2();

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // When scrolling stops and the list has only the header, pull-down stays on only
                // while the header's top is at 0. For example, a header scrolled up by 50 pixels
                // has getTop() of -50, so pulling is disabled.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (adapter != null && adapter.getCount() == 0 && headerView != null) {
                        if (headerView.getTop() == 0)
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        else
                            listview.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
            }
        });
    }

    @Subscribe
    public void onEventMainThread(EventPushPost eventPushPost) {
        Log.i("badge", eventPushPost.unReadCount + "");
        setMsgNum(eventPushPost.unReadCount);
    }

    @Override
    public void rightClick(View view) {
        openUI(PostMsgUI.class);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(String id) {
        if ("EVENT_REVIEW".equals(id)) {
            if (adapter.getCount() == 0)
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            listview.setRefreshing(true);
        }
    }

    @Subscribe
    public void onEventMainThread(EventPostChange eventPostChange) {
        // Events for other posts, or any event that arrives before the detail has loaded, are
        // dropped. The counters are stored as strings, so each branch parses, adds one and stores
        // the result back; a non-numeric value makes Integer.parseInt throw. For example, hits
        // "41" becomes "42".
        if (postInfo == null || !postId.equals(eventPostChange.postId)) return;
        // 2: read, 3: review, otherwise: up
        if (EventPostChange.READ == eventPostChange.changeType) {
            postInfo.setHits(String.valueOf(Integer.parseInt(postInfo.getHits()) + 1));
        } else if (EventPostChange.REVIEW == eventPostChange.changeType) {
            postInfo.setReviews(String.valueOf(Integer.parseInt(postInfo.getReviews()) + 1));
        } else {
            postInfo.setUps(String.valueOf(Integer.parseInt(postInfo.getUps()) + 1));
        }
        // Rebuilds the whole header, including reloading the WebView content and resetting the
        // bottom buttons, so every counter change redraws everything.
        initHeaderLayout();
    }

    /**
     * The badge is built only on the first call and then only its text changes. Counts above 99
     * show "99+", so 150 shows "99+", 7 shows "7" and 0 shows "0".
     */
    private void setMsgNum(int num) {
        if (rightMsg == null) {
            rightMsg = new BadgeView(this);
            rightMsg.setTargetView(rightImage);
            rightMsg.setBackground(20, Color.parseColor("#3facde"));
            rightMsg.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
            rightMsg.setBadgeMargin(0, 10, 10, 0);
        }
        rightMsg.setText(num > 99 ? "99+" : num + "");
    }

    /**
     * Runs only after a first (non-pull) detail load. On success it removes the local notice and
     * posts a READ change, which this screen's own handler picks up to add one to the shown hits.
     */
    private void readPost() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("postId", postId);

        postHttpRequest("http://bbs-api.example/xietong/api/bbs/post/view.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (success && baseBean != null && baseBean.httpCheck()) {
                    NoticeHelper.getInstance().deletePostMsg(postId);
                    EventBus.getDefault().post(new EventPostChange(EventPostChange.READ, postId));
                }
            }
        });
    }

    /**
     * Marks the post's notice read on the server, using the post id as bizzId. On success it
     * removes the local notice and posts DEL_MSG for this post; failures are silent.
     */
    private void readPost2() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("type", "3");
        map.put("status", "1");
        map.put("bizzId", postId);
        postHttpRequest("http://bbs-api.example/xietong/api/notice/read.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (success && baseBean != null && baseBean.httpCheck()) {

                    NoticeHelper.getInstance().deletePostMsg(postId);
                    EventBus.getDefault().post(new EventPushPost(EventPushPost.Type.DEL_MSG, postId));
                }
            }
        });
    }


    /**
     * Called after each successful detail load and after each change event. headerView is passed
     * in as the existing view, and only the first view built is added as a list header.
     */
    private void initHeaderLayout() {
        if (postInfo == null) return;

        if (tvTitle == null) {
            tvTitle = (TextView) findViewById(R.id.tv_title);
        }
        ViewHolder viewHolder = ViewHolder.get(this, headerView, null, R.layout.header_post_details, 0);
        GlideUtils.loadAvatar(this, postInfo.getAvatar(), (ImageView) viewHolder.getView(R.id.iv_avatar));
        tvTitle.setText(postInfo.getTitle());
        viewHolder.setText(R.id.tv_name, postInfo.getNickName());
        Log.d("trace", "postInfo.getNickName()==" + postInfo.getNickName());
        // Gives the reviews adapter the post author's nickname.
        adapter.name = postInfo.getNickName();
        viewHolder.setText(R.id.tv_hospital, postInfo.getHospitalName());
        viewHolder.setText(R.id.tv_time, postInfo.getCreateDate());
        Log.e("content", postInfo.getContent());
        WebView webView = (WebView) viewHolder.getView(R.id.tv_desc);
        webView.getSettings().setJavaScriptEnabled(false);
        // http and https links open in WebUI with a fixed action-bar title, and returning true
        // stops the WebView from loading them itself. Any other scheme returns false and the
        // WebView handles it.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                LogUtil.e("PostDetaulsUI", "url = " + s);
                if (URLUtil.isHttpUrl(s) || URLUtil.isHttpsUrl(s)) {
                    Intent i = new Intent(PostDetailsUI.this, WebUI.class);
                    i.putExtra("URL", s);
                    i.putExtra("TITLE_ACTIONBAR", "百科资料");
                    startActivity(i);
                    return true;
                }
                return false;
            }
        });

        // The content is passed through HtmlFormat.getNewContent and loaded with a null base URL,
        // so relative links have no base.
        webView.loadDataWithBaseURL(null, HtmlFormat.getNewContent(postInfo.getContent()), "text/html", "UTF-8", null);

        viewHolder.setText(R.id.num_read, postInfo.getHits());
        viewHolder.setText(R.id.num_reviews, postInfo.getReviews());
        viewHolder.setText(R.id.num_zan, postInfo.getUps());

        TypeManager.setPostType(postInfo.getType(), (TextView) viewHolder.getView(R.id.tvType));

        GridView gridview = (GridView) viewHolder.getView(R.id.gridview);
        // The image grid is hidden when the image list is null or empty and gets a fresh adapter
        // otherwise.
        if (postInfo.getImage() == null || postInfo.getImage().size() <= 0) {
            gridview.setVisibility(View.GONE);
        } else {
            gridview.setVisibility(View.VISIBLE);
            gridview.setAdapter(new GridImageAdapter(this, postInfo.getImage()));
        }

        // The guard keeps rebuilds from adding the header a second time, which would make it
        // appear twice.
        if (headerView == null) {
            headerView = (ViewGroup) viewHolder.getConvertView();
            listview.getRefreshableView().addHeaderView(headerView);
        }

        adapter.notifyDataSetChanged();
        initReviewBtns();
    }

    /**
     * The bottom bar is shown only once a post has loaded and is reset on each header rebuild. Up
     * stays disabled after the user has upped, and the collect label reflects the favorite flag.
     */
    private void initReviewBtns() {
        findViewById(R.id.layout_reviews_btns).setVisibility(View.VISIBLE);
        up = (TextView) findViewById(R.id.btn1);
        TextView review = (TextView) findViewById(R.id.btn2);
        TextView forward = (TextView) findViewById(R.id.btn3);
        collect = (TextView) findViewById(R.id.btn4);

        up.setText(postInfo.isUped() ? "已点赞" : "点赞");
        up.setEnabled(!postInfo.isUped());
        collect.setText(postInfo.isFavorited() ? "已收藏" : "收藏");

        review.setText("评论");
        forward.setText("转发");

        up.setOnClickListener(clickListener);
        review.setOnClickListener(clickListener);
        forward.setOnClickListener(clickListener);
        collect.setOnClickListener(clickListener);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i;
            Map<String, Object> map;
            switch (view.getId()) {
                // On success the UP event is posted first. The handler bumps ups and rebuilds the
                // header while isUped is still false, so the label and enabled state are set again
                // afterwards.
                case R.id.btn1://点赞
                    map = new HashMap<>();
                    map.put("doctorId", MyApplication.curUser.getId());
                    map.put("postId", postId);

                    postDialogRequest(true, "http://bbs-api.example/xietong/api/bbs/post/up.json", map, new HttpCallBack() {
                        @Override
                        public void result(boolean success, String result) {
                            BaseBean entity = JsonUtil.getBean(result, BaseBean.class);

                            if (success && entity != null && entity.httpCheck()) {
                                EventBus.getDefault().post(new EventPostChange(EventPostChange.UP, postId));
                                postInfo.setUped(true);
                                up.setText("已点赞");
                                up.setEnabled(false);
                            } else {
                                // If the response could not be parsed, getErrorMsg builds the
                                // message with a fallback text; otherwise the server's message is
                                // shown.
                                String errorMsg = entity == null ? getErrorMsg(result, "点赞失败") : entity.message;
                                showToast(errorMsg);
                            }
                        }
                    });
                    break;
                case R.id.btn2://评论
                    // Opens the review editor for this post, tagged as a post review.
                    i = new Intent(PostDetailsUI.this, ReviewsUI.class);
                    i.putExtra("REVIEW_TYPE", "REVIEW_POST");
                    i.putExtra("POST_ID", postId);
                    startActivity(i);
                    break;

                case R.id.btn3://转发
                    i = new Intent(PostDetailsUI.this, TranspondUI.class);
                    // Passes the whole loaded post object to the forward screen.
                    i.putExtra("POST", postInfo);
                    startActivity(i);
                    break;

                case R.id.btn4://收藏/取消收藏
                    Log.d("trace", "btn4 onClick");
                    map = new HashMap<>();
                    map.put("doctorId", MyApplication.curUser.getId());
                    map.put("postId", postId);

                    // The action is chosen from the button label, so this literal must match the
                    // texts set in initReviewBtns and in both callbacks below.
                    if (collect.getText().equals("收藏")) {
                        Log.d("trace", "btn4 收藏");
                        postDialogRequest(true, "http://bbs-api.example/xietong/api/bbs/post/favorite.json", map, new HttpCallBack() {
                            @Override
                            public void result(boolean success, String result) {

                                BaseBean entity = JsonUtil.getBean(result, BaseBean.class);

                                if (success && entity != null && entity.httpCheck()) {
                                    // The favorite flag is updated along with the label so that a
                                    // later header rebuild shows the same state.
                                    postInfo.setFavorited(true);
                                    collect.setText("已收藏");
                                    collect.setBackgroundResource(R.drawable.unfaurite_btn);
                                } else {
                                    String errorMsg = entity == null ? getErrorMsg(result, "收藏失败") : entity.message;
                                    showToast(errorMsg);
                                }
                            }
                        });
                    } else {
                        Log.d("trace", "btn4 取消收藏");
                        postDialogRequest(true, "http://bbs-api.example/xietong/api/bbs/post/unfavorite.json", map, new HttpCallBack() {
                            @Override
                            public void result(boolean success, String result) {

                                BaseBean entity = JsonUtil.getBean(result, BaseBean.class);

                                if (success && entity != null && entity.httpCheck()) {
                                    postInfo.setFavorited(false);
                                    collect.setText("收藏");
                                    collect.setBackgroundResource(R.drawable.faurite_btn);
                                } else {

                                    showFailureTost(result, entity, "取消收藏失败");
                                }
                            }
                        });
                    }
                    break;
            }
        }
    };

    /**
     * isPull is true for a pull-down refresh, which uses the request without a dialog, and false
     * for the first load, which uses the dialog request. On success the title is set to the post's
     * board name, the header is rebuilt and page 1 of the reviews is loaded with the same flags.
     * The view is recorded only when isPull is false.
     */
    private void loadData(final boolean isPull, final boolean refresh) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("postId", postId);

        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                PostDetailsBean beans = JsonUtil.getBean(result, PostDetailsBean.class);
                if (success && beans != null && beans.httpCheck()) {
                    postInfo = beans.getObject();
                    showTitle(true, postInfo.getBbsName());
                    initHeaderLayout();

                    if (!isPull) readPost();
                    loadReViews(isPull, refresh, 1);

                } else {
                    // No review request follows a failure, so the loading dialog is closed here
                    // and any pull-down in progress is ended.
                    closeLoadingDialog();
                    if (isPull) listview.onRefreshComplete(refresh, false);
                    showFailureTost(result, beans, "加载失败,请稍候再试!");
                }
            }
        };
        if (isPull) postHttpRequest("http://bbs-api.example/xietong/api/bbs/post/detail.json", map, callBack);
        else
            postDialogRequest(true, false, "http://bbs-api.example/xietong/api/bbs/post/detail.json", map, callBack);
    }

    /**
     * Page 1 replaces the adapter's reviews, and later pages are appended. If the server reports
     * another page, currentPage moves past this one and pull-up is enabled; otherwise only
     * pull-down stays on. For example, if page 1 has more, currentPage becomes 2 and a pull-up
     * fetches page 2; if page 2 is the last, the mode returns to PULL_FROM_START.
     */
    private void loadReViews(final boolean isPull, final boolean refresh, final int nextPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("postId", postId);
        map.put("pageNumber", nextPage);
        map.put("pageSize", PAGE_SIZE);

        HttpCallBack callBack = new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                PostReViewsBean reViewsBean = JsonUtil.getBean(result, PostReViewsBean.class);

                if (success && reViewsBean != null && reViewsBean.httpCheck()) {
                    listview.onRefreshComplete(refresh, true);
                    if (reViewsBean.hasNext(nextPage)) {
                        currentPage = nextPage + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (nextPage == 1)
                        adapter.resetNotify(reViewsBean.getObject());
                    else
                        adapter.addNotify(reViewsBean.getObject());
                } else {
                    // A failed first load shows a toast, while a failed pull only ends the refresh
                    // animation.
                    if (!isPull)
                        showFailureTost(result, reViewsBean, "加载失败,请稍候再试!");
                    else listview.onRefreshComplete(refresh, false);
                }
            }
        };

        if (isPull) postHttpRequest("http://bbs-api.example/xietong/api/bbs/post/review/list.json", map, callBack);
        else
            postDialogRequest(true, "http://bbs-api.example/xietong/api/bbs/post/review/list.json", map, callBack);
    }

    /**
     * Pull-down reloads the post and then page 1 of the reviews; pull-up loads only the page held
     * in currentPage.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, true);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadReViews(true, false, currentPage);
        }
    };
}
