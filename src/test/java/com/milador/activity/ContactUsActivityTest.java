/*
 * Tests sending a message to support from the menu's contact row. A message of only spaces is
 * refused on the device with the lbl_enter_data error and no contactus request. A message with
 * leading and trailing spaces is trimmed and sent, and the screen then finishes.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Host;
import standin.StandInServer;

/** A message to support from the menu's contact row. */
@RunWith(RobolectricTestRunner.class)
public class ContactUsActivityTest {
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
    public void messageReachesSupportAndTheScreenCloses() throws Exception {
        Host.signedInDriver(server, "2025550361");
        ContactUsActivity screen = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llContactUs, ContactUsActivity.class);
        TextView message = screen.findViewById(R.id.edtContactUs);
        // Spaces alone count as empty, so this submit is refused just as an empty box would be.
        message.setText("   ");
        screen.findViewById(R.id.tvSubmit).performClick();
        assertEquals(screen.getString(R.string.lbl_enter_data), message.getError().toString());
        assertNull(server.backend.lastCall("contactus"));

        message.setText("  The app shows the wrong car  ");
        screen.findViewById(R.id.tvSubmit).performClick();
        Host.idle(500);
        // Each outbox entry is an array whose index 1 holds the text; the newest entry is the last
        // one.
        String[] sent = server.backend.outbox.get(server.backend.outbox.size() - 1);
        // The server puts the driver's name and mobile in front, and the spaces around the typed
        // text are gone.
        assertEquals("Dan Driver (+12025550361): The app shows the wrong car", sent[1]);
        assertTrue(screen.isFinishing());
    }
}
