package com.milador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import com.milador.R;
import com.milador.fragment.OnTripContactTest;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** J29: during a trip the location goes out over the location socket and the location service; the bubble while navigating. */
@RunWith(RobolectricTestRunner.class)
public class SocketLocationUpdateTest {
    private StandInServer server;
    private final Map<Class<?>, ServiceController<? extends Service>> running = new HashMap<>();

    @Before
    public void setUp() throws Exception {
        server = OnTripContactTest.startApp();
    }

    @After
    public void tearDown() {
        for (ServiceController<? extends Service> s : running.values()) s.destroy();
        server.stop();
    }

    /** Runs the services the app started since the last call, as Android would: created once, then given each start. */
    private List<Service> runServices() throws Exception {
        List<Service> started = new ArrayList<>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (next.getComponent() == null) continue;
            Class<? extends Service> type = Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
            ServiceController<? extends Service> s = running.get(type);
            if (s == null) running.put(type, s = Robolectric.buildService(type, next).create());
            started.add(s.withIntent(next).startCommand(0, started.size() + 1).get());
        }
        return started;
    }

    /** The distance the location service reports once the distance timer has counted the way driven. */
    private double reportedDistance() throws Exception {
        String covered = "";
        for (int i = 0; i < 10 && covered.isEmpty(); i++) {
            Host.idle(1000);
            runServices();
            Backend.Call update = server.backend.lastCall("driverlatlong");
            covered = update == null || update.fields().get("distance_covered") == null ? "" : update.fields().get("distance_covered");
        }
        return Double.parseDouble(covered);
    }

    private long locationsFor(String tripId) {
        return server.push.received.stream().filter(m -> m.has("iRideId") && tripId.equals(m.get("iRideId").getAsString())).count();
    }

    // J29
    @Test
    public void locationGoesToTheServerOverTheSocketAndTheLocationService() throws Exception {
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550331", Backend.STARTED);
        runServices();
        for (int i = 1; i <= 3; i++) {
            Host.feedLocation(Start.LAT + 0.005 * i, Start.LON);
            Host.idle(2500);
            runServices();
        }
        assertTrue(locationsFor(t.id) > 0);
        assertTrue(t.path.size() > 1);
        assertTrue(reportedDistance() > 0.5);
        assertEquals(t.id, server.backend.lastCall("driverlatlong").fields().get("request_id"));
    }

    @Test
    public void navigatingShowsTheBubble() throws Exception {
        OnTripContactTest.onTrip(server, "2025550332", Backend.STARTED);
        ShadowSettings.setCanDrawOverlays(true);
        runServices();
        Host.current().findViewById(R.id.imgCompass).performClick();
        Host.idle(500);
        assertTrue(runServices().stream().anyMatch(s -> s instanceof AppBubbleService));
    }

    @Test
    public void aDestroyedSenderStopsSending() throws Exception {
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550333", Backend.STARTED);
        runServices();
        Host.idle(4000);
        long sent = locationsFor(t.id);
        assertTrue(sent > 0);
        running.remove(SocketLocationUpdate.class).destroy();
        Thread.sleep(500);
        sent = locationsFor(t.id);
        Thread.sleep(4000); // the sender writes every 3 s
        assertEquals(sent, locationsFor(t.id));
    }

    @Test
    public void anUnreachableServerIsTriedAgainAtTheSendInterval() throws Exception {
        OnTripContactTest.onTrip(server, "2025550334", Backend.STARTED);
        server.stop();
        runServices();
        Thread.sleep(2000);
        long attempts = ShadowLog.getLogsForTag("log_tag").stream().filter(l -> l.msg.startsWith("UnknownHostException")).count();
        assertTrue("connection attempts in 2 s: " + attempts, attempts >= 1 && attempts <= 2);
    }

    @Test
    public void aTripInMilesCountsStatuteMiles() throws Exception {
        server.backend.distanceUnit = "mi";
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550335", Backend.ARRIVED);
        Host.current().findViewById(R.id.tvStartTrip).performClick();
        Host.idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.tvstartyes).performClick();
        Host.idle(300);
        Dialog passcode = ShadowDialog.getLatestDialog();
        ((EditText) passcode.findViewById(R.id.edtPasscode)).setText(t.passcode);
        passcode.findViewById(R.id.tvOkay).performClick();
        Host.idle(3000);
        assertEquals(Backend.STARTED, t.status);
        for (double lat : new double[]{Start.LAT, Start.LAT + 0.01}) { // 1.112 km, 0.691 statute miles
            Host.feedLocation(lat, Start.LON);
            Host.idle(2500);
            runServices();
        }
        assertEquals(0.691, reportedDistance(), 0.005);
    }
}
