package cn.melbelia.account;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import cn.melbelia.TestApp;

/** What the account tests do on a screen's views. */
final class Screens {
    private Screens() {
    }

    /**
     * Taps a view. ButterKnife's click handlers take one click until the main looper runs their
     * re-enable task, which a test that ended right after a click leaves unrun: it is set back here.
     */
    static void click(Activity screen, int id) throws Exception {
        TestApp.enableClicks();
        screen.findViewById(id).performClick();
    }

    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
