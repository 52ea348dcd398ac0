/*
 * Tests the ride-request card on Home. The requested helper brings an online driver to Home, then
 * has the backend book a ride. The card arrives in the MainActivity that the socket push opens.
 * The tests then accept the request and follow it onto the trip screen, let the card's countdown
 * run out, or get the server's timeout notice. The backend's trip object is read directly to
 * compare ids and statuses.
 */
package com.milador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.milador.R;
import com.milador.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** A rider's request pushed over the socket shows its card on Home; the driver accepts it or it lapses. */
@RunWith(RobolectricTestRunner.class)
public class NewRequestTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        HomeFragmentTest.stopApp(server);
    }

    /**
     * An online driver on Home; a rider books a ride now (or, with pickupAt, for later). The socket
     * push opens Home again with the request card; returns that screen.
     */
    public static MainActivity requested(StandInServer server, String mobile, long pickupAt) throws Exception {
        // Each driver gets one car plated from its mobile's last four digits, so tapStatus takes
        // it online at once.
        MainActivity main = HomeFragmentTest.home(server, mobile, "NY-" + mobile.substring(6));
        HomeFragmentTest.tapStatus(main);
        Backend.Driver driver = server.backend.driverByMobile("+1" + mobile);
        // Pickup is 0.01° north of the device and drop-off is further north-east. A pickupAt of 0
        // books the ride for now.
        server.backend.requestRide(driver.id, Start.LAT + 0.01, Start.LON, Start.LAT + 0.03, Start.LON + 0.02, "Rita Rider", pickupAt);
        // The push opens a new MainActivity, and the helper returns that one rather than the
        // first.
        Activity next = Host.follow(8000);
        Host.idle(300);
        return (MainActivity) next;
    }

    @Test
    public void acceptedRequestOpensTheTripScreenWhereOnlyArrivedShowsUntilTheDriverArrives() throws Exception {
        MainActivity main = requested(server, "2025550211", 0);
        // Only one ride is booked, so the first trip is the request shown.
        Backend.Trip trip = server.backend.trips.values().iterator().next();
        NewRequest card = HomeFragmentTest.fragment(main, NewRequest.class);
        assertEquals(trip.pickAddress, ((TextView) card.getView().findViewById(R.id.tvPickupLocation)).getText().toString());
        assertEquals(trip.dropAddress, ((TextView) card.getView().findViewById(R.id.tvDropOffLocation)).getText().toString());
        // The rider line shows the rating, a dash and the rider's name.
        assertEquals("4.80-Rita Rider", ((TextView) card.getView().findViewById(R.id.tvRiderRating)).getText().toString());
        String eta = ((TextView) card.getView().findViewById(R.id.tvPickupEta)).getText().toString();
        assertTrue(eta, eta.matches("\\d+ MINS AWAY"));

        card.getView().findViewById(R.id.tvAccept).performClick();
        Host.idle(800);
        assertEquals(trip.id, server.backend.lastCall("acceptrequest").fields().get("request_id"));
        // Accepting sends the trip id, marks the trip accepted, and replaces the card with the
        // trip screen.
        assertEquals(Backend.ACCEPTED, trip.status);
        assertNull(HomeFragmentTest.fragment(main, NewRequest.class));
        assertNotNull(HomeFragmentTest.fragment(main, OnTripFragment.class));

        // Up to 15 s for the trip screen to report arriving.
        Host.until(() -> server.backend.lastCall("arrivingscreen") != null, 15000);
        Host.idle(500);
        assertEquals(trip.id, server.backend.lastCall("arrivingscreen").fields().get("request_id"));
        // Before arrival, only the Arrived button is shown; start, end, hold and SOS stay hidden.
        assertTrue(OnTripFragmentTest.shown(main, R.id.tvArrived));
        for (int id : new int[]{R.id.tvStartTrip, R.id.tvEndTrip, R.id.tvHoldTrip, R.id.tvSos})
            assertFalse(Host.screen(main), OnTripFragmentTest.shown(main, id));
        LatLng target = OnTripFragmentTest.map(main).getCameraPosition().target;
        // The camera centres halfway between the driver's start and the pickup, which frames both.
        assertEquals((Start.LAT + trip.pickLat) / 2, target.latitude, 1e-6);
        assertEquals((Start.LON + trip.pickLon) / 2, target.longitude, 1e-6);
        main.findViewById(R.id.tvArrived).performClick();
        // After Arrived, Start Trip appears, but End Trip is still hidden.
        Host.until(() -> OnTripFragmentTest.shown(main, R.id.tvStartTrip), 15000);
        assertEquals(Backend.ARRIVED, trip.status);
        assertFalse(OnTripFragmentTest.shown(main, R.id.tvEndTrip));
    }

    @Test
    public void cardLeavesWhenTheCountdownEnds() throws Exception {
        MainActivity main = requested(server, "2025550212", 0);
        assertNotNull(HomeFragmentTest.fragment(main, NewRequest.class));
        // Moving the looper on 31 s runs past the card's countdown. The card is removed and no
        // accept is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertNull(HomeFragmentTest.fragment(main, NewRequest.class));
        assertNull(server.backend.lastCall("acceptrequest"));
    }

    @Test
    public void requestThatTimedOutOnTheServerShowsWhyAndHomeStartsAgain() throws Exception {
        // A zero timeout makes the request count as already timed out when the app reports it.
        server.backend.requestTimeoutSeconds = 0;
        MainActivity main = requested(server, "2025550213", 0);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("The request timed out", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the notice opens Home again in a new MainActivity and finishes the one that
        // showed it.
        assertTrue(Host.follow(3000) instanceof MainActivity);
        assertTrue(main.isFinishing());
    }
}
