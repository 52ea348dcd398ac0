package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.milador.R;

import standin.Host;
import standin.StandInServer;

/** The info pages list, a page's content, calling customer care and the website. */
@RunWith(RobolectricTestRunner.class)
public class SpaxiLiteAppActivityTest {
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
    public void pagesOpenTheirContentAndCareAndWebsiteRowsCallAndBrowse() throws Exception {
        Host.signedInDriver(server, "2025554301");
        // Granted before the screen opens, so tapping the care row starts ACTION_CALL instead of
        // asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        SpaxiLiteAppActivity pages = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llSpaxiLiteApp, SpaxiLiteAppActivity.class);
        // Waits for the pages request so that every row exists before the list is read.
        Host.idle(1000);
        ListView list = pages.findViewById(R.id.lvItem);
        String screen = Host.screen(pages);
        // Positions 1, 3 and 5 used below select Privacy policy, Call customer care and Website,
        // each one past its place in this list.
        assertTrue(screen, screen.contains("Privacy policy, About us, Call customer care, Contact us, Website"));

        // No row view is passed; only the position selects the page.
        list.performItemClick(null, 1, 0);
        ContentActivity page = (ContentActivity) Host.follow(5000);
        Host.idle(1000);
        assertTrue(Host.screen(page), Host.screen(page).contains("Privacy policy"));
        // The page arrives as HTML data loaded into the WebView, not as a URL.
        String html = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadData().data;
        assertTrue(html, html.contains("<h2>Privacy policy</h2>"));

        list.performItemClick(null, 3, 0);
        // Takes the intent the care row started from the application's queue of started
        // activities.
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+15550100", call.getDataString());

        list.performItemClick(null, 5, 0);
        Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals("https://support.rideservice.example", site.getDataString());
    }
}
