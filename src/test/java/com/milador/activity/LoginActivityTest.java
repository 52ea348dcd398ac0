/*
 * Drives the login screen against StandInServer. Most tests register a driver and clear the device
 * session so the app opens on login. They then type or tap through the screen and the organisation
 * key dialog. Finally they check the request the server recorded, the session kept on the device
 * and the screen reached. Facebook sign-in runs through the FacebookStandIn shadows named in the
 * class's Config; the account is chosen in FacebookStandIn.LoginScreen.account before the button
 * is tapped.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.location.LocationManager;
import android.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import standin.Backend;
import standin.FacebookStandIn;
import standin.Host;
import standin.StandInServer;

/** Log in with mobile number and password, or with Facebook, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {FacebookStandIn.LoginScreen.class, FacebookStandIn.GraphConnection.class})
public class LoginActivityTest {
    private StandInServer server;
    // Constant is instantiated because its keys, such as KEY_LOGIN and KEY_DRIVER_ID, are read
    // through an instance.
    private final Constant c = new Constant();

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A registered driver whose device holds no session. */
    private Backend.Driver registered(String mobile) throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, mobile);
        // Host.signedInDriver leaves a session on the device; clearing it lets the app start on
        // the login screen instead of going on past it.
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        return driver;
    }

    // Starts the app, fills both fields and taps login. The 300 ms idle lets the click's work run
    // before the caller looks for the organisation dialog or a field error.
    private LoginActivity typeAndLogin(String mobile, String password) {
        Host.start();
        LoginActivity login = Host.reach(LoginActivity.class, 20000);
        ((EditText) login.findViewById(R.id.edtMobileNumber)).setText(mobile);
        ((EditText) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        Host.idle(300);
        return login;
    }

    private void enterOrganisation(String key) {
        // Takes the newest dialog, so this must be called right after the dialog asking for the
        // key has opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtOrganizationKey)).setText(key);
        dialog.findViewById(R.id.tvOkay).performClick();
    }

    @Test
    public void loginWithMobileAsksTheOrganisationKeyAndGoesToTheStatusCheck() throws Exception {
        Backend.Driver driver = registered("2025550111");
        typeAndLogin("2025550111", Host.PASSWORD);
        enterOrganisation("org1");
        Host.reach(CheckAppStatusActivity.class, 20000);

        Backend.Call login = server.backend.lastCall("login");
        // The ten typed digits are sent in international form with the US country code. The key
        // typed as "org1" arrives as "ORG1", so the app upper-cases it before sending.
        assertEquals("+12025550111", login.fields().get("mobile"));
        assertEquals("ORG1", login.fields().get("user_organization_key"));
        assertEquals("US", login.fields().get("country_code"));
        assertTrue(login.fields().get("token").length() > 0);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals(1, session.getIntDetail(c.KEY_LOGIN));
        assertEquals(driver.id, session.getStringDetail(c.KEY_DRIVER_ID));
        // Polls up to 30 times, 100 ms apart, for getscreenstate after the status screen is
        // reached. That call must carry the driver's token and id in its headers.
        for (int i = 0; i < 30 && server.backend.lastCall("getscreenstate") == null; i++) Host.idle(100);
        Backend.Call state = server.backend.lastCall("getscreenstate");
        assertEquals(driver.token, state.headers().get("securetoken"));
        assertEquals(driver.id, state.headers().get("userid"));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnLogin() throws Exception {
        registered("2025550112");
        LoginActivity login = typeAndLogin("2025550112", "wrong-one");
        enterOrganisation("ORG1");
        Host.idle(3000);
        // The alert shows the server's own text, no further screen is started and KEY_LOGIN stays
        // 0.
        assertEquals("The password is incorrect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, new SessionManager(login).getIntDetail(c.KEY_LOGIN));
    }

    @Test
    public void emptyMobileShowsTheScreensErrorAndSendsNothing() throws Exception {
        LoginActivity login = typeAndLogin("", Host.PASSWORD);
        assertEquals(login.getString(R.string.lbl_mobile_number_is_required),
                ((EditText) login.findViewById(R.id.edtMobileNumber)).getError().toString());
        // Validation stops before the organisation dialog, so neither a dialog nor a login request
        // exists.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.backend.lastCall("login"));
    }

    /** With GPS off and network location on (the start accepts either), the location client is never made. */
    @Test
    public void loginWithoutGpsStillGoesOn() throws Exception {
        registered("2025550113");
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        typeAndLogin("2025550113", Host.PASSWORD);
        enterOrganisation("ORG1");
        Host.reach(CheckAppStatusActivity.class, 20000);
    }

    /** Continue with Facebook, signed in on Facebook's screen as the account, then the organisation key. */
    private void facebookSignIn(String account) {
        FacebookStandIn.LoginScreen.account = account;
        Host.start();
        Host.reach(LoginActivity.class, 20000).findViewById(R.id.btnloginFb).performClick();
        // After Facebook's screen, the loop waits up to 100 × 100 ms for a dialog holding the
        // organisation key field, passing over any latest dialog without that field.
        Host.follow(5000); // Facebook's login screen
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
                || ShadowDialog.getLatestDialog().findViewById(R.id.edtOrganizationKey) == null); i++) Host.idle(100);
        enterOrganisation("ORG1");
    }

    @Test
    public void facebookSignInOfAKnownDriverLogsInWithTheFacebookIdAndGoesHome() throws Exception {
        // Giving the registered driver Facebook id 10218, and adding the same id on the Facebook
        // side, lets the server match the sign-in to a known driver.
        registered("2025550114").facebookId = "10218";
        server.facebook.addUser("10218", "Dan", "Driver", "dan@mail.example", "male");
        facebookSignIn("dan@mail.example");
        Host.reach(MainActivity.class, 30000);
        Backend.Call login = server.backend.lastCall("login");
        // A social login sends fb_id, social_login "1" and the Facebook email, and no password.
        assertEquals("10218", login.fields().get("fb_id"));
        assertEquals("1", login.fields().get("social_login"));
        assertEquals("dan@mail.example", login.fields().get("email"));
        assertNull(login.fields().get("password"));
    }

    @Test
    public void facebookSignInOfANewUserOpensRegistrationWithTheFacebookFields() throws Exception {
        server.facebook.addUser("10217", "Fay", "Books", "fay@mail.example", "female");
        facebookSignIn("fay@mail.example");
        // An unknown Facebook id leads to the first registration step with the name and email
        // filled in from the Facebook profile. Submitting that form carries the Facebook id into
        // usersignup.
        Registration1Activity form = Host.reach(Registration1Activity.class, 20000);
        assertEquals("Fay", ((EditText) form.findViewById(R.id.edtFirstName)).getText().toString());
        assertEquals("Books", ((EditText) form.findViewById(R.id.edtLastName)).getText().toString());
        assertEquals("fay@mail.example", ((EditText) form.findViewById(R.id.edtEmailAddress)).getText().toString());
        Registration1ActivityTest.fillAndSubmit(form, "2025550115", "secret12");
        assertEquals("10217", server.backend.lastCall("usersignup").fields().get("fb_id"));
    }
}
