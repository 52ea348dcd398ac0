/*
 * Takes a driver whose server record stands at STEP_VERIFY through login to the verification
 * screen. It then exercises resend, a number change, a wrong code and the right code, ending on
 * the documents step. Steps.logIn returns the screen the login ends on, which the test casts to
 * the verification screen.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.util.SessionManager;

import java.time.Duration;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** A driver who has not verified the mobile number logs in and verifies it. */
@RunWith(RobolectricTestRunner.class)
public class NumberVerificationActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks a dialog button and waits 1500 ms so its request can reach the server before the next
     * assertion.
     */
    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        Host.idle(1500);
    }

    @Test
    public void resendChangeNumberAndTheServersCodeLeadToTheDocuments() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550121");
        driver.step = Backend.STEP_VERIFY;
        // Clearing the session makes the app go through the login screen again.
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        NumberVerificationActivity screen = (NumberVerificationActivity) Steps.logIn("2025550121", Host.PASSWORD);

        // Resend waits for the 90 s countdown.
        assertFalse(screen.findViewById(R.id.tvResend).isEnabled());
        // Advancing the main looper by 91 s passes the 90 s countdown by one second, after which
        // resend is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(91));
        assertTrue(screen.findViewById(R.id.tvResend).isEnabled());
        // The outbox size is taken before the tap so the test can show that the resend adds
        // exactly one message.
        int sent = server.backend.outbox.size();
        screen.findViewById(R.id.tvResend).performClick();
        Host.idle(1500);
        assertEquals("+12025550121", server.backend.lastCall("Sendsms").fields().get("mobile"));
        assertEquals(sent + 1, server.backend.outbox.size());

        screen.findViewById(R.id.tvChangeNumber).performClick();
        Dialog change = ShadowDialog.getLatestDialog();
        ((EditText) change.findViewById(R.id.edtMobileNumber)).setText("2025550199");
        click(change, R.id.tvSend);
        // The change is a Sendsms call with change_number "1", and the server's record takes the
        // new number in international form.
        assertEquals("1", server.backend.lastCall("Sendsms").fields().get("change_number"));
        assertEquals("+12025550199", driver.mobile);

        EditText code = screen.findViewById(R.id.edtVerificationCode);
        // "0000" is rejected with the server's message on the field. The code the server sent to
        // the new number is then accepted and leads to the documents screen.
        code.setText("0000");
        screen.findViewById(R.id.tvConfirm).performClick();
        Host.idle(1500);
        assertEquals("The verification code is not valid", code.getError().toString());

        code.setText(server.backend.lastVerificationCode("+12025550199"));
        screen.findViewById(R.id.tvConfirm).performClick();
        Host.reach(Registration2Activity.class, 10000);
        assertEquals("+12025550199", server.backend.lastCall("checkverifycode").fields().get("mobile"));
        assertEquals(Backend.STEP_DOCUMENTS, driver.step);
    }
}
