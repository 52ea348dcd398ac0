package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Parcelable;
import android.widget.EditText;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookActivity;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** J2 and J3: log in with mobile number and password, or with Facebook, from the start. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private StandInServer server;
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
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        return driver;
    }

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
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edtOrganizationKey)).setText(key);
        dialog.findViewById(R.id.tvOkay).performClick();
    }

    // J2
    @Test
    public void loginWithMobileAsksTheOrganisationKeyAndGoesToTheStatusCheck() throws Exception {
        Backend.Driver driver = registered("2025550111");
        typeAndLogin("2025550111", Host.PASSWORD);
        enterOrganisation("org1");
        Host.reach(CheckAppStatusActivity.class, 20000);

        Backend.Call login = server.backend.lastCall("login");
        assertEquals("+12025550111", login.fields().get("mobile"));
        assertEquals("ORG1", login.fields().get("user_organization_key"));
        assertEquals("US", login.fields().get("country_code"));
        assertTrue(login.fields().get("token").length() > 0);
        SessionManager session = new SessionManager(RuntimeEnvironment.getApplication());
        assertEquals(1, session.getIntDetail(c.KEY_LOGIN));
        assertEquals(driver.id, session.getStringDetail(c.KEY_DRIVER_ID));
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
        assertEquals("The password is incorrect", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, new SessionManager(login).getIntDetail(c.KEY_LOGIN));
    }

    @Test
    public void emptyMobileShowsTheScreensErrorAndSendsNothing() throws Exception {
        LoginActivity login = typeAndLogin("", Host.PASSWORD);
        assertEquals(login.getString(R.string.lbl_mobile_number_is_required),
                ((EditText) login.findViewById(R.id.edtMobileNumber)).getError().toString());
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

    // J3: Facebook's sign-in ends at its own screen; from its result on, the app's callbacks run.
    @Test
    public void facebookSignInOfANewUserOpensRegistrationWithTheFacebookFields() throws Exception {
        List<Runnable> graphCalls = new ArrayList<>();
        FacebookSdk.setExecutor(graphCalls::add); // Graph requests are held, not sent to Facebook
        try {
            Host.start();
            LoginActivity login = Host.reach(LoginActivity.class, 20000);
            login.findViewById(R.id.btnloginFb).performClick();
            Intent facebook = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());

            // Facebook's screen hands back a signed-in result for the app's request.
            Parcelable request = facebook.getBundleExtra("com.facebook.LoginFragment:Request").getParcelable("request");
            AccessToken token = new AccessToken("fb-token", FacebookSdk.getApplicationId(), "10217",
                    Arrays.asList("public_profile", "email"), null, AccessTokenSource.WEB_VIEW, null, null, null);
            Method tokenResult = Class.forName("com.facebook.login.LoginClient$Result")
                    .getDeclaredMethod("createTokenResult", request.getClass(), AccessToken.class);
            tokenResult.setAccessible(true);
            shadowOf(login).receiveResult(facebook, Activity.RESULT_OK,
                    new Intent().putExtra("com.facebook.LoginFragment:Result", (Parcelable) tokenResult.invoke(null, request, token)));

            // The app's /me request gets the user's fields as Graph answers them.
            GraphRequest me = meRequest(graphCalls);
            JSONObject fields = new JSONObject("{id:'10217',name:'Fay Books',email:'fay@mail.example',first_name:'Fay',"
                    + "last_name:'Books',gender:'female',locale:'en_US',picture:{data:{is_silhouette:true}}}");
            Constructor<GraphResponse> response = GraphResponse.class.getDeclaredConstructor(
                    GraphRequest.class, HttpURLConnection.class, String.class, JSONObject.class);
            response.setAccessible(true);
            me.getCallback().onCompleted(response.newInstance(me, null, fields.toString(), fields));
            enterOrganisation("ORG1");

            Registration1Activity registration = Host.reach(Registration1Activity.class, 20000);
            Backend.Call call = server.backend.lastCall("login");
            assertEquals("10217", call.fields().get("fb_id"));
            assertEquals("1", call.fields().get("social_login"));
            assertEquals("fay@mail.example", call.fields().get("email"));
            assertNull(call.fields().get("password"));
            Intent extras = registration.getIntent();
            assertEquals("10217", extras.getStringExtra(c.KEY_FB_ID));
            assertEquals("Books", extras.getStringExtra(c.KEY_FB_LASTTNAME));
            assertEquals("fay@mail.example", extras.getStringExtra(c.KEY_FB_FBEMAIL));
            assertTrue(extras.getBooleanExtra(c.KEY_IS_FB, false));
        } finally {
            FacebookSdk.setExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** The held Graph request for /me that asks for the e-mail (the app's, not the SDK's profile fetch). */
    private static GraphRequest meRequest(List<Runnable> held) throws Exception {
        for (Runnable r : held) {
            Field task;
            try {
                task = r.getClass().getDeclaredField("this$0"); // the AsyncTask the runnable belongs to
            } catch (NoSuchFieldException notATask) {
                continue;
            }
            task.setAccessible(true);
            Object graphTask = task.get(r);
            if (!(graphTask instanceof com.facebook.GraphRequestAsyncTask)) continue;
            Field requests = com.facebook.GraphRequestAsyncTask.class.getDeclaredField("requests");
            requests.setAccessible(true);
            for (GraphRequest g : (List<GraphRequest>) requests.get(graphTask))
                if ("me".equals(g.getGraphPath()) && String.valueOf(g.getParameters().get("fields")).contains("email")) return g;
        }
        throw new AssertionError("the app made no /me request");
    }
}
