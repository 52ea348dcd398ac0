/*
 * Robolectric tests of the trip summary screen shown after a trip ends. startedTrip seeds a
 * signed-in driver with a car and a started trip. endedTrip also posts the endtrip request over
 * HTTP, as the app would have, so the next start opens the summary. The tests rate the rider and
 * go online, end a trip through the admin's push and go offline, and check that a required reason
 * blocks the feedback dialog until a spinner row is chosen. Each one checks the backend's trip and
 * driver records after the app returns to MainActivity.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** The trip summary reached from the start or the admin's end push; rating the rider, back online or offline. */
@RunWith(RobolectricTestRunner.class)
public class TripSummaryActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The stand-in server and a fresh app process: the API client that the process keeps is built
     * anew (an earlier test's client holds its session), with callbacks on the main thread.
     */
    public static StandInServer startApp() throws Exception {
        StandInServer server = Host.startServer();
        // Places the device at the start point that the seeded trips' coordinates are offset from.
        Host.prepareDevice(Start.LAT, Start.LON);
        return server;
    }

    /** A trip the signed-in driver started 12 minutes ago, paid with the given payment type. */
    static Backend.Trip startedTrip(StandInServer server, String mobile, String paymentType) throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, mobile);
        Map<String, String> car = new LinkedHashMap<>();
        // Ids come from the mobile's digits after the sixth, so each test's car differs:
        // 2025550301 gives sub_car_id 90301 and car number AB0301.
        car.put("sub_car_id", "9" + mobile.substring(6));
        car.put("car_type_id", "1");
        car.put("car_number", "AB" + mobile.substring(6));
        driver.cars.add(car);
        // Makes this car the driver's current one.
        driver.carId = car.get("sub_car_id");
        driver.status = "1";
        // Pickup is 0.01 degrees north of the start point; drop-off is 0.03 north and 0.01 east,
        // for the rider Rita Rider.
        String id = server.backend.requestRide(driver.id, Start.LAT + 0.01, Start.LON, Start.LAT + 0.03, Start.LON + 0.01, "Rita Rider", 0);
        Backend.Trip trip = server.backend.trip(id);
        trip.paymentType = paymentType;
        trip.status = Backend.STARTED;
        // Backdates the start by 12 minutes (720000 ms), so the trip has a duration when it ends.
        trip.started = System.currentTimeMillis() - 12 * 60000;
        return trip;
    }

    /** A trip the driver ended on the app's last run (its endtrip call), not yet closed with a rating. */
    public static Backend.Trip endedTrip(StandInServer server, String mobile, String paymentType) throws Exception {
        Backend.Trip trip = startedTrip(server, mobile, paymentType);
        // Calls the server's endtrip endpoint directly with the driver's token, outside the app,
        // so the app finds the trip ended on its next start.
        HttpURLConnection c = (HttpURLConnection) new URL(server.url() + "/api/endtrip").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("securetoken", server.backend.driver(trip.driverId).token);
        try (OutputStream out = c.getOutputStream()) {
            // Form-encoded body naming the trip and a distance of 4.2 km.
            out.write(("request_id=" + trip.id + "&distance_km=4.2").getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request; 200 and the ENDED status confirm the
        // trip ended before the app starts.
        assertEquals(200, c.getResponseCode());
        assertEquals(Backend.ENDED, trip.status);
        return trip;
    }

    private static String fare(Backend.Trip trip) {
        // Formats the fare as the screen shows it: 12.5 becomes $12.50.
        return String.format(Locale.ENGLISH, "$%.2f", trip.fare);
    }

    @Test
    public void ratingTheRiderAndStartingANewTripGoesOnline() throws Exception {
        Backend.Trip trip = endedTrip(server, "2025550301", "1");
        Host.start();
        TripSummaryActivity summary = Host.reach(TripSummaryActivity.class, 20000);
        // The tariff field holds the fare, a newline, then 1.
        assertEquals(fare(trip) + "\n1", ((TextView) summary.findViewById(R.id.tvTariff)).getText().toString());
        ((RatingBar) summary.findViewById(R.id.rbUserRating)).setRating(4);
        summary.findViewById(R.id.tvStartNewTrip).performClick();
        // Gives the feedback dialog time to appear before it is read.
        Host.idle(300);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((TextView) feedback.findViewById(R.id.edtcommentreason)).setText("Friendly rider");
        feedback.findViewById(R.id.tvdone).performClick();
        Host.reach(MainActivity.class, 20000);
        // The summary's gooffline call carries status 1 and the rider's id as userid.
        Map<String, String> sent = server.backend.lastCall("gooffline").fields();
        assertEquals("1", sent.get("status"));
        assertEquals(trip.riderId, sent.get("userid"));
        assertTrue(trip.closed);
        assertEquals(4.0, trip.driverRating, 0);
        assertEquals("Friendly rider", trip.feedbackText);
        assertEquals("1", server.backend.driver(trip.driverId).status);
    }

    /** The push gives the summary no state bean; going offline from it must still leave the summary. */
    @Test
    public void tripEndedByTheAdminGoesOfflineFromItsSummary() throws Exception {
        Backend.Trip trip = startedTrip(server, "2025550302", "1");
        Host.start();
        Host.reach(MainActivity.class, 20000);
        // Waits up to ten seconds for the app's push connection, so the admin's end reaches it.
        long end = System.currentTimeMillis() + 10000;
        while (!server.push.connected(trip.driverId) && System.currentTimeMillis() < end) Host.idle(200);
        // Ends the trip from the server side; the push then brings up the summary.
        server.backend.adminEnds(trip.id);
        TripSummaryActivity summary = Host.reach(TripSummaryActivity.class, 20000);
        assertEquals(fare(trip) + "\n1", ((TextView) summary.findViewById(R.id.tvTariff)).getText().toString());
        summary.findViewById(R.id.tvWillOnlineSoon).performClick();
        Host.reach(MainActivity.class, 20000);
        assertTrue(trip.closed);
        // Status 2 after going offline, against 1 in the test that goes online.
        assertEquals("2", server.backend.driver(trip.driverId).status);
    }

    /** A required reason: the placeholder sends nothing; spinner row n sends the n-th reason's id. */
    @Test
    public void requiredFeedbackReasonIsAskedForAndSentByItsId() throws Exception {
        // Makes the feedback dialog require a reason before it finishes.
        server.backend.feedbackReasonRequired = true;
        Backend.Trip trip = endedTrip(server, "2025550303", "1");
        Host.start();
        TripSummaryActivity summary = Host.reach(TripSummaryActivity.class, 20000);
        summary.findViewById(R.id.tvStartNewTrip).performClick();
        Host.idle(300);
        // Done is pressed with the spinner still on its placeholder row.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvdone).performClick();
        Host.idle(1000);
        assertTrue(Host.screen(summary).contains(summary.getString(R.string.lbl_please_select_reason)));
        // Nothing was sent and the summary stayed open.
        assertNull(server.backend.lastCall("gooffline"));
        summary.findViewById(R.id.tvStartNewTrip).performClick();
        Host.idle(300);
        Dialog feedback = ShadowDialog.getLatestDialog();
        ((Spinner) feedback.findViewById(R.id.spinnerreason)).setSelection(2);
        Host.idle(300);
        feedback.findViewById(R.id.tvdone).performClick();
        Host.reach(MainActivity.class, 20000);
        assertEquals("2", trip.feedbackReason);
    }
}
