/*
 * Lists the current doctor's cases of one category, given by the CASE_TYPE extra, one page at a
 * time with pull-to-load paging, and reacts to payment results from PayManager. loadData posts the
 * doctor, page and category, and its callback appends the page to the adapter and sets the pull
 * mode for the next page. The pay listener is added in onCreate and removed in onDestroy. When a
 * case payment succeeds, it marks the order paid in the list, and if this screen started the
 * payment it replaces any open CaseDetailsUI with one for that order.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ListView;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseFinishAdapter;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.CaseFinishBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.manager.PayManager;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class CaseTypeListUI extends ActionBarUI {
    /**
     * Intent extra key for the category; an empty or absent value stops onCreate before the list
     * is set up.
     */
    public static String CASE_TYPE="CASE_TYPE";
    private CaseFinishAdapter adapter;
    /**
     * Next page the pull listener will request; it advances only after a page reports hasNext.
     */
    private int currentPage = 1;
    private PullToRefreshListView listview;
    private String caseType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_case_type_list);
        String title=getIntent().getStringExtra("TITLE_ACTIONBAR");
        this.showBack(true, 0);
        this.showTitle(true, TextUtils.isEmpty(title)?"":title);
        caseType=getIntent().getStringExtra(CASE_TYPE);
        // Returning here leaves the list, adapter and pay listener unset.
        if(TextUtils.isEmpty(caseType)){
            return;
        }
        listview = (PullToRefreshListView) this.findViewById(R.id.listview);

        listview.setOnRefreshListener(pullListener);
        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new CaseFinishAdapter(this);
        listview.setAdapter(adapter);

        // payResultListener and pullListener are field initializers, so they already exist when
        // onCreate uses them even though they are declared below it.
        PayManager.addListener(payResultListener);

        loadData(true, 1);
    }

    @Override
    public void onDestroy() {
        PayManager.removeListener(payResultListener);
        super.onDestroy();
    }

    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {

        @Override
        public void paying(String message) {

        }

        @Override
        public void payCancel() {

        }

        @Override
        public void payResult(boolean success, PayManager.PayMethod payMethod, String payTag) {
            // The tag checked is PayManager's shared payTag, not the payTag argument, so only
            // payments tagged with CaseBean's class name count.
            if (success && CaseBean.class.getName().equals(PayManager.payTag)) {
                if (adapter != null) {
                    adapter.setPayOk(PayManager.orderId);
                }
                if (CaseTypeListUI.class.getName().equals(PayManager.payClassName)) {
                    // 支付成功后并且支付之前是本类则跳转进研讨界面
                    Log.i("intentTest", "来自CaseTypeListUI的跳转" + PayManager.orderId);
                    AppManager.finishActivity(CaseDetailsUI.class); // 关闭掉之前的
                    Intent intent = new Intent(CaseTypeListUI.this, CaseDetailsUI.class);
                    intent.putExtra("SYNERGY_ID", PayManager.orderId);
                    startActivity(intent);
                }
            }
        }
    };

    private PullToRefreshBase.OnRefreshListener<ListView> pullListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            loadData(false, currentPage);
        }
    };

    private void loadData(final boolean isShow, final int page) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("pageNumber",page);
        map.put("category",caseType);
        HttpCallBack callback = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                // Stopping the refresh indicator before parsing means it also stops when the
                // request fails.
                listview.onRefreshComplete();
                CaseFinishBean bean = JsonUtil.getBean(result, CaseFinishBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // After page 1 with more to come, currentPage becomes 2 and pulling from the
                    // end loads page 2; once a page reports no next page, pulling is turned off.
                    if (bean.hasNext(page)) {
                        currentPage = page + 1;
                        listview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    } else {
                        listview.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    adapter.addNotify(bean.object);
                } else {
                    // Only the first load, made with a dialog, shows an error; a failed pull just
                    // ends the refresh and can be retried at the same page.
                    if (isShow) {
                        showFailureTost(result, bean, null);
                    }
                }
            }
        };
        if (isShow) {
            postDialogRequest(true,"http://api.example/xietong/api/synergy/list.json" , map, callback);
        } else {
            postHttpRequest("http://api.example/xietong/api/synergy/list.json",  map, callback);
        }
    }
}
