/*
 * Follows a destination from the MyDestination screen, reached through the menu, back to Home,
 * where it is activated and then deactivated. The driver record on the server is checked after
 * each step. Setup and teardown go through HomeFragmentTest's startApp and stopApp. Host.until
 * waits for the adapters and labels that the app updates after its requests.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.fragment.HomeFragmentTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Destinations are saved on the MyDestination screen and activated from Home. */
@RunWith(RobolectricTestRunner.class)
public class MyDestinationTest {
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
     * Reads a TextView's text under a row view; the overload below does the same for a whole
     * screen through its window's decor view.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(android.app.Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void destinationSavedOnItsScreenIsActivatedAndDeactivatedFromHome() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550501");
        Host.start();
        MainActivity main = Host.reach(MainActivity.class, 30000);
        main.findViewById(R.id.imgMenu).performClick();
        MenuActivity menu = Host.reach(MenuActivity.class, 5000);
        MyDestination screen = MenuActivityTest.open(menu, R.id.llMyDestinations, MyDestination.class);
        AutoCompleteTextView search = screen.findViewById(R.id.actvMyDestination);
        search.setText("Harbor");
        // Typing "Harbor" fills in suggestions; the test waits until at least one is listed and
        // takes the first.
        Host.until(() -> search.getAdapter().getCount() > 0);
        String suggestion = search.getAdapter().getItem(0).toString();
        // setText with filter false puts the suggestion in the field without starting a new
        // search. The item listener is then called directly for position 0, as a tap on the first
        // suggestion would do.
        search.setText(suggestion, false);
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        ListView list = screen.findViewById(R.id.lvMyDestinations);
        Host.until(() -> list.getAdapter().getCount() > 0);
        assertEquals(1, driver.destinations.size());
        Map<String, String> saved = driver.destinations.get(0);
        // A suggestion's second line is its address, and that line is what the server saves as
        // destination_address.
        assertEquals(suggestion.split("\n")[1], saved.get("destination_address"));
        assertEquals(1, list.getAdapter().getCount());
        // With one saved destination, the empty-list message is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.tvNoMyDestination).getVisibility());

        // Two back presses leave the destination and menu screens and return to Home.
        screen.onBackPressed();
        menu.onBackPressed();
        main.findViewById(R.id.tvactivatedest).performClick();
        ListView destinations = main.findViewById(R.id.lvdestinations);
        Host.until(() -> destinations.getAdapter() != null);
        assertEquals(1, destinations.getAdapter().getCount());
        // The row is built through the adapter so its address can be read and it can be passed to
        // performItemClick as the selected view.
        View row = destinations.getAdapter().getView(0, null, destinations);
        assertEquals(saved.get("destination_address"), text(row, R.id.tvAddress));
        destinations.performItemClick(row, 0, 0);
        main.findViewById(R.id.tvActivateMyDestination).performClick();
        // Activation is done once the button reads "Deactivate destination". At that point the
        // server holds the saved id as active and the destination panel is hidden.
        Host.until(() -> text(main, R.id.tvactivatedest).equals("Deactivate destination"));
        assertEquals(saved.get("id"), driver.activeDestination);
        assertEquals(View.GONE, main.findViewById(R.id.llMyDestination).getVisibility());
        assertEquals("Deactivate destination", text(main, R.id.tvactivatedest));

        main.findViewById(R.id.tvactivatedest).performClick();
        Host.until(() -> text(main, R.id.tvactivatedest).startsWith("Activate destinations"));
        // Deactivating sends my_destination_status "2" and leaves the active destination empty.
        assertEquals("2", server.backend.lastCall("ActivateMydestination").fields().get("my_destination_status"));
        assertEquals("", driver.activeDestination);
        assertTrue(text(main, R.id.tvactivatedest).startsWith("Activate destinations"));
    }

    @Test
    public void activatingWithNoSavedDestinationAsksForOne() throws Exception {
        Host.signedInDriver(server, "2025550502");
        Host.start();
        MainActivity main = Host.reach(MainActivity.class, 30000);
        main.findViewById(R.id.tvactivatedest).performClick();
        // With no saved destination, the panel closes and a dialog asks the driver to add one.
        Host.until(() -> main.findViewById(R.id.llMyDestination).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.llMyDestination).getVisibility());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(main.getString(R.string.msg_please_add_destination_to_continue), message.getText().toString());
    }
}
