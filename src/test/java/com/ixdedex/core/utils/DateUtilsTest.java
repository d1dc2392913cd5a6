/*
 * Checks that DateUtils applies a caller-given pattern in its format helpers and renders a second
 * count as minutes and seconds.
 */
package com.ixdedex.core.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {

    /**
     * The month is 1-based here and shifted for Calendar's 0-based field. Seconds are zeroed, and
     * the local time zone applies, which matches the formatters.
     */
    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void patternsAndDurations() {
        long time = at(2024, 3, 5, 14, 30);
        // M drops the month's leading zero while dd keeps the day's.
        assertEquals("3月05日", DateUtils.formatTime(time, "M月dd日"));
        assertEquals("03/05 14:30", DateUtils.formatDate(time, "MM/dd HH:mm"));
        assertEquals("2024-03-05", DateUtils.format(time, "yyyy-MM-dd"));
        assertEquals("01:05", DateUtils.formatDuration(65));
        // Minutes do not roll into hours: 3720 s is 62 min 0 s, not 1:02:00.
        assertEquals("62:00", DateUtils.formatDuration(3720));
    }
}
