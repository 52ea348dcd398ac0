package com.milador.converter;

/**
 * Converts Gregorian dates to the Jalali (Persian solar) calendar, for screens shown in Persian.
 * Months in {@link YearMonthDate} count from 0, as in java.util.Calendar; toString prints the
 * date as people write it, "year/month/day" with the month counted from 1.
 */
public class JalaliCalendar {

    /**
     * Days before each Gregorian month in a common year.
     */
    private static final int[] DAYS_BEFORE_MONTH = {0, 31, 59, 90, 120, 151, 181, 212, 243, 273, 304, 334};

    public static class YearMonthDate {
        private int year;
        private int month;
        private int date;

        public YearMonthDate(int year, int month, int date) {
            this.year = year;
            this.month = month;
            this.date = date;
        }

        public int getYear() {
            return year;
        }

        public int getMonth() {
            return month;
        }

        public int getDate() {
            return date;
        }

        @Override
        public String toString() {
            return year + "/" + (month + 1) + "/" + date;
        }
    }

    /**
     * Returns the Jalali date of a Gregorian date; for example 2020, month 2 (March), 20 gives
     * 1399/1/1, the Persian new year.
     */
    public static YearMonthDate gregorianToJalali(YearMonthDate gregorian) {
        int gy = gregorian.getYear();
        int gm = gregorian.getMonth() + 1;
        int gd = gregorian.getDate();
        // Days counted from a fixed origin, with leap days up to the given month.
        int leapYear = gm > 2 ? gy + 1 : gy;
        long days = 355666L + 365L * gy + (leapYear + 3) / 4 - (leapYear + 99) / 100 + (leapYear + 399) / 400
                + gd + DAYS_BEFORE_MONTH[gm - 1];
        // The Jalali calendar repeats its leap pattern every 33 years (12053 days).
        long jy = -1595 + 33 * (days / 12053);
        days %= 12053;
        jy += 4 * (days / 1461);
        days %= 1461;
        if (days > 365) {
            jy += (days - 1) / 365;
            days = (days - 1) % 365;
        }
        int jm;
        int jd;
        // The first six months have 31 days, the next five 30, and the last 29 or 30.
        if (days < 186) {
            jm = 1 + (int) (days / 31);
            jd = 1 + (int) (days % 31);
        } else {
            jm = 7 + (int) ((days - 186) / 30);
            jd = 1 + (int) ((days - 186) % 30);
        }
        return new YearMonthDate((int) jy, jm - 1, jd);
    }
}
