/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves. PushManager keeps the
 * registered service classes and this process's client id (cid); the stand-in backend hands it the
 * payloads of notices for the doctor whose device is bound to that cid (PushManager.deliver, stand-in
 * only), and it delivers them to the registered GTIntentService subclass on the main thread.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.util.UUID;

public class PushManager {
    /** The app id the stand-in reports in messages. */
    public static final String APP_ID = "standin-getui-appid";

    private static final PushManager INSTANCE = new PushManager();

    private static volatile Context appContext;
    private static volatile String clientId;
    private static volatile Class<? extends Service> pushServiceClass;
    private static volatile Class<? extends GTIntentService> intentServiceClass;

    private PushManager() {
    }

    public static PushManager getInstance() {
        return INSTANCE;
    }

    /**
     * Starts push: this process gets its client id (made once, then kept). When an intent
     * service is already registered it hears onReceiveClientId.
     */
    public <T extends Service> void initialize(Context context, Class<T> userServiceClass) {
        pushServiceClass = userServiceClass;
        initialize(context);
    }

    public void initialize(Context context) {
        boolean fresh;
        synchronized (PushManager.class) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
            fresh = clientId == null;
            if (fresh) {
                clientId = UUID.randomUUID().toString().replace("-", "");
            }
        }
        if (fresh && intentServiceClass != null) {
            announce();
        }
    }

    /** Registers the service that receives push events; once initialized it hears onReceiveClientId. */
    public <T extends GTIntentService> void registerPushIntentService(Context context, Class<T> userIntentServiceClass) {
        intentServiceClass = userIntentServiceClass;
        if (appContext == null && context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        if (clientId != null) {
            announce();
        }
    }

    /** This process's client id once initialize ran, else null. */
    public String getClientid(Context context) {
        return clientId;
    }

    /** Accepted (true) once initialized, for a message that has a task and message id. */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        return clientId != null && taskid != null && messageid != null;
    }

    /** Tells the registered intent service its pid, client id and online state. */
    private static void announce() {
        final String cid = clientId;
        onService(service -> {
            service.onReceiveServicePid(appContext, Process.myPid());
            service.onReceiveClientId(appContext, cid);
            service.onReceiveOnlineState(appContext, true);
        });
    }

    private interface Call {
        void on(GTIntentService service);
    }

    /** On the main thread: a new instance of the registered intent service, attached, gets call. */
    private static void onService(final Call call) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Class<? extends GTIntentService> cls = intentServiceClass;
            Context context = appContext;
            if (cls == null || context == null) {
                return;
            }
            GTIntentService service;
            try {
                service = cls.newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("cannot make " + cls.getName(), e);
            }
            service.attach(context);
            call.on(service);
        });
    }

    /**
     * Stand-in only (any thread): a transmit message with payload for clientId. When clientId is
     * this process's client id and an intent service is registered, a new instance of that service
     * gets onReceiveMessageData(applicationContext, msg) on the main thread, and this returns true;
     * else nothing happens and this returns false.
     */
    public static boolean deliver(String clientId, byte[] payload) {
        final String cid = PushManager.clientId;
        if (cid == null || !cid.equals(clientId) || intentServiceClass == null || appContext == null) {
            return false;
        }
        final GTTransmitMessage msg = new GTTransmitMessage();
        msg.setAppid(APP_ID);
        msg.setClientId(cid);
        msg.setPkgName(appContext.getPackageName());
        msg.setTaskId("task-" + UUID.randomUUID().toString().replace("-", ""));
        msg.setMessageId("msg-" + UUID.randomUUID().toString().replace("-", ""));
        msg.setPayload(payload == null ? new byte[0] : payload.clone());
        onService(service -> service.onReceiveMessageData(appContext, msg));
        return true;
    }

    /** Stand-in only: forgets the client id, context and registered classes (for tests). */
    public static void reset() {
        synchronized (PushManager.class) {
            appContext = null;
            clientId = null;
            pushServiceClass = null;
            intentServiceClass = null;
        }
    }
}
