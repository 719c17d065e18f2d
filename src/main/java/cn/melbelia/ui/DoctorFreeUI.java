/*
 * Lets the signed-in doctor choose which friends receive free places. onCreate takes a Setting
 * from the SETTING extra and loads the friend lists. The load callback merges three lists,
 * preselects the ids already stored in the Setting and hands both to the adapter. Saving joins the
 * chosen ids into a comma list and posts it. On success it updates the same Setting object, posts
 * it on EventBus and closes.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.DoctorFreeAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.FreeDoctorBean;
import cn.melbelia.bean.SettingBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * 选择我的赠送名额的人
 */
public class DoctorFreeUI extends ActionBarUI {

    /**
     * Supplied by the caller through the intent. loadData reads its consFreeDoctorIds, and a
     * successful save writes the new ids and count back before posting it.
     */
    private SettingBean.Setting setting;
    private ListView listview;
    private DoctorFreeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_doctor_free);
        super.onCreate(savedInstanceState);
        setting = (SettingBean.Setting) getIntent().getSerializableExtra("SETTING");
        showBack(true, 0);
        showTitle(true, "选择好友");
        showRightText(true, "保存");
        listview = (ListView) findViewById(R.id.listview);
        loadData();
    }

    /**
     * 保存名单
     */
    @Override
    public void rightClick(View v) {
        // The adapter exists only after the friend list loads, so pressing save earlier does
        // nothing.
        if (null == adapter) {
            return;
        }
        final Map<String, FreeDoctorBean.FreeDoctor> choose = adapter.getChooseDoctor();
        if (null == choose )
        {
            return;
        }
        // Each id is added with a leading comma and the first character is then removed. For
        // example, ids 5 and 9 give ",5,9" and then "5,9". With nothing chosen the string stays
        // empty and is still sent.
        Iterator<Map.Entry<String, FreeDoctorBean.FreeDoctor>> iterator = choose.entrySet().iterator();
        String chooseDoctorId = "";
        while (iterator.hasNext()) {
            Map.Entry<String, FreeDoctorBean.FreeDoctor> entry = iterator.next();
            chooseDoctorId += "," + entry.getValue().id;
        }
        if (!"".equals(chooseDoctorId)) {
            chooseDoctorId = chooseDoctorId.substring(1);
        }
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("consFreeDoctorIds", chooseDoctorId);
        // The callback needs a final copy because chooseDoctorId is reassigned in the loop above.
        final String finalChooseDoctorId = chooseDoctorId;
        postDialogRequest(true, "http://backend.example/xietong/api/personal/service/setting.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // The stored list is rebuilt from the same joined string. count becomes the
                    // number of chosen doctors.
                    setting.consFreeDoctorIds= CommonUtil.getStringList(finalChooseDoctorId);
                    setting.count=choose.size();
                    // Posting the updated Setting lets a subscriber on the calling screen pick up
                    // the new selection.
                    EventBus.getDefault().post(setting);
                    finish();
                } else {
                    showFailureTost(result, bean, "保存失败");
                }
            }
        });
    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://backend.example/xietong/api/personal/service/setting/friends.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {
                FreeDoctorBean bean = JsonUtil.getBean(json, FreeDoctorBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    Map<String, FreeDoctorBean.FreeDoctor> chooseDoctor = new HashMap<>();
                    List<FreeDoctorBean.FreeDoctor> allDoctor = new ArrayList<>();
                    // The three doctor groups are searched as one list when matching saved ids.
                    allDoctor.addAll(bean.object.doctors1);
                    allDoctor.addAll(bean.object.doctors2);
                    allDoctor.addAll(bean.object.doctors3);
                    // For each saved id, the first doctor with that id is preselected. Saved ids
                    // that match no current friend are dropped, and a repeated id just overwrites
                    // the same map key.
                    if (null != setting.consFreeDoctorIds) {
                        for (String id : setting.consFreeDoctorIds) {
                            for (FreeDoctorBean.FreeDoctor free : allDoctor) {
                                if (id.equals(free.id)) {
                                    chooseDoctor.put(id, free);
                                    break;
                                }
                            }
                        }
                    }
                    // The adapter holds the chosen map, and rightClick later reads it back through
                    // getChooseDoctor.
                    adapter = new DoctorFreeAdapter(DoctorFreeUI.this, chooseDoctor, bean);
                    listview.setAdapter(adapter);
                } else {
                    showFailureTost(json, bean, "获取数据失败");
                }
            }
        });
    }
}
