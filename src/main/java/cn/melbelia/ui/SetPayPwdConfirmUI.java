/*
 * Second step of the payment-password flow: the user re-enters the password and it is compared
 * with the one passed from SetPayPawdNextUI. A match posts it with the current doctor id to the
 * server; on success SetPayPwdResultUI opens and this screen finishes, otherwise a failure toast
 * is shown. Checking starts either when the input reports it finished or when the confirm button
 * is pressed.
 */
package cn.melbelia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.view.PayPwdEditText;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class SetPayPwdConfirmUI extends ActionBarUI {
    public static void open(BaseUI baseUI, boolean isPasswordNull, String pwd) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isPasswordNull", isPasswordNull);
        bundle.putString("pwd", pwd);
        baseUI.openUI(bundle, SetPayPwdConfirmUI.class);
    }

    @Override
    public void onGetBundle(Bundle bundle) {
        isPasswordNull = bundle.getBoolean("isPasswordNull", false);
        // The first entry from the previous step, compared against the re-entry in setPassword.
        pwd = bundle.getString("pwd", "");
    }

    @BindView(R.id.tvTip)
    TextView tvTip;
    @BindView(R.id.etInput)
    PayPwdEditText etInput;
    @BindView(R.id.btnConfirm)
    Button btnConfirm;
    private boolean isPasswordNull;
    private String pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_set_pay_pwd_confirm);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showTitle(true,isPasswordNull?"设置支付密码":"修改支付密码");
        showBack(true,0);
        etInput.initStyle(R.drawable.login_input,6,0.44f,R.color.color_f6,R.color.color_32,24);
        etInput.setOnTextFinishListener(new PayPwdEditText.OnTextFinishListener() {
            @Override
            public void onFinish(String str) {
                InputMethodManager inputMethodManager= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                inputMethodManager.hideSoftInputFromWindow(etInput.getWindowToken(), 0);
                setPassword(str);
            }
        });
    }

    @OnClick(R.id.btnConfirm)
    public void onViewClicked() {
        setPassword(etInput.getPwdText());
    }

    private void setPassword(String str) {
        // A mismatch shows a tip and clears the field so the user can retry here; no request is
        // sent.
        if (!str.equals(pwd)){
            tvTip.setText("输入密码有误，请重新输入");
            etInput.editText.setText("");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("password", str);
        postDialogRequest(true, "http://api.example/xietong/api/balance/setPassword.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                BaseBean bean= JsonUtil.getBean(json,BaseBean.class);
                if (success&&bean!=null&&bean.httpCheck()) {
                    // isPasswordNull is carried on so the result screen shows the same set or
                    // change title.
                    SetPayPwdResultUI.open(SetPayPwdConfirmUI.this,isPasswordNull);
                    finish();
                } else {
                    showFailureTost(json,bean,"");
                }
            }
        });
    }
}
