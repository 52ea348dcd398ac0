/*
 * Walks a driver through the car-details step of registration and checks what the server receives.
 * setUp starts the app and grants the camera and storage permissions. carScreen passes the
 * documents step first. fillCar enters the car fields and four photos. Each test then either
 * continues and inspects the driver's backend record, the last CarDocument call and the stored
 * photo files, or checks the expired-session dialog. tearDown stops the server after each test.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.milador.R;
import com.milador.util.Constant;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Registration step 3, car details, car photos and trip parameters. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileImageDecoder.class)
public class Registration3ActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
        // The permissions are granted before any screen opens, so the photo steps in fillCar do
        // not stop at a permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A driver who verified the mobile number logs in again and hands in the documents: on to the car details. */
    private Registration3Activity carScreen(String mobile) throws Exception {
        Registration2Activity documents = Registration2ActivityTest.documentsScreen(server, mobile);
        // Rows 0 and 1 each get a photo and an expiry date before submit. Registration3Activity
        // must then open within 20 seconds, or reach fails.
        for (int row = 0; row < 2; row++) {
            Registration2ActivityTest.addPhoto(documents, row);
            Registration2ActivityTest.pickExpiryDate(documents, row);
        }
        documents.findViewById(R.id.tvSubmit).performClick();
        return Host.reach(Registration3Activity.class, 20000);
    }

    private static void fillCar(Registration3Activity screen) throws Exception {
        ((TextView) screen.findViewById(R.id.edtCarNumber)).setText("KA01AB1234");
        ((TextView) screen.findViewById(R.id.edtCarModel)).setText("Corolla");
        ((TextView) screen.findViewById(R.id.edtCarColor)).setText("Grey");
        ((TextView) screen.findViewById(R.id.edtMake)).setText("Toyota");
        // Each side image opens a chooser dialog. Item 1 of the chooser is taken, and the result
        // handed back is an intent whose data is a gallery image URI.
        for (int side : new int[]{R.id.ivLeftSide, R.id.ivRightSide, R.id.ivFrontSide, R.id.ivBackSide}) {
            screen.findViewById(side).performClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            Steps.answer(screen, new Intent().setData(Steps.galleryImage()));
        }
    }

    @Test
    public void carDetailsPhotosAndTripParametersReachTheServerThenTheSsnScreen() throws Exception {
        Registration3Activity screen = carScreen("2025550371");
        assertEquals(View.VISIBLE, screen.findViewById(R.id.llTripParameters).getVisibility());
        fillCar(screen);
        ((CompoundButton) screen.findViewById(R.id.swParameterSettingTwo)).setChecked(true);
        screen.findViewById(R.id.tvContinue).performClick();
        Host.reach(SsnActivity.class, 20000);

        // The backend keys drivers by the typed ten digits with the +1 prefix added.
        Backend.Driver driver = server.backend.driverByMobile("+12025550371");
        assertEquals(Backend.STEP_SSN, driver.step);
        Map<String, String> car = driver.cars.get(0);
        assertEquals("KA01AB1234", car.get("car_number"));
        // The model is typed in mixed case and is expected back in upper case.
        assertEquals("COROLLA", car.get("car_model"));
        Map<String, String> sent = server.backend.lastCall("CarDocument").fields();
        // Only the second parameter switch was turned on. So the wheelchair field is sent as "1",
        // and the pets field is absent rather than sent as "0".
        assertNull(sent.get("pets_allowed")); // not chosen
        assertEquals("1", sent.get("wheelchair_access"));
        // Each side's stored file name must start with its field name, and the object store must
        // hold that file under the vehicle folder. The value is the failure message, so a failure
        // shows the name.
        for (String side : new String[]{"car_left", "car_right", "car_front", "car_back"}) {
            assertTrue(car.get(side), car.get(side).startsWith(side));
            assertNotNull(side, server.s3.get("driver-documents/driver/vehicle/" + car.get(side)));
        }
    }

    @Test
    public void anEndedSessionShowsTheServersMessageAndLeadsToLogin() throws Exception {
        Registration3Activity screen = carScreen("2025550372");
        fillCar(screen);
        // Clearing the token on the backend makes the next authenticated call fail, as if the
        // server had ended the session after the car screen opened.
        server.backend.driverByMobile("+12025550372").token = null; // signed out by the server meanwhile
        screen.findViewById(R.id.tvContinue).performClick();
        Host.idle(3000);

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your session has expired. Please log in again.", shadowOf(dialog).getMessage().toString());
        Button ok = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        // The OK button is expected to carry the app's light font, not the platform default.
        assertEquals("MyriadPro_Light.otf", shadowOf(ok.getTypeface()).getFontDescription().getFamilyName());
        // The login flag is already 0 while the dialog is still showing, before OK is tapped.
        assertEquals(0, new SessionManager(RuntimeEnvironment.getApplication()).getIntDetail(new Constant().KEY_LOGIN));
        // Only the OK tap leads on to the login screen, which must open within 5 seconds.
        ok.performClick();
        Host.reach(LoginActivity.class, 5000);
    }
}
