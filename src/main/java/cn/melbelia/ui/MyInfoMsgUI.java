/*
 * Message centre with two pages, system notices and team notices; each tab shows a dot while the
 * local NoticeHelper store holds notices of kind "1" or "2". Selecting or reselecting a tab
 * deletes the stored notices of that kind and hides its dot. The dots are set from the stored
 * counts at creation, and later from EventPushSystem events delivered through EventBus while the
 * activity is registered, from onCreate to onDestroy. Both notice lists come from one server
 * request, after which a DEL_MSG event is posted and the two pages are built.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.EventPushSystem;
import cn.melbelia.bean.MsgBean;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.fragment.MsgSystemFm;
import cn.melbelia.fragment.MsgTeamFm;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.DisplayUtil;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyInfoMsgUI extends ActionBarUI {

    @BindView(R.id.tabview)
    TabLayout tabview;
    @BindView(R.id.viewPager)
    ViewPager viewPager;
    @BindView(R.id.pointSystem)
    View pointSystem;
    @BindView(R.id.pointTeam)
    View pointTeam;
    @BindView(R.id.tabInLayout)
    View tabInLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.setContentView(R.layout.ui_my_info_msg);
        ButterKnife.bind(this);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "消息中心");
        showActionBarLine(true);

        // The TabLayout's first child is its tab strip; a middle divider on it draws a vertical
        // line between the two tabs, inset 7 dp at top and bottom.
        LinearLayout layout = (LinearLayout) tabview.getChildAt(0);
        layout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        layout.setDividerPadding(DisplayUtil.dp2px(this, 7));
        layout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.tab_divider_vertical));

        tabview.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
                // Position 0 is the system tab and any other position is the team tab; the notice
                // kinds "1" and "2" and the two dots follow the same split.
                if (tab.getPosition() == 0) {
                    NoticeHelper.getInstance().deleteSystemMsg("1");
                    pointSystem.setVisibility(View.GONE);
                } else {
                    NoticeHelper.getInstance().deleteSystemMsg("2");
                    pointTeam.setVisibility(View.GONE);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting repeats the clear, so notices that arrived while the tab was already
                // open are also deleted and their dot hidden.
                if (tab.getPosition() == 0) {
                    NoticeHelper.getInstance().deleteSystemMsg("1");
                    pointSystem.setVisibility(View.GONE);
                } else {
                    NoticeHelper.getInstance().deleteSystemMsg("2");
                    pointTeam.setVisibility(View.GONE);
                }
            }
        });
        // Added after the listener, so the first tab, selected on adding, is read (its notices deleted) too.
        tabview.addTab(tabview.newTab().setText("系统消息"));
        tabview.addTab(tabview.newTab().setText("团队消息"));
        // The counts are read after the tabs are added, so deleteSystemMsg("1") has already run
        // for the first tab by this point.
        int systemCount = NoticeHelper.getInstance().getNoticeCount("1");
        int teamCount = NoticeHelper.getInstance().getNoticeCount("2");

        pointSystem.setVisibility(systemCount == 0 ? View.GONE : View.VISIBLE);
        pointTeam.setVisibility(teamCount == 0 ? View.GONE : View.VISIBLE);

        EventBus.getDefault().register(this);
        // Pager swipes select the matching tab, which fires the listener above and clears that
        // tab's notices as well.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabview));
        loadData();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * 接收推送
     */
    @Subscribe
    public void onEventMainThread(EventPushSystem event) {
        // Each push carries unread counts for both kinds; zero hides a dot and any other value
        // shows it, replacing the state set from the counts read at creation.
        pointSystem.setVisibility(event.unReadSystem == 0 ? View.GONE : View.VISIBLE);
        pointTeam.setVisibility(event.unReadTeam == 0 ? View.GONE : View.VISIBLE);
    }


    /**
     * 加载两种消息
     */
    private void loadData() {
        // One request returns both lists; the tab bar and pager are made visible only once a reply
        // arrives with a non-null object.
        Map<String, Object> params = new HashMap<>();
        params.put("doctorId", MyApplication.curUser.getId());
        postDialogRequest(true, "http://service.example/xietong/api/notice/system_and_team.json", params, new HttpCallBack() {
            @Override
            public void result(boolean success, String result) {
                MsgBean bean = JsonUtil.getBean(result, MsgBean.class);
                if (success && bean != null && bean.httpCheck()) {
                    //获取完成, 进行已读删除
                    EventBus.getDefault().post(new EventPushSystem(EventPushSystem.Type.DEL_MSG));
                    // The DEL_MSG event above is posted even when object is null, because it comes
                    // before this empty check.
                    if (bean.object == null) {
                        showToast("暂无消息");
                        return;
                    }
                    tabInLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    // Fragment order matches tab order: system first, team second.
                    List<Fragment> fms = new ArrayList<>();
                    fms.add(new MsgSystemFm().setData(bean.object.systemNotices));
                    fms.add(new MsgTeamFm().setData(bean.object.teamNotices));
                    HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fms);
                    viewPager.setAdapter(adapter);
                } else {
                    showFailureTost(result, bean, "数据获取失败");
                }
            }
        });
    }
}
