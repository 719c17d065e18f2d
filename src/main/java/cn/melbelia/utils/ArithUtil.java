package cn.melbelia.utils;

import android.text.TextUtils;

import java.math.BigDecimal;

/**
 * Exact decimal arithmetic on amounts given as text. An empty or null amount counts as zero.
 */
public class ArithUtil {

    /**
     * "1.005" + "2" with scale 2 gives "3.01" (half up).
     */
    public static String add(String v1, String v2, int scale) {
        return toDecimal(v1).add(toDecimal(v2)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    /**
     * "100" - "20" with scale 2 gives "80.00".
     */
    public static String sub(String v1, String v2, int scale) {
        return toDecimal(v1).subtract(toDecimal(v2)).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    private static BigDecimal toDecimal(String value) {
        if (TextUtils.isEmpty(value)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(value.trim());
    }
}
