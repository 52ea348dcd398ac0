/*
 * Tests the status check that runs at start-up for a signed-in driver. Host.start launches the
 * app, which reaches CheckAppStatusActivity. In the first test the server offers a banner, and the
 * dialog must hold back the next activity until it is closed. After that, MainActivity starts with
 * the status data, and the trip parameters, driver name and currency are stored on the device. In
 * the second test the server's token for the driver is changed, so the session must end with a
 * message that stays until OK, followed by the login screen.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.bean.TripParameterBean;
import com.milador.database.TripParameterDBHelper;
import com.milador.util.Constant;
import com.milador.util.SessionManager;
import com.milador.util.TransDialogActivity;

import java.util.List;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The status check of a logged-in driver stores what the server says and routes on its state. */
@RunWith(RobolectricTestRunner.class)
public class CheckAppStatusActivityTest {
    private StandInServer server;
    /**
     * The keys for intent extras and session values are read from this instance.
     */
    private final Constant c = new Constant();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bannerHoldsTheRouteUntilClosedThenTripParametersAreStoredAndHomeOpens() throws Exception {
        Host.signedInDriver(server, "2025550131");
        // Setting a banner URL makes the status reply include a banner whose image is served by
        // the same server.
        server.backend.bannerUrl = server.url() + "/banners/week.png";
        Host.start();
        Host.reach(CheckAppStatusActivity.class, 20000);
        // Polls up to 50 times at 100 ms, about five seconds in all, because the banner dialog
        // appears only after the status reply.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == null; i++) Host.idle(100);
        Dialog banner = ShadowDialog.getLatestDialog();
        assertTrue(banner.isShowing());
        // No activity has been started yet, so the open banner is holding back the route to home.
        assertNull(shadowOf(app).getNextStartedActivity());

        banner.findViewById(R.id.ivCloseBanner).performClick();
        Host.idle(300);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The status data travels as a serializable extra and keeps the state code from the
        // server's reply.
        assertEquals("1001", ((com.milador.bean.AppStatusBean) next.getSerializableExtra(c.KEY_APP_STATUS_DATA)).getStatecode());
        TripParameterDBHelper helper = new TripParameterDBHelper(app);
        List<TripParameterBean> params = helper.getAllTripParameter(helper.getReadableDatabase());
        // Two trip parameters were written to the local database; index 1 is the second row that
        // getAllTripParameter returns.
        assertEquals(2, params.size());
        assertEquals("wheelchair_access", params.get(1).getParameterKey());
        assertEquals("Wheelchair access", params.get(1).getParameterLabel());
        SessionManager session = new SessionManager(app);
        // The driver's name and currency symbol from the reply are kept in the session.
        assertEquals("Dan Driver", session.getStringDetail(c.DRIVER_NAME));
        assertEquals("$", session.getStringDetail(c.KEY_CURRENCY));
    }

    @Test
    public void sessionTheServerNoLongerKnowsLogsOutWithItsMessage() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550132");
        // With the server holding a different token, the token the app stored at sign-in no longer
        // matches.
        driver.token = "replaced-by-a-login-elsewhere";
        Host.start();
        Host.reach(CheckAppStatusActivity.class, 20000);
        TransDialogActivity expired = Host.reach(TransDialogActivity.class, 5000);
        assertEquals("Your session has expired. Please log in again.", expired.getIntent().getStringExtra("message"));
        // The login flag is already 0 while the message is still showing.
        assertEquals(0, new SessionManager(app).getIntDetail(c.KEY_LOGIN));
        AlertDialog shown = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Your session has expired. Please log in again.", ((TextView) shown.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shown.isShowing() && !expired.isFinishing()); // the message stays until OK
        // Tapping the positive button dismisses the message and leads on to LoginActivity.
        shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.reach(LoginActivity.class, 5000);
    }
}
