/*
 * A ViewPager holds three fragments (HomeFm, HomeChatFm, HomeInfoFm) driven by a custom tab group,
 * and the chat tab carries an unread badge. onCreate wires the tabs, builds the pager, starts the
 * push SDK and registers on the default EventBus. Each EventUnreadnum then redraws the badge, and
 * onDestroy unregisters. Back sends the user to the launcher instead of closing, and a new intent
 * clears all notifications.
 */
package cn.melbelia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.melbelia.TIM.model.EventUnreadnum;
import cn.melbelia.adapter.HomeAdapter;
import cn.melbelia.fragment.HomeChatFm;
import cn.melbelia.fragment.HomeFm;
import cn.melbelia.fragment.HomeInfoFm;
import cn.melbelia.manager.FmManager;
import cn.melbelia.manager.NotificationManager;
import cn.melbelia.service.MyIntentService;
import cn.melbelia.service.MyPushService;
import cn.melbelia.view.HomeTabButton;
import cn.melbelia.view.HomeTabGroup;
import cn.talvorix.app.doctor.R;

import com.igexin.sdk.PushManager;
import com.jauker.widget.BadgeView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeUI extends BaseUI {


    /**
     * Page order matters: the tab listener maps tab positions onto these indexes.
     */
    private List<Fragment> fms;
    private final String tag = "app";
    HomeTabGroup tabGroup;
    HomeTabButton tabChat;
    ViewPager viewPage;


    private Handler handler = new Handler();
    /**
     * The single badge currently attached; setCountView detaches and replaces it.
     */
    private BadgeView badgeView;
    private BadgeView chatUnRead;
    private long num;

    @Override
    public void onBackPressed() {
        // Starting the launcher's home activity backgrounds the task, so back does not destroy
        // this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        startActivity(intent);
    }
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Both the system notification tray and the app's own NotificationManager are cleared when
        // the activity is brought back with a new intent.
        clearNotification();
        NotificationManager.clean(this);

    }

    private void clearNotification() {
        // 消除所有通知栏通知
        android.app.NotificationManager notificationManager = (android.app.NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_home);
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);

        tabGroup.setOnChangeListener(checkChangeListener, false);

        fms = new ArrayList<>();
        fms.add(new HomeFm());
        fms.add(new HomeChatFm());
        fms.add(new HomeInfoFm());


        HomeAdapter adapter = new HomeAdapter(getSupportFragmentManager(), fms);
        viewPage.setAdapter(adapter);


        // 初始化个推推送并注册接收消息的 IntentService
        PushManager.getInstance().initialize(this.getApplicationContext(), MyPushService.class);
        PushManager.getInstance().registerPushIntentService(this.getApplicationContext(), MyIntentService.class);

    }

    private HomeTabGroup.OnCheckedChangeListener checkChangeListener = new HomeTabGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(HomeTabButton button, boolean isChecked, int position) {
            // Tab position 1 has no page: it opens TrainingUI and returns before the checked tab
            // or the page change.
            if(position==1){
                openUI(TrainingUI.class);
                return;
            }
            tabGroup.setHomeButtonCheck(position);
            // Positions after the skipped tab shift down by one, e.g. tab 2 shows page 1
            // (HomeChatFm) and tab 3 shows page 2 (HomeInfoFm); tab 0 stays page 0.
            if(position>1){
                position-=1;
            }
            if (isChecked) {
                viewPage.setCurrentItem(position, false);
                // FmManager is told which fragment is visible by its hashCode, taken from the same
                // instance held in fms.
                FmManager.fmVisible(fms.get(position).hashCode());
                // Page 0 is laid out again when shown, and again in onActivityResult when it is
                // the current page.
                if(position==0){
                    viewPage.requestLayout();
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(viewPage.getCurrentItem()==0){
            viewPage.requestLayout();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }








    /**
     * Keeps at most one badge: the previous one is removed from its parent before a new one is
     * attached to view. Counts over 99 show "99+", e.g. 150 gives "99+" and 7 gives "7".
     */
    private BadgeView setCountView(View view, int num, int topMargin, int rightMargin) {
        //移除之前的BadgeView
        if (badgeView != null)
            ((ViewGroup) badgeView.getParent()).removeView(badgeView);
        //生成新的BadgeView
        badgeView = new BadgeView(this);
        badgeView.setBackground(20, Color.parseColor("#3facde"));
        badgeView.setBadgeGravity(Gravity.RIGHT | Gravity.TOP);
        badgeView.setBadgeMargin(0, topMargin, rightMargin, 0);
        badgeView.setText(num > 99 ? "99+" : "" + num);
        badgeView.setTargetView(view);
        return badgeView;
    }









    /**
     * Receives each EventUnreadnum posted on the default bus between registration in onCreate and
     * unregistration in onDestroy.
     */
    @Subscribe
    public void onEventMainThread(EventUnreadnum event) {
        // num keeps the latest long count; it is cast to int only for the badge.
        num = event.getNum();
        Log.i("ssss", "" + num);
        setCountView(tabChat, (int) num, 0, 20);
    }
}
