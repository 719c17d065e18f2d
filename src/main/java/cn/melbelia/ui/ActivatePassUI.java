/*
 * Final activation step, in which the user sets a password. The user info passed under the
 * "activate" extra supplies the id and token. The right-hand "完成" action posts these with the
 * entered password, and the screen closes once the server accepts it.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.UserInfoBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 激活账号时设置密码
 */
public class ActivatePassUI extends ActionBarUI {
    /**
     * Not annotated; it is assigned by ActivatePassUI_ViewBinding when ButterKnife.bind runs in
     * onCreate.
     */
    EditText etPass;
    private UserInfoBean info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activate_pass);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "设置密码");
        showRightText(true, "完成");
        // rightClick dereferences info, so this screen must be started with a UserInfoBean under
        // "activate".
        info = (UserInfoBean) getIntent().getSerializableExtra("activate");
    }

    @Override
    public void rightClick(View v) {
        // Only an empty password is rejected here; any other length or content is left to the
        // server.
        String pass = etPass.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            showToast("请输入密码");
            return;
        }
        // id and token identify the account from the activation response; they are sent together
        // with the new password.
        Map<String, Object> params = new HashMap<>();
        params.put("id", info.getId());
        params.put("token", info.getToken());
        params.put("password", pass);
        postDialogRequest(true, "http://backend.example/xietong/api/activate/password.json", params, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean baseBean = JsonUtil.getBean(result, BaseBean.class);
                if (isSuccess && baseBean != null && baseBean.httpCheck()) {
                    showToast("密码设置成功，你的帐号已激活");
                    finish();
                } else {
                    showFailureTost(result, baseBean, "密码设置失败");
                }
            }
        });
    }
}
