/*
 * Checks the fake-trip button on Home. An online driver taps it, which books a trip at the
 * driver's shown address with the driver as rider. That booking then returns to the app as a ride
 * request. The test reads the recorded bookingrequestdriver call and the backend's single trip. It
 * then follows the relaunched MainActivity until the request card is shown and the arriving-screen
 * call names that trip.
 */
package com.milador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milador.R;
import com.milador.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.Backend;
import standin.DeviceGeocoder;
import standin.Host;
import standin.StandInServer;

/** The fake-trip button books a trip for the driver, which comes back as a ride request. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class HomeFragmentFakeTripTest {
    /**
     * Created by HomeFragmentTest.startApp and closed with its stopApp, which also ends the app's
     * socket clients.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        HomeFragmentTest.stopApp(server);
    }

    @Test
    public void fakeTripIsBookedAtTheDriversAddressAndArrivesAsARequest() throws Exception {
        MainActivity main = HomeFragmentTest.home(server, "2025550701", "NY-0701");
        // The backend keys drivers by mobile with the +1 prefix, unlike the bare number passed to
        // home().
        Backend.Driver driver = server.backend.driverByMobile("+12025550701");
        // With one car, tapping the status goes online at once, which the "1" status confirms.
        HomeFragmentTest.tapStatus(main);
        assertEquals("1", driver.status);
        // Read before the tap so the booked pickup can be compared with the address Home showed.
        String address = ((TextView) main.findViewById(R.id.tvdriverLocation)).getText().toString();
        main.findViewById(R.id.fabFakeTrip).performClick();
        // The booking is asynchronous; the short idle afterwards lets the confirmation dialog
        // appear.
        Host.until(() -> server.backend.lastCall("bookingrequestdriver") != null);
        Host.idle(300);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("A test trip was sent to you", message.getText().toString());
        Map<String, String> booked = server.backend.lastCall("bookingrequestdriver").fields();
        assertEquals(address, booked.get("pickup_address"));
        assertEquals("US", booked.get("country_id"));
        // This run books only one trip, so the first value is the fake one; its rider is the
        // driver.
        Backend.Trip trip = server.backend.trips.values().iterator().next();
        assertEquals(driver.name, trip.riderName);

        // The request arrives as a new MainActivity rather than in the one already open.
        MainActivity request = (MainActivity) Host.follow(15000);
        assertNotSame(main, request);
        Host.until(() -> server.backend.lastCall("arrivingscreen") != null);
        assertTrue(request.getSupportFragmentManager().findFragmentById(R.id.flRequest) instanceof NewRequest);
        // The request card reports arriving for the same trip id the booking created.
        assertEquals(trip.id, server.backend.lastCall("arrivingscreen").fields().get("request_id"));
    }
}
