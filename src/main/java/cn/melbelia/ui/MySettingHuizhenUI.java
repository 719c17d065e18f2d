/*
 * Shows whether the doctor's consultation service is open, shows its two prices, and lets the
 * doctor switch the service on or off. The Setting object arrives as the SETTING extra. The toggle
 * sends a request to the settings endpoint and flips the local state only after the server accepts
 * it, then posts the Setting on EventBus so other registered screens refresh. Tapping the price
 * row opens MySettingHuizhenUI2 with the same Setting, and the subscriber here picks up the prices
 * saved there. EventBus registration lasts from onCreate until onDestroy.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.SettingBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MySettingHuizhenUI extends ActionBarUI {

    /**
     * Shared state for the screen; it is replaced whenever a Setting event arrives, so a later
     * toggle sends the newest prices.
     */
    SettingBean.Setting setting;
    @BindView(R.id.tvHuanzhe)
    TextView tvHuanzhe;
    @BindView(R.id.tvDoctor)
    TextView tvDoctor;
    @BindView(R.id.layout_price)
    LinearLayout layoutPrice;
    @BindView(R.id.check)
    CheckBox check;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_setting_huizhen);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // The SETTING extra is required, because the next lines dereference it with no null check.
        setting = (SettingBean.Setting) getIntent().getSerializableExtra("SETTING");
        tvHuanzhe.setText(String.format("￥%s", setting.consMember));
        tvDoctor.setText(String.format("￥%s", setting.consDoctor));
        EventBus.getDefault().register(this);

        showBack(true, 0);
        showTitle(true, "会诊");

        // The service counts as open only when consultation is 1; any other value shows it closed
        // and hides the price row.
        check.setChecked(setting.consultation == 1);
        layoutPrice.setVisibility(setting.consultation == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes in a Setting posted after a save on this or another screen, but redraws only the
     * prices; the checkbox and the price row keep their current state.
     */
    @Subscribe
    public void onEventMainThread(SettingBean.Setting setting) {
        this.setting = setting;
        tvHuanzhe.setText(String.format("￥%s", setting.consMember));
        tvDoctor.setText(String.format("￥%s", setting.consDoctor));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    @OnClick({R.id.btnHuizhen, R.id.layout_price})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnHuizhen:
                final Map<String, Object> map = new HashMap<>();
                map.put("doctorId", MyApplication.curUser.getId());
                // The request carries the opposite of the current state, so consultation 1 sends
                // 0, while both current prices are resent unchanged.
                map.put("consultation", setting.consultation == 1 ? 0 : 1);//会诊不开通，字段值为0；已开通 字段值为1
                map.put("consMember", setting.consMember);
                map.put("consDoctor", setting.consDoctor);
                postDialogRequest(true, "http://app.example/xietong/api/personal/service/setting.json", map, new HttpCallBack() {
                    @Override
                    public void result(boolean success, String result) {
                        BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                        if (success && baseBean != null && baseBean.httpCheck()) {
                            // The state flips only after success, so on failure the checkbox keeps
                            // showing the old state. The Setting posted next also reaches this
                            // activity's own subscriber, because it is still registered.
                            setting.consultation = setting.consultation==1 ? 0 : 1;
                            check.setChecked(setting.consultation == 1);
                            layoutPrice.setVisibility(setting.consultation == 1 ? View.VISIBLE : View.GONE);
                            EventBus.getDefault().post(setting);
                        } else {
                            // The message follows the state being left: with consultation still 1
                            // the attempt was to close the service, so the close-failed text is
                            // shown.
                            showFailureTost(result, baseBean, setting.consultation == 1 ? "关闭失败" : "开启失败");
                        }
                    }
                });
                break;
            case R.id.layout_price:
                Intent intent = new Intent(this, MySettingHuizhenUI2.class);
                intent.putExtra("SETTING",setting);
                startActivity(intent);
                break;
        }
    }
}
