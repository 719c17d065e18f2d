/*
 * Shows a collaboration consultation as two tabs, consultation and detailed data, each backed by a
 * fragment in a ViewPager. Tabs and pages stay in step both ways: selecting a tab moves the pager,
 * and swiping a page selects its tab. Without a SYNERGY_ID extra the tab bar is hidden and no
 * pages are set up. dataFmRefresh lets other code reload the data fragment.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.fragment.XietongDataFm;
import cn.melbelia.fragment.XietongHuiZhenFm;
import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 协同会诊详情
 */
public class XietongDetailsUI extends ActionBarUI{
    public String synergyId;   // 协同id
    public ZhenDuanDetailsBean.ZhenDuanInfo info;   // 详细信息
    public XietongDataFm dataFm;
    /**
     * Assigned by XietongDetailsUI_ViewBinding when ButterKnife.bind runs, so both are non-null
     * only after that call.
     */
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_zhenduan_details);
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        showBack(true,0);
        showTitle(true,"协同会诊");
        showActionBarLine(true);
        synergyId = getIntent().getStringExtra("SYNERGY_ID");
        // 没有协同id时隐藏标签栏
        if (TextUtils.isEmpty(synergyId)){
            tabLayout.setVisibility(View.GONE);
            // Returning here leaves viewPager without an adapter and dataFm null.
            return;
        }
        tabLayout.addTab(tabLayout.newTab().setText("会诊"));
        tabLayout.addTab(tabLayout.newTab().setText("详细资料"));
        // The cast assumes the TabLayout's first child is the LinearLayout that holds the tab
        // views. The dividers between tabs are drawn by it, padded by 7dp converted to pixels.
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(DisplayUtil.dp2px(this, 7f));
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this,R.drawable.tab_divider_vertical));
        tabLayout.addOnTabSelectedListener(tabListener);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        // Fragment order must match tab order: index 0 is the consultation tab and index 1 is the
        // data tab.
        List fmList = new ArrayList<>();
        fmList.add(new XietongHuiZhenFm());
        dataFm = new XietongDataFm();
        fmList.add(dataFm);
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(),fmList);
        viewPager.setAdapter(adapter);
    }
    /**
     * Created when the activity object is constructed, before onCreate adds it. viewPager is read
     * only when a tab is selected.
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            viewPager.setCurrentItem(tab.getPosition());
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {

        }
    };

    public void dataFmRefresh() {
        // The null check covers the case with no synergy id, where dataFm is never created.
        if (dataFm != null) dataFm.refresh();
    }

}
