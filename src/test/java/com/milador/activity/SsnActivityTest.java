/*
 * Robolectric tests of the background check agreement screen. agreement signs a driver in at the
 * SSN step, clears the stored session and logs in again, so the server routes to SsnActivity. It
 * then runs the WebView client's page-finished callback by hand. One test types a dashed SSN and
 * agrees; the number is stored digits-only, the registration is marked done, and OK returns to
 * login. The other agrees with an empty field and checks for an error and no request.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.webkit.WebView;
import android.widget.EditText;

import com.milador.R;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The background check agreement with the social security number. */
@RunWith(RobolectricTestRunner.class)
public class SsnActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A driver whose car is in logs in again: the server routes to the agreement, whose page then loads. */
    private SsnActivity agreement(String mobile) throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, mobile);
        driver.step = Backend.STEP_SSN;
        // Without a stored session the start goes through login, where the driver's step on the
        // server picks the next screen.
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        Steps.logIn(mobile, Host.PASSWORD);
        SsnActivity screen = Host.reach(SsnActivity.class, 5000);
        WebView page = screen.findViewById(R.id.wvSsn);
        // No page actually loads here, so the finished callback is called directly; the screen's
        // page-finished handling then runs as on a device.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        return screen;
    }

    @Test
    public void agreeingSendsTheSsnAndCompletesTheRegistration() throws Exception {
        SsnActivity screen = agreement("2025550471");
        ((EditText) screen.findViewById(R.id.edtSsn)).setText("123-45-6789");
        screen.findViewById(R.id.tvAgree).performClick();
        Host.idle(1500);

        AlertDialog done = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Thank you, your registration is complete", shadowOf(done).getMessage().toString());
        // The backend keeps the mobile with its +1 prefix, so the lookup uses +12025550471.
        Backend.Driver driver = server.backend.driverByMobile("+12025550471");
        // The dashes are gone by the time the value is stored: 123-45-6789 becomes 123456789.
        assertEquals("123456789", driver.ssn);
        assertEquals(Backend.STEP_DONE, driver.step);
        done.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.reach(LoginActivity.class, 5000);
    }

    @Test
    public void anEmptySsnIsNotSent() throws Exception {
        SsnActivity screen = agreement("2025550472");
        screen.findViewById(R.id.tvAgree).performClick();
        Host.idle(300);
        // The field carries an error for the missing value.
        assertNotNull(((EditText) screen.findViewById(R.id.edtSsn)).getError());
        assertNull(server.backend.lastCall("add_ssn_number"));
    }
}
