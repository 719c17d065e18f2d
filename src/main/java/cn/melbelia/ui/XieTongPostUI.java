/*
 * Lets a doctor publish a collaboration request for one diagnosis. The diagnosis id, service type
 * and a starting patient phone come from the launching intent, and each button opens another
 * screen. Phone and requirement are edited in EditUI, which is given an EventMsg whose key comes
 * back to the EventMsg subscriber and fills the matching TextView. Submitting checks both fields,
 * then passes them with the diagnosis id to ChooseDoctorUI. The screen stays on the default
 * EventBus from onCreate to onDestroy, so it still gets these results while covered, and the
 * string events "EVENT_ZONGJIE" or "ZHUAN_ZHEN" close it.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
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
public class XieTongPostUI extends ActionBarUI {
    /**
     * Keys tagged on the EventMsg sent to EditUI. As final fields set from literals they are
     * constants, so they can be case labels in the String switch below.
     */
    private final String EVENT_PHONE = "EVENT_PHONE";
    private final String EVENT_HUIZHEN_YAOQIU = "EVENT_HUIZHEN_YAOQIU";
    @BindView(R.id.tv_phone)
    TextView tvPhone;
    @BindView(R.id.tv_xietong)
    TextView tvXietong;
    private String diagnoseId;
    private String zhenDuanType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_xietong_post);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Either extra is null when absent, and it is forwarded unchanged to the next screens.
        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        zhenDuanType = getIntent().getStringExtra("ZHENDUAN_TYPE");
        String phone = getIntent().getStringExtra("PHONE");
        // A missing PHONE extra shows an empty field, which the submit check rejects until a phone
        // is entered.
        tvPhone.setText(phone == null ? "" : phone);
        showBack(true, 0);
        showTitle(true, "发布协同");
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(String event) {
        // Both events close this screen; any other string is ignored.
        if ("EVENT_ZONGJIE".equals(event)) finish();
        else if ("ZHUAN_ZHEN".equals(event)) finish();
    }

    @Subscribe
    public void onEventMainThread(EventMsg event) {
        // The key must be non-null for this String switch. Keys other than the two constants leave
        // the screen unchanged.
        switch (event.key) {
            case EVENT_PHONE:
                tvPhone.setText(event.msg);
                break;
            case EVENT_HUIZHEN_YAOQIU:
                tvXietong.setText(event.msg);
                break;
        }
    }

    @OnClick({R.id.btn_zhuanZhen, R.id.btn_huizhen, R.id.btn_patient, R.id.btn_phone, R.id.btn_xietong})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_zhuanZhen:
                Intent chooseDoctor = new Intent(this, ChooseDoctorUI.class);
                chooseDoctor.putExtra("CHOOSE_TYPE", ChooseDoctorUI.TYPE_ZHUAN_ZHEN);
                chooseDoctor.putExtra("CHOOSE_SERVICE_TYPE", zhenDuanType);
                chooseDoctor.putExtra("DIAGNOSE_ID", diagnoseId);
                startActivity(chooseDoctor);
                break;
            case R.id.btn_huizhen:
                // 获取协同填写内容
                String phone = tvPhone.getText().toString();
                String yaoqiu = tvXietong.getText().toString();
                // 检查内容为空且提示
                if (TextUtils.isEmpty(phone)) {
                    showToast("请填写患者电话");
                    return;
                }
                if (TextUtils.isEmpty(yaoqiu)) {
                    showToast("请填写协同要求");
                    return;
                }

                Intent chooseDoctor1 = new Intent(this, ChooseDoctorUI.class);
                chooseDoctor1.putExtra("CHOOSE_TYPE", ChooseDoctorUI.TYPE_XIETONG);
                chooseDoctor1.putExtra("CHOOSE_SERVICE_TYPE", zhenDuanType);
                // 发送协同所需的信息数据
                chooseDoctor1.putExtra("XIETONG_PHONE", phone);
                chooseDoctor1.putExtra("XIETONG_YAOQIU", yaoqiu);
                chooseDoctor1.putExtra("DIAGNOSE_ID", diagnoseId);

                startActivity(chooseDoctor1);
                break;
            case R.id.btn_patient:
                Intent clinical = new Intent(this, ClinicalHistoryUI.class);
                clinical.putExtra("DIAGNOSE_ID",diagnoseId);
                startActivity(clinical);
                break;
            case R.id.btn_phone:
                Intent editPhone = new Intent(this, EditUI.class);
                editPhone.putExtra("TITLE", "患者电话");
                editPhone.putExtra("INPUT_TYPE", InputType.TYPE_CLASS_PHONE);
                // The EventMsg carries the current text, so the editor can start from it, and the
                // EVENT_PHONE key, so the result comes back into tvPhone.
                editPhone.putExtra("EVENT_KEY", new EventMsg(EVENT_PHONE, tvPhone.getText().toString()));
                startActivity(editPhone);
                break;
            case R.id.btn_xietong:
                Intent editYaoqiu = new Intent(this, EditUI.class);
                editYaoqiu.putExtra("TITLE", "协同要求");
                // Unlike the phone editor, no INPUT_TYPE extra is passed here.
                editYaoqiu.putExtra("EVENT_KEY", new EventMsg(EVENT_HUIZHEN_YAOQIU, tvXietong.getText().toString()));
                startActivity(editYaoqiu);
                break;
        }
    }
}
