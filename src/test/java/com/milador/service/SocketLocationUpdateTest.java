/*
 * Checks how trip locations leave the app: over the push socket, as messages tagged with a trip or
 * driver id, and as driverlatlong backend calls carrying request_id and distance_covered. Each
 * test starts from a trip set up by OnTripContactTest. Locations are fed by moving north from
 * Start at a fixed longitude, so the distance depends only on the latitude step. Other tests stop
 * the SocketLocationUpdate service or the server to check that sending stops, retries and resumes,
 * and one checks that the compass starts AppBubbleService.
 */
package com.milador.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import com.milador.R;
import com.milador.fragment.OnTripContactTest;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** During a trip the location goes out over the location socket and the location service; the bubble while navigating. */
@RunWith(RobolectricTestRunner.class)
public class SocketLocationUpdateTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = OnTripContactTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Whether the system lists the service as running. */
    private static boolean running(Class<?> service) {
        // RunningServiceInfo holds a ComponentName, so the match compares class names rather than
        // classes.
        ActivityManager manager = RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class);
        return manager.getRunningServices(Integer.MAX_VALUE).stream()
                .anyMatch(s -> s.service.getClassName().equals(service.getName()));
    }

    /** The distance the location service reports once the distance timer has counted the way driven. */
    private double reportedDistance() throws Exception {
        // covered stays empty until the latest driverlatlong call carries distance_covered; the
        // loop checks up to ten times, one second apart, and if none arrives parseDouble throws
        // and fails the test.
        String covered = "";
        for (int i = 0; i < 10 && covered.isEmpty(); i++) {
            Host.idle(1000);
            Backend.Call update = server.backend.lastCall("driverlatlong");
            covered = update == null || update.fields().get("distance_covered") == null ? "" : update.fields().get("distance_covered");
        }
        return Double.parseDouble(covered);
    }

    private long locationsFor(String tripId) {
        // Messages without iRideId are filtered out before getAsString is called on them.
        return server.push.received.stream().filter(m -> m.has("iRideId") && tripId.equals(m.get("iRideId").getAsString())).count();
    }

    @Test
    public void locationGoesToTheServerOverTheSocketAndTheLocationService() throws Exception {
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550331", Backend.STARTED);
        for (int i = 1; i <= 3; i++) {
            // Each step is 0.005 degrees of latitude, about 0.556 km, so the three fixes span
            // about 1.11 km between the first and the last.
            Host.feedLocation(Start.LAT + 0.005 * i, Start.LON);
            Host.idle(2500);
        }
        assertTrue(locationsFor(t.id) > 0);
        assertTrue(t.path.size() > 1);
        assertTrue(reportedDistance() > 0.5);
        assertEquals(t.id, server.backend.lastCall("driverlatlong").fields().get("request_id"));
    }

    @Test
    public void navigatingShowsTheBubble() throws Exception {
        OnTripContactTest.onTrip(server, "2025550332", Backend.STARTED);
        // Robolectric's Settings shadow reports overlay drawing as allowed before the compass is
        // tapped.
        ShadowSettings.setCanDrawOverlays(true);
        Host.current().findViewById(R.id.imgCompass).performClick();
        Host.idle(500);
        assertTrue(running(AppBubbleService.class));
    }

    @Test
    public void aDestroyedSenderStopsSending() throws Exception {
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550333", Backend.STARTED);
        Host.idle(4000);
        long sent = locationsFor(t.id);
        assertTrue(sent > 0);
        Application app = RuntimeEnvironment.getApplication();
        // The sender is stopped through the service; the count is taken after a short wait so
        // messages already on their way are included, then it must not grow over 4 s, more than
        // one send interval.
        app.stopService(new Intent(app, SocketLocationUpdate.class));
        Host.idle(100);
        Thread.sleep(500);
        sent = locationsFor(t.id);
        Thread.sleep(4000); // the sender writes every 3 s
        assertEquals(sent, locationsFor(t.id));
    }

    @Test
    public void anUnreachableServerIsTriedAgainAtTheSendInterval() throws Exception {
        OnTripContactTest.onTrip(server, "2025550334", Backend.STARTED);
        server.stop();
        Thread.sleep(2000);
        // Each failed connect after the server stops is logged under log_tag as
        // UnknownHostException; one or two in 2 s shows retries are spaced out rather than
        // looping.
        long attempts = ShadowLog.getLogsForTag("log_tag").stream().filter(l -> l.msg.startsWith("UnknownHostException")).count();
        assertTrue("connection attempts in 2 s: " + attempts, attempts >= 1 && attempts <= 2);
    }

    @Test
    public void aSenderWhoseServerWentAwaySendsAgainOnceItIsBack() throws Exception {
        OnTripContactTest.onTrip(server, "2025550336", Backend.STARTED);
        Host.idle(4000);
        server.stop();
        Thread.sleep(7000); // the sender writes every 3 s, the first writes go into the closed connection
        // The same driver is signed in on the restarted server before waiting up to 15 s for any
        // message carrying iDriverId.
        server = StandInServer.start();
        Host.signedInDriver(server, "2025550336");
        long end = System.currentTimeMillis() + 15000;
        while (locations() == 0 && System.currentTimeMillis() < end) Host.idle(500);
        assertTrue(locations() > 0);
    }

    private long locations() {
        // Counts messages from any driver, since this test runs only one.
        return server.push.received.stream().filter(m -> m.has("iDriverId")).count();
    }

    @Test
    public void aTripInMilesCountsStatuteMiles() throws Exception {
        // The backend's distance unit is set before the trip is created so the app counts this
        // trip in miles.
        server.backend.distanceUnit = "mi";
        Backend.Trip t = OnTripContactTest.onTrip(server, "2025550335", Backend.ARRIVED);
        // Starting the trip passes the confirm dialog and then the passcode dialog, filled with
        // the trip's passcode, before the status becomes STARTED.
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
        }
        // A 0.005 tolerance accepts 0.691 statute miles but rejects a nautical-mile result of
        // about 0.600 (1.112 / 1.852).
        assertEquals(0.691, reportedDistance(), 0.005);
    }
}
