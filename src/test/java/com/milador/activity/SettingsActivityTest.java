package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.ListView;

import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Settings from the menu: the navigation app and the language. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * Started before each test and stopped after it, so each test runs against fresh backend
     * state.
     */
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
    public void navigationAppIsKeptAndTheChosenLanguageIsSentAndApplied() throws Exception {
        // The returned record is the backend's own driver object, so the later asserts read the
        // language the server stored on it.
        Backend.Driver driver = Host.signedInDriver(server, "2025550341");
        SettingsActivity settings = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llSettings, SettingsActivity.class);
        Constant keys = new Constant();
        // Reads the same preferences the settings screen writes, so it sees each choice right
        // after its click.
        SessionManager session = new SessionManager(settings);
        settings.findViewById(R.id.rbWaze).performClick();
        assertEquals(keys.KEY_WAZE, session.getIntDetail(keys.KEY_NAVIGATION));

        settings.findViewById(R.id.tvDefaultLanguage).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage);
        // The dialog's list has no child views until Robolectric's shadow lays out its items;
        // without this, getChildAt(1) returns null.
        shadowOf(languages).populateItems();
        // Row 1 is the language the asserts below expect to be Spanish, code "es".
        languages.performItemClick(languages.getChildAt(1), 1, 0);
        Host.idle(500);
        assertEquals("es", server.backend.lastCall("Languageset").fields().get("language"));
        assertEquals("es", driver.language);
        assertEquals("es", session.getStringDetail(keys.KEY_DEFAULT_LANGUAGE));
        Dialog done = ShadowDialog.getLatestDialog();
        // The screen dump is the failure message, so a mismatch shows what the settings screen
        // displayed.
        assertTrue(Host.screen(settings), Host.screen(settings).contains("Spanish"));
        ((android.support.v7.app.AlertDialog) done).getButton(Dialog.BUTTON_POSITIVE).performClick();
        Host.reach(MainActivity.class, 10000);
    }
}
