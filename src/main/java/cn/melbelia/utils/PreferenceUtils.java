/*
 * Reads and writes string and boolean values in the default SharedPreferences, which every method
 * reaches through getPrefs. Writes use apply, so a read made right afterwards already sees the new
 * value in memory while saving to disk happens in the background.
 */
package cn.melbelia.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default SharedPreferences.
 */
public class PreferenceUtils {

    /**
     * Using the application context means that any context passed in, whether an activity or a
     * service, resolves to the same default preferences file.
     */
    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static String getPrefString(Context context, String key, String defaultValue) {
        return getPrefs(context).getString(key, defaultValue);
    }

    /**
     * A null value removes the key, so a later read gives the default again.
     */
    public static void setPrefString(Context context, String key, String value) {
        if (value == null) {
            getPrefs(context).edit().remove(key).apply();
        } else {
            getPrefs(context).edit().putString(key, value).apply();
        }
    }

    public static boolean getPrefBoolean(Context context, String key, boolean defaultValue) {
        return getPrefs(context).getBoolean(key, defaultValue);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }
}
