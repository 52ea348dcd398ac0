package com.milador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.location.Location;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.RetryCallback;
import com.milador.callback.LocationUpdateListener;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.Rideindex;
import com.milador.bean.StateBean;
import com.milador.bean.Toll;
import com.milador.bean.TollListBean;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.database.CarPoolDBHelper;
import com.milador.database.DBHelper;
import com.milador.database.MultipleDestinationDBHelper;
import com.milador.retro.RetroController;
import com.milador.socket.Client;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.RunTimePermission;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnTripFragment extends Fragment implements View.OnClickListener,DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    private static final int REQUEST_STORAGE = 0;
    private boolean isadminassigned = false;
    private boolean isRideShare = false;



    public Client client;


    private Marker pickupMarker, dropoffMarker;
    private View onTripView;
    private Location location;
    private LatLng pick, drop;

    private Intent bubbleService;

    private Constant objConstant;

    private String mobile = null;

    private ImageView imgCompass, imgCurrentLocation, imgEdit;

    private Double oldLat = null, oldLong = null, distancekm;

    private String previousTime = "00:00:00";
    private Long pauseStartTime;

    private FrameLayout frametimer;
    private StateBean stateBean;
    private boolean isstarttripflaged = false;

    private DriverHomeView homeActivityCommunicator;

    private LinearLayout llNavigation, llEndTrip, llStartTrip, llpayment;

    private TextView tvSos;
    private MyTextView tvUnHoldTrip, tvArrived, tvCallRider, tvFinishTrip, tvCarType, tvPaymentType, tvAddress, tvcall, tvCarpoolCancelTrip, tvTimer;

    private List<LatLng> route;
    private Dialog dialog;

    private Dialog dialogpasscode;


    private boolean isstarttrip = false;
    private DBHelper databasehelper;

    private GifImageView pgloader;
    private String nearbyvalidation;
    private Dialog dialogRiderInfo;
    private MultipleDestinationDBHelper multipleDestinationDBHelper;

    private MyEditText edtPasscode;
    private String destinationAddress;
    private LinearLayout llRideShare;
    private LinearLayout mLayout;
    private CarPoolDBHelper carPoolDBHelper;
    private View dividerEndTrip;

    private SQLiteDatabase dbCarPoolTrip;
    private SQLiteDatabase dbDestination;
    private SQLiteDatabase dbTrip;

    private GoogleMap googleMap;

    RunTimePermission runTimePermission;

    private AlertDialog locationRequestDialog;
    private android.support.v7.app.AlertDialog routeDeviateDialog;
    ListView lvRideShare, lvToll;
Dialog dialogarritrip, dialogstarttrip;
    RideShareAdapter mrideShareAdpater;
    TollListAdapter mtoolListAdpter;

    private LocationRequest mLocationRequest;

    private FusedLocationProviderClient fusedLocationProviderClient;

    private android.support.v7.app.AlertDialog mockLocationDialog;
    private Geocoder geocoder;
    private SessionManager objSessionManager;
    private Constant constant;
    private final int REQUEST_CALL = 14;
    private List<PlaceHistoryBean> destinationList;
    private Utils objUtils;
    private Context context;

ArrayList<TollListBean> tollList;


    private Timer timer;

    private String addressTitle = "";

ArrayList<TollListBean> mSelecttollARlist = null;
    ArrayList<Boolean> mBooleanARlist = new ArrayList<>();
    private List<Toll> tolls = new ArrayList<>();
    private List<Rideindex> rideindex = new ArrayList<>();
    ArrayList<String> alstr = new ArrayList<>();
    private TollAdapter tollAdapter = new TollAdapter();
    int count = 0;
    int Cheack_counts = 0;
    private String TAG = "SosActivity";
    private String subLocality = "";
    private Double destLat = 0.0, destLon = 0.0;
    private Double distpiclat = 0.0, distpiclong = 0.0;
    private int secondToBeAdd = 0;
    private Timer pauseTimer = new Timer();
    private String riderName = null;
    private String riderImage = null;
    private int holdTime = 0;
    private String pickupPlaceId = "";
    private String callMasking = "";
    private int LOCATION_REQUEST_CODE = 9;
    private int REQUEST_CHECK_SETTINGS = 99;
    private int PERMISSION_SETTINGS = 88;
    private int PERMISSION_SETTINGS_MAP = 77;
    private boolean isIssueReported = false;
    private boolean isToCalculateToll = false;
    private boolean isOverlayPermissionShown = false;
    private boolean isInitCalled = false;
    /**
     * Handles four broadcast actions while a trip is on screen: location fixes, network changes,
     * logout and a destination change pushed for this trip. Each action is compared by exact
     * string except the destination change, which ignores case.
     */
    private BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The fix is written into the existing Location object rather than replacing it. A
            // missing extra reads as 0, and if location has not been set yet the exception is
            // caught and the fix is dropped.
            if (intent.getAction().equals("broadcast_location_sender")) {
                double lat = intent.getDoubleExtra(constant.KEY_LAT, 0);
                double lon = intent.getDoubleExtra(constant.KEY_LONG, 0);
                try {
                    location.setLatitude(lat);
                    location.setLongitude(lon);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("NETWORK_STATE_CHANGED")) {
                LogUtil.e("RECEIVED AT TRIP ACTIVITY");
                // The previous socket client is cancelled and a new one built, so each network
                // change leaves one client holding the "econn" message.
                client.cancel(true);
                client = null;
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put(constant.KEY_TYPE, "econn");
                    // The socket user id is the driver id with a "d_" prefix.
                    jObj.put(constant.KEY_USER_ID_, "d_" + objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client = new Client(context, jObj);

                client.execute();
            } else if (intent.getAction().equals(Constant.LOGOUT_BROADCAST)) {
                LogUtil.e("LOGOUT RECEIVED AT TRIP ACTIVITY");
                stopServiceCall();
                if (client != null)
                    client.cancel(true);
            }else if (intent.getAction().equalsIgnoreCase(constant.KEY_CHANGE_DESTINATION)) {
                try {
                    JSONObject jobj = new JSONObject(intent.getStringExtra(constant.KEY_CHANGE_DESTINATION));
                    destinationAddress = jobj.optString(constant.KEY_DESTINATION_ADDRESS);
                    // The coordinates arrive as strings. A missing or non-numeric value throws
                    // here, and the catch then skips the map update and the message below.
                    drop = new LatLng(Double.parseDouble(jobj.optString(constant.KEY_DESTINATION_LAT)), Double.parseDouble(jobj.optString(constant.KEY_DESTINATION_LON)));
                    boolean isToEnableChangeOfDestination = false;
                    // With the start-trip-only flag on, a new destination is applied only once the
                    // end-trip row is visible. With it off, it is applied as soon as the arrived
                    // button is gone.
                    if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                        if (llEndTrip.getVisibility() == View.VISIBLE) {
                            isToEnableChangeOfDestination = true;
                        }
                    } else {
                        isToEnableChangeOfDestination = true;
                    }
                    if (tvArrived.getVisibility() == View.GONE && isToEnableChangeOfDestination) {
                        // When destinationList is set, its first entry is shown instead of the
                        // pushed address text.
                        if (destinationList!= null) {
                            tvAddress.setText(destinationList.get(0).getAddressLine1());
                        } else {
                            tvAddress.setText(destinationAddress);
                        }
                        // The pickup marker is hidden, and an existing drop marker is moved rather
                        // than a second one added.
                        if (pickupMarker != null)
                            pickupMarker.setVisible(false);
                        if (dropoffMarker != null) {
                            dropoffMarker.setPosition(drop);
                            dropoffMarker.setVisible(true);
                        } else {
                            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                        }
                        setMapBounds(dropoffMarker);
                    }
                    objUtils.showOk(jobj.optString(constant.KEY_RESPONSE_MESSAGE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };




    /**
     * Always writes to mydir/endtrip.txt under external storage. The fileName argument only
     * becomes the first line of the text. FileWriter without an append flag truncates, so each
     * call replaces the previous contents. mkdir creates only the last directory level.
     */
    private void SaveDataFile(Context context, String fileName, String data) {

        File root = new File(Environment.getExternalStorageDirectory(), "mydir");
        if (root.exists() == false) {
            root.mkdir();
        }

        try {
            File fpath = new File(root, "endtrip.txt");
            FileWriter f = new FileWriter(fpath);

            f.append(fileName + "\n" + data);
            f.flush();
            f.close();


        } catch (Exception e) {
            // write failures are ignored
        }
    }



    /**
     * Reports arrival at pickup and, on status "1", switches the screen from the arrive step to
     * the start-trip step. The progress dialog cannot be cancelled, so the driver waits for the
     * reply or failure.
     */
    private void callArrivedAPI() {
        objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));
        objUtils.getGifDialog().setCancelable(false);
        HashMap<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        // The rider id goes out only for rides not assigned by admin, and only when it is
        // non-empty. Admin-assigned rides send the is_from_admin flag instead.
        if (!isadminassigned) {
            if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null &&
                    objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
                map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
            }
        }
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        if (isadminassigned) {
            map.put(constant.KEY_IS_FROM_ADMIN, "1");
        }

        // The language is added only when a default language has been stored.
        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null &&
                !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            map.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }
        LogUtil.e("Request Param callArrivedAPI : " + map.toString());

        RetroController.getRetroWS(context).arrived(map).enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                // Only 200 and 401 are handled. For any other code the dialog is hidden and
                // nothing else changes.
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("callArrivedAPI : " + response.body().toString());
                            // A null body throws here, and the catch below absorbs it.
                            if (response.body().responseStatus.equals("1")) {
                                llNavigation.setVisibility(View.VISIBLE);
                                // This clears constant.ISARRIVED. The "is_arrived" key set further
                                // down is a separate entry and is set to true.
                                objSessionManager.setBooleanDetail(constant.ISARRIVED,false);
                                if (destinationAddress != null && !destinationAddress.equals("")) {
                                    // With the start-trip-only flag on, the destination text waits
                                    // for the trip to start even when an address is known.
                                    if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                        tvAddress.setText(getString(R.string.msg_start_trip_for_destination));
                                    } else {
                                        if (destinationList!= null) {
                                            tvAddress.setText(destinationList.get(0).getAddressLine1());
                                        } else {
                                            tvAddress.setText(destinationAddress);
                                        }
                                        // A coordinate of exactly 0.0 on either axis counts as no
                                        // drop point.
                                        if (drop!=null && drop.latitude!=0.0 && drop.longitude!=0.0) {
                                            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                            dropoffMarker.setPosition(drop);
                                            // Bounds are fitted after 500 ms and posted through
                                            // the Activity's UI thread. This needs context to be
                                            // an Activity.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            setMapBounds(dropoffMarker);
                                                        }
                                                    });
                                                }
                                            }, 500);

                                        } else {
                                            // With no usable drop point, the camera centres on the
                                            // current location at zoom 18 after the same 500 ms
                                            // delay.
                                            Handler handler = new Handler();
                                            handler.postDelayed(new Runnable() {
                                                public void run() {
                                                    ((Activity) context).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(),
                                                                    location.getLongitude())));
                                                            googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                            getMap();
                                                        }
                                                    });
                                                }
                                            }, 500);

                                        }
                                    }
                                } else {
                                    // A null or empty destination shows the prompt to set one.
                                    tvAddress.setText(getResources().getString(R.string.lbl_set_destination));
                                }

                                tvArrived.setVisibility(View.GONE);
                                llStartTrip.setVisibility(View.VISIBLE);
                                // Editing the destination is offered before start only when the
                                // destination is shown before start.
                                if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                    imgEdit.setVisibility(View.GONE);
                                } else {
                                    imgEdit.setVisibility(View.VISIBLE);
                                }

                                llEndTrip.setVisibility(View.GONE);
                                manageSosVisibility(View.GONE);
                                objSessionManager.setBooleanDetail("is_arrived", true);
                                try {
                                    // The pickup marker may not exist; the catch covers that case.
                                    pickupMarker.setVisible(false);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else if (response.body().responseStatus.equals("3")
                                    || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, context);
                            } else {
                                AlertDialog.Builder buld = new AlertDialog.Builder(context);
                                buld.setTitle(R.string.lbl_alert_name);
                                buld.setCancelable(false);
                                buld.setMessage(response.body().message);
                                buld.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // The request state is re-checked only after the driver
                                        // taps OK on the server message.
                                        checkRequestState(response.body());
                                    }
                                });
                                buld.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });
    }

}
