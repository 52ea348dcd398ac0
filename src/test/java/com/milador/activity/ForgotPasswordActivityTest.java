/*
 * Tests the forgot-password screen reached from login, including the country-code picker whose
 * entries come from the app's asset database. The session is cleared so the app starts at login.
 * The test then picks a dial code by searching the list, enters the number, and taps send twice:
 * the first tap only asks for the organisation key, and the second sends the request. The server
 * then resets the password, sends it by message to the full number, and a dialog confirms it.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.util.SessionManager;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Forgot password, with the country-code picker from the asset database. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private ForgotPasswordActivity open() {
        // Host.start launches the app; reach then waits up to twenty seconds for the login screen
        // before tapping the forgot-password link.
        Host.start();
        Host.reach(LoginActivity.class, 20000).findViewById(R.id.tvForgotPassword).performClick();
        return Host.reach(ForgotPasswordActivity.class, 5000);
    }

    @Test
    public void pickedDialCodeAndNumberGetANewPasswordByMessage() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "7700900123");
        // Clearing the saved session after the driver is created makes the app open at the login
        // screen.
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        // The server's record holds the number with +44, which must equal the picked code plus the
        // typed number.
        driver.mobile = "+447700900123";
        ForgotPasswordActivity screen = open();

        screen.findViewById(R.id.edtCountryCode).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ListView countries = picker.findViewById(R.id.listview);
        // The full list has 47 entries; searching "kingdom" below narrows it to one.
        assertEquals(47, countries.getAdapter().getCount());
        ((EditText) picker.findViewById(R.id.editSearchContact)).setText("kingdom");
        Host.idle(300);
        assertEquals(1, countries.getAdapter().getCount());
        // Clicking the row's view picks that entry and writes its dial code into the country-code
        // box.
        countries.getAdapter().getView(0, null, countries).performClick();
        assertEquals("+44", ((EditText) screen.findViewById(R.id.edtCountryCode)).getText().toString());

        ((EditText) screen.findViewById(R.id.edtMobileNumber)).setText("7700900123");
        screen.findViewById(R.id.tvSend).performClick(); // no organisation key yet: the screen asks for it
        Dialog organisation = ShadowDialog.getLatestDialog();
        ((EditText) organisation.findViewById(R.id.edtOrganizationKey)).setText("ORG1");
        organisation.findViewById(R.id.tvOkay).performClick();
        // OK on the key dialog sends nothing; the request goes out only on the second tap of send.
        assertNull(server.backend.lastCall("forgotpassword"));
        screen.findViewById(R.id.tvSend).performClick();
        Host.idle(2000);

        assertEquals("+447700900123", server.backend.lastCall("forgotpassword").fields().get("mobile"));
        // The server replaced the password, and the text sent to the full number ends with the new
        // password.
        assertNotEquals(Host.PASSWORD, driver.password);
        String[] sent = server.backend.outbox.get(server.backend.outbox.size() - 1);
        assertEquals("+447700900123", sent[0]);
        assertTrue(sent[1].endsWith(driver.password));
        AlertDialog done = (AlertDialog) ShadowDialog.getLatestDialog();
        // The confirmation dialog names the full number the password went to.
        assertEquals("A new password was sent to +447700900123", ((TextView) done.findViewById(android.R.id.message)).getText().toString());
    }
}
