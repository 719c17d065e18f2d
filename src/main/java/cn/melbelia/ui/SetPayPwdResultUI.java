/*
 * Final screen of the payment-password flow, titled for setting or changing according to
 * isPasswordNull; its back button only finishes the screen.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.talvorix.app.doctor.R;

public class SetPayPwdResultUI extends ActionBarUI {
    public  static  void open(BaseUI baseUI,boolean isPasswordNull){
        Bundle bundle=new Bundle();
        bundle.putBoolean("isPasswordNull",isPasswordNull);
        baseUI.openUI(bundle,SetPayPwdResultUI.class);
    }

    @Override
    public void onGetBundle(Bundle bundle) {
        // A missing extra defaults to false, giving the change-password title.
        isPasswordNull=bundle.getBoolean("isPasswordNull",false);
    }

    @BindView(R.id.tvContent)
    TextView tvContent;
    @BindView(R.id.btnBack)
    Button btnBack;
    private boolean isPasswordNull;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_set_pay_pwd_result);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showTitle(true,isPasswordNull?"设置支付密码":"修改支付密码");
    }

    @OnClick(R.id.btnBack)
    public void onViewClicked() {
     finish();
    }

}
