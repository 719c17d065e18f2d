/*
 * Shows the requests to end one synergy, given by the SYNERGY_ID extra, fetched on creation and
 * rendered through CaseFinishRequestAdapter. The result callback builds the adapter on the first
 * successful load, and on any later load it hands the new list to the existing adapter instead.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseFinishRequestAdapter;
import cn.melbelia.bean.CaseFinishRequestBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.Map;

public class CaseFinishApplyForUI extends ActionBarUI {

    private CaseFinishRequestAdapter adapter;

    private String synergyId;

    private PullToRefreshListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_pull_list);
        this.showBack(true, 0);
        this.showTitle(true, "消息中心");

        synergyId = getIntent().getStringExtra("SYNERGY_ID");

        // Without an id nothing is requested and the list is left unset, so the screen shows only
        // its title.
        if (TextUtils.isEmpty(synergyId)) {
            return;
        }

        listview = (PullToRefreshListView) this.findViewById(R.id.listview);
        // The hint is inflated against the list only for its layout params and is added to the
        // list's parent, because the empty view must be in the hierarchy to show when the list has
        // no rows.
        View hintView = LayoutInflater.from(this).inflate(R.layout.layout_hint, listview, false);
        TextView hintText=((TextView) hintView.findViewById(R.id.hintText));
        hintText.setText("还没有医生申请结束研讨呢!");
        ((ViewGroup) listview.getParent()).addView(hintView);
        listview.setEmptyView(hintView);

        loadMessage(false);
    }

    private void loadMessage(final boolean isShow) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("synergyId", synergyId);
        HttpCallBack callback = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                CaseFinishRequestBean bean = JsonUtil.getBean(result, CaseFinishRequestBean.class);
                // A failed request, an unparseable body or a bean whose httpCheck fails all fall
                // through to the failure toast, with 加载失败 as its fallback text.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    if (adapter == null) {
                        adapter = new CaseFinishRequestAdapter(CaseFinishApplyForUI.this, synergyId, bean.object);
                        ((ListView) listview.getRefreshableView()).setAdapter(adapter);
                    } else {
                        adapter.resetNotify(bean.object);
                    }
                } else {
                    showFailureTost(result, bean, "加载失败");
                }
            }
        };
        // onCreate passes false, so the first load goes through postDialogRequest.
        if (isShow) {
            postHttpRequest("http://api.example/xietong/api/notice/applyclose.json", map, callback);
        } else {
            postDialogRequest(true, "http://api.example/xietong/api/notice/applyclose.json", map, callback);
        }
    }
}
