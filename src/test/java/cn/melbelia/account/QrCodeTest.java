/*
 * Robolectric tests with native graphics that decode the QR image QrCodeUI shows for the signed-in
 * doctor, with and without an avatar. The avatar test saves a PNG on the server and points the
 * doctor's row at it before signIn builds curUser from that row. url reads the image shown back
 * into pixels and decodes it with ZXing.
 */
package cn.melbelia.account;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.imsdk.TIMManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;

import cn.melbelia.TestApp;
import cn.melbelia.ui.QrCodeUI;
import cn.talvorix.app.doctor.R;
import stubserver.ApiServer;

import static org.junit.Assert.assertEquals;

/** The QR code of the doctor's page with the avatar in its centre (drawn for real). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {
    @After
    public void logoutIm() {
        // Only IM logout is needed; these tests tap no ButterKnife-bound views.
        TIMManager.getInstance().logout(null);
    }

    private static int[] red(int count) {
        // A pixel array of the given length, all red, for setPixels.
        int[] pixels = new int[count];
        java.util.Arrays.fill(pixels, Color.RED);
        return pixels;
    }

    @Test
    public void theQrCodeOpensTheDoctorsPageAndShowsTheAvatarInItsCentre() throws Exception {
        ApiServer server = TestApp.server();
        ByteArrayOutputStream avatar = new ByteArrayOutputStream();
        // A green avatar with a red top-left corner: the QR's centre must show the avatar's middle.
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.GREEN);
        // With stride 160 this writes a 160×160 red square at the top-left; the 400×400 picture's
        // middle at (200, 200) stays green.
        picture.setPixels(red(160 * 160), 0, 160, 0, 0, 160, 160);
        picture.compress(Bitmap.CompressFormat.PNG, 100, avatar);
        // saveFile keeps the PNG on the server and returns the value stored as the doctor's
        // avatar.
        server.store.find("doctors", "id", 7102).put("avatar", server.saveFile("avatar.png", avatar.toByteArray()));
        TestApp.signIn("13870000002");

        QrCodeUI qr = TestApp.start(QrCodeUI.class, null);
        final ImageView view = (ImageView) qr.findViewById(R.id.iv_qrcode);
        // The wait ends only once the view holds Glide's drawable type, the image that includes
        // the avatar.
        TestApp.waitUntil(() -> view.getDrawable() instanceof GlideBitmapDrawable);
        Bitmap bitmap = ((GlideBitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals("http://wap.example/xietong/wap/member/doctor/detail/7102.jhtml", url(bitmap));
        // The centre pixel of the image shown must be the avatar's green.
        assertEquals(Color.GREEN, bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2));
    }

    @Test
    public void withoutAnAvatarTheQrCodeIsShownAlone() throws Exception {
        // An empty avatar means QrCodeUI shows the QR bitmap alone, as a plain BitmapDrawable.
        TestApp.server().store.find("doctors", "id", 7102).put("avatar", "");
        TestApp.signIn("13870000002");
        QrCodeUI qr = TestApp.start(QrCodeUI.class, null);
        final ImageView view = (ImageView) qr.findViewById(R.id.iv_qrcode);
        TestApp.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable);
        assertEquals("http://wap.example/xietong/wap/member/doctor/detail/7102.jhtml", url(((BitmapDrawable) view.getDrawable()).getBitmap()));
    }

    private static String url(Bitmap bitmap) throws Exception {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // Pixels with zero alpha become white; left as they are, a fully transparent black pixel
        // would read as dark.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i]; // light modules are transparent
        }
        // HybridBinarizer turns the luminance into black and white; QRCodeReader.decode throws if
        // no code is found, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
