/*
 * Shows a forward-to-group screen with five tabs, each backed by a TranspondGroupFm built from the
 * post read from the intent's "POST" extra, with type codes "1" to "5" in tab order. Tabs and
 * pages stay in step both ways: TabLayoutOnPageChangeListener moves the tab when the pager is
 * swiped, and tabListener moves the pager when a tab is tapped. tabListener also forwards each tab
 * event to the fragment at that position, so every fragment placed in the adapter has to implement
 * OnTabSelectedListener.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.design.widget.TabLayout.OnTabSelectedListener;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.PostDetailsBean;
import cn.melbelia.fragment.TranspondGroupFm;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.List;

public class TranspondGroupUI extends ActionBarUI {

    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private HomeAdapter fmAdapter;
    private PostDetailsBean.PostInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_tab_pull2);
        super.onCreate(savedInstanceState);
        // Binding has to follow setContentView so that tabLayout and viewpager resolve to views in
        // the inflated layout.
        ButterKnife.bind(this);
        // Read before initTab because every fragment is built from this post; it is null when the
        // extra is absent.
        info = (PostDetailsBean.PostInfo) getIntent().getSerializableExtra("POST");

        showBack(true, 0);
        showTitle(true, "转发");
        showActionBarLine(true);
        initTab();
    }

    /**
     * Each callback looks up the fragment at the tab's position and casts it, so a fragment that
     * does not implement OnTabSelectedListener causes a ClassCastException. A reselect is passed
     * on as onTabSelected.
     */
    private OnTabSelectedListener tabListener = new OnTabSelectedListener() {

        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Passing false jumps straight to the page with no smooth scroll.
            viewpager.setCurrentItem(tab.getPosition(), false);
            ((OnTabSelectedListener) fmAdapter.getFragment(tab.getPosition())).onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            ((OnTabSelectedListener) fmAdapter.getFragment(tab.getPosition())).onTabUnselected(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            ((OnTabSelectedListener) fmAdapter.getFragment(tab.getPosition())).onTabSelected(tab);
        }

    };

    private void initTab() {
        tabLayout.addTab(tabLayout.newTab().setText("本科"));
        tabLayout.addTab(tabLayout.newTab().setText("本院"));
        tabLayout.addTab(tabLayout.newTab().setText("本地"));
        tabLayout.addTab(tabLayout.newTab().setText("协同联盟"));
        tabLayout.addTab(tabLayout.newTab().setText("论坛"));
        // The listener is attached after the tabs are added, so the first added tab's automatic
        // selection does not reach tabListener while fmAdapter is still null.
        tabLayout.addOnTabSelectedListener(tabListener);
        List<Fragment> fmsList = new ArrayList();
        // Fragment order must match tab order: page i is shown for tab i, and the first tab gets
        // type "1".
        fmsList.add(new TranspondGroupFm().setType(info, "1"));
        fmsList.add(new TranspondGroupFm().setType(info, "2"));
        fmsList.add(new TranspondGroupFm().setType(info, "3"));
        fmsList.add(new TranspondGroupFm().setType(info, "4"));
        fmsList.add(new TranspondGroupFm().setType(info, "5"));
        fmAdapter = new HomeAdapter(getSupportFragmentManager(), fmsList);
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewpager.setAdapter(fmAdapter);
    }

}
