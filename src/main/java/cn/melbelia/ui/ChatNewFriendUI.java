/*
 * Shows the pending friend requests for the current doctor. onCreate sets a hint view as the
 * list's empty view and then calls loadData. loadData posts the doctor's id, and when the reply
 * passes httpCheck it sets a NewFriendAdapter over the returned list.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.NewFriendAdapter;
import cn.melbelia.bean.NewFriendBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class ChatNewFriendUI extends ActionBarUI{
    private ListView listview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_chat_new_friend);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "新的申请");
        listview = (ListView) findViewById(R.id.listview);
        // The hint is inflated against the list for its layout params but not attached. It is then
        // added to the list's parent, because setEmptyView only toggles visibility and does not
        // place the view in the layout.
        View hintView = LayoutInflater.from(this).inflate(R.layout.layout_hint, listview,false);
        ((TextView)hintView.findViewById(R.id.hintText)).setText("暂时还没有好友申请");
        ((ViewGroup)listview.getParent()).addView(hintView);
        // While no adapter is set, or the adapter has no rows, the hint is shown in place of the
        // list.
        listview.setEmptyView(hintView);
        loadData();
    }

    private void loadData(){
        Map<String, Object> params = new HashMap<>();

        params.put("doctorId", MyApplication.curUser.getId());


        postDialogRequest(true, "http://app.example/xietong/api/notice/add_friend.json", params, new HttpCallBack() {
            @Override
            public void result(boolean successful, String json) {
                NewFriendBean bean = JsonUtil.getBean(json, NewFriendBean.class);
                // A failed request and a reply that fails httpCheck both show the same toast, and
                // the hint stays visible.
                if(successful && bean != null){
                    if(bean.httpCheck()){
                        NewFriendAdapter adapter = new NewFriendAdapter(ChatNewFriendUI.this,bean.object);
                        listview.setAdapter(adapter);
                    } else {
                        showFailureTost(json,bean,"数据获取失败");
                    }
                } else {
                    showFailureTost(json,bean,"数据获取失败");
                }
            }
        });
    }

}
