/*
 * Shows a QR code for the current user's profile page with their avatar in the middle. Glide loads
 * the avatar, and QrcodeTransform replaces the loaded bitmap with a QR code sized to the
 * ImageView, with the avatar drawn on a white rounded square at its centre. If the avatar fails to
 * load, the listener draws the code without a logo. Both radius and borderWidth are set to 10 dp
 * and are shrunk together with the logo when it is drawn.
 */
package cn.melbelia.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import cn.melbelia.MyApplication;
import cn.melbelia.utils.DisplayUtil;
import cn.talvorix.app.doctor.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUI extends ActionBarUI {
    private ImageView ivQrcode;
    private int radius;
    private int borderWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.ui_my_qrcode);
        super.onCreate(savedInstanceState);
        showBack(true, 0);
        showTitle(true, "二维码");
        ivQrcode = (ImageView) findViewById(R.id.iv_qrcode);
        radius = DisplayUtil.dp2px(this, 10);
        borderWidth = DisplayUtil.dp2px(this, 10);

        final QrcodeTransform qrcode = new QrcodeTransform(this);
        Glide.with(this)
                .load(MyApplication.curUser.getAvatar())
                .transform(qrcode)
                .listener(new RequestListener<Object, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, Object model, Target<GlideDrawable> target,
                                               boolean isFirstResource) {
                        // Without an avatar the QR code is shown with no logo.
                        target.getSize(new SizeReadyCallback() {
                            @Override
                            public void onSizeReady(int width, int height) {
                                ivQrcode.setImageBitmap(qrcode.createQrcode(null, null));
                            }
                        });
                        return true;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, Object model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        // Returning false lets Glide put the transformed bitmap into the view.
                        return false;
                    }
                })
                .into(ivQrcode);
    }


    class QrcodeTransform extends BitmapTransformation {

        public QrcodeTransform(Context context) {
            super(context);
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            // The size Glide requests is ignored; the code is drawn at the ImageView's measured
            // size.
            return createQrcode(pool, toTransform);
        }

        private Bitmap createQrcode(BitmapPool pool, Bitmap logo) {
            Hashtable<EncodeHintType, Object> hint = new Hashtable();
            // A one-module quiet zone, plus level H error correction so the code stays readable
            // with its centre covered by the logo.
            hint.put(EncodeHintType.MARGIN, 1);
            hint.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hint.put(EncodeHintType.CHARACTER_SET, "UTF-8");
            String format = "http://wap.example/xietong/" + "wap/member/doctor/detail/%s.jhtml";
            String url = String.format(format, MyApplication.curUser.getId());

            int width = ivQrcode.getMeasuredWidth();
            int height = ivQrcode.getMeasuredHeight();

            try {
                MultiFormatWriter formatWriter = new MultiFormatWriter();
                //生成二维码矩阵信息
                BitMatrix encode = formatWriter.encode(url,
                        BarcodeFormat.QR_CODE, width, height, hint);
                int bitMatrixWidth = encode.getWidth();
                int bitMatrixHeight = encode.getHeight();
                // The array starts as all zeros, which is transparent in ARGB, so only dark
                // modules are painted and light ones stay see-through.
                int[] pixels = new int[bitMatrixWidth * bitMatrixHeight];
                for (int y = 0; y < bitMatrixHeight; y++) {
                    for (int x = 0; x < bitMatrixWidth; x++) {
                        if (encode.get(x, y)) {
                            pixels[y * bitMatrixWidth + x] = Color.BLACK;
                        }
                    }
                }

                Bitmap newBitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888);
                newBitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth,
                        bitMatrixHeight);
                return addLogo(newBitmap, logo);
            } catch (WriterException e) {
                e.printStackTrace();
            }
            // If encoding fails, the avatar is returned instead, or null on the no-logo path.
            return logo;
        }

        //实现id方法
        @Override
        public String getId() {
            // Glide uses this id in its cache key, so adding the user id keeps a code made for one
            // user from being reused for another.
            return getClass().getName() + MyApplication.curUser.getId();
        }

        private Bitmap addLogo(Bitmap qrImg, Bitmap logo) {
            if (qrImg == null || logo == null) {
                return qrImg;
            }

            int qrWidth = qrImg.getWidth();
            int qrHeight = qrImg.getHeight();

            int lWidth = logo.getWidth();
            int lHeight = logo.getHeight();

            // Side of the square taken from the logo's top-left corner, since the shader below is
            // shifted so the logo starts at left, top.
            int mLogoSize = Math.min(logo.getWidth(), logo.getHeight());

            if (qrWidth == 0 || qrHeight == 0) {
                return qrImg;
            }

            if (lWidth == 0 || lHeight == 0) {
                return qrImg;
            }


            //logo大小icon为二维码的1/5
            float scaleFactor = qrWidth * 1.0f / 5 / lWidth;

            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Bitmap.Config.ARGB_8888);
            try {
                Canvas canvas = new Canvas(bitmap);

                // The code is drawn before the scale is applied, so it fills the bitmap at full
                // size.
                canvas.drawBitmap(qrImg, 0, 0, null);
                // Scaling about the centre makes the logo one fifth of the code's width: a 500 px
                // code and a 200 px wide logo give 0.5, so the 200 px square laid out from 150 to
                // 350 is drawn from 200 to 300. The border and corner radius shrink by the same
                // factor.
                canvas.scale(scaleFactor, scaleFactor, qrWidth / 2, qrHeight / 2);


                int left = (qrWidth - mLogoSize) / 2;
                int top = (qrHeight - mLogoSize) / 2;
                int right = left + mLogoSize;
                int bottom = top + mLogoSize;

                RectF rectF = new RectF(left, top, right, bottom);
                Paint paint1 = new Paint();
                BitmapShader bitmapShaderUp = new BitmapShader(logo, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                Matrix shaderMatrix = new Matrix();
                shaderMatrix.setTranslate(left, top);
                bitmapShaderUp.setLocalMatrix(shaderMatrix);
                paint1.setShader(bitmapShaderUp);
                paint1.setAntiAlias(true);


                RectF border = new RectF(left - borderWidth, top - borderWidth, right + borderWidth, bottom + borderWidth);
                Paint borderPaint = new Paint();
                borderPaint.setStyle(Paint.Style.FILL);
                borderPaint.setAntiAlias(true);
                borderPaint.setColor(ContextCompat.getColor(QrCodeUI.this, R.color.white));

                // The white backing goes first and the logo on top, so it shows as a white rim
                // around the avatar.
                canvas.drawRoundRect(border, radius, radius, borderPaint);
                canvas.drawRoundRect(rectF, radius, radius, paint1);
                canvas.save(Canvas.ALL_SAVE_FLAG);
                canvas.restore();
            } catch (Exception e) {
                // Any drawing failure yields null as the transformed result.
                bitmap = null;
                e.getStackTrace();
            }
            return bitmap;
        }
    }
}
