/*
 * Formats dates and chat times in the default locale, and decides whether two messages are far
 * enough apart in time.
 */
package com.ixdedex.mobiletalk.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

  private static final long FIVE_MINUTES = 5 * 60 * 1000;

  public static String format(Date date, String pattern) {
    // A new SimpleDateFormat is made on each call because it keeps mutable state, so an instance
    // shared across threads could mix up results.
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
  }

  public static String format2(Date date, String pattern) {
    return format(date, pattern);
  }

  /**
   * A time of today shows as "HH:mm", an earlier one with its date.
   */
  public static String formatChatTime(long timestamp) {
    Calendar then = Calendar.getInstance();
    then.setTimeInMillis(timestamp);
    Calendar now = Calendar.getInstance();
    // Both the year and the day of year must match, so the same day of the year in a different
    // year still gets the full date.
    boolean today = then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
        && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    return format(new Date(timestamp), today ? "HH:mm" : "yyyy-MM-dd HH:mm");
  }

  public static boolean isGapOverFiveMinutes(long previous, long current) {
    // Strictly greater: a gap of exactly 300000 ms gives false, and so does a negative gap.
    return current - previous > FIVE_MINUTES;
  }
}
