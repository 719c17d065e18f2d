/*
 * Collects a non-blank refusal reason and sends it, with the current doctor's id and the request
 * id, in one dialog-guarded request. Only a successful reply that passes its check notifies other
 * screens and closes this one.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.fragment.Fm_ZhenDuan_ChuZhen;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.http.HttpConfig;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Refuses a diagnosis request (extra DIAGNOSE_ID) with a reason. On success it posts "REFUSE",
 * which the request's details screen turns into status "3", and closes.
 */
public class RefuseUI extends ActionBarUI {
    private EditText etReason;
    private String diagnoseId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refuse);
        showBack(true, 0);
        showTitle(true, "拒绝");

        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        etReason = (EditText) findViewById(R.id.et_reason);
        findViewById(R.id.btn_refuse_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refuse();
            }
        });
    }

    private void refuse() {
        String reason = etReason.getText().toString().trim();
        // The reason is trimmed first, so a reason made only of spaces is refused.
        if (TextUtils.isEmpty(reason)) {
            showToast("请输入拒绝理由");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("diagnoseId", diagnoseId);
        map.put("reason", reason);
        postDialogRequest(true, HttpConfig.ZHENDUAN_REFUSE, map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                // On failure the screen stays open with the typed reason kept, so the user can
                // submit again.
                if (isSuccess && bean != null && bean.httpCheck()) {
                    showToast("已拒绝");
                    // Posted before finish, so listeners learn of the refusal while this screen
                    // closes.
                    EventBus.getDefault().post(Fm_ZhenDuan_ChuZhen.EVENT_REFUSE);
                    finish();
                } else {
                    showFailureTost(result, bean, "提交失败");
                }
            }
        });
    }
}
