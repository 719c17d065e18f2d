/*
 * Creates a new chat group for the current doctor from the name typed into the text field, sent
 * when the 保存 action in the bar is tapped.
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

public class ChatGroupAddUI extends ActionBarUI {

    private EditText etNewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_chat_group_manager_add);
        super.onCreate(savedInstanceState);

        etNewGroup = (EditText) findViewById(R.id.etNewGroup);

        showBack(true, 0);
        showTitle(true, "备注");
        showRightText(true, "保存");
    }

    @Override
    public void rightClick(View view) {
        String remark = etNewGroup.getText().toString();
        // TextUtils.isEmpty only rejects null or zero-length text, so any other text, including
        // spaces only, is sent as the name.
        if(TextUtils.isEmpty(remark)){
            showToast("请输入内容");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        params.put("name", remark);
        postDialogRequest(true, "http://api.example/xietong/api/im/group/add.json", params, new HttpCallBack() {

            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                if(isSuccess&&bean!=null&&bean.httpCheck()){
                    showToast(bean.message);
                    //通知添加成功
                    EventBus.getDefault().post("FRIEND_GROUP_ADD");
                    finish();
                }else
                    showFailureTost(result,bean,"保存失败");
            }
        });
    }
}
