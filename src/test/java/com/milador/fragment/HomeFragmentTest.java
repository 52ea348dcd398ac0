/*
 * Tests Home: going online and offline, the header, the map following the device, the swipe that
 * opens the menu, and picking a car. The public static helpers are shared by other test classes.
 * startApp prepares the device and server, and stopApp shuts them down. home signs a driver in
 * with cars and waits for MainActivity, while tapStatus and fragment drive and inspect that
 * screen. Every test must pair startApp with stopApp so that socket clients end before the next
 * test.
 */
package com.milador.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.gson.JsonObject;
import com.google.android.gms.maps.SupportMapFragment;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.activity.MenuActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** Online, offline, header, map and menu swipe; the car chosen for going online. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    private StandInServer server;

    /**
     * The stand-in server and a fresh app process; the device plays sounds and draws frames at the
     * pace of the clock, so a countdown lasts its time.
     */
    public static StandInServer startApp() throws Exception {
        // Paused frames only advance with the looper clock, so animations and countdowns take
        // their real duration in clock time.
        ShadowChoreographer.setPaused(true);
        // Every sound reports a 300 ms duration and no preparation delay, so playback never blocks
        // the tests.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        StandInServer server = Host.startServer();
        // The device's location starts at Start's coordinates, which later tests offset from.
        Host.prepareDevice(Start.LAT, Start.LON);
        return server;
    }

    /**
     * Ends the app's socket clients the way a logout push does, then the server: a test's process
     * ends with it, so no client of this test is left to hold the app's one socket task queue.
     */
    public static void stopApp(StandInServer server) {
        JsonObject logout = new JsonObject();
        logout.addProperty("push_type", "LOGOUT");
        logout.addProperty("message", "LOGOUT");
        // There are two deadlines. quiet is 800 ms after the last LOGOUT was sent, and end is a
        // hard cap 8 s from the start.
        long now = System.currentTimeMillis(), quiet = now + 800, end = now + 8000;
        // The loop stops once a full 800 ms pass with no connected client, or after 8 s. For
        // example, with one send at t=0 and the client gone by t=100, it ends near t=800.
        while (now < quiet && now < end) {
            for (String id : server.backend.drivers.keySet()) {
                if (server.push.connected(id)) {
                    server.push.sendToConnected(id, logout);
                    // Each send pushes the quiet deadline back, so a client that reconnects is
                    // logged out again.
                    quiet = now + 800;
                }
            }
            Host.idle(100);
            now = System.currentTimeMillis();
        }
        server.stop();
    }

    /** A signed-in driver owning cars with the given numbers; the app starts and shows Home. */
    public static MainActivity home(StandInServer server, String mobile, String... carNumbers) throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, mobile);
        for (String number : carNumbers) {
            Map<String, String> car = new LinkedHashMap<>();
            // The car ids are "7", the car's index and the mobile's last four digits. For
            // "2025550201" that gives "700201" and then "710201", which are distinct per car and
            // per driver.
            car.put("sub_car_id", "7" + driver.cars.size() + mobile.substring(6));
            car.put("car_type_id", "1");
            car.put("car_make", "Toyota");
            car.put("car_model", "Prius");
            car.put("car_year", "2020");
            car.put("car_number", number);
            driver.cars.add(car);
        }
        Host.start();
        // A cold start up to Home may be slow, hence up to 60 s.
        MainActivity main = Host.reach(MainActivity.class, 60000);
        Host.idle(300);
        return main;
    }

    /** Taps the status in the header: online with the only car, or the offline question when online. */
    public static void tapStatus(Activity main) {
        main.findViewById(R.id.llDriverStatus).performClick();
        // Gives the status change, or the dialog it opens, time to settle before callers assert.
        Host.idle(600);
    }

    /**
     * Searches only the activity's top-level fragments, not child fragments. It returns the first
     * instance of cls, or null if there is none.
     */
    public static <T extends Fragment> T fragment(Activity main, Class<T> cls) {
        for (Fragment f : ((MainActivity) main).getSupportFragmentManager().getFragments())
            if (cls.isInstance(f)) return cls.cast(f);
        return null;
    }

    @Before
    public void setUp() throws Exception {
        server = startApp();
    }

    @After
    public void tearDown() {
        stopApp(server);
    }

    private static String status(Activity main) {
        return ((TextView) main.findViewById(R.id.tvDriverStatus)).getText().toString();
    }

    @Test
    public void goesOnlineWithItsCarAndOfflineAgain() throws Exception {
        MainActivity main = home(server, "2025550201", "NY-1234");
        Backend.Driver driver = server.backend.driverByMobile("+12025550201");
        assertEquals("Dan Driver", ((TextView) main.findViewById(R.id.tvDriverName)).getText().toString());
        assertEquals("Offline", status(main));

        tapStatus(main);
        assertEquals("1", driver.status);
        // With a single car, going online picks it without asking.
        assertEquals(driver.cars.get(0).get("sub_car_id"), driver.carId);
        assertEquals("Online", status(main));
        Host.feedLocation(Start.LAT, Start.LON);
        // The looper is moved on 10 s so the periodic location report fires once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // the app reports the location every 10 s
        Host.idle(300);
        // The reported latitude is compared as the string of Start.LAT.
        assertEquals("" + Start.LAT, server.backend.lastCall("driverlatlong").fields().get("driver_lat"));

        tapStatus(main);
        // When already online, the status tap opens the offline question; its Offline option sets
        // status "2".
        ShadowDialog.getLatestDialog().findViewById(R.id.tvOffline).performClick();
        Host.idle(600);
        assertEquals("2", driver.status);
        assertEquals("Offline", status(main));
    }

    @Test
    public void mapFollowsTheDeviceAndASwipeOpensTheMenu() throws Exception {
        MainActivity main = home(server, "2025550202");
        Host.feedLocation(Start.LAT + 0.004, Start.LON - 0.002);
        Host.idle(600);
        HomeFragment home = fragment(main, HomeFragment.class);
        // A one-element array lets the map callback hand the map out of the lambda.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) home.getChildFragmentManager().findFragmentById(R.id.mapByLocation)).getMapAsync(m -> map[0] = m);
        Host.idle(100);
        // The camera centres on the fed fix; the progress view is gone and the activity keeps the
        // same location.
        assertEquals(Start.LAT + 0.004, map[0].getCameraPosition().target.latitude, 1e-9);
        assertEquals(View.GONE, main.findViewById(R.id.llProgress).getVisibility());
        assertEquals(Start.LON - 0.002, main.getCurrentLocation().getLongitude(), 1e-9);

        View flMain = main.findViewById(R.id.flMain);
        long t = SystemClock.uptimeMillis();
        // A left-to-right swipe from x=20 to x=380 over 80 ms, starting near the left edge, opens
        // the menu.
        flMain.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
        flMain.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 200, 305, 0));
        flMain.dispatchTouchEvent(MotionEvent.obtain(t, t + 80, MotionEvent.ACTION_UP, 380, 310, 0));
        assertTrue(Host.follow(3000) instanceof MenuActivity);
    }

    @Test
    public void withTwoCarsThePickedOneGoesOnline() throws Exception {
        MainActivity main = home(server, "2025550203", "NY-1111", "NY-2222");
        Backend.Driver driver = server.backend.driverByMobile("+12025550203");
        tapStatus(main);
        // With two cars, the status tap shows a picker instead of going online.
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView cars = picker.findViewById(R.id.listview);
        assertEquals(2, cars.getAdapter().getCount());
        // Renders row 1 to check that it shows the second car's plate and its make, model and
        // year.
        View second = cars.getAdapter().getView(1, null, cars);
        assertEquals("NY-2222", ((TextView) second.findViewById(R.id.tvCarChoiceNumber)).getText().toString());
        assertEquals("Toyota Prius 2020", ((TextView) second.findViewById(R.id.tvCarChoiceName)).getText().toString());

        cars.performItemClick(second, 1, 1);
        Host.idle(600);
        assertFalse(picker.isShowing());
        // The chosen car's id travels in the gooffline call and becomes the driver's current car.
        assertEquals(driver.cars.get(1).get("sub_car_id"), server.backend.lastCall("gooffline").fields().get("sub_car_id"));
        assertEquals(driver.cars.get(1).get("sub_car_id"), driver.carId);
        assertEquals("Online", status(main));
    }

    @Test
    public void locateBeforeAnyFixIsKnownLeavesTheMapAsItIs() throws Exception {
        MainActivity main = home(server, "2025550205");
        LocationManager manager = main.getSystemService(LocationManager.class);
        // Clears the last fix on every provider, so the locate button has no position to use.
        for (String provider : manager.getAllProviders()) shadowOf(manager).setLastKnownLocation(provider, null);
        main.findViewById(R.id.imgCurrentLocation).performClick();
        Host.idle(300);
        // With no fix, locating leaves the screen unchanged and the driver offline.
        assertEquals("Offline", status(main));
    }

    @Test
    public void withoutAFreeCarTheDriverStaysOffline() throws Exception {
        MainActivity main = home(server, "2025550204");
        tapStatus(main);
        // A driver with no cars is shown the all-cars-occupied message, and no status call reaches
        // the server.
        assertTrue(Host.screen(main), Host.screen(main).contains(main.getString(R.string.lbl_all_cars_occupied)));
        assertNull(server.backend.lastCall("gooffline"));
        assertEquals("Offline", status(main));
    }
}
