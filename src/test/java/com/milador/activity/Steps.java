package com.milador.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.milador.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import standin.Host;
import standin.StandInServer;
import standin.Start;

/** What the user and the system do on the registration and card screens, shared by their tests. */
final class Steps {

    private Steps() {
    }

    /** The stand-in server (which starts a fresh app process) and the device. */
    static StandInServer startApp() throws Exception {
        StandInServer server = Host.startServer();
        Host.prepareDevice(Start.LAT, Start.LON);
        return server;
    }

    /** From the launcher to the login screen, then the login with a mobile number and password. */
    static Activity logIn(String mobile, String password) {
        Host.start();
        LoginActivity login = Host.reach(LoginActivity.class, 20000);
        ((TextView) login.findViewById(R.id.edtMobileNumber)).setText(mobile);
        ((TextView) login.findViewById(R.id.edtPassword)).setText(password);
        login.findViewById(R.id.tvLogin).performClick();
        Host.idle(300);
        Dialog orgKey = ShadowDialog.getLatestDialog();
        ((TextView) orgKey.findViewById(R.id.edtOrganizationKey)).setText(Host.ORGANIZATION);
        orgKey.findViewById(R.id.tvOkay).performClick();
        return Host.follow(15000);
    }

    /** A photo the gallery hands back: a small bitmap in the app's cache, shared through the app's file provider. */
    static Uri galleryImage() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked" + System.nanoTime() + ".jpg");
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return FileProvider.getUriForFile(RuntimeEnvironment.getApplication(), "com.milador.provider", file);
    }

    /** The screen the activity started for a result (picker, gallery) answers OK with the data. */
    static void answer(Activity activity, Intent data) {
        answer(activity, Activity.RESULT_OK, data);
    }

    /** The screen the activity started for a result answers with the code and data. */
    static void answer(Activity activity, int resultCode, Intent data) {
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(request.intent, resultCode, data);
        Host.idle(300);
    }
}
