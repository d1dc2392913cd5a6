package com.ixdedex.core.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {

    private static long at(int year, int month, int day, int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month - 1, day, hour, minute, 0);
        return calendar.getTimeInMillis();
    }

    @Test
    public void patternsAndDurations() {
        long time = at(2024, 3, 5, 14, 30);
        assertEquals("3月05日", DateUtils.formatTime(time, "M月dd日"));
        assertEquals("03/05 14:30", DateUtils.formatDate(time, "MM/dd HH:mm"));
        assertEquals("2024-03-05", DateUtils.format(time, "yyyy-MM-dd"));
        assertEquals("01:05", DateUtils.formatDuration(65));
        assertEquals("62:00", DateUtils.formatDuration(3720));
    }

    @Test
    public void chatTimeDependsOnHowLongAgo() {
        Calendar now = Calendar.getInstance();
        now.set(Calendar.HOUR_OF_DAY, 12);
        now.set(Calendar.MINUTE, 5);
        assertEquals("12:05", DateUtils.formatChatTime(now.getTimeInMillis()));
        now.add(Calendar.DAY_OF_YEAR, -1);
        assertEquals("昨天 12:05", DateUtils.formatChatTime(now.getTimeInMillis()));
        assertEquals("2020-01-02 08:00", DateUtils.formatChatTime(at(2020, 1, 2, 8, 0)));
    }

    @Test
    public void timeShowsOnlyAfterAGapOverFiveMinutes() {
        long t = at(2024, 3, 5, 14, 30);
        assertFalse(DateUtils.isGapOverFiveMinutes(t, t + 5 * 60 * 1000));
        assertTrue(DateUtils.isGapOverFiveMinutes(t, t + 5 * 60 * 1000 + 1));
    }
}
