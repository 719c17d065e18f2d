/*
 * Runs the home tab: a pull-to-refresh list whose header holds two banner carousels and three
 * shortcut entries with red-dot views, plus a divider footer. Loading is chained: getBanner asks
 * for the ads, and only when that succeeds does getItems fetch the home data into FmHomeAdapter; a
 * failure at either step ends the pull refresh or swaps the loading view for the content view.
 * refreshData reloads the home data alone when a new-case push arrives, and it shares the
 * isLoading and isSuccess flags with the chain. EventBus and PayManager listeners are registered
 * in initViews and removed in onDestroyView. Payment results for college items mark the item paid
 * and may open the article.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.BannerAdapter;
import cn.melbelia.adapter.FmHomeAdapter;
import cn.melbelia.adapter.GlideImageLoader;
import cn.melbelia.bean.BannerBean;
import cn.melbelia.bean.EventCaseFinish;
import cn.melbelia.bean.EventPost;
import cn.melbelia.bean.EventPostChange;
import cn.melbelia.bean.EventPushCase;
import cn.melbelia.bean.HomeDataBean;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.bean.Notice;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.ui.CaseBrainstormingUI;
import cn.melbelia.ui.DoctorBbsUI;
import cn.melbelia.ui.HomeUI;
import cn.melbelia.ui.SearchUI;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.melbelia.ui.TrainingUI;
import cn.melbelia.ui.WebUI;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.PreferenceUtils;
import cn.talvorix.app.doctor.R;

import com.bigkoo.convenientbanner.ConvenientBanner;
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
import org.greenrobot.eventbus.ThreadMode;

public class HomeFm extends LoadingFm {
    private PullToRefreshListView exList;
    private FmHomeAdapter adapter;
    private View point_bbs;
    private View point_case;
    private LinearLayout llBanner;
    private ConvenientBanner banner;
    private Banner banner2;
    /**
     * Set by getBanner and read again by the banner2 click listener, so a click position indexes
     * this list.
     */
    private List<BannerBean.Banner> banners;
    /**
     * Set true when getBanner or refreshData starts and cleared when the request chain finishes or
     * the banner request fails; refreshData reads it to skip overlapping requests.
     */
    private boolean isLoading;
    /**
     * Only ever set to true, after the first successful getItems, so it stays true for the life of
     * this fragment.
     */
    private boolean isSuccess;

    @Override
    public int getLayout() {
        return R.layout.fm_home;
    }

    private View.OnClickListener listener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.patient_center:
                    // The case dot is hidden as soon as the user opens the case screen.
                    point_case.setVisibility(View.GONE);
                    context.openUI(CaseBrainstormingUI.class);
                    break;
                case R.id.forum:
                    context.openUI(DoctorBbsUI.class);
                    break;
                case R.id.myhome://跳到培训中心
                    Intent intent = new Intent(context, TrainingUI.class);
                    intent.putExtra("DEFAULT_SELECT", TrainingUI.DEFAULT_TEACHER);
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    };
    private PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull reloads the banner first; the list items follow only if the banner request
            // succeeds.
            getBanner(true);
        }
    };

//================================================分割线-付款回调======================================================

    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payResult(boolean succeed, PayManager.PayMethod method, String msg) {
            context.closeLoadingDialog();
            // Acts only when the payment was for a college item; the adapter is marked paid
            // whatever screen paid, but the article opens only when the payment came from HomeUI.
            if (succeed && TrainingCollegeBean.College.class.getName().equals(PayManager.payTag)) {
                if (HomeUI.class.getName().equals(PayManager.payClassName)){
                    Intent intent = new Intent(context,TrainingArticleDetailsUI.class);
                    intent.putExtra("ARTICLE_ID",PayManager.orderId);
                    startActivity(intent);
                }
                if (adapter != null){
                    adapter.setPayOk(PayManager.orderId);
                }
            }else {
                //支付失败
                if (!succeed && HomeUI.class.getName().equals(PayManager.payClassName)){
                    showToast("支付失败");
                }
            }

        }

        @Override
        public void paying(String data) {
            // Every callback closes the loading dialog, so the dialog never stays open after any
            // outcome.
            context.closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            context.closeLoadingDialog();
        }
    };

    @Override
    public void initViews() {
        super.initViews();
        // Paired with unregister in onDestroyView; the handlers below then keep the header dots
        // and list in step with other screens.
        EventBus.getDefault().register(this);
        PayManager.addListener(payResultListener);
        getView(R.id.rightSearch).setOnClickListener(rightClick);
        getView(R.id.rightShare).setOnClickListener(rightClick);
        exList = (PullToRefreshListView) getView(R.id.exList);
        // Inflated with no parent, so the layout's root params are not applied until ListView
        // adopts it.
        View head = LayoutInflater.from(context).inflate(R.layout.header_fm_home, null);
        View foot = LayoutInflater.from(context).inflate(R.layout.foot_divide, null);
        banner = (ConvenientBanner) head.findViewById(R.id.banner);
        banner2 = (Banner) head.findViewById(R.id.banner2);
        llBanner = (LinearLayout) head.findViewById(R.id.ll_banner);
        head.findViewById(R.id.patient_center).setOnClickListener(listener);
        head.findViewById(R.id.forum).setOnClickListener(listener);
        head.findViewById(R.id.myhome).setOnClickListener(listener);

        point_bbs = head.findViewById(R.id.point_bbs);
        point_case = head.findViewById(R.id.point_case);
        exList.setOnRefreshListener(refreshListener);
        // Header and footer are added before setAdapter, which older ListView versions require.
        exList.getRefreshableView().addHeaderView(head);
        exList.getRefreshableView().addFooterView(foot);
        adapter = new FmHomeAdapter(context);
        exList.setAdapter(adapter);

        // The loading view stays until getBanner or getItems calls showContentView.
        setContentView(exList).showLoading();

        // Handlers are called directly to set the forum dot and request the home data before any
        // event is posted.
        onEventMainThread(new EventPost(EventPost.Type.NEW_POST));
        // This goes through refreshData, which at this point has isLoading false, so it posts its
        // own home-data request alongside the one getBanner will chain.
        onEventMainThread(new EventPushCase(EventPushCase.Type.NEW_MSG));
        getBanner(false);

        setBanner();
    }

    public void setBanner() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int widthPix = dm.widthPixels;
        int heightPix = dm.heightPixels;
        Log.d("HomeFm", "dm.widthPixels=" + dm.widthPixels);
        ViewGroup.LayoutParams para = banner2.getLayoutParams();
        // Height follows screen width by a fixed ratio: a width of 1080 px gives 1080 / 1.9067796
        // ≈ 566.4, stored as 566.
        para.height = (int) (widthPix / 1.9067796F);
        banner2.setLayoutParams(para);
        Log.d("HomeFm", "banner2.getLayoutParams().height=" + banner2.getLayoutParams().height);
        Log.d("HomeFm", "banner2.getLayoutParams().width=" + banner2.getLayoutParams().width);
        Log.d("HomeFm", "CheckUtil.isAllScreenDevice(context)=" + CheckUtil.isAllScreenDevice(context));

    }


    @Override
    public void onDestroyView() {
        // Removing the pay listener keeps PayManager from calling back into a fragment whose views
        // are gone.
        PayManager.removeListener(payResultListener);
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void onEventMainThread(EventPostChange eventPostChange) {
        // The null check covers events that arrive before initViews has built the adapter.
        if (adapter != null) {
            adapter.postChange(eventPostChange);
        }
    }

    @Subscribe
    public void onEventMainThread(EventPost eventPost) {
        if (adapter != null && point_bbs != null) {
            // The dot shows when at least one notice is stored under the "14" key and hides when
            // none are.
            List<Notice> list = NoticeHelper.getInstance().getNotice("14");
            point_bbs.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe
    public void onEventMainThread(EventCaseFinish event) {
        // Events without a case id are ignored.
        if (adapter != null && event.caseId != null) {
            adapter.caseFinish(event.caseId);
        }
    }

    @Subscribe
    public void onEventMainThread(EventPushCase event) {
        // Only NEW_MSG pushes reload the list; other push types are ignored here.
        if (EventPushCase.Type.NEW_MSG == event.type) {
            refreshData();
        }
    }

    /**
     * Unlike the handlers above, this one is declared with ThreadMode.MAIN, so EventBus delivers
     * it on the main thread whatever thread posts it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event != null) {
            switch (event.getEventCode()) {
                case 2002:
                    if (adapter != null) {
                        // The event data is cast to String and passed as the paid item's id; a
                        // non-String payload would throw here.
                        adapter.setPayOk((String) event.getData());
                    }
                    break;
                default:
            }
        }

    }

    private View.OnClickListener rightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightSearch:
                    Intent searchIntent = new Intent(context, SearchUI.class);
                    // Search opens in post mode.
                    searchIntent.putExtra(SearchUI.TYPE, SearchUI.TYPE_POST);
                    context.startActivity(searchIntent);
                    break;
                case R.id.rightShare:
                    context.showShareDialog();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * banner
     */
    private void getBanner(boolean isPull) {
        // Marks the chain as busy so refreshData stays out while banner and items load, once an
        // earlier load has succeeded.
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("adPosition", "10");
        context.postHttpRequest("http://api.example/xietong/api/common/advertise.json", map, new HttpCallBack() {

            @Override
            public void result(boolean succeed, String json) {
                // The bean is parsed first; the banners are used only when the request succeeded,
                // parsing gave a bean and httpCheck passes.
                BannerBean bean = JsonUtil.getBean(json, BannerBean.class);
                if (succeed && bean != null && bean.httpCheck()) {
                    banners = bean.getObject();
                    // This local adapter is the banner adapter and hides the list adapter field
                    // inside this callback.
                    BannerAdapter adapter = new BannerAdapter(context, banners);

                    banner.setPageIndicator(new int[]{R.drawable.ic_banner_normal, R.drawable.ic_banner_foucs});
                    banner.setPages(adapter, true);
                    // ConvenientBanner turns pages every 3000 ms.
                    banner.startTurning(3000);

                    banner2.setBannerStyle(1);
                    banner2.setImageLoader(new GlideImageLoader());
                    List<String> imageUrls = new ArrayList<>();
                    // URLs are added in list order, so banner2 position i matches banners.get(i)
                    // in the click handler.
                    for (int i = 0; i < banners.size(); i++) {
                        imageUrls.add(banners.get(i).getImage());
                    }
                    banner2.setImages(imageUrls);
                    banner2.setBannerAnimation(Transformer.DepthPage);
                    banner2.isAutoPlay(true);
                    banner2.setDelayTime(3000);
                    banner2.setIndicatorGravity(6);
                    banner2.setOnBannerListener(new OnBannerListener() {
                        @Override
                        public void OnBannerClick(int position) {
                            Intent intent = new Intent(context, WebUI.class);
                            intent.putExtra("URL", banners.get(position).getUrl());
                            intent.putExtra("TITLE_ACTIONBAR", banners.get(position).getTitle());
                            startActivity(intent);
                        }
                    });
                    // start is called after all settings, so the images, animation and delay take
                    // effect on this run.
                    banner2.start();
                    // items are loaded only after the banner
                    getItems(isPull);
                } else {
                    // On failure the busy flag is cleared here, since getItems, which would clear
                    // it, is never reached.
                    isLoading = false;
                    if (isPull) {
                        exList.onRefreshComplete(false);
                    } else {
                        showContentView();
                    }
                }
            }
        });
    }

    /**
     * 获取item 内容
     *
     * @param isPull
     */
    private void getItems(final boolean isPull) {
        // The key holds the user id, for example user 42 gives "CASE_LAST_TIME42"; lastTime is
        // sent only when a non-empty value is stored.
        final String loginKey = "CASE_LAST_TIME" + MyApplication.curUser.getId();
        String lastTime = PreferenceUtils.getPrefString(context, loginKey, null);
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        if (!TextUtils.isEmpty(lastTime)) {
            map.put("lastTime", lastTime);
        }
        context.postHttpRequest("http://api.example/xietong/api/home/datas.json", map, new HttpCallBack() {

            @Override
            public void result(boolean succeed, String json) {
                // Cleared before the result is checked, so a failed load does not block later
                // refreshData calls.
                isLoading = false;
                HomeDataBean bean = JsonUtil.getBean(json, HomeDataBean.class);
                if (succeed && bean != null && bean.httpCheck()) {
                    isSuccess = true;
                    if (isPull) {
                        exList.onRefreshComplete(true);
                    } else {
                        showContentView();
                    }
                    // The adapter data is replaced with the new object on each success.
                    adapter.setData(bean.getObject());
                    adapter.notifyDataSetChanged();
                } else {
                    // On failure the adapter keeps its old data; only the refresh or loading state
                    // ends.
                    if (isPull) {
                        exList.onRefreshComplete(false);
                    } else {
                        showContentView();
                    }
                }
            }
        });
    }

    private void refreshData() {
        // Once any load has succeeded, a request is skipped while a pull is running or a load is
        // busy; before that first success it goes ahead even during a load.
        if ((exList.isRefreshing() || isLoading) && isSuccess) {// 下拉刷新中或是转圈时 不让请求
            return;
        }
        isLoading = true;
        final String loginKey = "CASE_LAST_TIME" + MyApplication.curUser.getId();
        String lastTime = PreferenceUtils.getPrefString(context, loginKey, null);
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        if (!TextUtils.isEmpty(lastTime)) {
            map.put("lastTime", lastTime);
        }
        context.postHttpRequest("http://api.example/xietong/api/home/datas.json", map, new HttpCallBack() {

            @Override
            public void result(boolean succeed, String json) {
                // A failed refresh is silent: isLoading is cleared and the list keeps its old
                // data.
                isLoading = false;
                HomeDataBean bean = JsonUtil.getBean(json, HomeDataBean.class);
                if (succeed && bean != null && bean.httpCheck()) {
                    adapter.setData(bean.getObject());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

}
