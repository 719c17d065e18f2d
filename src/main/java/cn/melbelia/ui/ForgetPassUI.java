/*
 * Lets a user reset a password by phone number in two steps: getVerifyCode checks the number and
 * asks the server to send a code, then resetPass posts the number, new password and code. Both
 * requests go through postDialogRequest and are judged the same way: the transport must succeed,
 * the response must yield a BaseBean and pass httpCheck, or else showFailureTost reports it with a
 * fallback message. A confirmed code request starts a one-minute countdown that locks the code
 * button. The timer is kept in a field so onDestroy can cancel it.
 */
package cn.melbelia.ui;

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
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class ForgetPassUI extends ActionBarUI {
    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_psw)
    EditText etPsw;
    @BindView(R.id.et_vf_code)
    EditText etVfCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    /**
     * Non-null only while a countdown runs; onFinish and onDestroy both reset it.
     */
    private CountDownTimer timer;
    private boolean xiugaimima=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_forgetpass);

        ButterKnife.bind(this);
        showBack(true,0);
        showTitle(true,"忘记密码");

        // The boolean extra "xiugaimima" defaults to false, so without it the title set just above
        // stays.
        if(getIntent().getBooleanExtra("xiugaimima",false)){
            showTitle(true,"修改密码");
        }

    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick from touching the button after the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.btnReset, R.id.btn_get_code})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnReset:
                resetPass();
                break;
            case R.id.btn_get_code:
                getVerifyCode();
                break;
        }
    }

    private void codeBtnCount() {
        // 60000 ms in total with a tick every 1000 ms; the label shows whole seconds left by
        // integer division, e.g. 42500 ms left shows "42s".
        timer = new CountDownTimer(1000 * 60 * 1, 1000) {
            public void onTick(long millisUntilFinished) {
                // Disabling the button on every tick stops it from starting a second request and
                // timer while the count runs.
                btnGetCode.setClickable(false);
                btnGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            public void onFinish() {
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取");
                // Cleared so that onDestroy does not cancel a timer that has already finished.
                timer = null;
            }
        };
        timer.start();
    }

    private void getVerifyCode() {

        // Trimmed so a number typed with surrounding spaces still passes the empty and format
        // checks.
        final String mobile = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(mobile)) {
            showToast("手机号不能为空");
            return;
        }
        // The empty check comes first, so an empty field gets its own message rather than the
        // format one.
        if (!CheckUtil.isMobile(mobile)) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);

        postDialogRequest(true, "http://server.example/xietong/api/common/msg.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                // The null test guards against a response that yields no bean, and it must come
                // before httpCheck.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    showToast("验证码已发送");
                    // The countdown starts only after the server confirms, so a failed send leaves
                    // the button usable.
                    codeBtnCount();
                } else {

                    showFailureTost(result, bean, "获取验证码失败");
                }
            }
        });

    }

    private void resetPass() {
        final String mobile = etAccount.getText().toString();
        final String password = etPsw.getText().toString();
        final String code = etVfCode.getText().toString();

        // The three fields are checked in order and only the first empty one is reported; no
        // format check is applied here.
        if (TextUtils.isEmpty(mobile)) {

            showToast("请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {

            showToast("请输入新密码");
            return;
        }
        if (TextUtils.isEmpty(code)) {

            showToast("请先获取短信码");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("mobile", mobile);
        map.put("password", password);
        map.put("code", code);

        postDialogRequest(true, "http://server.example/xietong/api/reset/password.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    // The server's own message is shown, then the screen closes.
                    showToast(bean.message);
                    finish();
                } else {
                    showFailureTost(result, bean, "重设密码失败");


                }
            }
        });
    }
}
