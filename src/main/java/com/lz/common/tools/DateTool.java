package com.lz.common.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 日期工具，全部按本地时区计算
 */
public class DateTool {
    private static final long ONE_DAY = 24 * 60 * 60 * 1000L;

    public static String date2Str(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * "yyyy-MM-dd", e.g. "2024-03-09".
     */
    public static String date2YMD(Date date) {
        return date2Str(date, "yyyy-MM-dd");
    }

    /**
     * Parses "yyyy-MM-dd" to local midnight of that day; text that does not parse gives null.
     */
    public static Date dateFromYMdFormat(String ymd) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(ymd);
        } catch (ParseException e) {
            return null;
        }
    }

    /**
     * Local midnight of the day, in milliseconds. month is zero-based (0 is January), as
     * CalendarView gives it.
     */
    public static long dateFromYmd(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day);
        return calendar.getTimeInMillis();
    }

    /**
     * The same time of day, days calendar days later (earlier when negative), in milliseconds.
     */
    public static long addDay(Date date, int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return calendar.getTimeInMillis();
    }

    /**
     * Whole calendar days between the two dates, whatever their order and time of day: 2000-01-03
     * 23:00 and 2000-01-01 00:00 give 2.
     */
    public static int disBetweenTwoDate(Date date1, Date date2) {
        return (int) Math.abs(localDay(date1) - localDay(date2));
    }

    private static long localDay(Date date) {
        long time = date.getTime();
        return Math.floorDiv(time + TimeZone.getDefault().getOffset(time), ONE_DAY);
    }
}
