/*
 * Shows a training list filled by two chained list requests: the first feeds adapter.setChairs and
 * the second feeds adapter.setTeacherColumn. It adds a search header and pull-from-start refresh.
 * The first load starts from initViews through onTabSelected, and the isLoading and isSuccess
 * flags keep later tab selections from reloading once a load is running or has succeeded. Purchase
 * completions reach the adapter two ways, a PayManager listener and EventBus events with code
 * 2002, and both end in adapter.setPayOk. The pay listener is removed in onDestroyView, while the
 * EventBus registration is dropped in onDestroy.
 */
package cn.melbelia.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.FmTrainingCollegeAdapter;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.ui.SearchUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 培训学院界面
 */
public class TrainingCollegeFm extends LoadingFm implements TabLayout.OnTabSelectedListener {

    private PullToRefreshListView listview;
    private FmTrainingCollegeAdapter adapter;
    /**
     * Set only when a non-pull load finishes its second request; once true, onTabSelected no
     * longer reloads.
     */
    private boolean isSuccess = false;
    private boolean isLoading = false;

    //监听支付结果
    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payCancel() {

        }

        @Override
        public void paying(String orderId) {

        }

        @Override
        public void payResult(boolean result, PayManager.PayMethod payMethod, String msg) {
            // Acts only when the payment succeeded and PayManager.payTag names the College class,
            // so payments tagged for other items are ignored; the null check covers a payment
            // result arriving before initViews created the adapter.
            if(result && TrainingCollegeBean.College.class.getName().equals(PayManager.payTag) && adapter != null){
                adapter.setPayOk(PayManager.orderId);
            }
        }
    };

    @Override
    public int getLayout() {
        return R.layout.fm_loading_pulllist;
    }

    @Override
    public void initViews() {
        super.initViews();
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        View header = LayoutInflater.from(context).inflate(R.layout.header_search, null);
        header.findViewById(R.id.search).setOnClickListener(searchListener);
        listview.getRefreshableView().addHeaderView(header);
        adapter = new FmTrainingCollegeAdapter(context);
        listview.setAdapter(adapter);
        setContentView(listview);
        // Starts the first load directly with a null tab, which works because onTabSelected never
        // reads its argument.
        onTabSelected(null);
        // Paired with the unregister in onDestroy, not onDestroyView, so events keep reaching this
        // fragment while its view is gone.
        EventBus.getDefault().register(this);
        PayManager.addListener(payResultListener);
    }

    @Override
    public void onDestroyView() {
        PayManager.removeListener(payResultListener);
        super.onDestroyView();
    }

    //点击搜索栏
    private View.OnClickListener searchListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, SearchUI.class);
            intent.putExtra(SearchUI.TYPE, SearchUI.TYPE_ARTICLE);
            startActivity(intent);
        }
    };

    //下拉刷新
    private PullToRefreshBase.OnRefreshListener<ListView> pullListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull always restarts at the first request, so both parts of the list are fetched
            // again.
            loadData(true, 1);
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(isLoading || isSuccess){
            return;
        }
        showLoading();
        loadData(false,1);
    }

    /**
     * 加载主任讲座和名师坐堂
     * @param isPull 是否为下拉刷新
     * @param page 文章分类 1表示主任讲座  2表示名师坐堂
     */
    private void loadData(final boolean isPull, final int page) {
        // Fetches one part per call. Page 1 results go to setChairs, then a second call with page
        // 2 runs under the same isPull flag, and its results go to setTeacherColumn.
        // notifyDataSetChanged runs only after the second part, so the list redraws once per full
        // load.
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("articleCategory", page);
        map.put("doctorId", MyApplication.curUser.getId());
        // Each category request fixes pageNumber to 1 with pageSize 2, so no later pages are
        // fetched here.
        map.put("pageSize", "2");
        map.put("pageNumber", "1");
        context.postHttpRequest("http://api.example/xietong/api/training/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String data) {
                TrainingCollegeBean bean = JsonUtil.getBean(data, TrainingCollegeBean.class);
                if(isSuccess && bean != null && bean.httpCheck()) {
                    if(page == 1) {
                        adapter.setChairs(bean.object);
                        // The second request is chained only after the first succeeds; a failure
                        // at either step takes the else branch and stops the chain.
                        loadData(isPull, 2);
                    } else {
                        adapter.setTeacherColumn(bean.object);
                        if(isPull){
                            listview.onRefreshComplete(true);
                            // Clears any failure hint left by an earlier attempt now that both
                            // parts loaded.
                            hideMessageHint((ListView) listview.getRefreshableView());
                        }else {
                            // Only a non-pull load clears isLoading and marks success on this
                            // path.
                            isLoading = false;
                            TrainingCollegeFm.this.isSuccess = true;
                            showContentView();
                        }
                        adapter.notifyDataSetChanged();
                    }
                }else {
                    // On failure a pull only ends the refresh indicator. The initial load instead
                    // swaps the spinner for the list and shows a message from getFailureMsg, which
                    // receives the raw response and a bean that may be null if parsing failed.
                    if(isPull){
                        listview.onRefreshComplete(false);
                    }else {
                        showContentView();
                        showMessageHint(context.getFailureMsg(data, bean, null), (ListView) listview.getRefreshableView());
                    }
                    isLoading = false;
                }
            }
        });
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Code 2002 events carry a String in getData that goes to the same setPayOk as the pay
        // listener.
        if(event != null && event.getEventCode() == 2002){
            if(adapter != null){
                adapter.setPayOk((String) event.getData());
            }
        }
    }
}
