package com.ixdedex.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具。Times are epoch milliseconds unless a name says seconds.
 */
public class DateUtils {
    private static final long FIVE_MINUTES = 5 * 60 * 1000L;

    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String format2(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatTime(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    public static String formatDate(Date date, String pattern) {
        return format(date, pattern);
    }

    public static String formatDate(long millis, String pattern) {
        return format(new Date(millis), pattern);
    }

    /**
     * 通话/录音时长，例如 65 秒为 "01:05"
     */
    public static String formatDuration(int seconds) {
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }

    /**
     * 聊天时间：今天 "HH:mm"，昨天 "昨天 HH:mm"，今年 "MM-dd HH:mm"，更早 "yyyy-MM-dd HH:mm"
     */
    public static String formatChatTime(long millis) {
        Calendar today = Calendar.getInstance();
        int year = today.get(Calendar.YEAR);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (millis >= today.getTimeInMillis()) {
            return format(millis, "HH:mm");
        }
        today.add(Calendar.DAY_OF_YEAR, -1);
        if (millis >= today.getTimeInMillis()) {
            return format(millis, "昨天 HH:mm");
        }
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(millis);
        return format(millis, time.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm");
    }

    /**
     * 两条消息相隔超过五分钟时显示时间
     */
    public static boolean isGapOverFiveMinutes(long previous, long current) {
        return current - previous > FIVE_MINUTES;
    }
}
