package cn.melbelia.utils;

import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Small helpers for texts, dates and input fields.
 */
public class CommonUtil {
    private static final Pattern MONEY = Pattern.compile("^\\d*(\\.\\d{0,2})?$");

    /**
     * Puts the cursor after the last character.
     */
    public static void editSetLastLength(EditText edit) {
        if (edit == null || edit.getText() == null) {
            return;
        }
        edit.setSelection(edit.getText().length());
    }

    /**
     * Splits a comma-separated text: "5,9" gives [5, 9]. Blank parts are dropped, and null or ""
     * gives an empty list. The list can be changed by the caller.
     */
    public static List<String> getStringList(String text) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return list;
        }
        for (String s : text.split(",")) {
            String item = s.trim();
            if (item.length() > 0) {
                list.add(item);
            }
        }
        return list;
    }

    public static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * A time in milliseconds given as text is shown as "yyyy-MM-dd HH:mm". Any other text is
     * returned as it is, and null gives "".
     */
    public static String time(String time) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            return time(Long.parseLong(time.trim()), "yyyy-MM-dd HH:mm");
        } catch (NumberFormatException e) {
            return time;
        }
    }

    /**
     * The plain text followed by the coloured text.
     */
    public static CharSequence getColorText(String text, String colorText, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        if (text != null) {
            builder.append(text);
        }
        if (colorText != null) {
            int start = builder.length();
            builder.append(colorText);
            builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * Colours the characters from start (inclusive) to end (exclusive).
     */
    public static CharSequence getColorText(String text, int start, int end, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        start = Math.max(0, start);
        end = Math.min(builder.length(), end);
        if (start < end) {
            builder.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * A decimal keyboard, and typing is refused once it would give more than two decimals or a
     * second point. Text already in the field is left as it is.
     */
    public static void setMoneyEditStyle(EditText edit) {
        edit.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        edit.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                String result = dest.subSequence(0, dstart).toString()
                        + source.subSequence(start, end)
                        + dest.subSequence(dend, dest.length());
                return MONEY.matcher(result).matches() ? null : "";
            }
        }});
    }
}
