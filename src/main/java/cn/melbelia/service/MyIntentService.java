/*
 * Receives push callbacks from the GeTui SDK. Transmitted message payloads are parsed as Notice
 * JSON and routed by noticeType. Most types are saved through NoticeHelper, then a system
 * notification is shown and an EventBus event is posted for open screens. Those UI steps are
 * posted to a main-looper Handler. Command results for tag setting and feedback are decoded only
 * to be logged, and the remaining SDK callbacks just log in debug builds or do nothing.
 */
package cn.melbelia.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.melbelia.AppManager;
import cn.melbelia.MyApplication;
import cn.melbelia.bean.EventPost;
import cn.melbelia.bean.EventPushArticle;
import cn.melbelia.bean.EventPushCase;
import cn.melbelia.bean.EventPushFriend;
import cn.melbelia.bean.EventPushPost;
import cn.melbelia.bean.EventPushSystem;
import cn.melbelia.bean.Notice;
import cn.melbelia.db.NoticeHelper;
import cn.melbelia.manager.NotificationManager;
import cn.melbelia.utils.JsonUtil;
import cn.melbelia.utils.LogUtil;
import cn.melbelia.utils.PreferenceUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import org.greenrobot.eventbus.EventBus;

public class MyIntentService extends GTIntentService {

    private final String TAG = MyIntentService.class.getSimpleName();
    /**
     * Bound to the main looper, so every notification and EventBus post queued through it runs on
     * the main thread, whatever thread the SDK callback arrives on.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    @Override
    public void onReceiveServicePid(Context context, int pid) {
        if (AppManager.isDebug()) {
            LogUtil.e(TAG, String.format("onReceiveServicePid(pid = %s)", pid));
        }
    }

    @Override
    public void onReceiveClientId(final Context context, final String clientid) {
        if (AppManager.isDebug()) {
            LogUtil.e(TAG, "onReceiveClientId -> clientid = " + clientid);
        }
    }

    @Override
    public void onReceiveMessageData(final Context context, GTTransmitMessage msg) {
        // The ids read here are used only for the feedback call and the debug log below.
        String appid = msg.getAppid();
        String taskid = msg.getTaskId();
        String messageid = msg.getMessageId();
        byte[] payload = msg.getPayload();
        String pkg = msg.getPkgName();
        String cid = msg.getClientId();

        // feedback
        boolean result = PushManager.getInstance().sendFeedbackMessage(context, taskid, messageid, 90001);
        if (AppManager.isDebug()) {
            LogUtil.e(TAG, "call sendFeedbackMessage = " + (result ? "success" : "failed"));
            LogUtil.e(TAG, "onReceiveMessageData -> "
                    + "\nappid = " + appid
                    + "\ntaskid = " + taskid
                    + "\nmessageid = " + messageid
                    + "\npkg = " + pkg
                    + "\ncid = " + cid
                    + "\npayload = " + new String(payload));
        }

        // The payload bytes are decoded with the platform default charset. A payload that does not
        // parse to a Notice gives null and is dropped without any action.
        Notice notice = JsonUtil.getBean(new String(payload), Notice.class);
        if (notice != null) {

            // Type 14 is saved and announced only through an EventPost NEW_POST event; no system
            // notification is shown.
            if("14".equals(notice.noticeType)){
                Log.d("zhu","推送：NEWPOST");

                NoticeHelper.getInstance().saveNotice(notice);

                handler.post(() -> EventBus.getDefault().post(new EventPost(EventPost.Type.NEW_POST)));
            }
            else if ("3".equals(notice.noticeType) || "4".equals(notice.noticeType)) {
                // 帖子消息
                Log.d("zhu", "推送：帖子消息");

                // Saved before the Handler post, so the stored notice exists before subscribers
                // react to the event.
                NoticeHelper.getInstance().saveNotice(notice);

                handler.post(() -> {
                    NotificationManager.showBBSNotification(context, notice.message);
                    EventBus.getDefault().post(new EventPushPost(EventPushPost.Type.NEW_MSG));
                });
            }
            else if ("12".equals(notice.noticeType) || "13".equals(notice.noticeType)) {
                // 文章消息
                Log.d("zhu", "推送：文章消息");

                NoticeHelper.getInstance().saveNotice(notice);

                handler.post(() -> {
                    NotificationManager.showTrainNotification(context, notice.message);
                    EventBus.getDefault().post(new EventPushArticle(EventPushArticle.Type.NEW_MSG));
                });

            } else if ("10".equals(notice.noticeType)
                    || "11".equals(notice.noticeType)
                    || "15".equals(notice.noticeType)
                    || "16".equals(notice.noticeType)) {
                // 病例消息
                Log.d("zhu", "推送：病例消息");

                handler.post(() -> {
                    NotificationManager.showCaseNotification(context, notice.message);
                    EventBus.getDefault().post(new EventPushCase(EventPushCase.Type.NEW_MSG));
                });

            } else if ("1".equals(notice.noticeType)
                    || "2".equals(notice.noticeType)) {
                // 系统消息
                Log.d("zhu", "推送：系统消息");
                // Type 1 is tagged with the current user's id as targetId and notifies with
                // notice.content; type 2 keeps its targetId and notifies with notice.message.
                String content;
                if ("1".equals(notice.noticeType)){
                    // MyApplication.curUser must be set when a type 1 push arrives, or this
                    // dereference throws.
                    notice.targetId =  MyApplication.curUser.getId()+ "";
                    content = notice.content;
                }else {
                    content = notice.message;
                }


                NoticeHelper.getInstance().saveNotice(notice);

                String finalContent = content;
                handler.post(() -> {
                    NotificationManager.showSystemNotification(context, finalContent);
                    EventBus.getDefault().post(new EventPushSystem(EventPushSystem.Type.NEW_MSG));
                });



            } else if ("9".equals(notice.noticeType)) {
                // 好友添加申请通知
                Log.d("zhu", "推送：好友添加申请通知");

                PreferenceUtils.setPrefBoolean(context, "NEW_FRIEND_INVITED", true);

                handler.post(() -> {
                    EventBus.getDefault().post(new EventPushFriend(EventPushFriend.Type.NEW_FRIEND));
                });
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {
        if (AppManager.isDebug()) {
            LogUtil.e(TAG, "onReceiveOnlineState -> " + (online ? "online" : "offline"));
        }
    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
        if (AppManager.isDebug()) {
            LogUtil.e(TAG, "onReceiveCommandResult -> " + cmdMessage);
        }

        // The casts below depend on this action code matching the message's concrete subclass.
        int action = cmdMessage.getAction();

        // 10009: set tag result, 10006: third-party feedback
        if (action == 10009) {
            setTagResult((SetTagCmdMessage) cmdMessage);
        } else if ((action == 10006)) {
            feedbackResult((FeedbackCmdMessage) cmdMessage);
        }
    }

    /**
     * Arrival and click of SDK-displayed notifications are not handled here; the app shows its own
     * notifications from transmitted messages instead.
     */
    @Override
    public void onNotificationMessageArrived(Context context, GTNotificationMessage msg) {

    }

    @Override
    public void onNotificationMessageClicked(Context context, GTNotificationMessage msg) {

    }

    /**
     * Turns a set-tag result code into a readable text that is only written to the debug log. The
     * code string goes through Integer.valueOf, so a non-numeric code would throw
     * NumberFormatException. Codes without a case, and 20005, keep the default unknown-error text;
     * for example code 20003 yields the duplicate-tag text.
     */
    private void setTagResult(SetTagCmdMessage setTagCmdMsg){
        String sn = setTagCmdMsg.getSn();
        String code = setTagCmdMsg.getCode();

        int cal;

        cal = Integer.valueOf(code);
        String text = "设置标签失败, 未知异常";
        switch (cal) {
            case 0:
                text = "设置标签成功";
                break;
            case 20001:
                text = "设置标签失败, tag数量过大, 最大不能超过200个";
                break;
            case 20002:
                text = "设置标签失败, 频率过快, 两次间隔应大于1s且一天只能成功调用一次";
                break;
            case 20003:
                text = "设置标签失败, 标签重复";
                break;
            case 20004:
                text = "设置标签失败, 服务未初始化成功";
                break;
            case 20005:
                break;
            case 20006:
                text = "设置标签失败, tag 为空";
                break;
            case 20008:
                text = "还未登录成功";
                break;
            case 20009:
                text = "该应用已经在黑名单中,请联系售后支持!";
                break;
            case 20010:
                text = "已存 tag 超过限制";
                break;
            default:
                break;
        }

        if (AppManager.isDebug()) {
            LogUtil.e(TAG, "settag result sn = " + sn + ", code = " + code + ", text = " + text);
        }

    }

    /**
     * Collects the fields of a feedback command result purely for debug logging; nothing else is
     * done with them.
     */
    private void feedbackResult(FeedbackCmdMessage feedbackCmdMsg) {
        String appid = feedbackCmdMsg.getAppid();
        String taskid = feedbackCmdMsg.getTaskId();
        String actionid = feedbackCmdMsg.getActionId();
        String result = feedbackCmdMsg.getResult();
        long timestamp = feedbackCmdMsg.getTimeStamp();
        String cid = feedbackCmdMsg.getClientId();

        if (AppManager.isDebug()) {
            LogUtil.e(TAG, "onReceiveCommandResult -> " + "appid = " + appid + "\ntaskid = " + taskid + "\nactionid = " + actionid + "\nresult = " + result
                    + "\ncid = " + cid + "\ntimestamp = " + timestamp);
        }
    }
}
