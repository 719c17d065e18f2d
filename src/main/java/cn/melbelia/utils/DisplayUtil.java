package cn.melbelia.utils;

import android.content.Context;

/**
 * Unit conversion for sizes given in dp.
 */
public class DisplayUtil {

    /**
     * Rounds to the nearest pixel: 10dp at density 1.5 gives 15.
     */
    public static int dp2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
