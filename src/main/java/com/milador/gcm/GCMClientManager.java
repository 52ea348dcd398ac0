package com.milador.gcm;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.milador.util.LogUtil;

import java.io.IOException;

/**
 * Registers the device for push messages once per app version and keeps the registration id, so
 * later calls answer from the stored id without asking again.
 */
public class GCMClientManager {

    private static final String PREFS_NAME = "gcm_client_manager";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "app_version";

    private final Context context;
    private final String projectNumber;

    /**
     * Receives the registration id on the main thread. onFailure only logs unless overridden.
     */
    public static abstract class RegistrationCallback {
        public abstract void onSuccess(String registrationId, boolean isNewRegistration);

        public void onFailure(String ex) {
            LogUtil.e("Push registration failed: " + ex);
        }
    }

    public GCMClientManager(Context context, String projectNumber) {
        this.context = context;
        this.projectNumber = projectNumber;
    }

    /**
     * Hands back the stored id when this app version already registered; otherwise registers in
     * the background and stores the new id.
     */
    public void registerIfNeeded(final RegistrationCallback callback) {
        String registrationId = getRegistrationId();
        if (registrationId.length() > 0) {
            callback.onSuccess(registrationId, false);
        } else {
            new AsyncTask<Void, Void, String>() {
                private String error;

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        String id = GoogleCloudMessaging.getInstance(context).register(projectNumber);
                        storeRegistrationId(id);
                        return id;
                    } catch (IOException e) {
                        error = e.getMessage();
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String id) {
                    if (id != null) {
                        callback.onSuccess(id, true);
                    } else {
                        callback.onFailure(error);
                    }
                }
            }.execute();
        }
    }

    /**
     * The stored id, or "" when none is stored or it was stored by another app version.
     */
    private String getRegistrationId() {
        SharedPreferences prefs = getPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE) != getAppVersion()) {
            return "";
        }
        return registrationId;
    }

    private void storeRegistrationId(String registrationId) {
        getPreferences().edit()
                .putString(PROPERTY_REG_ID, registrationId)
                .putInt(PROPERTY_APP_VERSION, getAppVersion())
                .apply();
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private int getAppVersion() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
