/*
 * Robolectric tests of the emergency contacts screen, reached through the menu and settings.
 * openSos, tapAction and pickCountry are shared steps. pickCountry starts the country picker from
 * the contact form, filters it with the toolbar search, taps a row and feeds the picker's result
 * back to the form. The first test adds a contact whose number gets the picked dialing code, then
 * switches the list to edit mode and deletes it. The second seeds three contacts and checks that
 * adding a fourth only shows the limit message.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Emergency contacts from the settings: listed, added with the country picker, deleted, at most three. */
@RunWith(RobolectricTestRunner.class)
public class SosActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Menu, settings, then the emergency contacts screen. */
    static SosActivity openSos() {
        // Settings is opened from the menu, as a user reaches it.
        SettingsActivity settings = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llSettings, SettingsActivity.class);
        settings.findViewById(R.id.tvAddEmergencyContact).performClick();
        // The cast holds only if the add-emergency-contact entry opened the contacts screen;
        // anything else fails here.
        SosActivity sos = (SosActivity) Host.follow(5000);
        // Gives the contacts request time to return before callers read the list.
        Host.idle(500);
        return sos;
    }

    /** The toolbar action that switches between Edit and Done. */
    static void tapAction(SosActivity sos) {
        ((Toolbar) sos.findViewById(R.id.tool_bar)).getMenu().performIdentifierAction(R.id.actionSos, 0);
        // Gives the list time to redraw its rows for the new mode before the caller lays them out.
        Host.idle(200);
    }

    /** Opens the country picker from the contact form, searches, taps a row and hands the answer back. */
    static void pickCountry(RelativeTagActivity form, String query, int row) {
        form.findViewById(R.id.tvSelectCountry).performClick();
        // The form starts the picker for a result; this request is both launched here and used
        // below to route the answer back to the form.
        Intent request = shadowOf(form).getNextStartedActivityForResult().intent;
        SelectCountryActivity picker = (SelectCountryActivity) Host.launch(request);
        android.view.MenuItem search = ((Toolbar) picker.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expanding the search item makes its SearchView live, so the query below filters the
        // country list.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, false);
        ListView countries = picker.findViewById(R.id.lvCountry);
        // Rows are laid out after filtering, so the row index counts only the countries that match
        // the query.
        shadowOf(countries).populateItems();
        countries.performItemClick(countries.getChildAt(row), row, 0);
        // Delivers the picker's code and data to the form as the answer to its request, as the
        // system would on a device.
        shadowOf(form).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        Host.idle(200);
    }

    @Test
    public void typedContactWithAPickedCountryIsAddedListedAndDeleted() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550381");
        SosActivity sos = openSos();
        sos.findViewById(R.id.tvAddContacts).performClick();
        RelativeTagActivity form = (RelativeTagActivity) Host.follow(5000);
        Host.idle(300);
        // With the query Bra, row 0 must be the country whose dialing code +55 the form shows
        // next.
        pickCountry(form, "Bra", 0);
        assertEquals("+55", ((TextView) form.findViewById(R.id.tvSelectCountry)).getText().toString());
        ((TextView) form.findViewById(R.id.edFirstName)).setText("Ana");
        ((TextView) form.findViewById(R.id.edPhoneNumber)).setText("11987654321");
        form.findViewById(R.id.tvSave).performClick();
        Host.idle(800);
        assertEquals(1, driver.contacts.size());
        // The saved mobile joins the picked code and the typed digits: +55 and 11987654321 give
        // +5511987654321.
        assertEquals(Map.of("name", "Ana", "mobile", "+5511987654321"), driver.contacts.get(0));
        assertTrue(form.isFinishing());
        assertTrue(Host.screen(sos), Host.screen(sos).contains("+5511987654321"));

        // Edit mode shows a remove icon on the contact rows.
        tapAction(sos);
        ListView list = sos.findViewById(R.id.lvSos);
        shadowOf(list).populateItems();
        list.getChildAt(1).findViewById(R.id.imgRemove).performClick();
        Host.idle(500);
        // The delete call names the contact by its full mobile, including the dialing code.
        assertEquals("+5511987654321", server.backend.lastCall("deleteemergencycontact").fields().get("contact"));
        assertTrue(driver.contacts.isEmpty());
    }

    @Test
    public void fourthContactShowsTheScreensLimitMessage() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550382");
        // Three contacts are seeded straight on the backend record, so the screen loads with the
        // most it allows.
        for (String n : new String[]{"1", "2", "3"}) driver.contacts.add(Map.of("name", "Kin " + n, "mobile", "+1212555010" + n));
        SosActivity sos = openSos();
        tapAction(sos);
        ListView list = sos.findViewById(R.id.lvSos);
        shadowOf(list).populateItems();
        // In edit mode the add entry sits in the list's last row.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.tvAddContacts).performClick();
        Host.idle(200);
        assertTrue(MenuActivityTest.shown(sos.getString(R.string.lbl_sos_max_limit)));
        // No activity was started, so no form opened for a fourth contact.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
