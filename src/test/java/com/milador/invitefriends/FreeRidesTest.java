/*
 * Drives the free-rides screen opened from the menu, against a StandInServer started for each test
 * and stopped after it. The single test links one signed-in driver to another through referredBy.
 * It then checks three things in order: the invite code shown is the referring driver's code,
 * tapping invite starts an ACTION_SEND share with that code in its text, and the referral details
 * link is visible and opens a ReferedDetaills screen that lists the referred user.
 */
package com.milador.invitefriends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.milador.R;
import com.milador.activity.MenuActivityTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Free rides from the menu: the referral code, sharing it, and who signed up with it. */
@RunWith(RobolectricTestRunner.class)
public class FreeRidesTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void referralCodeIsSharedAndItsUsersAreListed() throws Exception {
        Backend.Driver friend = Host.signedInDriver(server, "2025550331");
        Backend.Driver driver = Host.signedInDriver(server, "2025550332");
        // The link is set before FreeRides opens, so the screen's first load already sees the
        // friend as referred by driver.
        friend.referredBy = driver.id;
        FreeRides rides = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llFreeRides, FreeRides.class);
        Host.idle(500);
        assertEquals(driver.referralCode, ((TextView) rides.findViewById(R.id.tvInviteCode)).getText().toString());

        rides.findViewById(R.id.tvInviteFriends).performClick();
        // Robolectric records started intents instead of launching them, so the next recorded one
        // is the share the click started.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Drive with us: sign up with my code " + driver.referralCode, share.getStringExtra(Intent.EXTRA_TEXT));

        View details = rides.findViewById(R.id.tvReferedDetaills);
        assertEquals(View.VISIBLE, details.getVisibility());
        details.performClick();
        ReferedDetaills referred = Host.reach(ReferedDetaills.class, 5000);
        Host.idle(500);
        String screen = Host.screen(referred);
        assertTrue(screen, screen.contains("Dan Driver (driver)"));
    }
}
