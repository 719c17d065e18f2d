package cn.melbelia.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.widget.ImageView;

import cn.melbelia.config.GlideCircleTransform;
import cn.talvorix.app.doctor.R;

import com.bumptech.glide.Glide;

/**
 * Image loading through Glide. A url may also be a local file path.
 */
public class GlideUtils {

    /**
     * Round avatar; the default avatar shows while loading and when the url is empty or fails.
     */
    public static void loadAvatar(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView)) return;
        Glide.with(context).load(url)
                .dontAnimate()
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar)
                .transform(new GlideCircleTransform(context))
                .into(imageView);
    }

    /**
     * Like loadAvatar but without cropping, for views that draw their own shape (such as
     * CircleImageView) and for images inside chat messages.
     */
    public static void loadAvatars(Context context, String url, ImageView imageView) {
        if (!canLoad(context, imageView)) return;
        Glide.with(context).load(url)
                .dontAnimate()
                .placeholder(R.drawable.ic_avatar)
                .error(R.drawable.ic_avatar)
                .into(imageView);
    }

    public static void load(Context context, String url, int placeholder, ImageView imageView) {
        if (!canLoad(context, imageView)) return;
        Glide.with(context).load(url)
                .dontAnimate()
                .placeholder(placeholder)
                .error(placeholder)
                .into(imageView);
    }

    /**
     * Glide refuses to start a load for a destroyed activity, and a late answer may arrive after
     * the screen is gone.
     */
    private static boolean canLoad(Context context, ImageView imageView) {
        if (context == null || imageView == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return false;
            }
        }
        return true;
    }
}
