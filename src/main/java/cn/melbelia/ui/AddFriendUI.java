/*
 * Sends a friend request carrying a typed verification message from the current user to the doctor
 * whose id arrives in the "DOCTOR_ID" extra. On success it posts the "FRIEND_ADD" string on
 * EventBus and closes. On failure it shows an error toast and stays open so the user can retry.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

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

import org.greenrobot.eventbus.EventBus;

public class AddFriendUI extends ActionBarUI {
    @BindView(R.id.et_jieshao)
    EditText etJieshao;
    private String doctorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_add_friend);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "添加好友");
        doctorId = getIntent().getStringExtra("DOCTOR_ID");
    }

    @OnClick(R.id.btn_submit)
    public void onViewClicked() {
        String content = etJieshao.getText().toString();
        // An empty message is rejected here, and no request is sent.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入验证消息");
            return;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("doctorId", MyApplication.curUser.getId());
        param.put("targetId", doctorId);
        param.put("content", content);

        postDialogRequest(true, "https://doctor-api.example/xietong/api/im/chat/friend/add.json", param, new HttpCallBack() {
            @Override
            public void result(boolean isOk, String json) {
                BaseBean bean = JsonUtil.getBean(json, BaseBean.class);
                if (isOk && bean != null && bean.httpCheck()) {
                    // AddFriendSearchUI finishes itself on this exact string, so if it is alive
                    // both screens close together.
                    EventBus.getDefault().post("FRIEND_ADD");
                    finish();
                } else {
                    showFailureTost(json, bean, "发送申请失败");
                }
            }
        });
    }
}
