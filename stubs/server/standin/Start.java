package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The app's start under Robolectric, its host here, with the device stand-ins the tests name: starts
 * the stand-in server in a fresh app process, points the app's settings at it, grants what a user
 * would grant, feeds a device location, launches the launcher intent and prints each screen the app
 * reaches. Run it with `mvn -B test -Dtest=standin.Start`.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {
        DeviceGeocoder.class,
        FacebookStandIn.LoginScreen.class,
        FacebookStandIn.GraphConnection.class,
})
public class Start {
    /** Where the device is: a point in New York. */
    public static final double LAT = 40.7128, LON = -74.0060;

    @Test
    public void run() throws Exception {
        StandInServer server = Host.startServer();
        try {
            Host.prepareDevice(LAT, LON);
            Host.start();
            while (Host.follow(Long.getLong("start.wait", 7000)) != null) {
                Host.idle(1000);
            }
        } finally {
            server.stop();
        }
    }
}
