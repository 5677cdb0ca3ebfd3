/*
 * Turns second counts into hour values and turns timestamps into relative phrases such as minutes,
 * hours or days ago, using string resources for the wording. Two static SimpleDateFormat instances
 * are shared by all calls: the full date-time pattern parses the string input of dateDepict, and
 * the date-only pattern formats the fallback when the phrase is empty.
 */
package top.talvenia.tourist.utils;

import android.content.Context;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import top.talvenia.tourist.R;

/**
 * 时间戳 转换
 */
public class TimeConvert {
    /**
     * The string overload of dateDepict expects input in this pattern.
     */
    public final static String fmt = "yyyy-MM-dd HH:mm:ss";
    private static SimpleDateFormat format = new SimpleDateFormat(fmt);
    private final static String _fmt = "yyyy-MM-dd";
    private static SimpleDateFormat _format = new SimpleDateFormat(_fmt);

    /**
     * 时间戳换成小时
     *
     * @param second 秒
     * @return 浮点型小时数
     */

    public static float toHour(int second) {
        // Rounds to one decimal through toHourStr and then parses the string back: 5400 seconds
        // gives "1.5", which becomes 1.5f.
        return Float.valueOf(toHourStr(second));
    }

    /**
     * 时间戳换成小时
     *
     * @param second 秒
     * @return 1位小数浮点型小时数
     */
    public static float toHourAccurate(int second) {
        // Uses the same one-decimal string as toHour, so both methods return equal values.
        return Float.valueOf(toHourStr(second));
    }

    /**
     * 时间戳换成小时
     *
     * @param second 秒
     * @return 字符串小时数
     */
    public static String toHourStr(int second) {
        float hour = second * 1.f / 3600;
        // Locale.US forces '.' as the decimal separator so that Float.valueOf can parse the
        // result: 4000 seconds is 1.111 hours, which is written as "1.1".
        String result = String.format(Locale.US, "%.1f", hour);
        return result;
    }

    /**
     * 时间戳换成小时
     *
     * @param second 秒
     * @return 字符串小时数
     */
    public static String toHourStrAccurate(int second) {
        float hour = second * 1.f / 3600;
        // This uses the default locale, so the separator follows the device settings; 4000 seconds
        // gives "1.11111".
        String result = String.format("%.5f", hour);
        return result;
    }

    /**
     * 时间描述，嘀嘀风格
     *
     * @param context
     * @param dateStr
     * @return
     */
    public static String dateDepict(Context context, String dateStr) {
        // A null date string returns null, and a null context returns the input string unchanged.
        if (dateStr == null) {
            return null;
        }
        String result = dateStr;
        if (context == null) {
            return result;
        }
        try {
            // The input must match fmt; if parsing fails, the error is logged and the raw string
            // is returned.
            Date date = format.parse(dateStr);
            result = dateDepict(context, date.getTime());
        } catch (Exception e) {
            Log.e("DU", e.getMessage());
        }
        return result;
    }

    public static String dateDepict(Context context, long date) {
        String result = null;
        Long now = System.currentTimeMillis();
        // Integer division truncates, so anything under one minute old, and any future time, gives
        // mins <= 0 and reads "just now".
        long mins = (now - date) / (60 * 1000);
        // Example: 90 minutes gives 90/60 = 1 with the hour text, 3000 minutes gives 3000/1440 = 2
        // days, and 30 days or more always reads as one month.
        if (mins > 0 && mins < 60) {
            result = mins + context.getString(R.string.minute_ago);
        } else if (mins > 0 && mins < 60 * 24) {
            result = mins / 60 + context.getString(R.string.hour_ago);
        } else if (mins > 0) {
            long temp = mins / (60 * 24);
            if (temp < 30) {
                result = temp + context.getString(R.string.day_ago);
            } else {
                result = "1" + context.getString(R.string.month_ago);
            }
        } else if (mins > 0) {
            result = "1" + context.getString(R.string.month_ago);
        } else {
            result = context.getString(R.string.just_now);
        }
        // 描述为空时显示日期
        if (result == null || "".equals(result)) {
            // The date-only fallback is used only when the chosen phrase is empty.
            result = _format.format(new Date(date));
        }
        return result;
    }

}
