/*
 * Tests the change-password screen reached from settings. change() walks from the menu to settings
 * and this screen, fills in the current password and the new one twice, submits, and returns the
 * screen after a wait. One test expects success: the login screen follows, the server stores the
 * new password, and gooffline is sent with status "2". The other gives a wrong current password
 * and expects the server's message, the old password kept, and status "1".
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Changing the password from the settings; the server checks the current one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Both new-password boxes get the same value, so only the server's check of the current
     * password decides the outcome.
     */
    private ChangePasswordActivity change(String current, String next) {
        SettingsActivity settings = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llSettings, SettingsActivity.class);
        settings.findViewById(R.id.tvChangePassword).performClick();
        ChangePasswordActivity screen = Host.reach(ChangePasswordActivity.class, 5000);
        ((TextView) screen.findViewById(R.id.edtCurrentPassword)).setText(current);
        ((TextView) screen.findViewById(R.id.edtNewPassword)).setText(next);
        ((TextView) screen.findViewById(R.id.edtRetypePassword)).setText(next);
        screen.findViewById(R.id.tvChangePassword).performClick();
        Host.idle(800);
        return screen;
    }

    @Test
    public void newPasswordIsSetAndTheDriverLogsInAgain() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550351");
        change(Host.PASSWORD, "secret22");
        Host.reach(LoginActivity.class, 5000);
        assertEquals("secret22", driver.password);
        // After a successful change the last gooffline request carries status "2", compared with
        // "1" when the change is refused in the next test.
        assertEquals("2", server.backend.lastCall("gooffline").fields().get("status"));
    }

    @Test
    public void wrongCurrentPasswordShowsTheMessageAndPutsTheDriverBackOnline() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550352");
        change("wrong99", "secret22");
        assertTrue(MenuActivityTest.shown("The current password is incorrect"));
        // The refused change leaves the server's password at Host.PASSWORD.
        assertEquals(Host.PASSWORD, driver.password);
        assertEquals("1", server.backend.lastCall("gooffline").fields().get("status"));
    }
}
