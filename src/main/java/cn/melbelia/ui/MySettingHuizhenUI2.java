/*
 * Edits the two consultation prices, one for patients and one for doctors, and shows how many
 * doctors have been assigned. Pressing the right-hand save text checks that both fields are filled
 * in. It then sends them with the unchanged consultation flag to the settings endpoint. On success
 * it writes them into the Setting, posts that Setting on EventBus and closes. The Setting comes in
 * as the SETTING extra and is passed on to DoctorFreeUI. Setting events received while the screen
 * is open replace it and refresh the count.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.SettingBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MySettingHuizhenUI2 extends ActionBarUI {

    @BindView(R.id.etHuanzhePrice)
    EditText etHuanzhePrice;
    @BindView(R.id.etDoctorPrice)
    EditText etDoctorPrice;
    @BindView(R.id.tvCount)
    TextView tvCount;

    private SettingBean.Setting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_setting_huizhen2);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        // The SETTING extra is required; its fields are read below with no null check.
        setting = (SettingBean.Setting) getIntent().getSerializableExtra("SETTING");

        showBack(true, 0);
        showTitle(true, "会诊");
        showRightText(true, "保存");

        etHuanzhePrice.setText(setting.consMember);
        etDoctorPrice.setText(setting.consDoctor);
        CommonUtil.setMoneyEditStyle(etHuanzhePrice);
        CommonUtil.setMoneyEditStyle(etDoctorPrice);

        tvCount.setText("已指定"+setting.count+"人");
    }

    @Override
    public void rightClick(View v) {
        // Both prices are read once, at click time; these same strings are written into the
        // Setting in the callback.
        final String huanzhe = etHuanzhePrice.getText().toString();
        final String doctor = etDoctorPrice.getText().toString();
        // An empty field stops the save with a prompt. The patient price is checked first, so when
        // both fields are empty only its prompt appears.
        if (TextUtils.isEmpty(huanzhe)){
            showToast("请输入患者会诊金额");
            return;
        }
        if (TextUtils.isEmpty(doctor)){
            showToast("请输入医生协同金额");
            return;
        }
        final Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        // The flag is sent as it stands, so saving prices never switches the service on or off.
        map.put("consultation", setting.consultation);//会诊不开通，字段值为0
        map.put("consMember", huanzhe);
        map.put("consDoctor", doctor);
        postDialogRequest(true, "http://app.example/xietong/api/personal/service/setting.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (success && baseBean != null && baseBean.httpCheck()) {
                    // Local state changes only after the server accepts the save; on failure the
                    // screen stays open with the typed values.
                    setting.consMember = huanzhe;
                    setting.consDoctor = doctor;
                    // Posting before finish lets MySettingHuizhenUI redraw its prices. This
                    // activity is still registered at this point, so its own subscriber also runs.
                    EventBus.getDefault().post(setting);
                    finish();
                } else {
                    showFailureTost(result, baseBean, "数据更改失败");
                }
            }
        });
    }

    /**
     * Takes in any posted Setting, such as one carrying a new count, so the count label and the
     * Setting passed on to DoctorFreeUI stay current.
     */
    @Subscribe
    public void onEventMainThread( SettingBean.Setting setting) {
        this.setting = setting;
        tvCount.setText("已指定"+setting.count+"人");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @OnClick(R.id.btnFreeDoctor)
    public void onViewClicked() {
        Intent intent = new Intent(this, DoctorFreeUI.class);
        intent.putExtra("SETTING", setting);
        startActivity(intent);
    }
}
