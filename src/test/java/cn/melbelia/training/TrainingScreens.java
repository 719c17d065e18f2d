/*
 * Static helpers that the Robolectric training tests inherit: they open screens, click, hand an
 * activity result back, type a pay password and read lists as plain text. Reading is built on
 * collect, which walks the view tree depth-first to gather the ListViews of a window or the
 * TextViews of a row. rows renders each adapter position through a fresh getView, and texts joins
 * the visible texts of that row, so tests can assert on strings. open uses lists and rows to wait
 * until an article has loaded, and the @After logout runs after each test of every subclass.
 */
package cn.melbelia.training;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import cn.melbelia.TestApp;
import cn.melbelia.ui.TrainingArticleDetailsUI;
import cn.talvorix.app.doctor.R;

/** What the training tests share: reading lists and texts, clicks, opening an article, results. */
@RunWith(RobolectricTestRunner.class)
public abstract class TrainingScreens {
    /**
     * Logs the IM SDK out with no callback after each test, so the sign-in of one test is not kept
     * for the next.
     */
    @After
    public void logout() {
        TIMManager.getInstance().logout(null);
    }

    /**
     * An explicit intent built on the Robolectric application context, for screens started from
     * outside any activity.
     */
    static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    static TrainingArticleDetailsUI open(String articleId) throws Exception {
        TrainingArticleDetailsUI details = TestApp.start(TrainingArticleDetailsUI.class,
                intent(TrainingArticleDetailsUI.class).putExtra("ARTICLE_ID", articleId));
        // Waits for the footer to show and for the first ListView of the window to have a row
        // containing 阅读, so the caller gets the article's content and not an empty layout.
        TestApp.waitUntil(() -> details.findViewById(R.id.footerLayout).isShown() && rows(lists(details)[0]).contains("阅读"));
        return details;
    }

    /** A click, then the main looper runs (ButterKnife ignores a second click in the same turn). */
    static void click(View view) {
        view.performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Hands the result a finished screen set back to the screen that opened it for a result. */
    static void returnResult(Activity to, Activity from) {
        // Calls onActivityResult by reflection because Activity declares it protected. It passes
        // request code 1, the result code that the finished screen set (read through its shadow)
        // and a null Intent, so a screen that reads result extras gets none.
        ReflectionHelpers.callInstanceMethod(to, "onActivityResult", ClassParameter.from(int.class, 1),
                ClassParameter.from(int.class, Shadows.shadowOf(from).getResultCode()), ClassParameter.from(Intent.class, null));
    }

    /** Types the pay password 123456 on the keypad of the pay password dialog, then 完成. */
    static void payPassword() throws Exception {
        // The dialog can open only after an asynchronous step, so this waits until the latest
        // dialog is showing and holds the keypad grid.
        TestApp.waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.gvKeypad) != null);
        GridView keypad = ShadowDialog.getLatestDialog().findViewById(R.id.gvKeypad);
        // Positions 0 to 5 stand for the digits of 123456 and position 11 is 完成. Each key is a
        // fresh adapter view whose rl_main child is clicked.
        for (int key : new int[]{0, 1, 2, 3, 4, 5, 11}) {
            click(keypad.getAdapter().getView(key, null, keypad).findViewById(R.id.rl_main));
        }
    }

    /**
     * Depth-first order, so index 0 is the first ListView in layout order, which is the one open()
     * reads.
     */
    static ListView[] lists(Activity ui) {
        List<ListView> found = new ArrayList<>();
        collect(ui.getWindow().getDecorView(), ListView.class, found);
        return found.toArray(new ListView[0]);
    }

    /**
     * Returns the first list whose rendered rows contain the text as a substring, or null if no
     * list does.
     */
    static ListView listWith(Activity ui, String text) {
        for (ListView list : lists(ui)) {
            if (rows(list).contains(text)) return list;
        }
        return null;
    }

    /**
     * Pre-order: a matching view is added before its children, and a matching ViewGroup is still
     * searched, so nested matches are found too.
     */
    static <T> void collect(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) found.add(type.cast(view));
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), type, found);
        }
    }

    /**
     * Passing no convertView makes the adapter build a new row that is not attached to the list.
     * With header views the list's adapter includes the headers, so position 0 can be a header.
     */
    static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Each row of the list (headers included) as its shown texts joined by spaces, one row a line. */
    static String rows(ListView list) {
        StringBuilder text = new StringBuilder();
        // A null adapter gives an empty string instead of an exception. For example, rows "A B"
        // and "C" give "A B\nC\n", which ends in a newline.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            text.append(texts(row(list, i)).trim()).append('\n');
        }
        return text.toString();
    }

    static String texts(View view) {
        List<TextView> found = new ArrayList<>();
        collect(view, TextView.class, found);
        StringBuilder text = new StringBuilder();
        for (TextView textView : found) {
            // Only the TextView's own visibility is checked, so a visible TextView inside a GONE
            // parent is still included.
            if (textView.getVisibility() == View.VISIBLE) text.append(textView.getText()).append(' ');
        }
        return text.toString();
    }

    static String text(View view) {
        // Throws ClassCastException if the view is not a TextView.
        return ((TextView) view).getText().toString();
    }

    static <T> T last(List<T> rows) {
        // An empty list throws, because index -1 is out of range.
        return rows.get(rows.size() - 1);
    }
}
