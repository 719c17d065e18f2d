/*
 * Lists the user's friend groups from a ContactsGroupBean passed in the intent under GROUP_FRIEND,
 * shown in a pull-to-refresh list. A header row above the list opens ChatGroupAddUI. The screen
 * registers with EventBus in onCreate, unregisters in onDestroy, and closes when the string
 * FRIEND_GROUP_ADD is posted.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.ChatGroupManagerAdapter;
import cn.melbelia.bean.ContactsGroupBean;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 好友分组管理
 */
public class ChatGroupManagerUI extends ActionBarUI{

    @BindView(R.id.listview)
    PullToRefreshListView listview;
    private ChatGroupManagerAdapter adapter;
    private ContactsGroupBean groupBean;
    public static final String GROUP_FRIEND = "GROUP_FRIEND";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_chat_group_manager);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "分组管理");
        EventBus.getDefault().register(this);
        // The intent must carry this extra, because its object list is read on the next line
        // without a null check.
        groupBean = (ContactsGroupBean) getIntent().getSerializableExtra(GROUP_FRIEND);
        adapter = new ChatGroupManagerAdapter(this,groupBean.object);
        View header = LayoutInflater.from(this).inflate(R.layout.header_chat_group_manager,null);
        header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ChatGroupManagerUI.this,ChatGroupAddUI.class);
                startActivity(intent);
            }
        });
        // The header is attached to the inner ListView from getRefreshableView, so it scrolls with
        // the rows but is not an adapter item.
        listview.getRefreshableView().addHeaderView(header);
        listview.setAdapter(adapter);

    }

    @Subscribe
    public void onEventMainThread(String key){
            if("FRIEND_GROUP_ADD".equals(key)){
                finish();
            }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
