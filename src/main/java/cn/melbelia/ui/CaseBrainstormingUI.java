/*
 * Hosts a two-tab case discussion screen whose tabs and view pager are kept in sync in both
 * directions, with each tab event also passed on to the fragment at that position. It listens for
 * payment results through the shared static fields of PayManager and opens the case details screen
 * only for successful payments that started here. It also switches tabs when an EventBus case
 * event arrives. All registrations made in onCreate are undone in onDestroy.
 */
package cn.melbelia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.AppManager;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.EventCase;
import cn.melbelia.fragment.CaseFinishFm;
import cn.melbelia.fragment.CaseMeFm;
import cn.melbelia.manager.PayManager;
import cn.talvorix.app.doctor.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/*病例研讨*/
public class CaseBrainstormingUI extends ActionBarUI {
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;
    private HomeAdapter fmAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_case_brainstorming);
        // Binding must follow setContentView, because the bound views are looked up in the layout
        // it inflates.
        ButterKnife.bind(this);
        setActionBarLayout(R.layout.title_theme2);
        showBack(true,0);
        showTitle(true, "病例研讨");
        showActionBarLine(true);

        // Both action bar buttons share one listener, which picks its action by view id.
        findActionbarView(R.id.rightShare).setOnClickListener(rightListener);
        findActionbarView(R.id.rightMsg).setOnClickListener(rightListener);

        // Tab order must match the fragment list below: index 0 is the case list and index 1 is
        // "我的".
        tabLayout.addTab(tabLayout.newTab().setText("病例"));
        tabLayout.addTab(tabLayout.newTab().setText("我的"));
        tabLayout.addOnTabSelectedListener(tabListener);

        // This is paired with unregister in onDestroy, so events are not delivered to a destroyed
        // activity.
        EventBus.getDefault().register(this);
        List<Fragment> list = new ArrayList<>();
        list.add(new CaseFinishFm());
        list.add(new CaseMeFm());
        fmAdapter = new HomeAdapter(getSupportFragmentManager(), list);
        // Swiping the pager selects the matching tab, and selecting a tab moves the pager through
        // tabListener.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));


        viewpager.setAdapter(fmAdapter);

        // This is paired with removeListener in onDestroy.
        PayManager.addListener(payResultListener);

    }

    @Override
    protected void onDestroy() {
        PayManager.removeListener(payResultListener);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private View.OnClickListener rightListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightMsg:
                    Intent intent = new Intent(CaseBrainstormingUI.this, PostMsgUI.class);
                    startActivity(intent);
                    break;
                case R.id.rightShare:
                    showShareDialog();
                    break;
            }
        }
    };

    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payResult(boolean isSuc, PayManager.PayMethod method, String errorInfo) {
            closeLoadingDialog();
            // Navigation needs a success, a pay tag equal to CaseBean's class name and this class
            // as the originator. A successful payment started on another screen falls into the
            // else branch, where the failure check is false, so nothing happens.
            if (isSuc && CaseBean.class.getName().equals(PayManager.payTag)) {
                if (CaseBrainstormingUI.class.getName().equals(PayManager.payClassName)) {
                    Log.i("intentTest", "来自CaseBrainstormingUI的跳转"+PayManager.orderId);
                    // Any open details screen is finished first, so the one started below shows
                    // the new order id.
                    AppManager.finishActivity(CaseDetailsUI.class);
                    Intent intent = new Intent(CaseBrainstormingUI.this, CaseDetailsUI.class);
                    intent.putExtra("SYNERGY_ID", PayManager.orderId);
                    startActivity(intent);
                }
            } else {
                // Only failures of payments started from this screen show the toast.
                if (!isSuc && CaseBrainstormingUI.class.getName().equals(PayManager.payClassName)) {
                    showToast("支付失败");
                }
            }


        }

        @Override
        public void paying(String errorInfo) {
            closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            closeLoadingDialog();
        }
    };

    @Subscribe
    public void onEventMainThread(EventCase ec) {
        // DOCTOR_RESET moves to page 1, and the page listener then selects the "我的" tab.
        if (ec.type == EventCase.Type.DOCTOR_RESET) {
            viewpager.setCurrentItem(1);
        }
    }

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // The page changes without animation, then the event is passed to that position's
            // fragment.
            viewpager.setCurrentItem(position, false);
            // Each fragment from the adapter must implement OnTabSelectedListener, or this cast
            // throws ClassCastException.
            TabLayout.OnTabSelectedListener fm = (TabLayout.OnTabSelectedListener) fmAdapter.getFragment(position);
            fm.onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            // Unselect and reselect are passed on in the same way and carry the same cast
            // requirement.
            int position = tab.getPosition();
            ((TabLayout.OnTabSelectedListener) fmAdapter.getFragment(position)).onTabUnselected(tab);

        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            ((TabLayout.OnTabSelectedListener) fmAdapter.getFragment(position)).onTabReselected(tab);
        }
    };
}
