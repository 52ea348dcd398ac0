/*
 * Exercises the card payment on a trip summary end to end: sign-in through a web page, the reader
 * screen, and the saved result. tearDown turns the RetailSDK paid switch off before stopping the
 * server, so a paid result cannot leak into the next test. The test first runs with the switch
 * off: the declined path must store the mid-tier token and save nothing. It then turns the switch
 * on and retries, and this time sign-in is skipped because the token is stored.
 */
package com.milador.payment.paypalhere;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.activity.TripSummaryActivity;
import com.milador.activity.TripSummaryActivityTest;
import com.paypal.paypalretailsdk.RetailSDK;

import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Taking the card payment on the trip summary, through the mid-tier sign-in and the reader screen. */
@RunWith(RobolectricTestRunner.class)
public class PaypalHereTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TripSummaryActivityTest.startApp();
    }

    @After
    public void tearDown() throws Exception {
        setPaid(false);
        server.stop();
    }

    /** The billing stand-in's test-only paid switch (package-private, so through reflection). */
    private static void setPaid(boolean paid) throws Exception {
        // setPaidForTest is static, so invoke gets a null receiver, and setAccessible lets this
        // test's package reach the package-private method through reflection.
        Method m = RetailSDK.class.getDeclaredMethod("setPaidForTest", boolean.class);
        m.setAccessible(true);
        m.invoke(null, paid);
    }

    @Test
    public void unpaidShowsTheFailureAndSavesNothingPaidIsSavedWithItsTransaction() throws Exception {
        Backend.Trip trip = TripSummaryActivityTest.endedTrip(server, "2025550311", "9");
        Host.start();
        TripSummaryActivity summary = Host.reach(TripSummaryActivity.class, 20000);
        summary.findViewById(R.id.llTakePayment).performClick();

        // No stored credentials: the sign-in page. The page redirects the browser to the app's scheme.
        PaypalHereWebViewActivity signIn = Host.reach(PaypalHereWebViewActivity.class, 10000);
        WebView page = signIn.findViewById(R.id.wvPaypalHere);
        // The URL the web view last loaded is fetched directly with redirects off, so the 302 and
        // its Location header can be read rather than followed.
        HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl()).openConnection();
        c.setInstanceFollowRedirects(false);
        assertEquals(302, c.getResponseCode());
        // Passing Location to the page's WebViewClient plays the browser following the redirect
        // into the app's scheme; true means the client took the load, and the stored token must
        // equal the first one the server issued.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, c.getHeaderField("Location")));
        assertEquals(server.midTierTokens.get(0), LocalPreferences.getSandboxMidtierAccessToken(signIn));

        ReaderConnectionActivity reader = Host.reach(ReaderConnectionActivity.class, 10000);
        AlertDialog failure = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(Host.screen(reader).contains("The payment was declined"));
        // A null lastCall shows the declined payment never reached the callbackpaypalhere
        // endpoint.
        assertNull(server.backend.lastCall("callbackpaypalhere"));
        failure.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        Host.idle(300);
        assertTrue(reader.isFinishing());

        // A second try uses the stored credentials.
        setPaid(true);
        summary.findViewById(R.id.llTakePayment).performClick();
        // With the token stored, the next activity is the reader screen, with no sign-in page in
        // between.
        assertTrue(Host.follow(10000) instanceof ReaderConnectionActivity);
        Host.idle(1500);
        Map<String, String> saved = server.backend.lastCall("callbackpaypalhere").fields();
        assertEquals(trip.id, saved.get("request_id"));
        assertTrue(saved.get("transaction_id").startsWith("PAY-"));
        assertTrue(trip.paid);
        assertEquals(saved.get("transaction_id"), trip.transactionId);
        assertEquals(View.GONE, summary.findViewById(R.id.llTakePayment).getVisibility());
        assertFalse(summary.isFinishing());
    }
}
