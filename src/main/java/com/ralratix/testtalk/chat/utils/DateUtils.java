package com.ralratix.testtalk.chat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 聊天里显示的时间
 */
public class DateUtils {

    /**
     * 两条消息相隔不到这么久（毫秒）时，后一条不再显示时间
     */
    private static final long INTERVAL_IN_MILLISECONDS = 60 * 1000;

    /**
     * 今天的显示"HH:mm"，昨天的"昨天 HH:mm"，今年的"M月d日 HH:mm"，更早的"yyyy年M月d日 HH:mm"
     */
    public static String getTimestampString(Date date) {
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        Calendar time = Calendar.getInstance();
        time.setTime(date);

        String pattern;
        if (isSameDay(now, time)) {
            pattern = "HH:mm";
        } else {
            now.add(Calendar.DAY_OF_YEAR, -1);
            if (isSameDay(now, time)) {
                pattern = "昨天 HH:mm";
            } else if (year == time.get(Calendar.YEAR)) {
                pattern = "M月d日 HH:mm";
            } else {
                pattern = "yyyy年M月d日 HH:mm";
            }
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(date);
    }

    public static boolean isCloseEnough(long time1, long time2) {
        return Math.abs(time1 - time2) < INTERVAL_IN_MILLISECONDS;
    }

    private static boolean isSameDay(Calendar c1, Calendar c2) {
        return c1.get(Calendar.YEAR) == c2.get(Calendar.YEAR)
                && c1.get(Calendar.DAY_OF_YEAR) == c2.get(Calendar.DAY_OF_YEAR);
    }
}
