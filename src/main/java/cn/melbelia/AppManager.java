package cn.melbelia;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open screens. BaseUI adds each screen in onCreate and removes it in onDestroy.
 */
public class AppManager {
    private static final List<Activity> activitys = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (activity != null && !activitys.contains(activity)) {
            activitys.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activitys.remove(activity);
    }

    /**
     * A copy, so the caller may finish the screens while walking through it.
     */
    public static List<Activity> getActivitys() {
        return new ArrayList<>(activitys);
    }

    /**
     * Finishes every open screen of that class.
     */
    public static void finishActivity(Class<?> cls) {
        for (Activity activity : getActivitys()) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /**
     * The versionName of the manifest, or "" if it cannot be read.
     */
    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * True when the app is built debuggable.
     */
    public static boolean isDebug() {
        Context context = MyApplication.getContext();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
