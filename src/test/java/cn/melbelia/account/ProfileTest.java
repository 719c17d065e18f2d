/*
 * Tests for the profile screens: filling in InfoCompleteUI for an account and submitting it,
 * editing InfoEditUI one field at a time from HomeUI's third page, sending feedback, and SuccessUI
 * showing its extras. The helpers do the user's part. pickAvatar answers the gallery and crop
 * requests with real PNG files, edit opens EditUI and saves the text, choose opens a list screen
 * and taps rows by name, and confirmWheels accepts a wheel dialog as it stands. Results are
 * checked both on screen and in the server's doctors and feedback rows.
 */
package cn.melbelia.account;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import cn.melbelia.MyApplication;
import cn.melbelia.TestApp;
import cn.melbelia.bean.HospitalBean;
import cn.melbelia.ui.ActionBarUI;
import cn.melbelia.ui.EditUI;
import cn.melbelia.ui.FeedBackUI;
import cn.melbelia.ui.ForgetPassUI;
import cn.melbelia.ui.HomeUI;
import cn.melbelia.ui.InfoCompleteUI;
import cn.melbelia.ui.InfoEditUI;
import cn.melbelia.ui.MessageResultUI;
import cn.melbelia.ui.SuccessUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;

import static cn.melbelia.account.Screens.click;
import static cn.melbelia.account.Screens.text;
import static cn.melbelia.account.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Complete and edit the profile, feedback, EditUI's checks, SuccessUI. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    /**
     * The same reset as the other classes: IM logout, then ButterKnife's click guard reopened.
     */
    @After
    public void logoutIm() throws Exception {
        TIMManager.getInstance().logout(null);
        TestApp.enableClicks();
    }

    private static void writePicture(File file) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            // A blank 100×100 ARGB bitmap saved as PNG gives a real image file; try-with-resources
            // closes the stream before the app opens the file.
            Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Avatar from the gallery: the CropHintDialog's image store, the picker, then the crop screen. */
    private static void pickAvatar(Activity screen, int button) throws Exception {
        click(screen, button);
        // Chooses the image option in the dialog, which starts the gallery picker for a result.
        ShadowDialog.getLatestDialog().findViewById(R.id.image).performClick();
        // FileProvider keeps its roots per process: drop those of an earlier test's data directory.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        // Takes the picker's recorded request so receiveResult can answer that same Intent.
        Intent pick = shadow.getNextStartedActivityForResult().intent;
        File picked = new File(screen.getCacheDir(), "picked.png");
        writePicture(picked);
        // The picked file is returned as a file URI; the app then starts the crop screen for a
        // result, which is taken next.
        shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        // The crop output URI's first path segment picks the root and the rest form the path under
        // it: segments [cache, a, b.png] give getCacheDir()/a/b.png, and any other first segment
        // uses getExternalCacheDir().
        List<String> segments = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments();
        File cropped = "cache".equals(segments.get(0)) ? screen.getCacheDir() : screen.getExternalCacheDir();
        for (String segment : segments.subList(1, segments.size())) {
            cropped = new File(cropped, segment);
        }
        // The test passes an empty result Intent, so the cropped picture has to be in place at the
        // output URI first.
        writePicture(cropped);
        shadow.receiveResult(crop, Activity.RESULT_OK, new Intent());
    }

    /** Opens EditUI from the screen's button, types the text and taps 保存. */
    private static EditUI edit(Activity screen, int button, String text) throws Exception {
        click(screen, button);
        EditUI edit = (EditUI) TestApp.next(screen);
        type(edit, R.id.edit, text);
        // Saving may be refused with a toast while EditUI stays open, as the empty-name,
        // short-phone and bad-email cases show, so callers check the toast.
        edit.rightText.performClick();
        return edit;
    }

    /** Opens a list screen from the button, waits for its rows and taps the named rows' view. */
    private static Activity choose(Activity screen, int button, int rowView, String... names) throws Exception {
        click(screen, button);
        final Activity list = TestApp.next(screen);
        final ListView listView = (ListView) list.findViewById(R.id.listview);
        // The list counts as loaded only with more than one row, so an adapter holding a single
        // row does not end the wait.
        TestApp.waitUntil(() -> listView.getAdapter() != null && listView.getAdapter().getCount() > 1);
        for (String name : names) {
            for (int row = 0; row < listView.getAdapter().getCount(); row++) {
                if (name.equals(((HospitalBean.Hospital) listView.getAdapter().getItem(row)).name)) {
                    // Each row whose Hospital name matches is built afresh with getView and the
                    // rowView child of that row is clicked; every matching row is tapped, not only
                    // the first.
                    listView.getAdapter().getView(row, null, listView).findViewById(rowView).performClick();
                }
            }
        }
        return list;
    }

    private static void confirmWheels(Activity screen, int button) throws Exception {
        click(screen, button);
        // Accepts whatever the wheel dialog shows first; for the area this gives the text asserted
        // just below.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
    }

    @Test
    public void completeTheProfileAndSubmitItForReview() throws Exception {
        TestApp.server();
        final InfoCompleteUI info = TestApp.start(InfoCompleteUI.class, new Intent().putExtra("id", "7107"));
        click(info, R.id.btnSubmit);
        // Before an avatar is picked, submitting is refused, and the hospital button is refused
        // while no area is set.
        assertEquals("请先上传头像", ShadowToast.getTextOfLatestToast());
        click(info, R.id.btnHospital);
        assertEquals("请选择您的医院精确地址", ShadowToast.getTextOfLatestToast());

        pickAvatar(info, R.id.btnAvatar);
        edit(info, R.id.btnName, "孙悦");
        confirmWheels(info, R.id.btnSex);
        confirmWheels(info, R.id.btnArea);
        assertEquals("北京市东城区", text(info, R.id.tvArea));

        click(info, R.id.btnHospital);
        final Activity hospitals = TestApp.next(info);
        final ListView hospitalList = (ListView) hospitals.findViewById(R.id.listview);
        TestApp.waitUntil(() -> hospitalList.getAdapter().getCount() > 2); // hospitals of 110101 and the footer
        int all = hospitalList.getAdapter().getCount();
        type(hospitals, R.id.et_search, "协和");
        // Typing in the search box filters the adapter in place, so the row count drops and the
        // match is first.
        assertTrue(hospitalList.getAdapter().getCount() < all);
        assertEquals("北京协和医院", ((HospitalBean.Hospital) hospitalList.getAdapter().getItem(0)).name);
        hospitalList.getAdapter().getView(0, null, hospitalList).findViewById(R.id.tvName).performClick();
        assertEquals("北京协和医院", text(info, R.id.tvHospital));
        // Choosing the hospital also fills in the department.
        assertEquals("眼科", text(info, R.id.tvDepartments));

        choose(info, R.id.btnDepartments, R.id.tvName, "眼科");
        Activity subs = choose(info, R.id.btnSubspeciality, R.id.btnItem, "青光眼", "眼底病");
        ((ActionBarUI) subs).rightText.performClick();
        // Two subspecialities are tapped, then the action-bar button confirms them; their order in
        // the text varies, so either order is accepted.
        assertTrue(text(info, R.id.tvSubspeciality).matches("(青光眼,眼底病|眼底病,青光眼)"));
        choose(info, R.id.btnTitle, R.id.tvName, "副主任医师");
        assertEquals("副主任医师", text(info, R.id.tvTitle));

        EditUI email = edit(info, R.id.btnQQ, "sun.yue");
        // An address without @ leaves EditUI open with the error; the same EditUI is then retyped
        // and saved.
        assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
        type(email, R.id.edit, "sunyue@example.com");
        email.rightText.performClick();
        assertEquals("sunyue@example.com", text(info, R.id.tvQQ));

        click(info, R.id.btnSubmit);
        // Submitting finishes InfoCompleteUI and opens MessageResultUI; the server's row then
        // holds each field, two entries in childrens, and an avatar that starts with the server's
        // own address.
        TestApp.waitUntil(() -> info.isFinishing());
        MessageResultUI result = (MessageResultUI) TestApp.next(info);
        assertTrue(text(result, R.id.tvMessage).startsWith("您的资料已提交"));
        Map<String, Object> doctor = ApiServer.get().store.find("doctors", "id", 7107);
        assertEquals("孙悦", doctor.get("nickname"));
        assertEquals("北京协和医院", doctor.get("hospitalName"));
        assertEquals("北京市东城区", doctor.get("areaName"));
        assertEquals("sunyue@example.com", doctor.get("qq"));
        assertEquals(2, ((List<?>) doctor.get("childrens")).size());
        assertTrue(((String) doctor.get("avatar")).startsWith(ApiServer.get().address()));
    }

    @Test
    public void editTheProfileOneFieldAtATimeAndTheMeTabShowsIt() throws Exception {
        TestApp.signIn("13870000004");
        HomeUI home = TestApp.start(HomeUI.class, null);
        ((ViewPager) home.findViewById(R.id.viewPage)).setCurrentItem(2);
        TestApp.settle();
        click(home, R.id.btnForgetPass);
        Intent change = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals(ForgetPassUI.class.getName(), change.getComponent().getClassName());
        // The change-password button on this page opens ForgetPassUI with xiugaimima set to true.
        assertTrue(change.getBooleanExtra("xiugaimima", false));
        click(home, R.id.iv_avatar);
        final InfoEditUI info = (InfoEditUI) TestApp.next(home);
        // InfoEditUI fills the name from the server, so the test waits until it shows.
        TestApp.waitUntil(() -> "郑洁".equals(text(info, R.id.tvName)));
        click(info, R.id.btn_forget_password);
        // Opened from InfoEditUI, ForgetPassUI shows a different title than when opened from
        // LoginUI.
        assertEquals("修改密码", ((ForgetPassUI) TestApp.next(info)).mTitleText.getText().toString());

        edit(info, R.id.btnName, "");
        // An empty name and a short phone number are each refused with a toast, so nothing
        // changes.
        assertEquals("请输入编辑内容", ShadowToast.getTextOfLatestToast());
        edit(info, R.id.btnPhone, "12345");
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        edit(info, R.id.btnName, "郑洁洁");
        TestApp.waitUntil(() -> "郑洁洁".equals(text(info, R.id.tvName)));
        // The old avatar value is kept so that the wait can tell when the upload has replaced
        // curUser's avatar.
        final String avatar = MyApplication.curUser.getAvatar();
        pickAvatar(info, R.id.btnAvatar);
        TestApp.waitUntil(() -> !avatar.equals(MyApplication.curUser.getAvatar()));
        // curUser and the server row must hold the same new avatar value.
        assertEquals(MyApplication.curUser.getAvatar(), ApiServer.get().store.find("doctors", "id", 7104).get("avatar"));

        info.back.performClick();
        // After going back, the page on HomeUI already shows the edited name, and the server has
        // stored it.
        assertEquals("郑洁洁", text(home, R.id.tvName));
        assertEquals("郑洁洁", ApiServer.get().store.find("doctors", "id", 7104).get("nickname"));
    }

    @Test
    public void feedbackIsStoredByTheServer() throws Exception {
        TestApp.signIn("13870000004");
        final FeedBackUI feedback = TestApp.start(FeedBackUI.class, null);
        click(feedback, R.id.btnSubmit);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        type(feedback, R.id.edit, "希望增加夜间模式");
        click(feedback, R.id.btnSubmit);
        TestApp.waitUntil(() -> feedback.isFinishing());
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> row = ApiServer.get().store.find("feedback", "content", "希望增加夜间模式");
        // The feedback row is stored with the signed-in account's phone as mobile.
        assertEquals("13870000004", row.get("mobile"));
    }

    @Test
    public void successPageShowsWhatItsCallerSent() throws Exception {
        // SuccessUI shows the TITLE, HINT_BIG and HINT_SMALL extras as its title, tvHint and
        // tvCardInfo; its confirm button finishes it.
        Intent intent = new Intent().putExtra("TITLE", "提现成功").putExtra("HINT_BIG", "提现申请成功").putExtra("HINT_SMALL", "我们将在1~3个工作日给您打款");
        SuccessUI success = TestApp.start(SuccessUI.class, intent);
        assertEquals("提现成功", success.mTitleText.getText().toString());
        assertEquals("提现申请成功", text(success, R.id.tvHint));
        assertEquals("我们将在1~3个工作日给您打款", text(success, R.id.tvCardInfo));
        click(success, R.id.btnComfirm);
        assertTrue(success.isFinishing());
    }
}
