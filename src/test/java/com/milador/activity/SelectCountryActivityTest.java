/*
 * Tests the country picker reached from the emergency contact form on the SOS screen. A search of
 * a single space must keep the full list. Tapping position 1 of that list sets the form's code to
 * +61 and its country name to Australia.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;

/** The country picker of the emergency contact form. */
@RunWith(RobolectricTestRunner.class)
public class SelectCountryActivityTest {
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
    public void blankSearchPicksTheTappedCountryOfTheFullList() throws Exception {
        Host.signedInDriver(server, "2025550392");
        SosActivity sos = SosActivityTest.openSos();
        sos.findViewById(R.id.tvAddContacts).performClick();
        RelativeTagActivity form = (RelativeTagActivity) Host.follow(5000);
        Host.idle(300);
        // The search text is one space, not empty, and row 1 is tapped in the unfiltered list.
        SosActivityTest.pickCountry(form, " ", 1);
        assertEquals("+61", ((TextView) form.findViewById(R.id.tvSelectCountry)).getText().toString());
        assertEquals("Australia", ((TextView) form.findViewById(R.id.tvSelectCountryName)).getText().toString());
    }
}
