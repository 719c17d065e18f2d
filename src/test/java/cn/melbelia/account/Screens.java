package cn.melbelia.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import java.lang.reflect.Field;

import butterknife.internal.DebouncingOnClickListener;

/** What the account tests do on a screen's views. */
final class Screens {
    private Screens() {
    }

    /**
     * Taps a view. ButterKnife's click handlers take one click until the main looper runs their
     * re-enable task, which a test that ended right after a click leaves unrun: it is set back here.
     */
    static void click(Activity screen, int id) throws Exception {
        enableClicks();
        screen.findViewById(id).performClick();
    }

    /** Also run after each test, so that the next one (of any area) starts with clicks taken. */
    static void enableClicks() throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
