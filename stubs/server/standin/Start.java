package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start under Robolectric, its host here: starts the stand-in server, points the app's
 * settings at it, grants what a user would grant, feeds a device location, launches the launcher
 * intent and prints each screen the app reaches. Run it with `mvn -B test -Dtest=standin.Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    /** Where the device is: a point in New York. */
    public static final double LAT = 40.7128, LON = -74.0060;

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            StandIn.pointAppAtServer(server);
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
