/*
 * Shows the doctor's wallet balance, fetched again each time the screen resumes, with buttons for
 * recharging and for opening the payment-password settings.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BalanceBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class MyBalanceUI extends ActionBarUI {
    @BindView(R.id.tvBalance)
    TextView tvBalance;
    @BindView(R.id.btnRecharge)
    Button btnRecharge;
    /**
     * Set from the balance response, where an isPasswordNull value of 1 means true. It stays false
     * until a balance load succeeds, and SetPayPwdUI receives whatever value it holds when the
     * settings button is tapped.
     */
    boolean isPasswordNull = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_balance);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "我的钱包");
        showRightText(true,"设置");
    }

    @Override
    public void rightClick(View v) {
        SetPayPwdUI.open(this,isPasswordNull);
    }

    @OnClick(R.id.btnRecharge)
    public void onViewClicked() {
        openUI(RechargeUI.class);
    }

    /* （重写）页面恢复时刷新余额数据 */
    @Override
    protected void onResume() {
        super.onResume();
        // Because loading runs in onResume, returning from RechargeUI or SetPayPwdUI shows the
        // current amount and flag.
        getBalance();
    }

    /* 获取余额 */
    private void getBalance() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://api.example/xietong/api/balance/getBalance.json", params, new HttpCallBack() {
            @Override
            public void result(boolean flag, String result) {
                BalanceBean balanceBean = JsonUtil.getBean(result, BalanceBean.class);
                if (flag && balanceBean != null && balanceBean.httpCheck()) {
                    // The amount is shown exactly as the server returns it. On failure the
                    // previous text and flag are kept.
                    tvBalance.setText(balanceBean.object.getAmount());
                    isPasswordNull = balanceBean.object.getIsPasswordNull() == 1;
                } else
                    showFailureTost(result, balanceBean, "获取余额失败");
            }
        });
    }
}
