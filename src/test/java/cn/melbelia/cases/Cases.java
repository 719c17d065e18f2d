package cn.melbelia.cases;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Parcel;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.imsdk.TIMManager;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import cn.melbelia.TestApp;
import cn.melbelia.bean.CaseBean;
import cn.melbelia.bean.DoctorsBean;
import cn.melbelia.fragment.DoctorSelectFm;
import cn.melbelia.ui.CaseDetailsUI;
import cn.melbelia.ui.ChooseDoctorUI2;
import cn.melbelia.ui.ImageChooseUI;
import cn.talvorix.app.doctor.R;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import stubserver.ApiServer;
import stubserver.Store;

/** The case tests' helpers: the seeded doctors (stubs/seed/cases.json), screens, rows, the pay keypad, the server. */
final class Cases {
    static final String CHEN = "13900009101", ZHOU = "13900009102", WU = "13900009103", ZHENG = "13900009104";

    private Cases() {
    }

    static Store store() {
        return ApiServer.get().store;
    }

    static Map<String, Object> row(String table, Object id) {
        return store().find(table, "id", id);
    }

    static double balance(int doctorId) {
        return ((Number) store().find("balances", "doctorId", doctorId).get("amount")).doubleValue();
    }

    /** The invitation state of a doctor in a case. */
    static String invite(int caseId, int doctorId) {
        for (Map<String, Object> invite : store().findAll("case_doctors", "synergyId", caseId)) {
            if (Store.text(invite.get("doctorId")).equals("" + doctorId)) {
                return Store.text(invite.get("state"));
            }
        }
        return null;
    }

    /** The server's answer to a form POST, as the app gets it. */
    static JsonObject post(String path, String... keysAndValues) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
            form.add(keysAndValues[i], keysAndValues[i + 1]);
        }
        Request request = new Request.Builder().url(ApiServer.get().address() + "/xietong/api/" + path).post(form.build()).build();
        return new JsonParser().parse(new OkHttpClient().newCall(request).execute().body().string()).getAsJsonObject();
    }

    /** A case's status as that doctor sees it (synergy/detail.json), or the server's refusal. */
    static String status(int caseId, int doctorId) throws Exception {
        JsonObject answer = post("synergy/detail.json", "doctorId", "" + doctorId, "synergyId", "" + caseId, "type", "1");
        return answer.get("object").isJsonNull() ? answer.get("message").getAsString() : answer.getAsJsonObject("object").get("status").getAsString();
    }

    /** A case saved by CaseCreateUI's request, not yet published: its id. */
    static String saved() throws Exception {
        return post("synergy/cottoms/save.json", "departmentId", "12", "age", "60岁", "sex", "2", "fabingYanbie", "右眼", "shiliQingkL", "1.0",
                "shiliQingkR", "0.3", "buchong", "白内障", "yaoqiu", "人工晶体选择").getAsJsonObject("object").get("diagnoseId").getAsString();
    }

    /** CaseDetailsUI as the lists open it, once its case has loaded. */
    static CaseDetailsUI details(final String caseId) throws Exception {
        final CaseDetailsUI details = TestApp.start(CaseDetailsUI.class, new Intent().putExtra("SYNERGY_ID", caseId));
        TestApp.waitUntil(() -> details.findViewById(R.id.tvNum) != null && text(details, R.id.tvNum).endsWith(caseId));
        TestApp.settle();
        return details;
    }

    /** The pull list of a screen's fragment of that type (the index-th of them), once it has rows. */
    static ListView list(FragmentActivity screen, Class<?> type, int index, final int rows) throws Exception {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && index-- == 0) {
                final ListView list = ((PullToRefreshListView) fragment.getView().findViewById(R.id.listview)).getRefreshableView();
                TestApp.waitUntil(() -> list.getAdapter().getCount() > rows);
                return list;
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** A doctor tab of ChooseDoctorUI2, selected and loaded. */
    static ListView tab(ChooseDoctorUI2 choose, int index) throws Exception {
        ((TabLayout) choose.findViewById(R.id.tbItems)).getTabAt(index).select();
        return list(choose, DoctorSelectFm.class, index, 0);
    }

    /** The list row at that position (headers included), built as the list builds it. */
    static View item(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** The row of that case or doctor. */
    static View item(ListView list, String id) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof CaseBean && id.equals(((CaseBean) item).id)
                    || item instanceof DoctorsBean.Doctor && id.equals(((DoctorsBean.Doctor) item).getId())) {
                return item(list, i);
            }
        }
        throw new AssertionError("no row " + id);
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A tap, then the main looper runs (ButterKnife takes one click per turn of the looper). */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Taps a button, confirms the MessageDialog it shows and returns the screen opened then, if any. */
    static Activity confirmed(Activity screen, int button) throws Exception {
        screen.findViewById(button).performClick();
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        TestApp.settle();
        return Shadows.shadowOf(screen).peekNextStartedActivity() == null ? null : TestApp.next(screen);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types the digits on the keypad of the PayPwdDialog showing, then "完成". */
    static void typePayPassword(String digits) throws Exception {
        GridView keypad = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gvKeypad);
        for (char digit : (digits + "#").toCharArray()) {
            int position = digit == '#' ? 11 : digit == '0' ? 10 : digit - '1';
            keypad.getAdapter().getView(position, null, keypad).findViewById(R.id.rl_main).performClick();
        }
        TestApp.settle();
    }

    /** Adds a picture as the user does: the add tile, "image store", one picture in ImageChooseUI, "确定". */
    static void addPhoto(Activity screen, GridView grid) throws Exception {
        File photo = File.createTempFile("eye", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", photo);
        Gallery.path = photo.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grid.getAdapter().getView(grid.getAdapter().getCount() - 1, null, grid).findViewById(R.id.image).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
        // On a device the Intent reaches the chooser through a Parcel, so its extras are copies.
        Parcel parcel = Parcel.obtain();
        Shadows.shadowOf(screen).getNextStartedActivity().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ImageChooseUI chooser = Robolectric.buildActivity(ImageChooseUI.class, Intent.CREATOR.createFromParcel(parcel)).setup().get();
        final GridView pictures = (GridView) chooser.findViewById(R.id.gridview);
        TestApp.waitUntil(() -> pictures.getAdapter() != null);
        pictures.getAdapter().getView(0, null, pictures).findViewById(R.id.check).performClick();
        chooser.findViewById(R.id.rightText).performClick();
    }

    static void signOut() {
        TIMManager.getInstance().logout(null);
    }

    /** The device's image store, holding one picture. */
    public static class Gallery extends ContentProvider {
        static String path;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{1, path});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
