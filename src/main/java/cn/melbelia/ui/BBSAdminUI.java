/*
 * Shows the admin list passed in under ADMINLIST, or a "no data" label when that list is missing
 * or empty. When there are admins, it also posts them in an EventFriendsList on the EventBus for
 * any subscribers.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.TIM.model.EventFriendsList;
import cn.melbelia.adapter.BBSAdminAdapter;
import cn.melbelia.bean.BBSDetailsBean;
import cn.talvorix.app.doctor.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BBSAdminUI extends ActionBarUI {

    public static String ADMINLIST = "ADMINLIST";
    @BindView(R.id.listview)
    ListView listview;
    @BindView(R.id.noLayout)
    TextView noLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_admin);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true,0);
        showTitle(true,"管理员列表");
        // The details screen sends no extra when its details are not loaded, and that case lands
        // in the empty branch.
        List<BBSDetailsBean.Admin> admins = (List<BBSDetailsBean.Admin>) getIntent().getSerializableExtra(ADMINLIST);
        if (admins == null || admins.size() == 0) {
            listview.setVisibility(View.GONE);
            noLayout.setVisibility(View.VISIBLE);
            return;
        }
        listview.setVisibility(View.VISIBLE);
        noLayout.setVisibility(View.GONE);
        BBSAdminAdapter adapter = new BBSAdminAdapter(this, admins);
        listview.setAdapter(adapter);
        // This runs only after the adapter is set. The empty branch returns before reaching it, so
        // no event is posted for an empty list.
        EventFriendsList list = new EventFriendsList();
        list.setAdminList(admins);
        EventBus.getDefault().post(list);


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
