/*
 * Picks doctors to @ from a list handed in under DOCTORS, starting from the picks passed under
 * ATLIST, and makes no network request. The adapter calls hasDoctor to mark rows and sends taps to
 * doctorClick, which toggles a doctor in chooseDoctor by id. Saving always posts the current picks
 * on the EventBus, even when empty, and then closes.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.melbelia.adapter.AtCaseAdapter;
import cn.melbelia.bean.CaseBean;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CaseAtUI extends ActionBarUI{

    public static final String ATLIST = "ATLIST";
    private ListView listview;
    private List<CaseBean.Doctor> doctors;
    private AtCaseAdapter adapter;
    private List<CaseBean.Doctor> chooseDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_at);
        super.onCreate(savedInstanceState);
        doctors = (List<CaseBean.Doctor>) getIntent().getSerializableExtra("DOCTORS");
        chooseDoctor = (List<CaseBean.Doctor>) getIntent().getSerializableExtra(ATLIST);
        showBack(true,0);
        showTitle(true,"@");
        showRightText(true,"保存");
        listview = (ListView) findViewById(R.id.listview);
        if (chooseDoctor ==null)
        chooseDoctor = new ArrayList<>();
        // With no doctors the list has no adapter, but saving still posts the picks, which may be
        // empty.
        if ( doctors==null|| doctors.size()==0) {
            showToast("没有可以@的医生");
            return;
        }
        adapter = new AtCaseAdapter(this, doctors, new AtCaseAdapter.DoctorChoose() {
            @Override
            public boolean hasDoctor(CaseBean.Doctor doctor) {
                boolean has = false;
                for (CaseBean.Doctor doctor1 : chooseDoctor) {
                    // Matched by the id field, so a pick passed in the intent counts as chosen
                    // even when it is a different object from the row.
                    if (doctor1.id.equals(doctor.id)) {
                        has = true;
                        break;
                    }
                }

                return has;
            }

            @Override
            public void doctorClick(CaseBean.Doctor doctor) {
                for (CaseBean.Doctor doctor1 : chooseDoctor) {
                    if (doctor1.id.equals(doctor.id))
                        {
                            // The return follows the removal at once, so the for-each never
                            // advances over the changed list. A new id falls through to the add.
                            chooseDoctor.remove(doctor1);
                        return;
                        }
                }
                chooseDoctor.add(doctor);
            }
        });
        listview.setAdapter(adapter);
    }


    @Override
    public void rightClick(View view) {
            // Posted unconditionally, so subscribers can receive an empty list.
            EventBus.getDefault().post(chooseDoctor);
            finish();
    }

}
