/*
 * Creates a group chat from a name the user types and member ids passed in the DOCTORS_ID extra.
 * Saving posts the current user's id, the targets, the name and a fixed type. On success it opens
 * ChatActivity on the new group, sets result code 1 and finishes. On failure it shows the error
 * and stays open.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.activity.ChatActivity;
import cn.melbelia.bean.GroupCreateBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMConversationType;

import java.util.HashMap;
import java.util.Map;

public class GroupCreateUI extends ActionBarUI {
    /**
     * This key is public and non-final; its extra is read in rightClick, not in onCreate.
     */
    public static String DOCTORS_ID="DOCTORS_ID";
    private EditText etNewGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.ui_chat_group_manager_add);
        super.onCreate(savedInstanceState);
        etNewGroup = (EditText)findViewById(R.id.etNewGroup);
        etNewGroup.setHint("请输入群昵称(创建后不能修改)");
        showBack(true,0);
        showTitle(true,"创建群");
        showRightText(true,"保存");

    }

    @Override
    public void rightClick(View view) {
        final String name=etNewGroup.getText().toString();
        // An empty name stops here, before any request is sent.
        if(TextUtils.isEmpty(name)){
            showToast("请输入群昵称(创建后不能修改)");
            return;
        }
        // Passed through as is; if the caller omitted the extra, the map holds null for targetIds.
        String doctorId= getIntent().getStringExtra(DOCTORS_ID);
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("targetIds", doctorId);
        map.put("groupName", name);
        map.put("type", 4);

        postDialogRequest(true, "http://server.example/xietong/api/im/chat/group/create.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                Log.i("appCHAT_GROUP_CREATE",isSuccess+result);
                GroupCreateBean bean = JsonUtil.getBean(result, GroupCreateBean.class);
                if (isSuccess&&bean != null && bean.httpCheck()) {
                    // easemobId is what ChatActivity receives as "identify", the conversation it
                    // opens.
                    String identify = bean.object.easemobId;
                    String msgId = String.valueOf(bean.object.groupId);
                    Log.d("dev","GroupCreateUI a");
                    Intent intent = new Intent(GroupCreateUI.this, ChatActivity.class);
                    intent.putExtra("identify", identify);
                    // The current user's id, turned into a string by concatenation.
                    intent.putExtra("madmin", MyApplication.curUser.getId()+"");
                    intent.putExtra("type", TIMConversationType.Group);
                    startActivity(intent);
                    // Set before finish so the caller receives result code 1 only when creation
                    // succeeded.
                    setResult(1);
                    finish();
                } else {

                    showFailureTost(result, bean, "群创建失败");
                }


            }
        });
    }
}
