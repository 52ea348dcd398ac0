/*
 * Tests the profile screen opened from the menu's view-profile link. The first test reads the name
 * and mobile loaded from the server, saves a new name, and checks it on the server and in the menu
 * header. The second enters an address without an at sign and checks that the error shows and no
 * editprofile request is made. The third starts with one licence image on the server, adds a
 * gallery image, checks that it was uploaded to storage with private access, then deletes it.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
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

/** The profile from the menu: shown, edited, document images added and deleted. */
@RunWith(RobolectricTestRunner.class)
public class EditProfileNewTest {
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
    public void editedNameIsSavedAndShownInTheMenuHeader() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550311");
        MenuActivity menu = MenuActivityTest.openMenu();
        EditProfileNew profile = MenuActivityTest.open(menu, R.id.tvViewProfile, EditProfileNew.class);
        Host.idle(500);
        TextView name = profile.findViewById(R.id.edtProfileName);
        assertEquals("Dan Driver", name.getText().toString());
        // The driver was created with ten digits, but the mobile is shown with its +1 country
        // code.
        assertEquals("+12025550311", ((TextView) profile.findViewById(R.id.tvProfileMobile)).getText().toString());

        name.setText("Dana Driver");
        profile.findViewById(R.id.tvSaveProfile).performClick();
        Host.idle(500);
        assertEquals("Dana Driver", driver.name);
        // Host.screen(menu) supplies the menu's visible text; it is also the failure message, so a
        // failed check shows what the header held.
        assertTrue(Host.screen(menu), Host.screen(menu).contains("Dana Driver"));
    }

    @Test
    public void invalidEmailIsNotSent() throws Exception {
        Host.signedInDriver(server, "2025550312");
        EditProfileNew profile = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.tvViewProfile, EditProfileNew.class);
        Host.idle(500);
        TextView email = profile.findViewById(R.id.edtProfileEmail);
        email.setText("dana.example");
        profile.findViewById(R.id.tvSaveProfile).performClick();
        Host.idle(300);
        assertEquals(profile.getString(R.string.msg_invalide_email), email.getError().toString());
        assertNull(server.backend.lastCall("editprofile"));
    }

    @Test
    public void documentImageIsUploadedAddedAndDeleted() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550313");
        // Documents are kept per type as a JSON array string of image URLs; this one points into
        // the server's own bucket path.
        driver.documents.put("driving_licence", "[\"" + server.url() + "/bucket/driver/documents/front.jpeg\"]");
        EditProfileNew profile = MenuActivityTest.open(MenuActivityTest.openMenu(), R.id.tvViewProfile, EditProfileNew.class);
        Host.idle(500);
        ViewGroup documents = profile.findViewById(R.id.llProfileDocuments);
        assertEquals(2, documents.getChildCount()); // the type row and its one image

        documents.getChildAt(0).findViewById(R.id.tvAddProfileDocument).performClick();
        // Steps.answer hands the picked gallery image back to the profile screen as the result of
        // the picker it opened.
        Steps.answer(profile, new Intent().setData(Steps.galleryImage()));
        Host.idle(1500);
        // The addImages request carries the URL of the uploaded file.
        String added = server.backend.lastCall("addImages").fields().get("image");
        assertTrue(added, added.startsWith(server.url()) && added.contains("/driver/driving_licence/"));
        assertEquals(1, server.s3.keySet().stream().filter(k -> k.contains("driver/driving_licence/")).count());
        // The storage key is the URL with the server address and the slash after it removed; for
        // example, server.url() + "/k" gives the key "k".
        assertEquals("private", server.s3Acl.get(added.substring(server.url().length() + 1))); // not readable by all
        // There are now three rows: the type row, the image loaded from the server, and the one
        // just added.
        assertEquals(3, documents.getChildCount());

        // Index 2 is the newly added image, so the delete acts on it and leaves the image loaded
        // from the server.
        documents.getChildAt(2).findViewById(R.id.imgDeleteProfileDocument).performClick();
        Host.idle(800);
        assertEquals(added, server.backend.lastCall("deleteImages").fields().get("image"));
        // The server's image list is empty after the delete request.
        assertTrue(driver.images.isEmpty());
        assertEquals(2, documents.getChildCount());
        // The licence entry still lists the image that was there from the start.
        assertFalse(driver.documents.get("driving_licence").equals("[]"));
    }
}
