/*
 * Base class for the forum tests, run under Robolectric. It has helpers that read list rows
 * through the adapter, click and pull views, seed and count rows in the stub server's store, and
 * post forms to that server as another doctor's app would. The row helpers take data positions and
 * add the list's header count themselves, so callers never count headers. After each test the IM
 * session is logged out, so no IM login carries over into the next test.
 */
package cn.melbelia.bbs;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.tencent.imsdk.*;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.*;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;

import static cn.melbelia.TestApp.*;
import cn.melbelia.ui.*;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;
import stubserver.Store;

import static org.junit.Assert.*;

/** Base of the forum tests: IM logout after each, and helpers for lists, clicks, pulls and the server. */
@RunWith(RobolectricTestRunner.class)
public abstract class BbsScreens {
    /**
     * Runs after every test of each subclass. A null callback is passed, so nothing waits for the
     * logout's result.
     */
    @After
    public void logOut() {
        TIMManager.getInstance().logout(null);
    }

    static Store store() {
        // The store of the running stub server. Tests seed it directly and read it to check what
        // the app sent.
        return ApiServer.get().store;
    }

    /** The list inside the pull-to-refresh widget of that id. */
    static ListView list(View root, int id) {
        // Unwraps the pull-to-refresh widget to get its inner list. If the id names some other
        // kind of view, the cast fails.
        return (ListView) ((PullToRefreshBase<?>) root.findViewById(id)).getRefreshableView();
    }

    static ListView list(Activity screen, int id) {
        // Searches from the decor view, so ids anywhere in the window are found.
        return list(screen.getWindow().getDecorView(), id);
    }

    static int rows(ListView list) {
        // Counts data rows only. The adapter a list wraps also counts its headers and footers, so
        // 12 adapter items with 1 header and 1 footer give 10. With no adapter yet the result is
        // 0, so polling callers simply wait.
        ListAdapter adapter = list.getAdapter();
        return adapter == null ? 0 : adapter.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The row view the list shows at a data position (past any header). */
    static View row(ListView list, int position) {
        // Builds a fresh row through the adapter instead of reading a laid-out child. This works
        // for rows that are off screen and reflects the adapter's data at the moment of each call.
        // Data position 0 maps to adapter index headers + 0.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, new FrameLayout(list.getContext()));
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** Clicks a view bound by ButterKnife, whose listener takes one click per looper turn. */
    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs the queued task that lets the next click through, so
        // back-to-back calls each reach the handler.
        ShadowLooper.idleMainLooper();
    }

    /** The screen the activity started last, checked to be of that class. */
    static Intent opened(Activity from, Class<?> screen) {
        // Takes the next started intent from the shadow's queue, so each call consumes one start.
        // If nothing was started, the intent is null and the next line throws.
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The first view under root of that class or showing exactly that text, or null. */
    static View find(View root, Object classOrText) {
        // With a Class, any instance matches. Otherwise only a TextView whose whole text equals
        // the string matches. The root is tested before its children, so the first match in
        // depth-first pre-order wins.
        if (classOrText instanceof Class ? ((Class<?>) classOrText).isInstance(root)
                : root instanceof TextView && classOrText.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The ViewGroup test in the loop condition makes a leaf view run no iterations.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), classOrText);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger pull on the widget around the list: down, or up (load more). */
    static void pull(View list, boolean up) {
        View widget = widget(list);
        // Forces a 720 by 100000 layout, so the touch points below fall inside the widget even if
        // nothing has laid it out yet.
        widget.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        widget.layout(0, 0, 720, 100000);
        long t = SystemClock.uptimeMillis();
        // A pull up drags from 90000 to 80000 and a pull down from 100 to 10100, a 10000-pixel
        // drag either way.
        float from = up ? 90000 : 100;
        float to = up ? 80000 : 10100;
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        // Four events: down at from, a move to the midpoint (5100 for a pull down), a move to the
        // end, then up at the end.
        float[] ys = {from, (from + to) / 2, to, to};
        for (int i = 0; i < 4; i++) {
            // Each event is stamped 10 ms after the previous one, from the same down time t.
            widget.onTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
    }

    static PullToRefreshBase<?> widget(View list) {
        View widget = list;
        // The view must sit inside a pull-to-refresh widget, because the loop has no other stop.
        while (!(widget instanceof PullToRefreshBase)) {
            widget = (View) widget.getParent();
        }
        return (PullToRefreshBase<?>) widget;
    }

    static int count(String table, String column, Object value, int doctorId) {
        int n = 0;
        // Counts rows whose column equals value and whose doctorId, read through Store.text, has
        // the same text as the given id.
        for (Map<String, Object> row : store().findAll(table, column, value)) {
            n += String.valueOf(doctorId).equals(Store.text(row.get("doctorId"))) ? 1 : 0;
        }
        return n;
    }

    /** Adds a post of the doctor to a forum, as if published earlier. */
    static Map<String, Object> post(int bbsId, int doctorId, String title, String type, long time) {
        // The content is the title wrapped in a paragraph, status and hide are "0", hits start at
        // 0, and both the creation and last-reply times are the given time.
        return store().insert("posts", Store.row("bbsId", bbsId, "doctorId", doctorId, "title", title, "content", "<p>" + title + "</p>",
                "images", new ArrayList<Object>(), "type", type, "status", "0", "hide", "0", "hits", 0, "_time", time, "_lastReply", time));
    }

    static Map<String, Object> newest() {
        // The last row of the posts table. Tests read it right after a publish to check the post
        // just sent.
        return store().table("posts").get(store().table("posts").size() - 1);
    }

    static String photo(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40x30 JPEG at quality 90 into the app cache dir, so code that decodes
            // or uploads the path gets a valid image.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getPath();
    }

    /** What another doctor's app sends (form fields in pairs). */
    static void send(String route, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Joins pairs as name=value with &, URL-encoding values only. For example,
        // ("doctorId","4","postId","9") gives doctorId=4&postId=9. An odd count of fields throws
        // an index error.
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
        }
        HttpURLConnection http = (HttpURLConnection) new URL(ApiServer.get().address() + "/xietong/api/" + route).openConnection();
        // Enabling output and writing a body makes the connection send a POST.
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request and waits for the reply. The body is then
        // closed unread.
        assertEquals(200, http.getResponseCode());
        http.getInputStream().close();
    }

    static BBSDetailsUI forum(String bbsId, boolean follows) throws Exception {
        final BBSDetailsUI forum = start(BBSDetailsUI.class, new Intent().putExtra("BBS_ID", bbsId).putExtra("guanzhu", follows));
        // Returns only once the screen has loaded its forum bean, so the header is filled when the
        // caller reads it.
        waitUntil(() -> forum.bean != null);
        return forum;
    }

    /** The list of the forum's tab of that fragment class. */
    static ListView tab(BBSDetailsUI forum, Class<?> tab) throws Exception {
        // Waits for both the fragment and its view, since neither may exist yet right after the
        // screen starts.
        waitUntil(() -> fragment(forum, tab) != null && fragment(forum, tab).getView() != null);
        return list(fragment(forum, tab).getView(), R.id.listview);
    }

    private static Fragment fragment(BBSDetailsUI forum, Class<?> tab) {
        // Returns the first fragment of that class the support manager holds, or null if there is
        // none yet.
        for (Fragment fragment : forum.getSupportFragmentManager().getFragments()) {
            if (tab.isInstance(fragment)) {
                return fragment;
            }
        }
        return null;
    }
}
