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
import org.robolectric.shadows.ShadowDialog;

import com.google.gson.Gson;
import com.milador.R;
import com.milador.activity.CancelRequestResonActivity;
import com.milador.activity.MainActivity;
import com.milador.activity.TripSummaryActivity;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** J25: a carpool on the trip screen; a rider joins, is picked up and dropped; the carpool is finished. */
@RunWith(RobolectricTestRunner.class)
public class OnTripRideShareTest {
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
        car.put("sub_car_id", "9" + mobile.substring(7));
        car.put("car_type_id", "1");
        d.cars.add(car);
        d.carId = car.get("sub_car_id");
        d.status = "1";
        d.carpoolId = "7" + mobile.substring(7);
        d.carpoolRequestId = "8" + mobile.substring(7);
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

    private static View row(int index) {
        ListView list = Host.current().findViewById(R.id.lvRideShare);
        return list.getAdapter().getView(index, null, list);
    }

    /** Lets the app run until the condition holds, for at most 8 s. */
    private static void until(BooleanSupplier condition) {
        for (int i = 0; i < 80 && !condition.getAsBoolean(); i++) Host.idle(100);
    }

    private static boolean listShown() {
        return ((ListView) Host.current().findViewById(R.id.lvRideShare)).getAdapter() != null;
    }

    /** Taps the view with the given id on the newest dialog that is up and has it. */
    private static void tap(int id) {
        until(() -> dialogWith(id) != null);
        dialogWith(id).findViewById(id).performClick();
    }

    private static Dialog dialogWith(int id) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--)
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        return null;
    }

    // J25
    @Test
    public void riderJoinsIsPickedUpAndDropped() throws Exception {
        Backend.Driver d = carpoolRunning("2025550321");
        Host.start();
        Host.reach(MainActivity.class, 20000);
        until(() -> server.backend.lastCall("RideShareData") != null);
        int before = server.backend.calls.size();
        String id = server.backend.joinCarpool(d.id, PICK_LAT, Start.LON, DROP_LAT, Start.LON, "Pat Pooler");
        assertTrue(Host.follow(20000) instanceof MainActivity);
        until(OnTripRideShareTest::listShown);
        Host.idle(500);
        long rideShareCalls = server.backend.calls.subList(before, server.backend.calls.size()).stream()
                .filter(c -> c.endpoint().equals("RideShareData")).count();
        assertEquals(1, rideShareCalls);
        row(0).findViewById(R.id.tvPicked).performClick(); // 1.1 km from the rider
        Host.idle(500);
        assertTrue(Host.screen(Host.current()), Host.screen(Host.current()).contains(server.backend.trip(id).pickAddress));
        assertEquals(Backend.ACCEPTED, server.backend.trip(id).status);
        Host.feedLocation(PICK_LAT, Start.LON);
        Host.idle(1000);
        row(0).findViewById(R.id.tvPicked).performClick();
        until(() -> Backend.STARTED.equals(server.backend.trip(id).status));
        Host.idle(1000);
        assertEquals(Backend.STARTED, server.backend.trip(id).status);
        Host.feedLocation(DROP_LAT, Start.LON);
        Host.idle(1000);
        row(0).findViewById(R.id.tvDropped).performClick();
        tap(R.id.tvcancel);
        until(() -> Backend.ENDED.equals(server.backend.trip(id).status));
        assertEquals(Backend.ENDED, server.backend.trip(id).status);
        tap(android.R.id.button2);
        Host.reach(TripSummaryActivity.class, 10000);
    }

    @Test
    public void finishAfterTheLastDropEndsTheCarpoolWithItsTotal() throws Exception {
        Backend.Driver d = carpoolRunning("2025550322");
        Backend.Trip t = server.backend.trip(server.backend.joinCarpool(d.id, PICK_LAT, Start.LON, DROP_LAT, Start.LON, "Pat Pooler"));
        t.status = Backend.ENDED;
        t.picked = t.dropped = t.closed = true;
        t.fare = 7.25;
        Host.start();
        Host.reach(MainActivity.class, 20000);
        assertTrue(Host.follow(20000) instanceof MainActivity); // the rider's joining, pushed once the app is connected
        until(OnTripRideShareTest::listShown);
        View finish = Host.current().findViewById(R.id.tvFinishTrip);
        assertTrue(Host.screen(Host.current()), finish.getVisibility() == View.VISIBLE && finish.isClickable());
        finish.performClick();
        Host.idle(2000);
        TripSummaryActivity total = Host.reach(TripSummaryActivity.class, 10000);
        assertEquals(null, server.backend.driver(d.id).carpoolRequestId);
        assertEquals(0, new JSONArray(server.backend.lastCall("Finishcarpool").fields().get("trip_path")).length()); // no path kept on this run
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
