/*
 * Stand-in for the Getui push SDK (com.igexin.sdk), which no registry serves: see PushManager.
 */
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** The push service an app names in PushManager.initialize; nothing runs in it here. */
public class PushService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
