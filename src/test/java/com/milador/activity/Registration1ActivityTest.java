/*
 * Opens registration step 1 from the login screen's register link and drives its form, language
 * dialog and terms link against StandInServer. fillAndSubmit is package-visible and also takes a
 * form already filled in, overwriting its name and email before submission. A valid submission
 * stores the new driver, sends a verification code and moves on to number verification. A
 * 5-character password keeps the user on the form.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import standin.Backend;
import standin.Host;
import standin.Start;
import standin.StandInServer;

/** Registration step 1 from the login screen, with the language choice and the terms pages. */
@RunWith(RobolectricTestRunner.class)
public class Registration1ActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Registration1Activity openForm() {
        Host.start();
        Host.reach(LoginActivity.class, 20000).findViewById(R.id.tvRegister).performClick();
        return Host.reach(Registration1Activity.class, 10000);
    }

    /**
     * The cast to TextView also covers the EditText fields, since EditText extends TextView.
     */
    private static void type(Registration1Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Fills the form as a user would, the address through the place picker, and submits it. */
    static void fillAndSubmit(Registration1Activity form, String mobile, String password) {
        type(form, R.id.edtFirstName, "Rita");
        type(form, R.id.edtLastName, "Road");
        // The email is built from the mobile number so each test's driver gets its own address.
        type(form, R.id.edtEmailAddress, "rita" + mobile + "@driver.example");
        type(form, R.id.edtPassword, password);
        type(form, R.id.edtConfirmPassword, password);
        type(form, R.id.edtMobileNumber, mobile);
        type(form, R.id.edtOrganizationKey, Host.ORGANIZATION);
        // Tapping the address field opens the place picker; Steps.answer below delivers the
        // picker's result Intent to the form.
        form.findViewById(R.id.edtAddress).performClick();
        // The place picker (Google's screen) answers with the place the user picked; the stand-in's
        // place ids carry their coordinates and name.
        String placeId = "sp_" + Base64.getUrlEncoder().withoutPadding().encodeToString(
                (Start.LAT + "," + Start.LON + ",Depot Lane").getBytes(StandardCharsets.UTF_8));
        // The id is "sp_" followed by the URL-safe Base64, without padding, of Start's latitude,
        // longitude and the name Depot Lane, joined with commas. The 1500 ms idle lets the form
        // handle the result.
        Steps.answer(form, new Intent().putExtra(PlaceAutocomplete.EXTRA_PLACE_ID, placeId));
        Host.idle(1500);
        ((CheckBox) form.findViewById(R.id.chkAgreeWithTerms)).setChecked(true);
        // The terms box must be ticked before Continue, and the wait afterwards gives the signup
        // request time to finish before callers check the server.
        form.findViewById(R.id.tvContinue).performClick();
        Host.idle(1500);
    }

    @Test
    public void signUpCreatesTheDriverAndGoesToNumberVerification() {
        Registration1Activity form = openForm();
        fillAndSubmit(form, "2025550177", "secret12");
        Host.reach(NumberVerificationActivity.class, 10000);

        // The server keys the driver by the mobile in international form: +1 followed by the ten
        // typed digits. The stored name joins the first and last names, and the address begins
        // with the picked place's name.
        Backend.Driver driver = server.backend.driverByMobile("+12025550177");
        assertNotNull(driver);
        assertEquals("Rita Road", driver.name);
        assertEquals(Host.ORGANIZATION, driver.organization);
        assertTrue(driver.address, driver.address.startsWith("Depot Lane, "));
        assertNotNull(server.backend.lastVerificationCode("+12025550177"));
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        // The new driver's id is written to the session before the number is verified.
        assertEquals(driver.id, session.getStringDetail(new Constant().KEY_DRIVER_ID));
    }

    /** Location taken back while the form is open: the account is still stored and verification follows. */
    @Test
    public void signUpWithoutLocationPermissionStillGoesToNumberVerification() {
        Registration1Activity form = openForm();
        // Permissions are denied after the form is open, so only the submission runs without
        // location. The account must still be created and its id stored.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        fillAndSubmit(form, "2025550179", "secret12");
        Host.reach(NumberVerificationActivity.class, 10000);
        Backend.Driver driver = server.backend.driverByMobile("+12025550179");
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals(driver.id, session.getStringDetail(new Constant().KEY_DRIVER_ID));
    }

    @Test // language choice and the terms page
    public void languageChoiceIsStoredAndTheTermsPageComesFromTheServer() {
        Registration1Activity form = openForm();
        // imgRight opens the language list, and choosing item 1 stores "es" under
        // KEY_DEFAULT_LANGUAGE.
        form.findViewById(R.id.imgRight).performClick();
        ListView languages = ShadowDialog.getLatestDialog().findViewById(R.id.lvLanguage);
        shadowOf(languages).performItemClick(1);
        Host.idle(300);
        assertEquals("es", new SessionManager(RuntimeEnvironment.getApplication())
                .getStringDetail(new Constant().KEY_DEFAULT_LANGUAGE));

        TextView terms = form.findViewById(R.id.tvTermsAndCondition);
        // The terms text carries two clickable spans. The first opens ContentActivity, which
        // requests staticPages with page_id terms_condition and shows the returned HTML in its
        // WebView.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(terms);
        ContentActivity page = Host.reach(ContentActivity.class, 5000);
        Host.idle(1500);
        assertEquals("terms_condition", server.backend.lastCall("staticPages").fields().get("page_id"));
        String html = shadowOf((WebView) page.findViewById(R.id.wvContent)).getLastLoadData().data;
        assertTrue(html, html.contains("Terms and conditions"));
    }

    @Test
    public void aShortPasswordStopsTheSubmission() {
        Registration1Activity form = openForm();
        // The 5-character "abc12" is refused with an error on the field and no usersignup call,
        // while the 8-character "secret12" used in the other tests goes through.
        fillAndSubmit(form, "2025550178", "abc12");
        assertNull(server.backend.lastCall("usersignup"));
        assertNotNull(((TextView) form.findViewById(R.id.edtPassword)).getError());
    }
}
