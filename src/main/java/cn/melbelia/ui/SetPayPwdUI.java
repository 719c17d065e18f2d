/*
 * Lets the user confirm their phone number with a one-time code before moving on to the
 * payment-password step. The flag read in onGetBundle picks the title: set when no password exists
 * yet, change otherwise. The same flag is passed unchanged to SetPayPawdNextUI. getCode checks the
 * number and requests a code, and on success starts a 60-second countdown that locks the code
 * button. setPasswordVerify sends the doctor id, code and phone, and on success opens the next
 * screen and closes this one.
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

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CheckUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class SetPayPwdUI extends ActionBarUI {

    @BindView(R.id.et_account)
    EditText etAccount;
    @BindView(R.id.et_vf_code)
    EditText etVfCode;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.btn_next)
    Button btnNext;

    /**
     * Holds the running countdown, or null when none is running. codeBtnCount sets it, and
     * onFinish and onDestroy clear it.
     */
    private CountDownTimer timer;
    /**
     * True means no payment password exists yet. It controls only the title here and is otherwise
     * passed on to the next screen.
     */
    private boolean isPasswordNull;

    public static void open(BaseUI baseUI, boolean isPasswordNull) {
        Bundle bundle = new Bundle();
        // Stored under the same key that onGetBundle reads back.
        bundle.putBoolean("isPasswordNull", isPasswordNull);
        baseUI.openUI(bundle, SetPayPwdUI.class);
    }

    @Override
    public void onGetBundle(Bundle bundle) {
        // Falls back to false when the key is absent, so the screen then shows the change-password
        // title.
        isPasswordNull = bundle.getBoolean("isPasswordNull", false);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_set_pay_pwd);
        super.onCreate(savedInstanceState);
        // Binding runs after setContentView so the annotated fields find their views in the
        // inflated layout.
        ButterKnife.bind(this);
        showTitle(true, isPasswordNull ? "设置支付密码" : "修改支付密码");
        showBack(true, 0);
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from writing to the button of a destroyed screen
        // once the activity is gone.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroy();
    }

    @OnClick({R.id.btn_get_code, R.id.btn_next})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_get_code:
                getCode();
                break;
            case R.id.btn_next:
                setPasswordVerify();
                break;
        }
    }

    private void codeBtnCount() {
        // Runs 60 seconds with 1-second ticks. The label is whole seconds left by integer
        // division, e.g. 42,300 ms left shows "42s".
        timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // The button stays unclickable for the whole countdown and becomes clickable again
                // only in onFinish.
                btnGetCode.setClickable(false);
                btnGetCode.setText(millisUntilFinished / 1000 + "s");
            }

            @Override
            public void onFinish() {
                btnGetCode.setClickable(true);
                btnGetCode.setText("获取验证码");
                // Dropping the reference tells onDestroy there is nothing left to cancel.
                timer = null;
            }
        };
        timer.start();
    }

    private void getCode() {
        // Trimmed so surrounding spaces don't make an otherwise valid number fail the
        // CheckUtil.isMobile check.
        String text = etAccount.getText().toString().trim();
        if (TextUtils.isEmpty(text)) {
            showToast("手机号不能为空");
            return;
        }
        if (!CheckUtil.isMobile(text)) {
            showToast("请输入正确的手机号");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("mobile", text);
        postDialogRequest(true, "http://doctor-api.example/xietong/api/common/msg.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                // Success needs three things: the transport succeeded, the body parsed into a
                // BaseBean, and httpCheck accepts it. Only then does the countdown start.
                if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                    showToast("验证码已发送");
                    codeBtnCount();
                } else {
                    // bean may be null here when the body did not parse. The last argument is the
                    // fallback message.
                    showFailureTost(result, baseBean, "获取验证码失败");
                }
            }
        });
    }

    private void setPasswordVerify() {
        String text = etAccount.getText().toString();
        String code = etVfCode.getText().toString();
        if (TextUtils.isEmpty(text)) {
            showToast("手机号不能为空");
            return;
        }
        if (!CheckUtil.isMobile(text)) {
            showToast("请输入正确的手机号");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            showToast("请输入验证码");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // Dereferences MyApplication.curUser, so a logged-in user must be present.
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("code", code);
        params.put("phone", text);
        postDialogRequest(true, "http://doctor-api.example/xietong/api/balance/setPasswordVerify.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    SetPayPawdNextUI.open(SetPayPwdUI.this, isPasswordNull);
                    // Finishing means back navigation from the next screen skips this verification
                    // step.
                    finish();
                } else {
                    showFailureTost(result, bean, "验证失败");
                }
            }
        });
    }
}
