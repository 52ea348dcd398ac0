/*
 * Tests a driver cancelling an accepted trip, following the trip screen through to the reason
 * screen. OnTripContactTest.startApp starts the server, and onTrip puts a signed-in driver on a
 * trip with the given status. cancelFromTheTripScreen taps through the rider dialog and the
 * confirmation, checks that the server marked the trip as driver-cancelled, and returns the group
 * of reasons. Each test then picks a reason, submits it, and checks what the server saved on the
 * trip.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.fragment.OnTripContactTest;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The driver cancels an accepted trip and gives the reason. */
@RunWith(RobolectricTestRunner.class)
public class CancelRequestResonActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = OnTripContactTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** From the trip screen: rider info, Cancel trip, Yes; the reason screen opens with the server's reasons. */
    private RadioGroup cancelFromTheTripScreen(Backend.Trip t) {
        Host.current().findViewById(R.id.tvCustomerName).performClick();
        Host.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvCancelTrip).performClick();
        Host.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvstartyes).performClick();
        Host.idle(2000);
        assertEquals(Backend.DRIVER_CANCELLED, t.status);
        // Host.reach waits up to ten seconds for the reason screen to become the current activity,
        // then returns it.
        CancelRequestResonActivity reasons = Host.reach(CancelRequestResonActivity.class, 10000);
        Host.idle(1000);
        // The reasons arrive from the server during the wait above. The radio group is the first
        // child of the first child of llMain.
        return (RadioGroup) ((ViewGroup) ((ViewGroup) reasons.findViewById(R.id.llMain)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void cancelWithAReasonReturnsToHome() throws Exception {
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550311", Backend.ACCEPTED);
        RadioGroup group = cancelFromTheTripScreen(t);
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        ((RadioButton) group.getChildAt(0)).setChecked(false);
        // The second reason was checked and the first cleared just above. Its label is the text
        // the server stores as the trip's reason.
        Host.current().findViewById(R.id.tvSubmit).performClick();
        Host.idle(2000);
        assertEquals("Rider asked to cancel", t.reason);
        // Once the reason is saved the app returns to MainActivity; reach fails the test if it
        // does not appear within ten seconds.
        Host.reach(MainActivity.class, 10000);
    }

    @Test
    public void otherReasonNeedsADescription() throws Exception {
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550312", Backend.ACCEPTED);
        RadioGroup group = cancelFromTheTripScreen(t);
        // The last two children of the group are the "other" button and, after it, the box for its
        // description, so both are found by counting from the end.
        RadioButton other = (RadioButton) group.getChildAt(group.getChildCount() - 2);
        other.performClick();
        Host.current().findViewById(R.id.tvSubmit).performClick();
        Host.idle(1000);
        // Submitting "other" with an empty description sends nothing, so the trip still has no
        // reason.
        assertNull(t.reason);
        ((EditText) group.getChildAt(group.getChildCount() - 1)).setText("Road closed");
        Host.current().findViewById(R.id.tvSubmit).performClick();
        Host.idle(2000);
        // The typed description is saved as the trip's comment, not as its reason.
        assertEquals("Road closed", t.comment);
    }
}
