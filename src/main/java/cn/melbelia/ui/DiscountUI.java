/*
 * Shows the coupons available to the current user for a consultation case, for an article, or in
 * general, selected by the KEY_TYPE extra. Pulling is disabled, so the single dialog request made
 * on create is the only load. A hint view is attached next to the list and registered as its empty
 * view.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.DiscountAdapter;
import cn.melbelia.bean.DiscountBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

/**
 * 优惠券列表
 */
public class DiscountUI extends ActionBarUI {
    /**
     * Filled from the KEY_TYPE and KEY_ID extras; id is sent only for the two recognised types.
     */
    private String type, id;
    private PullToRefreshListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pull_list);
        showBack(true, 0);
        showTitle(true, "优惠券");
        type = getIntent().getStringExtra("KEY_TYPE");
        id = getIntent().getStringExtra("KEY_ID");
        listview = (PullToRefreshListView) getView(R.id.listview);
        // Turns off both pull directions, so nothing reloads after the first request.
        listview.setMode(PullToRefreshBase.Mode.DISABLED);
        // Inflated with the list as parent for layout parameters, but not attached to it. It is
        // added to the list's parent instead, so it sits in the hierarchy alongside the list for
        // setEmptyView.
        View view = LayoutInflater.from(this).inflate(R.layout.layout_hint, listview, false);
        ((TextView) view.findViewById(R.id.hintText)).setText("没有可使用的优惠券");
        ((ViewGroup) listview.getParent()).addView(view);
        listview.setEmptyView(view);
        loadData();
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        // Every request sends type 1 together with the user id, whichever endpoint is chosen.
        map.put("type", "1");
        String url;
        // TYPE_CASE sends synergyId and TYPE_ARTICLE sends trainingId. Any other value, including
        // a missing extra, uses the general coupon endpoint with no id.
        if ("TYPE_CASE".equals(type)) {//会诊
            map.put("synergyId", id);
            url = "https://service.example/xietong/api/synergy/read/coupons.json";
        } else if ("TYPE_ARTICLE".equals(type)) {//讲座
            map.put("trainingId", id);
            url = "https://service.example/xietong/api/training/coupons.json";
        } else {
            url = "https://service.example/xietong/api/synergy/coupons.json";
        }

        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                DiscountBean bean = JsonUtil.getBean(result, DiscountBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // The adapter is created only on success. On failure a toast is shown and no
                    // adapter is set.
                    DiscountAdapter adapter = new DiscountAdapter(DiscountUI.this, bean.object, true);
                    listview.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, null);
                }
            }
        };
        postDialogRequest(true, url, map, httpCallBack);
    }
}
