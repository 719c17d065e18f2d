/*
 * Shows one training article with its header, HTML body, media grid and a pull-to-refresh list of
 * reviews, plus footer buttons to review, like and favorite it. onCreate reads the article ID,
 * sets up the list, marks the article's notice as read and calls loadData. loadData fetches the
 * details into the shared details field, builds the header through initHeaderLayout, and then
 * chains loadReviews for page 1. The like and favorite buttons flip flags on details and relabel
 * the footer, and a result from the review screen restarts the refresh. Taps on images inside the
 * body reach openImage through a JavaScript bridge.
 */
package cn.melbelia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.ArticleReviewAdapter;
import cn.melbelia.adapter.GridImageVideoAdapter;
import cn.melbelia.bean.ArticleDetailsBean;
import cn.melbelia.bean.ArticleReviewsBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventPushArticle;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.GlideUtils;
import cn.melbelia.utils.HtmlFormat;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.LogUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class TrainingArticleDetailsUI extends ActionBarUI {
    @BindView(R.id.listview)
    PullToRefreshListView listview;
    @BindView(R.id.footerLayout)
    View footerLayout;
    @BindView(R.id.tvUp)
    TextView tvUp;
    @BindView(R.id.tvFavorites)
    TextView tvFavorites;
    private ArticleReviewAdapter adapter;
    private ArticleDetailsBean.ArticleDetails details;
    private String articleId;
    private View headerView;
    /**
     * Reused as the review page size; initHeaderLayout sets it to the article's review count so
     * one page holds every review, falling back to 100 when that count is not an integer.
     */
    private int pageSize = 100;
    /**
     * Page number that the next pull-up requests; loadReviews advances it only when the response
     * reports another page.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_article_details);
        ButterKnife.bind(this);
        Log.d("devlog", "TrainingArticleDetailsUI");
        showBack(true, 0);
        showTitle(true, "文章详情");

        articleId = getIntent().getStringExtra("ARTICLE_ID");
        // Without an article ID no listeners, adapter or requests are set up, so the screen shows
        // only its title.
        if (TextUtils.isEmpty(articleId)) {
            return;
        }

        listview.setOnRefreshListener(pullListener);
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new ArticleReviewAdapter(this);
        listview.setAdapter(adapter);
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When the list has no reviews, pull-to-refresh is enabled only while the header
                // is scrolled fully to its top; otherwise a pull inside the tall header would
                // start a refresh.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (adapter != null && adapter.getCount() == 0 && headerView != null) {
                        if (headerView.getTop() == 0) {
                            listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        } else {
                            listview.setMode(PullToRefreshBase.Mode.DISABLED);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });


        //阅读文章
        readArticle();
        loadData(true);
    }

    /**
     * Pull-down reloads the details, which in turn reloads reviews from page 1; pull-up appends
     * the page held in currentPage.
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadReviews(false, false, currentPage);
        }
    };

    /**
     * Marks the article's notice as read on the server (type "5", status "1", bizzId = article
     * ID). On success it removes the local notice record and posts a DEL_MSG event; a failure is
     * silent.
     */
    private void readArticle() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("type", "5");
        params.put("status", "1");
        params.put("bizzId", articleId);
        postHttpRequest("http://server.example/xietong/api/notice/read.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    NoticeHelper.getInstance().deleteArticleMsg(articleId);
                    EventBus.getDefault().post(new EventPushArticle(EventPushArticle.Type.DEL_MSG, articleId));
                }
            }
        });

    }

    @OnClick({R.id.btnReviews, R.id.btnUp, R.id.btnFavorites})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnReviews://评论
                // The flags read in these branches come from the last details response.
                if (details.notAllowed) {
                    showToast("您已被禁言");
                    return;
                }
                Intent intent = new Intent(this, ReviewsArticleUI.class);
                intent.putExtra("ARTICLE_ID", articleId);
                startActivityForResult(intent, 1);
                break;
            case R.id.btnUp://点赞
                // The like is checked locally: after a successful like the flag is set, so a
                // repeat tap shows a toast without a request.
                if (details.uped) {
                    showToast("您已经点过赞了");
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                params.put("id", articleId);
                params.put("doctorId", MyApplication.curUser.getId());
                postDialogRequest(true, "http://server.example/xietong/api/training/up.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                        if (isSuccess && bean != null && bean.httpCheck()) {
                            tvUp.setText("已点赞");
                            details.uped = true;
                        } else {
                            showFailureTost(result, bean, "点赞失败");
                        }

                    }
                });

                break;
            case R.id.btnFavorites://收藏
                Map<String, Object> params2 = new HashMap<>();
                params2.put("id", articleId);
                params2.put("doctorId", MyApplication.curUser.getId());
                // The current favorited flag picks the endpoint, so each tap toggles; both success
                // paths post MessageEvent(2003), then update the label and flag.
                if (details.favorited) {
                    postDialogRequest(true, "http://server.example/xietong/api/training/unfavorite.json", params2, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String result) {
                            BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                            if (isSuccess && bean != null && bean.httpCheck()) {
                                EventBus.getDefault().post(new MessageEvent(2003));
                                tvFavorites.setText("收藏");
                                details.favorited = false;
                            } else {
                                showFailureTost(result, bean, "取消收藏失败");
                            }
                        }
                    });
                } else {
                    postDialogRequest(true, "http://server.example/xietong/api/training/favorite.json", params2, new HttpCallBack() {
                        @Override
                        public void result(boolean isSuccess, String result) {
                            BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                            if (isSuccess && bean != null && bean.httpCheck()) {
                                EventBus.getDefault().post(new MessageEvent(2003));
                                tvFavorites.setText("已收藏");
                                details.favorited = true;
                            } else {
                                showFailureTost(result, bean, "收藏失败");
                            }
                        }
                    });
                }
                break;
        }
    }

    /**
     * isShow selects a request with a progress dialog and failure toast (first load) or a silent
     * request whose failure just ends the pull refresh.
     */
    private void loadData(final boolean isShow) {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("id", articleId);
        HttpCallBack callback = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                ArticleDetailsBean response = JsonUtil.getBean(result, ArticleDetailsBean.class);
                // object is checked as well, because initHeaderLayout dereferences details right
                // away.
                if (isSuccess && response != null && response.object != null && response.httpCheck()) {
                    details = response.object;
                    footerLayout.setVisibility(View.VISIBLE);
                    // The header is built before reviews load because it sets pageSize, which
                    // loadReviews then sends.
                    initHeaderLayout();
                    loadReviews(isShow, true, 1);
                } else {
                    if (isShow) {
                        showFailureTost(result, response, null);
                    } else {
                        listview.onRefreshComplete(false);
                    }
                }
            }
        };
        if (isShow) {
            postDialogRequest(true, false, "http://server.example/xietong/api/training/detail.json", params, callback);
        } else {
            postHttpRequest("http://server.example/xietong/api/training/detail.json", params, callback);
        }
    }

    private void initHeaderLayout() {
        // On the first call headerView is null, so the holder inflates header_article_details;
        // later calls reuse the same view and only rebind its contents.
        ViewHolder holder = ViewHolder.get(this, headerView, null, R.layout.header_article_details, 0);
        GlideUtils.loadAvatar(this, details.avatar, holder.<ImageView>getView(R.id.iv_avatar));
        holder.setText(R.id.tvTitle, details.title);
        holder.setText(R.id.tv_name, details.doctorName);
        holder.setText(R.id.tv_time, details.createDate);
        final WebView webview = holder.getView(R.id.tv_desc);
        // JavaScript is needed for the script injected in onPageFinished and for the imagelistner
        // bridge.
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtil.e("TrainingArticleDetailsUI", "url = " + url);
                // http and https links open in WebUI and return true, so the WebView does not
                // navigate itself; other schemes return false and are left to the WebView.
                if (URLUtil.isHttpUrl(url) || URLUtil.isHttpsUrl(url)) {
                    Intent intent = new Intent(TrainingArticleDetailsUI.this, WebUI.class);
                    intent.putExtra("URL", url);
                    intent.putExtra("TITLE_ACTIONBAR", "百科资料");
                    startActivity(intent);
                    return true;
                } else {
                    return false;
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // html加载完成之后，添加监听图片的点击js函数
                // 这段js函数的功能就是，遍历所有的img节点，并添加onclick函数，函数的功能是在图片点击的时候调用本地java接口并传递url过去
                webview.loadUrl("javascript:(function(){" + "var objs = document.getElementsByTagName(\"img\"); "
                        + "for(var i=0;i<objs.length;i++)  " + "{"
                        + "    objs[i].onclick=function()  " + "    {  "
                        + "        window.imagelistner.openImage(this.src);  " + "    }  " + "}" + "})()");
            }
        });
        webview.loadDataWithBaseURL(null, HtmlFormat.getNewContent(details.content), "text/html", "UTF-8", null);
        // The name "imagelistner" must match the object the injected script calls as
        // window.imagelistner.
        webview.addJavascriptInterface(new JavascriptInterface(this), "imagelistner");
        //grid view
        GridView gridview = holder.getView(R.id.gridview);
        // The grid shows when there is at least one image or a non-empty video link; otherwise it
        // is removed from the layout.
        if ((details.image != null && details.image.size() > 0) || !TextUtils.isEmpty(details.video)) {
            gridview.setVisibility(View.VISIBLE);
            gridview.setAdapter(new GridImageVideoAdapter(this, details.image, details.video));
        } else {
            gridview.setVisibility(View.GONE);
        }
        holder.setText(R.id.tvRead, "阅读 " + details.hits);
        holder.setText(R.id.tvComment, "评论 " + details.reviews);
        holder.setText(R.id.tvUp, "点赞 " + details.ups);
        try {
            // Example: reviews "25" gives pageSize 25; reviews "" or null throws
            // NumberFormatException and pageSize goes back to 100.
            pageSize = Integer.parseInt(details.reviews);
        } catch (Exception e) {
            Log.d("devlog", "pageSize e=" + e.getMessage());
            pageSize = 100;
        }

        // The header and the divider footer are added only once, so repeated refreshes rebind the
        // same header instead of stacking new ones.
        if (headerView == null) {
            headerView = holder.getConvertView();
            listview.getRefreshableView().addHeaderView(headerView);
            View view_footer = LayoutInflater.from(this).inflate(R.layout.foot_divide, null);
            listview.getRefreshableView().addFooterView(view_footer);
        }
        // Footer labels are synced with the server's flags each time details load.
        tvUp.setText(details.uped ? "已点赞" : "点赞");
        tvFavorites.setText(details.favorited ? "已收藏" : "收藏");
    }

    /**
     * refresh replaces the adapter's items, otherwise the page is appended. isShow works as in
     * loadData: a dialog and failure toast, or a silent request that ends the pull refresh.
     */
    private void loadReviews(final boolean isShow, final boolean refresh, final int pageNumber) {
        Map<String, Object> params = new HashMap<>();
        params.put("id", articleId);
        params.put("pageNumber", pageNumber);
        params.put("pageSize", pageSize);
        HttpCallBack callback = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                ArticleReviewsBean response = JsonUtil.getBean(result, ArticleReviewsBean.class);
                if (isSuccess && response != null && response.httpCheck()) {
                    // Called for both the initial and pull-up loads so any refresh indicator is
                    // cleared.
                    listview.onRefreshComplete(refresh, true);
                    // Example: pageNumber 1 with another page available sets currentPage to 2;
                    // without one, currentPage keeps its old value.
                    if (response.hasNext(pageNumber)) {
                        currentPage = pageNumber + 1;
                    }
                    if (refresh) {
                        adapter.resetNotify(response.object);
                    } else {
                        adapter.addNotify(response.object);
                    }
                } else {
                    if (isShow) {
                        showFailureTost(result, response, null);
                    } else {
                        listview.onRefreshComplete(refresh, false);
                    }
                }
            }
        };
        if (isShow) {
            postDialogRequest(true, "http://server.example/xietong/api/training/review/list.json", params, callback);
        } else {
            postHttpRequest("http://server.example/xietong/api/training/review/list.json", params, callback);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 is the review screen and result code 1 is its success reply. Pull mode is
        // re-enabled first, because with no reviews the scroll listener may have disabled it, and
        // then a pull-down refresh starts so the new review appears.
        if (requestCode == 1 && resultCode == 1) {
            if (adapter.getCount() == 0) {
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            listview.setRefreshing(true);
        }
    }

    /**
     * Bridge object exposed to the article page. Only methods marked with the annotation are
     * callable from JavaScript, and they run on the WebView's bridge thread rather than the UI
     * thread.
     */
    public class JavascriptInterface {
        private Context context;

        public JavascriptInterface(Context context) {
            this.context = context;
        }

        @android.webkit.JavascriptInterface
        public void openImage(String img) {
            Log.d("devlog", "openImage img==" + img);
            Intent intent = new Intent();
            intent.putExtra("img", img);
            intent.setClass(context, ImageUI.class);
            context.startActivity(intent);
        }
    }
}
