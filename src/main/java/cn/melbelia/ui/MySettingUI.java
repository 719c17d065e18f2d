/*
 * Main service-settings screen. It loads the doctor's Setting from the server, shows three on/off
 * switches and the open state of three more services, and routes taps. Each of the three switches
 * sends a single field to the settings endpoint and updates the local Setting only on success. The
 * other three rows open detail screens, passing the current Setting as the SETTING extra. Those
 * screens post updated Settings on EventBus; the subscriber here takes them in and redraws
 * everything through initSwitch. Registration lasts from onCreate until onDestroy.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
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

public class MySettingUI extends ActionBarUI {
    /**
     * Intent extra key for the detail screens, which read the same literal string.
     */
    public static final String SETTING = "SETTING";

    @BindView(R.id.tvHuiZhen)
    TextView tvHuiZhen;
    @BindView(R.id.tvAsk)
    TextView tvAsk;
    @BindView(R.id.tvCaseJoin)
    TextView tvCaseJoin;
    @BindView(R.id.checkChuzhen)
    CheckBox checkChuzhen;
    @BindView(R.id.checkZhuanzhen)
    CheckBox checkZhuanzhen;
    @BindView(R.id.checkFuzhen)
    CheckBox checkFuzhen;
    @BindView(R.id.layout)
    View layout;

    /**
     * Null until loadData succeeds or an event arrives, yet both initSwitch and the click handler
     * dereference it.
     */
    private SettingBean.Setting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_setting);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        showBack(true, 0);
        showTitle(true, "服务设置");

        // The content stays hidden until the settings have loaded and is shown only on success.
        layout.setVisibility(View.GONE);
        loadData();
    }

    /**
     * Replaces the Setting with the one posted by a detail screen and redraws every switch and
     * label from it.
     */
    @Subscribe
    public void onEventMainThread(SettingBean.Setting setting) {
        this.setting = setting;
        initSwitch();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();

    }

    /**
     * Fetches the Setting for the current doctor. On failure the content stays hidden and an error
     * message is shown.
     */
    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://app.example/xietong/api/personal/service/setting/get.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                SettingBean settingBean = JsonUtil.getBean(result, SettingBean.class);
                if (success && settingBean != null && settingBean.httpCheck()) {
                    layout.setVisibility(View.VISIBLE);
                    setting = settingBean.object;
                    initSwitch();
                } else {
                    showFailureTost(result, settingBean, "获取数据失败");
                }
            }
        });
    }

    /**
     * For the three switches, any nonzero value counts as on. The labels show the not-open text
     * for 0 and the open text for any other value.
     */
    private void initSwitch() {
        checkChuzhen.setChecked((setting.first != 0));
        checkZhuanzhen.setChecked((setting.referral != 0));
        checkFuzhen.setChecked((setting.visit != 0));
        tvHuiZhen.setText((setting.consultation == 0 ? "未开通" : "已开通"));
        tvAsk.setText((setting.diagnosis == 0 ? "未开通" : "已开通"));
        tvCaseJoin.setText((setting.consultation != 0 ? "已开通" : "未开通"));
    }


    @OnClick({R.id.btnChuzhen, R.id.btnZhuanzhen, R.id.btnFuzhen, R.id.btnHuiZhen, R.id.btnAsk, R.id.btnCaseJoin})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnChuzhen:
                // Each switch asks for the opposite of its stored value; for example, first 0
                // requests 1, and the checkbox is redrawn from the Setting only once the server
                // accepts.
                setSetting("first", setting.first == 0 ? 1 : 0);
                break;
            case R.id.btnZhuanzhen:
                setSetting("referral", setting.referral == 0 ? 1 : 0);
                break;
            case R.id.btnFuzhen:
                setSetting("visit", setting.visit == 0 ? 1 : 0);
                break;
            case R.id.btnHuiZhen:
                Intent intentHuizhen = new Intent(this, MySettingHuizhenUI.class);
                intentHuizhen.putExtra(SETTING, setting);
                startActivity(intentHuizhen);
                break;
            case R.id.btnAsk:
                Intent intentAsk = new Intent(this, MySettingWenzhenUI.class);
                intentAsk.putExtra(SETTING, setting);
                startActivity(intentAsk);
                break;
            case R.id.btnCaseJoin:
                Intent intentJoin = new Intent(this, MySettingCaseUI.class);
                intentJoin.putExtra(SETTING, setting);
                startActivity(intentJoin);
                break;
        }
    }

    /**
     * type must be first, referral or visit, the three keys that the success switch maps back to
     * Setting fields; only that field and doctorId are sent. The failure message follows the
     * requested status: 0 means closing failed and 1 means opening failed.
     */
    private void setSetting(final String type, final int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put(type, status);
        postDialogRequest(true, "http://app.example/xietong/api/personal/service/setting.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (success && baseBean != null && baseBean.httpCheck()) {
                    switch (type) {
                        case "first":
                            setting.first = status;
                            break;
                        case "visit":
                            setting.visit = status;
                            break;
                        case "referral":
                            setting.referral = status;
                            break;
                    }
                    // Redraws all switches and labels from the updated Setting.
                    initSwitch();
                } else {
                    showFailureTost(result, baseBean, status == 0 ? "关闭失败" : "开启失败");
                }
            }
        });
    }

}
