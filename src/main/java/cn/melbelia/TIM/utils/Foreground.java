package cn.melbelia.TIM.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether the app is in the foreground, that is whether one of its activities is started.
 * MyApplication calls init(this) once; PushUtil asks get().isForeground().
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground instance;

    private int started;
    private Application registered;

    public static Foreground init(Application application) {
        Foreground foreground = get();
        // Counted per application: a new one (as each Robolectric test makes) starts with none started.
        if (foreground.registered != application) {
            application.registerActivityLifecycleCallbacks(foreground);
            foreground.registered = application;
            foreground.started = 0;
        }
        return foreground;
    }

    /**
     * The tracker made by init. Before init nothing is tracked, and the app counts as being in
     * the background.
     */
    public static Foreground get() {
        if (instance == null) {
            instance = new Foreground();
        }
        return instance;
    }

    public boolean isForeground() {
        return started > 0;
    }

    public boolean isBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (started > 0) {
            started--;
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
