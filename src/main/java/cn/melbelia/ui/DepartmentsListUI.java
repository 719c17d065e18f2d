/*
 * Fetches the departments under a hospital id taken from the intent and lets the user pick one.
 * The list is built only after a successful response. Tapping a row posts an EventChooseBean keyed
 * EVENT_DEPARTMENTS that carries that row's item, then closes the screen. The choice therefore
 * reaches only subscribers that are registered at the moment of the tap.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;

import cn.melbelia.adapter.HosptialAdapter;
import cn.melbelia.bean.EventChooseBean;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.ChooseClick;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 科室列表
 */
public class DepartmentsListUI extends ActionBarUI {
    /**
     * Serves both as the intent key for the hospital id and as the key on the posted choice event.
     */
    public static final String EVENT_DEPARTMENTS = "EVENT_DEPARTMENTS";
    private ListView listView;
    private String hospitalId;
    private HosptialAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_list);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "科室");
        hospitalId = getIntent().getStringExtra(EVENT_DEPARTMENTS);
        // A null or empty extra is sent as an empty parentId rather than left out.
        if (TextUtils.isEmpty(hospitalId)) {
            hospitalId = "";
        }
        listView = (ListView) findViewById(R.id.listview);
        loadData();
    }

    /**
     * 网络请求获取数据
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("parentId", hospitalId);
        postDialogRequest(true, "https://service.example/xietong/api/departments.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                HospitalBean bean = JsonUtil.getBean(result, HospitalBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // A fresh adapter is created for each successful response. On failure the list
                    // stays without an adapter and only a toast appears.
                    adapter = new HosptialAdapter(DepartmentsListUI.this, bean.object);
                    adapter.setChooseClick(new ChooseClick() {
                        @Override
                        public void choose(int position) {
                            // The item is read through the adapter at the tapped position, so the
                            // event carries that row's data.
                            EventBus.getDefault().post(new EventChooseBean(EVENT_DEPARTMENTS, adapter.getItem(position)));
                            finish();
                        }
                    });
                    listView.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, "获取数据失败");
                }
            }
        });
    }
}
