/*
 * Checks the incentive screens against the server's incentive per trip. Three past trips are
 * stored for a signed-in driver and the menu's incentive row is opened. The test then goes from
 * the weekly list to a week's days and on to a day's trips, clicking the first row each time. Each
 * level is read as one string of rows through RevenueActivityTest.rows and checked against the
 * expected totals.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milador.R;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Incentives by week, a week's days and a day's trips, at the server's incentive per trip. */
@RunWith(RobolectricTestRunner.class)
public class IncentiveActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void incentivesAreGroupedByWeekAndDay() throws Exception {
        // At 2.5 per trip, the assertions expect only the two trips passed false to earn an
        // incentive. The week and the day each show 2 × 2.5 = 5.0, and the day's list has two trip
        // rows of 2.5 each.
        server.backend.incentivePerTrip = 2.5;
        Backend.Driver driver = Host.signedInDriver(server, "2025553901");
        RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 10), 20, false);
        RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 14), 30, false);
        RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 16), 10, true);
        IncentiveActivity incentive = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llIncentive, IncentiveActivity.class);
        Host.idle(1000);
        ListView weeks = incentive.findViewById(R.id.lvWeeklyRevenue);
        String weekRows = RevenueActivityTest.rows(weeks);
        assertEquals(weekRows, 1, weeks.getAdapter().getCount());
        assertTrue(weekRows, weekRows.contains(";$ 5.0;"));

        weeks.performItemClick(null, 0, 0);
        ListView days = Host.follow(5000).findViewById(R.id.lvWeekRevenue);
        String dayRows = RevenueActivityTest.rows(days);
        assertTrue(dayRows, dayRows.endsWith(";$5.0;2 Incentives;|"));

        days.performItemClick(null, 0, 0);
        // The trip rows are numbered from 1 and carry no text after the amount, so the whole list
        // string can be compared exactly.
        String tripRows = RevenueActivityTest.rows(Host.follow(5000).findViewById(R.id.lvDayRevenue));
        assertEquals("1 );$2.5;;|2 );$2.5;;|", tripRows);
    }
}
