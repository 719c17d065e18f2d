/*
 * Fetches the list of professional titles and shows it in a plain list. Tapping a row posts an
 * EventChooseBean tagged EVENT_TITLE that carries that row's item, then closes the screen. If the
 * load fails, a failure toast is shown and the list stays unset.
 */
package cn.melbelia.ui;

import android.os.Bundle;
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

public class TitleListUI extends ActionBarUI {
    /**
     * Subscribers compare an EventChooseBean's tag with this value to tell the title picker apart
     * from other pickers.
     */
    public static final String EVENT_TITLE = "EVENT_TITLE";
    private HosptialAdapter adapter;
    private ListView listView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_list);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "职称");
        listView = (ListView) findViewById(R.id.listview);
        loadData();
    }

    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        // The titles request always sends an empty id.
        params.put("id", "");
        postDialogRequest(true, "http://doctor-api.example/xietong/api/titles.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                HospitalBean bean = JsonUtil.getBean(result, HospitalBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    adapter = new HosptialAdapter(TitleListUI.this, bean.object);
                    // The callback reads the adapter field when a row is tapped, which by then
                    // holds the adapter built here.
                    adapter.setChooseClick(new ChooseClick() {
                        @Override
                        public void choose(int position) {
                            // Posting happens before finish, so subscribers receive the choice
                            // while this screen is closing.
                            EventBus.getDefault().post(new EventChooseBean(EVENT_TITLE, adapter.getItem(position)));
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
