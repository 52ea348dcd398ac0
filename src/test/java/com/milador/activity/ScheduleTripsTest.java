/*
 * Tests scheduled ride requests: the card a future request shows on the home screen, the accepted
 * and pending tabs of ScheduleTrips, and accepting, cancelling or rejecting rows there. tab finds
 * a tab's list by the fragment's intent_flag argument. row builds a row view from the list's
 * adapter, and rejectOrCancel taps a row's reject button and confirms. The tests then check the
 * trip's backend status and each tab's row count.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.fragment.HomeFragmentTest;
import com.milador.fragment.NewRequestTest;
import com.milador.fragment.ScheduleFragment;
import com.milador.fragment.ScheduleRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** A scheduled request's card, the accepted and pending tabs, accept, reject and cancel. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTripsTest {
    /**
     * One hour in milliseconds, 3,600,000.
     */
    private static final long HOUR = 3600_000L;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        HomeFragmentTest.stopApp(server);
    }

    /** The list of the accepted (true) or pending tab. */
    private static ListView tab(ScheduleTrips trips, boolean accepted) {
        // The two tabs are ScheduleFragment instances told apart only by intent_flag, which is
        // true for accepted. If neither matches, the test fails with "no tab".
        for (Fragment f : trips.getSupportFragmentManager().getFragments())
            if (f instanceof ScheduleFragment && f.getArguments().getBoolean("intent_flag") == accepted)
                return f.getView().findViewById(R.id.lvScheduleRequest);
        throw new AssertionError("no tab");
    }

    private static View row(ListView list, int position) {
        // Returns a new view on every call, so it always reflects the adapter's current data.
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the row's reject or cancel button and answers Yes. */
    private static void rejectOrCancel(ListView list, int position) {
        // The confirmation is a support-library AlertDialog, and Yes is its positive button. The
        // 600 ms idle lets the status call and the list update finish.
        row(list, position).findViewById(R.id.tvReject).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(600);
    }

    @Test
    public void acceptedScheduledRequestIsListedAndCanBeCancelled() throws Exception {
        // A pickup three hours ahead makes the request arrive as a ScheduleRequest card. The card
        // shows the pickup as MM/dd/yyyy, hh:mm a in English.
        long pickupAt = System.currentTimeMillis() + 3 * HOUR;
        MainActivity main = NewRequestTest.requested(server, "2025550231", pickupAt);
        Backend.Trip trip = server.backend.trips.values().iterator().next();
        ScheduleRequest card = HomeFragmentTest.fragment(main, ScheduleRequest.class);
        assertEquals(new SimpleDateFormat("MM/dd/yyyy, hh:mm a", Locale.ENGLISH).format(new Date(pickupAt)),
                ((TextView) card.getView().findViewById(R.id.tvDate)).getText().toString());

        // Accepting opens ScheduleTrips with the trip in the accepted tab only, where its button
        // reads Cancel.
        card.getView().findViewById(R.id.tvAccept).performClick();
        ScheduleTrips trips = Host.reach(ScheduleTrips.class, 5000);
        Host.idle(500);
        assertEquals(Backend.ACCEPTED, trip.status);
        ListView accepted = tab(trips, true);
        assertEquals(1, accepted.getAdapter().getCount());
        assertEquals(0, tab(trips, false).getAdapter().getCount());
        assertEquals("Rita Rider", ((TextView) row(accepted, 0).findViewById(R.id.tvRiderName)).getText().toString());
        assertEquals("Cancel", ((TextView) row(accepted, 0).findViewById(R.id.tvReject)).getText().toString());

        rejectOrCancel(accepted, 0);
        // Cancelling an accepted trip sends status "3" on the Scheduledstatus call and removes the
        // row from the accepted list.
        assertEquals("3", server.backend.lastCall("Scheduledstatus").fields().get("status"));
        assertEquals(Backend.DRIVER_CANCELLED, trip.status);
        assertEquals(0, accepted.getAdapter().getCount());
    }

    @Test
    public void acceptingAPendingTripMovesItToTheAcceptedTab() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550232");
        driver.status = "1";
        long now = System.currentTimeMillis();
        // Two requests are made, for 3 and 4 hours ahead. The later one is marked accepted
        // directly on the backend, so the screen opens with one row in each tab.
        Backend.Trip later = server.backend.trip(server.backend.requestRide(driver.id, Start.LAT, Start.LON, Start.LAT + 0.02, Start.LON, "Paula Pending", now + 3 * HOUR));
        Backend.Trip booked = server.backend.trip(server.backend.requestRide(driver.id, Start.LAT, Start.LON, Start.LAT, Start.LON + 0.02, "Andy Accepted", now + 4 * HOUR));
        booked.status = Backend.ACCEPTED;
        ScheduleTrips trips = (ScheduleTrips) Host.launch(new Intent(RuntimeEnvironment.getApplication(), ScheduleTrips.class));
        Host.idle(500);
        ListView accepted = tab(trips, true), pending = tab(trips, false);

        // The accepted row is cancelled first, emptying that tab. The pending trip accepted next
        // must then show there as its only row, with the list visible.
        rejectOrCancel(accepted, 0);
        assertEquals(Backend.DRIVER_CANCELLED, booked.status);
        row(pending, 0).findViewById(R.id.tvAccept).performClick();
        Host.idle(600);
        assertEquals(Backend.ACCEPTED, later.status);
        assertEquals(0, pending.getAdapter().getCount());
        assertEquals(1, accepted.getAdapter().getCount());
        assertEquals(View.VISIBLE, accepted.getVisibility());
        assertEquals("Paula Pending", ((TextView) row(accepted, 0).findViewById(R.id.tvRiderName)).getText().toString());
    }
}
