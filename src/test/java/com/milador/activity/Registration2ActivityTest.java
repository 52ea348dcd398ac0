/*
 * Takes a driver whose server record stands at STEP_DOCUMENTS to the documents screen. It attaches
 * gallery photos and expiry dates to the document rows and submits them. The photos are uploaded
 * to the server's S3 endpoint, and the resulting URLs and dates are sent in ImageDocument. After
 * that the driver moves to STEP_CAR and the app moves on to step 3. documentsScreen, addPhoto and
 * pickExpiryDate are package-visible for use by other tests.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.milador.R;
import com.milador.util.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** Registration step 2, the documents: photos to S3, expiry dates, then ImageDocument. */
@RunWith(RobolectricTestRunner.class)
public class Registration2ActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Steps.startApp();
        // Camera and storage permissions are granted before each test, so the photo flow finds
        // them already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** A driver who verified the mobile number and logs in again: the server routes to the documents. */
    static Registration2Activity documentsScreen(StandInServer server, String mobile) throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, mobile);
        driver.step = Backend.STEP_DOCUMENTS;
        // Clearing the session makes login run again, and the driver's step on the server routes
        // it to the documents screen.
        new SessionManager(RuntimeEnvironment.getApplication()).clearAllSP();
        Steps.logIn(mobile, Host.PASSWORD);
        return Host.reach(Registration2Activity.class, 5000);
    }

    private static View row(Registration2Activity screen, int position) {
        // RecyclerView binds only the rows near the visible area, so the row is scrolled into view
        // first; otherwise findViewHolderForAdapterPosition can return null.
        RecyclerView documents = screen.findViewById(R.id.rvDocumentMain);
        documents.scrollToPosition(position);
        Host.idle(100);
        return documents.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Picks a photo from the gallery for the document row. */
    static void addPhoto(Registration2Activity screen, int position) throws Exception {
        row(screen, position).findViewById(R.id.tvUploadLicenseDetails).performClick();
        // Item 1 of the chooser dialog is the gallery choice; the result Intent then carries a
        // gallery image's Uri.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Steps.answer(screen, new Intent().setData(Steps.galleryImage()));
    }

    static void pickExpiryDate(Registration2Activity screen, int position) {
        // Accepting the date picker's preset date, which the later assertion expects to be today.
        row(screen, position).findViewById(R.id.tvExpiryDate).performClick();
        Host.idle(200);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(200);
    }

    @Test
    public void documentPhotosGoToS3AndTheirUrlsAndExpiryDatesToTheServer() throws Exception {
        Registration2Activity screen = documentsScreen(server, "2025550271");
        // Two photos go to the licence row (position 0), so its stored array holds two URLs.
        addPhoto(screen, 0);
        addPhoto(screen, 0);
        pickExpiryDate(screen, 0);
        // Scrolling to row 1 binds the insurance row before the form is submitted without an
        // insurance photo.
        row(screen, 1);
        screen.findViewById(R.id.tvSubmit).performClick();
        // The insurance is mandatory too: nothing is sent without it.
        assertEquals("Select image of Vehicle insurance",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(server.backend.lastCall("ImageDocument"));

        addPhoto(screen, 1);
        pickExpiryDate(screen, 1);
        screen.findViewById(R.id.tvSubmit).performClick();
        Host.reach(Registration3Activity.class, 20000);

        Backend.Driver driver = server.backend.driverByMobile("+12025550271");
        assertEquals(Backend.STEP_CAR, driver.step);
        // The expiry date is sent as yyyy-MM-dd, in the same format as this local date.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date());
        assertEquals(today, driver.documents.get("driving_licence_expiry"));
        JsonArray licence = JsonParser.parseString(driver.documents.get("driving_licence")).getAsJsonArray();
        assertEquals(2, licence.size());
        String url = licence.get(0).getAsString();
        assertTrue(url, url.startsWith(server.url() + "/driver-documents/driver/documents/driving_licence"));
        // The S3 key is the URL minus the server's base URL and the slash after it, hence length +
        // 1. The stored object must be non-empty and kept with a private ACL.
        byte[] stored = server.s3.get(url.substring(server.url().length() + 1));
        assertTrue(stored.length > 0);
        assertEquals("private", server.s3Acl.get(url.substring(server.url().length() + 1))); // not readable by all
        // One photo was added to the insurance row, so its array holds one URL.
        assertEquals(1, JsonParser.parseString(driver.documents.get("vehicle_insurance")).getAsJsonArray().size());
    }
}
