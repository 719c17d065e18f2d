/*
 * Posts four kinds of notifications (case, forum, column, system), each under its own fixed id and
 * broadcast action. Each public method bumps its kind's static counter, picks the text and passes
 * it to show(), which builds and posts the notification with a PendingIntent that broadcasts the
 * action on tap. Because the id is fixed per kind, a later message replaces the earlier one
 * instead of stacking, so the counter turns the text into a running total. clean cancels the four
 * ids plus one more, but it leaves the counters as they are.
 */
package cn.melbelia.manager;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import cn.talvorix.app.doctor.R;

/**
 * 通知管理
 */

public class NotificationManager {
    /**
     * Broadcast actions sent when a notification is tapped, so a receiver must register for these
     * same strings.
     */
    public static final String CASE_NOTIFICATION = "CASE_NOTIFICATION";
    public static final String BBS_NOTIFICATION = "BBS_NOTIFICATION";
    public static final String TRAIN_NOTIFICATION = "TRAIN_NOTIFICATION";
    public static final String SYSTEM_NOTIFICATION = "SYSTEM_NOTIFICATION";


    /**
     * One id per kind: notify with the same id updates the shown notification in place, and clean
     * cancels by these ids.
     */
    public static final int CASE_NOTIFICATION_ID = 101;
    public static final int BBS_NOTIFICATION_ID = 102;
    public static final int TRAIN_NOTIFICATION_ID = 103;
    public static final int SYSTEM_NOTIFICATION_ID = 104;


    /**
     * Running totals per kind, shared by every caller as static state; this class only increments
     * them, and clean does not zero them.
     */
    public static int case_notification_num = 0;
    public static int bbs_notification_num = 0;
    public static int train_notification_num = 0;
    public static int system_notification_num = 0;


    /**
     * Counts first, then picks the text: the first message keeps content, or uses a one-message
     * default if content is null; from the second on, content is dropped for a count, e.g. the
     * third call shows 您收到3条病例消息.
     */
    public static void showCaseNotification(Context context, String content) {

        Intent resultIntent = new Intent(CASE_NOTIFICATION);

        case_notification_num++;

        if (case_notification_num > 1) {
            content = String.format("您收到%s条病例消息", case_notification_num);
        } else {
            if (content == null)
                content = "您收到1条病例消息";
        }

        show(context, false, CASE_NOTIFICATION_ID, "病例消息", content, resultIntent);
    }

    /**
     * Same flow as the case method, using the forum counter, id, action and title.
     */
    public static void showBBSNotification(Context context, String content) {


        Intent resultIntent = new Intent(BBS_NOTIFICATION);
        bbs_notification_num++;

        if (bbs_notification_num > 1) {
            content = String.format("您收到%s条论坛消息", bbs_notification_num);
        } else {
            if (content == null)
                content = "您收到1条论坛消息";
        }

        show(context, false, BBS_NOTIFICATION_ID, "论坛消息", content, resultIntent);
    }


    /**
     * Same flow as the case method, using the column counter, id, action and title.
     */
    public static void showTrainNotification(Context context, String content) {

        Intent resultIntent = new Intent(TRAIN_NOTIFICATION);

        train_notification_num++;
        if (train_notification_num > 1) {
            content = String.format("您收到%s条专栏消息", train_notification_num);
        } else {
            if (content == null)
                content = "您收到1条专栏消息";
        }

        show(context, false, TRAIN_NOTIFICATION_ID, "专栏消息", content, resultIntent);
    }


    /**
     * Same flow as the case method, using the system counter, id, action and title.
     */
    public static void showSystemNotification(Context context, String content) {

        Intent resultIntent = new Intent(SYSTEM_NOTIFICATION);

        system_notification_num++;
        if (system_notification_num > 1) {
            content = String.format("您收到%s条系统消息", system_notification_num);
        } else {
            if (content == null)
                content = "您收到1条系统消息";
        }

        show(context, false, SYSTEM_NOTIFICATION_ID, "系统消息", content, resultIntent);
    }

    /**
     * Does nothing when silent is true; every caller here passes false.
     */
    private static void show(Context context, boolean silent, int id, String title, CharSequence content, Intent intent) {

        if (!silent) {
            android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // All kinds use request code 0 but still get separate PendingIntents because their
            // actions differ; FLAG_UPDATE_CURRENT reuses an existing one and replaces its extras.
            PendingIntent resultPendingIntent = PendingIntent.getBroadcast(
                    context.getApplicationContext(),
                    0,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            Notification.Builder builder = new Notification.Builder(context);
            builder.setSmallIcon(R.mipmap.logo_notification);
            builder.setContentTitle(title);
            builder.setContentText(content);
            builder.setContentIntent(resultPendingIntent);
            builder.setAutoCancel(true);
            builder.setVibrate(new long[]{0, 180, 80, 120});//等待0，震动180，等待80，震动120
            builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
            manager.notify(id, builder.build());
        }
    }


    public static void clean(Context context) {
        android.app.NotificationManager manager = (android.app.NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // If the service lookup returns null, nothing is cancelled.
        if (manager != null) {
            manager.cancel(CASE_NOTIFICATION_ID);
            manager.cancel(BBS_NOTIFICATION_ID);
            manager.cancel(TRAIN_NOTIFICATION_ID);
            manager.cancel(SYSTEM_NOTIFICATION_ID);
            // Also cancels id 341, which is none of the four ids above.
            manager.cancel(341);
        }

    }

}
