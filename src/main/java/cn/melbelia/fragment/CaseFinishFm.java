/*
 * Shows a paged list of the current doctor's finished cases under a header that opens case
 * creation, and marks cases as paid. initViews sets up the list, registers with EventBus and
 * PayManager, then calls onTabSelected(null) for the first load. loadData sends the doctor id and
 * page number and uses isLoading and isSuccess to stop repeated tab loads. Payment updates reach
 * the adapter in two ways: a PayManager result whose tag is the CaseBean class name, and an
 * EventBus event with code 2002.
 */
package cn.melbelia.fragment;

import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseFinishAdapter;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CaseFinishBean;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.ui.CaseCreateUI;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CaseFinishFm extends LoadingFm implements TabLayout.OnTabSelectedListener {

    /**
     * Next page for pull-up loading, advanced only when the response reports a next page.
     */
    private int     currentPage;//当前页
    private boolean isLoading;//是否在加载
    private boolean isSuccess;//是否加载成功

    private PullToRefreshListView listview;
    private CaseFinishAdapter     adapter;

    /**
     * 交易成功后改变案例状态
     */
    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void paying(String msg) {

        }

        @Override
        public void payResult(boolean isSuc, PayManager.PayMethod method, String msg) {
            // Only successful payments tagged with the CaseBean class name mark a case; the order
            // id is read from PayManager's static field.
            if (isSuc && CaseBean.class.getName().equals(PayManager.payTag) && adapter != null) {
                adapter.setPayOk(PayManager.orderId);
            }
        }

        @Override
        public void payCancel() {

        }
    };

    @Override
    public int getLayout() {
        return R.layout.fm_loading_pulllist;
    }

    @Override
    public void initViews() {
        super.initViews();

        //刷新控件
        listview = (PullToRefreshListView) getView(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        // Pull-up stays off until a response shows there is a next page.
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);//设置不可上拉加载

        //header
        View header = LayoutInflater.from(context)
                .inflate(R.layout.header_case_fm, null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.openUI(CaseCreateUI.class);
            }
        });
        listview.getRefreshableView().addHeaderView(header);

        adapter = new CaseFinishAdapter(context);
        listview.setAdapter(adapter);
        setContentView(listview);

        //初始化EventBus
        EventBus.getDefault().register(this);
        //监听支付结果
        PayManager.addListener(payResultListener);
        //加载首页
        this.onTabSelected(null);
    }

    @Override
    public void onDestroyView() {
        // PayManager is released here with the view, while EventBus is released in onDestroy.
        PayManager.removeListener(payResultListener);
        super.onDestroyView();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // Skips while a request is running and after any success, so once data has loaded, tab
        // switches never reload it. After a failure, selecting the tab again retries with the
        // loading view.
        if (isLoading || isSuccess) {
            return;
        }
        showLoading();
        loadData(false, true, 1);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    /**
     * 读取数据列表
     *
     * @param isPull    是否下拉加载
     * @param isRefresh 是否刷新列表，否为加载更多
     * @param page      页数
     */
    private void loadData(final boolean isPull, final boolean isRefresh, final int page) {
        // Set before the request and cleared in the callback, so onTabSelected ignores selections
        // while a response is pending.
        isLoading = true;
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("pageNumber", page);

        context.postHttpRequest("http://app.example/xietong/api/synergy/cottoms/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean status, String body) {
                isLoading = false;
                showContentView();

                CaseFinishBean bean = JsonUtil.getBean(body, CaseFinishBean.class);
                if (status && bean != null && bean.httpCheck()) {
                    isSuccess = true;
                    listview.onRefreshComplete(isRefresh, true);

                    // Example: a response for page 1 that has a next page sets currentPage to 2
                    // and turns pull-up on.
                    if (bean.hasNext(page)) {
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                        currentPage = page + 1;
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }

                    if (isRefresh) {
                        adapter.resetNotify(bean.object);
                    } else {
                        adapter.addNotify(bean.object);
                    }

                } else {
                    // Any failure turns pull-up off, so a failed load-more also stops further
                    // paging until a refresh succeeds.
                    listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    if (isPull) {
                        listview.onRefreshComplete(isRefresh, false);
                    } else {
                        // A non-pull failure shows the message over the list instead of a toast.
                        showMessageHint(
                                context.getFailureMsg(body, bean, null),
                                listview.getRefreshableView()
                        );
                    }
                }
            }
        });
    }

    /**
     * 下拉和加载更多监听
     */
    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener
            = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(true, true, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Uses the page stored by the last successful response that had a next page.
            loadData(true, false, currentPage);
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * event监听，收到支付成功事件时更新案例状态
     *
     * @param event 发送参数
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        if (event == null) {
            return;
        }

        // Events with other codes are ignored; for 2002 the data must be the order id as a String,
        // or the cast throws.
        if (event.getEventCode() == 2002) {
            if (adapter != null) {
                adapter.setPayOk((String) event.getData());
            }
        }
    }

}
