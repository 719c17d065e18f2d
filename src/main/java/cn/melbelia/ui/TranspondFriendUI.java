package cn.melbelia.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.TranspondFriendAdapter;
import cn.melbelia.bean.ContactsGroupBean;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists the friends a post can be forwarded to. The post arrives as the serializable "POST" extra
 * and is handed to the adapter.
 */
public class TranspondFriendUI extends ActionBarUI {
    @BindView(R.id.listview)
    ListView listview;
    private TranspondFriendAdapter adapter;
    private PostDetailsBean.PostInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_transpond_friend);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        info = (PostDetailsBean.PostInfo) getIntent().getSerializableExtra("POST");
        // The divider is added as a header, so it sits above the first row.
        View foot = LayoutInflater.from(this).inflate(R.layout.foot_divide, null);
        listview.addHeaderView(foot);
        adapter = new TranspondFriendAdapter(this, info);
        listview.setAdapter(adapter);
        showBack(true, 0);
        showTitle(true, "转发");
        loadData();

    }

    private void loadData() {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        map.put("friends", "1");
        postDialogRequest(true, "http://app.example/xietong/api/im/group/list.json", map, new HttpCallBack() {
            @Override
            public void result(boolean success, String json) {
                ContactsGroupBean bean = JsonUtil.getBean(json, ContactsGroupBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    // Replaces the adapter's rows with the server list. On failure the list is
                    // left as it was and a failure toast is shown.
                    adapter.resetNotify(bean.object);
                } else {
                    showFailureTost(json, bean, "加载失败");
                }
            }
        });


    }
}
