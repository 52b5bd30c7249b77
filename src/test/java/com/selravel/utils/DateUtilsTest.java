package com.selravel.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class DateUtilsTest {

    /** The daily-verse history keeps "today" by date: today's MMdd key must land on today, in any month. */
    @Test
    public void monthDayKeyOfTodayIsToday() {
        Date now = new Date();
        String key = new SimpleDateFormat("MMdd").format(now);
        assertEquals(DateUtils.formatShortDate(now.getTime()),
                DateUtils.formatShortDate(DateUtils.parseMonthDayMillis(key)));
    }
}
