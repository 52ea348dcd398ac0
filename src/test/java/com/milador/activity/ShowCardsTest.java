package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** The driver's cards, listed, added and deleted, from the menu and on the registration route. */
@RunWith(RobolectricTestRunner.class)
public class ShowCardsTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Fills every field of the card form and saves, then waits 1.5 s for the request and its
     * reply. The expiry is December, two years after the current year, so the date never goes
     * stale.
     */
    private static void addCard(AddCard screen, String number) {
        ((TextView) screen.findViewById(R.id.edtCardHolderName)).setText("Dan Driver");
        ((TextView) screen.findViewById(R.id.edtCardNumber)).setText(number);
        ((TextView) screen.findViewById(R.id.edtExpiryMonth)).setText("12");
        ((TextView) screen.findViewById(R.id.edtExpiryYear)).setText("" + (Calendar.getInstance().get(Calendar.YEAR) + 2));
        ((TextView) screen.findViewById(R.id.edtCvv)).setText("123");
        screen.findViewById(R.id.tvSaveCard).performClick();
        Host.idle(1500);
    }

    @Test
    public void withNoCardTheAddScreenOpensThenTheNewCardIsListedAndDeleted() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550571");
        MenuActivity menu = MenuActivityTest.openMenu();
        ShowCards cards = MenuActivityTest.open(menu, R.id.llPayment, ShowCards.class);
        // With no card on file, ShowCards goes on to AddCard itself; reach waits up to five
        // seconds for it.
        AddCard add = Host.reach(AddCard.class, 5000);
        addCard(add, "4111 1111 1111 1111");
        assertTrue(add.isFinishing());
        // The result AddCard set when finishing is handed to ShowCards as the answer to its
        // start-for-result request, after which its list is expected to hold the new card.
        Steps.answer(cards, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        Host.idle(1500);

        ListView list = cards.findViewById(R.id.listCard);
        // Lays out the adapter's rows so that getChildAt(0) returns the first card's view.
        shadowOf(list).populateItems();
        View row = list.getChildAt(0);
        assertEquals("VISA", ((TextView) row.findViewById(R.id.txtCardName)).getText().toString());
        // Only the last group stays readable: 4111 1111 1111 1111 shows as **** **** **** 1111.
        assertEquals("**** **** **** 1111", ((TextView) row.findViewById(R.id.txtCardNumber)).getText().toString());

        row.findViewById(R.id.layDeleteCard).performClick();
        Host.idle(1500);
        // Deleting the only card sends is_last as 1.
        assertEquals("1", server.backend.lastCall("delete_card_payulatam").fields().get("is_last"));
        assertTrue(driver.cards.isEmpty());
        assertEquals(View.VISIBLE, cards.findViewById(R.id.tvNocard).getVisibility());
    }

    @Test // on the registration route (state 1115)
    public void aRejectedCardShowsTheServersMessageAndAnAcceptedOneLeadsToTheCarDetails() throws Exception {
        // The backend requires a card during registration, so the login routes this driver at the
        // card step to AddCard.
        server.backend.cardRequired = true;
        Backend.Driver driver = Host.signedInDriver(server, "2025550572");
        driver.step = Backend.STEP_CARD;
        // Clears the stored session so the start goes through login again instead of resuming as
        // signed in.
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        AddCard add = (AddCard) Steps.logIn("2025550572", Host.PASSWORD);
        // This number is refused, and the alert shows the refusal text that the test expects.
        addCard(add, "4111 1111 1111 1112");
        assertEquals("The card number is not valid",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(driver.cards.isEmpty());

        // Second attempt on the same screen: the accepted card moves the registration on to the
        // car details screen.
        addCard(add, "5555 5555 5555 4444");
        Host.reach(Registration3Activity.class, 5000);
        assertEquals("MASTERCARD", driver.cards.get(0).get("brand"));
        assertEquals(Backend.STEP_CAR, driver.step);
    }
}
