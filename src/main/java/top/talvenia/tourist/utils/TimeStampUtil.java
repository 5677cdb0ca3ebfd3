/*
 * Formats the current time in several patterns and computes whole-day or whole-second differences
 * between two formatted strings. Each method creates its own SimpleDateFormat with the default
 * locale and time zone, so the methods share no state.
 */
package top.talvenia.tourist.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 获取时间戳工具（yyyy-MM-dd HH:mm:ss）类
 */
public class TimeStampUtil {

    /**
     * 取得当前时间戳字符串 (精确到秒)
     *
     * @return String
     */
    public static String getFormatTimeStamp() {
        // Uses '-' instead of ':' between hour, minute and second.
        SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
        return dfDateFormat.format(new Date());
    }

    public static String getFormatTimeStampDefault() {
        SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return dfDateFormat.format(new Date());
    }

    public static String getTimeStampOnlyDate() {
        SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dfDateFormat.format(new Date());
    }



    /**
     * 取得当前时间戳字符串
     *
     * @return String
     */
    public static String getTimeStampDefault() {
        // Digits only, 14 characters from year to second.
        SimpleDateFormat dfDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        return dfDateFormat.format(new Date());
    }

    /**
     * 取得当前时间戳字符串
     *
     * @return String
     */
    public static String getTimeStamp(String timeFormat) {
        // timeFormat must be a valid SimpleDateFormat pattern; an invalid one throws
        // IllegalArgumentException, which is not caught here.
        SimpleDateFormat dfDateFormat = new SimpleDateFormat(timeFormat);
        return dfDateFormat.format(new Date());
    }

    /**
     * 计算两个时间相差天数
     *
     * @param smdate
     * @param bdate
     * @return
     */
    public static int daysBetween(String smdate, String bdate) {
        int result;
        try {
            // Both strings are parsed as yyyy-MM-dd in the default time zone.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(smdate));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(bdate));
            long time2 = cal.getTimeInMillis();
            // The millisecond difference is divided by 86,400,000 and truncated toward zero; the
            // result is negative when bdate comes before smdate.
            long between_days = (time2 - time1) / (1000 * 3600 * 24);
            // The long becomes an int by way of its decimal string, and a value outside the int
            // range would throw NumberFormatException, which is not caught.
            result = Integer.parseInt(String.valueOf(between_days));
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure gives -1, which is the same as a real result where bdate is one day
            // earlier.
            result = -1;
        }
        return result;
    }

    /**
     * 计算两个时间相差多少秒
     *
     * @param date1
     * @param date2
     * @return
     */
    public static int secondsBetween(String date1, String date2) {
        int result;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Calendar cal = Calendar.getInstance();
            cal.setTime(sdf.parse(date1));
            long time1 = cal.getTimeInMillis();
            cal.setTime(sdf.parse(date2));
            long time2 = cal.getTimeInMillis();
            // Truncated to whole seconds, and negative when date2 is earlier than date1.
            long between = (time2 - time1) / 1000;
            result = Integer.parseInt(String.valueOf(between));
        } catch (ParseException e) {
            e.printStackTrace();
            // A parse failure gives 0, the same as two equal times.
            result = 0;
        }
        return result;
    }

    public static long getNanoTime() {
        // nanoTime counts from an arbitrary origin, so it only means something as the difference
        // between two readings.
        long nanoTime = System.nanoTime();
        return nanoTime;
    }


}
