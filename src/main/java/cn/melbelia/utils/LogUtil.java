/*
 * Error logging through Android's Log; a null message logs as "null".
 */
package cn.melbelia.utils;

import android.util.Log;

/**
 * Log wrapper.
 */
public class LogUtil {

    public static void e(String tag, String msg) {
        Log.e(tag, msg == null ? "null" : msg);
    }
}
