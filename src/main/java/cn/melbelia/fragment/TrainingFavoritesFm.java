/*
 * Lists the user's favorited training articles with paging. Pull down reloads page 1, pull up
 * appends currentPage, and pull up is enabled only while the response reports another page. Unlike
 * the college list, initViews starts no load; the first load waits for onTabSelected, and the
 * isLoading and isSuccess guards stop later selections once a load is running or has succeeded.
 * Purchases reach the adapter through a PayManager listener and EventBus code 2002, while code
 * 2003 events force a full reload from page 1.
 */
package cn.melbelia.fragment;

import android.support.design.widget.TabLayout;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.FmTrainingFavoriteAdapter;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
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
 * 我的收藏的文章列表界面
 */
public class TrainingFavoritesFm extends LoadingFm implements TabLayout.OnTabSelectedListener {

    private PullToRefreshListView listview;
    private FmTrainingFavoriteAdapter adapter;
    private boolean isLoading = false;
    private boolean isSuccess = false;
    /**
     * Next page for pull up. It is assigned pageNumber + 1 only when hasNext reports more, and it
     * is not read before then because pull up stays disabled until that same response switches the
     * mode to BOTH.
     */
    private int currentPage;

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
            // Same filter as the college list: only successful payments tagged with the College
            // class name mark an item paid.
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
        adapter = new FmTrainingFavoriteAdapter(context);
        listview.setAdapter(adapter);
        setContentView(listview);

        // Registered here and unregistered in onDestroy, which outlives the view teardown in
        // onDestroyView.
        EventBus.getDefault().register(this);
        PayManager.addListener(payResultListener);
    }

    @Override
    public void onDestroyView() {
        PayManager.removeListener(payResultListener);
        super.onDestroyView();
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // isRefresh true makes the response replace the adapter contents instead of appending.
            loadData(true, true, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, false, currentPage);
        }
    };

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        if(isLoading || isSuccess) {
            return;
        }
        showLoading();
        loadData(false, true, 1);
    }

    /**
     * isPull decides how a failure is reported (end the refresh indicator or show a hint);
     * isRefresh decides replace versus append and which end of the list finishes its refresh.
     */
    private void loadData(final boolean isPull, final boolean isRefresh, final int pageNumber) {
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("pageNumber", pageNumber);
        context.postHttpRequest("http://api.example/xietong/api/training/my/favorite/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String data) {
                // Cleared on every response, success or failure, so a failed load can be retried
                // by selecting the tab again.
                isLoading = false;
                showContentView();
                TrainingCollegeBean bean = JsonUtil.getBean(data, TrainingCollegeBean.class);
                if(isSuccess && bean != null && bean.httpCheck()){
                    TrainingFavoritesFm.this.isSuccess = true;
                    listview.onRefreshComplete(isRefresh, true);
                    // Example: page 1 with hasNext(1) true sets currentPage to 2 and mode BOTH. A
                    // pull up then requests page 2 with isRefresh false and appends it. If
                    // hasNext(2) is false, the mode returns to PULL_FROM_START and pull up stops.
                    if(bean.hasNext(pageNumber)){
                        currentPage = pageNumber + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    }else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if(isRefresh){
                        adapter.resetNotify(bean.object);
                        // The empty hint is decided only on a refresh; appended pages never show
                        // or clear it.
                        if(bean.object == null || bean.object.size() == 0){
                            showMessageHint("您还没有收藏的文章", (ListView) listview.getRefreshableView());
                        }else {
                            hideMessageHint((ListView) listview.getRefreshableView());
                        }
                    }else {
                        adapter.addNotify(bean.object);
                    }
                }else {
                    // A failed pull keeps the current rows; a failed initial load shows the
                    // failure text built from the raw data and the possibly null bean.
                    if(isPull) {
                        listview.onRefreshComplete(isRefresh, false);
                    } else {
                        showMessageHint(context.getFailureMsg(data, bean, null), (ListView) listview.getRefreshableView());
                    }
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
        if (event != null) {
            if(event.getEventCode() == 2002){
                if(adapter != null){
                    adapter.setPayOk((String)event.getData());
                }
            } else if(event.getEventCode() == 2003) {
                // Code 2003 reloads page 1 as a pull refresh, so the list is replaced and a
                // failure only ends the refresh indicator instead of showing a hint.
                loadData(true, true, 1);
            }
        }
    }
}
