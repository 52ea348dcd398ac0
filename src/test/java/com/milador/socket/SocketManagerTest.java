/*
 * Sends the system connectivity broadcast to the app, first with the network down and then up. It
 * checks that the socket registers again and that a ride request then reaches the driver.
 * Registrations are counted as econn messages on the push server, using the count before the
 * outage as the baseline.
 */
package com.milador.socket;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.milador.activity.MainActivity;
import com.milador.fragment.HomeFragmentTest;
import com.milador.fragment.NewRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** The network receiver the manifest declares: losing the network drops the socket, and the app registers again. */
@RunWith(RobolectricTestRunner.class)
public class SocketManagerTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = HomeFragmentTest.startApp();
    }

    @After
    public void tearDown() {
        HomeFragmentTest.stopApp(server);
    }

    /** The system's connectivity broadcast, as the device sends it when the network goes or comes. */
    private static void network(boolean up) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // The broadcast carries both a NetworkInfo extra and noConnectivity, the two fields a
        // CONNECTIVITY_ACTION receiver may read; the idle afterwards lets the receiver run before
        // the next broadcast.
        intent.putExtra("networkInfo", ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, up));
        intent.putExtra("noConnectivity", !up);
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
        Host.idle(500);
    }

    private long registrations() {
        long n = 0;
        // Messages without a type field are skipped before getAsString is called.
        for (JsonObject m : server.push.received) if (m.has("type") && "econn".equals(m.get("type").getAsString())) n++;
        return n;
    }

    @Test
    public void requestsArriveAfterTheNetworkCameBack() throws Exception {
        MainActivity main = HomeFragmentTest.home(server, "2025550241", "NY-0241");
        HomeFragmentTest.tapStatus(main);
        Backend.Driver driver = server.backend.driverByMobile("+12025550241");
        long before = registrations();
        network(false);
        network(true);
        long end = System.currentTimeMillis() + 8000;
        while (registrations() == before && System.currentTimeMillis() < end) Host.idle(100);
        assertTrue(registrations() > before);

        // The request sent after the reconnect must open NewRequest in the next MainActivity, so
        // pushes reach the newly registered socket.
        server.backend.requestRide(driver.id, Start.LAT + 0.01, Start.LON, Start.LAT + 0.03, Start.LON, "Rita Rider", 0);
        MainActivity request = (MainActivity) Host.follow(8000);
        Host.idle(300);
        assertNotNull(HomeFragmentTest.fragment(request, NewRequest.class));
    }
}
