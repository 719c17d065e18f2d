/*
 * Shows the withdrawable balance passed in by the caller, loads the doctor's bound bank card, and
 * submits a withdrawal request against that card. onCreate binds views, registers for EventBus
 * strings and calls loadData, which fills the card row or switches the screen into an "add card"
 * state. Tapping change opens the bank card binding screen; a later "BIND_BANKCARD_SUCCESS" event
 * reloads the card. Tapping next checks the typed amount against the balance, posts it with the
 * card ID, and on success broadcasts "TIXIAN_SUCCESS" and replaces this screen with a success
 * page.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BankCardBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class TixianUI extends ActionBarUI {
    /**
     * Intent extra key for the balance, sent as a string; it is shown unchanged in tvPrice and
     * parsed to double only when the submit button is tapped.
     */
    public static final String ALL_MONEY = "ALL_MONEY";
    @BindView(R.id.et_money)
    EditText etMoney;
    @BindView(R.id.tv_price)
    TextView tvPrice;
    @BindView(R.id.tv_bank)
    TextView tvBank;
    @BindView(R.id.tv_number)
    TextView tvCardNumber;
    private String allMoney;
    /**
     * Card returned by card.json; it stays null when the server answers code 10002, and it is
     * passed as the "BANKCARD" extra when opening the binding screen.
     */
    private BankCardBean.BankCard bankcard;
    @BindView(R.id.btn_change)
    TextView btnChange;
    @BindView(R.id.btn_next)
    View btn_next;
    @BindView(R.id.layout)
    View layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_tixian);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        allMoney = getIntent().getStringExtra(ALL_MONEY);
        showBack(true, 0);
        showTitle(true, "提现");
        tvPrice.setText(allMoney);
        CommonUtil.setMoneyEditStyle(etMoney);
        // Registered before loadData so a bind-success event that arrives while this screen is
        // open triggers a reload; onDestroy unregisters it.
        EventBus.getDefault().register(this);
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Matches only the exact string "BIND_BANKCARD_SUCCESS" and reloads the card so a newly bound
     * card replaces the add prompt.
     */
    @Subscribe
    public void onEventMainThread(String msg) {
        if ("BIND_BANKCARD_SUCCESS".equals(msg)) {
            loadData();
        }
    }

    private void loadData() {
        // The whole card section stays hidden until a response arrives, so nothing can be tapped
        // while the request is in flight.
        layout.setVisibility(View.GONE);
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://server.example/xietong/api/wallet/card.json", params, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                BankCardBean response = JsonUtil.getBean(result, BankCardBean.class);
                if (isSuccess && response != null && response.httpCheck()) {
                    layout.setVisibility(View.VISIBLE);
                    btn_next.setVisibility(View.VISIBLE);
                    bankcard = response.object;
                    tvBank.setText(bankcard.bank);
                    tvCardNumber.setText(bankcard.numbers);
                    return;
                } else if (response != null && "10002".equals(response.code)) {
                    layout.setVisibility(View.VISIBLE);
                    btnChange.setText("添加");
                } else {
                    showFailureTost(result, response, "获取银行卡信息失败");
                }
                // Reached by both non-success branches, since the success branch returns early;
                // submit is therefore visible only when bankcard holds a loaded card.
                btn_next.setVisibility(View.GONE);
            }
        });
    }


    @OnClick({R.id.btn_change, R.id.btn_next})
    public void onViewClicked(View v) {
        switch (v.getId()) {
            case R.id.btn_change://change
                Intent intent = new Intent(this, BindBankCardUI.class);
                intent.putExtra("BANKCARD", bankcard);
                startActivity(intent);
                break;
            case R.id.btn_next://submit
                String money = etMoney.getText().toString().trim();
                if (TextUtils.isEmpty(money)) {
                    showToast("请输入提现金额");
                    return;
                }
                // Example: with balance "100.50" and input "200", 100.5 < 200 and the shortage
                // toast is shown; input "0.00" parses to 0 and hits the zero check first.
                double yue = Double.valueOf(allMoney);
                double tixian = Double.valueOf(money);
                if (tixian == 0) {
                    showToast("提现余额必须大于0");
                    return;
                } else if (yue < tixian) {
                    showToast("可提现余额不足");
                    return;
                }

                Map<String, Object> params = new HashMap<>();
                params.put("doctorId", MyApplication.curUser.getId());
                params.put("cardId", bankcard.cardId);
                // The amount is sent as the trimmed text the user typed, not the parsed double.
                params.put("amount",money);
                postDialogRequest(true, "http://server.example/xietong/api/wallet/withdrawal.json", params, new HttpCallBack() {
                    @Override public void result(boolean isSuccess, String result) {
                        BaseBean response = JsonUtil.getBean(result, BaseBean.class);
                        if (isSuccess && response!=null && response.httpCheck()) {
                            // Broadcast before finishing so other subscribers can refresh the
                            // balance.
                            EventBus.getDefault().post("TIXIAN_SUCCESS");
                            Intent intent = new Intent(TixianUI.this, SuccessUI.class);
                            intent.putExtra("TITLE","提现成功");
                            intent.putExtra("HINT_BIG", "提现申请成功");
                            intent.putExtra("HINT_SMALL", "我们将在1~3个工作日给您打款");
                            startActivity(intent);
                            finish();
                        } else {
                            showFailureTost(result,response,"提现失败");
                        }

                    }
                });

                break;
        }
    }
}
