/*
 * Startup screen that plays a bundled splash video, sets up the Facebook SDK and the local
 * database, then runs a fixed chain of steps before it leaves. The chain checks the location
 * permissions, then checks that location services are on, then may open a sponsor page, and ends
 * in navigateUser. navigateUser sends a logged-in user to CheckAppStatusActivity and anyone else
 * to LoginActivity. Answers from the permission prompt and the settings screens come back through
 * onRequestPermissionsResult and onActivityResult, and retry restarts the chain at the permission
 * step. One Handler holds the timed steps and is cleared in onDestroy.
 */
package com.milador.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;
import android.widget.VideoView;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.milador.R;
import com.milador.bean.CheckUpgradeBean;
import com.milador.callback.RetryCallback;
import com.milador.database.Databasehelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.PermissionResults;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing RetryCallback lets outside code restart the whole startup chain through retry.
 */
public class SplashActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback, RetryCallback, com.milador.util.HttpStatus {

    /**
     * Request code for the runtime prompt for fine and coarse location; onRequestPermissionsResult
     * matches on it, and the Snackbar's re-request reuses it.
     */
    private static final int REQUEST_STORAGE = 0;
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION
    };
    Databasehelper db;
    private SessionManager objSessionManager;
    private Constant constant;
    private View mLayout;
    private Utils objUtils;
    /**
     * Non-cancelable prompt whose Settings button opens the system location settings; the return
     * comes back with LOCATION_REQUEST_CODE.
     */
    private AlertDialog locationRequestDialog;
    /**
     * Created with the activity, so it posts to the main thread; it carries the splash delay and
     * the startStorage delay, and onDestroy clears both.
     */
    private Handler handler = new Handler();
    /**
     * Codes for startActivityForResult; onActivityResult uses them to tell the location settings
     * screen (9) from the app details screen (88).
     */
    private int LOCATION_REQUEST_CODE = 9, PERMISSION_SETTINGS = 88;
    /**
     * Code for the Play services dialog that asks to turn location on, started in
     * displayLocationSettingsRequest.
     */
    private int REQUEST_CHECK_SETTINGS = 99;
    /**
     * Assigned in displayLocationSettingsRequest and used there to read the last known location
     * once the settings check passes.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is wrapped with the locale from App before any resources load, so this
        // screen's strings and layout use that locale.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Returning from the system location settings (9) or from the Play services dialog (99)
        // checks location again, so the chain either moves to startStorage or asks again.
        if (requestCode == LOCATION_REQUEST_CODE) {
            checkForLocationEnable();
        }
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            checkForLocationEnable();
        }
        // Only the return from app details (88) skips super; codes 9 and 99 also reach super
        // through this else branch after their location check.
        if (requestCode == PERMISSION_SETTINGS) {
            checkForPermissions();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        // The title feature must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        // The SDK is initialized before activateApp so the activation event has a set-up SDK to
        // log through.
        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        setContentView(R.layout.activity_splash);

        // The video view is looked up by resource name, not R.id, so vvSplash is null when the
        // layout has no such view, and the delay below is skipped.
        VideoView vvSplash = findViewById(getResources().getIdentifier("vvSplash", "id", getPackageName()));
        if (vvSplash != null) {
            // Builds an android.resource URI for the raw "splash" resource of this package and
            // starts playback at once.
            vvSplash.setVideoURI(Uri.parse("android.resource://" + getPackageName() + "/" + getResources().getIdentifier("splash", "raw", getPackageName())));
            vvSplash.start();
        }

        constant.context = getApplicationContext();
        objSessionManager = new SessionManager(SplashActivity.this);
        objUtils = new Utils(this);
        constant = new Constant();
        // mLayout is the anchor for the permission rationale Snackbar.
        mLayout = findViewById(R.id.llMain);

        // The mock-location checks only show a short toast; startup goes on either way.
        if(objUtils.isMockLocationEnable())
        {
            Toast.makeText(this, "Mock location is enabled", Toast.LENGTH_SHORT).show();
        }
        if(objUtils.areThereMockPermissionApps().length()>0)
        {
            Toast.makeText(this, "Mock permission apps enable", Toast.LENGTH_SHORT).show();
        }

        // The database is created before any navigation step is scheduled.
        db = new Databasehelper(this);

        createDatabase();

        // With a video, the permission check waits 3950 ms so the video plays first; without one
        // it runs at once.
        if (vvSplash == null) {
            checkForPermissions();
        } else {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkForPermissions();
                }
            }, 3950);
        }


        // Only built here; the Settings button opens the system location settings for result
        // LOCATION_REQUEST_CODE.
        locationRequestDialog = new AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.mipmap.ic_launcher)).setTitle(getString(R.string.lbl_alert_name)).
                setMessage(getString(R.string.lbl_location_setting)).
                setPositiveButton(getString(R.string.lbl_setting), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, LOCATION_REQUEST_CODE);
                    }
                }).create();

        // Back cannot dismiss it, so the only way out is the Settings button.
        locationRequestDialog.setCancelable(false);


    }

    @Override
    protected void onDestroy() {
        // Removing every pending callback keeps the delayed permission check and startStorage's
        // navigation from running after the activity is gone.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Create database
     */
    private void createDatabase() {
        try {
            db.createDataBase();
        } catch (IOException e) {

            // An IOException becomes an Error, which ends startup instead of going on without the
            // database.
            throw new Error("Unable to create database");

        }
        // The helper is closed right after creation; this screen runs no queries of its own.
        db.close();
    }


    private void checkForPermissions() {
        // Both location permissions must be held to go on; if either is missing,
        // requestPermissions shows the system prompt.
        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            checkForLocationEnable();
        } else requestPermissions();

    }

    private void checkForLocationEnable() {
        // Gate between permissions and navigation: with location on, go to startStorage; otherwise
        // ask Play services whether the settings can be fixed.
        if (objUtils.isLocationEnable()) {
            startStorage();
        } else {
            displayLocationSettingsRequest(this);
        }
    }

    private void startStorage() {
        // Waits 5000 ms, then opens SponsorPage or calls navigateUser. If show_sponsor_page is
        // false, navigateUser runs. If it is true, any organization key other than the fixed one
        // opens SponsorPage, and the fixed key opens SponsorPage only when the device country
        // equals IQ, ignoring case.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                    if (getResources().getBoolean(R.bool.show_sponsor_page)) {
                        if (!getResources().getString(R.string.organization_key).equals("64RII2")) {
                            Intent intent = new Intent(SplashActivity.this, SponsorPage.class);
                            // CLEAR_TASK with NEW_TASK removes this activity from the task, and
                            // SponsorPage then runs its own navigation.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            return;
                        }
                        else {
                            if(objUtils.getDeviceCountry().equalsIgnoreCase("IQ"))
                            {
                                Intent intent = new Intent(SplashActivity.this, SponsorPage.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                                return;
                            }
                        }
                    }
                // Reached only when no sponsor page was opened.
                navigateUser();
            }
        }, 5000);


    }

    private void navigateUser() {
        // Without a network, a dialog is shown and the chain stops here. A login flag of 1 means
        // logged in; any other value is reset to 0 and the user goes to LoginActivity.
        if (objUtils.isNetworkAvailable()) {
            LogUtil.e("objSessionManager.getIntDetail(constant.KEY_LOGIN)" + objSessionManager.getIntDetail(constant.KEY_LOGIN));
            if (objSessionManager.getIntDetail(constant.KEY_LOGIN) == 1) {
                // The upgrade check is asynchronous: it runs while CheckAppStatusActivity opens,
                // and its callback shows dialogs with this activity as context.
                checkForUpgrade();
                Intent intent = new Intent(SplashActivity.this, CheckAppStatusActivity.class);
                // The referral-credit extra is forwarded only when the launch intent has the key,
                // so a missing key never turns into an explicit false.
                if(getIntent() !=null && getIntent().getExtras()!=null && getIntent().getExtras().containsKey(constant.KEY_IS_TO_SHOW_REFERRAL_CREDIT))
                {
                    intent.putExtra(constant.KEY_IS_TO_SHOW_REFERRAL_CREDIT,getIntent().getBooleanExtra(constant.KEY_IS_TO_SHOW_REFERRAL_CREDIT,false));
                }
                // Unlike the login branch, this branch does not call finish.
                startActivity(intent);
            } else {
                // Any login value other than 1 is stored back as 0.
                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                startActivity(new Intent(SplashActivity.this, LoginActivity.class));
                overridePendingTransition(R.animator.flip_fade_in, R.animator.flip_fade_out);
                finish();
            }
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }


    /**
     * The request is made when either permission is missing; its result comes back to
     * onRequestPermissionsResult with REQUEST_STORAGE.
     */
    private void requestPermissions() {
        // Tests the same condition as checkForPermissions, so the call does nothing when both
        // permissions are already held.
        if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            // Permission has not been granted and must be requested.

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_STORAGE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_STORAGE) {
            // After a denial, the Snackbar asks again when a rationale may be shown. When neither
            // permission may show a rationale, the system will not prompt again, so a dialog sends
            // the user to the app settings.
            if (PermissionResults.allGranted(grantResults)) {
                // Request for location permission has been granted.
                checkForLocationEnable();
            } else {
                // Permission request was denied
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    //If never ask again is selected
                    //guide the user to the app settings
                    android.support.v7.app.AlertDialog alertDialog = new android.support.v7.app.AlertDialog.Builder(this).setIcon(getResources().getDrawable(R.mipmap.ic_launcher)).setTitle(getString(R.string.lbl_app_name)).
                            setMessage(getString(R.string.lbl_grant_permissions) + getString(R.string.lbl_app_name)).
                            setPositiveButton(getString(R.string.lbl_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Opens this app's details page; the return reaches
                                    // onActivityResult with PERMISSION_SETTINGS, which checks the
                                    // permissions again.
                                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null));
                                    startActivityForResult(intent, PERMISSION_SETTINGS);

                                }
                            }).create();

                    // Non-cancelable, so the user can only go on through the settings button.
                    alertDialog.setCancelable(false);
                    alertDialog.show();

                } else {
                    //display rationale
                    Snackbar.make(mLayout, getString(R.string.lbl_storage_access_require),
                            Snackbar.LENGTH_INDEFINITE).setAction(getText(R.string.lbl_ok), new View.OnClickListener() {
                        // The Snackbar stays until OK is tapped; OK asks for both permissions
                        // again with the same code, so the answer lands back in this method.
                        @Override
                        public void onClick(View view) {
                            // Request the permission
                            ActivityCompat.requestPermissions(SplashActivity.this,
                                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                                    REQUEST_STORAGE);
                        }
                    }).show();

                }
            }
        } else {
            // Other request codes go to the default handling.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void retry() {
        // Restarts from the permission check, so every later step runs again.
        checkForPermissions();
    }

    /**
     * Sends the organization key, user type and the two cached counts to the upgrade endpoint. An
     * empty cached count is sent as "-1". For example, with no reject count stored, "-1" goes out;
     * if the server replies 3, "3" is stored and sent next time.
     */
    private void checkForUpgrade() {
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_USER_TYPE, objSessionManager.getStringDetail(constant.KEY_USER_TYPE));


        final String rejectTypeCount = objSessionManager.getStringDetail(constant.KEY_REJECT_FIELD_COUNT);
        if (rejectTypeCount.length() > 0)
            map.put(constant.KEY_REJECT_FIELD_COUNT, rejectTypeCount);
        else
            map.put(constant.KEY_REJECT_FIELD_COUNT, "-1");


        final String cancelFieldCount = objSessionManager.getStringDetail(constant.KEY_CANCEL_FIELD_COUNT);
        if (cancelFieldCount.length() > 0)
            map.put(constant.KEY_CANCEL_FIELD_COUNT, cancelFieldCount);
        else
            map.put(constant.KEY_CANCEL_FIELD_COUNT, "-1");
        LogUtil.e("TAG" + map.toString());
        RetroController.getRetroWS(this).checkUpgrade(map).enqueue(new Callback<CheckUpgradeBean>() {
            @Override
            public void onFailure(Call<CheckUpgradeBean> call, Throwable t) {
                LogUtil.e("TAG" + t.getCause());
                // A failed call is repeated only when Utils.checkCause accepts the throwable; each
                // repeat is a new request, and this method sets no limit.
                if (objUtils.checkCause(t))
                    checkForUpgrade();

            }

            @Override
            public void onResponse(Call<CheckUpgradeBean> call, Response<CheckUpgradeBean> response) {
                final CheckUpgradeBean bean = response.body();
                try {
                    // Only HTTP 200 with a body is read. Status "1" updates the cached counts, "3"
                    // or "4" shows the server message through showOk(message), and other statuses
                    // use showOk with this activity. Of the non-200 codes, only 401 is handled.
                    if (response.code() == 200) {

                        if (response != null && response.body() != null) {


                            LogUtil.e("Response" + response.body().toString());
                            // Handle Response here
                            if (response.body().responseStatus.equals("1")) {
                                // A count is written only when the server value, as text, differs:
                                // stored "2" and server 2 gives no write.
                                if (!rejectTypeCount.equals("" + response.body().getReject_field_count()))
                                    objSessionManager.setStringDetail(constant.KEY_REJECT_FIELD_COUNT, "" + response.body().getReject_field_count());
                                if (!cancelFieldCount.equals("" + response.body().getCancel_field_count())) {
                                    objSessionManager.setStringDetail(constant.KEY_CANCEL_FIELD_COUNT, "" + response.body().getCancel_field_count());
                                }
                                if (response.body().getRejectFieldList() != null)
                                    response.body().getRejectFieldList().size();
                                if (response.body().getCancelFieldList() != null)
                                    response.body().getCancelFieldList().size();
                            } else {
                                if (response.body().getResponseStatus().equals("3")|| response.body().getResponseStatus().equals("4")) {
                                    objUtils.showOk(response.body().getMessage());
                                } else {
                                    objUtils.showOk(bean.message, SplashActivity.this);
                                }
                            }
                        }
                    } else {
                        if (response.code() == 401) {

                            // A 401 logs the user out locally by setting the login flag to 0, so
                            // the next navigateUser goes to LoginActivity.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);

                            objUtils.setAlertMessage(response.message(), SplashActivity.this);
                        }
                    }
                } catch (Exception e) {
                    // An exception while reading the body is printed and dropped instead of
                    // crashing the screen.
                    e.printStackTrace();

                }

            }
        });

    }


    /**
     * display dialog to enable location settings
     */
    private void displayLocationSettingsRequest(Context context) {

        // High-accuracy request with a 60000 ms interval and a 30000 ms fastest interval, used
        // only to ask whether the current settings meet it; no updates are requested.
        LocationRequest mLocationRequest = LocationRequest.create();
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setInterval(60000);
        mLocationRequest.setFastestInterval(30000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(SplashActivity.this);
        SettingsClient settingsClient = LocationServices.getSettingsClient(SplashActivity.this);
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        // If the settings pass, reading the last location succeeds and startStorage runs, whatever
        // location comes back, null included.
        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Stops here when neither location permission is held.
                if (ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(SplashActivity.this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        startStorage();
                    }
                });
            }
        });
        // A resolvable failure shows the system dialog to turn location on, and the answer returns
        // with REQUEST_CHECK_SETTINGS; other failures end the chain with no further step.
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                if (e instanceof ResolvableApiException) {
                    // Location settings are not satisfied, but this can be fixed
                    // by showing the user a dialog.
                    try {
                        // Show the dialog by calling startResolutionForResult(),
                        // and check the result in onActivityResult().
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        resolvable.startResolutionForResult(SplashActivity.this, REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        // Ignore the error.
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }


}
