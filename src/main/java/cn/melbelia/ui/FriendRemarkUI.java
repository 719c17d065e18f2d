/*
 * Edits a friend's remark. The friend id and the current remark arrive as intent extras, the text
 * is prefilled, and the action-bar save posts the new remark. Once the server accepts it, an
 * EventFriendInfoChange carrying the id and new text is posted on the default EventBus so that
 * subscribers can refresh, and the screen closes.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.bean.BaseBean;
import cn.melbelia.bean.EventFriendInfoChange;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.CommonUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class FriendRemarkUI extends ActionBarUI {
    /**
     * Assigned by FriendRemarkUI_ViewBinding when ButterKnife.bind runs, so it is null before that
     * call.
     */
    EditText etRemark;
    private String friendId;
    public static final String FRIEND_ID = "FRIEND_ID";
    public static final String REMARK = "REMARK";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.ui_friend_remark);
        super.onCreate(savedInstanceState);
        // Must follow setContentView, since the binding looks up the view in the inflated layout.
        ButterKnife.bind(this);
        showBack(true,0);
        showTitle(true,"备注");
        showRightText(true,"保存");
        friendId=getIntent().getStringExtra(FRIEND_ID);
        String remark=getIntent().getStringExtra(REMARK);
        // A missing extra becomes an empty field rather than null.
        etRemark.setText(remark==null?"":remark);
        CommonUtil.editSetLastLength(etRemark);
    }

    @Override
    public void rightClick(View view) {
        // Captured as final so the callback posts exactly the text that was sent, even if the
        // field changes meanwhile.
        final String remark = etRemark.getText().toString();
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("friendId", friendId);
        map.put("remark", remark);
        postDialogRequest(true, "http://server.example/xietong/api/im/friend/set/remark.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                BaseBean bean = JsonUtil.getBean(result, BaseBean.class);
                // On failure the screen stays open and no event is posted.
                if (isSuccess&&bean != null && bean.httpCheck()) {
                    EventBus.getDefault().post(new EventFriendInfoChange(friendId,remark));
                    finish();
                } else {

                    showFailureTost(result, bean, "设置备注失败");
                }


            }
        });

    }
}
