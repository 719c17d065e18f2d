/*
 * Lists the current doctor's contact groups, handing them to FriendGroupAdapter together with the
 * friend id from the FRIEND_ID extra. The list is fetched once, from onCreate through loadData,
 * and is shown only if the server returns it successfully.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.widget.ListView;

import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.FriendGroupAdapter;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

public class FriendAtGroupChangeUI extends ActionBarUI {
    public static final String FRIEND_ID = "FRIEND_ID";
    private ListView listview;
    private String friendId;
    private FriendGroupAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_friend_at_group_change);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        listview=(ListView)findViewById(R.id.listview);
        showBack(true,0);
        showTitle(true,"分组管理");
        // This is null if the caller omits the extra, and it is passed to the adapter unchanged.
        friendId=getIntent().getStringExtra(FRIEND_ID);
        loadData();
    }


    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        // Reads the id from MyApplication.curUser, which must already be set when this screen
        // opens.
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("friends","0");
        postDialogRequest(true, "http://server.example/xietong/api/im/group/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                ContactsGroupBean bean = JsonUtil.getBean(result, ContactsGroupBean.class);
                // The adapter is created only after a successful, parseable response; on failure
                // the list is left without an adapter.
                if (isSuccess&&bean != null && bean.httpCheck()) {
                    adapter=new FriendGroupAdapter(FriendAtGroupChangeUI.this,bean.object,friendId);
                    listview.setAdapter(adapter);
                } else {

                    showFailureTost(result, bean, "获取分组失败");
                }


            }
        });
    }
}
