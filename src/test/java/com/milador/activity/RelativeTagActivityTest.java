/*
 * Checks that the emergency contact form finds a phone contact from part of its name and saves it
 * with the country code. setUp registers PhoneContacts as the contacts provider, grants
 * READ_CONTACTS and sets the network country to the US. The test opens the form from the SOS
 * screen, types into the name field, taps the first suggestion and checks the contact the backend
 * stored.
 */
package com.milador.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.widget.AutoCompleteTextView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.milador.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import standin.Backend;
import standin.Host;
import standin.StandInServer;

/** An emergency contact picked from the phone's contacts by typing part of the name. */
@RunWith(RobolectricTestRunner.class)
public class RelativeTagActivityTest {
    private StandInServer server;

    /** The phone's contacts, as the contacts app on a US device serves their phone rows. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only the phone-rows URI returns data; any other query gets null. The columns use the
            // raw names of the Phone kind, so data1 holds the number as saved, with brackets,
            // spaces or dashes.
            if (!uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) return null;
            MatrixCursor rows = new MatrixCursor(new String[]{"_id", "contact_id", "display_name", "data1", "photo_thumb_uri"});
            rows.addRow(new Object[]{1, 11, "Rita Moreno", "+1 212-555-0147", null});
            rows.addRow(new Object[]{2, 12, "Sam Hill", "(646) 555-0199", null});
            return rows;
        }

        /**
         * The remaining operations do nothing, since the form only reads contacts.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        server = MenuActivityTest.startApp();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        // The form's preselected code is expected to follow this network country: "us" gives the
        // +1 asserted below.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class)).setNetworkCountryIso("us");
        // Registered under the contacts authority, so the app's contact queries reach
        // PhoneContacts.
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void contactFoundByNameIsSavedWithItsNumber() throws Exception {
        Backend.Driver driver = Host.signedInDriver(server, "2025550391");
        SosActivity sos = SosActivityTest.openSos();
        sos.findViewById(R.id.tvAddContacts).performClick();
        RelativeTagActivity form = (RelativeTagActivity) Host.follow(5000);
        Host.idle(500);
        assertEquals("+1", ((TextView) form.findViewById(R.id.tvSelectCountry)).getText().toString());
        AutoCompleteTextView name = form.findViewById(R.id.edFirstName);
        // The lower-case fragment is expected to match exactly one contact. After an 800 ms idle
        // the suggestion sits at position 0, and its row view is built and clicked directly.
        name.setText("sam");
        Host.idle(800);
        name.getAdapter().getView(0, null, new FrameLayout(form)).performClick();
        // The picked number arrives as ten digits, with its brackets, space and dash stripped.
        assertEquals("6465550199", ((TextView) form.findViewById(R.id.edPhoneNumber)).getText().toString());
        form.findViewById(R.id.tvSave).performClick();
        Host.idle(800);
        // Only the display name's first word is saved as the name, and the mobile gets +1 in front
        // of the digits.
        assertEquals(Map.of("name", "Sam", "mobile", "+16465550199"), driver.contacts.get(0));
    }
}
