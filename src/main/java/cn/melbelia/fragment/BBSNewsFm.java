/*
 * Shows the post list of the forum whose id the host BBSDetailsUI holds, under a header with two
 * banner carousels and a post button. On start, initViews shows the loading view and calls
 * getBanner; when the banner request succeeds, initHeaderView builds the header and then loadPost
 * fetches page 1. loadPost replaces or appends adapter rows and turns pull-up loading on only
 * while pages remain. Type switches, resume, pull gestures and post create/delete events all lead
 * back to loadPost. These paths share currentType, currentPage, firstLoading and headerView, and
 * the host must be a BBSDetailsUI because several calls cast context to it.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import cn.melbelia.adapter.BannerAdapter;
import cn.melbelia.adapter.FmBBSNewsAdapter;
import cn.melbelia.adapter.GlideImageLoader;
import cn.melbelia.bean.BannerBean;
import cn.melbelia.bean.PostBean2;
import cn.melbelia.bean.PostListBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.ui.BBSDetailsUI;
import cn.melbelia.ui.PostTypeChooseUI;
import cn.melbelia.ui.WebUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.ViewHolder;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class BBSNewsFm extends LoadingFm {

    /**
     * Values sent as the "type" request parameter to pick which posts the server returns.
     */
    public String TYPE_XIETONIG = "1";
    public String TYPE_NEW_REVIEWS = "2";
    public String TYPE_NEW_POST = "3";

    /**
     * Changed only when a load succeeds, so a failed type switch keeps the old type and the same
     * call can retry it.
     */
    public String currentType = TYPE_NEW_POST;

    private PullToRefreshListView listview;
    private ConvenientBanner        banner;//广告栏
    private Banner             banner2;//广告栏
    private View               btnTopUp;//回到顶部按钮
    private ViewGroup          headerView;//列表头视图
    private FmBBSNewsAdapter     adapter;

    /**
     * Next page for pull-up loading; loadPost advances it only when the server reports more pages.
     */
    private int currentPage     = 1;
    /**
     * Sent as a string parameter, so the server gets "10" and not a number.
     */
    private final String PAGE_SIZE = "10";//每页加载的数据，默认十条

    @Override
    public int getLayout() {
        return R.layout.fm_bbs_news;
    }

    /**
     * 类型切换(协同，最新回复，最新发布)
     */
    public void typeChange(String type) {
        // If the header is still missing after the first load ended (the banner request failed),
        // the banner-then-posts chain is retried. During the first load firstLoading is still
        // true, so a type switch is ignored.
        if (headerView == null && !firstLoading) {
            showLoading();
            getBanner(false, true, type);
        } else {
            // Reloads page 1 with a dialog only when the type really changes after the first load.
            // Example: currentType "3", type "1", firstLoading false gives loadPost(false, true,
            // true, 1, "1"); asking for "3" again does nothing.
            if (currentType == null || (type != null && !currentType.equals(type) && !firstLoading)) {
                loadPost(false, true, true, 1, type);
            }
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        btnTopUp = getView(R.id.btnTopUp);
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(refreshListener);
        //用户点击回到顶部
        btnTopUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ListView) listview.getRefreshableView()).smoothScrollToPosition(0);
            }
        });

        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Index 0 is the first row, the header, so the back-to-top button shows only once
                // the list has scrolled past it.
                if (firstVisibleItem == 0) {
                    btnTopUp.setVisibility(View.GONE);
                } else {
                    btnTopUp.setVisibility(View.VISIBLE);
                }

            }
        });

        setContentView(listview).showLoading();
        EventBus.getDefault().register(this);
        // Posts are requested only after the banner succeeds, because the adapter they fill is
        // created in initHeaderView.
        getBanner(false, true, currentType);
    }

    @Override
    public void onDestroyView() {
        // The carousel exists only after a banner response has built the header.
        if (banner != null) {
            banner.stopTurning();
        }
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    /**
     * 发帖或删帖后刷新列表
     * @param str
     */
    @Subscribe
    public void onEventMainThread(String str) {
        // Only these two strings react; starting a refresh on the list reloads it through the pull
        // listener.
        if ("EVENT_POST_CREATE".equals(str)||"EVENT_POST_DEL".equals(str)) {
            listview.setRefreshing(true);
        }
    }

    /**
     * 设置广告栏View和列表初始化
     */
    private void initHeaderView(final List<BannerBean.Banner> banners) {
        ViewHolder holder = new ViewHolder(context, headerView, R.layout.header_bbs_newsfm, 0);
        banner = (ConvenientBanner) holder.getView(R.id.banner);
        banner2 = (Banner) holder.getView(R.id.banner2);

        // A null or empty list hides both carousels, but the post button and the adapter are still
        // set up below.
        if (banners != null && banners.size() != 0) {

            BannerAdapter bannerAdapter = new BannerAdapter(context, banners);
            //设置banner轮播
            banner.setPageIndicator(new int[]{R.drawable.ic_banner_normal, R.drawable.ic_banner_foucs});
            // The second argument is true only when there is more than one banner.
            banner.setPages(bannerAdapter, banners.size() > 1);
            banner.startTurning(3000);

            //设置banner样式
            banner2.setBannerStyle(1);
            //设置图片加载器
            banner2.setImageLoader(new GlideImageLoader());
            //设置图片集合
            ArrayList<String> urls = new ArrayList<String>();
            for (int i = 0; i < banners.size(); i++) {
                urls.add(banners.get(i).getImage());
            }
            banner2.setImages(urls);
            //设置banner动画效果
            banner2.setBannerAnimation(Transformer.DepthPage);
            //设置自动轮播
            banner2.isAutoPlay(true);
            //设置轮播时间
            banner2.setDelayTime(3000);
            //设置指示器位置（当banner模式中有指示器时）
            banner2.setIndicatorGravity(6);
            banner2.setOnBannerListener(new OnBannerListener() {
                @Override
                public void OnBannerClick(int position) {
                    Intent intent = new Intent(context, WebUI.class);
                    // The position indexes the same banners list the URLs were built from, so the
                    // opened page and title match the clicked image.
                    intent.putExtra("URL", banners.get(position).getUrl());
                    intent.putExtra("TITLE_ACTIONBAR", banners.get(position).getTitle());

                    context.startActivity(intent);
                }
            });
            banner2.start();
        } else {
            banner.setVisibility(View.GONE);
            banner2.setVisibility(View.GONE);
        }

        // initHeaderView runs on every banner success. This guard keeps the header from being
        // added twice and the adapter from being replaced, which would drop the loaded rows.
        if (headerView == null) {//初始化banner后只设置一次
            //发帖点击事件
            holder.setOnClickListener(R.id.btn_post, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, PostTypeChooseUI.class);
                    intent.putExtra("BBS_ID",
                            ((BBSDetailsUI) context).bbsId);
                    context.startActivity(intent);
                }
            });
            headerView = (ViewGroup) holder.getConvertView();
            listview.getRefreshableView().addHeaderView(headerView);

            //初始化
            adapter = new FmBBSNewsAdapter(context);
            // The admin flag comes from the host's loaded forum bean, which must already be
            // present at this point.
            adapter.setAdmin(((BBSDetailsUI) context).bean.getObject().isAdmin());
            listview.setAdapter(adapter);

        }
        // Runs even when the carousels are hidden, so the banner2 height is set either way.
        setBanner();

    }

    /**
     * 设置bannerHeight
     */

    public void setBanner() {

        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPixels = dm.widthPixels;
        int height = dm.heightPixels;
        Log.d("dev", "dm.widthPixels=" + dm.widthPixels);

        ViewGroup.LayoutParams para;
        para = banner2.getLayoutParams();
        // Height follows screen width. Example: 1080 px wide gives (int)(1080 / 2.2978723f) = 470
        // px.
        para.height = (int) (widthPixels / 2.2978723f);

        banner2.setLayoutParams(para);
        Log.d("dev", "banner2.getLayoutParams().height=" + banner2.getLayoutParams().height);
        Log.d("dev", "banner2.getLayoutParams().width=" + banner2.getLayoutParams().width);

    }

    /**
     * 列表初始化
     *
     * @param isRefresh 是否刷新事件
     * @param isSuccess 是否加载成功
     */
    private void initListView(boolean isRefresh, boolean isSuccess) {
        // Only a refresh passes the success flag to the list; a load-more simply ends its loading
        // state.
        if (isRefresh) {
            listview.onRefreshComplete(isSuccess);
        } else {
            listview.onRefreshComplete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // listview is null until initViews has run. The reload is silent: isPull true keeps the
        // current view and no toast is shown on failure.
        if (listview != null) {
            loadPost(true, true, false, 1, currentType);
        }
    }

    //读取广告栏数据
    private void getBanner(final boolean isPull, final boolean isRefresh, final String type) {
        Map<String, Object> map = new HashMap<String, Object>();
        // The banner request carries the same forum id as the post requests.
        map.put("bbsId", ((BBSDetailsUI) context).bbsId);
        context.postHttpRequest("http://app.example/xietong/api/bbs/banner.json", map, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                BannerBean bean = JsonUtil.getBean(result, BannerBean.class);

                // On success the posts are loaded with the flags and type the caller gave, so
                // typeChange's type survives the banner step.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    initHeaderView(bean.getObject());
                    loadPost(isPull, isRefresh, false, 1, type);
                } else {
                    showToast(bean == null ? (context)
                            .getErrorMsg(result, "加载失败") : bean.message);
                    // Clearing the flag lets typeChange see that the header was never built and
                    // retry getBanner.
                    firstLoading = false;
                }
            }
        });
    }

    private final String URL_POST_LIST = "http://app.example/xietong/api/bbs/post/new.json";

    /**
     * True until the first post response or a failed banner request.
     */
    private boolean firstLoading = true;

    /**
     * 读取 最新发布、最新回复、最新协同的帖子
     *
     * @param isPull    是否下拉刷新
     * @param isRefresh 是否刷新
     * @param isDialog  是否调用加载框
     * @param page      当前页数
     * @param type      类型
     */
    private void loadPost(final boolean isPull, final boolean isRefresh, boolean isDialog,
                          final int page, final String type) {

        Map<String, Object> map = new HashMap<String, Object>();

        map.put("bbsId", ((BBSDetailsUI) context).bbsId);
        map.put("pageNumber", page);
        map.put("pageSize", PAGE_SIZE);
        map.put("type", type);

        HttpCallBack callback = new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                // Cleared on every post response, success or failure, which opens typeChange to
                // later switches.
                firstLoading = false;

                // Pull gestures keep the current view; other loads swap the loading view for the
                // list.
                if (!isPull) {
                    showContentView();
                }

                PostListBean bean = JsonUtil.getBean(result, PostListBean.class);

                if (isSuccess && bean != null && bean.httpCheck()) {
                    initListView(isRefresh, true);
                    // The type is recorded only once the server accepted it, so later pulls page
                    // through the same type.
                    currentType = type;

                    List<PostBean2> beans = bean.getObject();

                    // A refresh with a null list leaves the old rows in place; a load-more passes
                    // the list to addNotify whatever it holds.
                    if (isRefresh) {//刷新
                        if (adapter != null && beans != null) {
                            adapter.resetNotify(beans);
                        }
                    } else {//加载更多
                        if (adapter != null) {
                            adapter.addNotify(beans);
                        }
                    }
                    // Example: page 1 of 3 sets currentPage to 2 and turns pull-up on; page 3 of 3
                    // leaves currentPage alone and allows pull-down only.
                    if (page < bean.totalPage) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    // Failed pulls only end the refresh animation; other failed loads show the
                    // server message or a fallback text.
                    if (isPull) {
                        initListView(isRefresh, false);
                    } else {
                        showToast(bean == null ? (context)
                                .getErrorMsg(result, "获取帖子失败") : bean.message);
                    }
                }
            }
        };

        // Only typeChange asks for the dialog request; every other caller uses the plain request.
        if (isDialog) {
            context.postDialogRequest(true, URL_POST_LIST, map, callback);
        } else {
            context.postHttpRequest(URL_POST_LIST, map, callback);
        }
    }
    /**
     * 上拉加载更多和下拉刷新监听
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        // 下拉刷新执行
        @Override
        public void onPullDownToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Pull-down always starts again from page 1 of the current type.
            loadPost(true, true, false, 1, currentType);
        }

        // 上拉加载执行
        @Override
        public void onPullUpToRefresh(
                PullToRefreshBase<ListView> refreshView) {
            // Pull-up asks for the page that the last successful load stored.
            loadPost(true, false, false, currentPage, currentType);
        }
    };

}
