/*
 * A text-only comment screen for one synergy id. It posts the doctor id, synergy id and typed text
 * to the synergy review endpoint. On success it broadcasts EVENT_ZHENDUAN_UPDATE and closes, and
 * on failure it shows a message and stays open.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class ReviewsXietongUI extends ActionBarUI {

    private String synergyId;
    private EditText edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_reviews);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "评论");
        synergyId = getIntent().getStringExtra("SYNERGY_ID");
        // Without an id, the send button is never shown and edit stays unassigned.
        if (TextUtils.isEmpty(synergyId)) return;
        showRightText(true, "发送");
        edit = (EditText) findViewById(R.id.edit);
    }

    @Override
    public void rightClick(View v) {
        String content = edit.getText().toString();
        // Only an empty string is rejected, so text made only of spaces is still sent.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论内容");
            return;
        }

        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("synergyId", synergyId);
        map.put("content", content);

        postDialogRequest(true, "http://backend.example/xietong/api/synergy/review.json", map, new HttpCallBack() {
            @Override
            public void result(boolean requestSuccess, String response) {

                BaseBean bean = JsonUtil.getBean(response, BaseBean.class);

                if (requestSuccess && bean != null && bean.httpCheck()) {

                    EventBus.getDefault().post("EVENT_ZHENDUAN_UPDATE");


                    finish();
                } else {
                    // Shows the server message when the response parsed, and otherwise an error
                    // built from the raw response with a fallback text.
                    showToast(bean == null ? getErrorMsg(response, "发送失败") : bean.message);

                }
            }
        });
    }
}
