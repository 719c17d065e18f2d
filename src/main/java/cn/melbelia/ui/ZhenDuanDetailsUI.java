/*
 * Shows the details of one consultation as two tabs backed by a ViewPager. The first tab is named
 * after the "ZHENDUAN_TYPE" extra and the second is "详细资料". Moving the pager moves the tab through
 * TabLayoutOnPageChangeListener, and picking a tab moves the pager by matching the tab's text.
 * Without a "DIAGNOSE_ID" extra, the tabs are hidden and no pager or fragments are set up.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.ZhenDuanDetailsBean;
import cn.melbelia.fragment.Fm_ZhenDuan_ChuZhen;
import cn.melbelia.fragment.Fm_ZhenDuan_Data;
import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：问诊详情界面
 */
public class ZhenDuanDetailsUI extends ActionBarUI{


    public ZhenDuanDetailsBean.ZhenDuanInfo info;
    public String diagnoseId;
    /**
     * Set to an empty string when the type extra is missing, so the first tab then has no label.
     */
    public String tab1Str;


    private TabLayout tabLayout;
    private ViewPager viewPager;
    /**
     * Kept so dataFmRefresh can reach it. It stays null when there is no diagnose id.
     */
    public Fm_ZhenDuan_Data dataFm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_zhenduan_details);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showActionBarLine(true);

        diagnoseId = getIntent().getStringExtra("DIAGNOSE_ID");
        String type = getIntent().getStringExtra("ZHENDUAN_TYPE");
        String title;
        if(type==null){
            title = "";
            tab1Str="";
        }else {
            tab1Str=type;
            title = type+"详情";
        }

        showTitle(true,title);

        tabLayout = (TabLayout) findViewById(R.id.tb_items);
        if(diagnoseId==null){
            tabLayout.setVisibility(View.GONE);
            // Returning here leaves viewPager and dataFm unset, and the tab listener is never
            // attached.
            return;
        }
        tabLayout.addTab(tabLayout.newTab().setText(tab1Str));
        tabLayout.addTab(tabLayout.newTab().setText("详细资料"));
        tabLayout.addOnTabSelectedListener(tabListener);

        ////////////////设置TAB间的分割线////////////////////////////
        LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(0);
        // The TabLayout's first child is its strip of tab views, so the dividers are drawn between
        // the tabs. The 7dp padding is converted to pixels first.
        linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        linearLayout.setDividerPadding(DisplayUtil.dp2px(this, 7));
        linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.tab_divider_vertical));

        viewPager = (ViewPager) findViewById(R.id.vp_page);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

        List props = new ArrayList<>();
        // The fragments are added in tab order, so index 0 matches the first tab and index 1
        // matches "详细资料".
        props.add(new Fm_ZhenDuan_ChuZhen());
        dataFm = new Fm_ZhenDuan_Data();
        props.add(dataFm);
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), props);
        viewPager.setAdapter(adapter);
    }

    /**
     *  <p>功能描述：TabLayout的选择监听 </p>
     */
    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {//选择了Tab的子项
            // The tab is matched by its text, not its position. If tab1Str were also "详细资料", both
            // tabs would match the first branch and open page 0.
            CharSequence tabName = tab.getText();

            //显示切换对应fragment
            if(tab1Str.equals(tabName))
                viewPager.setCurrentItem(0);
            else if("详细资料".equals(tabName))
                viewPager.setCurrentItem(1);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {//未选择Tab的子项
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {//重复选择Tab的子项

        }
    };

    /**
     * Does nothing until the data fragment has been created, including when the screen had no
     * diagnose id.
     */
    public void dataFmRefresh() {
        if (dataFm != null)
            dataFm.refresh();
    }
}
