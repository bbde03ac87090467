package com.evrovex.ustv.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts from ms timestamps, in the device's time zone.
 */
public class DateUtils {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    /**
     * "刚刚", "N分钟前", "N小时前", "N天前" within a week, else the date.
     */
    public static String getAddTime(long time) {
        long diff = System.currentTimeMillis() - time;
        if (diff < MINUTE) {
            return "刚刚";
        } else if (diff < HOUR) {
            return diff / MINUTE + "分钟前";
        } else if (diff < DAY) {
            return diff / HOUR + "小时前";
        } else if (diff < 7 * DAY) {
            return diff / DAY + "天前";
        }
        return format("yyyy-MM-dd", time);
    }

    /**
     * Today's date (yyyyMMdd), so a key built from it changes every day.
     */
    public static String getTimeForActivity() {
        return format("yyyyMMdd", System.currentTimeMillis());
    }

    public static boolean isToday(long time) {
        return format("yyyyMMdd", time).equals(getTimeForActivity());
    }

    public static int ms2Year(long time) {
        return calendar(time).get(Calendar.YEAR);
    }

    /**
     * Two-digit month, "01" to "12".
     */
    public static String ms2MonthForString(long time) {
        return format("MM", time);
    }

    /**
     * Two-digit day of month, "01" to "31".
     */
    public static String ms2DayForString(long time) {
        return format("dd", time);
    }

    public static int ms2Day(long time) {
        return calendar(time).get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Day of week with 1 = Monday through 7 = Sunday.
     */
    public static int ms2Week(long time) {
        int week = calendar(time).get(Calendar.DAY_OF_WEEK);
        return week == Calendar.SUNDAY ? 7 : week - 1;
    }

    public static String ms2HM(long time) {
        return format("HH:mm", time);
    }

    public static String ms2MD(long time) {
        return format("MM-dd", time);
    }

    public static String ms2MD_Z(long time) {
        return format("M月d日", time);
    }

    private static Calendar calendar(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        return calendar;
    }

    private static String format(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
