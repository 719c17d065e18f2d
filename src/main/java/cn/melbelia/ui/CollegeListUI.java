/*
 * Shows a paged, pull-to-refresh list of training articles for one category and keeps each row's
 * paid state up to date. onCreate reads the category, wires the list and adapter, registers with
 * EventBus and PayManager, and requests page 1 with a dialog. onDestroy undoes both registrations.
 * loadData posts the category, the current user id and the page number. It then replaces the
 * adapter's rows on a refresh or appends them on a load-more, and enables pull-up only while the
 * server reports another page. A payment success, whether it arrives as an EventBus event or
 * through the PayManager listener, reaches the adapter through setPayOk with an id.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.TrainingCollegeAdapter;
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
 * 资讯讲座 / 专家专栏
 */
public class CollegeListUI extends ActionBarUI {
    /**
     * Intent extra key for the category number read in onCreate.
     */
    public static final String COLLEGE = "COLLEGE";
    private PullToRefreshListView listview;
    /**
     * Category from the intent, defaulting to 1. The value 2 selects the expert title. It is sent
     * as articleCategory on every request and is also handed to the adapter.
     */
    private int college;
    private TrainingCollegeAdapter adapter;
    /**
     * Page to request on the next pull-up. It is changed only when a successful response reports
     * more pages.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_college_list);
        showBack(true, 0);
        college = getIntent().getIntExtra(COLLEGE, 1);
        showTitle(true, college == 2 ? "专家专栏" : "资讯讲座");
        listview = (PullToRefreshListView) findViewById(R.id.listview);
        listview.setOnRefreshListener(pullListener);
        adapter = new TrainingCollegeAdapter(this, college);
        listview.setAdapter(adapter);
        // Registers for the 2002 payment event handled in onEvent. The matching unregister is in
        // onDestroy.
        EventBus.getDefault().register(this);
        // The first load shows a dialog, replaces the rows and starts from page 1.
        loadData(true, true, 1);
        PayManager.addListener(payResultListener);
    }

    @Override
    protected void onDestroy() {
        // Pairs with addListener in onCreate, so payment results stop reaching this screen once it
        // is destroyed.
        PayManager.removeListener(payResultListener);
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void loadData(final boolean isShow, final boolean isRefresh, final int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("articleCategory", college);
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("pageNumber", String.valueOf(page));
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                // Resets to pull-down only before parsing, so a failed or last-page response
                // leaves pull-up off. For example, page 3 with no next page keeps PULL_FROM_START
                // and leaves currentPage unchanged.
                listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                TrainingCollegeBean bean = JsonUtil.getBean(result, TrainingCollegeBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // On page 1 with a next page, currentPage becomes 2 and both pull directions
                    // are enabled.
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.BOTH);
                    }
                    listview.onRefreshComplete(isRefresh, true);
                    // A refresh replaces the rows and shows or hides the empty hint depending on
                    // whether the list came back null or empty. A load-more only appends.
                    if (isRefresh) {
                        adapter.resetNotify(bean.object);
                        if (bean.object == null || bean.object.size() == 0) {
                            showMessageHint(null, listview.getRefreshableView());
                        } else {
                            hideMessageHint(listview.getRefreshableView());
                        }
                    } else {
                        adapter.addNotify(bean.object);
                    }
                    return;
                }
                // A failed first load shows the failure as a hint over the list. A failed pull
                // only ends the refresh indicator with the failed flag.
                if (isShow) {
                    showMessageHint(getFailureMsg(result, bean, null), listview.getRefreshableView());
                } else {
                    listview.onRefreshComplete(isRefresh, false);
                }
            }
        };
        String url = "https://service.example/xietong/api/training/list.json";
        // Only the first load uses the dialog request; pulls use the plain request.
        if (isShow) {
            postDialogRequest(true, url, map, httpCallBack);
        } else {
            postHttpRequest(url, map, httpCallBack);
        }
    }

    private PullToRefreshBase.OnRefreshListener2<ListView> pullListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // Pull-down always reloads page 1 and replaces the rows.
            loadData(false, true, 1);
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> pullToRefreshBase) {
            // Pull-up appends the page stored by the last successful load.
            loadData(false, false, currentPage);
        }
    };

    // 2002: 支付成功事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MessageEvent event) {
        // Only event code 2002 is handled. Its data is cast to String, so the poster must supply a
        // String id.
        if (event == null || event.getEventCode() != 2002 || adapter == null) {
            return;
        }
        adapter.setPayOk((String) event.getData());
    }

    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {//支付回调
        @Override
        public void payResult(boolean isSuccess, PayManager.PayMethod payMethod, String noticeUrl) {
            // Each of the three callbacks closes the loading dialog, whatever the outcome.
            closeLoadingDialog();
            // Success is acted on only when the payment was tagged with the College bean's class
            // name. Opening the detail screen also requires that this class started the payment.
            if (isSuccess && TrainingCollegeBean.College.class.getName().equals(PayManager.payTag)) {
                if (CollegeListUI.class.getName().equals(PayManager.payClassName)) {
                    Intent intent = new Intent(CollegeListUI.this, TrainingArticleDetailsUI.class);
                    // The order id serves as the article id for the detail screen and as the id
                    // marked paid in the adapter.
                    intent.putExtra("ARTICLE_ID", PayManager.orderId);
                    startActivity(intent);
                }
                if (adapter != null) {
                    adapter.setPayOk(PayManager.orderId);
                }
            } else if (!isSuccess && CollegeListUI.class.getName().equals(PayManager.payClassName)) {
                showToast("支付失败");
            }
        }

        @Override
        public void paying(String noticeUrl) {
            closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            closeLoadingDialog();
        }
    };
}
