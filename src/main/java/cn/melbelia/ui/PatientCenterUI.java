/*
 * Shows the patient centre: four tabs over a ViewPager of patient lists, each with a count badge
 * fetched from the server. onCreate builds the tabs and makes the first counts request with a
 * loading dialog. A successful reply fills the badges and, on that dialog load only, reveals the
 * tab and count layouts and attaches the pager's fragments. Later EventChuzhenChangeBean events
 * refresh only the badges without a dialog, and listeners keep tabs and pages in step in both
 * directions.
 */
package cn.melbelia.ui;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import cn.melbelia.MyApplication;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.EventChuzhenChangeBean;
import cn.melbelia.bean.PatientCountsBean;
import cn.melbelia.fragment.Fm_Patient;
import cn.melbelia.fragment.Fm_Patient_HuiZhen;
import cn.melbelia.http.HttpCallBack;
import cn.melbelia.utils.JsonUtil;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 患者中心，包括初诊、复诊、会诊、转诊
 */
public class PatientCenterUI extends ActionBarUI {

    private View countLayouts;
    private TextView count1, count2, count3, count4;
    private TabLayout tabLayout;
    private ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_patient_center);
        super.onCreate(savedInstanceState);
        // Registered before the first load and unregistered in onDestroy, so change events
        // arriving in between trigger a badge refresh.
        EventBus.getDefault().register(this);

        showBack(true, 0);
        showTitle(true, "患者中心");
        showActionBarLine(true);

        tabLayout = (TabLayout) findViewById(R.id.tb_items);
        countLayouts = findViewById(R.id.countsLayout);
        count1 = (TextView) findViewById(R.id.tv_count1);
        count2 = (TextView) findViewById(R.id.tv_count2);
        count3 = (TextView) findViewById(R.id.tv_count3);
        count4 = (TextView) findViewById(R.id.tv_count4);
        viewPager = (ViewPager) findViewById(R.id.viewPager);

        initTabLayout();

        loadData(true);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventChuzhenChangeBean bean) {
        loadData(false);
    }

    /**
     * Tab order must match the fragment order built in initViewPager, since the tab position is
     * used directly as the pager index.
     */
    private void initTabLayout() {
        tabLayout.addTab(tabLayout.newTab().setText("初诊"));
        tabLayout.addTab(tabLayout.newTab().setText("会诊"));
        tabLayout.addTab(tabLayout.newTab().setText("复诊"));
        tabLayout.addTab(tabLayout.newTab().setText("转诊"));
        tabLayout.setTabTextColors(getResColor(R.color.grey32), getResColor(android.R.color.white));
        tabLayout.setSelectedTabIndicatorColor(getResColor(android.R.color.white));
        tabLayout.addOnTabSelectedListener(tabListener);
        // Swiping pages updates the selected tab; tabListener handles the reverse direction.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            // Passing false switches pages without the scroll animation.
            viewPager.setCurrentItem(tab.getPosition(), false);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
        }
    };

    private void initViewPager(PatientCountsBean.Counts counts, boolean needDialog) {
        //非0 设置文本显示
        if (Integer.parseInt(counts.getCount1()) > 0) {
            count1.setVisibility(View.VISIBLE);
            count1.setText(counts.getCount1());
        } else {
            count1.setVisibility(View.GONE);
        }
        if (Integer.parseInt(counts.getCount2()) > 0) {
            count2.setVisibility(View.VISIBLE);
            count2.setText(counts.getCount2());
        } else {
            count2.setVisibility(View.GONE);
        }
        if (Integer.parseInt(counts.getCount3()) > 0) {
            count3.setVisibility(View.VISIBLE);
            count3.setText(counts.getCount3());
        } else {
            count3.setVisibility(View.GONE);
        }
        if (Integer.parseInt(counts.getCount4()) > 0) {
            count4.setVisibility(View.VISIBLE);
            count4.setText(counts.getCount4());
        } else {
            count4.setVisibility(View.GONE);
        }

        // Silent refreshes stop here, so the existing adapter and its fragments are kept; only the
        // initial dialog load creates them.
        if (!needDialog) return;

        tabLayout.setVisibility(View.VISIBLE);
        countLayouts.setVisibility(View.VISIBLE);
        List<Fragment> fragments = new ArrayList<Fragment>();
        // The second page uses its own fragment class, and the others pass type codes 1, 3 and 4
        // with their tab titles.
        fragments.add(new Fm_Patient().setFmType("1", "初诊"));
        fragments.add(new Fm_Patient_HuiZhen());
        fragments.add(new Fm_Patient().setFmType("3", "复诊"));
        fragments.add(new Fm_Patient().setFmType("4", "转诊"));
        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);

    }

    /**
     * needDialog selects both the dialog request and whether a failure is reported.
     */
    private void loadData(final boolean needDialog) {
        Map<String, Object> map = new HashMap<>();
        map.put("doctorId", MyApplication.curUser.getId());
        HttpCallBack httpCallBack = new HttpCallBack() {
            @Override
            public void result(boolean isSuccess, String result) {
                PatientCountsBean bean = JsonUtil.getBean(result, PatientCountsBean.class);
                if (isSuccess && bean != null && bean.httpCheck()) {
                    initViewPager(bean.getObject(), needDialog);
                } else if (needDialog) {
                    showFailureTost(result, bean, "获取数据失败");
                }
            }
        };
        if (needDialog)
            postDialogRequest(true, "http://app-server.example/xietong/api/diagnose/counts.json", map, httpCallBack);
        else
            postHttpRequest("http://app-server.example/xietong/api/diagnose/counts.json", map, httpCallBack);
    }

}
