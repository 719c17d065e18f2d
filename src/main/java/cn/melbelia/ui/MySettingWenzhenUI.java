/*
 * Edits the inquiry service: an on/off checkbox and one price. Saving checks the price, sends the
 * checkbox state and price to the settings endpoint and, on success, copies both into the Setting
 * received as the SETTING extra. It then posts that Setting on EventBus so MySettingUI redraws,
 * and closes. Unlike the other settings screens, it does not subscribe to events itself.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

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

public class MySettingWenzhenUI extends ActionBarUI {

    @BindView(R.id.check)
    CheckBox check;
    @BindView(R.id.etPrice)
    EditText etPrice;

    private SettingBean.Setting setting;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_setting_wenzhen);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "问诊");
        showRightText(true, "保存");

        // The SETTING extra is required, since it is dereferenced at once.
        setting = (SettingBean.Setting) getIntent().getSerializableExtra("SETTING");
        check.setChecked(setting.diagnosis == 1);
        etPrice.setText(setting.diasMember);
        CommonUtil.setMoneyEditStyle(etPrice);
    }

    @Override
    public void rightClick(View v) {
        final String price = etPrice.getText().toString();
        // An empty price blocks the save; the checkbox state needs no check.
        if (TextUtils.isEmpty(price)) {
            showToast("请输入问诊价格");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        // The checkbox is sent directly as 1 or 0, so unticking it and saving closes the service.
        map.put("diagnosis", check.isChecked() ? 1 : 0);
        map.put("diasMember", price);
        postDialogRequest(true, "http://app.example/xietong/api/personal/service/setting.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (success && baseBean != null && baseBean.httpCheck()) {
                    // The flag and price are written to the Setting only after the server accepts
                    // them; on failure the screen stays open.
                    setting.diagnosis = check.isChecked() ? 1 : 0;
                    setting.diasMember = price;
                    EventBus.getDefault().post(setting);
                    finish();
                } else {
                    showFailureTost(result, baseBean, "保存失败");
                }
            }
        });
    }

}
