/*
 * Exercises the carpool route flow against the StandInServer, with DeviceGeocoder as the geocoder
 * shadow. Each test signs in a driver and brings the app to Home. It then either picks a pickup
 * and drop-off through the two search screens, or starts a stored carpool and cancels it from the
 * menu. Robolectric does not route a finished activity's result back to its caller. So the tests
 * take the intent the map screen started and hand each search screen's result to it with
 * receiveResult. The chooseRoute helper assigns the shared driver field that home then edits, so
 * home must not run before the driver is set.
 */
package com.milador.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.activity.MenuActivity;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.Map;

import standin.Backend;
import standin.DeviceGeocoder;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** A carpool route is chosen, checked and saved; the carpool is started from Home and cancelled from the menu. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class CarPoolLocationTest {
    private StandInServer server;
    /**
     * Set by chooseRoute or directly by a test. home() adds a car to it, so it must be assigned
     * before home() runs.
     */
    private Backend.Driver driver;

    @Before
    public void setUp() throws Exception {
        server = HomeFragmentTest.startApp();
        // Set on the backend before any test launches the app, so every launch in this class sees
        // this carShareType.
        server.backend.carShareType = "1";
    }

    @After
    public void tearDown() {
        // Sends LOGOUT to connected socket clients before stopping the server, so no client
        // outlives the test.
        HomeFragmentTest.stopApp(server);
    }

    /** An online driver with a car, from the app's start to Home. */
    private MainActivity home(String mobile) {
        // Each driver gets one car whose id is "C" plus the mobile, for example "C2025550601".
        // Marking it as the current car with status "1" makes the driver start on Home already
        // online with it.
        Map<String, String> car = new LinkedHashMap<>();
        car.put("sub_car_id", "C" + mobile);
        car.put("car_type_id", "1");
        driver.cars.add(car);
        driver.carId = car.get("sub_car_id");
        driver.status = "1";
        Host.start();
        // A cold start up to Home may take a while, hence the 30 s limit.
        MainActivity main = Host.reach(MainActivity.class, 30000);
        Host.idle(500);
        return main;
    }

    /** Home's carpool entry, with no route yet, leads to the map after the prompt. */
    private CarPoolLocation chooseRoute(String mobile) throws Exception {
        // Assigns the shared field first, because home() adds the car to this driver.
        driver = Host.signedInDriver(server, mobile);
        home(mobile).findViewById(R.id.llstartCarpool).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // With no route yet, Home shows a prompt; its negative button is what leads on to this map
        // screen.
        CarPoolLocation map = Host.reach(CarPoolLocation.class, 5000);
        // The map fills the pickup text from the device position. Waiting for it means the screen
        // is ready before the test taps anything.
        Host.until(() -> text(map, R.id.tvPickupPlace).length() > 0);
        return map;
    }

    /** Taps the drop-off row; the search screen opens for a result. */
    private SearchDropOffActivity searchDropOff(CarPoolLocation map) {
        map.findViewById(R.id.llDropOffLocation).performClick();
        // The map starts the search for a result; callers read that intent with
        // getNextStartedActivityForResult.
        return Host.reach(SearchDropOffActivity.class, 5000);
    }

    /** Types into the search box and picks the first suggestion, as the drop-down does. */
    private static void pickSuggestion(Activity search, int boxId, String typed) {
        AutoCompleteTextView box = search.findViewById(boxId);
        box.setText(typed);
        // Suggestions arrive asynchronously, so the helper waits until the adapter has at least
        // one entry.
        Host.until(() -> box.getAdapter().getCount() > 0);
        // The listener receives the parent AdapterView, so a ListView is given the same adapter to
        // pose as the drop-down the user would tap.
        ListView shown = new ListView(search);
        shown.setAdapter(box.getAdapter());
        // Passing false as filter sets the text without starting a new filter pass, which would
        // otherwise replace the adapter's results.
        box.setText(box.getAdapter().getItem(0).toString(), false);
        // Invoked directly with position 0, since no real drop-down is shown under Robolectric.
        box.getOnItemClickListener().onItemClick(shown, null, 0, 0);
        // && binds tighter than ||. The wait ends when the search closes, meaning the choice was
        // accepted, or when a dialog shows a real message other than the loading text, meaning it
        // was refused.
        Host.until(() -> search.isFinishing() || ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !dialogMessage().isEmpty() && !dialogMessage().equals(search.getString(R.string.lbl_loading)));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Reads through the window's decor view so that views anywhere in the activity's window are
     * found.
     */
    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /**
     * Returns "" when the latest dialog has no message view. It needs a latest dialog to exist,
     * which the wait in pickSuggestion checks before calling it.
     */
    private static String dialogMessage() {
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message == null ? "" : message.getText().toString();
    }

    @Test
    public void routeChosenThroughBothSearchesIsCheckedAndSaved() throws Exception {
        CarPoolLocation map = chooseRoute("2025550601");
        map.findViewById(R.id.llPickupLocation).performClick();
        SearchPickupActivity pickupSearch = Host.reach(SearchPickupActivity.class, 5000);
        // The intent the map started is kept so its result can be delivered back with the matching
        // request.
        Intent askedPickup = shadowOf(map).getNextStartedActivityForResult().intent;
        pickSuggestion(pickupSearch, R.id.actvPickupPlace, "Maple");
        Intent picked = shadowOf(pickupSearch).getResultIntent();
        shadowOf(map).receiveResult(askedPickup, shadowOf(pickupSearch).getResultCode(), picked);
        Host.idle(500);
        String pickup = text(map, R.id.tvPickupPlace);
        SearchDropOffActivity search = searchDropOff(map);
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        pickSuggestion(search, R.id.autocomplete_places, "Harbor");
        // A search that finishes means the drop-off passed the server's range check.
        assertTrue(search.isFinishing());
        String pickLat = picked.getStringExtra("pickup_lat");
        // The range check is sent with the latitude chosen in the pickup search, so it measures
        // from the new pickup, not from the device.
        assertEquals(pickLat, server.backend.lastCall("rangecheck").fields().get("pick_lat"));
        shadowOf(map).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Host.idle(500);
        String dropOff = text(map, R.id.tvDropOffPlace);
        // The drop-off text is the picked suggestion's address as resolved through the geocoder
        // shadow.
        assertTrue(dropOff.startsWith("Harbor Street, "));

        map.findViewById(R.id.tvDone).performClick();
        RideShareRoute route = Host.reach(RideShareRoute.class, 5000);
        route.findViewById(R.id.tvConfirmRoute).performClick();
        MainActivity home = Host.reach(MainActivity.class, 8000);
        // Confirming the route saves it with a single set_carpool_data call. The shown pickup,
        // drop-off and chosen latitude must all reach it unchanged.
        Map<String, String> saved = server.backend.lastCall("set_carpool_data").fields();
        assertEquals(pickup, saved.get("pickup_address"));
        assertEquals(dropOff, saved.get("destination_address"));
        assertEquals(pickLat, saved.get("pick_lat"));
        // After saving, the driver's stored route holds the carpool id, and Home is shown again
        // with its start-carpool entry.
        assertTrue(driver.lastRoute.contains(driver.carpoolId));
        assertEquals(View.VISIBLE, home.findViewById(R.id.llstartCarpool).getVisibility());
    }

    @Test
    public void carpoolStartedFromHomeIsCancelledFromTheMenu() throws Exception {
        driver = Host.signedInDriver(server, "2025550602");
        // A stored route is prepared as JSON before the app starts: pickup at the device's start
        // point and destination 0.05° north of it. This lets Home start the carpool without asking
        // for a route.
        driver.carpoolId = "7602";
        Map<String, String> route = new LinkedHashMap<>();
        route.put("carpool_id", driver.carpoolId);
        route.put("pick_lat", "" + Start.LAT);
        route.put("pick_lon", "" + Start.LON);
        route.put("dest_lat", "" + (Start.LAT + 0.05));
        route.put("dest_lon", "" + Start.LON);
        driver.lastRoute = new Gson().toJson(route);
        MainActivity main = home("2025550602");
        main.findViewById(R.id.llstartCarpool).performClick();
        Host.idle(1500);
        // Starting sends createrequest with the stored carpool id, and the trip city is filled
        // from the geocoder shadow's lookup.
        Map<String, String> started = server.backend.lastCall("createrequest").fields();
        assertEquals("7602", started.get("carpool_id"));
        assertEquals("District 407N-741W", started.get("trip_city"));
        // Read before cancelling, because the cancel clears it on the driver.
        String request = driver.carpoolRequestId;
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container) instanceof OnTripFragment);

        main.findViewById(R.id.imgMenu).performClick();
        MenuActivity menu = Host.reach(MenuActivity.class, 5000);
        // The menu's set-location entry asks for confirmation, and its positive button cancels the
        // running carpool.
        menu.findViewById(R.id.llsetLocation).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(1000);
        // The cancel call must carry the request id of the carpool just started. Afterwards the
        // driver has no request and the map screen opens to choose a new route.
        assertEquals(request, server.backend.lastCall("Cancelcarpool").fields().get("carpool_request_id"));
        assertNull(driver.carpoolRequestId);
        assertEquals("the carpool was cancelled", dialogMessage());
        Host.reach(CarPoolLocation.class, 5000);
    }

    @Test
    public void dropOffOutsideTheServiceAreaIsRefusedWithTheServersMessage() throws Exception {
        // A 10 m service range, so any suggested drop-off lies outside it and the server refuses
        // it.
        server.backend.serviceRangeKm = 0.01;
        CarPoolLocation map = chooseRoute("2025550603");
        SearchDropOffActivity search = searchDropOff(map);
        pickSuggestion(search, R.id.autocomplete_places, "Harbor");
        // A refused drop-off keeps the search screen open and shows the server's own message.
        assertFalse(search.isFinishing());
        assertEquals("The destination is outside the service area", dialogMessage());
    }

    @Test
    public void enteringANextDestinationShowsTheDestinationsWithDone() throws Exception {
        SearchDropOffActivity search = searchDropOff(chooseRoute("2025550606"));
        search.findViewById(R.id.tvEnterNextDestination).performClick();
        // Asking for a next destination swaps that button for the multi-destination Done button
        // and retitles the address list.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tvDoneMultipleDestination).getVisibility());
        assertEquals(View.GONE, search.findViewById(R.id.tvEnterNextDestination).getVisibility());
        assertEquals(search.getString(R.string.lbl_destinations), text(search, R.id.tvAddressCategory));
    }

    @Test
    public void pickupSavedAsHomeIsListedButRefusedAsTheDropOff() throws Exception {
        CarPoolLocation map = chooseRoute("2025550604");
        // Saves the current pickup as the Home favourite; the pickup title then reads "Home".
        map.findViewById(R.id.imgFavoriteAddress).performClick();
        map.findViewById(R.id.rbHome).performClick();
        map.findViewById(R.id.tvSaveFavoriteAddress).performClick();
        assertEquals("Home", text(map, R.id.tvPickupTitle));
        SearchDropOffActivity search = searchDropOff(map);
        ListView favourites = search.findViewById(R.id.lvFavoriteAddress);
        // The saved favourite is the only entry in the drop-off search's favourites list, and its
        // name is the pickup address.
        assertEquals(1, favourites.getAdapter().getCount());
        View row = favourites.getAdapter().getView(0, null, favourites);
        assertEquals(text(map, R.id.tvPickupPlace), text(row, R.id.tvLocationName));
        favourites.performItemClick(row, 0, 0);
        assertFalse(search.isFinishing());
        // Choosing the pickup as the drop-off is refused locally with the same-place message, and
        // the search stays open.
        assertEquals(search.getString(R.string.lbl_pick_destination_cannot_be_same), dialogMessage());
    }

    @Test
    public void tappingTheActiveDropOffRowAgainKeepsThePickup() throws Exception {
        CarPoolLocation map = chooseRoute("2025550605");
        map.findViewById(R.id.llPickupLocation).performClick();
        SearchPickupActivity pickupSearch = Host.reach(SearchPickupActivity.class, 5000);
        Intent askedPickup = shadowOf(map).getNextStartedActivityForResult().intent;
        pickSuggestion(pickupSearch, R.id.actvPickupPlace, "Maple");
        shadowOf(map).receiveResult(askedPickup, shadowOf(pickupSearch).getResultCode(), shadowOf(pickupSearch).getResultIntent());
        Host.idle(500);
        SearchDropOffActivity search = searchDropOff(map);
        Intent asked = shadowOf(map).getNextStartedActivityForResult().intent;
        pickSuggestion(search, R.id.autocomplete_places, "Harbor");
        shadowOf(map).receiveResult(asked, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
        Host.idle(500);
        // The chosen addresses are kept in the session; Constant's keys are instance fields, hence
        // the new Constant().
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        Constant constant = new Constant();
        // Read after both searches, so it is the pickup the user picked.
        String pickup = session.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS);
        // The driver's own position is resolved into the active drop-off row, which is then tapped again.
        map.findViewById(R.id.imgCurrentLocation).performClick();
        // Waits for the current-location lookup to resolve. The check below then confirms the
        // drop-off now holds an address other than the pickup.
        Host.idle(2500);
        assertFalse(pickup.equals(session.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS)));
        map.findViewById(R.id.llDropOffLocation).performClick();
        Host.reach(SearchDropOffActivity.class, 5000);
        // Tapping the drop-off row again opens the search without touching the saved pickup.
        assertEquals(pickup, session.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS));
    }
}
