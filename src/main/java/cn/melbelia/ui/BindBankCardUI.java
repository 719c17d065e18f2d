/*
 * Form for binding a bank card. It checks that holder name, card number and bank name are all
 * filled, then sends them with the current user's id. On success it posts BIND_BANKCARD_SUCCESS on
 * the EventBus and replaces itself with a success screen showing the bank and the card's last four
 * digits.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BankCardBean;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class BindBankCardUI extends ActionBarUI {

    @BindView(R.id.et_name)
    EditText etName;
    @BindView(R.id.et_bank)
    EditText etBank;
    @BindView(R.id.et_cardNumber)
    EditText etCardNumber;

    public static final String BANKCARD = "BANKCARD";
    private BankCardBean.BankCard bankCard;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_bind_bankcard);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true,0);
        showTitle(true,"绑定银行卡");
        bankCard = (BankCardBean.BankCard) getIntent().getSerializableExtra(BANKCARD);
        if (bankCard!=null){
        }
    }

    @OnClick(R.id.btn_ok)
    public void onViewClicked() {
        // The values are final so the async callback can still read them when it builds the
        // success text.
        final String name = etName.getText().toString();
        final String cardNum = etCardNumber.getText().toString();
        final String bankName= etBank.getText().toString();

        // Fields are checked in on-screen order. The first empty one shows its hint toast and
        // nothing is sent.
        if (TextUtils.isEmpty(name)){
            showToast(R.string.hintMaster);
            return;
        }
        if (TextUtils.isEmpty(cardNum)){
            showToast(R.string.hintCardNumber);
            return;
        }
        if (TextUtils.isEmpty(bankName)){
            showToast(R.string.hintBank);
            return;
        }


        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("doctorId", MyApplication.curUser.getId());
        paramsMap.put("holder", name);
        paramsMap.put("numbers", cardNum);
        paramsMap.put("bank", bankName);
        postDialogRequest(true, "http://app.example/xietong/api/wallet/bind/card.json", paramsMap, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if (!isSuccess || bean == null || !bean.httpCheck()) {
                    showFailureTost(result, bean,"绑定失败");
                    return;
                }
                // The string event lets other screens react to the new card before this one
                // closes.
                EventBus.getDefault().post("BIND_BANKCARD_SUCCESS");
                Intent intent = new Intent(BindBankCardUI.this, SuccessUI.class);
                intent.putExtra("TITLE", "绑定完成");
                intent.putExtra("HINT_BIG", "绑定成功");
                // Shows the last four digits: for 6222000012345678 the tail is (5678), placed
                // after the bank name with tabs in between.
                intent.putExtra("HINT_SMALL", "银行卡"+"\t"+bankName+"\t尾号\t"+"("+(cardNum.substring(cardNum.length() - 4))+")");
                startActivity(intent);
                // Finishing here means pressing back from the success screen skips past the filled
                // form.
                finish();
            }
        });
    }


}
