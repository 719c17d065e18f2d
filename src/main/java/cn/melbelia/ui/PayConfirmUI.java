/*
 * Confirmation screen that pays for either a training article or a case collaboration: it shows
 * the order id, the current time and the fee, then takes a payment password before charging.
 * Tapping pay runs getBalance, which either opens SetPayPwdUI or shows payPwdDialog, and the
 * dialog's onFinish sends the pay request. Any DiscountBean.Discount posted on EventBus while the
 * screen is registered is stored in chooseDiscount and sent as the coupon on the next payment. On
 * success the screen posts MessageEvent 2002 with the id, opens the matching details screen and
 * closes itself.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.bean.BalanceBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.DiscountBean;
import cn.melbelia.bean.MessageEvent;
import cn.melbelia.dialog.PayPwdDialog;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.ArithUtil;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 描述：在线付款
 */

public class PayConfirmUI extends ActionBarUI {
    /**
     * Intent extra keys, reused when starting DiscountUI so it receives the same type and id.
     */
    public static final String KEY_TYPE = "KEY_TYPE";
    public static final String TYPE_ARTICLE = "TYPE_ARTICLE";
    public static final String TYPE_CASE = "TYPE_CASE";
    public static final String KEY_ID = "KEY_ID";
    public static final String KEY_FEES = "KEY_FEES";

    @BindView(R.id.tvOn)
    TextView tvOn;
    @BindView(R.id.tvTime)
    TextView tvTime;
    @BindView(R.id.tvFees)
    TextView tvFees;
    @BindView(R.id.tvDiscount)
    TextView tvDiscount;

    /**
     * Expected to be TYPE_ARTICLE or TYPE_CASE; it picks both the request parameters and the
     * screen opened after paying.
     */
    private String type;
    private String id;
    /**
     * Fee string from the intent, shown as the total and used as the base that the discount is
     * subtracted from.
     */
    private String money;
    private PayPwdDialog payPwdDialog;
    /**
     * Stays null until a discount event arrives; while null, no couponId is sent.
     */
    private DiscountBean.Discount chooseDiscount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pay_confirm);
        ButterKnife.bind(this);

        showBack(true, 0);
        showTitle(true, "确认订单");

        // Registering here lets discount events update this screen; onDestroy unregisters so a
        // finished screen no longer receives them.
        EventBus.getDefault().register(this);

        type = getIntent().getStringExtra(KEY_TYPE);
        id = getIntent().getStringExtra(KEY_ID);
        money = getIntent().getStringExtra(KEY_FEES);

        tvOn.setText("订单号：" + id);
        tvTime.setText("时间：" + CommonUtil.time(Calendar.getInstance().getTimeInMillis(), "yyyy-MM-dd HH:mm"));
        tvFees.setText(CommonUtil.getColorText("订单总价：", "¥" + money, ContextCompat.getColor(this, R.color.textFFC000)));

        payPwdDialog = new PayPwdDialog(this);
        payPwdDialog.setCallBack(new PayPwdDialog.CallBack() {
            @Override
            public void onFinish() {
                Map<String, Object> params = new HashMap<>();
                params.put("doctorId", MyApplication.curUser.getId());
                if (chooseDiscount != null) {
                    params.put("couponId", chooseDiscount.id);
                }
                // The article endpoint is the default, so any type other than TYPE_CASE posts
                // here; with an unknown type, no item id is added at all.
                String url = "https://pay-api.example/xietong/api/training/pay_by_wechat.json";
                if (TYPE_ARTICLE.equals(type))
                    params.put("trainingId", id);
                else if (TYPE_CASE.equals(type)) {
                    params.put("synergyId", id);
                    // Only case payments send this fixed type value together with the synergy
                    // endpoint.
                    params.put("type", "12");
                    url = "https://pay-api.example/xietong/api/synergy/pay_by_wechat.json";
                }
                postDialogRequest(true, url, params, new HttpCallBack() {

                    @Override
                    public void result(boolean isSuccess, String result) {
                        BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                        if (isSuccess && bean != null && bean.httpCheck()) {
                            // Tells other subscribers that the item with this id has been paid.
                            EventBus.getDefault().post(new MessageEvent(2002, id));
                            if (TYPE_ARTICLE.equals(type)) {
                                Intent intent = new Intent(PayConfirmUI.this, TrainingArticleDetailsUI.class);
                                intent.putExtra("ARTICLE_ID", id);
                                startActivity(intent);
                            } else if (TYPE_CASE.equals(type)) {
                                Log.i("intentTest","来自PayConfirmUI的跳转"+id);
                                // Closes any open CaseDetailsUI first, so the new one started
                                // below does not sit on top of an older copy.
                                AppManager.finishActivity(CaseDetailsUI.class);
                                Intent intent = new Intent(PayConfirmUI.this, CaseDetailsUI.class);
                                intent.putExtra("SYNERGY_ID", id);
                                startActivity(intent);
                            }
                            // Runs for every successful response, even when the type matched
                            // neither branch and no details screen was started.
                            finish();
                        } else {
                            // The loading dialog is closed only on failure, because the success
                            // path finishes the screen instead.
                            closeLoadingDialog();
                            showFailureTost(result, bean, "支付失败");
                            // This exact server message sends the user to RechargeUI after the
                            // failure toast.
                            if (bean != null && "余额不足".equals(bean.message))
                                openUI(RechargeUI.class);
                        }
                    }
                });
            }
        });

    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(DiscountBean.Discount event) {
        this.chooseDiscount = event;
        tvDiscount.setText("已抵扣" + chooseDiscount.amount + "元");
        // Each event subtracts from the original money rather than from the last total, so picking
        // a second discount replaces the first instead of adding to it.
        String totalFees = ArithUtil.sub(money, chooseDiscount.amount, 2);
        tvFees.setText(CommonUtil.getColorText("订单总价：", "￥" + totalFees, ContextCompat.getColor(this, R.color.textFFC000)));
    }

    @OnClick({R.id.btnToPay, R.id.btnDiscount})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.btnToPay:
                getBalance();
                break;
            case R.id.btnDiscount:
                Intent intent = new Intent(this, DiscountUI.class);
                intent.putExtra(KEY_TYPE, type);
                intent.putExtra(KEY_ID, id);
                startActivity(intent);
                break;
        }
    }

    private void getBalance() {
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "https://pay-api.example/xietong/api/balance/getBalance.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String msgJson) {
                BalanceBean balanceBean = JsonUtil.getBean(msgJson, BalanceBean.class);
                if (isSuccess && balanceBean != null && balanceBean.httpCheck()) {
                    // A value of 1 sends the user to SetPayPwdUI instead of the password dialog,
                    // so no payment request is made on this tap.
                    if (balanceBean.object.getIsPasswordNull() == 1)
                        SetPayPwdUI.open(PayConfirmUI.this, true);
                    else
                        payPwdDialog.show();
                } else
                    showFailureTost(msgJson, balanceBean, "支付失败");
            }
        });
    }
}
