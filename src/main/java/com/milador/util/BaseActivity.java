/*
 * Runs location tracking for activities built on this one. onCreate makes the Utils,
 * RunTimePermission and SessionManager helpers and then calls initLocationData. That method checks
 * Play services, asks for coarse and fine location permission and, if network and GPS are both on,
 * builds a 10-second high-accuracy LocationRequest and starts fused location updates. Every fix,
 * whether the cached last location or a callback result, goes through onLocationChanged, which
 * stores it in latitude, longitude, latLng and mLastLocation. After the resume that directly
 * follows creation, each resume restarts updates or redoes setup, but only once
 * startLocationProcess has set locationInit; onDestroy removes updates.
 */
package com.milador.util;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;

/*
 *
 *
 * BaseActivity class is activty which is used for location updates
 *
 * */

public class BaseActivity extends AppCompatActivity implements LocationListener {
    public SessionManager objSession;
    public LocationEventListener locationEventListner;
    public Utils objUtils;
    public LocationRequest mLocationRequest;
    public FusedLocationProviderClient mGoogleApiClient;
    public Location mLastLocation;

    /**
     * Set only by startLocationProcess; onResume does any location work only while this is true.
     */
    public boolean locationInit = false;
    /**
     * False from onCreate until the first onResume, so that resume does not repeat the setup
     * onCreate has just started.
     */
    boolean shouldExecuteOnResume;

    /**
     * Null until the first fix; buildGoogleApiClient asks for the last known location only while
     * it is still null.
     */
    private LatLng latLng;
    private Double latitude, longitude;
    private RunTimePermission objRTP;
    /**
     * Holds the single registered callback; each request for updates first removes the old one
     * from the client, so at most one update stream is active per activity.
     */
    LocationCallback locationCallback;

    public SessionManager getObjSession() {
        return objSession;
    }

    public RunTimePermission getRTPInstance() {
        return objRTP;
    }

    public Utils getUtilsInstance() {
        return objUtils;
    }

    /**
     * Hide KeyBoard Method
     *
     * @param view    : view on which have to hide keybord.
     * @param objMain : Context of activity from calling method.
     */
    public static void hideKeyboard(View view, Context objMain) {
        // A null view does nothing, so callers may pass getCurrentFocus() without checking it.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) objMain.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Build Api With Google development
     */
    private synchronized void buildGoogleApiClient() {
        /**
         *  buildGoogleApiClient() method is called
         * to handle GPS of user mobile.
         */
        try {
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(mLocationRequest);
            // The client is assigned before the permission check, so mGoogleApiClient stays null
            // until this method or stopLocationUpdates has run; onResume uses that null to choose
            // between restarting updates and a full initLocationData.
            mGoogleApiClient = LocationServices.getFusedLocationProviderClient(this);

            /**
             *  Add permission for ACCESS_FINE_LOCATION and ACCESS_COARSE_LOCATION
             * in AndroidManifest.xml file.
             */

            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Updates need at least one of the two location permissions; with neither, the
                // client exists but nothing is registered.
                return;
            }

            if (latLng == null) {
                // The cached last-known location gives a first fix at once, before the periodic
                // updates arrive; a null result, as on a device with no cached fix, is ignored.
                mGoogleApiClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            onLocationChanged(location);
                        }
                    }
                });
            }
            // Removing the earlier callback first keeps a repeated call from registering a second
            // stream of updates.
            if (locationCallback != null) {
                mGoogleApiClient.removeLocationUpdates(locationCallback);
            }
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    onLocationChanged(locationResult.getLastLocation());
                }
            };

            /**
             *   parameters in requestLocationUpdates(parameter1,parameter2,parameter3) :
             *   parameter1: It is LocationRequest type object contains intervals to get new location information from google api.
             *   parameter2: It is callback which receives the new location information.
             *   parameter3: It is looper on which the callback is invoked.
             */
            mGoogleApiClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
        } catch (Exception e) {
            // Any exception during setup is only logged, so the activity goes on without location.
            Log.e("log_tag", "buildGoogleApiClient " + e);
        }
    }

    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.getApp().setLocale(base));
    }

    /**
     * InitLocationData Method
     */
    private void initLocationData() {
        // If Play services fail the check, or permission is denied, or network or GPS is off,
        // mLocationRequest stays null and a later startLocationUpdates does nothing.
        if (objUtils.checkPlayServices()) {
            objRTP.requestPermission(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, new RunTimePermission.PermissionCallback() {
                @Override
                public void permissionGranted() {
                    if (objUtils.isNetworkAvailable()) {
                        if (objUtils.isGPSEnable()) {
                            // Must come before buildGoogleApiClient, which passes mLocationRequest
                            // to the client.
                            setupLocationClient();
                            buildGoogleApiClient();
                        }
                    }
                }

                @Override
                public void permissionDenied() {
                }
            });

        }
    }

    /**
     * This method is used to set up LocationClient to provide information of latitude and longitude
     */
    private void setupLocationClient() {
        LogUtil.e("setupLocationClient");
        mLocationRequest = LocationRequest.create();
        // With the fastest interval equal to the interval, updates arrive no more often than once
        // every 10 seconds.
        mLocationRequest.setInterval(10000L);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(10000L);
    }

    /**
     * onActivityResult call on return of this method.
     *
     * @param requestCode : Code of activity to which request has to send (in this context its current activity)
     * @param resultCode  :  code of activity to which data return
     * @param data        :  return data from calling method
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            switch (requestCode) {
                // When the activity started with request code 99 returns, updates are built again
                // if network and GPS are both on by then.
                case 99:
                    if (requestCode == 99) {
                        if (objUtils.isNetworkAvailable() && objUtils.isGPSEnable()) {
                            buildGoogleApiClient();
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            Log.e("log_tag", "onActivityResult " + e);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        shouldExecuteOnResume = false;

        objUtils = new Utils(this);
        objRTP = new RunTimePermission(this);
        objSession = new SessionManager(BaseActivity.this);
        // Setup starts on creation whether or not startLocationProcess is ever called;
        // locationInit only controls what onResume does.
        this.initLocationData();


    }

    @Override
    protected void onDestroy() {
        // Checked here because stopLocationUpdates would otherwise create a client just to remove
        // updates.
        if (mGoogleApiClient != null) {
            stopLocationUpdates();
        }
        super.onDestroy();
    }

    @Override
    public void onLocationChanged(Location location) {


        Log.e("LOCATION CHANGED", "CHANGED BASEACTIVITY");
        // After this, latLng is non-null, so later buildGoogleApiClient calls skip the last-known
        // lookup.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        latLng = new LatLng(latitude, longitude);
        mLastLocation = location;
        Log.e("TAG", "Current Location:" + latLng);
    }

    @Override
    public void onPause() {
        super.onPause();

        {
            if (mGoogleApiClient != null) {
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // objRTP is set in onCreate; results go to it because it issued the permission requests
        // made in initLocationData.
        if (objRTP != null) {
            objRTP.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shouldExecuteOnResume) {
            if (locationInit) {
                // An existing client only needs its updates restarted; with no client yet, the
                // whole permission and setup path runs again.
                if (mGoogleApiClient != null) {
                    startLocationUpdates();
                } else {
                    initLocationData();
                }
            }
        } else {
            shouldExecuteOnResume = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public void setLocationEventListner(LocationEventListener locationEventListner) {
        this.locationEventListner = locationEventListner;
    }

    /**
     *   startLocationProcess method marks location as initialised and requests location data.
     *
     */
    public void startLocationProcess() {

        // Set before initLocationData so that every later resume keeps location going.
        locationInit = true;
        this.initLocationData();
    }

    /**
     *  startLocationUpdates() method used to start continuous location update.
     * Update every 10000 milliseconds i.e. 10 seconds.
     */
    public void startLocationUpdates() {

        // Without a request from setupLocationClient there is nothing to restart, so the method
        // returns without doing anything.
        if (mLocationRequest != null) {
            if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            if (locationCallback != null) {
                mGoogleApiClient.removeLocationUpdates(locationCallback);
            }
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    onLocationChanged(locationResult.getLastLocation());
                }
            };
            mGoogleApiClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
            if (mLastLocation != null)
                LogUtil.e("startLocationUpdates  getLatitude >> " + mLastLocation.getLatitude() + " getLongitude >> " + mLastLocation.getLongitude());
        }
    }

    /**
     * stopLocationUpdates() method used to stop updating location
     */

    public void stopLocationUpdates() {

        // Creating a client when none exists lets this be called before any setup has run.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = LocationServices.getFusedLocationProviderClient(this);
        }
        mGoogleApiClient.removeLocationUpdates(locationCallback);
    }

}
