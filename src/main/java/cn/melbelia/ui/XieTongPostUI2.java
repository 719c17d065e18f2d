/*
 * Variant of the collaboration-posting screen in which the diagnosis is picked through
 * ClinicalHistoryUI rather than read from the intent. It uses the same layout but hides the
 * referral button. A check box beside patient, phone and requirement is shown once that value has
 * been supplied. Values return over the default EventBus: EventMsg results from EditUI fill phone
 * or requirement, and a ClinicalHistoryUI.Params event supplies the diagnosis id plus the params
 * reused when the history screen is reopened. Submitting needs all three and opens ChooseDoctorUI
 * in collaboration mode.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.bean.EventMsg;
import cn.talvorix.app.doctor.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 发布协同
 */
public class XieTongPostUI2 extends ActionBarUI {
    private final String EVENT_PHONE = "EVENT_PHONE";
    private final String EVENT_HUIZHEN_YAOQIU = "EVENT_HUIZHEN_YAOQIU";
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_xietong)
    TextView tvXietong;
    @BindView(R.id.check_patient)
    CheckBox checkPatient;
    @BindView(R.id.check_phone)
    CheckBox checkPhone;
    @BindView(R.id.check_yaoqiu)
    CheckBox checkYaoqiu;
    @BindView(R.id.btn_zhuanZhen)
    View zhuanzhen;
    /**
     * Last Params received. It is null until one arrives and is then passed back to
     * ClinicalHistoryUI under "create".
     */
    private ClinicalHistoryUI.Params params;
    /**
     * Set only from a Params event. While it is null, submitting stops at the first check.
     */
    private String diagnoseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_xietong_post);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        String phone = getIntent().getStringExtra("PHONE");
        tvPhone.setText(phone == null ? "" : phone);
        showBack(true, 0);
        showTitle(true, "发布协同");
        // GONE removes the referral button from the layout, and onViewClicked does not list it.
        // INVISIBLE keeps the patient check box's space, so the row does not shift when the box
        // appears.
        zhuanzhen.setVisibility(View.GONE);
        checkPatient.setVisibility(View.INVISIBLE);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String event) {
        if ("EVENT_ZONGJIE".equals(event)) finish();
        else if ("ZHUAN_ZHEN".equals(event)) finish();
    }

    @Subscribe
    public void onEventMainThread(EventMsg event) {
        switch (event.key) {
            case EVENT_PHONE:
                tvPhone.setText(event.msg);
                // Checking and showing the box marks the phone as supplied. Nothing here unchecks
                // it again.
                checkPhone.setChecked(true);
                checkPhone.setVisibility(View.VISIBLE);
                break;
            case EVENT_HUIZHEN_YAOQIU:
                tvXietong.setText(event.msg);
                checkYaoqiu.setChecked(true);
                checkYaoqiu.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(ClinicalHistoryUI.Params event) {
        // A Params without a diagnosis id is ignored, so the earlier params and id are kept.
        if (event == null || event.diagnoseId == null) return;
        this.params = event;
        this.diagnoseId = event.diagnoseId;
        checkPatient.setChecked(true);
        checkPatient.setVisibility(View.VISIBLE);
    }

    @OnClick({R.id.btn_huizhen, R.id.btn_patient, R.id.btn_phone, R.id.btn_xietong})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_huizhen:
                // 获取协同填写内容
                String phone = tvPhone.getText().toString();
                String yaoqiu = tvXietong.getText().toString();
                // 检查内容为空且提示
                if (this.diagnoseId == null) {
                    showToast("请填写患者病例");
                    return;
                }
                if (TextUtils.isEmpty(phone)) {
                    showToast("请填写患者电话");
                    return;
                }
                if (TextUtils.isEmpty(yaoqiu)) {
                    showToast("请填写协同要求");
                    return;
                }

                Intent chooseDoctor1 = new Intent(this, ChooseDoctorUI.class);
                // No service type is sent, since this screen never reads one from its intent.
                chooseDoctor1.putExtra("CHOOSE_TYPE", ChooseDoctorUI.TYPE_XIETONG);
                // 发送协同所需的信息数据
                chooseDoctor1.putExtra("XIETONG_PHONE", phone);
                chooseDoctor1.putExtra("XIETONG_YAOQIU", yaoqiu);
                chooseDoctor1.putExtra("DIAGNOSE_ID", this.diagnoseId);

                startActivity(chooseDoctor1);
                break;
            case R.id.btn_patient:
                Intent clinical = new Intent(this, ClinicalHistoryUI.class);
                // Before any Params event arrives, this puts a null extra.
                clinical.putExtra("create", this.params);
                startActivity(clinical);
                break;
            case R.id.btn_phone:
                Intent editPhone = new Intent(this, EditUI.class);
                editPhone.putExtra("TITLE", "患者电话");
                editPhone.putExtra("INPUT_TYPE", InputType.TYPE_CLASS_PHONE);
                editPhone.putExtra("EVENT_KEY", new EventMsg(EVENT_PHONE, tvPhone.getText().toString()));
                startActivity(editPhone);
                break;
            case R.id.btn_xietong:
                Intent editYaoqiu = new Intent(this, EditUI.class);
                editYaoqiu.putExtra("TITLE", "协同要求");
                editYaoqiu.putExtra("EVENT_KEY", new EventMsg(EVENT_HUIZHEN_YAOQIU, tvXietong.getText().toString()));
                startActivity(editYaoqiu);
                break;
        }
    }
}
