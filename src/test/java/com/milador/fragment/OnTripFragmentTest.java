/*
 * Tests the on-trip screen when the app starts onto a trip already held by the server. Each test
 * sets that trip's state, opens the app and drives it with taps on the screen and its dialogs,
 * location fixes and a moving looper clock. It then checks the server's recorded calls and the
 * trip record the server holds. The helpers follow the app's order of dialogs: startTrip goes
 * start, confirm, passcode; endTrip goes end, confirm, toll list. Positions are offsets from
 * Start's coordinates, where setUp places the device, so 0.01° of latitude is about 1.11 km.
 */
package com.milador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.activity.TripSummaryActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** The on-trip screen from the app's start with a trip the driver already accepted (accepting is in NewRequestTest). */
@RunWith(RobolectricTestRunner.class)
public class OnTripFragmentTest {
    /**
     * Replaced by a new server in aRetriedEndSendsTheHoldTimeOnce, so tearDown stops whichever one
     * is current.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        Host.prepareDevice(Start.LAT, Start.LON);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A signed-in driver's trip in the given state; the status check opens the trip screen for it. */
    private Backend.Trip trip(String mobile, String status) throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, mobile);
        driver.status = "1";
        // Pickup is 0.01° north and west of the device, drop 0.03° north and west.
        Backend.Trip trip = server.backend.trip(server.backend.requestRide(driver.id, Start.LAT + 0.01, Start.LON - 0.01,
                Start.LAT + 0.03, Start.LON - 0.03, "Rita Rider", 0));
        trip.status = status;
        trip.accepted = System.currentTimeMillis();
        // Chained assignment: a STARTED trip is both passcode-checked and picked, any other status
        // leaves both false; started is 0 unless picked, and a started trip counts as started at
        // its accept time.
        trip.passcodeChecked = trip.picked = Backend.STARTED.equals(status);
        trip.started = trip.picked ? trip.accepted : 0;
        return trip;
    }

    private MainActivity open() {
        Host.start();
        MainActivity main = Host.reach(MainActivity.class, 60000);
        // The trip counts as loaded once the app has made its arrivingscreen call and tvAddress
        // has text; checks made before that would read an empty screen.
        Host.until(() -> server.backend.lastCall("arrivingscreen") != null && ((TextView) main.findViewById(R.id.tvAddress)).length() > 0, 15000);
        Host.idle(500);
        return main;
    }

    /**
     * isShown is true only if the view and every ancestor are visible and attached, so a view
     * under a hidden parent counts as not shown.
     */
    static boolean shown(MainActivity main, int id) {
        return main.findViewById(id).isShown();
    }

    static GoogleMap map(MainActivity main) {
        Fragment trip = main.getSupportFragmentManager().findFragmentById(R.id.container);
        // The callback writes into a one-element array because a lambda can only capture
        // effectively final locals; idle gives it 100 ms to run, and null is returned if it did
        // not.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) trip.getChildFragmentManager().findFragmentById(R.id.mapByLocation)).getMapAsync(m -> map[0] = m);
        Host.idle(100);
        return map[0];
    }

    /** Start trip, confirm, type the passcode. */
    private static void startTrip(MainActivity main, String passcode) {
        // Each 200 ms idle lets the next dialog open, so getLatestDialog returns the confirm
        // dialog and then the passcode dialog rather than the one before.
        main.findViewById(R.id.tvStartTrip).performClick();
        Host.idle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvstartyes).performClick();
        Host.idle(200);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtPasscode)).setText(passcode);
        dialog.findViewById(R.id.tvOkay).performClick();
    }

    @Test
    public void startTripNeedsTheRidersPasscode() throws Exception {
        Backend.Trip trip = trip("2025550202", Backend.ARRIVED);
        MainActivity main = open();
        // Chooses a passcode sure to differ: "4321" when the real one is "1234", otherwise "1234".
        startTrip(main, trip.passcode.equals("1234") ? "4321" : "1234");
        Host.until(() -> Host.screen(main).contains("The passcode is not correct"), 15000);
        assertTrue(Host.screen(main), Host.screen(main).contains("The passcode is not correct"));
        // The rejected passcode leaves the server's trip at ARRIVED.
        assertEquals(Backend.ARRIVED, trip.status);

        startTrip(main, trip.passcode);
        Host.until(() -> shown(main, R.id.tvEndTrip), 15000);
        assertEquals(Backend.STARTED, trip.status);
        assertTrue(shown(main, R.id.tvHoldTrip));
        // The pickup latitude sent is the device's own position, Start.LAT, not the trip's pickup
        // 0.01° north of it.
        assertEquals("" + Start.LAT, server.backend.lastCall("starttrip").fields().get("pickup_latitude"));
    }

    @Test
    public void holdAtAStopAndResumeMovesOnToTheNextStop() throws Exception {
        Backend.Trip trip = trip("2025550203", Backend.STARTED);
        // Two stops: the first 0.01° north-west of the device, the last at the trip's drop.
        trip.stops.add(Map.of("lat", "" + (Start.LAT + 0.01), "lon", "" + (Start.LON - 0.01), "address", "5 First Stop"));
        trip.stops.add(Map.of("lat", "" + trip.dropLat, "lon", "" + trip.dropLon, "address", "7 Last Stop"));
        MainActivity main = open();
        TextView address = main.findViewById(R.id.tvAddress);
        Address here = new Address(Locale.ENGLISH);
        here.setAddressLine(0, "5 First Stop, at the door");
        // The fragment's geocoder is read by reflection so its shadow can answer reverse lookups
        // with here's address line.
        Field geocoder = OnTripFragment.class.getDeclaredField("geocoder"); // the platform's geocoder finds the address
        geocoder.setAccessible(true);
        shadowOf((Geocoder) geocoder.get(main.getSupportFragmentManager().findFragmentById(R.id.container))).setFromLocation(List.of(here));
        // The hold happens at this fix on the first stop; its geocoded line is what
        // multiple_destination carries below.
        Host.feedLocation(Start.LAT + 0.01, Start.LON - 0.01);
        Host.idle(500);

        main.findViewById(R.id.tvHoldTrip).performClick();
        Host.until(() -> shown(main, R.id.tvUnHoldTrip), 15000);
        assertTrue(trip.held);
        assertTrue(shown(main, R.id.tvTimer));
        assertTrue(!shown(main, R.id.tvEndTrip));
        main.findViewById(R.id.tvUnHoldTrip).performClick();
        Host.idle(200);
        assertTrue(shown(main, R.id.tvEndTrip));
        assertTrue(!shown(main, R.id.tvTimer));
        // Resuming moves the shown address from the first stop to the last one.
        assertEquals("7 Last Stop", address.getText().toString());

        // tvcancel on the toll dialog ends the trip with no toll.
        endTrip(main).findViewById(R.id.tvcancel).performClick();
        Host.until(() -> Backend.ENDED.equals(trip.status), 15000);
        // The visited stop is sent with the fix's coordinates, LAT+0.01 and LON-0.01, and the
        // geocoded line in place of "5 First Stop"; the array holds that one stop only.
        assertEquals("[{\"lat\":\"40.7228\",\"lon\":\"-74.016\",\"address\":\"5 First Stop, at the door\"}]",
                server.backend.lastCall("endtrip").fields().get("multiple_destination"));
    }

    /** The geocoder finds no address where the driver resumes; the trip goes on to the next stop. */
    @Test
    public void resumeWhereNoAddressIsFoundMovesOnToTheNextStop() throws Exception {
        Backend.Trip trip = trip("2025550209", Backend.STARTED);
        trip.stops.add(Map.of("lat", "" + (Start.LAT + 0.01), "lon", "" + (Start.LON - 0.01), "address", "5 First Stop"));
        trip.stops.add(Map.of("lat", "" + trip.dropLat, "lon", "" + trip.dropLon, "address", "7 Last Stop"));
        MainActivity main = open();
        // No geocoder answer is set and no fix is fed before the hold.
        main.findViewById(R.id.tvHoldTrip).performClick();
        Host.until(() -> shown(main, R.id.tvUnHoldTrip), 15000);
        main.findViewById(R.id.tvUnHoldTrip).performClick();
        Host.idle(200);
        assertTrue(shown(main, R.id.tvEndTrip));
        assertEquals("7 Last Stop", ((TextView) main.findViewById(R.id.tvAddress)).getText().toString());
    }

    /** End trip, confirm; returns the toll dialog once its list is loaded. */
    private Dialog endTrip(MainActivity main) {
        // tvOnline is the end dialog's confirm button.
        main.findViewById(R.id.tvEndTrip).performClick();
        Host.idle(200);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOnline).performClick();
        Dialog[] tolls = new Dialog[1];
        // The poll keeps the last showing dialog whose lvtoll list has rows, so it waits for both
        // the dialog and its loaded toll list; after 15 s without one, null is returned.
        Host.until(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs())
                if (d.isShowing() && d.findViewById(R.id.lvtoll) != null && ((ListView) d.findViewById(R.id.lvtoll)).getCount() > 0) tolls[0] = d;
            return tolls[0] != null;
        }, 15000);
        return tolls[0];
    }

    /** The device drives to a point in 10 s. */
    private void driveTo(double lat, double lon) {
        // One fix, then the main looper's clock moves 5 s twice with Host.idle(0) after each, so
        // 10 s pass at that position before the next fix.
        Host.feedLocation(lat, lon);
        for (int i = 0; i < 2; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Host.idle(0);
        }
    }

    /** After a start on a reopened screen (no pickup marker), the distance is still measured. */
    @Test
    public void theEndSendsTheDistanceAndPathDrivenSinceTheStart() throws Exception {
        Backend.Trip trip = trip("2025550205", Backend.ARRIVED);
        MainActivity main = open();
        startTrip(main, trip.passcode);
        Host.until(() -> shown(main, R.id.tvEndTrip), 15000);
        // Three fixes from Start northwards, 0.01° in all, which is about 1.112 km of latitude;
        // the path expected below holds the fixes at +0.005 and +0.01 only.
        driveTo(Start.LAT, Start.LON);
        driveTo(Start.LAT + 0.005, Start.LON);
        driveTo(Start.LAT + 0.01, Start.LON);
        endTrip(main).findViewById(R.id.tvcancel).performClick();
        Host.until(() -> Backend.ENDED.equals(trip.status), 15000);
        Backend.Call end = server.backend.lastCall("endtrip");
        assertEquals(1.112, Double.parseDouble(end.fields().get("distance_km")), 0.01);
        assertEquals("[[40.7178,-74.006],[40.7228,-74.006]]", end.fields().get("trip_path"));
    }

    /** The first end fails (server unreachable); the second sends the hold time once, not twice. */
    @Test
    public void aRetriedEndSendsTheHoldTimeOnce() throws Exception {
        Backend.Trip trip = trip("2025550206", Backend.STARTED);
        MainActivity main = open();
        main.findViewById(R.id.tvHoldTrip).performClick();
        Host.until(() -> shown(main, R.id.tvUnHoldTrip), 15000);
        // The hold runs 2.5 s, then tvTimer is read as h:m:s: "00:00:02" gives 0*3600 + 0*60 + 2 =
        // 2 seconds.
        Host.idle(2500);
        String[] held = ((TextView) main.findViewById(R.id.tvTimer)).getText().toString().split(":");
        int seconds = Integer.parseInt(held[0]) * 3600 + Integer.parseInt(held[1]) * 60 + Integer.parseInt(held[2]);
        assertTrue(seconds > 0);
        main.findViewById(R.id.tvUnHoldTrip).performClick();

        Dialog tolls = endTrip(main);
        // The server stops only after the toll list has loaded, so the end request itself is the
        // call that fails.
        server.stop();
        tolls.findViewById(R.id.tvcancel).performClick();
        Host.until(() -> Host.screen(main).contains("server"), 15000);
        assertTrue(Host.screen(main), Host.screen(main).contains(main.getString(R.string.lbl_server_cant_be_reached)));
        // The new server is given copies of the old one's driver and trip maps; reassigning the
        // field makes lastCall read the new server's calls and makes tearDown stop it.
        StandInServer again = StandInServer.start(); // the server is back, with what it knew
        again.backend.drivers.putAll(server.backend.drivers);
        again.backend.trips.putAll(server.backend.trips);
        server = again;

        endTrip(main).findViewById(R.id.tvcancel).performClick();
        Host.until(() -> Backend.ENDED.equals(trip.status), 15000);
        // hold_time equals the seconds read before the failed end, not twice that.
        assertEquals("" + seconds, server.backend.lastCall("endtrip").fields().get("hold_time"));
    }

    @Test
    public void endTripWithATollOpensTheSummaryWithTheServersFare() throws Exception {
        Backend.Trip trip = trip("2025550204", Backend.STARTED);
        MainActivity main = open();
        Dialog tolls = endTrip(main);
        // OK with no toll chosen shows the select-toll message and sends no endtrip; that alert is
        // dismissed before the tolls are picked.
        tolls.findViewById(R.id.tvOK).performClick();
        Host.idle(200);
        assertTrue(Host.screen(main), Host.screen(main).contains(main.getString(R.string.lbl_select_toll_msg)));
        assertEquals(null, server.backend.lastCall("endtrip"));
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // A ListView creates its row children only during layout, so it is measured and laid out
        // at 1000 by 2000 pixels before getChildAt can return rows.
        ListView list = tolls.findViewById(R.id.lvtoll);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        ((Spinner) list.getChildAt(0).findViewById(R.id.spCounter)).setSelection(2); // Harbour bridge twice
        list.getChildAt(1).findViewById(R.id.cbToll).performClick(); // City tunnel once
        Host.idle(200);
        tolls.findViewById(R.id.tvOK).performClick();
        Host.until(() -> Backend.ENDED.equals(trip.status), 15000);
        // tollpointsids maps each toll id to its count; the server's 2 × 3.50 + 2.75 = 9.75
        // matches two crossings of the first toll and one of the second.
        assertEquals("{\"1\":2,\"2\":1}", server.backend.lastCall("endtrip").fields().get("tollpointsids"));
        assertEquals(2 * 3.50 + 2.75, trip.tollCharge, 1e-9);
        Host.idle(300);
        // The final alert's negative button leads to the summary, which must show the server's
        // fare; Locale.ROOT keeps the decimal point a dot.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Activity summary = Host.reach(TripSummaryActivity.class, 30000);
        assertTrue(Host.screen(summary), Host.screen(summary).contains(String.format(Locale.ROOT, "$%.2f", trip.fare)));
    }

    /** The driver picks a place in the place picker the edit button opens. */
    private static void pickDestination(MainActivity main, double lat, double lon, String address) {
        // The edit button starts an activity for a result; the shadow returns that intent, and
        // receiveResult answers it with RESULT_OK and a place's id, address and coordinates.
        main.findViewById(R.id.imgEdit).performClick();
        Host.idle(300);
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        shadowOf(main).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, "p1")
                .putExtra(PlaceAutocomplete.EXTRA_ADDRESS, address).putExtra(PlaceAutocomplete.EXTRA_LATITUDE, lat)
                .putExtra(PlaceAutocomplete.EXTRA_LONGITUDE, lon));
    }

    @Test
    public void changeDestinationWithinTheServiceAreaMovesTheDrop() throws Exception {
        Backend.Trip trip = trip("2025550207", Backend.STARTED);
        MainActivity main = open();
        // A drop 3° north, about 333 km away, goes through rangecheck and is refused: the warning
        // shows and no changedestination is sent.
        pickDestination(main, Start.LAT + 3, Start.LON, "Far Away Road");
        Host.until(() -> server.backend.lastCall("rangecheck") != null, 15000);
        Host.idle(300);
        assertTrue(Host.screen(main), Host.screen(main).contains("The destination is outside the service area"));
        assertEquals(null, server.backend.lastCall("changedestination"));

        pickDestination(main, Start.LAT - 0.02, Start.LON + 0.02, "9 Harbour Lane");
        Host.until(() -> server.backend.lastCall("changedestination") != null, 15000);
        Host.idle(300);
        assertEquals("9 Harbour Lane", trip.dropAddress);
        assertEquals(Start.LAT - 0.02, trip.dropLat, 1e-9);
        assertEquals("9 Harbour Lane", ((TextView) main.findViewById(R.id.tvAddress)).getText().toString());
        // The camera target's longitude is expected at Start.LON+0.01, halfway between the
        // device's Start.LON and the new drop's Start.LON+0.02.
        assertEquals(Start.LON + 0.01, map(main).getCameraPosition().target.longitude, 1e-6);
    }

    @Test
    public void leavingTheCarpoolRouteByMoreThan700MetresWarnsTheDriver() throws Exception {
        // The carpool is set on the driver record: its ids, and lastRoute as JSON of a route
        // running 0.05°, about 5.6 km, due north from Start; a rider then joins it.
        Backend.Driver driver = Host.signedInDriver(server, "2025550208");
        driver.status = "1";
        driver.carpoolId = "77";
        driver.carpoolRequestId = "78";
        driver.lastRoute = new Gson().toJson(Map.of("carpool_id", "77", "route_id", "77", "pick_lat", "" + Start.LAT,
                "pick_lon", "" + Start.LON, "dest_lat", "" + (Start.LAT + 0.05), "dest_lon", "" + Start.LON,
                "pickup_address", "1 Start Street", "destination_address", "9 End Avenue"));
        server.backend.joinCarpool(driver.id, Start.LAT + 0.01, Start.LON, Start.LAT + 0.03, Start.LON, "Pat Pooler");
        Host.start();
        MainActivity main = Host.reach(MainActivity.class, 60000);
        Host.until(() -> server.backend.lastCall("RideShareData") != null, 15000);
        Host.idle(1000);
        String warning = main.getString(R.string.msg_route_deviation);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6)); // fixes come at most every 5 s
        // The route runs along Start.LON, so the east offset is the distance off the route; 800 m
        // is past the 700 m limit and 630 m is inside it, so the warning shows and then goes.
        Host.feedLocation(Start.LAT + 0.02, Start.LON + 0.0095); // 800 m east of the route
        Host.idle(500);
        assertTrue(Host.screen(main), Host.screen(main).contains(warning));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Host.feedLocation(Start.LAT + 0.02, Start.LON + 0.0075); // 630 m east
        Host.idle(500);
        assertTrue(Host.screen(main), !Host.screen(main).contains(warning));
    }
}
