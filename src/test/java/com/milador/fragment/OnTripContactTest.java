/*
 * Exercises the trip screen's contact actions under Robolectric. Each test signs a driver in on a
 * StandInServer, puts a trip in a chosen state and starts the app. It then taps a control or feeds
 * a location and checks what the server recorded. startApp and onTrip are public static so the
 * ride-share tests reuse the same start and trip set-up. startApp has to run first, because onTrip
 * uses the server it returns and the device it placed.
 */
package com.milador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.hwangjr.rxbus.RxBus;
import com.milador.R;
import com.milador.activity.MainActivity;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** Masked call to the rider, SOS and the fake-GPS report, on a trip restored at the start. */
@RunWith(RobolectricTestRunner.class)
public class OnTripContactTest {
    /**
     * Set in setUp for each test and stopped in tearDown, including after a test has already
     * stopped it.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startApp();
    }

    /** The stand-in server and a fresh app process: the API client and event bus an earlier test's process kept are dropped. */
    public static StandInServer startApp() throws Exception {
        // sBus is static, so Field.set takes null as the receiver; the bus reference is cleared
        // before the server starts.
        Field bus = RxBus.class.getDeclaredField("sBus");
        bus.setAccessible(true);
        bus.set(null, null);
        StandInServer server = Host.startServer();
        // The device is placed at Start.LAT, Start.LON, the point every trip position below is an
        // offset of.
        Host.prepareDevice(Start.LAT, Start.LON);
        return server;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A signed-in driver with a car whose trip is already in the given state; the app starts and shows it. */
    public static Backend.Trip onTrip(StandInServer server, String mobile, String state) throws Exception {
        Backend.Driver d = Host.signedInDriver(server, mobile);
        Map<String, String> car = new LinkedHashMap<>();
        // sub_car_id is "9" plus the mobile's last three digits: "2025550301".substring(7) is
        // "301", giving "9301", so each test's driver has its own car id.
        car.put("sub_car_id", "9" + mobile.substring(7));
        car.put("car_type_id", "1");
        car.put("car_number", "AB123");
        d.cars.add(car);
        d.carId = car.get("sub_car_id");
        d.status = "1";
        // The pickup is 0.002° of latitude north of the device, about 220 m; the drop is 0.03°
        // north, about 3.3 km, and 0.01° east.
        Backend.Trip t = server.backend.trip(server.backend.requestRide(d.id, Start.LAT + 0.002, Start.LON,
                Start.LAT + 0.03, Start.LON + 0.01, "Rita Rider", 0));
        t.status = state;
        // Only a started trip gets a start time, taken from the wall clock.
        if (Backend.STARTED.equals(state)) t.started = System.currentTimeMillis();
        // The app starts only after the trip is in place, so the screen it reaches reflects that
        // trip; reach waits up to 20 s for MainActivity.
        Host.start();
        Host.reach(MainActivity.class, 20000);
        Host.idle(2000);
        return t;
    }

    public static OnTripFragment fragment() {
        // Searches the current MainActivity's fragments; the failure message carries Host.screen's
        // dump, so a missing trip screen shows what was up instead.
        for (Fragment f : ((MainActivity) Host.current()).getSupportFragmentManager().getFragments())
            if (f instanceof OnTripFragment) return (OnTripFragment) f;
        throw new AssertionError("no trip screen: " + Host.screen(Host.current()));
    }

    @Test
    public void callRiderGoesThroughTheMaskedNumber() throws Exception {
        Backend.Trip t = onTrip(server, "2025550301", Backend.ACCEPTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        fragment().getView().findViewById(R.id.tvcall).performClick();
        // The latest dialog is the choice the tap opened; its positive button picks the call.
        Dialog choice = ShadowDialog.getLatestDialog();
        ((android.support.v7.app.AlertDialog) choice).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(2000);
        assertNotNull(server.backend.lastCall("Getcallmasknumber"));
        // Exactly one masked call is expected: its first element is "0" followed by the driver's
        // mobile, its second the trip's rider mobile.
        assertEquals(1, server.backend.maskedCalls.size());
        assertEquals("02025550301", server.backend.maskedCalls.get(0)[0]);
        assertEquals(t.riderMobile, server.backend.maskedCalls.get(0)[1]);
    }

    @Test
    public void sosAlertsTheEmergencyContacts() throws Exception {
        Backend.Trip t = onTrip(server, "2025550302", Backend.STARTED);
        Map<String, String> contact = new LinkedHashMap<>();
        contact.put("name", "Sam");
        contact.put("mobile", "+15550001111");
        // The contact is added to the server's driver record while the app is already showing the
        // trip.
        server.backend.driver(t.driverId).contacts.add(contact);
        fragment().getView().findViewById(R.id.tvSos).performClick();
        Host.idle(2000);
        assertEquals(t.id, server.backend.lastCall("sendemergencysms").fields().get("request_id"));
        // The newest outbox entry's first element is the number messaged, so the SOS reached the
        // added contact.
        assertEquals("+15550001111", server.backend.outbox.get(server.backend.outbox.size() - 1)[0]);
        System.out.println("SCREEN " + Host.screen(Host.current()));
    }

    @Test
    public void mockedFixIsReportedOnceAndWarned() throws Exception {
        Backend.Trip t = onTrip(server, "2025550303", Backend.STARTED);
        // Two mocked fixes 0.01° apart, about 1.1 km, each followed by 1.5 s of idling; the single
        // issue expected below shows the second fix files no second report.
        for (int i = 0; i < 2; i++) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Start.LAT + 0.01 * i);
            fix.setLongitude(Start.LON);
            fix.setAccuracy(5);
            fix.setTime(System.currentTimeMillis());
            fix.setMock(true);
            shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(fix);
            Host.idle(1500);
        }
        assertEquals(1, server.backend.driver(t.driverId).issues.size());
        assertEquals(t.id, server.backend.driver(t.driverId).issues.get(0).get("request_id"));
        assertTrue(Host.screen(Host.current()).contains("A fake GPS app is on"));
    }

    @Test
    public void sosWithTheServerUnreachableLeavesNoProgressUp() throws Exception {
        onTrip(server, "2025550304", Backend.STARTED);
        // With the server stopped the SOS request cannot succeed; getLatestDialog must return a
        // dialog, so one is expected to have opened, and it must be closed again.
        server.stop();
        fragment().getView().findViewById(R.id.tvSos).performClick();
        Host.idle(3000);
        assertTrue(Host.screen(Host.current()), !ShadowDialog.getLatestDialog().isShowing());
    }
}
