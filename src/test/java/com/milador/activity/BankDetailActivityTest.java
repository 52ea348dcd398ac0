/*
 * Robolectric tests for the bank-detail screen opened from the menu, run against a server that
 * MenuActivityTest.startApp starts fresh for each test and tearDown stops. Each test signs a
 * driver in, opens the menu and taps the bank-detail row. The screen then builds one row per field
 * inside llBankFields. The first test fills six fields, saves them, and checks both the server's
 * record and the values shown when the screen is opened again. The second test leaves required
 * fields empty and checks that they are marked and that no bankdetail request is made.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.TextView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Bank details from the menu: the server's fields, saved and shown again. */
@RunWith(RobolectricTestRunner.class)
public class BankDetailActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the edit box of the row at index. Rows are counted in the order the screen adds
     * them, so index 0 is the first field and index 4 is the fifth.
     */
    private static TextView field(BankDetailActivity screen, int index) {
        ViewGroup fields = screen.findViewById(R.id.llBankFields);
        return fields.getChildAt(index).findViewById(R.id.edtBankField);
    }

    @Test
    public void detailsAreSavedAndShownOnTheNextVisit() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550371");
        MenuActivity menu = MenuActivityTest.openMenu();
        BankDetailActivity screen = MenuActivityTest.open(menu, R.id.llBankDetail, BankDetailActivity.class);
        // Gives the screen time to load its field list from the server before the rows are
        // counted.
        Host.idle(500);
        assertEquals(6, ((ViewGroup) screen.findViewById(R.id.llBankFields)).getChildCount());
        // The empty strings at indexes 3 and 5 leave those two fields blank, yet the save below
        // still succeeds, so both fields are optional.
        String[] values = {"Dan Driver", "000123456789", "First Bank", "", "021000021", ""};
        for (int i = 0; i < values.length; i++) field(screen, i).setText(values[i]);
        screen.findViewById(R.id.tvSubmitBankDetail).performClick();
        Host.idle(500);
        assertTrue(MenuActivityTest.shown("Your bank details were saved"));
        // The server keeps the driver's values by field name; account_number holds the value typed
        // into the second row.
        assertEquals("000123456789", driver.bank.get("account_number"));

        // Finishing the first screen and opening a new one means the values below come from a
        // fresh load from the server, not from the old views.
        screen.finish();
        BankDetailActivity again = MenuActivityTest.open(menu, R.id.llBankDetail, BankDetailActivity.class);
        // This wait is longer because the reopened screen fetches the saved details as well as the
        // field list.
        Host.idle(800);
        assertEquals("First Bank", field(again, 2).getText().toString());
        assertEquals("021000021", field(again, 4).getText().toString());
    }

    @Test
    public void emptyRequiredFieldIsMarkedAndNothingIsSent() throws Exception {
        Host.signedInDriver(server, "2025550372");
        BankDetailActivity screen = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.llBankDetail, BankDetailActivity.class);
        Host.idle(500);
        field(screen, 0).setText("Dan Driver");
        screen.findViewById(R.id.tvSubmitBankDetail).performClick();
        // Only the first row is filled, so the second row carries the lbl_enter_data error. The
        // fourth row has no error, which shows it is not required.
        assertEquals(screen.getString(R.string.lbl_enter_data), field(screen, 1).getError().toString());
        assertNull(field(screen, 3).getError());
        // No bankdetail request reached the server, so the check on the device stopped the submit.
        assertNull(server.backend.lastCall("bankdetail"));
    }
}
