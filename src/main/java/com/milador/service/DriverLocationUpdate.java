/*
 * Keeps a driver's position flowing to the server while the service is started. onStartCommand
 * registers a fused location callback that stores the latest fix and bearing, and a 10-second
 * Timer posts that fix to the driver-location API and broadcasts it locally. The static flags can
 * mark a request as active with distance tracking on; the first tick after that seeds a start
 * point and starts a 5-second distance timer. That timer adds accepted segments to a running total
 * kept in SessionManager and logs each point to the trip database. Location callbacks write
 * latitude, longitude, angle and location, and timer threads read them; changes to location and
 * angle and each distance tick synchronize on the service instance.
 */
package com.milador.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.IBinder;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.model.LatLng;
import com.milador.bean.DriverDetailBean;
import com.milador.database.DBHelper;
import com.milador.retro.RetroController;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LocationEventListener;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverLocationUpdate extends IntentService implements LocationListener, HttpStatus {

    /**
     * Distance unit code, read once when the distance timer starts; "K" and "N" rescale the result
     * of distanceCalculation, and the default empty string leaves it unscaled.
     */
    public static String unit = "";


    private Constant constant;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private Location location;
    private LocationRequest mLocationRequest;
    private LocationEventListener locationEventListner;
    private FusedLocationProviderClient mGoogleApiClient;
    // Timers
    public static Timer timer;
    private Double latitude;
    private Double longitude;
    /**
     * Static switches set from outside this class: sendRequestId adds request data to each upload,
     * and together with isFirstTime and calculateDistance it decides when the distance timer
     * starts; isFirstTime is cleared after that start, so it happens once.
     */
    public static boolean sendRequestId = false;
    public static boolean isFirstTime = true;
    /**
     * Bearing from the previous fix to the newest one; it stays null until a second fix arrives,
     * and the upload tick sends nothing while it is null.
     */
    private Float angle;
    private LatLng latLng;
    /**
     * Start point of the next distance segment; the upload tick seeds it, and it moves forward
     * after each accepted segment.
     */
    private Double oldLat = null, oldLong = null;
    private TimerTask tt;
    /**
     * Total last computed by processLatLngUpdate; the next segment is added to the value stored in
     * the session, not to this field.
     */
    public static Double distancekm;
    /**
     * Step of the accuracy ladder in the distance timer, from 0 to 4; each rejected tick raises
     * the accuracy radius the next tick may accept.
     */
    private int accuracyCounter = 0;
    private DBHelper databasehelper;
    private SQLiteDatabase dbTrip;
    /**
     * updateTimer drives uploads and distanceTimer drives distance ticks; the static timer points
     * at whichever of the two was created last.
     */
    private Timer updateTimer;
    private Timer distanceTimer;
    private LocationCallback locationCallback;
    private LocationCallback fallbackCallback;
    public static boolean calculateDistance = false;

    public DriverLocationUpdate() {
        super("name");
    }

    /**
     * Creates an IntentService.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public DriverLocationUpdate(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {

    }



    /**
     * Call Update Driver Location API
     */
    private void callUpdateDriverLocation(final double latitude, final double longitude, final float angel,
                                          SessionManager objSessionManager, Boolean sendPush) {
        constant = new Constant();
        HashMap<String, String> map = new HashMap<>();
        // getStringDetail results are trimmed, so the session must hold both organization and
        // driver id when an upload runs.
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID).trim());
        map.put(constant.KEY_DRIVER_LAT, String.valueOf(latitude));
        map.put(constant.KEY_DRIVER_LONG, String.valueOf(longitude));
        map.put(constant.KEY_ANGEL, String.valueOf(angel));
        // sendPush adds the push flag and rider id; the only caller in this class passes false.
        if (sendPush) {
            map.put(constant.KEY_SEND_PUSH, "1");
            map.put(constant.KEY_RIDER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        }

        LogUtil.e(" \n sendRequestId : " + sendRequestId + " \n isFirstTime" + " : " + isFirstTime + " " +
                "\ncalculateDistance : " + calculateDistance);

        // During an active request the server also gets the stored request id, covered distance
        // and hold time, so the total updated by processLatLngUpdate reaches it on the next
        // upload.
        if (sendRequestId) {
            map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
            map.put(constant.KEY_DISTANCE_COVERED, objSessionManager.getStringDetail(constant.KEY_DISTANCE_COVERED));
            map.put(constant.KEY_HOLD_TIME, objSessionManager.getStringDetail(constant.KEY_HOLD_TIME));

            LogUtil.e(" \n isFirstTime" + " : " + isFirstTime + " " +
                    "\n calculateDistance : " + calculateDistance);
        }
        LogUtil.e("Request Param callUpdateDriverLocation" + " " + map.toString());

        // The local broadcast goes out before the network call, so listeners receive the position
        // even if the request fails.
        broadCastLocation(latitude, longitude);
        RetroController.getRetroWS(this).getDriverLatLong(map).enqueue(new Callback<DriverDetailBean>() {
            @Override
            public void onResponse(Call<DriverDetailBean> call, Response<DriverDetailBean> response) {
                if (response.code() == 200) {
                    if (response == null)
                        return;
                    try {
                        LogUtil.e("Update driver lat lng :" + " " + response.body().toString());
                        // Status "1" needs no action; "3" or "4" marks the session logged out and
                        // stops the service; any other status is ignored.
                        if (response.body().responseStatus.equals("1")) {

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals
                                ("4")) {
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            stopServiceCall();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    try {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), DriverLocationUpdate.this);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Call<DriverDetailBean> call, Throwable t) {

            }
        });
    }

    /**
     * :::::::::::::::::::::::::::::::::::::::: Broadcast to update Activity ::::::::::::::::::::::::::::::::::::
     */

    private void broadCastLocation(double latitude, double longitude) {
        // Receivers registered for action broadcast_location_sender get the coordinates as double
        // extras under KEY_LAT and KEY_LONG, inside this app only.
        Intent intent = new Intent();
        intent.setAction("broadcast_location_sender");
        intent.putExtra(constant.KEY_LAT, latitude);
        intent.putExtra(constant.KEY_LONG, longitude);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * ------------------------- End Broadcast to update Activity  -------------------------
     */

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    @SuppressLint("WrongConstant")
    public int onStartCommand(Intent intent1, int flags, int startId) {
        if (Constant.context == null) {
            Constant.context = getApplicationContext();
        }
        objUtils = new Utils(getApplicationContext());
        objSessionManager = new SessionManager(getApplicationContext());
        constant = new Constant();
        // The helper and the writable database are opened once per service instance and reused by
        // later start commands; onDestroy closes dbTrip.
        if (databasehelper == null) {
            databasehelper = new DBHelper(getApplicationContext());
            dbTrip = databasehelper.getWritableDatabase();
        }

        // mLocationRequest must exist before the request below, so it is rebuilt ahead of the
        // permission check.
        setupLocationClient();
        // Without fine or coarse location permission, nothing is registered, no timer starts and
        // the method returns 0 directly.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager
                .PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission
                .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return 0;
        }

        // Removing the previous callback first keeps repeated start commands from stacking several
        // listeners on the fused client.
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(getApplicationContext()).removeLocationUpdates
                    (locationCallback);
        LocationServices.getFusedLocationProviderClient(getApplicationContext()).requestLocationUpdates
                (mLocationRequest, locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);

                try {
                    // location and angle are swapped under the instance lock that the distance
                    // timer also holds, so a tick never reads location mid-update. The first fix
                    // only sets location, and angle comes from the second.
                    latitude = locationResult.getLastLocation().getLatitude();
                    longitude = locationResult.getLastLocation().getLongitude();
                    synchronized (DriverLocationUpdate.this) {
                        if (location != null) {
                            angle = location.bearingTo(locationResult.getLastLocation());
                            location = locationResult.getLastLocation();
                        } else {
                            location = locationResult.getLastLocation();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, Looper.myLooper());

        // Every start command replaces the previous location callback and timer.
        if (updateTimer != null)
            updateTimer.cancel();
        // The static timer and updateTimer both refer to the new Timer; stopServiceCall cancels
        // through timer.
        timer = updateTimer = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                // Uploads wait until latitude, longitude and angle are all set, which through the
                // main callback takes at least two fixes.
                if (latitude != null && longitude != null && angle != null) {
                    if (objUtils.isNetworkAvailable()) {
                        callUpdateDriverLocation(latitude, longitude, angle, objSessionManager, false);
                    }
                    // On the first tick of an active request with distance tracking, the current
                    // fix becomes the segment start and the distance timer begins; clearing
                    // isFirstTime stops later ticks from restarting it.
                    if (sendRequestId && isFirstTime && calculateDistance) {
                        oldLat = latitude;
                        oldLong = longitude;
                        startDistanceTimer();
                        isFirstTime = false;
                    }

                } else {
                    // With no usable position yet, a fallback callback is registered on the main
                    // looper; it refreshes only latitude and longitude, through onLocationChanged.
                    try {
                        setupLocationClient();
                        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                                .addLocationRequest(mLocationRequest);
                        mGoogleApiClient = LocationServices.getFusedLocationProviderClient(getApplicationContext
                                ());
                        if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission
                                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat
                                .checkSelfPermission(getApplicationContext(), Manifest.permission
                                        .ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                            return;
                        }
                        // The previous fallback is removed first, because this branch runs again
                        // on every tick while position or angle is missing.
                        if (fallbackCallback != null)
                            mGoogleApiClient.removeLocationUpdates(fallbackCallback);
                        mGoogleApiClient.requestLocationUpdates(mLocationRequest, fallbackCallback = new LocationCallback() {

                            @Override
                            public void onLocationResult(LocationResult locationResult) {
                                super.onLocationResult(locationResult);

                                onLocationChanged(locationResult.getLastLocation());
                            }


                        }, Looper.getMainLooper());
                    } catch (Exception e) {
                        Log.e("log_tag", "buildGoogleApiClient " + e);
                    }
                    LogUtil.e("Location null");
                }
            }
        };
        LogUtil.e("Service Started");
        // The first run is immediate and later runs follow every 10000 ms with fixed-delay
        // scheduling.
        timer.schedule(tt, 0, 10000);

        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }


    @SuppressWarnings("unused")
    private double distanceCalculation(double lat1, double lon1, double lat2, double lon2, String unit) {
        // Spherical law of cosines: the sum is the cosine of the central angle between the two
        // points.
        double theta = lon1 - lon2;
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1)) * Math.cos
                (deg2rad(lat2)) * Math.cos(deg2rad(theta));
        // Math.min clamps rounding errors above 1, which would make acos return NaN.
        dist = Math.acos(Math.min(dist, 1.0));
        dist = rad2deg(dist);
        // Example: points 0,0 and 0,1 give a central angle of 1°, scaled here to 69.09; "K" turns
        // it into about 111.19 and "N" into about 60.0.
        dist = dist * 60 * 1.1515;
        // Any other unit, including the empty default, returns the unscaled value.
        if (unit.equalsIgnoreCase("K")) {
            dist = dist * 1.609344;
        } else if (unit.equalsIgnoreCase("N")) {
            dist = dist * 0.8684;
        }
        LogUtil.e("dist" + dist);
        return (dist);
    }

    /**
     * This function converts decimal degrees to radians
     *
     * @param deg
     * @return rad
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * This function converts radians to decimal degrees
     *
     * @param rad
     * @return deg
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    private void startDistanceTimer() {
        if (distanceTimer != null)
            distanceTimer.cancel();
        // Replaces any earlier distance timer and points the static timer at it, so
        // stopServiceCall now cancels this timer rather than the upload timer.
        timer = distanceTimer = new Timer();
        // The unit is captured once; a later change to the static unit applies only after the
        // timer restarts.
        final String finalUnit = unit;
        // Ticks every 5000 ms at fixed rate and reads location under the same lock as the location
        // callback.
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                synchronized (DriverLocationUpdate.this) {
                // A tick counts only when a previous point exists with both coordinates nonzero
                // and the current fix differs from it. Zero coordinates never
                // accumulate distance.
                if (oldLat != null && oldLat != 0 && oldLong != null && oldLong != 0 && location != null &&
                        !(oldLat.equals(location.getLatitude()) && oldLong.equals(location.getLongitude()))) {
                    // Accuracy ladder: a fix within 20 m always passes; otherwise the allowed
                    // radius grows with accuracyCounter to 50, 80, 110 and 150. Example: at
                    // counter 0 a 35 m fix fails and the counter becomes 1; a next fix of 35 m
                    // passes the 50 m step, is recorded and resets the counter.
                    if (location.getAccuracy() <= 20 || (accuracyCounter == 1 && location.getAccuracy() <= 50)
                            || (accuracyCounter == 2 && location.getAccuracy() <= 80) ||
                            (accuracyCounter == 3 && location.getAccuracy() <= 110) || (accuracyCounter == 4 &&
                            location.getAccuracy() <= 150)) {
                        accuracyCounter = 0;
                        processLatLngUpdate(finalUnit, location.getAccuracy());
                    } else {
                        // Loosen the accepted accuracy step by step, starting over after the last step
                        accuracyCounter = accuracyCounter >= 4 ? 0 : accuracyCounter + 1;
                    }
                }
                }
            }
        }, 0, 5000);
    }

    private boolean insertTripPathToDB(double lat, double lng, double accuracy) {
        // The timestamp is whole seconds since the epoch, written as a decimal string.
        String psUTCCurrentTime = Long.valueOf(System.currentTimeMillis() / 1000L).toString();
        return databasehelper.insertLatLong(lat, lng, accuracy, psUTCCurrentTime, dbTrip);
    }

    /**
     * Adds one accepted segment. The total is reread from the session every time, and a missing,
     * empty or unparsable value starts from 0. Then the segment start moves to the current fix,
     * the point goes into the trip table and the new total is written back.
     */
    private void processLatLngUpdate(String distanceUnit, double accuracy) {
        try {

            if (objSessionManager.getStringDetail(constant.KEY_DISTANCE_COVERED) != null && objSessionManager
                    .getStringDetail(constant.KEY_DISTANCE_COVERED).length() > 0) {
                distancekm = Double.parseDouble(objSessionManager.getStringDetail(constant
                        .KEY_DISTANCE_COVERED));
            } else {
                distancekm = 0D;
            }
        } catch (Exception e) {
            distancekm = 0D;
            e.printStackTrace();
        }
        // Runs inside the distance timer's lock, so location stays the same across the distance,
        // the new start point and the database row.
        distancekm = distancekm + distanceCalculation(oldLat, oldLong, location.getLatitude(),
                location.getLongitude(), distanceUnit);
        oldLat = location.getLatitude();
        oldLong = location.getLongitude();
        insertTripPathToDB(location.getLatitude(), location.getLongitude(), accuracy);
        objSessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "" + distancekm);
        LogUtil.e("Dist Timer : " + objSessionManager.getStringDetail(constant.KEY_DISTANCE_COVERED)
                + "Accuracy : " + location.getAccuracy());
    }

    @Override
    public void onLocationChanged(Location location) {
        // Called by the fallback callback; it refreshes latitude and longitude only, leaving angle
        // and location unchanged, and builds latLng just for logging.
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        latLng = new LatLng((Double) latitude, (Double) longitude);
        Log.e("TAG", "Current Location:" + String.valueOf(this.latLng));
    }
    /**
     * Sets up the location request.
     */
    private void setupLocationClient() {
        LogUtil.e("setupLocationClient");
        // Asks for high-accuracy fixes every 10 s, accepted as often as every 5 s; each call
        // replaces the request object.
        mLocationRequest = LocationRequest.create();
        mLocationRequest.setInterval(10000);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setFastestInterval(5000);
    }

    @Override
    public void onDestroy() {
        Log.v("SERVICE", "Service killed");
        // Cancels every timer and task, removes both callbacks from the fused client and closes
        // the trip database before the superclass teardown.
        if (timer != null)
            timer.cancel();
        if (tt != null)
            tt.cancel();
        if (updateTimer != null)
            updateTimer.cancel();
        if (distanceTimer != null)
            distanceTimer.cancel();
        if (locationCallback != null)
            LocationServices.getFusedLocationProviderClient(getApplicationContext()).removeLocationUpdates
                    (locationCallback);
        if (fallbackCallback != null)
            LocationServices.getFusedLocationProviderClient(getApplicationContext()).removeLocationUpdates
                    (fallbackCallback);
        if (dbTrip != null)
            dbTrip.close();
        super.onDestroy();

    }

    /**
     * Cancels the Timer the static field currently points at, then asks the system to stop this
     * service, which then runs onDestroy.
     */
    private void stopServiceCall() {
        Intent intent = new Intent(getApplicationContext(), DriverLocationUpdate.class);
        if (timer != null)
            timer.cancel();
        stopService(intent);
    }

    @Override
    public boolean stopService(Intent name) {
        LogUtil.e("Service call is stop");
        return super.stopService(name);
    }
}
