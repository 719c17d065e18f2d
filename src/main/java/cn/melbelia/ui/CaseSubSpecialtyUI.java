/*
 * Lets the user pick a sub-specialty. It loads the departments under the current user's department
 * into a list, and on a tap it posts the chosen entry on the default EventBus with the tag
 * EVENT_DEPARTMENTS and closes the screen. The hint view shows whenever the list is empty,
 * including before the load completes or after it fails.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.CaseSubSpecialityAdapter;
import cn.melbelia.bean.EventChooseBean;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 亚专科
 */
public class CaseSubSpecialtyUI extends ActionBarUI {

    private ListView listView;

    private CaseSubSpecialityAdapter adapter;

    /**
     * Built when the object is constructed, so it exists when onCreate attaches it; adapter is
     * assigned only on a successful load, which comes before any row can be tapped.
     */
    private AdapterView.OnItemClickListener onItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            HospitalBean.Hospital chooseBean = (HospitalBean.Hospital) adapter.getItem(position);
            EventBus.getDefault().post(new EventChooseBean("EVENT_DEPARTMENTS", chooseBean));
            CaseSubSpecialtyUI.this.finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_list);
        super.onCreate(savedInstanceState);
        this.showBack(true, 0);
        this.showTitle(true, "亚专科");

        listView = (ListView) this.findViewById(R.id.listview);
        View headView = LayoutInflater.from(this).inflate(R.layout.layout_hint, listView, false);
        TextView hintText=((TextView) headView.findViewById(R.id.hintText));
        hintText.setText("没有可选择的亚专科!");
        ((ViewGroup) listView.getParent()).addView(headView);
        listView.setEmptyView(headView);
        listView.setOnItemClickListener(onItemClick);
        loadData();
    }

    private void loadData() {
        int departmentId = MyApplication.curUser.getDepartmentId();
        Map<String, Object> map = new HashMap<>();
        // A department id of 0 is sent as an empty string and other ids as numbers: 0 gives
        // parentId "", and 12 gives parentId 12.
        map.put("parentId", departmentId == 0 ? "" : Integer.valueOf(departmentId));
        postDialogRequest(true, "http://api.example/xietong/api/departments.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                HospitalBean bean = JsonUtil.getBean(result, HospitalBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // A fresh adapter replaces any earlier one, since this screen loads its data
                    // only once.
                    adapter = new CaseSubSpecialityAdapter(CaseSubSpecialtyUI.this, bean.object);
                    listView.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, "获取数据失败");
                }
            }
        });
    }

}
