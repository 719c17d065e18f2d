/*
 * Lets the current user pick doctors to invite into the group named by the "GROUP_ID" extra. It
 * loads the candidate doctors for that group and keeps the picks in chooseDoctors, toggled through
 * doctorClick. The right-text action sends the picked ids joined by commas. After a successful
 * invite it posts the chosen list on EventBus and closes.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.AddMemberAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AddMemberUI extends ActionBarUI {
    private ListView listview;
    /**
     * Selection matched by doctor id rather than by object identity; doctorClick keeps at most one
     * entry per id.
     */
    private List<DoctorsBean.Doctor> chooseDoctors = new ArrayList<>();
    private String groupId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_list);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "添加成员");
        showRightText(true, "确定");
        groupId = getIntent().getStringExtra("GROUP_ID");
        listview = (ListView) findViewById(R.id.listview);
        loadDoctors();
    }

    @Override
    public void rightClick(View view) {
        // Null means nothing is selected, which stops the request.
        String targetIds = getChooseDoctor();
        if (targetIds == null) {
            showToast("请选择您要邀请的成员");
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", MyApplication.curUser.getId());
        param.put("groupId", groupId);
        param.put("targetIds", targetIds);

        postDialogRequest(true, "https://doctor-api.example/xietong/api/im/chat/group/add/member.json", param, new HttpCallBack() {
            @Override
            public void result(boolean isOk, String json) {
                BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    showToast(bean.message);
                    // Posts the list object itself, so subscribers receive the selected Doctor
                    // instances.
                    EventBus.getDefault().post(chooseDoctors);
                    finish();
                } else {
                    showFailureTost(json, bean, "邀请失败");
                }
            }
        });
    }

    /**
     * Returns null for an empty selection; otherwise ids in selection order, e.g. ids 7 and 9
     * build ",7,9", and dropping the first character gives "7,9".
     */
    private String getChooseDoctor() {
        if (chooseDoctors.size() == 0) {
            return null;
        }
        String idstr = "";
        for (DoctorsBean.Doctor doctor : chooseDoctors) {
            idstr = idstr + "," + doctor.getId();
        }
        return idstr.substring(1);
    }


    /**
     * Toggles a doctor: an entry with the same id is removed, otherwise the doctor is appended.
     * The removal is followed at once by return, so the iterator is never advanced after the list
     * changes.
     */
    public void doctorClick(DoctorsBean.Doctor doctor) {
        Iterator<DoctorsBean.Doctor> it = chooseDoctors.iterator();
        while (it.hasNext()) {
            DoctorsBean.Doctor chooseDoctor = it.next();
            if (doctor.getId().equals(chooseDoctor.getId())) {
                chooseDoctors.remove(chooseDoctor);
                return;
            }
        }
        chooseDoctors.add(doctor);
    }

    public boolean hasDoctor(DoctorsBean.Doctor doctor) {
        // A null doctor or one without an id is never reported as selected.
        if (doctor == null || doctor.getId() == null) {
            return false;
        }

        Iterator<DoctorsBean.Doctor> it = chooseDoctors.iterator();
        while (it.hasNext()) {
            DoctorsBean.Doctor chooseDoctor = it.next();
            if (doctor.getId().equals(chooseDoctor.getId())) {
                return true;
            }
        }
        return false;
    }

    private void loadDoctors() {
        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", MyApplication.curUser.getId());
        param.put("type", "5");
        param.put("groupId", groupId);


        postDialogRequest(true, "https://doctor-api.example/xietong/api/doctor/list.json", param, new HttpCallBack() {
            @Override
            public void result(boolean isOk, String json) {
                DoctorsBean bean = JsonUtil.getBean(json, DoctorsBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    List<DoctorsBean.Doctor> doctors = bean.getObject();
                    // An empty result only shows a toast, and the list gets no adapter.
                    if (doctors == null || doctors.size() == 0) {
                        showToast("没有可添加的联系人");
                        return;
                    }
                    AddMemberAdapter adapter = new AddMemberAdapter(AddMemberUI.this, doctors);
                    listview.setAdapter(adapter);
                } else {
                    showFailureTost(json, bean, "获取数据失败");
                }
            }
        });
    }
}
