/*
 * Runs as a started Android service that subscribes to fused location updates and, on a timer
 * thread, keeps writing a JSON fix with driver and ride ids to a TCP socket. onStartCommand
 * registers a location callback that fills latitude, longitude and a bearing angle, then schedules
 * a task that opens the shared socket and loops, sending getMessage output each pass. Clearing the
 * static updateLocation flag makes the loop close the socket and stop the service. onDestroy
 * cancels the timer, removes location updates and closes the socket and streams.
 */
package com.milador.service;

import android.app.ActivityManager;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationCallback;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SocketLocationUpdate extends IntentService {

    /**************************************************
     * This service sends the driver's current location and ride details to the server over a socket
     * every SOCKET_INTERVAL_DURATION milliseconds while updateLocation is true
     *************************************************/

    private String response = "";
    private FusedLocationProviderClient mGoogleApiClient;
    /**
     * Previous fix, kept so the next fix's bearing can be measured from it; null until the first
     * callback.
     */
    private Location location;
    /**
     * Boxed and null until the first fix arrives.
     */
    private Double latitude, longitude;
    /**
     * Stays null until a second fix gives a bearing.
     */
    private Float angle;

    private String msgToServer = "";
    /**
     * Fused request interval; updates may come as often as FASTEST_INTERVAL when other clients
     * request them.
     */
    private long UPDATE_INTERVAL = 10 * 1000;  /* 10 secs */
    private long FASTEST_INTERVAL = 2000; /* 2 sec */
    /**
     * Volatile so the timer thread sees a replacement task; an older loop compares itself with
     * this field and exits once a newer start has replaced it.
     */
    private volatile TimerTask tt;
    private LocationCallback mLocationCallback;
    private Constant constant;
    private Utils objUtils;
    private SessionManager sessionManager;
    EditText DriverId, RideId;
    /**
     * Used both as the in-loop sleep and as the timer period.
     */
    private int SOCKET_INTERVAL_DURATION = 3000;
    /**
     * Static, so other code can clear it; the timer loop reads it on each pass.
     */
    public static boolean updateLocation = true;

    public SocketLocationUpdate() {
        super("name");
    }

    public SocketLocationUpdate(String name) {
        super(name);


    }

    /**
     * Static and shared by all instances; each start cancels and replaces it.
     */
    public static Timer timer;

    private String getMessage() {
        JSONObject jsonObject = new JSONObject();

        try {
            // JSONObject.put with a null value removes the key, so "lat" and "long" are absent
            // until a fix exists.
            jsonObject.put("lat", latitude);
            jsonObject.put("long", longitude);
            // Concatenation turns a missing bearing into the string "null" rather than omitting
            // the key.
            jsonObject.put("angle", angle + "");
            // Ids come from the session store on every call, so changes to them show up in the
            // next message.
            jsonObject.put("iDriverId", sessionManager.getStringDetail(constant.KEY_DRIVER_ID));
            jsonObject.put("iRideId", sessionManager.getStringDetail(constant.KEY_REQUEST_ID));
            jsonObject.put("type", "driver");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    /**
     * Scans every running service and matches on the fully qualified class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Timer.cancel stops future runs but does not interrupt a run already in progress.
     */
    private void stopServiceCall() {
        Intent mThisService = new Intent(getApplicationContext(), SocketLocationUpdate.class);
        if (timer != null)
            timer.cancel();
        stopService(mThisService);
    }


    @Override
    protected void onHandleIntent(Intent intent) {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Helpers are rebuilt on every start, including a sticky restart.
        constant = new Constant();
        sessionManager = new SessionManager(getApplicationContext());
        // The static context is filled only if no one set it earlier.
        if (Constant.context == null) {
            Constant.context = getApplicationContext();
        }
        objUtils = new Utils(getApplicationContext());

        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mGoogleApiClient = LocationServices.getFusedLocationProviderClient(getApplicationContext());

        // Without either location permission no callback is registered, so the message carries no
        // coordinates.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
        // Removing the earlier callback keeps repeated starts from stacking listeners.
        if (mLocationCallback != null)
            mGoogleApiClient.removeLocationUpdates(mLocationCallback);
        mGoogleApiClient.requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                try {
                    latitude = locationResult.getLastLocation().getLatitude();
                    longitude = locationResult.getLastLocation().getLongitude();

                    // Example: the first fix only sets location; the second computes angle as the
                    // bearing from the first to the second, in degrees east of true north.
                    if (location != null) {
                        angle = location.bearingTo(locationResult.getLastLocation());
                        location = locationResult.getLastLocation();
                    } else {
                        location = locationResult.getLastLocation();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }, Looper.myLooper());
        }

        // Cancelling first leaves only one timer alive across starts.
        if (timer != null)
            timer.cancel();
        timer = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The static socket is reused if a previous run left it open.
                    if (socket == null) {
                        // Host and port can be overridden through system properties, otherwise the
                        // defaults apply.
                        String dstAddress = System.getProperty("milador.location.socket.host", "socket.example");
                        int dstPort = Integer.parseInt(System.getProperty("milador.socket.port", "6869"));
                        socket = new Socket(dstAddress, dstPort);
                    }
                    // Loops inside a single timer run, so pacing comes from the sleep, not from
                    // the timer period.
                    while (tt == this) {
                        if (socket.isConnected()) {

                            if (updateLocation) {

                                // These streams are recreated on each pass and are only closed in
                                // onDestroy.
                                dataOutputStream = new DataOutputStream(socket.getOutputStream());
                                dataInputStream = new DataInputStream(socket.getInputStream());

                                msgToServer = getMessage();
                                Log.d("log_tag", "Send :- " + msgToServer);

                                if (msgToServer != null) {

                                    OutputStream outToServer = socket.getOutputStream();
                                    PrintStream out = new PrintStream(outToServer);
                                    out.print(msgToServer);
                                    out.flush();
                                    // PrintStream swallows IOExceptions, so checkError is the only
                                    // sign of a failed write; the socket is dropped so the next
                                    // timer run reconnects.
                                    if (out.checkError()) {
                                        socket.close();
                                        socket = null;
                                        break;
                                    }

                                }

                                Thread.sleep(SOCKET_INTERVAL_DURATION);
                            } else {
                                // Reached when updateLocation is false: the connection is closed
                                // before the service is stopped.
                                if (socket.isConnected()) {
                                    socket.close();
                                    socket = null;
                                }
                                stopServiceCall();

                            }

                        } else {
                            // Leaving the loop ends this run; the timer calls run again after the
                            // period.
                            break;
                        }
                    }
                } catch (Exception e) {

                    // Every exception, not only an unknown host, is logged with this prefix; the
                    // run ends and the timer retries after the period.
                    response = "UnknownHostException: " + e.toString();
                    LogUtil.e(response);
                }


            }
        };

        // First run starts at once, then at fixed delay after each run returns.
        timer.schedule(tt, 0, SOCKET_INTERVAL_DURATION);
        LogUtil.e("Service Started");
        // START_STICKY lets the system recreate the service after it is killed, calling
        // onStartCommand again so the timer and callback are rebuilt.
        return START_STICKY;
    }

    public boolean stopService(Intent name) {
        LogUtil.e("Service call is stop");

        return super.stopService(name);
    }


    /**
     * Static, so the connection outlives one instance and is shared with the timer thread.
     */
    public static Socket socket;
    DataOutputStream dataOutputStream = null;
    DataInputStream dataInputStream = null;

    @Override
    public void onDestroy() {
        Log.v("SERVICE", "Service killed");
        timer.cancel();
        tt.cancel();
        if (mLocationCallback != null)
            mGoogleApiClient.removeLocationUpdates(mLocationCallback);
        super.onDestroy();
        // Nulling the static socket makes the next start open a fresh connection.
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
        if (dataOutputStream != null) {
            try {
                dataOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (dataInputStream != null) {
            try {
                dataInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
