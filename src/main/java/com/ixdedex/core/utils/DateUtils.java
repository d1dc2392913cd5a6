/*
 * Formats millisecond timestamps and Date objects in the default locale, and writes a count of
 * seconds as minutes and seconds. Every format overload ends in the first method.
 */
package com.ixdedex.core.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间格式化工具，时间均为毫秒
 */
public class DateUtils {
    public static String format(Date date, String pattern) {
        // A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
        // An invalid pattern throws IllegalArgumentException.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    public static String format(long millis, String pattern) {
        return format(new Date(millis), pattern);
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
        // Minutes are not capped at 60: 3725 seconds gives "62:05".
        return String.format(Locale.getDefault(), "%02d:%02d", seconds / 60, seconds % 60);
    }
}
