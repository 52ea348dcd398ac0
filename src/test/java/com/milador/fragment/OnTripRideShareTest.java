/*
 * Runs a carpool on the trip screen. carpoolRunning puts the driver's car and saved route on the
 * server and the app is started. Riders then join through the server, and each join is followed
 * back to MainActivity. The list rows' pick, drop and cancel buttons are tapped while drive feeds
 * fixes northwards. Checks read the server's trip records and recorded calls. setUp uses
 * OnTripContactTest.startApp to clear the event bus, and sets carShareType before any test starts
 * the app.
 */
package com.milador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.milador.R;
import com.milador.activity.CancelRequestResonActivity;
import com.milador.activity.MainActivity;
import com.milador.activity.TripSummaryActivity;

import standin.Backend;
import standin.DeviceGeocoder;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** A carpool on the trip screen; a rider joins, is picked up and dropped; the carpool is finished. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class OnTripRideShareTest {
    /**
     * PICK_LAT is about 1.1 km north of the device, DROP_LAT about 3.3 km.
     */
    private static final double PICK_LAT = Start.LAT + 0.01, DROP_LAT = Start.LAT + 0.03;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = OnTripContactTest.startApp();
        server.backend.carShareType = "1";
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A driver whose carpool from here northwards was started on the app's last run. */
    private Backend.Driver carpoolRunning(String mobile) throws Exception {
        Backend.Driver d = Host.signedInDriver(server, mobile);
        Map<String, String> car = new LinkedHashMap<>();
        // Ids come from the mobile's last three digits: "2025550321" gives car "9321", carpool
        // "7321" and carpool request "8321".
        car.put("sub_car_id", "9" + mobile.substring(7));
        car.put("car_type_id", "1");
        d.cars.add(car);
        d.carId = car.get("sub_car_id");
        d.status = "1";
        d.carpoolId = "7" + mobile.substring(7);
        d.carpoolRequestId = "8" + mobile.substring(7);
        // A LinkedHashMap keeps insertion order, so Gson writes the route fields in this order;
        // the route runs 0.05°, about 5.6 km, north from Start.
        Map<String, String> route = new LinkedHashMap<>();
        route.put("carpool_id", d.carpoolId);
        route.put("route_id", d.carpoolId);
        route.put("pick_lat", "" + Start.LAT);
        route.put("pick_lon", "" + Start.LON);
        route.put("dest_lat", "" + (Start.LAT + 0.05));
        route.put("dest_lon", "" + Start.LON);
        route.put("pickup_address", "1 Start Street");
        route.put("destination_address", "9 End Avenue");
        d.lastRoute = new Gson().toJson(route);
        return d;
    }

    /**
     * The row is built from the adapter rather than taken from the ListView's children, which
     * exist only after layout.
     */
    private static View row(int index) {
        ListView list = Host.current().findViewById(R.id.lvRideShare);
        return list.getAdapter().getView(index, null, list);
    }

    /** Lets the app run until the condition holds, for at most 8 s. */
    private static void until(BooleanSupplier condition) {
        Host.until(condition, 8000);
    }

    /**
     * A null adapter counts as the ride-share list not being up yet.
     */
    private static boolean listShown() {
        return ((ListView) Host.current().findViewById(R.id.lvRideShare)).getAdapter() != null;
    }

    /** Taps the view with the given id on the newest dialog that is up and has it. */
    private static void tap(int id) {
        until(() -> dialogWith(id) != null);
        dialogWith(id).findViewById(id).performClick();
    }

    private static Dialog dialogWith(int id) {
        // Scans from the newest shown dialog back, so a dialog opened on top of another is found
        // first.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    /** Drops the rider of the row, with no toll, and opens the drop's summary. */
    private static void drop(int index, Backend.Trip rider) {
        // tvcancel on the toll dialog drops with no toll; once the server marks the trip ENDED,
        // android.R.id.button2, an alert's negative button, is tapped for the summary.
        row(index).findViewById(R.id.tvDropped).performClick();
        tap(R.id.tvcancel);
        until(() -> Backend.ENDED.equals(rider.status));
        tap(android.R.id.button2);
    }

    /** The driver moves from here to there in ten fixes, five seconds apart. */
    private static void drive(double fromLat, double toLat) {
        // Each fix moves a tenth of the way: from Start.LAT to PICK_LAT that is 0.001°, about 111
        // m, with 1.2 s idled after each.
        for (int i = 1; i <= 10; i++) {
            Host.feedLocation(fromLat + (toLat - fromLat) * i / 10, Start.LON);
            Host.idle(1200);
        }
    }

    @Test
    public void twoRidersArePickedUpAndDroppedThenTheCarpoolIsFinishedWithItsPath() throws Exception {
        Backend.Driver d = carpoolRunning("2025550321");
        d.carpoolRequestId = null; // the driver starts it on Home
        Host.start();
        Host.reach(MainActivity.class, 20000);
        Host.idle(500);
        Host.current().findViewById(R.id.llstartCarpool).performClick();
        until(() -> server.backend.lastCall("RideShareData") != null);
        // Each join is pushed to the app; follow waits up to 20 s for the activity it leads to,
        // which must be MainActivity again.
        Backend.Trip a = server.backend.trip(server.backend.joinCarpool(d.id, PICK_LAT, Start.LON, DROP_LAT, Start.LON, "Pat Pooler"));
        assertTrue(Host.follow(20000) instanceof MainActivity);
        Backend.Trip b = server.backend.trip(server.backend.joinCarpool(d.id, PICK_LAT, Start.LON, DROP_LAT + 0.01, Start.LON, "Bo Pooler"));
        assertTrue(Host.follow(20000) instanceof MainActivity);
        until(() -> listShown() && ((ListView) Host.current().findViewById(R.id.lvRideShare)).getCount() == 2);
        row(0).findViewById(R.id.tvPicked).performClick(); // 1.1 km from the rider
        Host.idle(500);
        // Too far away, the pick is refused: the screen shows a's pickup address and a stays
        // ACCEPTED.
        assertTrue(Host.screen(Host.current()), Host.screen(Host.current()).contains(a.pickAddress));
        assertEquals(Backend.ACCEPTED, a.status);
        drive(Start.LAT, PICK_LAT);
        // After ten fixes ending at PICK_LAT the same tap picks a up.
        row(0).findViewById(R.id.tvPicked).performClick();
        until(() -> Backend.STARTED.equals(a.status));
        assertEquals(Backend.ACCEPTED, b.status);
        Host.idle(1000);
        // b shares a's pickup point, so it is picked without more driving.
        row(1).findViewById(R.id.tvPicked).performClick();
        until(() -> Backend.STARTED.equals(b.status));
        assertEquals(Backend.STARTED, b.status);

        drive(PICK_LAT, DROP_LAT);
        drop(0, a);
        // Dropping a leaves b STARTED; after the summary is submitted, gooffline goes out with a's
        // rider id and a is closed.
        assertEquals(Backend.STARTED, b.status);
        Host.reach(TripSummaryActivity.class, 10000).findViewById(R.id.tvSubmit).performClick();
        Host.reach(MainActivity.class, 10000);
        assertEquals(a.riderId, server.backend.lastCall("gooffline").fields().get("userid"));
        assertTrue(a.closed);
        until(() -> listShown() && ((ListView) Host.current().findViewById(R.id.lvRideShare)).getCount() == 2);
        // b's drop lies 0.01° beyond a's.
        drive(DROP_LAT, DROP_LAT + 0.01);
        drop(1, b);
        Host.reach(TripSummaryActivity.class, 10000).findViewById(R.id.tvSubmit).performClick();
        Host.reach(MainActivity.class, 10000);
        until(OnTripRideShareTest::listShown);

        // The finish sends the whole route: 0.04° of latitude, about 4.4 km over 30 fixes, hence
        // more than 3 km and 10 points; the summary totals both fares.
        Host.current().findViewById(R.id.tvFinishTrip).performClick();
        TripSummaryActivity total = Host.reach(TripSummaryActivity.class, 10000);
        assertEquals(null, server.backend.driver(d.id).carpoolRequestId);
        Map<String, String> finish = server.backend.lastCall("Finishcarpool").fields();
        assertTrue(finish.toString(), Double.parseDouble(finish.get("distance_km")) > 3);
        assertTrue(finish.toString(), new JSONArray(finish.get("trip_path")).length() > 10);
        assertTrue(Host.screen(total), Host.screen(total).contains(String.format("%.2f", a.fare + b.fare)));
    }

    @Test
    public void aCarpoolGoingOnAfterARestartIsFinishedWithTheRouteDrivenSince() throws Exception {
        Backend.Driver d = carpoolRunning("2025550322");
        // The rider's trip is already ended, picked, dropped and closed with a 7.25 fare, so after
        // the restart only the finish remains.
        Backend.Trip t = server.backend.trip(server.backend.joinCarpool(d.id, PICK_LAT, Start.LON, DROP_LAT, Start.LON, "Pat Pooler"));
        t.status = Backend.ENDED;
        t.picked = t.dropped = t.closed = true;
        t.fare = 7.25;
        Host.start();
        Host.reach(MainActivity.class, 20000);
        assertTrue(Host.follow(20000) instanceof MainActivity); // the rider's joining, pushed once the app is connected
        until(OnTripRideShareTest::listShown);
        // Ten fixes over 0.01° north, about 1.1 km, give the more than 0.5 km and 3 path points
        // checked below.
        drive(Start.LAT, PICK_LAT);
        View finish = Host.current().findViewById(R.id.tvFinishTrip);
        assertTrue(Host.screen(Host.current()), finish.getVisibility() == View.VISIBLE && finish.isClickable());
        finish.performClick();
        Host.idle(2000);
        TripSummaryActivity total = Host.reach(TripSummaryActivity.class, 10000);
        assertEquals(null, server.backend.driver(d.id).carpoolRequestId);
        Map<String, String> sent = server.backend.lastCall("Finishcarpool").fields();
        assertTrue(sent.toString(), Double.parseDouble(sent.get("distance_km")) > 0.5 && new JSONArray(sent.get("trip_path")).length() > 3);
        assertTrue(Host.screen(total), Host.screen(total).contains("7.25"));
    }

    @Test
    public void aCancelledRiderIsAskedForTheReasonAndTheTripScreenStays() throws Exception {
        Backend.Driver d = carpoolRunning("2025550323");
        Host.start();
        Host.reach(MainActivity.class, 20000);
        Backend.Trip t = server.backend.trip(server.backend.joinCarpool(d.id, PICK_LAT, Start.LON, DROP_LAT, Start.LON, "Pat Pooler"));
        assertTrue(Host.follow(20000) instanceof MainActivity);
        until(OnTripRideShareTest::listShown);
        // The cancel marks the trip DRIVER_CANCELLED and opens the reason screen; submitting
        // without a choice records "Rider did not show up" and finishes that screen.
        row(0).findViewById(R.id.tvCancelrequest).performClick();
        until(() -> Backend.DRIVER_CANCELLED.equals(t.status));
        assertEquals(Backend.DRIVER_CANCELLED, t.status);
        CancelRequestResonActivity reasons = Host.reach(CancelRequestResonActivity.class, 10000);
        Host.idle(1000);
        reasons.findViewById(R.id.tvSubmit).performClick();
        until(reasons::isFinishing);
        assertEquals("Rider did not show up", t.reason);
        assertTrue(reasons.isFinishing());
    }
}
