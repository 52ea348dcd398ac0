/*
 * Sends pushes from the StandInServer backend through the socket Client into the driver's screens.
 * Each test checks which activity and fragment follow, what dialog message shows, what the session
 * stores and what is posted back. setUp resets the LocalBroadcastManager singleton before starting
 * the app, and tearDown stops the app together with the server. Most tests reach Home with a
 * connected socket through onlineAtHome, trigger one backend event, then poll with until, which
 * gives up after 15 s. The last tests cover the socket itself: heartbeats, split pushes, a logout
 * from another device, and reconnects after outages.
 */
package com.milador.socket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.gson.Gson;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.activity.TripSummaryActivity;
import com.milador.fragment.HomeFragment;
import com.milador.fragment.HomeFragmentTest;
import com.milador.fragment.OnTripFragment;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** What the server pushes over the socket reaches the driver's screens as Client's switch intends. */
@RunWith(RobolectricTestRunner.class)
public class ClientTest {
    /**
     * Pickup and drop points in the tests are latitude offsets north of these.
     */
    private static final double LAT = Start.LAT, LON = Start.LON;
    /**
     * Supplies the session key names that session() reads.
     */
    private final Constant constant = new Constant();
    private StandInServer server;
    /**
     * Set by onlineAtHome or by the test itself, and replaced after each server restart so until
     * conditions read the current driver's id.
     */
    private Backend.Driver driver;

    @Before
    public void setUp() throws Exception {
        // A fresh process: screens of earlier tests no longer hear the app's local broadcasts.
        Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcasts.setAccessible(true);
        // mInstance is static, so nulling it drops every receiver that earlier tests registered;
        // the next getInstance builds a new manager.
        broadcasts.set(null, null);
        server = HomeFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        HomeFragmentTest.stopApp(server);
    }

    /** An online driver with a car, from the app's start to Home. */
    private MainActivity onlineAtHome(String mobile) throws Exception {
        // The car id and number derive from the mobile so each test's driver has its own; for
        // example substring(6) of a ten-digit mobile ending in 0401 gives NY-0401.
        driver = Host.signedInDriver(server, mobile);
        Map<String, String> car = new LinkedHashMap<>();
        car.put("sub_car_id", "C" + mobile);
        car.put("car_type_id", "1");
        car.put("car_number", "NY-" + mobile.substring(6));
        driver.cars.add(car);
        driver.carId = car.get("sub_car_id");
        driver.status = "1";
        Host.start();
        MainActivity main = Host.reach(MainActivity.class, 30000);
        // Reaching MainActivity does not mean the socket is up, so this waits until the push
        // server reports the driver connected before any test sends a push.
        assertTrue(until(() -> server.push.connected(driver.id)));
        return main;
    }

    /**
     * Checks the condition, idles the app 100 ms between checks, and returns false after 15 s so
     * callers can assert on the result.
     */
    private static boolean until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) return false;
            Host.idle(100);
        }
        return true;
    }

    private static Fragment shown(Activity activity) {
        // Null when no fragment is in R.id.container yet.
        return ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The messages of the dialogs up now. */
    private static List<String> shownMessages() {
        List<String> messages = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Dismissed dialogs are skipped, and so are shown ones whose layout has no
            // android.R.id.message view.
            TextView message = dialog.isShowing() ? dialog.findViewById(android.R.id.message) : null;
            if (message != null) messages.add(message.getText().toString());
        }
        return messages;
    }

    private String session(String key) {
        return new SessionManager(RuntimeEnvironment.getApplication()).getStringDetail(key);
    }

    @Test
    public void riderCancellingARequestShowsTheirMessageOnHome() throws Exception {
        onlineAtHome("2025550401");
        String id = server.backend.requestRide(driver.id, LAT + 0.01, LON, LAT + 0.03, LON, "Rita Rider", 0);
        Activity request = Host.follow(15000);
        // Host.follow returns the next activity, but the request fragment may attach later, so its
        // presence in flRequest is polled.
        assertTrue(until(() -> ((FragmentActivity) request).getSupportFragmentManager().findFragmentById(R.id.flRequest) != null));
        server.backend.riderCancels(id);
        Activity home = Host.follow(15000);
        assertTrue(until(() -> shownMessages().contains("Rita Rider cancelled the trip")));
        assertTrue(shown(home) instanceof HomeFragment);
        // Besides the message and the return to Home, the stored request id must be cleared to
        // empty.
        assertEquals("", session(constant.KEY_REQUEST_ID));
    }

    @Test
    public void tripAssignedByTheAdminOpensTheTripScreenAndTheAdminsCancelReturnsHome() throws Exception {
        onlineAtHome("2025550402");
        String id = server.backend.adminAssigns(driver.id, LAT + 0.01, LON, LAT + 0.03, LON, "Ari Assigned");
        Activity trip = Host.follow(15000);
        // Waiting for the app's arrivingscreen call makes sure the trip screen has taken the
        // assignment before the cancel is sent.
        assertTrue(until(() -> server.backend.lastCall("arrivingscreen") != null));
        assertTrue(shown(trip) instanceof OnTripFragment);
        assertEquals(id, session(constant.KEY_REQUEST_ID));
        assertEquals(id, server.backend.lastCall("arrivingscreen").fields().get("request_id"));
        server.backend.adminCancels(id);
        Activity home = Host.follow(15000);
        assertTrue(shown(home) instanceof HomeFragment);
    }

    @Test
    public void changedDestinationIsToldAndTheAdminsEndStillArrives() throws Exception {
        onlineAtHome("2025550403");
        String id = server.backend.adminAssigns(driver.id, LAT + 0.01, LON, LAT + 0.03, LON, "Cleo Changer");
        Host.follow(15000);
        assertTrue(until(() -> server.backend.lastCall("arrivingscreen") != null));
        server.backend.riderChangesDestination(id, LAT + 0.05, LON + 0.02);
        assertTrue(until(() -> shownMessages().contains("Cleo Changer changed the destination")));
        server.backend.adminEnds(id);
        TripSummaryActivity summary = Host.reach(TripSummaryActivity.class, 15000);
        // The dropoff extra must be the drop address as it stands on the server after the change,
        // so the summary carries the changed destination.
        assertEquals(server.backend.trip(id).dropAddress, summary.getIntent().getStringExtra(constant.KEY_DROPOFF));
    }

    @Test
    public void theAdminsEndWithoutACurrencyStillOpensTheSummary() throws Exception {
        onlineAtHome("2025550410");
        String id = server.backend.adminAssigns(driver.id, LAT + 0.01, LON, LAT + 0.03, LON, "Nico Nocurrency");
        Host.follow(15000);
        assertTrue(until(() -> server.backend.lastCall("arrivingscreen") != null));
        server.backend.currency = null; // the push then has no country_currency field
        server.backend.adminEnds(id);
        TripSummaryActivity summary = Host.reach(TripSummaryActivity.class, 15000);
        // The assertion repeats the one above; what matters here is that the summary opens at all
        // without the currency field.
        assertEquals(server.backend.trip(id).dropAddress, summary.getIntent().getStringExtra(constant.KEY_DROPOFF));
    }

    @Test
    public void riderLeavingTheCarpoolIsToldToTheDriver() throws Exception {
        // The carpool state is built by hand rather than through onlineAtHome: carShareType 1 on
        // the backend, plus a carpool id, a carpool request id and a lastRoute JSON with the
        // pool's ends.
        server.backend.carShareType = "1";
        driver = Host.signedInDriver(server, "2025550404");
        Map<String, String> car = new LinkedHashMap<>();
        car.put("sub_car_id", "C404");
        car.put("car_type_id", "1");
        driver.cars.add(car);
        driver.carId = "C404";
        driver.status = "1";
        driver.carpoolId = "7404";
        driver.carpoolRequestId = "8404";
        Map<String, String> route = new LinkedHashMap<>();
        route.put("carpool_id", driver.carpoolId);
        route.put("pick_lat", "" + LAT);
        route.put("pick_lon", "" + LON);
        route.put("dest_lat", "" + (LAT + 0.05));
        route.put("dest_lon", "" + LON);
        route.put("pickup_address", "1 Start Street");
        route.put("destination_address", "9 End Avenue");
        driver.lastRoute = new Gson().toJson(route);
        Host.start();
        Host.reach(MainActivity.class, 30000);
        String id = server.backend.joinCarpool(driver.id, LAT + 0.001, LON, LAT + 0.03, LON, "Pat Pooler");
        Host.follow(15000);
        server.backend.riderCancels(id);
        Activity trip = Host.follow(15000);
        assertTrue(until(() -> shownMessages().contains("Pat Pooler left your carpool")));
        // Unlike a cancelled plain request, a rider leaving a carpool keeps the driver on
        // OnTripFragment rather than sending them Home.
        assertTrue(shown(trip) instanceof OnTripFragment);
    }

    @Test
    public void referralCreditIsStoredAndNotified() throws Exception {
        onlineAtHome("2025550405");
        server.backend.creditReferral(driver.id, 12.5);
        // 12.5 must be stored formatted to two decimals; the newest notification, the last in the
        // list, carries the same amount.
        assertTrue(until(() -> "12.50".equals(session(constant.KEY_CREDIT))));
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification last = shadowOf(manager).getAllNotifications().get(shadowOf(manager).getAllNotifications().size() - 1);
        assertEquals("You earned $12.50 referral credit", shadowOf(last).getContentText().toString());
    }

    @Test
    public void scheduledTripDueSoonOpensTheTripScreen() throws Exception {
        onlineAtHome("2025550406");
        // A pickup ten minutes ahead makes this a scheduled request; once the server marks it
        // ACCEPTED, the next activity must show the trip.
        long pickupAt = System.currentTimeMillis() + 10 * 60_000;
        String id = server.backend.requestRide(driver.id, LAT + 0.01, LON, LAT + 0.03, LON, "Sam Scheduled", pickupAt);
        Host.follow(15000);
        server.backend.trip(id).status = Backend.ACCEPTED;
        Activity trip = Host.follow(15000);
        assertTrue(shown(trip) instanceof OnTripFragment);
        assertEquals(id, session(constant.KEY_REQUEST_ID));
        assertEquals(server.backend.trip(id).riderId, session(constant.KEY_RIDER_ID));
    }

    @Test
    public void heartbeatsKeepTheSocketReading() throws Exception {
        // The 200 ms heartbeat is set before sign-in so it applies to the socket the app opens; at
        // least three new messages must arrive, and a later credit push must still be read.
        server.push.heartbeatMillis = 200;
        onlineAtHome("2025550407");
        int before = server.push.received.size();
        assertTrue(until(() -> server.push.received.size() - before >= 3));
        server.backend.creditReferral(driver.id, 2);
        assertTrue(until(() -> "2.00".equals(session(constant.KEY_CREDIT))));
    }

    @Test
    public void pushArrivingInTwoPiecesIsReadWhole() throws Exception {
        onlineAtHome("2025550411");
        // pieceMillis makes the server send the next push in two pieces 300 ms apart; the credit
        // is stored as 4.00 only if both are read as one push.
        server.push.pieceMillis = 300;
        server.backend.creditReferral(driver.id, 4);
        assertTrue(until(() -> "4.00".equals(session(constant.KEY_CREDIT))));
    }

    @Test
    public void logoutPushStopsTheSocketForGood() throws Exception {
        onlineAtHome("2025550408");
        // The same driver logs in on another phone.
        HttpURLConnection http = (HttpURLConnection) new URL(server.url() + "/api/login").openConnection();
        http.setDoOutput(true);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("mobile=%2B12025550408&password=" + Host.PASSWORD + "&user_organization_key=" + Host.ORGANIZATION
                    + "&device_id=other").getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
        assertTrue(until(() -> !server.push.connected(driver.id)));
        // The driver must still be disconnected 4 s later, so the client has not reconnected after
        // the logout.
        Host.idle(4000);
        assertFalse(server.push.connected(driver.id));
    }

    @Test
    public void socketComesBackAfterTwoNetworkOutages() throws Exception {
        onlineAtHome("2025550409");
        for (int outage = 0; outage < 2; outage++) {
            server.stop();
            Host.idle(500);
            server = StandInServer.start(); // the server is back; the app runs on
            // The driver is signed in on each restarted server and the field replaced, so the
            // until condition checks the new id.
            driver = Host.signedInDriver(server, "2025550409");
            assertTrue("outage " + outage, until(() -> server.push.connected(driver.id)));
        }
        // A push after both outages must still be handled, showing the socket reads again and does
        // not merely reconnect.
        server.backend.creditReferral(driver.id, 3);
        assertTrue(until(() -> "3.00".equals(session(constant.KEY_CREDIT))));
    }
}
