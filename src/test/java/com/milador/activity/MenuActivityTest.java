/*
 * Tests the side menu reached from Home. It also offers static helpers other test classes use to
 * start the app, open the menu, open a menu row and search shown dialogs for text. openMenu waits
 * for MainActivity, so a signed-in driver must be set up first with Host.signedInDriver. open then
 * expects the tapped row to start the given screen.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The menu Home opens, its header, sharing the app, the attendance page and log out. */
@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The stand-in server and a fresh app process, for the menu screens' tests in other packages too. */
    public static StandInServer startApp() throws Exception {
        // Delegates to Steps.startApp, so tests in other classes start the app the same way
        // through this class.
        return Steps.startApp();
    }

    /** A signed-in driver starts the app, reaches Home and opens the menu from its menu button. */
    public static MenuActivity openMenu() {
        Host.start();
        MainActivity main = Host.reach(MainActivity.class, 30000);
        main.findViewById(R.id.imgMenu).performClick();
        MenuActivity menu = Host.reach(MenuActivity.class, 5000);
        Host.idle(300);
        return menu;
    }

    /** Taps a menu row and returns the screen it opens. */
    public static <T extends android.app.Activity> T open(MenuActivity menu, int row, Class<T> screen) {
        // screen.cast throws ClassCastException if the row opens a different screen from the one
        // asked for, so a wrong row fails at once.
        menu.findViewById(row).performClick();
        return screen.cast(Host.follow(5000));
    }

    /** Whether a dialog shown since the test began held the text. */
    public static boolean shown(String text) {
        // Checks every dialog in the shown list rather than only the latest one; dialogs without a
        // window are skipped.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null
                    && texts(dialog.getWindow().getDecorView()).contains(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Walks the view tree depth first and joins the text of every TextView, each followed by a
     * newline, so contains matches text anywhere in the dialog. Text split across two views is not
     * matched.
     */
    private static String texts(android.view.View view) {
        StringBuilder out = new StringBuilder();
        if (view instanceof android.widget.TextView) {
            out.append(((android.widget.TextView) view).getText()).append('\n');
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                out.append(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return out.toString();
    }

    @Test
    public void headerShowsTheDriverAndShareSendsTheStoreLink() throws Exception {
        Host.signedInDriver(server, "2025550301");
        MenuActivity menu = openMenu();
        String screen = Host.screen(menu);
        // A new driver's header shows the name and a trip count of 0.
        assertTrue(screen, screen.contains("Dan Driver") && screen.contains("Number of trips 0"));

        menu.findViewById(R.id.llShareApp).performClick();
        Host.idle(300);
        // Share starts an ACTION_SEND intent whose text is the store link for this package.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Drive with Driver: https://play.google.com/store/apps/details?id=com.milador",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void attendanceRowLoadsTheAttendancePage() throws Exception {
        Host.signedInDriver(server, "2025550302");
        Attendance attendance = open(openMenu(), R.id.llAttendance, Attendance.class);
        WebView page = attendance.findViewById(R.id.wvAttendance);
        // The attendance page loads the URL from the string resource url_attendance, with
        // JavaScript enabled.
        assertEquals(attendance.getString(R.string.url_attendance), shadowOf(page).getLastLoadedUrl());
        assertTrue(page.getSettings().getJavaScriptEnabled());
    }

    @Test
    public void logOutEndsTheSessionOnTheServerAndOpensLogin() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550303");
        MenuActivity menu = openMenu();
        menu.findViewById(R.id.llLogout).performClick();
        // The logout row opens a confirmation dialog, and its tvLogout button is what ends the
        // session.
        ShadowDialog.getLatestDialog().findViewById(R.id.tvLogout).performClick();
        Host.reach(LoginActivity.class, 10000);
        // The server clears the driver's token and sets the status to "2", and the device's
        // KEY_LOGIN falls back to 0.
        assertNull(driver.token);
        assertEquals("2", driver.status);
        assertEquals(0, new SessionManager(menu).getIntDetail(new Constant().KEY_LOGIN));
    }
}
