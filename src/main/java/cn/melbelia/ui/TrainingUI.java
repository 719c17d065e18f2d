package cn.melbelia.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.bean.EventPushArticle;
import cn.melbelia.bean.EventPushPost;
import cn.melbelia.bean.TrainingCollegeBean;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.fragment.TrainingCollegeFm;
import cn.melbelia.fragment.TrainingFavoritesFm;
import cn.melbelia.fragment.TrainingTeacherFm;
import cn.melbelia.manager.PayManager;
import cn.talvorix.app.doctor.R;

import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Three tabs backed by TrainingCollegeFm, TrainingTeacherFm and TrainingFavoritesFm in that order.
 * A tab's index is also its pager page.
 */
public class TrainingUI extends ActionBarUI {

    /**
     * Intent extra for the opening page. Only DEFAULT_TEACHER (1) changes it; any other value
     * stays on page 0.
     */
    public static final String DEFAULT_SELECT = "DEFAULT_SELECT";
    public static final int DEFAULT_TEACHER = 1;
    private BadgeView rightMsg;
    @BindView(R.id.tabLayout)
    TabLayout tabLayout;
    @BindView(R.id.viewpager)
    ViewPager viewpager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setActionBarLayout(R.layout.title_theme2);
        setContentView(R.layout.ui_tab_pull);
        ButterKnife.bind(this);
        showBack(true, 0);
        showTitle(true, "星禾培训");
        showActionBarLine(true);
        findActionbarView(R.id.rightMsg).setOnClickListener(titleClick);
        findActionbarView(R.id.rightShare).setOnClickListener(titleClick);
        tabLayout.addTab(tabLayout.newTab().setText("学院"));
        tabLayout.addTab(tabLayout.newTab().setText("专家"));
        tabLayout.addTab(tabLayout.newTab().setText("收藏"));
        tabLayout.addOnTabSelectedListener(tabListener);
        List<Fragment> tabFragments = new ArrayList<>();
        tabFragments.add(new TrainingCollegeFm());
        tabFragments.add(new TrainingTeacherFm());
        tabFragments.add(new TrainingFavoritesFm());
        fmAdapter = new HomeAdapter(getSupportFragmentManager(), tabFragments);
        // Keeps the tabs in step with pager swipes. Tab taps drive the pager through tabListener.
        viewpager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        viewpager.setAdapter(fmAdapter);
        EventBus.getDefault().register(this);
        // Calls the handler directly so the badge is created at start with the event's unread
        // count.
        onEventMainThread(new EventPushArticle(EventPushArticle.Type.NEW_MSG));
        int defaultSelect = getIntent().getIntExtra(DEFAULT_SELECT, 0);
        if (defaultSelect == DEFAULT_TEACHER) {
            viewpager.setCurrentItem(DEFAULT_TEACHER, false);
        }
        // Removed in onDestroy, matching the EventBus registration.
        PayManager.addListener(payResultListener);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        PayManager.removeListener(payResultListener);
        super.onDestroy();
    }

    @Subscribe
    public void onEventMainThread(EventPushArticle msg) {
        setMsgNum(msg.unReadCount);
    }

    @Subscribe
    public void onEventMainThread(EventPushPost msg) {
        setMsgNum(NoticeHelper.getInstance().getArticleMsgNoticeCount());
    }

    private PayManager.PayResultListener payResultListener = new PayManager.PayResultListener() {
        @Override
        public void payResult(boolean success, PayManager.PayMethod method, String s) {
            closeLoadingDialog();
            // Opens the article only for a successful College payment started from this class.
            // PayManager.orderId is used as the article id.
            if (success && TrainingCollegeBean.College.class.getName().equals(PayManager.payTag)) {
                if (TrainingUI.class.getName().equals(PayManager.payClassName)) {
                    Intent intent = new Intent(TrainingUI.this, TrainingArticleDetailsUI.class);
                    intent.putExtra("ARTICLE_ID", PayManager.orderId);
                    startActivity(intent);
                }
            } else if (!success) {
                if (TrainingUI.class.getName().equals(PayManager.payClassName)) {
                    showToast("支付失败");
                }
            }
        }

        @Override
        public void paying(String s) {
            // The loading dialog is closed whatever the payment outcome.
            closeLoadingDialog();
        }

        @Override
        public void payCancel() {
            closeLoadingDialog();
        }
    };

    /**
     * The badge is created once, on the first call, and attached to the message button in the
     * action bar.
     */
    private void setMsgNum(int unreadCount) {
        if (rightMsg == null) {
            rightMsg = new BadgeView(this);
            rightMsg.setTargetView(findActionbarView(R.id.rightMsg));
            rightMsg.setBackground(20, Color.parseColor("#3facde"));
            rightMsg.setBadgeGravity(Gravity.TOP | Gravity.RIGHT);
            rightMsg.setBadgeMargin(0, 10, 10, 0);
        }
        // Counts over 99 are capped for display: 150 shows "99+", 7 shows "7", 0 shows "0".
        String num = unreadCount > 99 ? "99+" : unreadCount + "";
        rightMsg.setText(num);
    }

    private HomeAdapter fmAdapter;

    private TabLayout.OnTabSelectedListener tabListener = new TabLayout.OnTabSelectedListener() {
        @Override
        public void onTabSelected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            // false switches pages without the scroll animation.
            viewpager.setCurrentItem(position, false);
            // Each tab fragment must implement TabLayout.OnTabSelectedListener, or these casts
            // throw.
            Object fm = fmAdapter.getFragment(position);
            ((TabLayout.OnTabSelectedListener) fm).onTabSelected(tab);
        }

        @Override
        public void onTabUnselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            Object fm = fmAdapter.getFragment(position);
            ((TabLayout.OnTabSelectedListener) fm).onTabUnselected(tab);
        }

        @Override
        public void onTabReselected(TabLayout.Tab tab) {
            int position = tab.getPosition();
            Object fm = fmAdapter.getFragment(position);
            ((TabLayout.OnTabSelectedListener) fm).onTabReselected(tab);
        }
    };

    private View.OnClickListener titleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rightMsg:
                    openUI(TrainingMsgUI.class);
                    break;
                case R.id.rightShare:
                    showShareDialog();
                    break;
            }
        }
    };
}
