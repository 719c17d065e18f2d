/*
 * First step of setting or changing the payment password: the user types a password, and when the
 * input reports it finished, the keyboard is hidden, the entry goes to SetPayPwdConfirmUI with
 * isPasswordNull, and this screen finishes.
 */
package cn.melbelia.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.view.PayPwdEditText;
import cn.talvorix.app.doctor.R;

public class SetPayPawdNextUI extends ActionBarUI {

    public static void open(BaseUI baseUI,boolean isPasswordNull){
        Bundle bundle=new Bundle();
        bundle.putBoolean("isPasswordNull",isPasswordNull);
        baseUI.openUI(bundle,SetPayPawdNextUI.class);
    }

    @Override
    public void onGetBundle(Bundle bundle) {
        // A missing extra defaults to false, which gives the change-password title.
        isPasswordNull=bundle.getBoolean("isPasswordNull",false);
    }
    @BindView(R.id.etInput)
    PayPwdEditText etInput;
    private boolean isPasswordNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_set_pay_pwd_next);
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
                SetPayPwdConfirmUI.open(SetPayPawdNextUI.this,isPasswordNull,str);
                // Finishing here means going back from the confirm screen does not return to this
                // entry step.
                finish();
            }
        });
    }

}
