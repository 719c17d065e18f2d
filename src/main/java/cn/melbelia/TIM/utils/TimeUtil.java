package cn.melbelia.TIM.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times shown in conversation lists.
 */
public class TimeUtil {

    /**
     * timeStamp is in seconds, as the IM SDK gives message times. Today gives "HH:mm", yesterday
     * "昨天 HH:mm", another day of this year "MM-dd" and an earlier year "yyyy-MM-dd". 0 or less
     * gives "".
     */
    public static String getTimeStr(long timeStamp) {
        if (timeStamp <= 0) {
            return "";
        }
        Date date = new Date(timeStamp * 1000);
        Calendar time = Calendar.getInstance();
        time.setTime(date);
        Calendar now = Calendar.getInstance();
        Calendar startOfToday = Calendar.getInstance();
        startOfToday.set(Calendar.HOUR_OF_DAY, 0);
        startOfToday.set(Calendar.MINUTE, 0);
        startOfToday.set(Calendar.SECOND, 0);
        startOfToday.set(Calendar.MILLISECOND, 0);
        Calendar startOfYesterday = (Calendar) startOfToday.clone();
        startOfYesterday.add(Calendar.DAY_OF_MONTH, -1);

        if (!time.before(startOfToday)) {
            return format("HH:mm", date);
        } else if (!time.before(startOfYesterday)) {
            return "昨天 " + format("HH:mm", date);
        } else if (time.get(Calendar.YEAR) == now.get(Calendar.YEAR)) {
            return format("MM-dd", date);
        }
        return format("yyyy-MM-dd", date);
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
