package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.milador.R;
import com.milador.fragment.CancelledTripFragment;
import com.milador.fragment.CompletedTripFragment;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Trip history with its completed and cancelled tabs, and a trip's detail. */
@RunWith(RobolectricTestRunner.class)
public class TripHistoryActivityTest {
    private StandInServer server;
    /**
     * Captured when the test instance is created, before any test changes the default.
     */
    private final Locale locale = Locale.getDefault();

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
        // Restores the default the Spanish test replaces, so later tests format in the original
        // locale.
        Locale.setDefault(locale);
    }

    private static TripHistoryActivity openHistory() {
        TripHistoryActivity history = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llTripHistory, TripHistoryActivity.class);
        // Waits for the history request so that both tabs have their lists filled.
        Host.idle(1500);
        return history;
    }

    /** The tab's fragment view (both tabs are created, the second kept beside the first). */
    private static View tab(TripHistoryActivity history, Class<? extends Fragment> type) {
        // Tabs are found by fragment class, not by position, among the activity's fragments.
        for (Fragment f : history.getSupportFragmentManager().getFragments())
            if (type.isInstance(f)) return f.getView();
        // Fails the test when no fragment of that class was created.
        throw new AssertionError("no " + type.getSimpleName());
    }

    private static String row(ListView list, int position) {
        // Asks the adapter for a new row view, so the list needs no layout and any position works.
        View row = list.getAdapter().getView(position, null, list);
        // Joins date and price with a semicolon, so one assert covers both fields.
        return ((TextView) row.findViewById(R.id.tvDate)).getText() + ";" + ((TextView) row.findViewById(R.id.tvPrice)).getText();
    }

    @Test
    public void completedAndCancelledTabsAndATripsDetail() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025554101");
        // The completed trip starts at hour 10 and the cancelled one, flagged true, at hour 16;
        // rows show these as 10:00 AM and 04:00 PM.
        Backend.Trip done = RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 10), 20, false);
        RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 16), 5, true);
        TripHistoryActivity history = openHistory();
        ListView completed = tab(history, CompletedTripFragment.class).findViewById(R.id.lvHistory);
        ListView cancelled = tab(history, CancelledTripFragment.class).findViewById(R.id.lvHistory);
        assertEquals(1, completed.getAdapter().getCount());
        assertEquals(1, cancelled.getAdapter().getCount());
        // Expected strings are built from the seeded trip's own start time and fare, in English
        // formats.
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date(done.started));
        String fare = String.format(Locale.ENGLISH, "$%.2f", done.fare);
        assertEquals(date + " at 10:00 AM;" + fare, row(completed, 0));
        // Only the date and time are fixed for the cancelled row; its price is not checked.
        assertTrue(row(cancelled, 0), row(cancelled, 0).startsWith(date + " at 04:00 PM;"));

        // The detail opens from the completed tab's first row and repeats the rider, time and
        // fare.
        completed.performItemClick(null, 0, 0);
        HistoryDetailActivity detail = (HistoryDetailActivity) Host.follow(5000);
        assertEquals("RITA RIDER", ((TextView) detail.findViewById(R.id.tvUserName)).getText().toString());
        assertEquals(date + " at 10:00 AM", ((TextView) detail.findViewById(R.id.tvTime)).getText().toString());
        assertEquals(fare, ((TextView) detail.findViewById(R.id.tvTotal)).getText().toString());
    }

    /** Persian: the row shows the time without its AM/PM, then the pickup date in the Persian calendar. */
    @Test
    public void persianShowsThePickupDateInThePersianCalendar() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025554102");
        Backend.Trip done = RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 10), 20, false);
        // Sets the app language to Persian before the screen opens, so the rows are built for it.
        new SessionManager(RuntimeEnvironment.getApplication()).setStringDetail(new Constant().KEY_DEFAULT_LANGUAGE, "fa");
        // The ICU Persian calendar gives the expected year, month and day; its MONTH is
        // zero-based, hence the +1.
        android.icu.util.Calendar persian = android.icu.util.Calendar.getInstance(new android.icu.util.ULocale("fa_IR@calendar=persian"));
        persian.setTimeInMillis(done.started);
        String date = persian.get(android.icu.util.Calendar.YEAR) + "-" + (persian.get(android.icu.util.Calendar.MONTH) + 1)
                + "-" + persian.get(android.icu.util.Calendar.DAY_OF_MONTH);
        ListView completed = tab(openHistory(), CompletedTripFragment.class).findViewById(R.id.lvHistory);
        // The row begins with the time, two spaces, the Arabic comma U+060C, a space and
        // year-month-day.
        assertTrue(row(completed, 0), row(completed, 0).startsWith("10:00  \u060c " + date + ";"));
    }

    /** A 24-hour clock on a Spanish device: the trip's English "hh:mm a" time still shows as HH:mm. */
    @Test
    public void twentyFourHourClockOnASpanishDeviceShowsTheTripTime() throws Exception {
        // The backend's time format setting "1" is the 24-hour clock under test.
        server.backend.timeFormat = "1";
        Backend.Driver driver = Host.signedInDriver(server, "2025554104");
        Backend.Trip done = RevenueActivityTest.pastTrip(server, driver, RevenueActivityTest.at(1, 14), 20, false);
        // Changed after seeding and before the screen opens; tearDown puts the original back.
        Locale.setDefault(new Locale("es"));
        ListView completed = tab(openHistory(), CompletedTripFragment.class).findViewById(R.id.lvHistory);
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.ENGLISH).format(new Date(done.started));
        // The 14:00 trip shows as 14:00, not 02:00 PM.
        assertTrue(row(completed, 0), row(completed, 0).startsWith(date + " at 14:00;"));

        completed.performItemClick(null, 0, 0);
        HistoryDetailActivity detail = (HistoryDetailActivity) Host.follow(5000);
        assertEquals(date + " at 14:00", ((TextView) detail.findViewById(R.id.tvTime)).getText().toString());
    }

    /** A driver with no trips: each tab shows its own empty text. */
    @Test
    public void emptyHistoryShowsEachTabsEmptyText() throws Exception {
        Host.signedInDriver(server, "2025554103");
        TripHistoryActivity history = openHistory();
        // One loop checks both tabs; the expected empty text depends on the tab's class.
        for (Class<? extends Fragment> type : java.util.List.of(CompletedTripFragment.class, CancelledTripFragment.class)) {
            TextView empty = tab(history, type).findViewById(R.id.tvEmpty);
            assertEquals(View.VISIBLE, empty.getVisibility());
            assertEquals(type == CompletedTripFragment.class ? "No completed trips" : "No cancelled trips", empty.getText().toString());
        }
    }
}
