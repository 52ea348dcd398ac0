package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** The start routes a new install to Login and a logged-in driver through the upgrade check. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Places the device at the shared start coordinates before any activity runs.
        Host.prepareDevice(Start.LAT, Start.LON);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void newInstallCopiesTheCountryDatabaseAndReachesLogin() {
        Host.start();
        Host.reach(LoginActivity.class, 20000);
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("spaxi.db").length() > 0);
        assertEquals(null, server.backend.lastCall("checkupgrade"));
    }

    @Test
    public void loggedInDriverSendsTheUpgradeCheckAndGoesToTheStatusCheck() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550101");
        Host.start();
        Host.reach(CheckAppStatusActivity.class, 20000);
        Backend.Call upgrade = server.backend.lastCall("checkupgrade");
        assertNotNull(upgrade);
        // The token sent is the one the backend issued to this driver at sign-in.
        assertEquals(driver.token, upgrade.headers().get("securetoken"));
    }
}
