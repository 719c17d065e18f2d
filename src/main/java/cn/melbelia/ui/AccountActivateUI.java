/*
 * Account activation screen in two steps. Either button first checks that the phone field is
 * non-empty and passes CheckUtil.isMobile. The code button requests an SMS code and, on success,
 * locks itself behind a 45-second countdown. The activate button also requires the code, posts
 * phone and code, and on success forwards the returned user info to ActivateSuccessUI under the
 * extra key "activate" before closing this screen.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.LoginBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号激活
 */
public class AccountActivateUI extends ActionBarUI {
    @BindView(R.id.etPhone)
    EditText etPhone;
    @BindView(R.id.etCode)
    EditText etCode;
    @BindView(R.id.btnCode)
    Button btnCode;
    /**
     * Set only after a code is sent successfully; onDestroy cancels it so ticks do not keep
     * updating the button after the activity is gone.
     */
    private CountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activate);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "激活帐号");
    }

    @Override
    protected void onDestroy() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void codeBtnCount() {
        // 发送成功进入倒计时
        countDownTimer = new CountDownTimer(45000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                btnCode.setClickable(false);
                btnCode.setText((millisUntilFinished / 1000) + "s");
            }

            @Override
            public void onFinish() {
                btnCode.setClickable(true);
                btnCode.setText("获取");
            }
        }.start();
    }

    @OnClick({R.id.btnCode, R.id.btnAccountActive})
    public void onViewClicked(View view) {
        // The phone checks come before the switch, so the code button and the activate button both
        // reject an empty or malformed number.
        String phone = etPhone.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            showToast("请输入手机号");
            return;
        }

        if (!CheckUtil.isMobile(phone)) {
            showToast("请输入正确的手机号");
            return;
        }

        // A new map is built on each click, so the two requests never share parameters.
        Map<String, Object> params = new HashMap<>();
        switch (view.getId()) {
            case R.id.btnCode:
                params.put("mobile", phone);
                postDialogRequest(true, "http://backend.example/xietong/api/common/msg.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        // The result counts as success only if the request succeeded, the JSON
                        // parsed to a BaseBean and httpCheck passes; otherwise showFailureTost
                        // gets the raw result, the bean (possibly null) and a fallback message.
                        BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                        if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                            showToast("验证码已发送");
                            codeBtnCount();
                        } else {
                            showFailureTost(result, baseBean, "获取验证码失败");
                        }
                    }
                });
                break;
            case R.id.btnAccountActive:
                String code = etCode.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    showToast("请输入验证码");
                    return;
                }
                params.put("mobile", phone);
                params.put("code", code);
                postDialogRequest(true, "http://backend.example/xietong/api/activate.json", params, new HttpCallBack() {
                    @Override
                    public void result(boolean isSuccess, String result) {
                        // LoginBean parses the raw response in its constructor, so there is no
                        // null bean to check, but its info must be non-null to proceed.
                        LoginBean baseBean = new LoginBean(result);
                        if (isSuccess && baseBean.info != null && baseBean.httpCheck()) {
                            Intent intent = new Intent(AccountActivateUI.this, ActivateSuccessUI.class);
                            // ActivatePassUI reads a UserInfoBean from this same "activate" extra
                            // key.
                            intent.putExtra("activate", baseBean.info);
                            startActivity(intent);
                            finish();
                        } else {
                            showFailureTost(result, baseBean, "激活失败");
                        }
                    }
                });
                break;
        }
    }
}
