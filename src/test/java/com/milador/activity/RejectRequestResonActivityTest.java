/*
 * Checks that rejecting a new ride request sends the reject call, removes its card and opens the
 * reason screen. It then checks that the reason picked there is stored on the trip. Every test
 * goes through rejected(), which leaves the trip in the trip field for later checks. For the
 * free-text reason, an empty description blocks submit until text is entered.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milador.R;
import com.milador.fragment.HomeFragmentTest;
import com.milador.fragment.NewRequest;
import com.milador.fragment.NewRequestTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** A rejected request, then the reason the driver picks from the server's list. */
@RunWith(RobolectricTestRunner.class)
public class RejectRequestResonActivityTest {
    private StandInServer server;
    /**
     * Set by rejected() to the first trip the backend holds, the one that test requested.
     */
    private Backend.Trip trip;

    @Before
    public void setUp() throws Exception {
        server = HomeFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        HomeFragmentTest.stopApp(server);
    }

    /** Rejects the request on its card; the reason screen opens and lists the reasons. */
    private RadioGroup rejected(String mobile) throws Exception {
        MainActivity main = NewRequestTest.requested(server, mobile, 0);
        trip = server.backend.trips.values().iterator().next();
        HomeFragmentTest.fragment(main, NewRequest.class).getView().findViewById(R.id.tvReject).performClick();
        RejectRequestResonActivity reasons = Host.reach(RejectRequestResonActivity.class, 5000);
        Host.idle(300);
        // The 300 ms idle lets the reject call finish. The call carries status "405", the trip is
        // marked rejected and the NewRequest card is gone from the main screen.
        assertEquals("405", server.backend.lastCall("rejectrequest").fields().get("status"));
        assertEquals(Backend.REJECTED, trip.status);
        assertNull(HomeFragmentTest.fragment(main, NewRequest.class));
        // The reason radio buttons sit in a RadioGroup that is the first child of a ScrollView,
        // which is itself the first child of llMain. These casts fail if that nesting changes.
        return (RadioGroup) ((ScrollView) ((ViewGroup) reasons.findViewById(R.id.llMain)).getChildAt(0)).getChildAt(0);
    }

    @Test
    public void rejectedRequestKeepsTheReasonPicked() throws Exception {
        RadioGroup group = rejected("2025550221");
        assertEquals("Pickup too far away", ((RadioButton) group.getChildAt(0)).getText().toString());
        ((RadioButton) group.getChildAt(1)).setChecked(true);
        // With the second reason checked and no description, submit stores that reason's label and
        // an empty, not null, comment. The screen then finishes.
        Host.current().findViewById(R.id.tvSubmit).performClick();
        Host.idle(500);
        assertEquals("Vehicle issue", trip.reason);
        assertEquals("", trip.comment);
        assertTrue(Host.current().isFinishing());
    }

    @Test
    public void otherReasonNeedsADescription() throws Exception {
        RadioGroup group = rejected("2025550222");
        // The free-text reason is the group's second-to-last child, and its description field is
        // the last child.
        RadioButton other = (RadioButton) group.getChildAt(group.getChildCount() - 2);
        other.performClick();
        TextView description = (TextView) group.getChildAt(group.getChildCount() - 1);
        // Submitting with the description empty sets the field's error and sends nothing, so the
        // trip's reason stays null.
        Host.current().findViewById(R.id.tvSubmit).performClick();
        Host.idle(300);
        assertEquals(Host.current().getString(R.string.error_description), description.getError().toString());
        assertNull(trip.reason);

        // With text entered, the same submit stores the radio button's label as the reason and the
        // typed text as the comment.
        description.setText("Rider rude on the phone");
        Host.current().findViewById(R.id.tvSubmit).performClick();
        Host.idle(500);
        assertEquals(other.getText().toString(), trip.reason);
        assertEquals("Rider rude on the phone", trip.comment);
    }
}
