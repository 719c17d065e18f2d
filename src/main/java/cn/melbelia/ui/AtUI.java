/*
 * Lets the current user pick contacts to @. It fetches a doctor list from the server and shows it
 * with a checkable adapter. Picks are kept in chooseDoctor, which starts from the list passed in
 * the intent under ATLIST. The adapter calls hasDoctor to draw each row's state and reports taps
 * to doctorClick, which toggles membership by id. Saving posts the picked list on the EventBus and
 * closes the screen.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.AtContactAdapter;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AtUI extends ActionBarUI{

    public static final String ATLIST = "ATLIST";
    private ListView listview;
    private AtContactAdapter adapter;
    private List<DoctorsBean.Doctor> chooseDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_at);
        super.onCreate(savedInstanceState);
        // Unchecked cast. A missing extra gives null, which is replaced by an empty list below so
        // the id scans never see null.
        chooseDoctor = (List<DoctorsBean.Doctor>) getIntent().getSerializableExtra(ATLIST);
        showBack(true,0);
        showTitle(true,"联系人");
        showRightText(true,"保存");
        listview = (ListView) findViewById(R.id.listview);
        if (chooseDoctor ==null)
        chooseDoctor = new ArrayList<>();

        loadData();
    }


    @Override
    public void rightClick(View view) {
        // Only a non-empty selection is posted. The finish call below runs either way, so saving
        // with nothing picked just closes the screen.
        if (chooseDoctor!=null&&chooseDoctor.size()>0)
            EventBus.getDefault().post(chooseDoctor);
            finish();
    }


    private void loadData() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("type", "5");
        // A failed request and an empty list both end with a toast and leave the list view with no
        // adapter.
        postDialogRequest(true, "http://app.example/xietong/api/doctor/list.json", params, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                DoctorsBean doctorBean = JsonUtil.getBean(result, DoctorsBean.class);
                if (!isSuccess || doctorBean == null || !doctorBean.httpCheck()) {
                    showFailureTost(result, doctorBean,"加载失败");
                    return;
                }

                List<DoctorsBean.Doctor> objs = doctorBean.getObject();
                if (objs == null|| objs.size()==0) {
                    showToast("没有可@的联系人");
                    return;
                }
                adapter = new AtContactAdapter(AtUI.this, objs, new AtContactAdapter.DoctorChoose() {
                    @Override
                    public boolean hasDoctor(DoctorsBean.Doctor doctor) {
                        boolean has = false;
                        // Doctors are matched by id rather than by reference, because picks from
                        // the intent and rows from the JSON response can be different objects.
                        for (DoctorsBean.Doctor doctor1 : chooseDoctor) {
                            if (doctor1.getId().equals(doctor.getId())) {
                                has = true;
                                break;
                            }
                        }

                        return has;
                    }

                    @Override
                    public void doctorClick(DoctorsBean.Doctor doctor) {
                        for (DoctorsBean.Doctor doctor1 : chooseDoctor) {
                            if (doctor1.getId().equals(doctor.getId()))
                                {
                                    // The return right after the removal ends the loop before the
                                    // iterator moves on, so the list is never changed under a live
                                    // for-each. Example: with ids [3,7] picked, tapping 7 leaves
                                    // [3], and tapping 9 falls through to the add, giving [3,7,9].
                                    chooseDoctor.remove(doctor1);
                                return;
                                }
                        }
                        chooseDoctor.add(doctor);
                    }
                });
                listview.setAdapter(adapter);

            }
        });
    }


}
