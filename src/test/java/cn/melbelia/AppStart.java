/*
 * Walks the app's first screens on the JVM. ApiServer.start runs before anything else. Each step
 * idles the main looper, captures the screen, and moves on to whichever activity that screen
 * started. When a screen starts nothing, the first child of its viewPager is clicked once to move
 * on. Steps share nothing except the started Intent, which is handed to the next activity.
 */
package cn.melbelia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

import cn.melbelia.ui.WelcomeUI;
import stubserver.ApiServer;

/**
 * The start: runs the stand-in server, launches the launcher screen on Robolectric, then follows the
 * screens it opens; each one is saved to target/screens/ and its texts are printed.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        ApiServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // These permissions are granted up front, so screens that check them at start-up find them
        // already granted.
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        Activity screen = Robolectric.buildActivity(WelcomeUI.class).setup().get();
        // At most five screens are visited, and the walk stops early as soon as a step finds no
        // next screen.
        for (int step = 1; screen != null && step <= 5; step++) {
            // Runs main-thread work that is already queued, so the capture shows its results.
            ShadowLooper.idleMainLooper();
            show(step, screen);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next == null) {
                // This fallback is for a screen that started nothing by itself: the first pager
                // child is clicked, then the started intent is read again.
                View page = screen.findViewById(cn.talvorix.app.doctor.R.id.viewPager);
                if (page instanceof ViewGroup && ((ViewGroup) page).getChildCount() > 0) {
                    ((ViewGroup) page).getChildAt(0).performClick();
                    next = Shadows.shadowOf(screen).getNextStartedActivity();
                }
            }
            // The next activity is built from the intent's class name and receives the intent
            // itself, so the extras set by the previous screen reach it.
            screen = next == null ? null : (Activity) Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
    }

    private static void show(int step, Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        // Every screen is laid out at a fixed 1080x1920 pixels, independent of the device
        // configuration, so all images have the same size.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The first step, for example, gives 1_WelcomeUI.png. The step prefix keeps a screen that
        // is visited twice from overwriting its earlier image.
        File file = new File(dir, step + "_" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + file + "):" + texts);
    }

    private static void collect(View view, StringBuilder texts) {
        // A view that is not VISIBLE is skipped together with all its children, and empty
        // TextViews add nothing, so only shown text is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
