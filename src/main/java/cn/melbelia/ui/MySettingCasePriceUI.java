/*
 * Edits the price a doctor charges for case discussions, kept as consDoctor in a
 * SettingBean.Setting passed in the SETTING extra. The price can be typed in or picked from a list
 * of fee options, which is fetched once and shown in a ListDialog. Saving from the action-bar
 * right button posts the price together with the current consultation flag. On success it posts
 * the updated Setting on EventBus and closes the screen. While open, the screen also receives
 * Setting events, which refresh the count of specified doctors.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.FeesAdapter;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.FeesBean;
import cn.melbelia.bean.SettingBean;
import cn.melbelia.dialog.ListDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.inter.HolderClick;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MySettingCasePriceUI extends ActionBarUI {

    @BindView(R.id.etPartakePrice)
    TextView etPartakePrice;
    @BindView(R.id.tvCount)
    TextView tvCount;
    /**
     * Replaced whenever a Setting event arrives, so later saves and the extra passed to
     * DoctorFreeUI use the newest one.
     */
    private SettingBean.Setting setting;
    /**
     * Null until the first successful fee load; whether it is set decides if a click reloads the
     * fees or just reopens the dialog.
     */
    private FeesAdapter adapter;
    /**
     * Created on the first show and reused afterwards, bound to the adapter present at that time.
     */
    private ListDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.ui_my_setting_case_price);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        setting = (SettingBean.Setting) getIntent().getSerializableExtra("SETTING");
        showBack(true, 0);
        showTitle(true, "病例研讨价格");
        showRightText(true, "保存");
        // A null or empty consDoctor leaves the field blank.
        etPartakePrice.setText(TextUtils.isEmpty(setting.consDoctor) ? "" : setting.consDoctor);
        tvCount.setText("已指定" + setting.count + "人");
    }

    @Override
    public void rightClick(View v) {
        // Checks the value before saving: an empty field, or a value of 0 or less such as "0" or
        // "-5", stops with a toast; "12.5" passes and is sent as that same string.
        final String price = etPartakePrice.getText().toString();
        if (TextUtils.isEmpty(price)) {
            showToast("请输入患者会诊金额");
            return;
        } else if (Double.parseDouble(price) <= 0) {
            showToast("请输入的会诊金额必须大于0");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        // The consultation flag is sent unchanged, taken from the current setting, together with
        // the new price.
        params.put("consultation", setting.consultation);
        params.put("consDoctor", price);
        postDialogRequest(true, "http://service.example/xietong/api/personal/service/setting.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    // The local setting changes only after the server accepts it, so a failed save
                    // leaves every screen on the old price.
                    setting.consDoctor = price;
                    EventBus.getDefault().post(setting);
                    finish();
                } else
                    showFailureTost(result, bean, "数据更改失败");
            }
        });
    }

    @Subscribe
    public void onEventMainThread(SettingBean.Setting setting) {
        this.setting = setting;
        // Keeps this screen's setting and the count label in step with Setting objects posted on
        // EventBus, this screen's own post after saving included.
        tvCount.setText("已指定" + setting.count + "人");
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @OnClick({R.id.btnFreeDoctor, R.id.etPartakePrice})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnFreeDoctor:
                Intent intent = new Intent(this, DoctorFreeUI.class);
                intent.putExtra("SETTING", setting);
                startActivity(intent);
                break;
            case R.id.etPartakePrice:
                // The first click fetches the fees and opens the list when they arrive; later
                // clicks reuse the adapter already loaded.
                if (adapter == null) loadCosts();
                else
                    showFeesDialog();
                break;
        }
    }

    private void showFeesDialog() {
        if (dialog == null) {
            dialog = new ListDialog(this);
            dialog.setAdapter(adapter);
        }
        dialog.show();
    }

    private void loadCosts() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://service.example/xietong/api/synergy/fees.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                FeesBean bean = JsonUtil.getBean(result, FeesBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    // A missing or empty list shows a toast and leaves adapter null, so the next
                    // click asks the server again.
                    if (bean.object == null || bean.object.size() == 0) {
                        showToast("没有可选择的余额");
                        return;
                    }
                    // Picking an entry copies its fees text into the price field and closes the
                    // dialog; the dialog exists by then because showFeesDialog, called just after,
                    // creates it.
                    adapter = new FeesAdapter(MySettingCasePriceUI.this, bean.object, new HolderClick<FeesBean.Fees>() {
                        @Override
                        public void click(FeesBean.Fees bean) {
                            etPartakePrice.setText(bean.fees);
                            dialog.dismiss();
                        }
                    });
                    showFeesDialog();
                } else
                    showFailureTost(result, bean, "获取数据失败");

            }
        });
    }
}
