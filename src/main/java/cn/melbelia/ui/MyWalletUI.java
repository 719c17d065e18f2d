/*
 * Shows the doctor's wallet: income totals in two text views and a paged, pull-to-refresh list of
 * all income records, with a right-hand action that opens the withdrawal screen. Every reload
 * starts with the totals request, and its success chains into a request for record page 1 that
 * replaces the list. Pulling up fetches the next page and appends it. The fields bean, currentPage
 * and tiXianOK carry state between these callbacks, and a withdrawal-success message on the
 * EventBus starts a fresh reload.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.RecordAdapter;
import cn.melbelia.bean.MoneyBean;
import cn.melbelia.bean.MoneyRecordBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 收入明细
 */
public class MyWalletUI extends ActionBarUI {

    @BindView(R.id.listview)
    PullToRefreshListView listview;
    @BindView(R.id.tvTotal)
    TextView tvTotal;
    @BindView(R.id.tvSubmit)
    TextView tvSubmit;//总收入，未提现
    /**
     * Records requested per page; the server's totalPage decides when the last page has been
     * reached.
     */
    private final int PAGE_SIZE = 10;
    /**
     * Next page a pull-up will request; it advances only after a successful page that is not the
     * last, e.g. page 1 of 3 leaves it at 2.
     */
    private int currentPage = 1;

    private RecordAdapter adapter;
    /**
     * Latest totals response, overwritten by every reply including failed ones, so it may be null;
     * rightClick reads its unwithdrawal amount.
     */
    private MoneyBean bean;
    /**
     * Becomes true after the first successful record page and is never reset here; it gates the
     * withdrawal action.
     */
    private boolean tiXianOK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind needs the layout set first so the annotated views can be found.
        setContentView(R.layout.ui_my_wallet);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);

        showBack(true, 0);
        showTitle(true, "全部");
        showRightText(true, "提现");
        // Paired with unregister in onDestroy; without it the withdrawal-success message below is
        // never received.
        EventBus.getDefault().register(this);

        // Initial load with a loading dialog: totals first, then record page 1 from the totals
        // callback.
        getTotal(true);

        adapter = new RecordAdapter(this);
        listview.setAdapter(adapter);

        listview.setOnRefreshListener(refreshListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(String msg) {
        // Any other String posted on the bus is ignored; on this message the list enters its
        // refreshing state so totals and records reload.
        if ("TIXIAN_SUCCESS".equals(msg)) {
            listview.setRefreshing(true);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Reloads totals, which on success reloads page 1 and replaces the list.
            getTotal(false);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            // Appends currentPage; pulling up is only possible while the mode is BOTH, that is
            // while more pages remain.
            getRecord(false, false, currentPage);
        }
    };

    @Override
    public void rightClick(View v) {
        // Ignored until a record page has loaded and a totals object is present.
        if (!tiXianOK || bean == null || bean.getObject() == null) {
            return;
        }
        Intent intent = new Intent(this, TixianUI.class);
        //总共可提现的金额。
        intent.putExtra("ALL_MONEY", bean.getObject().unwithdrawal);
        startActivity(intent);
    }

    //获取我的钱包页面的金额相关数据
    private void getTotal(final boolean isDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                bean = JsonUtil.getBean(result, MoneyBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    if (bean.getObject() != null) {
                        // Shares the totals object with other EventBus subscribers before updating
                        // this screen.
                        EventBus.getDefault().post(bean.getObject());
                        tvTotal.setText("总收入: ￥" + bean.getObject().total);
                        tvSubmit.setText("未提现: ￥" + bean.getObject().unwithdrawal);
                    }
                    // Records are requested only after totals succeed; isTotal true makes page 1
                    // replace the adapter contents.
                    getRecord(isDialog, true, 1);
                } else {
                    showToast(bean == null ? getErrorMsg(result, "数据获取失败") : bean.message);
                    // After a totals failure no records are requested, so the dialog or refresh
                    // header must be closed here.
                    initPullList(isDialog, true, false);
                }
            }
        };
        if (isDialog)
            postDialogRequest(true, false, "http://app-server.example/xietong/api/wallet/total.json", map, httpCallBack);
        else
            postHttpRequest("http://app-server.example/xietong/api/wallet/total.json", map, httpCallBack);
    }

    private void getRecord(final boolean isDialog, final boolean isTotal, final int pageNumber) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("type", "0");//0全部
        map.put("pageNumber", pageNumber);
        map.put("pageSize", PAGE_SIZE);
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                MoneyRecordBean bean = JsonUtil.getBean(result, MoneyRecordBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    tiXianOK = true;
                    initPullList(isDialog, isTotal, true);
                    // With totalPage 3, page 1 or 2 sets currentPage to the next page and allows
                    // pulling up, while page 3 switches to pull-down only.
                    if (pageNumber < bean.totalPage) {
                        currentPage = pageNumber + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                    if (isTotal) {
                        adapter.resetNotify(bean.getObject());
                    } else {
                        adapter.addNotify(bean.getObject());
                    }
                } else {
                    showFailureTost(result, bean, "数据获取失败");
                    initPullList(isDialog, isTotal, false);
                }
            }
        };
        if (isDialog)
            postDialogRequest(true, "http://app-server.example/xietong/api/wallet/list.json", map, httpCallBack);
        else
            postHttpRequest("http://app-server.example/xietong/api/wallet/list.json", map, httpCallBack);
    }

    /**
     * Ends whichever loading indicator the request used: the dialog for dialog requests, otherwise
     * the list's refresh header, reporting success only for full reloads.
     */
    private void initPullList(boolean isDialog, boolean isTotal, boolean isSuccess) {
        if (isDialog)
            closeLoadingDialog();
        else if (isTotal)
            listview.onRefreshComplete(isSuccess);
        else
            listview.onRefreshComplete();
    }

}
