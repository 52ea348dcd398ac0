package com.milador.util;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.hwangjr.rxbus.RxBus;
import com.milador.database.CarPoolDBHelper;
import com.milador.database.DBHelper;
import com.milador.service.DriverLocationUpdateNew;

import java.util.Locale;

/**
 * The application. It holds the shared Constant and SessionManager, applies the chosen language,
 * follows the driver's location and, while location updates run, starts DriverLocationUpdateNew
 * every 10 s to report the latest fix. It also measures the distance driven on a trip (stored in
 * the session and the trip path database) and on a carpool route (its own path database).
 */
public class App extends Application {

    private static final long LOCATION_INTERVAL = 10000L;
    private static final long FASTEST_LOCATION_INTERVAL = 5000L;
    private static final long DISTANCE_INTERVAL = 5000L;
    /**
     * The accuracy, in metres, a fix must have to count, one step per rejected tick: a steady but
     * poor fix is accepted after a few ticks, and the steps start over after the last one.
     */
    private static final float[] ACCURACY_STEPS = {20f, 50f, 80f, 110f, 150f};

    private static App app;

    public Constant constant;
    public boolean is_arrived;

    private SessionManager sessionManager;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private FusedLocationProviderClient fusedLocationClient;
    private Location location;
    private Double latitude;
    private Double longitude;
    private Float angle;

    private boolean sendRequestId;
    private boolean firstTime = true;
    private boolean calculateDistance;
    private String unit = "";
    private Double distancekm = 0D;
    private Double oldLat;
    private Double oldLong;
    private int accuracyCounter;
    private Runnable distanceTask;
    private boolean reporting;

    private double carPoolDistanceKm;
    private Location carPoolLastLocation;
    private int carPoolAccuracyCounter;
    private Runnable carPoolDistanceTask;

    private DBHelper tripPathHelper;
    private SQLiteDatabase tripPathDb;
    private CarPoolDBHelper carPoolPathHelper;
    private SQLiteDatabase carPoolPathDb;

    private final LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            Location fix = locationResult.getLastLocation();
            if (fix == null) {
                return;
            }
            // The heading is the bearing from the previous fix; the first fix uses its own.
            angle = location != null ? location.bearingTo(fix) : (fix.hasBearing() ? fix.getBearing() : 0f);
            location = fix;
            latitude = fix.getLatitude();
            longitude = fix.getLongitude();
            RxBus.get().post("message_mock_location", fix.isFromMockProvider());
        }
    };

    private final Runnable locationUpdateTask = new Runnable() {
        @Override
        public void run() {
            ContextCompat.startForegroundService(App.this, new Intent(App.this, DriverLocationUpdateNew.class));
            handler.postDelayed(this, LOCATION_INTERVAL);
        }
    };

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        constant = new Constant();
        sessionManager = new SessionManager(this);
    }

    public Constant getConstant() {
        return constant;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    /**
     * Returns the context in the language the driver chose (session KEY_DEFAULT_LANGUAGE), or the
     * given context when none is chosen.
     */
    public Context setLocale(Context context) {
        String language = new SessionManager(context).getStringDetail(new Constant().KEY_DEFAULT_LANGUAGE);
        if (language == null || language.trim().length() == 0) {
            return context;
        }
        Locale locale = new Locale(language.trim());
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        return context.createConfigurationContext(configuration);
    }

    // ---------------------------------------------------------------- location

    /**
     * Starts following the location (when permitted) and reporting it every 10 s through
     * DriverLocationUpdateNew. Calling it again keeps a single subscription and a single report
     * cycle.
     */
    public void initLocation() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            LogUtil.e("initLocation: no location permission");
            return;
        }
        if (fusedLocationClient == null) {
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        }
        LocationRequest request = LocationRequest.create()
                .setInterval(LOCATION_INTERVAL)
                .setFastestInterval(FASTEST_LOCATION_INTERVAL)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        try {
            fusedLocationClient.requestLocationUpdates(request, locationCallback, Looper.getMainLooper());
        } catch (SecurityException e) {
            e.printStackTrace();
            return;
        }
        if (!reporting) {
            reporting = true;
            handler.post(locationUpdateTask);
        }
    }

    /**
     * Stops following the location and stops the location reports.
     */
    public void stopLocationUpdate() {
        handler.removeCallbacks(locationUpdateTask);
        reporting = false;
        if (fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            fusedLocationClient = null;
        }
        stopService(new Intent(this, DriverLocationUpdateNew.class));
    }

    /**
     * The location client while location is followed, else null.
     */
    public FusedLocationProviderClient getGoogleApiClient() {
        return fusedLocationClient;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public Float getAngle() {
        return angle;
    }

    // ---------------------------------------------------------------- trip state

    public boolean isSendRequestId() {
        return sendRequestId;
    }

    public void setSendRequestId(boolean sendRequestId) {
        this.sendRequestId = sendRequestId;
    }

    public boolean isFirstTime() {
        return firstTime;
    }

    public void setFirstTime(boolean firstTime) {
        this.firstTime = firstTime;
    }

    public boolean isCalculateDistance() {
        return calculateDistance;
    }

    public void setCalculateDistance(boolean calculateDistance) {
        this.calculateDistance = calculateDistance;
    }

    /**
     * "K" measures the trip in kilometres, "N" in nautical miles, anything else in statute miles.
     */
    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Double getDistancekm() {
        return distancekm;
    }

    public void setDistancekm(double distancekm) {
        this.distancekm = distancekm;
    }

    public void setOldLat(double oldLat) {
        this.oldLat = oldLat;
    }

    public void setOldLong(double oldLong) {
        this.oldLong = oldLong;
    }

    // ---------------------------------------------------------------- trip distance

    /**
     * Every 5 s adds the way from the last counted point to the current fix to the session's
     * KEY_DISTANCE_COVERED and stores the fix in the trip path. The unit is the one set when the
     * timer starts.
     */
    public void startDistanceTimer() {
        stopDistanceTimerTask();
        if (fusedLocationClient == null) {
            initLocation();
        }
        final String distanceUnit = unit;
        distanceTask = new Runnable() {
            @Override
            public void run() {
                if (oldLat != null && oldLong != null && location != null
                        && !(oldLat.equals(location.getLatitude()) && oldLong.equals(location.getLongitude()))) {
                    if (isAccurateEnough(location, accuracyCounter)) {
                        accuracyCounter = 0;
                        processLatLngUpdate(distanceUnit, location);
                    } else {
                        accuracyCounter = accuracyCounter >= ACCURACY_STEPS.length - 1 ? 0 : accuracyCounter + 1;
                    }
                }
                handler.postDelayed(this, DISTANCE_INTERVAL);
            }
        };
        handler.post(distanceTask);
    }

    public void stopDistanceCalculation() {
        stopDistanceTimerTask();
        accuracyCounter = 0;
        oldLat = null;
        oldLong = null;
    }

    private void stopDistanceTimerTask() {
        if (distanceTask != null) {
            handler.removeCallbacks(distanceTask);
            distanceTask = null;
        }
    }

    /**
     * A fix counts when its accuracy is within 20 m, or within the step reached by the counter.
     */
    private static boolean isAccurateEnough(Location fix, int counter) {
        return fix.getAccuracy() <= ACCURACY_STEPS[0] || fix.getAccuracy() <= ACCURACY_STEPS[counter];
    }

    private void processLatLngUpdate(String distanceUnit, Location fix) {
        String covered = sessionManager.getStringDetail(constant.KEY_DISTANCE_COVERED);
        try {
            distancekm = covered != null && covered.length() > 0 ? Double.parseDouble(covered) : 0D;
        } catch (NumberFormatException e) {
            distancekm = 0D;
        }
        distancekm = distancekm + new Utils(this).calculateDistance(oldLat, oldLong, fix.getLatitude(),
                fix.getLongitude(), distanceUnit);
        oldLat = fix.getLatitude();
        oldLong = fix.getLongitude();
        insertRideShareTripPathToDB(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy());
        sessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "" + distancekm);
        LogUtil.e("Dist Timer : " + distancekm + " Accuracy : " + fix.getAccuracy());
    }

    /**
     * Adds a point, with the time in Unix seconds, to the trip path that the end of the trip sends.
     */
    public void insertRideShareTripPathToDB(double latitude, double longitude, double accuracy) {
        if (tripPathHelper == null) {
            tripPathHelper = new DBHelper(this);
            tripPathDb = tripPathHelper.getWritableDatabase();
        }
        tripPathHelper.insertLatLong(latitude, longitude, accuracy, String.valueOf(System.currentTimeMillis() / 1000L), tripPathDb);
    }

    // ---------------------------------------------------------------- carpool distance

    /**
     * Every 5 s adds the way from the last counted fix to the current one, in kilometres, to the
     * carpool distance and stores the fix in the carpool path.
     */
    public void startCarPoolDistanceTimer() {
        stopCarPoolDistanceTimerTask();
        if (fusedLocationClient == null) {
            initLocation();
        }
        openCarPoolPath();
        carPoolDistanceTask = new Runnable() {
            @Override
            public void run() {
                Location fix = location;
                if (fix != null && (carPoolLastLocation == null
                        || fix.getLatitude() != carPoolLastLocation.getLatitude()
                        || fix.getLongitude() != carPoolLastLocation.getLongitude())) {
                    if (isAccurateEnough(fix, carPoolAccuracyCounter)) {
                        carPoolAccuracyCounter = 0;
                        if (carPoolLastLocation != null) {
                            carPoolDistanceKm += new Utils(App.this).calculateDistance(carPoolLastLocation.getLatitude(),
                                    carPoolLastLocation.getLongitude(), fix.getLatitude(), fix.getLongitude(), "K");
                        }
                        carPoolLastLocation = fix;
                        carPoolPathHelper.insertLatLong(fix.getLatitude(), fix.getLongitude(), fix.getAccuracy(),
                                String.valueOf(System.currentTimeMillis() / 1000L), carPoolPathDb);
                    } else {
                        carPoolAccuracyCounter = carPoolAccuracyCounter >= ACCURACY_STEPS.length - 1 ? 0 : carPoolAccuracyCounter + 1;
                    }
                }
                handler.postDelayed(this, DISTANCE_INTERVAL);
            }
        };
        handler.post(carPoolDistanceTask);
    }

    /**
     * Ends the carpool measurement and forgets its distance and path, which finishing the carpool
     * has sent by then.
     */
    public void stopCarPoolDistanceCalculation() {
        stopCarPoolDistanceTimerTask();
        carPoolDistanceKm = 0;
        carPoolLastLocation = null;
        carPoolAccuracyCounter = 0;
        openCarPoolPath();
        carPoolPathHelper.deleteAllLatLong(carPoolPathDb);
    }

    private void openCarPoolPath() {
        if (carPoolPathHelper == null) {
            carPoolPathHelper = new CarPoolDBHelper(this);
            carPoolPathDb = carPoolPathHelper.getWritableDatabase();
        }
    }

    private void stopCarPoolDistanceTimerTask() {
        if (carPoolDistanceTask != null) {
            handler.removeCallbacks(carPoolDistanceTask);
            carPoolDistanceTask = null;
        }
    }

    public String getCarPoolDistanceKm() {
        return String.valueOf(carPoolDistanceKm);
    }
}
