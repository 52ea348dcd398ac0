/*
 * Tests the earnings screens: a list of weeks, a week's days, a day's trips and a bar chart of the
 * week. pastTrip builds finished or cancelled trips on the backend and moves their times into the
 * past with at(). rows and texts flatten a list into one string for the assertions. Each test
 * opens the revenue screen from the menu and taps down the levels with Host.follow. Any change to
 * the backend's time format or the default locale is made before the screens open.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.eazegraph.lib.charts.BarChart;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.milador.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Locale;

import standin.Backend;
import standin.Host;
import standin.StandInServer;
import standin.Start;

/** Revenue by week, a week's days, a day's trips and the week's chart. */
@RunWith(RobolectricTestRunner.class)
public class RevenueActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The given day (0 today, 1 yesterday, ...) at the given hour, in millis. */
    static long at(int daysAgo, int hour) {
        // Uses local time: at(1, 10) is yesterday at 10:00:00.000, and at(8, 9) is eight days ago
        // at 09:00. Adding a negative DAY_OF_MONTH rolls back across month and year ends.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, -daysAgo);
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /**
     * A past trip of the driver: a ride request, then (not cancelled) the app's endtrip call after the
     * given minutes, moved to the given start; a cancelled one is cancelled by its rider.
     */
    static Backend.Trip pastTrip(StandInServer server, Backend.Driver driver, long start, int minutes, boolean cancelled) throws Exception {
        driver.status = "1";
        // Pickup and drop-off are small offsets from the start point. The last argument is 0 here,
        // where the scheduling test passes a future pickup time.
        String id = server.backend.requestRide(driver.id, Start.LAT + 0.01, Start.LON, Start.LAT + 0.03, Start.LON + 0.01, "Rita Rider", 0);
        Backend.Trip trip = server.backend.trip(id);
        if (cancelled) {
            trip.status = Backend.RIDER_CANCELLED;
        } else {
            trip.status = Backend.STARTED;
            // The endtrip call runs on the real clock, so the start is set that many minutes
            // before now. For 20 minutes that is 1,200,000 ms.
            trip.started = System.currentTimeMillis() - minutes * 60000L;
            HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/endtrip").openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("securetoken", driver.token);
            try (OutputStream out = c.getOutputStream()) {
                // The form-encoded body reports 4.2 km, which a day's trip rows later show as
                // "4.20 km".
                out.write(("request_id=" + id + "&distance_km=4.2").getBytes(StandardCharsets.UTF_8));
            }
            assertEquals(200, c.getResponseCode());
            trip.closed = true;
        }
        // The times are moved to the requested day only after the server has settled the trip.
        // ended is start plus minutes, so at(1, 10) with 20 minutes ends at 10:20. A cancelled
        // trip skips endtrip and gets the same timestamps.
        trip.created = trip.started = start;
        trip.ended = start + minutes * 60000L;
        driver.status = "2";
        return trip;
    }

    static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        // Each row is built fresh from the adapter. Every text ends in ';' and every row in '|',
        // so a day row reads date;earned;2 Trips;|.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            out.append(texts(list.getAdapter().getView(i, null, list))).append('|');
        return out.toString();
    }

    private static String texts(View row) {
        StringBuilder out = new StringBuilder();
        for (int id : new int[]{R.id.tvDate, R.id.tvEarn, R.id.tvNumberOfTrips}) {
            TextView t = row.findViewById(id);
            // Ids missing from a row layout are skipped, so the same helper serves the week, day
            // and trip lists.
            if (t != null) out.append(t.getText()).append(';');
        }
        return out.toString();
    }

    @Test
    public void revenueIsGroupedByWeekAndDayDownToEachTrip() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025553801");
        Backend.Trip a = pastTrip(server, driver, at(1, 10), 20, false);
        Backend.Trip b = pastTrip(server, driver, at(1, 14), 30, false);
        // The trip eight days back is expected in a separate week, giving a second week row. The
        // cancelled trip at 16:00 yesterday must not be counted among the day's trips.
        pastTrip(server, driver, at(8, 9), 15, false);
        pastTrip(server, driver, at(1, 16), 5, true);
        RevenueActivity revenue = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llRevenue, RevenueActivity.class);
        Host.idle(1000);
        ListView weeks = revenue.findViewById(R.id.lvWeeklyRevenue);
        // The row dump is the failure message, so a wrong count shows what was listed.
        assertEquals(rows(weeks), 2, weeks.getAdapter().getCount());

        // Row 0 must be the week holding yesterday: one day row with the two finished trips.
        weeks.performItemClick(null, 0, 0);
        WeekRevenue week = (WeekRevenue) Host.follow(5000);
        ListView days = week.findViewById(R.id.lvWeekRevenue);
        String dayRows = rows(days);
        assertEquals(dayRows, 1, days.getAdapter().getCount());
        assertTrue(dayRows, dayRows.endsWith("2 Trips;|"));
        // The second ';'-separated field is the earned text. Its first character is dropped before
        // parsing, and the value must equal fare minus cutOff summed over both trips, within
        // 0.011.
        String earned = dayRows.split(";")[1];
        assertEquals(a.fare - a.cutOff + b.fare - b.cutOff, Double.parseDouble(earned.substring(1)), 0.011);

        days.performItemClick(null, 0, 0);
        DayRevenue day = (DayRevenue) Host.follow(5000);
        String tripRows = rows(day.findViewById(R.id.lvDayRevenue));
        // Trip rows start with the 10:00 trip in 12-hour form, and the 14:00 trip reads 02:00 PM -
        // 02:30 PM.
        assertTrue(tripRows, tripRows.startsWith("10:00 AM - 10:20 AM;") && tripRows.contains("|02:00 PM - 02:30 PM;"));
        assertTrue(tripRows, tripRows.contains("4.20 km, 20.00 Minutes"));

        // The chart opens from the week screen. It has one bar, for the one day with trips, and
        // its value 2 is that day's trip count.
        week.findViewById(R.id.imgRight).performClick();
        ChartActivity chart = (ChartActivity) Host.follow(5000);
        BarChart bars = chart.findViewById(R.id.barchart);
        assertEquals(1, bars.getData().size());
        assertEquals(2f, bars.getData().get(0).getValue(), 0);
    }

    /** With the organisation's 24-hour clock, a day's trips show their times as HH:mm. */
    @Test
    public void twentyFourHourClockShowsTripTimesAsHoursAndMinutes() throws Exception {
        // Set before the driver signs in and the screens open. With format "1" the trip at 14:00
        // lasting 30 minutes reads 14:00 - 14:30.
        server.backend.timeFormat = "1";
        Backend.Driver driver = Host.signedInDriver(server, "2025553802");
        pastTrip(server, driver, at(1, 14), 30, false);
        RevenueActivity revenue = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llRevenue, RevenueActivity.class);
        Host.idle(1000);
        ((ListView) revenue.findViewById(R.id.lvWeeklyRevenue)).performItemClick(null, 0, 0);
        ((ListView) Host.follow(5000).findViewById(R.id.lvWeekRevenue)).performItemClick(null, 0, 0);
        String tripRows = rows(Host.follow(5000).findViewById(R.id.lvDayRevenue));
        assertTrue(tripRows, tripRows.startsWith("14:00 - 14:30;"));
    }

    /** On a Spanish device a day's trips still show their duration from the English "hh:mm:ss a" times. */
    @Test
    public void spanishDeviceShowsEachTripsDuration() throws Exception {
        Locale device = Locale.getDefault();
        try {
            Backend.Driver driver = Host.signedInDriver(server, "2025553805");
            pastTrip(server, driver, at(1, 10), 20, false);
            // The locale is switched after the trip is created but before the screens open, so
            // only the app's own formatting runs under Spanish. The finally block restores the
            // device locale for later tests.
            Locale.setDefault(new Locale("es"));
            RevenueActivity revenue = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llRevenue, RevenueActivity.class);
            Host.idle(1000);
            ((ListView) revenue.findViewById(R.id.lvWeeklyRevenue)).performItemClick(null, 0, 0);
            ((ListView) Host.follow(5000).findViewById(R.id.lvWeekRevenue)).performItemClick(null, 0, 0);
            String tripRows = rows(Host.follow(5000).findViewById(R.id.lvDayRevenue));
            // Only "10:00 " is checked at the start, which leaves the day-period marker's wording
            // to the locale.
            assertTrue(tripRows, tripRows.startsWith("10:00 ") && tripRows.contains("4.20 km, 20.00 Minutes"));
        } finally {
            Locale.setDefault(device);
        }
    }

    /** A driver with no trips: no week rows, the screen's empty text instead. */
    @Test
    public void driverWithNoTripsSeesNoEarningsYet() throws Exception {
        Host.signedInDriver(server, "2025553803");
        RevenueActivity revenue = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llRevenue, RevenueActivity.class);
        Host.idle(1000);
        // With no trips, the week list is removed from the layout entirely and the empty text
        // shows instead. Host.screen's text doubles as the failure message.
        assertEquals(View.GONE, revenue.findViewById(R.id.lvWeeklyRevenue).getVisibility());
        assertTrue(Host.screen(revenue), Host.screen(revenue).contains("No earnings yet"));
    }
}
