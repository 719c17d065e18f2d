/*
 * Turns incoming instant messages into a system notification while the app is in the background.
 * The single instance is created eagerly and registers itself with MessageEvent as an observer in
 * its constructor. update passes each TIMMessage payload to PushNotify, which filters out messages
 * that arrive in the foreground, that are not from chat conversations, that are sent by the user,
 * that are muted or that are custom before posting. Every notification uses one id, so a newer one
 * replaces the previous, and reset cancels it.
 */
package cn.melbelia.TIM.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.melbelia.MyApplication;
import cn.melbelia.TIM.event.MessageEvent;
import cn.melbelia.TIM.model.CustomMessage;
import cn.melbelia.TIM.model.Message;
import cn.melbelia.TIM.model.MessageFactory;
import cn.melbelia.ui.HomeUI;
import cn.talvorix.app.doctor.R;

import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMGroupReceiveMessageOpt;
import com.tencent.imsdk.TIMMessage;

import java.util.Observable;
import java.util.Observer;

/**
 * 消息推送帮助类
 */
public class PushUtil implements Observer {

    private static final String TAG = PushUtil.class.getSimpleName();
    /**
     * Built during class initialisation, so the observer registration runs once, on first access
     * to PushUtil.
     */
    private static PushUtil instance = new PushUtil();
    private static int pushNum;
    private final int pushId = 1;

    private PushUtil() {
        //注册消息监听器
        MessageEvent.getInstance().addObserver(this);
    }

    public static PushUtil getInstance() {
        return instance;
    }

    /**
     * 收到消息后的处理
     */
    private void PushNotify(TIMMessage message) {

        //消息为空不处理
        if (message == null) {
            return;
        }

        //应用在前台不处理
        if (Foreground.get().isForeground()) {
            return;
        }
        //只处理群聊和单聊消息
        if (message.getConversation().getType() != TIMConversationType.Group && message.getConversation().getType() != TIMConversationType.C2C)
            return;

        //是自己发的不处理
        if (message.isSelf()) {
            return;
        }

        //消息接收选项设置为不提示直接返回
        if (message.getRecvFlag() == TIMGroupReceiveMessageOpt.ReceiveNotNotify) {
            return;
        }

        //自定义消息不处理
        if (MessageFactory.getMessage(message) instanceof CustomMessage)
            return;


        Message imMessage = MessageFactory.getMessage(message);
        if (imMessage == null) return;

        imMessage.getSender();
        // The message summary becomes the notification body text.
        String text = imMessage.getSummary();

        Log.d(TAG, "recv msg " + text);

        NotificationManager manager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(MyApplication.getContext(), HomeUI.class);
        // CLEAR_TOP together with SINGLE_TOP brings an existing HomeUI to the front instead of
        // stacking a new copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with no flags returns any matching existing PendingIntent, so every
        // notification opens HomeUI the same way.
        PendingIntent pendingIntent = PendingIntent.getActivity(MyApplication.getContext(), 0, intent, 0);

        // Android 8.0 (API 26) and above require a channel before a notification can be shown.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // IMPORTANCE_LOW makes notifications on this channel appear without sound.
            NotificationChannel channel = new NotificationChannel("channel", "普晴医生", NotificationManager.IMPORTANCE_LOW);
            Notification notification = new Notification.Builder(MyApplication.getContext())
                    .setChannelId("channel")
                    .setContentTitle("普晴医生")
                    .setContentIntent(pendingIntent)
                    .setContentText(text)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(-1)
                    .setSmallIcon(R.mipmap.logo)
                    .build();
            // Creating a channel whose id already exists does not add a duplicate, so this can run
            // for every message.
            manager.createNotificationChannel(channel);
            manager.notify(pushId, notification);

        } else {
            NotificationCompat.Builder broadcast = new NotificationCompat.Builder(MyApplication.getContext());
            broadcast.setContentTitle("普晴医生")
                    .setContentText(text)
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(-1)
                    .setSmallIcon(R.mipmap.logo);
            Notification notification = broadcast.build();
            // Auto-cancel removes the notification when it is tapped; on this branch the flag is
            // set on the built Notification.
            notification.flags |= Notification.FLAG_AUTO_CANCEL;
            manager.notify(pushId, notification);
        }

    }

    public static void resetPushNum() {
        pushNum = 0;
    }

    //重置状态
    public void reset() {
        // Removes whatever notification is currently posted under pushId.
        NotificationManager manager = (NotificationManager) MyApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(pushId);
    }


    @Override
    public void update(Observable observable, Object data) {
        //收到新消息
        if (observable instanceof MessageEvent) {
            // Events that carry any other payload type are ignored.
            if (data instanceof TIMMessage) {
                TIMMessage message = (TIMMessage) data;
                if (message != null) {
                    PushNotify(message);
                }
            }
        }
    }
}
