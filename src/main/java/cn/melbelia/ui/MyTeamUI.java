/*
 * Shows the doctor's team in four tabs, each backed by a MyTeamFm page in a ViewPager. Tab order
 * and fragment order match, so tab position i shows the fragment of type i + 1. Swipes update the
 * selected tab through TabLayoutOnPageChangeListener. Taps move the pager through tabListener,
 * which also forwards each tab event to the fragment at that position.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.fragment.MyTeamFm;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class MyTeamUI extends ActionBarUI {

    @BindView(R.id.tb_items)
    TabLayout tbItems;
    @BindView(R.id.view_pager)
    ViewPager viewPager;


    private HomeAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_team);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "我的团队");
        showActionBarLine(true);

        tbItems.addTab(tbItems.newTab().setText("本科"));
        tbItems.addTab(tbItems.newTab().setText("本院"));
        tbItems.addTab(tbItems.newTab().setText("本地"));
        tbItems.addTab(tbItems.newTab().setText("协同联盟"));
        // The listener is attached after the tabs exist, so the selection TabLayout makes when the
        // first tab is added does not reach tabListener while adapter is still null.
        tbItems.addOnTabSelectedListener(tabListener);


        List<Fragment> list = new ArrayList<>();
        list.add(new MyTeamFm().setType("1"));
        list.add(new MyTeamFm().setType("2"));
        list.add(new MyTeamFm().setType("3"));
        list.add(new MyTeamFm().setType("4"));
        adapter = new HomeAdapter(getSupportFragmentManager(), list);

        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tbItems));
        
    }

    /**
     * Every fragment returned by adapter.getFragment must implement OnTabSelectedListener, or the
     * casts below throw ClassCastException.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Jumps without animation; when a swipe selected the tab, the pager is already on that
            // page.
            viewPager.setCurrentItem(tab.getPosition(), false);
            ((TabLayout.OnTabSelectedListener) adapter.getFragment(tab.getPosition())).onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ((TabLayout.OnTabSelectedListener) adapter.getFragment(tab.getPosition())).onTabUnselected(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            ((TabLayout.OnTabSelectedListener) adapter.getFragment(tab.getPosition())).onTabReselected(tab);
        }
    };
}
