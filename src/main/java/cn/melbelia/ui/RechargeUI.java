/*
 * Validates the typed amount, asks the server for a recharge order and hands the order to the
 * WeChat payment flow. The result comes back asynchronously through a listener that is registered
 * for the screen's lifetime. Before paying, the screen writes its own class names into the shared
 * PayManager fields, and the listener compares against them.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.OrderBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.http.HttpConfig;
import cn.melbelia.manager.PayManager;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Tops up the prepaid balance: the server makes a recharge order for the amount, and the order is
 * paid through WeChat pay (PayManager). The balance screen reloads the balance when shown again.
 */
public class RechargeUI extends ActionBarUI {
    private EditText etAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        showBack(true, 0);
        showTitle(true, "充值");

        etAmount = (EditText) findViewById(R.id.et_recharge_amount);
        // Limits input to digits with at most two decimals, so the text sent later is already in
        // money form.
        CommonUtil.setMoneyEditStyle(etAmount);
        findViewById(R.id.btn_recharge_pay).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recharge();
            }
        });
        // Paired with the removal in onDestroy, so a closed screen stops receiving payment
        // results.
        PayManager.addListener(payResultListener);
    }

    @Override
    protected void onDestroy() {
        PayManager.removeListener(payResultListener);
        super.onDestroy();
    }

    private void recharge() {
        String amount = etAmount.getText().toString().trim();
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入充值金额");
            return;
        }
        double money;
        try {
            // Parsing only checks the value: a lone "." fails here and gets the second toast.
            money = Double.parseDouble(amount);
        } catch (NumberFormatException e) {
            showToast("请输入正确的充值金额");
            return;
        }
        // Zero, such as "0.00", is refused.
        if (money <= 0) {
            showToast("充值金额必须大于0");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        // The trimmed text is sent rather than the parsed number, so "12.50" reaches the server as
        // typed.
        params.put("amount", amount);
        postDialogRequest(true, HttpConfig.RECHARGE, params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                OrderBean bean = JsonUtil.getBean(result, OrderBean.class);
                // Pays only when the request succeeded, the reply parsed, passed its check and
                // carries order parameters; any other outcome shows the failure toast.
                if (isSuccess && bean != null && bean.httpCheck() && bean.getParams() != null) {
                    OrderBean.OrderParams order = bean.getParams();
                    // These shared fields must be set before payByWechat, because payResult checks
                    // them through isMine.
                    PayManager.payTag = RechargeUI.class.getName();
                    PayManager.payClassName = RechargeUI.this.getClass().getName();
                    PayManager.orderId = order.prepayid;
                    // The loading dialog stays up while the payment runs; the listener callbacks
                    // close it.
                    showLoadingDialog(false, false, null);
                    PayManager.payByWechat(order);
                } else {
                    showFailureTost(result, bean, "充值失败");
                }
            }
        });
    }

    /**
     * Reacts only to a payment started here: the other screens' payments carry their own tags.
     */
    private boolean isMine() {
        // Both the declared class and the runtime class must match the tags that recharge wrote.
        return RechargeUI.class.getName().equals(PayManager.payTag)
                && getClass().getName().equals(PayManager.payClassName);
    }

    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payResult(boolean success, PayManager.PayMethod method, String msg) {
            if (!isMine()) {
                return;
            }
            closeLoadingDialog();
            if (success) {
                showToast("充值成功");
                // A successful payment closes the screen; a failed one keeps it open so the user
                // can try again.
                finish();
            } else {
                showToast("充值失败");
            }
        }

        @Override
        public void paying(String msg) {
            closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            closeLoadingDialog();
        }
    };
}
