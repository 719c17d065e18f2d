/*
 * Handles taps on the app's notifications. Each of the four known broadcast actions resets the
 * matching unread counter in NotificationManager to zero and then brings the app's launch activity
 * to the front. Other actions are ignored.
 */
package cn.melbelia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.melbelia.manager.NotificationManager;

public class MyReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // A switch on a null String throws NullPointerException, so broadcasts without an action
        // return here first.
        if (null == intent.getAction()) {
            return;
        }

        String action = intent.getAction();

        switch (action) {

            case "CASE_NOTIFICATION":
                NotificationManager.case_notification_num=0;
                goHome(context);
                break;

            case "BBS_NOTIFICATION":
                NotificationManager.bbs_notification_num=0;
                goHome(context);
                break;

            case "TRAIN_NOTIFICATION":
                NotificationManager.train_notification_num=0;
                goHome(context);
                break;


            case "SYSTEM_NOTIFICATION":
                NotificationManager.system_notification_num=0;
                goHome(context);
                break;
        }
    }

    /**
     * Starts whatever launch intent the package manager reports for this app's own package name.
     */
    private void goHome(Context context) {
        String packageName = context.getApplicationInfo().packageName;
        Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(launchIntent);
    }
}
