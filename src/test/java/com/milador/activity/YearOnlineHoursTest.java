/*
 * Checks the driver's online-hours screens from year down to month and week. The test gives a
 * signed-in driver two online periods and one 30-minute trip. It opens the year screen from the
 * menu, then taps the first month row and the first week row. At each level it checks the online
 * and trip totals. The server is started before the test and stopped after it, so each run starts
 * from an empty backend.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milador.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Online and trip hours by month, the month's weeks and the week's days. */
@RunWith(RobolectricTestRunner.class)
public class YearOnlineHoursTest {
    /**
     * Assigned in setUp and stopped in tearDown, so every test gets its own server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Expects the view with this id to be a TextView; the cast fails on any other view.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void onlineHoursByMonthWeekAndDay() throws Exception {
        // The online periods and the trip are added after sign-in but before the year screen
        // opens, so the screen's first load already sees them.
        Backend.Driver driver = Host.signedInDriver(server, "2025554001");
        // The first period spans hours 8 to 12 and the second spans 8 to 10. That is 4 h plus 2 h,
        // which gives the 6.00 checked on the year screen.
        driver.onlinePeriods.add(new long[]{RevenueActivityTest.at(2, 8), RevenueActivityTest.at(2, 12)});
        driver.onlinePeriods.add(new long[]{RevenueActivityTest.at(40, 8), RevenueActivityTest.at(40, 10)});
        // A 30-minute past trip inside the first period. It gives 0.50 trip hours and one trip.
        RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(2, 9), 30, false);
        YearOnlineHours year = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llOnlineHours, YearOnlineHours.class);
        Host.idle(1000);
        assertEquals("6.00", text(year, R.id.tvOnlineHours));
        assertEquals("0.50", text(year, R.id.tvTripHours));
        assertEquals("1", text(year, R.id.tvNumberOfTrips));
        ListView months = year.findViewById(R.id.lvYearOnline);
        // The periods are 38 days apart, which always falls in two different months, so the year
        // list has two rows.
        assertEquals(2, months.getAdapter().getCount());

        // Row 0 is the month that holds the 4-hour period, as the 4.00 checked below shows.
        months.performItemClick(null, 0, 0);
        MonthOnlineHours month = (MonthOnlineHours) Host.follow(5000);
        assertEquals("4.00", text(month, R.id.tvOnlineHours));
        ListView weeks = month.findViewById(R.id.lvWeekOnlineHours);
        // Only one period falls in that month, so only one week row is listed.
        assertEquals(1, weeks.getAdapter().getCount());

        weeks.performItemClick(null, 0, 0);
        WeekOnlineHours week = (WeekOnlineHours) Host.follow(5000);
        // The day is formatted in the default time zone from hour 0 of the first period's day, in
        // the same yyyy-MM-dd form the week rows print.
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(RevenueActivityTest.at(2, 0)));
        String screen = Host.screen(week);
        // The whole screen text is the failure message, so a mismatch shows what the week screen
        // listed.
        assertTrue(screen, screen.contains(day + ", 4.00, 0.50"));
    }
}
