package com.milador.converter;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The trip history shows pickup dates in the Jalali calendar when the language is Persian; the
 * screens pass the Gregorian month counted from 0 and print the result as "year/month/day".
 */
public class JalaliCalendarTest {

    private static String jalali(int year, int month, int day) {
        return JalaliCalendar.gregorianToJalali(new JalaliCalendar.YearMonthDate(year, month - 1, day)).toString();
    }

    @Test
    public void newYearStartsAtTheMarchEquinox() {
        assertEquals("1398/12/29", jalali(2020, 3, 19));
        assertEquals("1399/1/1", jalali(2020, 3, 20));
        assertEquals("1400/1/1", jalali(2021, 3, 21));
    }

    @Test
    public void leapYearEndsOnDayThirty() {
        assertEquals("1399/12/30", jalali(2021, 3, 20));
    }

    @Test
    public void seventhMonthFollowsThirtyOneDaySixthMonth() {
        assertEquals("1399/6/31", jalali(2020, 9, 21));
        assertEquals("1399/7/1", jalali(2020, 9, 22));
    }

    @Test
    public void gregorianLeapDayAndYearEnd() {
        assertEquals("1398/12/10", jalali(2020, 2, 29));
        assertEquals("1403/10/11", jalali(2024, 12, 31));
    }
}
