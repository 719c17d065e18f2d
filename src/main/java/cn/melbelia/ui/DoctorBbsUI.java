package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.melbelia.adapter.CommontAdapter;
import cn.melbelia.adapter.DoctorBBSAdapter;
import cn.melbelia.adapter.DoctorCollectPostAdapter;
import cn.melbelia.adapter.DoctorMyPostAdapter;
import cn.melbelia.bean.EventPost;
import cn.melbelia.inter.PullListStatus;
import cn.talvorix.app.doctor.R;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Forum hub: the followed forums, the doctor's own posts and the favourite posts, as three tabs
 * over one pull-to-refresh list. Each tab's adapter loads itself and drives the list mode and the
 * loading and hint layouts through showLoadingLayout and showHintLayout.
 */
public class DoctorBbsUI extends ActionBarUI {
    private PullToRefreshListView listview;
    private View loadingLayout;
    private TextView tvHint;

    private DoctorBBSAdapter bbsAdapter;
    private DoctorMyPostAdapter myPostAdapter;
    private DoctorCollectPostAdapter collectAdapter;
    private PullListStatus current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doctor_bbs);
        showBack(true, 0);
        showTitle(true, "论坛");
        showRightText(true, "搜索");

        listview = (PullToRefreshListView) findViewById(R.id.lv_bbs);
        loadingLayout = findViewById(R.id.layout_bbs_loading);
        tvHint = (TextView) findViewById(R.id.tv_bbs_hint);
        listview.setOnRefreshListener(refreshListener);

        bbsAdapter = new DoctorBBSAdapter(this, listview);
        myPostAdapter = new DoctorMyPostAdapter(this, listview);
        collectAdapter = new DoctorCollectPostAdapter(this, listview);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tb_bbs);
        tabLayout.addTab(tabLayout.newTab().setText("圈子"));
        tabLayout.addTab(tabLayout.newTab().setText("我的帖子"));
        tabLayout.addTab(tabLayout.newTab().setText("我的收藏"));
        tabLayout.addOnTabSelectedListener(tabListener);

        EventBus.getDefault().register(this);
        showTab(0);
    }

    /** 搜索帖子 */
    @Override
    public void rightClick(View v) {
        openUI(PostSearchUI.class);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    /**
     * Hides the list of the old tab (which cancels its request) and shows the new one. The adapter
     * then sets the list mode and either loads or shows its current state.
     */
    private void showTab(int position) {
        CommontAdapter<?> adapter;
        switch (position) {
            case 1:
                adapter = myPostAdapter;
                break;
            case 2:
                adapter = collectAdapter;
                break;
            default:
                adapter = bbsAdapter;
                break;
        }
        if (current != null && current != adapter) {
            current.visible(false);
        }
        listview.setAdapter(adapter);
        current = (PullListStatus) adapter;
        current.visible(true);
    }

    /**
     * VISIBLE shows the loading view in place of the list; GONE hides loading and hint and shows
     * the list.
     */
    public void showLoadingLayout(int visibility) {
        if (visibility == View.VISIBLE) {
            listview.setVisibility(View.GONE);
            tvHint.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
        } else {
            loadingLayout.setVisibility(View.GONE);
            tvHint.setVisibility(View.GONE);
            listview.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows the text in place of the list, for an empty list or a failed load.
     */
    public void showHintLayout(String text) {
        listview.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
        tvHint.setText(text == null ? "暂无数据" : text);
        tvHint.setVisibility(View.VISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(String event) {
        if ("BBS_ATTENTION_CHANGE".equals(event)) {
            // A forum was followed or unfollowed in its details screen.
            bbsAdapter.pullRefresh();
        } else if ("EVENT_POST_CREATE".equals(event) || "EVENT_POST_DEL".equals(event)) {
            myPostAdapter.pullRefresh();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(EventPost event) {
        // Re-reads the new-post counts behind the forums' red dots.
        bbsAdapter.notifyDataSetChanged();
    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            showTab(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private PullToRefreshBase.OnRefreshListener2<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener2<ListView>() {
        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            current.pullRefresh();
        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
            current.upLoadMore();
        }
    };
}
