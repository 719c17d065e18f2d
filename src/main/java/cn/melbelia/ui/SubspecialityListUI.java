/*
 * Shows the sub-departments of the department whose id arrives in the intent extra "id", and hands
 * the user's choice back through EventBus. onCreate sets up the list with an empty-state hint and
 * then loads the departments with that id as parentId. When the load succeeds, an adapter is built
 * from the response. Tapping the save text in the action bar reaches rightClick, which posts the
 * adapter's current choice tagged with EVENT_SUBSPECIALITY and closes the screen.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.adapter.SubSpecialityAdapter;
import cn.melbelia.bean.EventChooseBean;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class SubspecialityListUI extends ActionBarUI {
    /**
     * Subscribers compare an EventChooseBean's tag with this value to tell which picker the event
     * came from.
     */
    public static final String EVENT_SUBSPECIALITY = "EVENT_SUBSPECIALITY";
    private SubSpecialityAdapter adapter;
    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_list);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "亚专科");
        showRightText(true, "保存");

        listView = (ListView) findViewById(R.id.listview);
        // Inflated with listView as the layout-params parent but not attached, so it can be added
        // to the list's parent on the next line.
        View hintView = LayoutInflater.from(this).inflate(R.layout.layout_hint, listView, false);
        TextView viewById = (TextView) hintView.findViewById(R.id.hintText);
        viewById.setText("该科室没有亚专科!");
        ((ViewGroup) listView.getParent()).addView(hintView);
        // setEmptyView only toggles visibility, which is why the hint must already be in the
        // hierarchy through the addView above.
        listView.setEmptyView(hintView);
        // A missing extra gives null, and loadData sends it as an empty parentId.
        loadData(getIntent().getStringExtra("id"));
    }

    @Override
    public void rightClick(View view) {
        // Before a successful load there is no adapter, so save does nothing and the screen stays
        // open.
        if (adapter == null) return;
        EventBus.getDefault().post(new EventChooseBean(EVENT_SUBSPECIALITY, adapter.getChoose()));
        finish();
    }

    private void loadData(String id) {
        Map<String, Object> params = new HashMap<>();
        params.put("parentId", id == null ? "" : id);
        postDialogRequest(true, "http://doctor-api.example/xietong/api/departments.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                HospitalBean bean = JsonUtil.getBean(result, HospitalBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // A new adapter is built from each successful response, so the choice always
                    // refers to the latest list.
                    adapter = new SubSpecialityAdapter(SubspecialityListUI.this, bean.object);
                    listView.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, "获取数据失败");
                }

            }
        });
    }
}
