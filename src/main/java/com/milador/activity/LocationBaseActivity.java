/*
 * Runs fused location updates for an activity and passes each location to one listener.
 * startLocationProcess sets locationInit and calls initLocationData, which builds the request in
 * setupLocationClient and then, in buildGoogleApiClient, gets the client, checks permissions and
 * registers a callback. The callback passes each result's last location to locationEventListner.
 * onPause removes the callback. onResume restarts updates only when locationInit is true, and
 * skips its first call after onCreate. stopLocationData clears locationInit so later resumes no
 * longer restart updates.
 */
package com.milador.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.milador.util.App;
import com.milador.util.LocationEventListener;
import com.milador.util.LogUtil;

public class LocationBaseActivity extends AppCompatActivity implements LocationListener {

    private LocationCallback locationCallback;
    private LocationRequest mLocationRequest;

    private int lastRequestCode = -1;
    /**
     * Provides the entry point to Google Play services.
     */
    private FusedLocationProviderClient mGoogleApiClient;
    /**
     * Represents a geographical location.
     */
    private Location mLastLocation;
    /**
     * False from onCreate until the first onResume, which sets it; only onResume calls after that
     * one can restart location updates.
     */
    boolean shouldExecuteOnResume;

    /**
     * Receives every location. Both callbacks call it directly, so it must be set before
     * startLocationProcess.
     */
    public LocationEventListener locationEventListner;
    /**
     * True from startLocationProcess until stopLocationData; onResume restarts updates only while
     * it is true.
     */
    public  boolean locationInit = false;


    /**
     * Creates the fused location client and requests location updates.
     */
    private synchronized void buildGoogleApiClient() {


        try {

            LocationSettingsRequest.Builder builder = new com.google.android.gms.location.LocationSettingsRequest.Builder()
                    .addLocationRequest(mLocationRequest);

            // A fresh client is fetched on each call and stored, even if the permission check
            // below then returns early.
            mGoogleApiClient = LocationServices.getFusedLocationProviderClient(this);


            // Updates are requested only if fine or coarse location permission is granted; if
            // neither is, the method returns without a callback.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // Results arrive on the looper of the calling thread. When called from lifecycle
            // methods, that is the main thread. The callback is kept in the field, replacing the
            // earlier one, so that stopLocationUpdates removes it.
            if (locationCallback != null) {
                mGoogleApiClient.removeLocationUpdates(locationCallback);
            }
            locationCallback = new LocationCallback() {

                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    locationEventListner.onLocationChanged(locationResult.getLastLocation());

                }

            };
            // Uses mLocationRequest, so setupLocationClient must already have run.
            mGoogleApiClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());




        } catch (Exception ex) {
            // Any exception is only logged, and no updates are requested.
            Log.e("log_tag", "buildGoogleApiClient " + ex);
        }

    }

    private void initLocationData() {

        // buildGoogleApiClient reads the request that setupLocationClient creates.
        setupLocationClient();
        buildGoogleApiClient();
    }

    private void setupLocationClient() {

        mLocationRequest = LocationRequest.create();
        // 10000 ms gives one update every 10 seconds; with the fastest interval also set to 10000,
        // updates come no more often than that.
        mLocationRequest.setInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(10000);


    }


    /**
     * Restarts updates on the existing client, which onResume ensures is non-null before calling.
     * It stores a new callback in locationCallback, which the next stopLocationUpdates removes.
     */
    private void startLocationUpdates() {

        if (mLocationRequest != null) {

            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            locationCallback = new LocationCallback() {

                @Override
                public void onLocationResult(LocationResult locationResult) {
                    super.onLocationResult(locationResult);
                    locationEventListner.onLocationChanged(locationResult.getLastLocation());
                }

            };
            mGoogleApiClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());

            // mLastLocation is only logged here; updates reach the listener through the callback.
            if (mLastLocation != null) {
                LogUtil.e("startLocationUpdates" + "  getLatitude >> " + mLastLocation.getLatitude() + " getLongitude >> " + mLastLocation.getLongitude());
            }
        }


    }


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale so resources resolve in that language.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // Request code 99 rebuilds the client and callback, reusing the request that is
            // already in mLocationRequest.
            if (requestCode == 99) {
                buildGoogleApiClient();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        shouldExecuteOnResume = false;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Unlike the callbacks, this path checks for a null listener.
        if (locationEventListner != null) {
            locationEventListner.onLocationChanged(location);

        }
    }

    @Override
    public void onPause() {

        super.onPause();

        // The client is null until location was first started, so there is nothing to stop.
        if (mGoogleApiClient != null) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {

        super.onResume();


        // Skip the first onResume; on later ones restart the location updates.

        if (shouldExecuteOnResume) {

            if(locationInit) {

                // If a client exists, only the request and callback are rebuilt; otherwise the
                // whole setup runs as on first start.
                if (mGoogleApiClient != null) {
                    setupLocationClient();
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

    public void startLocationProcess() {

        locationInit = true;
        initLocationData();
    }


    public void stopLocationData() {

        // Clearing the flag first keeps the next onResume from restarting updates.
        locationInit = false;
        stopLocationUpdates();
    }


    public void stopLocationUpdates() {

        // The client is created on demand, so this can be called before any updates were started;
        // there is then no callback to remove.
        if (mGoogleApiClient == null) {
            mGoogleApiClient = LocationServices.getFusedLocationProviderClient(this);
        }
        // A null callback means updates were never registered.
        if (locationCallback != null) {
            mGoogleApiClient.removeLocationUpdates(locationCallback);
        }
    }

    }
