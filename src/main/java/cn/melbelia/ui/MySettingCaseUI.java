/*
 * Shows and edits a doctor's settings for taking part in case discussions, read from a
 * SettingBean.Setting passed in the SETTING extra. The settings are an on/off switch, how many
 * cases per day, week, weekend or weekday, a time range, and the price. Each edit sends only the
 * changed fields, with the doctor id, to the same settings endpoint. Only after a checked success
 * does it update the local Setting and the matching view and post the Setting on EventBus. The
 * price is edited in MySettingCasePriceUI, and its saved Setting comes back through the subscribed
 * handler, which replaces the local copy and the price label.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.SettingBean;
import cn.melbelia.dialog.PartakeNumDialog;
import cn.melbelia.dialog.PartakeTimeDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MySettingCaseUI extends ActionBarUI {

    @BindView(R.id.check)
    CheckBox check;
    @BindView(R.id.contentLayout)
    View contentLayout;
    @BindView(R.id.tvPrice)
    TextView tvPrice;
    @BindView(R.id.tvPartake)
    TextView tvPartake;
    @BindView(R.id.tvTime)
    TextView tvTime;
    /**
     * Both dialogs are created on first use and then reused; their result callback is set again on
     * every click.
     */
    private PartakeNumDialog numDialog;
    private PartakeTimeDialog timeDialog;
    /**
     * The one source for the labels and for the values that are toggled or sent; replaced whenever
     * a Setting event arrives.
     */
    SettingBean.Setting setting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.ui_my_setting_case);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setting = (SettingBean.Setting) getIntent().getSerializableExtra("SETTING");

        showBack(true, 0);
        showTitle(true, "参与病例研讨");
        initLayout();
    }

    @Subscribe
    public void onEventMainThread(SettingBean.Setting setting) {
        this.setting = setting;
        // Only the price label is refreshed here; the other labels keep their current text.
        tvPrice.setText(String.format("￥%s", setting.consDoctor));
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private void initLayout() {
        // A consultation value of 1 means on; any other value shows the switch off and hides the
        // detail rows.
        check.setChecked(setting.consultation == 1);
        contentLayout.setVisibility(setting.consultation == 1 ? View.VISIBLE : View.GONE);

        String doctor = setting.consDoctor;
        // With no stored price the label shows 0.01, the same default that is sent when switching
        // on while no price is set.
        doctor = TextUtils.isEmpty(setting.consDoctor) ? "0.01" : doctor;
        tvPrice.setText("￥" + doctor);

        String partake = "";
        // The type picks the period wording: 1 per day, 2 per week, 3 per weekend, 4 per weekday;
        // any other value leaves the label empty. For example, type 2 with quantity 3 reads as
        // three cases per week.
        if (setting.type == 1) {
            partake = "每天" + setting.quantity + "个";
        } else if (setting.type == 2) {
            partake = "每周" + setting.quantity + "个";
        } else if (setting.type == 3) {
            partake = "每周末" + setting.quantity + "个";
        } else if (setting.type == 4) {
            partake = "每周工作日" + setting.quantity + "个";
        }
        tvPartake.setText(partake);
        // The range is shown only when beginsTime is set.
        if (TextUtils.isEmpty(setting.beginsTime))
            tvTime.setText("");
        else
            tvTime.setText(setting.beginsTime + "~" + setting.endTime);
    }


    @OnClick({R.id.btnPartake, R.id.btnTime, R.id.btnPrice, R.id.btnPartakeSwitch})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnPartake:
                if (numDialog == null) numDialog = new PartakeNumDialog(this);
                // The dialog reports the display text num, the quantity string partake and the
                // type; partake is sent as it is and parsed to an int only after success, so the
                // stored quantity changes only when the server has accepted it.
                numDialog.setChooseResult(new PartakeNumDialog.ChooseResult() {
                    @Override
                    public void result(final String num, final String partake, final int type) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("doctorId", MyApplication.curUser.getId());
                        params.put("type", type);
                        params.put("quantity", partake);
                        postDialogRequest(true, "http://service.example/xietong/api/personal/service/setting.json", params, new HttpCallBack() {
                            @Override
                            public void result(boolean success, String result) {
                                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                                if (success && bean != null && bean.httpCheck()) {
                                    setting.type = type;
                                    setting.quantity = Integer.parseInt(partake);
                                    // The label is built from the dialog's own text rather than
                                    // from the type wording used in initLayout.
                                    tvPartake.setText(num + partake + "个");
                                    EventBus.getDefault().post(setting);
                                } else
                                    showFailureTost(result, bean, "修改失败");
                            }
                        });

                    }
                });
                numDialog.show();
                break;
            case R.id.btnTime:
                if (timeDialog == null)
                    timeDialog = new PartakeTimeDialog(this);
                // The time range is stored and shown only after the server accepts the new start
                // and end strings.
                timeDialog.setChooseResult(new PartakeTimeDialog.ChooseResult() {
                    @Override
                    public void result(final String starTime, final String endTime) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("doctorId", MyApplication.curUser.getId());
                        params.put("beginsTime", starTime);
                        params.put("endTime", endTime);
                        postDialogRequest(true, "http://service.example/xietong/api/personal/service/setting.json", params, new HttpCallBack() {
                            @Override
                            public void result(boolean success, String result) {
                                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                                if (success && bean != null && bean.httpCheck()) {
                                    setting.beginsTime = starTime;
                                    setting.endTime = endTime;
                                    tvTime.setText(starTime + "~" + endTime);
                                    EventBus.getDefault().post(setting);
                                } else
                                    showFailureTost(result, bean, "修改失败");
                            }
                        });
                    }
                });
                timeDialog.show();
                break;
            case R.id.btnPrice:
                Intent intent = new Intent(this, MySettingCasePriceUI.class);
                intent.putExtra("SETTING", setting);
                startActivity(intent);
                break;
            case R.id.btnPartakeSwitch:
                Map<String, Object> params = new HashMap<>();
                params.put("doctorId", MyApplication.curUser.getId());
                // Sends the opposite of the current flag; the local flag flips only on success,
                // and when no price is set the default 0.01 is sent with it.
                params.put("consultation", setting.consultation == 1 ? 0 : 1);//设置为反的
                if (TextUtils.isEmpty(setting.consDoctor))
                    params.put("consDoctor", "0.01");//价格默认
                postDialogRequest(true, "http://service.example/xietong/api/personal/service/setting.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean success, String result) {
                        BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                        if (success && bean != null && bean.httpCheck()) {
                            // The flip happens here rather than before the request, so on failure
                            // the message is chosen from the unflipped value: 1 means a close was
                            // tried, anything else an open.
                            setting.consultation = setting.consultation == 1 ? 0 : 1;
                            check.setChecked(setting.consultation == 1);
                            contentLayout.setVisibility(setting.consultation == 1 ? View.VISIBLE : View.GONE);
                            EventBus.getDefault().post(setting);
                        } else
                            showFailureTost(result, bean, setting.consultation == 1 ? "关闭失败" : "开启失败");
                    }
                });
                break;
        }
    }
}
