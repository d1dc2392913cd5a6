/*
 * Checks chat time formatting for today and for an earlier date, and the rule that a time row
 * needs a gap of more than five minutes.
 */
package com.ixdedex.mobiletalk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Calendar;

public class DateUtilsTest {

    @Test
    public void chatTimeShowsTheDateOnlyBeforeToday() {
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 9);
        today.set(Calendar.MINUTE, 5);
        // A time on the current day is shown as hours and minutes only.
        assertEquals("09:05", DateUtils.formatChatTime(today.getTimeInMillis()));
        Calendar earlier = Calendar.getInstance();
        earlier.set(2020, Calendar.MARCH, 4, 18, 30);
        // A day before today also shows its year, month and day.
        assertEquals("2020-03-04 18:30", DateUtils.formatChatTime(earlier.getTimeInMillis()));
    }

    @Test
    public void aTimeRowNeedsMoreThanFiveMinutesSinceThePreviousMessage() {
        // A gap of exactly 300 000 ms is not enough, and one more millisecond is.
        assertFalse(DateUtils.isGapOverFiveMinutes(0, 5 * 60 * 1000));
        assertTrue(DateUtils.isGapOverFiveMinutes(0, 5 * 60 * 1000 + 1));
    }
}
