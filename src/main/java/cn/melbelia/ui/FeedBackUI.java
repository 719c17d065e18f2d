/*
 * Feedback screen. It shows a hint with service contact details, and on submit rejects empty text,
 * then posts the text together with the signed-in user's phone number. On success it shows the
 * server's message and closes. Otherwise it shows a failure toast that defaults to "提交失败".
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class FeedBackUI extends ActionBarUI {
    @BindView(R.id.edit)
    EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_feedback);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "意见反馈");
        TextView tvHint = (TextView) findViewById(R.id.tvHint);
        // The hint takes three values in order: phone number, WeChat account and email address.
        tvHint.setText(String.format("您可以在此处书面反馈意见，也可以致电客服电话%s，或者添加客服微信%s，或发到邮箱%s反馈意见，谢谢您的支持。", "13900000000", "13900000000", "13900000000@mail.example"));
    }

    @OnClick(R.id.btnSubmit)
    public void onViewClicked() {
        String editText = edit.getText().toString();
        if (TextUtils.isEmpty(editText)) {
            showToast("请输入反馈内容");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        // The sender is identified by the signed-in user's phone number rather than an id.
        map.put("mobile", MyApplication.curUser.getPhone());
        map.put("content", editText);
        postDialogRequest(true, "http://backend.example/xietong/api/common/feedback.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String json) {
                BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                // The toast shows the message text returned by the server, not a fixed string.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    showToast(bean.message);
                    finish();
                } else {
                    showFailureTost(json, bean, "提交失败");
                }
            }
        });
    }
}
