/*
 * Runs as a foreground service that, on each start command, sends one position update built from
 * state held by the App singleton and then a heartbeat over the socket. onCreate posts the ongoing
 * notification that keeps the service in the foreground. handleIntent copies the latest latitude,
 * longitude, bearing and request flags from App, posts them to the driver-location API and
 * broadcasts them locally. On the first upload of a tracked request it hands distance tracking to
 * App. Location listening, distance timing and stopping updates are left to App.
 */
package com.milador.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;

import com.milador.R;
import com.milador.activity.SplashActivity;
import com.milador.bean.DriverDetailBean;
import com.milador.retro.RetroController;
import com.milador.socket.SocketManager;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DriverLocationUpdateNew extends Service implements HttpStatus {


    private Constant constant;
    private Utils objUtils;
    /**
     * Copies of App's flags, refreshed on every start command and used by handleIntent, the
     * payload and logging.
     */
    private boolean sendRequestId;
    private boolean isFirstTime = true;
    private boolean calculateDistance = false;
    private String TAG = "<<LOCATION UPDATE>> ";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent1, int flags, int startId) {
        // Each start command does one upload pass and one heartbeat; how often updates happen
        // depends on how often the service is started.
        handleIntent();
        sendHeartBeat();
        return START_STICKY;
    }

    @Override
    public void onCreate() {
        // Tapping the notification opens the splash screen in a fresh task, clearing any existing
        // one.
        Intent notificationIntent = new Intent(getApplicationContext(), SplashActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                notificationIntent, 0);
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setOngoing(true)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.msg_updating_location))
                .setSmallIcon(R.mipmap.ic_launcher)
                .setTicker("My Ticker")
                .setContentIntent(pendingIntent);

        // From API 26 a notification needs a channel; if creating it throws, the error is printed
        // and the notification is still posted.
        if (Build.VERSION.SDK_INT >= 26) {
            try {
                NotificationChannel notificationChannel = new NotificationChannel(getPackageName() +
                        "_foreground", getApplicationContext().getString(R.string.app_name),
                        NotificationManager.IMPORTANCE_HIGH);
                NotificationManager notificationManager = (NotificationManager)
                        getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.createNotificationChannel(notificationChannel);
                builder.setChannelId(getPackageName() + "_foreground");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Foreground status is taken in onCreate, before any start command runs, under the fixed
        // id 99998.
        startForeground(99998, builder.build());
        super.onCreate();
    }

    private void handleIntent() {
        Double latitude, longitude;
        Float angle;
        // Every input is read from App on each start, so values App changed between starts are
        // picked up here.
        latitude = App.getApp().getLatitude();
        longitude = App.getApp().getLongitude();
        angle = App.getApp().getAngle();
        objUtils = new Utils(getApplicationContext());
        constant = App.getApp().constant;
        SessionManager sessionManager = App.getApp().getSessionManager();
        sendRequestId = App.getApp().isSendRequestId();
        isFirstTime = App.getApp().isFirstTime();
        calculateDistance = App.getApp().isCalculateDistance();
        // Uploads only when position and bearing are all known; otherwise App is asked to
        // initialise location, but only if its client already exists.
        if (latitude != null && longitude != null && angle != null) {
            if (objUtils.isNetworkAvailable()) {
                callUpdateDriverLocation(latitude, longitude, angle, sessionManager, false);
            }
            // First upload of a tracked request: App records the segment start and starts its
            // distance timer, and clearing its first-time flag keeps later starts from repeating
            // this.
            if (sendRequestId && isFirstTime && calculateDistance) {
                App.getApp().setOldLat(latitude);
                App.getApp().setOldLong(longitude);
                App.getApp().startDistanceTimer();
                App.getApp().setFirstTime(false);
            }
        } else {
            if (App.getApp().getGoogleApiClient() != null) {
                App.getApp().initLocation();
                LogUtil.e("Location null");
            }
        }
    }


    @Override
    public void onDestroy() {
        // Removes the notification along with foreground status.
        stopForeground(true);
        super.onDestroy();
    }

    /**
     * Call Update Driver Location API
     */
    private void callUpdateDriverLocation(final double latitude, final double longitude,
                                          final float angel,
                                          SessionManager objSessionManager, Boolean sendPush) {
        HashMap<String, String> map = new HashMap<>();
        // Organization and driver id are trimmed, so the session must hold both.
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID).trim());
        map.put(constant.KEY_DRIVER_LAT, String.valueOf(latitude));
        map.put(constant.KEY_DRIVER_LONG, String.valueOf(longitude));
        map.put(constant.KEY_ANGEL, String.valueOf(angel));
        if (sendPush) {
            map.put(constant.KEY_SEND_PUSH, "1");
            map.put(constant.KEY_RIDER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        }


        LogUtil.e(" \n sendRequestId : " + sendRequestId + " \n isFirstTime" + " : " + isFirstTime + " " +
                "\ncalculateDistance : " + calculateDistance);

        // During a request the stored request id, covered distance and hold time travel with each
        // position.
        if(sendRequestId) {
            map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
            map.put(constant.KEY_DISTANCE_COVERED, objSessionManager.getStringDetail(constant.KEY_DISTANCE_COVERED));
            map.put(constant.KEY_HOLD_TIME, objSessionManager.getStringDetail(constant.KEY_HOLD_TIME));

            LogUtil.e(" \n isFirstTime" + " : " + isFirstTime + " " +
                    "\n calculateDistance : " + calculateDistance);
        }

        LogUtil.e("Request Param callUpdateDriverLocation" + " " + map.toString());

        // The broadcast goes out before the request, whatever the request's outcome.
        broadCastLocation(latitude, longitude);

        RetroController.getRetroWS(this).getDriverLatLong(map).enqueue(new Callback<DriverDetailBean>() {
            @Override
            public void onResponse(Call<DriverDetailBean> call, Response<DriverDetailBean> response) {
                if (response.code() == 200) {
                    if (response == null)
                        return;
                    try {
                        LogUtil.e("Update driver lat lng :" + " " + response.body().toString());
                        // Status "3" or "4" logs the session out and asks App to stop location
                        // updates; "1" and other statuses need no action.
                        if (response.body().responseStatus.equals("1")) {

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals
                                ("4")) {
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            App.getApp().stopLocationUpdate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    try {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), DriverLocationUpdateNew.this);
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
        // Uses the same local action and extras as DriverLocationUpdate, so receivers handle both
        // services alike.
        Intent intent = new Intent();
        intent.setAction("broadcast_location_sender");
        intent.putExtra(constant.KEY_LAT, latitude);
        intent.putExtra(constant.KEY_LONG, longitude);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * ------------------------- End Broadcast to update Activity  -------------------------
     */

    private void sendHeartBeat() {
        // Sends a fixed ECHO JSON object over the socket; any exception is only printed.
        try {
            JSONObject object = new JSONObject();
            object.put("ECHO", "ECHO");
            SocketManager.sendData(object.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
