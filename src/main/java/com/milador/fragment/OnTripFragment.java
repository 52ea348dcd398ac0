/*
 * Runs the driver's on-trip screen through its stages: heading to the pickup, marking arrival,
 * starting the trip, holding and resuming, and ending it. It also has a ride-share mode in which
 * several riders share one car. The first onLocationUpdate call runs initControl, which reads the
 * fragment arguments to choose the starting stage and then loads trip data through Retrofit calls.
 * Those responses show or hide the stage controls and place pickup and drop-off markers on the
 * Google map. Unexpected server statuses go to checkRequestState, which rebuilds the screen for
 * the reported state or leaves for the summary or main screen. Shared fields such as location,
 * pick, drop, the markers, destinationAddress and the session request and rider ids tie these
 * steps together, and trip points, carpool points and extra destinations live in SQLite databases
 * opened in onCreateView.
 */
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

import android.Manifest;
import android.app.ActivityManager;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.Toast;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.maps.android.PolyUtil;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.milador.activity.CancelRequestResonActivity;
import com.milador.activity.MainActivity;
import com.milador.activity.RideshareIndex;
import com.milador.activity.TripSummaryActivity;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.ApiFailureCallback;
import com.milador.api.CallApiByAsyncWithFailure;
import com.milador.bean.AppStatusBean;
import com.milador.bean.ContactBean;
import com.milador.bean.InvitecodeBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.RideshareBean;
import com.milador.bean.SignupBean;
import com.milador.bean.TollBean;
import com.milador.bean.TollData;
import com.milador.service.AppBubbleService;
import com.milador.service.SocketLocationUpdate;
import com.milador.util.App;
import com.milador.util.PermissionResults;
import java.io.IOException;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.text.DecimalFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.Map;
import java.util.TimerTask;
import okhttp3.Credentials;
import org.json.JSONArray;

/**
 * ------------------------------->
 * This Fragment is used for On Trip Driver can start trip, end trip and can Navigate from this screen
 * <p>
 * -------------------------------------------------
 **/

public class OnTripFragment extends Fragment implements View.OnClickListener,DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    /**
     * Holds the fine and coarse location permission names as plain strings.
     */
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"
    };
    /**
     * The value 0 matches the request code that requestPermissions and the snackbar retry pass,
     * which is the only code onRequestPermissionsResult handles itself.
     */
    private static final int REQUEST_STORAGE = 0;
    /**
     * Set from the KEY_ADMIN_ASSIGNED_FLAG argument in initControl. When true, the arrived, start
     * and end requests leave out the rider id and send KEY_IS_FROM_ADMIN as "1", the
     * change-destination and range requests add the same flag, and the cancel-trip tap only shows
     * a message instead of cancelling.
     */
    private boolean isadminassigned = false;
    /**
     * Ride-share mode flag, read from the KEY_IS_RIDE_SHARE argument or forced on by the
     * ride-pooling arguments. It swaps callArrivingScreenAPI for callRideShareAPI, hides the
     * single rider's name, and makes the "start" and "end" address lookups start or end one
     * rider's leg.
     */
    private boolean isRideShare = false;



    /**
     * Socket client opened with an "econn" message naming the driver. It is created on the first
     * location update when KEY_CALLING_ACTIVITY is among the arguments, and replaced with a new
     * one on every NETWORK_STATE_CHANGED broadcast.
     */
    public Client client;


    /**
     * Markers for the pickup and drop-off points. googleMap.clear() in the state handlers removes
     * them from the map, so those handlers add fresh markers and reassign these fields; code that
     * only toggles visibility acts on whichever marker was assigned last.
     */
    private Marker pickupMarker, dropoffMarker;
    /**
     * Root view inflated in onCreateView; initControl looks up every control from it.
     */
    private View onTripView;
    /**
     * Location of driver
     */
    private Location location;
    /**
     * Pickup and drop-off coordinates filled from server responses and the change-destination
     * flow. Navigation and checkServiceRange read them directly, so pick must be set before a new
     * destination is validated.
     */
    private LatLng pick, drop;

    /**
     * Intent used to start the bubble service in showAppBubble; removeAppBubble stops the service
     * only when this is set and the service is running.
     */
    private Intent bubbleService;

    /**
     * Constant instance from App.constant, used in some places where constant is used in others.
     */
    private Constant objConstant;

    /**
     * Rider phone number. It comes from the arriving-screen or state response and is replaced by
     * the tapped row's number in ride-share mode; direct calls, SMS and callWithExotel all dial
     * it.
     */
    private String mobile = null;

    /**
     * The compass opens external navigation, the current-location button recentres the map on the
     * last fix, and the edit button opens place search to change the destination.
     */
    private ImageView imgCompass, imgCurrentLocation, imgEdit;

    /**
     * Distance holder used by getAddress, which replaces a null value with 0 before continuing.
     */
    private Double oldLat = null, oldLong = null, distancekm;

    /**
     * Held time as "hh:mm:ss". startTimer resumes from it, or from the saved KEY_HOLD_TIME when
     * one exists. callResumeTripAPI copies the timer text back into it, and endTrip turns it into
     * holdTime seconds.
     */
    private String previousTime = "00:00:00";
    /**
     * Wall-clock milliseconds when the current hold timer run began; each tick adds the seconds
     * since then to secondToBeAdd.
     */
    private Long pauseStartTime;

    /**
     * Container for the hold timer, shown when a hold succeeds and hidden on unhold.
     */
    private FrameLayout frametimer;
    /**
     * Last arriving-screen response body. checkRequestState's driver-arrived branch rebuilds the
     * screen from it, or calls callArrivingScreenAPI again when it is null.
     */
    private StateBean stateBean;
    /**
     * From the STATUS_TRIP_STARTED_FLAG argument. When true, initControl puts the screen in the
     * trip-started stage and starts distance tracking in kilometres.
     */
    private boolean isstarttripflaged = false;

    /**
     * The host activity cast to DriverHomeView in onCreateView. Header, customer-name,
     * location-client and location-update calls are forwarded to it, so the host must implement
     * that interface.
     */
    private DriverHomeView homeActivityCommunicator;

    /**
     * Stage containers; the API callbacks switch their visibility to show which step the driver is
     * on.
     */
    private LinearLayout llNavigation, llEndTrip, llStartTrip, llpayment;

    /**
     * SOS button; manageSosVisibility changes it only when the is_sos_enable resource is true.
     */
    private TextView tvSos;
    /**
     * Besides being buttons, tvArrived's visibility serves as a state flag. Visible means arrival
     * is not yet marked, and several branches check it before showing the pickup address, routing
     * to the pickup or applying a destination change.
     */
    private MyTextView tvUnHoldTrip, tvArrived, tvCallRider, tvFinishTrip, tvCarType, tvPaymentType, tvAddress, tvcall, tvCarpoolCancelTrip, tvTimer;

    /**
     * Polyline for google map direction
     */
    private List<LatLng> route;
    /**
     * End-trip confirmation dialog; its yes and no buttons come back through onClick as tvOnline
     * and tvOffline.
     */
    private Dialog dialog;

    /**
     * Passcode dialog shown before starting a trip when a passcode is required.
     */
    private Dialog dialogpasscode;


    /**
     * True once the trip is started or the passcode is accepted; performCustomerNameAction hides
     * the cancel option in the rider dialog while it is set.
     */
    private boolean isstarttrip = false;
    /**
     * Helper for the regular trip-path table in dbTrip. End trip reads the path from it with and
     * without accuracy, and deleteTripPathData clears it.
     */
    private DBHelper databasehelper;

    /**
     * Loader view inside the toll dialog; it is rebound every time showtollDialog inflates the
     * dialog.
     */
    private GifImageView pgloader;
    /**
     * Server flag from the arriving-screen response. The value "1" makes arrival and start require
     * the driver to be near the pickup.
     */
    private String nearbyvalidation;
    /**
     * Rider information dialog built by performCustomerNameAction; the cancel confirmation
     * dismisses it as well.
     */
    private Dialog dialogRiderInfo;
    /**
     * Helper for the extra-destination table in dbDestination. Resume inserts the current spot as
     * a row, and end trip reads all rows and then deletes them.
     */
    private MultipleDestinationDBHelper multipleDestinationDBHelper;

    private MyEditText edtPasscode;
    /**
     * Current destination text. A null or empty value means none is set, which changes the labels
     * and makes navigation go to the pickup.
     */
    private String destinationAddress;
    /**
     * Pickup text. onActivityResult compares a newly picked place with it to reject choosing the
     * pickup as the destination.
     */
    private String pickupAddress;
    /**
     * Ride-share rider list container, shown only when the response has at least one rider.
     */
    private LinearLayout llRideShare;
    /**
     * Root layout used as the anchor for snackbars.
     */
    private LinearLayout mLayout;
    /**
     * Helper for the carpool path table, read by callFinishTripAPI.
     */
    private CarPoolDBHelper carPoolDBHelper;
    /**
     * Divider hidden together with the hold button for one organization key.
     */
    private View dividerEndTrip;

    /**
     * Writable database handles opened once in onCreateView and passed to the helper methods on
     * each read or write.
     */
    private SQLiteDatabase dbCarPoolTrip;
    private SQLiteDatabase dbDestination;
    private SQLiteDatabase dbTrip;

    /**
     * Assigned asynchronously in onMapReady, so it stays null until the map has loaded.
     */
    private GoogleMap googleMap;

    RunTimePermission runTimePermission;

    /**
     * Built in initControl. Its positive button opens the system location settings with
     * LOCATION_REQUEST_CODE, and onActivityResult continues from there.
     */
    private AlertDialog locationRequestDialog;
    /**
     * Created lazily in onLocationUpdate and reused. It is set back to null if showing it throws,
     * so the next update builds a fresh dialog.
     */
    private android.support.v7.app.AlertDialog routeDeviateDialog;
    /**
     * lvToll is rebound from the toll dialog each time showtollDialog inflates it.
     */
    ListView lvRideShare, lvToll;
/**
 * dialogstarttrip is the start-trip confirmation whose yes and no buttons are routed through
 * onClick.
 */
Dialog dialogarritrip, dialogstarttrip;
    RideShareAdapter mrideShareAdpater;
    TollListAdapter mtoolListAdpter;

    /**
     * Location request set up in initLocation with a 10 s interval, a 5 s fastest interval and
     * high accuracy.
     */
    private LocationRequest mLocationRequest;

    /**
     * Reassigned by initLocation and displayLocationSettingsRequest. getMap and the
     * current-location button read the last known position through it.
     */
    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Created once and reused, so repeated initLocation calls register the same callback object
     * and onDestroy can remove it.
     */
    private LocationCallback locationCallback;

    /**
     * Alert dialogs for fake location and route deviation
     */
    private android.support.v7.app.AlertDialog mockLocationDialog;
    /**
     * English-locale geocoder used by callResumeTripAPI to name the spot where the trip resumes.
     */
    private Geocoder geocoder;
    /**
     * Object of SessionManager class
     */
    private SessionManager objSessionManager;
    /**
     * Object of Constant class
     */
    private Constant constant;
    /**
     * Same value as the literal 14 passed when requesting CALL_PHONE in callGetMaskingNumber and
     * selectCall.
     */
    private final int REQUEST_CALL = 14;
    /**
     * Destinations from the arriving-screen response. When present, the first entry's first
     * address line is shown instead of destinationAddress, and callResumeTripAPI steps through the
     * later entries.
     */
    private List<PlaceHistoryBean> destinationList;
    /**
     * Object of Utils class
     */
    private Utils objUtils;
    /**
     * Object of Activity
     */
    private Context context;

/**
 * Parallel to mBooleanARlist and alstr, and rebuilt by callTollAPI with one entry per toll.
 */
ArrayList<TollListBean> tollList;


    private Timer timer;

    /**
     * Formatted address of the last geocoding result. A lookup that returns no results leaves the
     * previous value, initially "", in place.
     */
    private String addressTitle = "";

/**
 * Per-row check flags for TollListAdapter, reset to all false by callTollAPI.
 */
ArrayList<TollListBean> mSelecttollARlist = null;
    ArrayList<Boolean> mBooleanARlist = new ArrayList<>();
    /**
     * Toll dataset
     */
    private List<Toll> tolls = new ArrayList<>();
    private List<Rideindex> rideindex = new ArrayList<>();
    /**
     * Per-row count text for TollListAdapter; callTollAPI fills it with "1" for each toll and the
     * spinner overwrites entries.
     */
    ArrayList<String> alstr = new ArrayList<>();
    /**
     * Single adapter over tolls; getTolls attaches it to lvToll after replacing the list.
     */
    private TollAdapter tollAdapter = new TollAdapter();
    /**
     * Number of checked rows in TollListAdapter, recounted on each checkbox tap.
     */
    int count = 0;
    int Cheack_counts = 0;
    private String TAG = "SosActivity";
    /**
     * Short name of the address component matched by KEY_SUB_LOCALITY_LEVEL_1 in the last
     * geocoding result. A later result without that component leaves the old value, and it is sent
     * as the end-trip locality.
     */
    private String subLocality = "";
    /**
     * Navigation target in ride-share mode: the first stop after sorting, or the server's
     * destination when the action flag is "3".
     */
    private Double destLat = 0.0, destLon = 0.0;
    /**
     * Pickup used for the arrival and start radius checks. Both start at 0.0 and are set from the
     * arriving-screen response.
     */
    private Double distpiclat = 0.0, distpiclong = 0.0;
    /**
     * Seconds already held before the current timer run, taken from previousTime by startTimer.
     */
    private int secondToBeAdd = 0;
    /**
     * Hold timer. startTimer replaces it with a new Timer and callResumeTripAPI cancels it.
     */
    private Timer pauseTimer = new Timer();
    private String riderName = null;
    private String riderImage = null;
    /**
     * Total held seconds computed by endTrip and sent as KEY_HOLD_TIME with the end-trip request.
     */
    private int holdTime = 0;
    /**
     * Place id of the pickup, sent with the service-range check for a new destination.
     */
    private String pickupPlaceId = "";
    /**
     * Call-masking flag from the arriving-screen response; "1" routes rider calls through
     * callGetMaskingNumber.
     */
    private String callMasking = "";
    /**
     * Returning from the location settings screen with this code re-runs
     * checkForLocationEnable(false).
     */
    private int LOCATION_REQUEST_CODE = 9;
    /**
     * The location settings resolution returns with this code, and onActivityResult answers it
     * with checkForLocationEnable(false).
     */
    private int REQUEST_CHECK_SETTINGS = 99;
    /**
     * Returning with this code re-runs checkForPermissions(false).
     */
    private int PERMISSION_SETTINGS = 88;
    /**
     * Request code for the app settings screen
     */
    private int PERMISSION_SETTINGS_MAP = 77;
    /**
     * Set after the server accepts a fake-GPS report, so later mock-location alerts do not send it
     * again.
     */
    private boolean isIssueReported = false;
    /**
     * Set by the toll dialog's OK button and cleared by its cancel button. callEndTripAPI adds the
     * toll selection only while it is true.
     */
    private boolean isToCalculateToll = false;
    /**
     * Marks that the first compass tap without overlay permission has already been used up.
     */
    private boolean isOverlayPermissionShown = false;
    /**
     * Service is initiate first time or not
     */
    private boolean isInitCalled = false;
    /**
     * Local broadcast receiver registered in onCreateView. Location and change-destination actions
     * are always registered; network-change and logout are registered only when
     * KEY_CALLING_ACTIVITY is among the arguments.
     */
    private BroadcastReceiver tripReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Location broadcasts write the coordinates into the current Location object in place,
            // with 0 as the default for a missing extra. Before the first fix location is null,
            // and the catch absorbs that failure.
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
                // A network change drops the old socket client and opens a new one with the same
                // payload onLocationUpdate uses; the user id is the driver id prefixed with "d_",
                // so driver 42 becomes "d_42".
                LogUtil.e("RECEIVED AT TRIP ACTIVITY");
                if (client != null)
                    client.cancel(true);
                client = null;
                JSONObject jObj = new JSONObject();
                try {
                    jObj.put(constant.KEY_TYPE, "econn");
                    jObj.put(constant.KEY_USER_ID_, "d_" + objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client = new Client(context, jObj);

                client.execute();
            } else if (intent.getAction().equals(Constant.LOGOUT_BROADCAST)) {
                // Logout stops socket location updates and cancels the client, but the client
                // field keeps the cancelled object.
                LogUtil.e("LOGOUT RECEIVED AT TRIP ACTIVITY");
                stopServiceCall();
                if (client != null)
                    client.cancel(true);
            }else if (intent.getAction().equalsIgnoreCase(constant.KEY_CHANGE_DESTINATION)) {
                try {
                    // The payload carries the new address and coordinates as strings. drop is
                    // replaced whatever the current stage, but the map and label change only under
                    // the checks below.
                    JSONObject jobj = new JSONObject(intent.getStringExtra(constant.KEY_CHANGE_DESTINATION));
                    destinationAddress = jobj.optString(constant.KEY_DESTINATION_ADDRESS);
                    drop = new LatLng(Double.parseDouble(jobj.optString(constant.KEY_DESTINATION_LAT)), Double.parseDouble(jobj.optString(constant.KEY_DESTINATION_LON)));
                    // With is_to_show_destination_only_after_start_trip set, the change appears
                    // only once the end-trip controls are visible, that is after the trip started;
                    // otherwise it appears at once.
                    boolean isToEnableChangeOfDestination = false;
                    if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                        if (llEndTrip.getVisibility() == View.VISIBLE) {
                            isToEnableChangeOfDestination = true;
                        }
                    } else {
                        isToEnableChangeOfDestination = true;
                    }
                    // Arrival must also be marked, meaning the arrive button is gone, before the
                    // label and markers change.
                    if (tvArrived.getVisibility() == View.GONE && isToEnableChangeOfDestination) {
                        if (destinationList!= null) {
                            tvAddress.setText(destinationList.get(0).getAddressLine1());
                        } else {
                            tvAddress.setText(destinationAddress);
                        }
                        if (pickupMarker != null)
                            pickupMarker.setVisible(false);
                        // An existing drop-off marker is moved and shown; otherwise a new one is
                        // added, and the camera then frames it with the driver.
                        if (dropoffMarker != null) {
                            dropoffMarker.setPosition(drop);
                            dropoffMarker.setVisible(true);
                        } else {
                            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                        }
                        setMapBounds(dropoffMarker);
                    }
                    // The server message is shown in every case, even when the screen was not
                    // updated.
                    objUtils.showOk(jobj.optString(constant.KEY_RESPONSE_MESSAGE));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };




    /**
     * Writes the fileName text, a newline and data to mydir/endtrip.txt on external storage,
     * creating the directory on first use. FileWriter opens without append, so each call replaces
     * the earlier content, and any write failure is swallowed.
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
     * Tells the server the driver reached the pickup, sending the organization, the request id,
     * the rider id unless the trip is admin assigned, the admin flag and any saved language.
     * Status "1" moves the screen to the start-trip stage, "3" or "4" clears KEY_LOGIN and shows
     * the message, and other statuses show the message and then pass the body to
     * checkRequestState.
     */
    private void callArrivedAPI() {
        // The progress dialog cannot be cancelled, so the driver cannot tap another stage button
        // while the request runs.
        objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));
        objUtils.getGifDialog().setCancelable(false);
        HashMap<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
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
                // Only HTTP 200 reads the body. A 401 clears KEY_LOGIN and shows the HTTP message,
                // and other codes only close the dialog.
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("callArrivedAPI : " + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                llNavigation.setVisibility(View.VISIBLE);
                                // ISARRIVED is cleared here while the separate "is_arrived"
                                // session key is set to true further down.
                                objSessionManager.setBooleanDetail(constant.ISARRIVED,false);
                                // A non-empty destination is shown either as a prompt to start the
                                // trip first or as the address itself, depending on
                                // is_to_show_destination_only_after_start_trip.
                                if (destinationAddress != null && !destinationAddress.equals("")) {
                                    if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                        tvAddress.setText(getString(R.string.msg_start_trip_for_destination));
                                    } else {
                                        if (destinationList!= null) {
                                            tvAddress.setText(destinationList.get(0).getAddressLine1());
                                        } else {
                                            tvAddress.setText(destinationAddress);
                                        }
                                        // A drop point with either coordinate at 0.0 counts as
                                        // missing, so the camera centres on the driver at zoom 18
                                        // instead of framing a drop-off marker.
                                        if (drop!=null && drop.latitude!=0.0 && drop.longitude!=0.0) {
                                            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop)
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                            dropoffMarker.setPosition(drop);
                                            // The bounds are fitted 500 ms later on the UI thread,
                                            // after the new marker has been added.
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
                                    // Without a destination, the label asks the driver to set one.
                                    tvAddress.setText(getResources().getString(R.string.lbl_set_destination));
                                }

                                // Switches to the start-trip stage: the arrive button goes, the
                                // start button and navigation show, end-trip and SOS hide, and the
                                // edit button shows only when the destination may be shown before
                                // start.
                                tvArrived.setVisibility(View.GONE);
                                llStartTrip.setVisibility(View.VISIBLE);
                                if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                    imgEdit.setVisibility(View.GONE);
                                } else {
                                    imgEdit.setVisibility(View.VISIBLE);
                                }

                                llEndTrip.setVisibility(View.GONE);
                                manageSosVisibility(View.GONE);
                                objSessionManager.setBooleanDetail("is_arrived", true);
                                // The catch covers a pickup marker that was never created, for
                                // example when the arriving-screen response had no pickup.
                                try {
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
                                        // After OK, checkRequestState moves the screen to whatever
                                        // state the body reports.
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


    /**
     * To get arriving screen details
     */
    private void callArrivingScreenAPI() {
        // Loads the trip details for the saved request and redraws the map for the stage named in
        // the fragment arguments: KEY_ARRIVING, KEY_START_TRIP, or the accepted stage otherwise.
        // It also reads the rider's name, image and phone, the nearby-validation and call-masking
        // flags, and the pickup coordinates used by the radius checks.
        objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));
        objUtils.getGifDialog().setCancelable(false);

        // Host location updates are started before the request, so the position can refresh while
        // the answer is pending.
        startLocationUpdates();
        HashMap<String, String> map = new HashMap<>();

        // The rider id is added only when saved and non-empty. The request id and organization are
        // trimmed, so both must be saved before this runs.
        if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID)!=null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length()>0) {
            map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        }
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());

        if (isadminassigned) {
            map.put(constant.KEY_IS_FROM_ADMIN, "1");
        }

        LogUtil.e("Request Param callArrivingScreenAPI " + map.toString());

        RetroController.getRetroWS(context).arrivingScreen(map)
                .enqueue(new Callback<StateBean>() {
                    @Override
                    public void onFailure(Call<StateBean> call, Throwable t) {
                        objUtils.hideGifProgressDialog();
                    }

                    @Override
                    public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                        objUtils.hideGifProgressDialog();
                        // stateBean is stored before the status code is checked. Retrofit gives a
                        // null body for non-2xx answers, so a failed call leaves it null and a
                        // later driver-arrived state triggers a reload.
                        stateBean = response.body();

                        if (response.code() == 200) {
                            if (response != null) {
                                try {
                                    LogUtil.e("<<callArrivingScreenAPI>>" + response.body().toString());
                                    LogUtil.e(constant.KEY_STATUS + response.body().responseStatus);
                                    mobile = response.body().getMobile();
                                    riderName = response.body().getRiderName();
                                    riderImage = response.body().getImage();
                                    nearbyvalidation = response.body().getNearbyvalidation();
                                    callMasking=response.body().getCallMasking();
                                    LogUtil.e("Rider Name" + riderName);
                                    LogUtil.e("Nearby Validation" + nearbyvalidation);

                                    // In ride-share mode the single rider's name is hidden and
                                    // cleared.
                                    if (isRideShare) {
                                        setCustomerNameVisibility(View.GONE);
                                        setCustomerNameText("");
                                    } else {
                                        setCustomerNameVisibility(View.VISIBLE);
                                        setCustomerNameText(riderName);
                                        setCustomerImage(riderImage);
                                    }
                                    // Clearing the map removes every marker, so the branches below
                                    // add new ones. Until they do, the marker fields still point
                                    // at removed markers.
                                    googleMap.clear();
                                    // Drop-off defaults of 0.0; the accepted-stage branch below
                                    // falls back to them when no drop-off is saved in the session.
                                    Double Dropofflat=0.0,Dropofflong=0.0;
                                    if (response.body().responseStatus.equals("1")) {
                                        // The pickup address is shown only while the arrive button
                                        // is visible. A saved KEY_PICKUP_ADDRESS takes priority
                                        // over the one in the response.
                                        if(tvArrived.getVisibility() == View.VISIBLE){
                                            if(objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS).toString().length() != 0){
                                                tvAddress.setText(objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS));
                                                pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS);
                                            }else if(response.body().getPickupAddress() != null){
                                                tvAddress.setText(response.body().getPickupAddress());
                                                pickupAddress = response.body().getPickupAddress();
                                            }
                                        }
                                        if(!isRideShare){
                                            llNavigation.setVisibility(View.VISIBLE);
                                        }else{
                                            llNavigation.setVisibility(View.VISIBLE);
                                        }
                                        destinationAddress = response.body().getDestinationAddress();

                                        try {

                                            // drop comes from the response when both coordinates
                                            // are present. Parse failures are caught here, so the
                                            // rest of the handling still runs.
                                            if (response.body().getDropoff() != null && response.body().getDropoff().getDropoffLatitude()!=null && response.body().getDropoff().getDropoffLongitude()!=null) {
                                                Dropofflat = Double.parseDouble(response.body().getDropoff().getDropoffLatitude());
                                                Dropofflong = Double.parseDouble(response.body().getDropoff().getDropoffLongitude());
                                                drop = new LatLng(Dropofflat, Dropofflong);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // The pickup coordinates are kept for the arrival and
                                            // start radius checks.
                                            if (response.body().getPickup() != null && response.body().getPickup().getPickupLatitude()!=null && response.body().getPickup().getPickupLongitude()!=null) {
                                                distpiclat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                distpiclong = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // Arriving stage: the driver already reached the pickup
                                        // before this screen opened.
                                        if (getArguments() != null && getArguments().containsKey(constant.KEY_ARRIVING)) {

                                            if (response.body().getDestinationAddress() != null) {
                                                destinationAddress = response.body().getDestinationAddress();
                                            }

                                            if (destinationAddress != null && !destinationAddress.equals("")) {
                                                if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                                    tvAddress.setText(getString(R.string.msg_start_trip_for_destination));
                                                } else {
                                                    if (destinationList != null) {
                                                        tvAddress.setText(destinationList.get(0).getAddressLine1());
                                                    } else {
                                                        tvAddress.setText(destinationAddress);
                                                    }
                                                }
                                            } else {
                                                tvAddress.setText(getResources().getString(R.string.lbl_set_destination));
                                            }
                                            // The pickup marker is hidden when the start-trip
                                            // controls are visible; otherwise it is shown and
                                            // framed with the driver 300 ms later.
                                            if (response.body().getPickup() != null && response.body().getPickup().getPickupLatitude()!=null && response.body().getPickup().getPickupLongitude()!=null) {

                                                Double lat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                Double lan = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                distpiclat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                distpiclong = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS);
                                                pick = new LatLng(lat, lan);
                                                if(llStartTrip.getVisibility() == View.VISIBLE){
                                                    if (pickupMarker != null) {
                                                        pickupMarker.setVisible(false);
                                                    }
                                                }else{
                                                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                    pickupMarker.setPosition(pick);
                                                    pickupMarker.setVisible(true);
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    setMapBounds(pickupMarker);
                                                                }
                                                            });
                                                        }
                                                    }, 300);
                                                }
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                            // The drop-off marker is drawn here only when the
                                            // destination may be shown before the trip starts.
                                            if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {

                                                if (response.body().getDropoff() != null && response.body().getDropoff().getDropoffLatitude()!=null && response.body().getDropoff().getDropoffLongitude()!= null) {
                                                    Double lat = Double.parseDouble(response.body().getDropoff().getDropoffLatitude());
                                                    Double lan = Double.parseDouble(response.body().getDropoff().getDropoffLongitude());
                                                    drop = new LatLng(lat, lan);
                                                    dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                                    Handler handler = new Handler();
                                                    Runnable r = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    setMapBounds(dropoffMarker);
                                                                }
                                                            });
                                                        }
                                                    };
                                                    handler.postDelayed(r, 300);
                                                } else {
                                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                    getMap();
                                                }
                                            }
                                        } else if (getArguments() != null && getArguments().containsKey(constant.KEY_START_TRIP)) {

                                            if (response.body().getDestinationAddress() != null) {
                                                destinationAddress = response.body().getDestinationAddress();
                                            }

                                            if (destinationAddress != null && !destinationAddress.equals("")) {

                                                if (destinationList != null) {
                                                    tvAddress.setText(destinationList.get(0).getAddressLine1());
                                                } else {
                                                    tvAddress.setText(destinationAddress);
                                                }
                                            } else {
                                                tvAddress.setText(getResources().getString(R.string.lbl_destination_not_selected));
                                            }
                                            // The pickup address prefers the response's value and
                                            // falls back to the saved KEY_PICKUP_ADDRESS.
                                            if (response.body().getPickup() != null && response.body().getPickup().getPickupLatitude() != null && response.body().getPickup().getPickupLongitude() != null) {
                                                Double lat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                Double lan = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                distpiclat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                distpiclong = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                if (response.body().getPickupAddress() != null) {
                                                    pickupAddress = response.body().getPickupAddress();
                                                } else {
                                                    pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS);
                                                }

                                                pick = new LatLng(lat, lan);
                                                pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                if (getArguments()!=null && !getArguments().containsKey(constant.KEY_START_TRIP)) {
                                                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                }
                                                // The trip is under way, so the pickup marker is
                                                // kept but hidden.
                                                pickupMarker.setPosition(pick);
                                                pickupMarker.setVisible(false);
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                            if (response.body().getDropoff() != null && response.body().getDropoff().getDropoffLatitude() != null && response.body().getDropoff().getDropoffLongitude() != null) {
                                                Double lat = Double.parseDouble(response.body().getDropoff().getDropoffLatitude());
                                                Double lan = Double.parseDouble(response.body().getDropoff().getDropoffLongitude());
                                                drop = new LatLng(lat, lan);
                                                dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                                Handler handler = new Handler();
                                                Runnable r = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setMapBounds(dropoffMarker);
                                                            }
                                                        });
                                                    }
                                                };
                                                handler.postDelayed(r, 300);
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }

                                        } else {
                                            if (response.body().getPickupAddress() != null && response.body().getPickup().getPickupLatitude() != null && !response.body().getPickup().getPickupLatitude().equals("") && response.body().getPickup().getPickupLongitude() != null && !response.body().getPickup().getPickupLongitude().equals("")) {
                                                Double lat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                Double lan = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                pickupAddress = response.body().getPickupAddress();
                                                pick = new LatLng(lat, lan);
                                                pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                pickupMarker.setPosition(pick);
                                                pickupMarker.setVisible(true);
                                                setMapBounds(pickupMarker);
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                            // The drop-off here comes from the session values, not
                                            // from the response. When they are missing, drop falls
                                            // back to this response's values, 0.0 if it had none,
                                            // and the camera centres on the driver.
                                            if (objSessionManager.getStringDetail(constant.KEY_DROPOFF) != null && objSessionManager.getStringDetail(constant.KEY_DROPOFF_LATITUDE) != null && !objSessionManager.getStringDetail(constant.KEY_DROPOFF_LATITUDE).equals("") && objSessionManager.getStringDetail(constant.KEY_DROPOFF_LONGITUDE) != null && !objSessionManager.getStringDetail(constant.KEY_DROPOFF_LONGITUDE).equals("")) {
                                                Double lat1;
                                                Double Dropofflng1;
                                                lat1 = Double.parseDouble(objSessionManager.getStringDetail(constant.KEY_DROPOFF_LATITUDE));
                                                Dropofflng1 = Double.parseDouble(objSessionManager.getStringDetail(constant.KEY_DROPOFF_LONGITUDE));
                                                drop = new LatLng(lat1, Dropofflng1);

                                                dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                            } else {
                                                drop = new LatLng(Dropofflat, Dropofflong);
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                        }
                                        // Kept for the service-range check when the driver changes
                                        // the destination.
                                        pickupPlaceId = response.body().getPickupPlaceId();
                                        // App.is_arrived decides which marker stays visible and
                                        // framed. This runs after the stage branches and overrides
                                        // their visibility choices.
                                        if (App.getApp().is_arrived) {
                                            if (pickupMarker != null) {
                                                pickupMarker.setVisible(false);
                                            }
                                            if (dropoffMarker != null) {
                                                dropoffMarker.setVisible(true);
                                                setMapBounds(dropoffMarker);
                                            }
                                        } else {
                                            if (pickupMarker != null) {
                                                pickupMarker.setVisible(true);
                                                setMapBounds(pickupMarker);
                                            }
                                            if (dropoffMarker != null) {
                                                dropoffMarker.setVisible(false);
                                            }
                                        }
                                        // destinationList is assigned last, so the label choices
                                        // above used the list from the previous response, or none
                                        // on the first call.
                                        destinationList = response.body().getDestinationList();
                                    } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                        objUtils.setAlertMessage(response.body().message, context);
                                    } else {
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                context);
                                        builder.setTitle(R.string.lbl_alert_name);
                                        builder.setCancelable(false);
                                        builder.setMessage(response.body().message);
                                        builder.setPositiveButton(context
                                                        .getString(R.string.lbl_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        checkRequestState(response.body());
                                                    }
                                                });
                                        builder.show();

                                    }

                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                            }
                        } else if (response.code() == 401) {
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.message(),context);
                        }
                    }


                });

    }

    // Sends the end-trip request with the trip path, tolls and destinations; on success opens
    // the trip summary, otherwise shows the server's message.
    private void callEndTripAPI(final String strEndAddress, String locality, final boolean isRideshare) {
        // The end request starts with a progress dialog the driver cannot cancel, and
        // stopLocationUpdates is called before the request is built.
        objUtils.showUnCancellableGifProgressDialog(context, "", getString(R.string.lbl_loading));
        stopLocationUpdates();
        HashMap<String, String> hashMap = new HashMap<>();
        // The language is put twice under KEY_LANGUAGE, first looked up through constant and then
        // through objConstant; when both are set the second value replaces the first.
        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null
                && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            hashMap.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }
        if (objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE) != null
                && objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE).length() > 0) {
            hashMap.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE));
        }
        hashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        hashMap.put(constant.KEY_DEVICE_TYPE, constant.KEY_ANDROID);
        if(!isadminassigned) {
            if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
                hashMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
            }
        }
        hashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        // holdTime was computed from previousTime by endTrip before this call.
        hashMap.put(constant.KEY_HOLD_TIME, "" + holdTime);

        // The end point is the driver's current location, so location must not be null here. The
        // endTrip and ride-share drop paths check it before reaching this call.
        hashMap.put(constant.KEY_DROPOFF_LATITUDE, "" + location.getLatitude());
        hashMap.put(constant.KEY_DROPOFF_LONGITUDE, "" + location.getLongitude());
        hashMap.put(constant.KEY_DESTINATION_ADDRESS, "" + strEndAddress.trim());
        // Distance is the running total kept by App during the trip.
        hashMap.put(constant.KEY_DISTANCE_KM, "" + App.getApp().getDistancekm());
        // The stored trip path is sent twice, plain and with accuracy, both read from dbTrip.
        String tripPath = getTripPath();
        String tripPathAccuracy = getTripPathWithAccuracy();
        hashMap.put(constant.KEY_TRIP_PATH, tripPath);
        hashMap.put(constant.KEY_TRIP_ACCURACY_PATH, tripPathAccuracy);
        hashMap.put(constant.KEY_LOCALITY, locality);

        // Tolls are sent only when the driver confirmed them in the dialog. Each checked toll adds
        // an id-to-count entry, so toll 7 checked with count 2 and toll 9 unchecked send {"7":2}.
        if(isToCalculateToll) {
            if (tolls != null && tolls.size() > 0) {
                try {
                    JSONObject jsonObjectTolls = new JSONObject();
                    for (Toll toll : tolls) {
                        if (toll.isChecked()) {
                            jsonObjectTolls.put(toll.getTollId(), toll.getCount());
                        }
                    }
                    hashMap.put(constant.KEY_TOLLPOINTSIDS, jsonObjectTolls.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        if(isadminassigned)
            hashMap.put(constant.KEY_IS_FROM_ADMIN,"1");

        // The local destination rows are read only when the server supplied a destinationList. The
        // JSON array is sent as is and also parsed with Gson into PlaceHistoryBean objects for the
        // summary screen; a parse failure leaves the list partly filled and the request still goes
        // out.
        List<PlaceHistoryBean> retrivedDestinationList = new ArrayList<>();
        try {
            if (destinationList != null) {
                JSONArray jsonArray = multipleDestinationDBHelper.getAllDestination(dbDestination);
                hashMap.put(constant.KEY_MULTIPLE_DESTINATION,jsonArray.toString());
                for (int i = 0; i < jsonArray.length(); i++) {
                    Gson gson = new GsonBuilder().create();
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    PlaceHistoryBean placeHistoryBean = gson.fromJson(jsonObject.toString(), PlaceHistoryBean.class);
                    retrivedDestinationList.add(placeHistoryBean);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        LogUtil.e("Request Param TripActivity" + hashMap.toString());
        RetroController.getRetroWS(context).endTrip(hashMap).enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));

            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callEndTripAPI>>" + response.body().toString());
                            // On success, App's distance tracking is reset, socket and distance
                            // updates stop, and the saved distance, hold time and timestamp are
                            // cleared before the summary opens.
                            if (response.body().responseStatus.equals("1")) {
                                App.getApp().setSendRequestId(false);
                                App.getApp().setCalculateDistance(false);
                                App.getApp().setDistancekm(0.0);
                                App.getApp().setUnit("");
                                App.getApp().setFirstTime(false);
                                stopServiceCall();
                                App.getApp().stopDistanceCalculation();

                                objSessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "");
                                objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, "");
                                objSessionManager.setStringDetail(constant.KEY_TIME_STAMP, "");
                                // Saves the applied-minimum-fare flag returned by the server.
                                objSessionManager.setStringDetail(constant.KEY_IS_APPLIED_MIN_FARE, response.body().getIsappliedMinimumFare());

                                if (isRideShare)
                                    llNavigation.setVisibility(View.VISIBLE);
                                else
                                    llNavigation.setVisibility(View.VISIBLE);

                                // With is_rider_payment_enable set, the summary opens only after
                                // the driver acknowledges a dialog; otherwise it opens at once.
                                // Both paths pass the same extras.
                                if (getResources().getBoolean(R.bool.is_rider_payment_enable)) {

                                    final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
                                    alertDialogBuilder.setMessage(getResources().getString(R.string.lbl_rider_tripend))
                                            .setCancelable(false)
                                            .setNegativeButton(getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();

                                                    Intent intent = new Intent(context, TripSummaryActivity.class);
                                                    intent.putExtra(constant.KEY_SUMMARY_DATA, "");
                                                    intent.putExtra(constant.KEY_PICKUP, response.body().getPickupAddress());
                                                    intent.putExtra(constant.KEY_DROPOFF, response.body().getDestinationAddress());
                                                    intent.putExtra(constant.KEY_FARE, response.body().getActualPayment());
                                                    intent.putExtra(constant.KEY_BEFORE_TAX, response.body().getBeforetax());
                                                    intent.putExtra(constant.KEY_CUTOFF, response.body().getCutoff());
                                                    intent.putExtra(constant.KEY_PAYMENT_TYPE, response.body().getPaymentType());
                                                    intent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, response.body().getPaymentTypeUniqueId());
                                                    intent.putExtra(constant.KEY_RIDER_IMAGE, response.body().getRiderImage());
                                                    intent.putExtra(constant.KEY_RIDER_NAME, response.body().getUserName());
                                                    intent.putExtra(constant.KEY_IS_PROMOTION, response.body().getIsPromotion());
                                                    intent.putExtra(constant.KEY_PROMO_CODE_DESCRIPTION, response.body().getPromoCodeDescription());
                                                    intent.putExtra(constant.KEY_ALLOW_FEEDBACKS, response.body().getAllowfeedbacks());
                                                    intent.putExtra(constant.KEY_FEEDBACK_FIELD_REQUIRED, response.body().getFeedbackfieldrequired());
                                                    intent.putExtra(constant.KEY_FEEDBACK_REASON_LIST, (Serializable) response.body().getFeedbackreasonsList());
                                                    intent.putExtra(constant.KEY_MULTIPLE_DESTINATION, (Serializable) retrivedDestinationList);
                                                    intent.putExtra(constant.KEY_PENDING_DUE_AMOUNT, response.body().getPendingDueAmount());
                                                    intent.putExtra(constant.KEY_APP_STATUS_DATA, response.body());

                                                    if(isadminassigned)
                                                        intent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG,isadminassigned);

                                                    // For ride share, the riders' total fare is added
                                                    // only on the last trip, the carpool-start flag is
                                                    // set and the trip path is kept. Otherwise the trip
                                                    // path is deleted.
                                                    if (isRideshare) {
                                                        if (response.body().getIsLastTrip() != null && response.body().getIsLastTrip().equals("1")) {
                                                            if (response.body().getTotalRidersFare() != null)
                                                                intent.putExtra(constant.KEY_TOTAL_RIDE_FARE, response.body().getTotalRidersFare());
                                                        }

                                                        objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, true);

                                                        intent.putExtra(constant.KEY_IS_RIDE_SHARE, isRideshare);
                                                    } else {
                                                        stopLocationUpdates();
                                                        deleteTripPathData();
                                                    }
                                                    App.getApp().is_arrived = false;
                                                    // A missing currency is passed as the text "null",
                                                    // not as a null extra.
                                                    if (response.body().getCountryCurrency() != null) {
                                                        intent.putExtra(constant.KEY_CURRENCY, response.body().getCountryCurrency());
                                                    } else {
                                                        intent.putExtra(constant.KEY_CURRENCY, "null");
                                                        LogUtil.e("Currency is null");
                                                    }
                                                    startActivity(intent);
                                                    ((Activity) context).finish();
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                    // The message and button views exist only after show(), so the
                                    // custom font is applied afterwards.
                                    TextView textView = (TextView) alertDialog.findViewById(android.R.id.message);
                                    Typeface tf = Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf");
                                    textView.setTypeface(tf);
                                    Button button = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                                    button.setTypeface(tf);

                                } else {

                                    Intent intent = new Intent(context, TripSummaryActivity.class);
                                    intent.putExtra(constant.KEY_SUMMARY_DATA, "");
                                    intent.putExtra(constant.KEY_PICKUP, response.body().getPickupAddress());
                                    intent.putExtra(constant.KEY_DROPOFF, response.body().getDestinationAddress());
                                    intent.putExtra(constant.KEY_FARE, response.body().getActualPayment());
                                    intent.putExtra(constant.KEY_BEFORE_TAX, response.body().getBeforetax());
                                    intent.putExtra(constant.KEY_CUTOFF, response.body().getCutoff());
                                    intent.putExtra(constant.KEY_PAYMENT_TYPE, response.body().getPaymentType());
                                    intent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, response.body().getPaymentTypeUniqueId());
                                    intent.putExtra(constant.KEY_RIDER_IMAGE, response.body().getRiderImage());
                                    intent.putExtra(constant.KEY_RIDER_NAME, response.body().getUserName());
                                    intent.putExtra(constant.KEY_IS_PROMOTION, response.body().getIsPromotion());
                                    intent.putExtra(constant.KEY_PROMO_CODE_DESCRIPTION, response.body().getPromoCodeDescription());
                                    intent.putExtra(constant.KEY_MULTIPLE_DESTINATION, (Serializable) retrivedDestinationList);
                                    intent.putExtra(constant.KEY_ALLOW_FEEDBACKS, response.body().getAllowfeedbacks());
                                    intent.putExtra(constant.KEY_FEEDBACK_FIELD_REQUIRED, response.body().getFeedbackfieldrequired());
                                    intent.putExtra(constant.KEY_FEEDBACK_REASON_LIST, (Serializable) response.body().getFeedbackreasonsList());
                                    intent.putExtra(constant.KEY_PENDING_DUE_AMOUNT, response.body().getPendingDueAmount());
                                    intent.putExtra(constant.KEY_APP_STATUS_DATA, response.body());

                                    if(isadminassigned)
                                        intent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG,isadminassigned);

                                    // In this branch the carpool-start flag and ride-share extra
                                    // are set whether or not this is the last trip.
                                    if (isRideshare) {
                                        if (response.body().getIsLastTrip() != null && response.body().getIsLastTrip().equals("1")) {
                                            if (response.body().getTotalRidersFare() != null)
                                                intent.putExtra(constant.KEY_TOTAL_RIDE_FARE, response.body().getTotalRidersFare());
                                            objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, true);
                                            intent.putExtra(constant.KEY_IS_RIDE_SHARE, isRideshare);
                                        } else {
                                            objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, true);
                                            intent.putExtra(constant.KEY_IS_RIDE_SHARE, isRideshare);
                                        }

                                    } else {
                                        stopLocationUpdates();
                                        deleteTripPathData();
                                    }
                                    App.getApp().is_arrived = false;
                                    if (response.body().getCountryCurrency() != null) {
                                        intent.putExtra(constant.KEY_CURRENCY, response.body().getCountryCurrency());
                                    } else {
                                        intent.putExtra(constant.KEY_CURRENCY, "null");
                                        LogUtil.e("Currency is null");
                                    }
                                    startActivity(intent);
                                    ((Activity) context).finish();
                                }

                                // These run right after the summary is launched or the dialog is
                                // shown. In the dialog case, the destination rows are deleted
                                // before the driver taps OK, but the list passed to the summary
                                // was built earlier.
                                objSessionManager.setIntDetail(objConstant.KEY_DESTINATION_POSITION, 0);
                                multipleDestinationDBHelper.deleteAllLatLong(dbDestination);

                            } else {
                                // Other statuses show the server message, then checkRequestState
                                // moves the screen to the state the body reports.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(R.string.lbl_alert_name);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(response.body().message);
                                alertDialog.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });
                                alertDialog.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    // A 401 clears KEY_LOGIN and shows the HTTP message.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });

    }

    /**
     * Finishes a carpool trip by sending the carpool distance and the carpool path from
     * dbCarPoolTrip. On success it stops both regular and carpool distance tracking, clears the
     * regular trip path, clears the carpool-start flag and opens the summary with the total amount
     * shown.
     */
    private void callFinishTripAPI() {
        objUtils.showUnCancellableGifProgressDialog(context, "", getString(R.string.lbl_loading));
        stopLocationUpdates();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        // The carpool distance is taken from App as already formatted text.
        params.put(constant.KEY_DISTANCE_KM, App.getApp().getCarPoolDistanceKm());
        params.put(constant.KEY_TRIP_PATH, getCarPoolTripPath());

        LogUtil.e("Request Param FinishTrip" + params.toString());
        Call<StateBean> call = RetroController.getRetroWS(context).finishCarpool(params);
        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callFinishTripAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {

                                App.getApp().setSendRequestId(false);
                                App.getApp().setCalculateDistance(false);
                                App.getApp().setDistancekm(0);
                                App.getApp().setUnit("");
                                App.getApp().setFirstTime(false);

                                stopServiceCall();
                                App.getApp().stopDistanceCalculation();
                                App.getApp().stopCarPoolDistanceCalculation();

                                Intent intent = new Intent(context, TripSummaryActivity.class);
                                intent.putExtra(constant.KEY_PICKUP, response.body().getPickupAddress());
                                intent.putExtra(constant.KEY_DROPOFF, response.body().getDestinationAddress());
                                intent.putExtra(constant.KEY_FARE, response.body().getActualPayment());
                                // The payment type extra is sent empty for carpool summaries.
                                intent.putExtra(constant.KEY_PAYMENT_TYPE, "");
                                intent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, response.body().getPaymentTypeUniqueId());
                                App.getApp().is_arrived = false;

                                if (response.body().getCountryCurrency() != null) {
                                    intent.putExtra(constant.KEY_CURRENCY, response.body().getCountryCurrency());
                                } else {
                                    intent.putExtra(constant.KEY_CURRENCY, "null");
                                    LogUtil.e("Currency is null");
                                }

                                // The trip path is cleared and the carpool flag reset before
                                // leaving, so a new trip starts with no old points.
                                stopLocationUpdates();
                                deleteTripPathData();
                                objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, false);
                                intent.putExtra(constant.KEY_IS_RIDE_SHARE, false);

                                intent.putExtra(constant.KEY_SHOW_TOTAL_AMOUNT, true);
                                startActivity(intent);
                                ((Activity) context).finish();
                            } else {

                                // Other statuses show the server message, then checkRequestState
                                // applies the reported state.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });
                                builder.show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });


    }

    /**
     * Fetches the masked calling setup for this request. Mask type "1" dials the returned number
     * directly, and type "2" places the call through callWithExotel.
     */
    private void callGetMaskingNumber() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));

        LogUtil.e(TAG + "REQUEST PARAM callGetMaskingparamAPI" + params.toString());

        Call<InvitecodeBean> call = RetroController.getRetroWS(context).getCallMaskNumber(params);
        call.enqueue(new Callback<InvitecodeBean>() {
            @Override
            public void onFailure(Call<InvitecodeBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<InvitecodeBean> call, Response<InvitecodeBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response != null && response.body() != null) {
                        if (response.body().getResponseStatus().equals("1")) {
                            LogUtil.e(TAG + "RESPONSE PARAM callGetMaskingResponse" + (response.body().toString()));
                            // Without CALL_PHONE, the permission is requested with code 14 and no
                            // call is placed now.
                            if (response.body().getCallMaskType().equals("1")) {
                                String twilio_no = response.body().getTwilioMaskNumber();
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + twilio_no));
                                    startActivity(intent);
                                } else {
                                    ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 14);
                                }
                            } else if (response.body().getCallMaskType().equals("2")) {
                                callWithExotel(response.body());
                            }
                        } else {
                            // A status other than "1" shows the server message.
                            objUtils.showOk(response.body().getMessage());
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 here only shows the HTTP message; KEY_LOGIN is left unchanged.
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });
    }

    /*--------------------Call HoldTrip API--------------------*/
    private void callHoldTripAPI() {

        // Notifies the server that the trip is on hold. On status "1" the hold timer, unhold and
        // call controls show, the end-trip controls and SOS hide, and the timer resumes from any
        // saved hold time.
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());

        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            params.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }

        Call<StateBean> call = RetroController.getRetroWS(context).holdTimeNotify(params);
        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response != null) {
                    try {
                        if (response.body().responseStatus.equals("1")) {
                            frametimer.setVisibility(View.VISIBLE);
                            tvUnHoldTrip.setVisibility(View.VISIBLE);
                            tvcall.setVisibility(View.VISIBLE);
                            llEndTrip.setVisibility(View.GONE);
                            manageSosVisibility(View.GONE);

                            tvTimer.setVisibility(View.VISIBLE);
                            startTimer();

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().message, context);

                        } else {

                            // Other statuses show the message, then checkRequestState applies the
                            // reported state.
                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle(R.string.lbl_alert_name);
                            builder.setCancelable(false);
                            builder.setMessage(response.body().message);
                            builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                    checkRequestState(response.body());
                                }
                            });
                            builder.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /*--------------------Resume Trip--------------------*/
    private void callResumeTripAPI() {

        // Resuming makes no server call. With several destinations it shows the next one and
        // advances the saved position: a stored 0 is read as 1, so with three destinations the
        // first resume shows entry 1 and saves 2, the next shows entry 2 and saves 3, and later
        // resumes leave the label as it is.
        if (destinationList != null) {
            int destSize = objSessionManager.getIntDetail(objConstant.KEY_DESTINATION_POSITION);
            if (destSize == 0) {
                destSize = 1;
            }
            if (destSize < destinationList.size()) {
                tvAddress.setText(destinationList.get(destSize).getAddressLine1());
                objSessionManager.setIntDetail(objConstant.KEY_DESTINATION_POSITION, destSize + 1);
            }

            try {
                // Reverse-geocodes the current location with at most one result. When one is
                // found, its first address line and the coordinates are saved as a destination
                // row. Only IOException is caught here.
                List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (list != null && !list.isEmpty()) {
                    String address = list.get(0).getAddressLine(0);
                    multipleDestinationDBHelper.insertDestination(location.getLatitude(), location.getLongitude(),
                            address, dbDestination);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The timer text is copied into previousTime before the timer is cancelled, so endTrip
        // converts the total held time shown on screen.
        tvTimer.setVisibility(View.GONE);
        previousTime = tvTimer.getText().toString();
        pauseTimer.cancel();

    }

    /*--------------------Call Passcode API--------------------*/
    private void callPasscodeAPI() {

        // Sends the typed passcode for the request. Status "1" sets isstarttrip and calls
        // checkForPermissions(false), which continues into the start-trip flow; any other status
        // shows the message. The dialog closes in both cases.
        objUtils.showGifProgressDialog(getString(R.string.lbl_adding));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(objConstant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(objConstant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        params.put(objConstant.KEY_PASS_CODE, edtPasscode.getText().toString().trim());

        LogUtil.e("REQUEST PARAM addPassCode" + params.toString());
        Call<StateBean> call = RetroController.getRetroWS(context).setAppPasscode(params);
        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callPasscodeAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                dialogpasscode.dismiss();
                                isstarttrip = true;
                                checkForPermissions(false);
                            } else {
                                dialogpasscode.dismiss();
                                objUtils.showOk(response.body().message);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });

    }

    /**
     * Cancels the current request, or one ride-share rider when isRideShare is true, in which case
     * the caller saved that rider's id first. The saved admin-assigned integer is sent as text
     * under KEY_IS_FROM_ADMIN, and the status field is sent as "503" as written.
     */
    private void callRejectRequestAPI(final boolean isRideShare) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        objUtils.getGifDialog().setCancelable(false);
        // The map is final so the callback can copy its ids into the cancel-reason screen's
        // extras.
        final HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

        if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
            requestMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        }

        requestMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        requestMap.put(constant.KEY_CAR_ID, objSessionManager.getStringDetail(constant.KEY_CAR_ID));
        requestMap.put(constant.KEY_STATUS, "503");

        requestMap.put(constant.KEY_IS_FROM_ADMIN, "" + objSessionManager.getIntDetail(constant.KEY_ADMIN_ASSIGNED));

        LogUtil.e("Request Param callRejectRequest " + requestMap.toString());

        Call<StateBean> call = RetroController.getRetroWS(context).rejectRequest(requestMap);
        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callRejectRequestAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                Intent intent;

                                // For ride share, the message shows, the rider list reloads and
                                // the cancel-reason screen opens with the request, user and car
                                // ids. Otherwise socket updates stop if the service runs and the
                                // screen opens with a "Cancel request" extra. The host activity is
                                // not finished in either case.
                                if (isRideShare) {
                                    objUtils.showOk(response.body().getMessage());
                                    callRideShareAPI();

                                    intent = new Intent(context, CancelRequestResonActivity.class);

                                    intent.putExtra(constant.KEY_REQUEST_ID, requestMap.get(constant.KEY_REQUEST_ID));
                                    intent.putExtra(constant.KEY_USER_ID, requestMap.get(constant.KEY_USER_ID));
                                    intent.putExtra(constant.KEY_CAR_ID, requestMap.get(constant.KEY_CAR_ID));
                                } else {
                                    if (isMyServiceRunning(SocketLocationUpdate.class)) {
                                        stopServiceCall();
                                    }
                                    intent = new Intent(context, CancelRequestResonActivity.class);
                                    intent.putExtra("Cancel request", "");
                                }
                                startActivity(intent);

                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                // Statuses "3" and "4" clear KEY_LOGIN and show the message.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, context);
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });
                                builder.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });
    }

    /**
     * To make call API request
     */
    private void callRideShareAPI() {
        // Loads the ride-share state and rebuilds the screen: the arrive, start, edit and end
        // controls hide, the label shows the destination, each rider's next stop gets markers, and
        // the action flag decides which finish and navigation controls show. An empty rider list
        // either shows a single carpool pickup or returns to the main screen.
        if (tvArrived.getVisibility() == View.VISIBLE) {
            tvArrived.setVisibility(View.GONE);
        }
        // The arrive button is hidden before the request, so the screen does not offer arrival
        // while ride-share data loads.
        objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));
        //Create request to call API
        HashMap<String, String> map = new HashMap<>();
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());

        LogUtil.e("Request Param callRideShareAPI " + map.toString());
        Call<StateBean> call = RetroController.getRetroWS(context).rideShareData(map);

        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callRideShareAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                tvArrived.setVisibility(View.GONE);
                                llStartTrip.setVisibility(View.GONE);
                                imgEdit.setVisibility(View.GONE);
                                llEndTrip.setVisibility(View.GONE);
                                setCustomerNameAccessibility(false);
                                setCustomerNameText("");
                                tvAddress.setText(response.body().getDestinationAddress());
                                if (response.body().getRideshareList() != null && response.body().getRideshareList().size() > 0) {
                                    llRideShare.setVisibility(View.VISIBLE);
                                    // The map is cleared so only this response's markers and route
                                    // remain.
                                    googleMap.clear();
                                    ArrayList<LatLng> list = new ArrayList<>();
                                    ArrayList<RideshareIndex> beanList = new ArrayList<>();
                                    beanList.clear();
                                    // Riders waiting for pickup (KEY_RIDESHARE_PICK_DROP_FALSE)
                                    // use their pickup index and pickup point as their next stop;
                                    // riders already picked up
                                    // (KEY_RIDESHARE_PICK_TRUE_DROP_FALSE) use their destination
                                    // index and drop point. An index that does not parse becomes
                                    // 0, and riders in other statuses add no stop and no marker.
                                    for (int i = 0; i < response.body().getRideshareList().size(); i++) {
                                        RideshareIndex beanRideshare = new RideshareIndex();
                                        if (response.body().getRideshareList().get(i).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_DROP_FALSE)) {
                                            try {
                                                beanRideshare.setIndex(Integer.parseInt(response.body().getRideshareList().get(i).getPickupIndex()));
                                            } catch (Exception e) {
                                                beanRideshare.setIndex(0);
                                            }
                                            beanRideshare.setLatitude(Double.parseDouble(response.body().getRideshareList().get(i).getPickLat()));
                                            beanRideshare.setLongitude(Double.parseDouble(response.body().getRideshareList().get(i).getPickLon()));
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getPickLat()), Double.parseDouble(response.body().getRideshareList().get(i).getPickLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getPickupAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getPickupAddress()));
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            // pick follows the loop, so afterwards it holds the
                                            // last waiting rider's pickup.
                                            pick = new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getPickLat()), Double.parseDouble(response.body().getRideshareList().get(i).getPickLon()));
                                            // A second marker is placed at the drop point and
                                            // stored as pickupMarker, so after the loop
                                            // pickupMarker refers to the last rider's drop marker.
                                            pickupMarker = googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            beanList.add(beanRideshare);
                                        } else if (response.body().getRideshareList().get(i).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_TRUE_DROP_FALSE)) {
                                            try {
                                                beanRideshare.setIndex(Integer.parseInt(response.body().getRideshareList().get(i).getDestinationIndex()));
                                            } catch (Exception e) {
                                                beanRideshare.setIndex(0);
                                            }
                                            beanRideshare.setLatitude(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()));
                                            beanRideshare.setLongitude(Double.parseDouble(response.body().getRideshareList().get(i).getDestLon()));
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getPickupAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            pickupMarker = googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            beanList.add(beanRideshare);
                                        }
                                    }

                                    // Stops are sorted by index in ascending order, ties keeping
                                    // their order; indexes 3, 1 and 2 become 1, 2, 3, so the stop
                                    // with index 1 becomes the navigation target.
                                    Collections.sort(beanList, new Comparator<RideshareIndex>() {
                                        @Override
                                        public int compare(RideshareIndex compareObject, RideshareIndex compareWith) {
                                            return compareObject.getIndex() > compareWith.getIndex() ? 1
                                                    : compareObject.getIndex() == compareWith.getIndex() ? 0 : -1;
                                        }
                                    });

                                    System.out.println(beanList);

                                    if (beanList.size() > 0) {
                                        destLat = beanList.get(0).getLatitude();
                                        destLon = beanList.get(0).getLongitude();
                                        Log.e("destLat", "" + String.valueOf(destLat));
                                        Log.e("destLon", "" + String.valueOf(destLon));
                                    }

                                    // Action flag "2" shows finish greyed and unclickable. "3"
                                    // enables finish and navigation and takes the target from the
                                    // response's destination. "1" hides finish and navigation, and
                                    // any other value hides finish.
                                    if (response.body().getActionflag().equals("2")) {
                                        tvFinishTrip.setVisibility(View.VISIBLE);
                                        tvFinishTrip.setClickable(false);
                                        tvFinishTrip.setAlpha(0.3f);
                                    } else if (response.body().getActionflag().equals("3")) {
                                        tvFinishTrip.setVisibility(View.VISIBLE);
                                        tvFinishTrip.setClickable(true);
                                        llNavigation.setVisibility(View.VISIBLE);
                                        try {
                                            destLat = Double.parseDouble(response.body().getDestLat());
                                            destLon = Double.parseDouble(response.body().getDestLon());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (response.body().getActionflag().equals("1")) {
                                        tvFinishTrip.setVisibility(View.GONE);
                                        llNavigation.setVisibility(View.GONE);
                                    } else {
                                        tvFinishTrip.setVisibility(View.GONE);
                                    }
                                    List<LatLng> points = new ArrayList<>();
                                    // The polyline string from the response is decoded with PolyUtil
                                    // and drawn whatever the action flag.
                                    points.addAll(PolyUtil.decode(response.body().getPolyline()));
                                    drawPolyLine(points);
                                    // Flag "2" shows and frames pickupMarker after 300 ms. Flag
                                    // "3" adds a destination marker if none exists, frames it and
                                    // hides it. Other flags only refresh the location through
                                    // getMap.
                                    if (response.body().getActionflag().equals("2")) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (pickupMarker != null) {
                                                            setMapBounds(pickupMarker);
                                                            pickupMarker.setVisible(true);
                                                        }
                                                    }
                                                });
                                            }
                                        }, 300L);

                                    } else if (response.body().getActionflag().equals("3")) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (pickupMarker == null) {
                                                            pickupMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(response.body().getDestLat()), Double.parseDouble(response.body().getDestLon())))
                                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                                        }

                                                        if (pickupMarker != null) {
                                                            setMapBounds(pickupMarker);
                                                            pickupMarker.setVisible(false);
                                                        }
                                                    }
                                                });
                                            }
                                        }, 300L);

                                    } else {
                                        getMap();
                                    }
                                    // A new adapter is built for each response over the response's
                                    // own list.
                                    mrideShareAdpater = new RideShareAdapter(context, response.body().getRideshareList());
                                    lvRideShare.setAdapter(mrideShareAdpater);
                                } else {
                                    // With no riders listed, car share type "1" together with
                                    // action flag "1" shows the single pickup, its route, the
                                    // carpool cancel button and navigation. Any other combination
                                    // goes back to the main screen and clears the back stack.
                                    llRideShare.setVisibility(View.GONE);
                                    if (objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE).equals("1")
                                            && response.body().getActionflag().equals("1")) {
                                        pick = new LatLng(Double.parseDouble(response.body().getPickLat()), Double.parseDouble(response.body().getPickLon()));
                                        pickupMarker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(response.body().getPickLat()), Double.parseDouble(response.body().getPickLon())))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                        List<LatLng> points = new ArrayList<>();
                                        points.addAll(PolyUtil.decode(response.body().getPolyline()));
                                        drawPolyLine(points);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setMapBounds(pickupMarker);
                                                    }
                                                });
                                            }
                                        }, 300L);
                                        tvCarpoolCancelTrip.setVisibility(View.VISIBLE);
                                        tvFinishTrip.setVisibility(View.GONE);
                                        llNavigation.setVisibility(View.VISIBLE);
                                        try {
                                            destLat = Double.parseDouble(response.body().getDestLat());
                                            destLon = Double.parseDouble(response.body().getDestLon());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        tvCarpoolCancelTrip.setVisibility(View.GONE);
                                        Intent intent = new Intent(context, MainActivity.class);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        ((Activity) context).finish();
                                    }
                                }
                                // The request id is marked for sending after any status "1"
                                // response, whether or not riders were listed.
                                App.getApp().setSendRequestId(true);
                            } else {
                                // Other statuses show the message, then checkRequestState applies
                                // the reported state.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });

                                builder.show();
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

    /**
     * To call rider
     **/
    private void callRider() {
        // selectCall checks CALL_PHONE again and chooses between masked and direct calling.
        // Without the permission, requestForCallPermission either explains why it is needed or
        // asks for it.
        try {
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                selectCall();
            } else {
                requestForCallPermission();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To make call API request
     */
    private void callSosAPI() {
        // Sends the emergency message request from the driver side, naming rider, driver and
        // request. It is reached through getContacts only when the contact list is not empty.
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        //Create request to call API
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        map.put(constant.KEY_DRIVER_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        map.put(constant.KEY_IS_FROM_DRIVER, "1");

        LogUtil.e(TAG + "REQUEST PARAM callViewProfileAPI" + map.toString());

        Call<SignupBean> call = RetroController.getRetroWS(context).sendEmergencySms(map);
        call.enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                LogUtil.e(TAG + "<<callCancelRequestAPI>>" + t.toString());
                LogUtil.e(TAG + "<<callCancelRequestAPI>>" + call.request());
                LogUtil.e(TAG + "<<callCancelRequestAPI>>" + t.getCause());
            }

            @Override
            public void onResponse(Call<SignupBean> call, final Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        if (response.body() != null) {
                            LogUtil.e(TAG + "REQUEST PARAM callViewProfileAPI" + response.body().toString());
                            if (response.body().getResponseStatus().equals("1")) {
                                // A dialog cannot be shown on a finishing activity, so the success
                                // message is skipped when the host is closing.
                                if (((Activity) context).isFinishing()) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setMessage(response.body().getMessage());
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else if (response.body().getResponseStatus().equals("3") || response.body().getResponseStatus().equals("4")) {
                                // Statuses "3" and "4" clear KEY_LOGIN and show the message.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.showOk(response.body().getMessage());
                            } else {
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().getMessage());
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        // changeRequestState has an empty body, so OK here only
                                        // closes the dialog.
                                        changeRequestState(response.body());
                                    }
                                });

                                builder.show();
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    objUtils.showOk(response.message());
                }
            }
        });
    }

    /**
     * Starts the trip at the driver's current location, sending it as the pickup point with
     * addressStartTrip as the pickup address. Ride share begins one rider's leg and reloads the
     * list, and a normal trip switches to the end-trip stage and starts distance tracking.
     * location must not be null, since its coordinates are read directly.
     */
    private void callStartTripAPI(String addressStartTrip, boolean isRideShare) {
        objUtils.showUnCancellableGifProgressDialog(context, "", getString(R.string.lbl_loading));
        // The compass is made clickable again when a start is attempted.
        imgCompass.setClickable(true);
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        if (!isadminassigned && objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
            stringStringHashMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        }
        stringStringHashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        stringStringHashMap.put(constant.KEY_PICKUP_LATITUDE, "" + location.getLatitude());
        stringStringHashMap.put(constant.KEY_PICKUP_LONGITUDE, "" + location.getLongitude());
        stringStringHashMap.put(constant.KEY_PICKUP_ADDRESS, "" + addressStartTrip.trim());
        if (isadminassigned) {
            stringStringHashMap.put(constant.KEY_IS_FROM_ADMIN, "1");
        }
        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            stringStringHashMap.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }
        LogUtil.e("Request param callStartTripAPI : " + stringStringHashMap.toString());
        RetroController.getRetroWS(context).startTrip(stringStringHashMap).enqueue(new Callback<StateBean>() {
            @Override
            public void onResponse(final Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callStartTripAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                if (isRideShare) {
                                    llNavigation.setVisibility(View.VISIBLE);
                                    // Any measurement starting with "k" or "K" maps to "K", and
                                    // anything else maps to "M" (miles). A null value throws here and is
                                    // absorbed by the catch below, after the progress dialog has
                                    // already closed.
                                    String unit = response.body().getDistanceMeasurement().toLowerCase().startsWith("k") ? "K" : "M";
                                    // App starts distance tracking from this point: the unit,
                                    // send-request, calculate-distance and first-time flags and
                                    // the previous coordinates are set, the start point becomes
                                    // the first ride-share path row with distance 0, and the
                                    // distance timer starts.
                                    App.getApp().setUnit(unit);
                                    App.getApp().setSendRequestId(true);
                                    App.getApp().setCalculateDistance(true);
                                    App.getApp().setFirstTime(true);
                                    App.getApp().setOldLat(location.getLatitude());
                                    App.getApp().setOldLong(location.getLongitude());
                                    App.getApp().insertRideShareTripPathToDB(location.getLatitude(),location.getLongitude(),0);
                                    App.getApp().startDistanceTimer();
                                    callRideShareAPI();
                                } else {
                                    // Normal trip: the label shows the first listed destination,
                                    // else destinationAddress, else the not-selected text, and the
                                    // end-trip stage appears.
                                    llNavigation.setVisibility(View.VISIBLE);
                                    tvAddress.setText((destinationAddress != null) && (destinationAddress.length() > 0) ?
                                            (destinationList != null) ? destinationList.get(0).getAddressLine1() : destinationAddress :
                                            getResources().getString(R.string.lbl_destination_not_selected));
                                    tvArrived.setVisibility(View.GONE);
                                    llStartTrip.setVisibility(View.GONE);
                                    // The edit button hides unless
                                    // is_to_allow_change_destination_after_start_trip allows
                                    // changes during the trip.
                                    if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip))
                                        imgEdit.setVisibility(View.GONE);
                                    llEndTrip.setVisibility(View.VISIBLE);
                                    manageSosVisibility(View.VISIBLE);
                                    App.getApp().setSendRequestId(true);
                                    // When a drop-off marker exists, the pickup marker, if any
                                    // (a screen reopened after arrival has none), is hidden while
                                    // the map frames the drop-off. Without a drop-off marker, the
                                    // camera centres on the driver at zoom 18 and getMap is called.
                                    if (dropoffMarker != null) {
                                        dropoffMarker.setVisible(true);
                                        if (pickupMarker != null)
                                            pickupMarker.setVisible(false);
                                        setMapBounds(dropoffMarker);
                                    } else {
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0F));
                                        getMap();
                                    }

                                    setCustomerNameAccessibility(true);

                                    String unit = response.body().getDistanceMeasurement().toLowerCase().startsWith("k") ? "K" : "M";
                                    startDistanceTimer(unit);
                                }
                            } else {
                                // Other statuses show the message, then checkRequestState applies
                                // the reported state.
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(R.string.lbl_alert_name);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(response.body().message);
                                alertDialog.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });
                                alertDialog.show();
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

            @Override
            public void onFailure(final Call<StateBean> call, final Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    /**
     * Loads the toll list for TollListAdapter. The three parallel lists get one slot per toll:
     * tollList holds only the ids, mBooleanARlist starts all false and alstr starts with "1" for
     * each, while the adapter gets the response's own list.
     */
    private void callTollAPI(String addressapi, String sourceadd) {
        objUtils.showUnCancellableGifProgressDialog(context, "", context.getString(R.string.lbl_loading));
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        stringStringHashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        RetroController.getRetroWS(context).getTollList(stringStringHashMap).enqueue(new Callback<TollBean>() {
            @Override
            public void onResponse(final Call<TollBean> call, final Response<TollBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.body() != null) {
                    if (response.body().getResponseStatus().equals("1")) {
                        Log.e("response", "" + response);
                        try {
                            tollList = new ArrayList<>();
                            mBooleanARlist = new ArrayList<>();
                            tollList.clear();
                            alstr.clear();
                            for (int i = 0; i < response.body().getTollList().size(); i++) {
                                mBooleanARlist.add(false);
                                TollListBean tolllistbean = new TollListBean();
                                tolllistbean.setTollid(response.body().getTollList().get(i).getTollid());
                                tollList.add(tolllistbean);
                                alstr.add("1");
                            }
                            if (response.body().getTollList() != null && response.body().getTollList().size() > 0) {
                                mtoolListAdpter = new TollListAdapter(context, response.body().getTollList());
                                lvToll.setAdapter(mtoolListAdpter);
                                pgloader.setVisibility(View.GONE);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } else if (response.code() == 401) {
                    // The 401 branch runs only when the response body is null.
                    pgloader.setVisibility(View.GONE);
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);

                }
            }

            @Override
            public void onFailure(final Call<TollBean> call, final Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    /**
     * Places a masked call by posting to the URL from the masking response, authenticated with
     * HTTP Basic credentials built from its sid and token. The driver's number is the From party
     * and the rider's number the To party.
     */
    private void callWithExotel(InvitecodeBean invitecodeBean) {
        Map<String, String> headers = new HashMap<>();
        String basicAuthHeader = Credentials.basic(invitecodeBean.getCallMaskSid(), invitecodeBean.getCallMaskToken());
        headers.put("Authorization", basicAuthHeader);
        Map<String, String> bodyParams = new HashMap<>();
        String contact = objSessionManager.getStringDetail(constant.DRIVER_CONTACT_NUMBER);
        String countryCode = objSessionManager.getStringDetail(constant.DRIVER_PHONE_CODE);
        // Every occurrence of the country code is removed, not just a leading one, and "0" is
        // prefixed; contact "+11234" with code "+1" gives From "01234".
        if (countryCode != null && countryCode.length() > 0)
            contact = contact.replace(countryCode, "");
        bodyParams.put("From", "0" + contact);
        bodyParams.put("To", mobile);
        bodyParams.put("CallerId", invitecodeBean.getCallMaskCallerId());
        bodyParams.put("CallType", invitecodeBean.getCallMaskType());
        RetroController.getRetroWS(context).postToUrl(invitecodeBean.getCallMaskUrl(), headers, bodyParams).enqueue(new Callback<SignupBean>() {
            @Override
            public void onResponse(final Call<SignupBean> call, final Response<SignupBean> response) {
                // A 200 answer needs no further action; a 401 shows the HTTP message.
                if (response.code() == 200) {

                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), context);
                }
            }

            @Override
            public void onFailure(final Call<SignupBean> call, final Throwable t) {
                LogUtil.e(TAG + "<<callMaskingNumberAPI>>" + t.toString());
                objUtils.hideGifProgressDialog();
            }
        });
    }

    /**
     * Cancels the carpool request saved under KEY_CARPOOL_REQUEST_ID. On status "1" it clears the
     * carpool-start flag, stops carpool distance tracking and returns to the main screen with a
     * cleared back stack.
     */
    private void callcancelCarpoolAPI() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_CARPOOL_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_CARPOOL_REQUEST_ID));
        LogUtil.e("Request Param callCancelCarpoolAPI " + map.toString());
        RetroController.getRetroWS(context).cancelCarpool(map).enqueue(new Callback<SignupBean>() {
            @Override
            public void onResponse(final Call<SignupBean> call, final Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {
                    objUtils.showOk(getResources().getString(R.string.lbl_carpool_canceled).toLowerCase());
                    objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, false);
                    App.getApp().stopCarPoolDistanceCalculation();
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ((Activity) context).finish();
                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), context);
                }
            }

            @Override
            public void onFailure(final Call<SignupBean> call, final Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    /**
     * Sends a new destination for the request. On status "1" the label changes, drop and the
     * drop-off marker move, the map frames them and the pickup marker hides; other statuses show
     * the message and hand the body to checkRequestState.
     */
    private void changeDestination(final String newAddress, LatLng newLocation) {
        // destinationAddress takes the new address before the request, so it holds newAddress
        // whatever the server answers.
        destinationAddress = newAddress;
        objUtils.showGifProgressDialog("Loading...");
        final double newLat = newLocation.latitude, newLng = newLocation.longitude;
        Map<String, String> hashMap = new HashMap<>();
        hashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        hashMap.put(constant.KEY_DRIVER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
        if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
            hashMap.put("user_id", objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        }
        hashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        hashMap.put(constant.KEY_DESTINATION_LAT, "" + newLat);
        hashMap.put(constant.KEY_DESTINATION_LON, "" + newLng);
        hashMap.put(constant.KEY_DESTINATION_ADDRESS, newAddress);
        hashMap.put(constant.KEY_USER_TYPE, "2");
        if (isadminassigned) {
            hashMap.put(constant.KEY_IS_FROM_ADMIN, "1");
        }
        LogUtil.e("<<Params Change Destination Address>> " + hashMap.toString());
        RetroController.getRetroWS(context).changeDestination(hashMap).enqueue(new Callback<StateBean>() {
            @Override
            public void onResponse(final Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    try {
                        if (response.body() != null) {
                            LogUtil.e("<<Change Destination Address>> " + response.body().toString());
                            // The marker is created if none exists yet, for example when the trip
                            // began without a destination.
                            if (response.body().responseStatus.equals("1")) {
                                tvAddress.setText(newAddress);
                                drop = new LatLng(newLat, newLng);
                                if (dropoffMarker != null) {
                                    if (!dropoffMarker.isVisible())
                                        dropoffMarker.setVisible(true);
                                    dropoffMarker.setPosition(new LatLng(newLat, newLng));
                                } else {
                                    dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                }
                                setMapBounds(dropoffMarker);
                                if (pickupMarker != null) {
                                    pickupMarker.setVisible(false);
                                }
                            } else {
                                AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
                                alertDialog.setTitle(R.string.lbl_alert_name);
                                alertDialog.setCancelable(false);
                                alertDialog.setMessage(response.body().message);
                                alertDialog.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });
                                alertDialog.show();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }

            @Override
            public void onFailure(final Call<StateBean> call, final Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    private void changeRequestState(SignupBean bean) {}

    // Great-circle distance in kilometres between the pickup point and the driver's position.
    private void checkDriverRadius(double triplat, double triplong, double startLat, double startLong) {
        // Spherical law of cosines. The dot product is capped at 1.0, since rounding can push it
        // slightly above 1 for almost equal points and acos would then give NaN. Degrees of arc
        // times 60 give nautical miles, times 1.1515 statute miles and times 1.609344 kilometres:
        // an arc of 0.01 degrees gives 0.6 × 1.1515 × 1.609344 ≈ 1.112 km, so that start is
        // refused.
        double isdistance = 0.0;
        double theta = triplong - startLong;
        isdistance = Math.sin(deg2rad(triplat)) * Math.sin(deg2rad(startLat)) + Math.cos(deg2rad(triplat)) * Math.cos(deg2rad(startLat)) * Math.cos(deg2rad(theta));
        isdistance = Math.acos(Math.min(isdistance, 1.0));
        isdistance = (rad2deg(isdistance)) * 60 * 1.1515 * 1.609344;
        LogUtil.e("distonstarttrip" + isdistance);
        // Within 1 km, the current location is geocoded and the trip starts; otherwise the
        // validation message shows.
        if (isdistance < 1) {
            getAddress(true, new LatLng(location.getLatitude(), location.getLongitude()), "start");
        } else {
            objUtils.showOk(getResources().getString(R.string.msg_start_trip_validation));
        }
    }

    // Same distance as above, in metres, checked against the allowed arrival radius.
    private void checkDriverRadiusarrived(double triplat, double triplong, double startLat, double startLong) {
        double isdistance = 0.0;
        double theta = triplong - startLong;
        isdistance = Math.sin(deg2rad(triplat)) * Math.sin(deg2rad(startLat)) + Math.cos(deg2rad(triplat)) * Math.cos(deg2rad(startLat)) * Math.cos(deg2rad(theta));
        isdistance = Math.acos(Math.min(isdistance, 1.0));
        // The extra factor of 1000 gives metres, so an arc of 0.001 degrees is about 111 m. That
        // is compared with the trip_action_radius integer resource.
        isdistance = (rad2deg(isdistance)) * 60 * 1.1515 * 1.609344 * 1000;
        LogUtil.e("distonstarttrip" + isdistance);
        // Inside the radius, arrival is sent only when the network is available.
        if (isdistance < getResources().getInteger(R.integer.trip_action_radius)) {
            if (objUtils.isNetworkAvailable()) {
                callArrivedAPI();
            } else {
                objUtils.networkNotAvailableDialog(context);
            }
        } else {
            objUtils.showOk(getResources().getString(R.string.msg_start_trip_validation));
        }
    }

    /**
     * Continues a start or end once location services are on. isEndTrip true goes to endTrip;
     * false starts the trip, first checking the 1 km pickup radius when nearbyvalidation is "1".
     * With no fix yet it only asks the host for location updates, so the driver taps again; with
     * services off, displayLocationSettingsRequest asks to turn them on.
     */
    private void checkForLocationEnable(boolean isEndTrip) {
        if (objUtils.isLocationEnable()) {
            if (isEndTrip)
                endTrip();
            else if (location != null) {
                if (nearbyvalidation != null && nearbyvalidation.equalsIgnoreCase("1"))
                    checkDriverRadius(distpiclat, distpiclong, location.getLatitude(), location.getLongitude());
                else
                    getAddress(true, new LatLng(location.getLatitude(), location.getLongitude()), "start");
            } else
                startLocationUpdates();
        } else
            displayLocationSettingsRequest(context, isEndTrip);
    }

    /**
     * Both fine and coarse permission must be granted for this to return true.
     */
    private boolean checkForLocationPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The flag is passed on as isEndTrip: true from the end-trip confirmation, false from start,
     * passcode, settings-return and retry paths. When a permission is missing, only the request is
     * made; onRequestPermissionsResult then only enables the map's location layer, so the driver
     * repeats the action.
     */
    private void checkForPermissions(boolean is_arriving_clicked) {
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) &&
                (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            checkForLocationEnable(is_arriving_clicked);
        } else {
            requestPermissions();
        }
    }

    /**
     * Brings the screen in line with the state the server reports after a failed action. Accepted
     * rebuilds rider info and markers for the way to the pickup. Arrived rebuilds the start-trip
     * stage from the cached stateBean. Started shows the end-trip stage and starts distance
     * tracking. Ended resets tracking and opens the summary. Rejected, either cancellation and
     * timeout stop socket updates and return to the main screen with a cleared task. Exceptions,
     * including a null bean, are caught and logged.
     */
    private void checkRequestState(StateBean bean) {

        try {

            String responseStatus = bean.responseStatus;
            String message = bean.message;

            if (responseStatus.equals(Constant.STATUS_REQUEST_ACCEPTED)) {

                // The pickup address is shown only while the arrive button is visible.
                if (tvArrived.getVisibility() == View.VISIBLE) {
                    tvAddress.setText(bean.getPickupAddress());
                }
                destinationAddress = bean.getDestinationAddress();
                if (getArguments() != null && getArguments().containsKey(constant.KEY_ARRIVING)) {
                    if (!TextUtils.isEmpty(destinationAddress) && !destinationAddress.equals("")) {
                        if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                            if (destinationList != null) {
                                tvAddress.setText(destinationList.get(0).getAddressLine1());
                            } else {
                                tvAddress.setText(destinationAddress);
                            }
                        } else {
                            tvAddress.setText(getString(R.string.msg_start_trip_for_destination));
                        }
                    } else {
                        tvAddress.setText(getResources().getString(R.string.lbl_set_destination));
                    }
                } else if (getArguments() != null && getArguments().containsKey(constant.KEY_START_TRIP)) {
                    if (!TextUtils.isEmpty(destinationAddress) && !(destinationAddress.equals(""))) {
                        if (destinationList != null) {
                            tvAddress.setText(destinationList.get(0).getAddressLine1());
                        } else {
                            tvAddress.setText(destinationAddress);
                        }
                    } else {
                        tvAddress.setText(getResources().getString(R.string.lbl_destination_not_selected));
                    }
                }

                mobile = bean.getMobile();
                riderName = bean.getRiderName();
                riderImage = bean.getImage();

                LogUtil.e("Rider Name" + riderName);
                setCustomerNameText(riderName);
                setCustomerImage(riderImage);

                googleMap.clear();
                // Missing pickup coordinates stay 0.0, so pick can be (0,0), which setMapBounds
                // leaves out of the bounds.
                Double pickUpLat = 0.0, pickUpLong = 0.0, dropOffLat, dropOffLong;
                if (bean.getPickup().getPickupLatitude() != null && !bean.getPickup().getPickupLatitude().equals("") && bean.getPickup().getPickupLongitude() != null && !bean.getPickup().getPickupLongitude().equals("")) {
                    pickUpLat = Double.parseDouble(bean.getPickup().getPickupLatitude());
                    pickUpLong = Double.parseDouble(bean.getPickup().getPickupLongitude());
                    LogUtil.e("pickupLat" + pickUpLat + "pickuplong" + pickUpLong);
                }
                pick = new LatLng(pickUpLat, pickUpLong);

                pickupPlaceId = bean.getPickupPlaceId();

                // With a drop-off, both markers are added. Without one, drop becomes (0,0) and
                // only the pickup marker is added, so dropoffMarker keeps its earlier value.
                if (bean.getDropoff().getDropoffLatitude() != null && !bean.getDropoff().getDropoffLatitude().equals("")
                        && bean.getDropoff().getDropoffLongitude() != null && !bean.getDropoff().getDropoffLongitude().equals("")) {
                    dropOffLat = Double.parseDouble(bean.getDropoff().getDropoffLatitude());
                    dropOffLong = Double.parseDouble(bean.getDropoff().getDropoffLongitude());
                    LogUtil.e("dropOffLat" + dropOffLat + "dropOfflong" + dropOffLong);
                    drop = new LatLng(dropOffLat, dropOffLong);

                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));

                    dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                } else {
                    drop = new LatLng(dropOffLat = 0.0, dropOffLong = 0.0);
                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                }

                // App.is_arrived chooses which marker is visible and framed.
                if (App.getApp().is_arrived) {
                    pickupMarker.setVisible(false);
                    dropoffMarker.setVisible(true);
                    setMapBounds(dropoffMarker);
                } else {
                    pickupMarker.setVisible(true);
                    dropoffMarker.setVisible(false);
                    setMapBounds(pickupMarker);
                }


            } else if (responseStatus.equals(Constant.STATUS_DRIVER_ARRIVED)) {
                try {
                    if (stateBean != null) {
                        if (tvArrived.getVisibility() == View.VISIBLE) {
                            tvAddress.setText(stateBean.getPickupAddress());
                        }
                        destinationAddress = stateBean.getDestinationAddress();
                        if (getArguments() != null && getArguments().containsKey(constant.KEY_ARRIVING)) {
                            if (!TextUtils.isEmpty(destinationAddress) && !destinationAddress.equals("")) {
                                if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                    if (destinationList != null) {
                                        tvAddress.setText(destinationList.get(0).getAddressLine1());
                                    } else {
                                        tvAddress.setText(destinationAddress);
                                    }
                                } else {
                                    tvAddress.setText(getString(R.string.msg_start_trip_for_destination));
                                }
                            } else {
                                tvAddress.setText(getResources().getString(R.string.lbl_set_destination));
                            }
                        } else if (getArguments() != null && getArguments().containsKey(constant.KEY_START_TRIP)) {
                            if (!TextUtils.isEmpty(destinationAddress) && !(destinationAddress.equals(""))) {
                                if (destinationList != null) {
                                    tvAddress.setText(destinationList.get(0).getAddressLine1());
                                } else {
                                    tvAddress.setText(destinationAddress);
                                }
                            } else {
                                tvAddress.setText(getResources().getString(R.string.lbl_destination_not_selected));
                            }
                        }
                        mobile = stateBean.getMobile();
                        riderName = stateBean.getRiderName();
                        riderImage = stateBean.getImage();

                        LogUtil.e("Rider Name" + riderName);
                        setCustomerNameText(riderName);
                        setCustomerImage(riderImage);
                        googleMap.clear();
                        Double pickUpLat = 0.0, pickUpLong = 0.0, dropOffLat, dropOffLong;
                        if (stateBean.getPickup().getPickupLatitude() != null && !stateBean.getPickup().getPickupLatitude().equals("") && stateBean.getPickup().getPickupLongitude() != null && !stateBean.getPickup().getPickupLongitude().equals("")) {
                            pickUpLat = Double.parseDouble(stateBean.getPickup().getPickupLatitude());
                            pickUpLong = Double.parseDouble(stateBean.getPickup().getPickupLongitude());
                            LogUtil.e("pickupLat" + pickUpLat + "pickuplong" + pickUpLong);
                        }
                        pick = new LatLng(pickUpLat, pickUpLong);
                        pickupPlaceId = stateBean.getPickupPlaceId();
                        if (stateBean.getDropoff().getDropoffLatitude() != null && !stateBean.getDropoff().getDropoffLatitude().equals("") && stateBean.getDropoff().getDropoffLongitude() != null && !stateBean.getDropoff().getDropoffLongitude().equals("")) {
                            dropOffLat = Double.parseDouble(stateBean.getDropoff().getDropoffLatitude());
                            dropOffLong = Double.parseDouble(stateBean.getDropoff().getDropoffLongitude());
                            LogUtil.e("dropOffLat" + dropOffLat + "dropOfflong" + dropOffLong);
                            drop = new LatLng(dropOffLat, dropOffLong);
                            pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                            dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                        } else {
                            drop = new LatLng(dropOffLat = 0.0, dropOffLong = 0.0);
                            pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                        }
                        if (App.getApp().is_arrived) {
                            pickupMarker.setVisible(false);
                            dropoffMarker.setVisible(true);
                            setMapBounds(dropoffMarker);
                        } else {
                            pickupMarker.setVisible(true);
                            dropoffMarker.setVisible(false);
                            setMapBounds(pickupMarker);
                        }


                        // The screen then switches to the start-trip stage, as after a successful
                        // arrival call.
                        tvArrived.setVisibility(View.GONE);
                        llStartTrip.setVisibility(View.VISIBLE);
                        if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                            imgEdit.setVisibility(View.VISIBLE);
                        } else {
                            imgEdit.setVisibility(View.GONE);
                        }
                        llEndTrip.setVisibility(View.GONE);
                        manageSosVisibility(View.GONE);

                        objSessionManager.setBooleanDetail("is_arrived", true);
                        try {
                            pickupMarker.setVisible(false);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else {
                        callArrivingScreenAPI();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (responseStatus.equals(Constant.STATUS_TRIP_STARTED)) {
                // TextUtils.isEmpty already covers null and empty, so the length test adds nothing
                // further.
                if (!TextUtils.isEmpty(destinationAddress) && destinationAddress.length() > 0) {
                    if (destinationList != null) {
                        tvAddress.setText(destinationList.get(0).getAddressLine1());
                    } else {
                        tvAddress.setText(destinationAddress);
                    }
                } else {
                    tvAddress.setText(getResources().getString(R.string.lbl_destination_not_selected));
                }
                tvArrived.setVisibility(View.GONE);
                llStartTrip.setVisibility(View.GONE);
                if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip)) {
                    imgEdit.setVisibility(View.GONE);
                }
                // The end-trip stage appears, and the request id is marked for sending with
                // location updates.
                llEndTrip.setVisibility(View.VISIBLE);
                manageSosVisibility(View.VISIBLE);
                App.getApp().setSendRequestId(true);
                // Dropoff is shown, and the map fitted to it, only if a dropoff marker exists.
                if (dropoffMarker != null) {
                    dropoffMarker.setVisible(true);
                    pickupMarker.setVisible(false);
                    setMapBounds(dropoffMarker);
                }
                isstarttrip = true;
                setCustomerNameAccessibility(true);

                // The unit is reduced to one letter. Any value starting with "k" in any case gives
                // "K", anything else gives "M". For example, "KM" gives "K" and "miles" gives "M".
                String distanceMeasurement = bean.getDistanceMeasurement().toLowerCase();
                distanceMeasurement = distanceMeasurement.startsWith("k") ? "K" : "M";
                startDistanceTimer(distanceMeasurement);
            } else if (responseStatus.equals(Constant.STATUS_TRIP_ENDED)) {
                // Same reset as a successful end: App's distance tracking stops and the saved
                // distance and hold time are cleared before the summary opens.
                App.getApp().setSendRequestId(false);
                App.getApp().setCalculateDistance(false);
                App.getApp().setDistancekm(0.0d);
                App.getApp().setUnit("");
                App.getApp().setFirstTime(false);
                stopServiceCall();
                objSessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "");
                objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, "");
                Intent intent = new Intent(context, TripSummaryActivity.class);
                intent.putExtra(constant.KEY_SUMMARY_DATA, "");
                intent.putExtra(constant.KEY_PICKUP, bean.getPickupAddress());
                intent.putExtra(constant.KEY_DROPOFF, bean.getDestinationAddress());
                intent.putExtra(constant.KEY_FARE, bean.getActualPayment());

                intent.putExtra(constant.KEY_BEFORE_TAX, bean.getBeforetax());
                intent.putExtra(constant.KEY_CUTOFF, bean.getCutoff());

                intent.putExtra(constant.KEY_PAYMENT_TYPE, bean.getPaymentType());
                intent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, bean.getPaymentTypeUniqueId());
                intent.putExtra(constant.KEY_RIDER_IMAGE, bean.getRiderImage());
                intent.putExtra(constant.KEY_RIDER_NAME, bean.getRiderName());
                intent.putExtra(constant.KEY_IS_PROMOTION, bean.getIsPromotion());
                intent.putExtra(constant.KEY_PROMO_CODE_DESCRIPTION, bean.getPromoCodeDescription());
                intent.putExtra(constant.KEY_ALLOW_FEEDBACKS, bean.getAllowfeedbacks());
                intent.putExtra(constant.KEY_FEEDBACK_FIELD_REQUIRED, bean.getFeedbackfieldrequired());
                intent.putExtra(constant.KEY_FEEDBACK_REASON_LIST, (Serializable) bean.getFeedbackreasonsList());
                intent.putExtra(constant.KEY_PENDING_DUE_AMOUNT, bean.getPendingDueAmount());
                intent.putExtra(constant.KEY_APP_STATUS_DATA, bean);
                if (isadminassigned)
                    intent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, isadminassigned);
                // For ride share the trip path is kept; otherwise location updates stop and the
                // path is deleted.
                if (isRideShare)
                    intent.putExtra(constant.KEY_IS_RIDE_SHARE, isRideShare);
                else {
                    stopLocationUpdates();
                    deleteTripPathData();
                }
                App.getApp().is_arrived = false;

                if (bean.getCountryCurrency() != null) {
                    intent.putExtra(constant.KEY_CURRENCY, bean.getCountryCurrency());
                } else {
                    intent.putExtra(constant.KEY_CURRENCY, "null");
                    LogUtil.e("Currency is null");
                }

                startActivity(intent);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_TRIP_REJECTED)) {
                // Each of these four states stops socket updates and returns to the main screen
                // with a cleared task.
                stopServiceCall();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_DRIVER_CANCELLED_THE_TRIP)) {
                stopServiceCall();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_REQUEST_TIME_OUT)) {
                stopServiceCall();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_USER_CANCELLED_THE_TRIP)) {
                stopServiceCall();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks the server whether the new destination is within service range for the current pickup
     * before changing it. pick must be set, since its coordinates are read directly. Status "1"
     * continues to changeDestination; any other status shows the message and keeps the old
     * destination.
     */
    private void checkServiceRange(final String placeId, final String address, final LatLng destination) {
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_validating));
        final Map<String, String> params = new HashMap<>();
        params.put(constant.KEY_PICKUP_LATITUDE, pick.latitude + "");
        params.put(constant.KEY_PICKUP_LONGITUDE, pick.longitude + "");
        params.put(constant.KEY_DROPOFF_LATITUDE, destination.latitude + "");
        params.put(constant.KEY_DROPOFF_LONGITUDE, destination.longitude + "");
        params.put(constant.KEY_PICKUP_PLACEID, pickupPlaceId + "");
        params.put(constant.KEY_DROPOFF_PLACE_ID, placeId);
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        if (isadminassigned)
            params.put(constant.KEY_IS_FROM_ADMIN, "1");
        LogUtil.e("<<PARAMS SERVICE RANGE>> " + params.toString());
        Call<ResponseBean> loginCall = RetroController.getRetroWS(context).checkRange(params);
        loginCall.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                objUtils.hideGifProgressDialog();

                if (response.code() == 200) {
                    try {
                        if (response.body() != null) {
                            LogUtil.e("<<SERVICE RANGE>> " + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                changeDestination(address, destination);
                            } else {
                                objUtils.showOk(response.body().message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });

    }

    /**
     * With is_to_allow_message_in_contact set, a dialog offers calling or texting the rider;
     * otherwise it goes straight to calling. The SMS option opens an "sms:" URI with the stored
     * mobile number.
     */
    private void contactRider() {
        if (getResources().getBoolean(R.bool.is_to_allow_message_in_contact)) {
            new android.support.v7.app.AlertDialog.Builder(context).setIcon(R.mipmap.ic_launcher).setTitle(getString(R.string.lbl_alert_name)).setMessage(String.format(Locale.ENGLISH, getString(R.string.msg_contact), riderName)).setPositiveButton(
                    getString(R.string.lbl_call), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            callRider();
                        }
                    }).setNegativeButton(
                    getString(R.string.lbl_message), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                            Intent smsIntent = new Intent(Intent.ACTION_VIEW);
                            smsIntent.setData(Uri.parse(String.format(Locale.ENGLISH, "%s%s", "sms:", mobile)));
                            startActivity(smsIntent);
                        }
                    }).create().show();
        } else {
            callRider();
        }
    }

    /**
     * Degrees to radians; 180 gives π.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * Removes every stored trip-path row from dbTrip.
     */
    private void deleteTripPathData() {
        databasehelper.deleteAllLatLong(dbTrip);
        getTripPath();
    }

    //Display the Location setting dialog.
    private void displayLocationSettingsRequest(final Context context, boolean isLocationShow) {
        // A high-accuracy request with a 60 s interval and a 30 s fastest interval, used here only
        // to check whether the device settings satisfy it.
        com.google.android.gms.location.LocationRequest mLocationRequestHighAccuracy = com.google.android.gms.location.LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequestHighAccuracy.setInterval(60000);
        mLocationRequestHighAccuracy.setFastestInterval(30 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy);

        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        SettingsClient client = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location locatins) {
                            }
                        });
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Only a resolvable failure shows the system dialog. Its result returns with
                // REQUEST_CHECK_SETTINGS, which onActivityResult handles by calling
                // checkForLocationEnable(false); other failures are ignored.
                if (exception instanceof ResolvableApiException) {
                    ResolvableApiException
                            resolvable = (ResolvableApiException) exception;
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same formula as the radius checks. It returns statute miles unless unit is "K", multiplied
     * by 1.609344 for kilometres, or "N", multiplied by 0.8684. The ride-share rows pass "K": two
     * points 0.005 degrees of arc apart give 0.3 × 1.1515 × 1.609344 ≈ 0.556 km, just over the 0.5
     * km limit.
     */
    private double distanceCalculation(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;

        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(Math.min(dist, 1.0));
        dist = rad2deg(dist);
        dist = dist * 60 * 1.1515;
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }
        LogUtil.e("dist" + dist);
        return (dist);
    }

    /*
     * Method to Display Polyline
     */

    private void drawPolyLine(List<LatLng> route) {
        // Adding route on the map
        PolylineOptions polyLineOptions = new PolylineOptions();
        // Route style: fixed width, tint colour, geodesic segments.
        polyLineOptions.width(Constant.POLY_LINE_WIDTH);
        polyLineOptions.color(getResources().getColor(R.color.tint_color));
        polyLineOptions.geodesic(true);
        for (int i = 0; i < route.size(); i++) {
            polyLineOptions.add(route.get(i));
        }
        // The drawn polyline's points become route, which onLocationUpdate checks the driver
        // against for deviation. Each call adds a new polyline; earlier ones remain unless
        // googleMap.clear() ran before.
        Polyline polyline = googleMap.addPolyline(polyLineOptions);
        List<LatLng> latLngs = polyline.getPoints();
        this.route = latLngs;
    }

    /**
     * Converts the held time to seconds and, when a location is known, geocodes it so getAddress
     * can finish the trip with "end". For example, previousTime "01:02:03" gives 3600 + 120 + 3 =
     * 3723 seconds. Without a location nothing is sent and no message shows.
     */
    private void endTrip() {
        // previousTime is "hours:minutes:seconds"; add it to holdTime in seconds
        String time[] = previousTime.split(":");
        // Reset before summing so that a repeated end attempt does not stack onto the previous total.
        holdTime = 0;

        LogUtil.e("previousTime[]" + previousTime);
        if (time[0] != null && time.length > 0) {

            int hourToSec = Integer.parseInt(time[0]) * 60 * 60;
            holdTime += hourToSec;
        }
        if (time[1] != null && time.length > 0) {

            int MinToSec = Integer.parseInt(time[1]) * 60;
            holdTime += MinToSec;
        }
        if (time[2] != null && time.length > 0) {

            int second = Integer.parseInt(time[2]);
            holdTime += second;
        }

        // Any running timer is cancelled before the end request is prepared.
        if (timer != null) {
            timer.cancel();
        }

        if (location != null) {
            objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));

            if (location != null) {
                getAddress(true, new LatLng(location.getLatitude(), location.getLongitude()), "end");
            } else {
                startLocationUpdates();
            }
        }
    }

    /*
     *   call api for get address title from latitude longitude(lat,log to address Api)
     */
    private void getAddress(boolean isShowProgress, final LatLng center, final String tripStatus) {
        // Geocodes center with the web geocoding service on a background AsyncTask, then continues
        // the step named by tripStatus. "start" calls callStartTripAPI and "end" opens the toll
        // dialog or calls callEndTripAPI; other values only update addressTitle, the country and
        // subLocality.
        if (isShowProgress)
            objUtils.showUnCancellableGifProgressDialog(context, "", getResources().getString(R.string.lbl_loading));

        if (center != null) {
            // The base URL comes from the "milador.google.url" system property, with the Google
            // Maps API host as the default. Results are requested in English with the key from the
            // API_KEY string resource.
            String url = System.getProperty("milador.google.url", "https://maps.googleapis.com") + "/maps/api/geocode/json?" + "latlng=" + center.latitude + "," + center.longitude + "&sensor=true" + "&key=" + getString(R.string.API_KEY) + "&language=" + "en";

            CallApiByAsyncWithFailure callApi = new CallApiByAsyncWithFailure(url, null, null, new ApiCompleteCallback() {
                @Override
                public void onComplete(String response) {
                    LogUtil.d("<<getAddress>>" + response);

                    // The progress dialog closes before parsing, so a parse failure leaves no
                    // dialog open and only logs.
                    objUtils.hideGifProgressDialog();

                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            JSONArray addressArr = jsonObj.getJSONArray(constant.KEY_RESULTS);

                            if (addressArr.length() > 0) {

                                // Only the first result is used for the title and address
                                // components.
                                JSONObject addressJsonObj = addressArr.getJSONObject(0);
                                addressTitle = addressJsonObj.getString(constant.KEY_FORMATTED_ADDRESS);
                                JSONArray address_components = addressJsonObj.getJSONArray(constant.KEY_ADDRESS_COMPONENTS);
                                for (int i = 0; i < address_components.length(); i++) {
                                    JSONObject addressComponent = address_components.getJSONObject(i);
                                    JSONArray address_component_type = addressComponent.getJSONArray(constant.KEY_TYPES);
                                    for (int j = 0; j < address_component_type.length(); j++) {
                                        if (address_component_type.getString(j).equals(constant.KEY_COUNTRY)) {
                                            // The country's short name is saved in the session
                                            // under KEY_COUNTRY.
                                            objSessionManager.setStringDetail(constant.KEY_COUNTRY, addressComponent.getString(constant.KEY_SHORT_NAME));
                                        }

                                        if (address_component_type.getString(j).equals(constant.KEY_SUB_LOCALITY_LEVEL_1)) {
                                            subLocality = addressComponent.getString(constant.KEY_SHORT_NAME);
                                        }
                                    }
                                }
                            }

                            if (subLocality == null)
                                subLocality = "";

                            if (distancekm == null) {
                                distancekm = 0d;
                            }

                            // Both "start" branches call callStartTripAPI, passing isRideShare as
                            // the ride-share flag.
                            if (tripStatus.equalsIgnoreCase("start")) {
                                LogUtil.e("Address title" + addressTitle);
                                if (!isRideShare) {
                                    callStartTripAPI(addressTitle, false);
                                } else {
                                    callStartTripAPI(addressTitle, true);
                                }
                            } else if (tripStatus.equalsIgnoreCase("end")) {
                                LogUtil.e("Address title" + addressTitle);
                                // With is_tool_enabled set, the driver first chooses tolls in
                                // showtollDialog, which then calls callEndTripAPI.
                                if (getResources().getBoolean(R.bool.is_tool_enabled)) {
                                    showtollDialog(addressTitle, subLocality);

                                } else {
                                    if (isRideShare) {
                                        // A ride-share end also stores the current point as a
                                        // final path row with distance 0.
                                        App.getApp().insertRideShareTripPathToDB(location.getLatitude(), location.getLongitude(), 0d);
                                        callEndTripAPI(addressTitle, subLocality, true);
                                    } else {
                                        callEndTripAPI(addressTitle, subLocality, false);
                                    }
                                }
                            }


                            LogUtil.e("pickup" + center.latitude + "drop off" + center.longitude);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new ApiFailureCallback() {
                @Override
                public void onFailure(String reason) {
                    // Any failure closes the dialog and shows the cannot-reach-server message.
                    objUtils.hideGifProgressDialog();
                    objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                }
            });
            // The thread-pool executor lets this lookup run alongside other AsyncTasks instead of
            // waiting on the default serial executor.
            callApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Trip path with accuracy values, serialised by DBHelper from dbTrip.
     */
    private String getTripPathWithAccuracy() {
        return databasehelper.getAllLatLongWithAccuracy(dbTrip);
    }

    private String getTripPath() {
        return databasehelper.getAllLatLong(dbTrip);
    }

    private String getCarPoolTripPath() {
        return carPoolDBHelper.getAllLatLong(dbCarPoolTrip);
    }

    /**
     * SOS starts here. The emergency contact list is fetched first, and callSosAPI runs only when
     * it has at least one entry; otherwise a no-contact message shows. A status other than "1"
     * ends silently.
     */
    private void getContacts() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

        LogUtil.e(TAG + "REQUEST PARAM " + "getContacts" + map.toString());

        Call<ContactBean> call = RetroController.getRetroWS(context).getEmergencyContacts(map);
        call.enqueue(new Callback<ContactBean>() {

            @Override
            public void onFailure(Call<ContactBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
            }

            @Override
            public void onResponse(Call<ContactBean> call,
                                   Response<ContactBean> response) {
                objUtils.hideGifProgressDialog();

                try {
                    if (response.code() == 200) {
                        if (response.body() == null)
                            return;

                        LogUtil.e(TAG + "RESPONSE PARAM " + "getContacts" + response.body().toString());

                        if (!response.body().responseStatus.equals("1")) {
                            return;
                        }

                        List<ContactBean> arrcontactbean = new ArrayList<>();
                        if (response.body().getContactBeanList() != null && response.body().getContactBeanList().size() > 0) {

                            callSosAPI();

                        } else {
                            objUtils.showOk(getString(R.string.lbl_no_contact));
                        }

                    } else if (response.code() == 401) {
                        objUtils.showOk(response.message());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
                }
            }
        });

    }

    /**
     * Fetches the last known location and passes it through onLocationUpdate, which stores it and
     * runs the route-deviation check. It returns early only when both permissions are missing, and
     * a null result replaces the stored location.
     */
    private void getMap() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location1) {
                        LogUtil.e("location" + location1);
                        location = location1;
                        onLocationUpdate(location);
                    }
                });
    }

    /**
     * Derives a counter from the saved "km" and "min" values: meterValue = km / 500, kmValue = min
     * / meterValue, counter = kmValue × min / 2. With km "2000" and min "10" that is 4, 2.5 and
     * 12.5, which DecimalFormat's half-even rounding turns into 12. A saved km of 0 gives an
     * infinite counter whose text parseInt cannot read, so it throws.
     */
    private void getPushCount() {
        final double distance = Double.valueOf(objSessionManager.getStringDetail("km"));
        final double t = Double.valueOf(objSessionManager.getStringDetail("min"));
        double meterValue = distance / 500.0;
        double kmValue = t / meterValue;
        double counter = (kmValue * t) / 2;
        DecimalFormat df = new DecimalFormat("#");
        LogUtil.e("counter" + df.format(counter));
        LogUtil.e(" meter : " + distance + " min : " + t + " meterValue : " + meterValue + " kmValue : " + kmValue + " counter : " + df.format(counter));
        objSessionManager.setIntDetail("counter", Integer.parseInt(df.format(counter)));
    }

    /**
     * Loads the toll list for the toll dialog into tolls and attaches tollAdapter. A response with
     * no tolls leaves the previous list and its check marks in place.
     */
    private void getTolls(final boolean isToShowProgress) {
        if (isToShowProgress)
            objUtils.showUnCancellableGifProgressDialog(context, null, context.getString(R.string.lbl_loading));
        HashMap<String, String> params = new HashMap<>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());

        Call<TollData> call = RetroController.getRetroWS(context).getTollData(params);
        call.enqueue(new Callback<TollData>() {

            @Override
            public void onFailure(Call<TollData> call, Throwable t) {
                // When checkCause accepts the failure, the request is retried without a progress
                // dialog.
                if (objUtils.checkCause(t))
                    getTolls(false);
            }

            @Override
            public void onResponse(Call<TollData> call, Response<TollData> response) {
                if (isToShowProgress)
                    objUtils.hideGifProgressDialog();
                if (response.body() != null) {
                    if (response.body().getResponseStatus().equals("1") && response.body().getTollList() != null && response.body().getTollList().size() > 0) {
                        tolls = response.body().getTollList();
                        lvToll.setAdapter(tollAdapter);
                    }
                } else if (response.code() == 401) {
                    pgloader.setVisibility(View.GONE);

                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });

    }

    /**
     * Binds the views and sets the starting stage from the fragment arguments. It runs once, from
     * the first onLocationUpdate, so the controls are unbound before that. Each state key saves
     * ids and sets control visibility, and then the arriving-screen or ride-share data is loaded.
     */
    private void initControl() {
        tvSos = onTripView.findViewById(R.id.tvSos);
        tvSos.setOnClickListener(this);

        // The admin, trip-started and ride-share flags are read first, since the steps below
        // depend on them.
        Bundle mBundle = getArguments();
        if (mBundle != null) {
            if (mBundle.containsKey(constant.KEY_ADMIN_ASSIGNED_FLAG)) {
                isadminassigned = mBundle.getBoolean(constant.KEY_ADMIN_ASSIGNED_FLAG, false);
            }
            if (mBundle.containsKey(Constant.STATUS_TRIP_STARTED_FLAG)) {
                isstarttripflaged = mBundle.getBoolean(Constant.STATUS_TRIP_STARTED_FLAG, false);
            }
            if (mBundle.containsKey(constant.KEY_IS_RIDE_SHARE)) {
                isRideShare = mBundle.getBoolean(constant.KEY_IS_RIDE_SHARE, false);
            }
        }

        dividerEndTrip = onTripView.findViewById(R.id.dividerEndTrip);
        imgEdit = onTripView.findViewById(R.id.imgEdit);
        imgEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The edit button stays disabled until onActivityResult re-enables it, so a second
                // tap cannot open another search; the pressed image shows for 300 ms.
                imgEdit.setClickable(false);
                imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.pencil_72));

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.pencil));

                        Intent mIntent = null;
                        try {
                            // Full-screen place autocomplete; its result arrives in
                            // onActivityResult with request code 1.
                            mIntent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).build((Activity) context);
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        }
                        // Returns the destination address
                        startActivityForResult(mIntent, 1);
                    }
                }, 300);
            }
        });

        tvAddress = onTripView.findViewById(R.id.tvAddress);

        locationRequestDialog = new AlertDialog.Builder(context).setIcon(getResources().getDrawable(R.mipmap.ic_launcher)).setTitle(getString(R.string.lbl_alert_name)).setMessage(getString(R.string.lbl_location_setting)).setPositiveButton(getString(R.string.lbl_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface aDialog, int id) {
                Intent aintent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivityForResult(aintent, LOCATION_REQUEST_CODE);
            }
        }).create();
        locationRequestDialog.setCancelable(false);

        llStartTrip = onTripView.findViewById(R.id.llStartTrip);
        llEndTrip = onTripView.findViewById(R.id.llEndTrip);
        llNavigation = onTripView.findViewById(R.id.llNavigation);
        llRideShare = onTripView.findViewById(R.id.llRideShare);
        llpayment = onTripView.findViewById(R.id.llpayment);
        lvRideShare = onTripView.findViewById(R.id.lvRideShare);
        frametimer = onTripView.findViewById(R.id.frametimer);

        tvPaymentType = onTripView.findViewById(R.id.tvPaymentType);
        tvCarType = onTripView.findViewById(R.id.tvCarType);

        tvcall = onTripView.findViewById(R.id.tvcall);
        tvcall.setOnClickListener(this);

        tvArrived = onTripView.findViewById(R.id.tvArrived);
        tvArrived.setOnClickListener(this);

        tvFinishTrip = onTripView.findViewById(R.id.tvFinishTrip);
        tvFinishTrip.setOnClickListener(this);
        tvCarpoolCancelTrip = onTripView.findViewById(R.id.tvCarpoolCancelTrip);
        tvCarpoolCancelTrip.setOnClickListener(this);

        tvTimer = onTripView.findViewById(R.id.tvTimer);
        tvTimer.setVisibility(View.GONE);

        if (riderName != null) {
            if (isRideShare) {
                setCustomerNameVisibility(View.GONE);
                setCustomerNameText("");
            } else {
                setCustomerNameVisibility(View.VISIBLE);
                setCustomerNameText(riderName);
                setCustomerImage(riderImage);
            }
        }

        tvUnHoldTrip = onTripView.findViewById(R.id.tvUnHoldTrip);
        tvUnHoldTrip.setOnClickListener(this);

        imgCompass = onTripView.findViewById(R.id.imgCompass);
        imgCompass.setOnClickListener(this);

        imgCurrentLocation = onTripView.findViewById(R.id.imgCurrentLocation);
        imgCurrentLocation.setOnClickListener(this);

        tvCallRider = onTripView.findViewById(R.id.tvCallRider);
        tvCallRider.setOnClickListener(this);

        final MyTextView tvStartTrip = onTripView.findViewById(R.id.tvStartTrip);
        tvStartTrip.setOnClickListener(this);

        final MyTextView tvEndTrip = onTripView.findViewById(R.id.tvEndTrip);
        tvEndTrip.setOnClickListener(this);

        final MyTextView tvHoldTrip = onTripView.findViewById(R.id.tvHoldTrip);
        tvHoldTrip.setOnClickListener(this);

        // For the organization key ID5A2 the hold button and its divider are hidden; other keys
        // show them.
        if(getResources().getString(R.string.organization_key).equalsIgnoreCase("ID5A2")) {
            tvHoldTrip.setVisibility(View.GONE);
            dividerEndTrip.setVisibility(View.GONE);
        } else {
            tvHoldTrip.setVisibility(View.VISIBLE);
            dividerEndTrip.setVisibility(View.VISIBLE);
        }

        // With is_payment_type_enable set, the saved payment type and car type show after a colon.
        if(getResources().getBoolean(R.bool.is_payment_type_enable)){
            llpayment.setVisibility(View.VISIBLE);
            tvPaymentType.setText(": " + objSessionManager.getStringDetail(constant.KEY_PAYMENTTYPE));
            tvCarType.setText(": " + objSessionManager.getStringDetail(constant.KEY_CAR_TYPE));
        }else {
            llpayment.setVisibility(View.GONE);
        }

        if(isRideShare) {
            tvArrived.setVisibility(View.GONE);
        } else {
            tvArrived.setVisibility(View.VISIBLE);
        }

        Bundle bundle = getArguments();
        if (bundle != null) {
            // Trip already started: the ids are saved to the session for later requests, the
            // end-trip stage shows, and distance tracking starts in kilometres.
            if (bundle.containsKey(constant.KEY_START_TRIP)) {
                AppStatusBean startTripBean = (AppStatusBean) bundle.getSerializable(constant.KEY_START_TRIP);
                isstarttrip = true;
                LogUtil.e("<<Status>>KEY_START_TRIP" + startTripBean.getStatecode());
                String riderName = startTripBean.getUserData().getName();
                objSessionManager.setStringDetail(constant.KEY_RIDER_ID, startTripBean.getUserId());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, startTripBean.getRequestId());
                objSessionManager.setStringDetail(constant.KEY_CAR_ID, startTripBean.getCarId());
                LogUtil.e("KEY_START_TRIPNAME : " + startTripBean.getUserData().getName() + "User Id : " + startTripBean.getUserId() + "Request Id : " + startTripBean.getRequestId() + "Car Id : " + startTripBean.getCarId());
                tvArrived.setVisibility(View.GONE);
                llStartTrip.setVisibility(View.GONE);

                if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip)) {
                    imgEdit.setVisibility(View.GONE);
                } else {
                    imgEdit.setVisibility(View.VISIBLE);
                }

                llNavigation.setVisibility(View.VISIBLE);
                llEndTrip.setVisibility(View.VISIBLE);
                manageSosVisibility(View.VISIBLE);
                if (startTripBean != null) {
                    startDistanceTimer("K");
                }
            } else if (bundle.containsKey(constant.KEY_ARRIVING)) {
                AppStatusBean arrivingBean = (AppStatusBean) bundle.getSerializable(constant.KEY_ARRIVING);
                LogUtil.e("<<Status>>KEY_ARRIVING" + arrivingBean.getStatecode());
                objSessionManager.setStringDetail(constant.KEY_RIDER_ID, arrivingBean.getUserId());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, arrivingBean.getRequestId());
                objSessionManager.setStringDetail(constant.KEY_CAR_ID, arrivingBean.getCarId());
                LogUtil.e("<<Status>> KEY_ARRIVINGNAME : " + arrivingBean.getUserData().getName() + "User Id : " + arrivingBean.getUserId() + "Request Id : " + arrivingBean.getRequestId() + "Car Id : " + arrivingBean.getCarId());
                if (arrivingBean.getDestinationAddress() != null) {
                    destinationAddress = arrivingBean.getDestinationAddress();
                }
                llNavigation.setVisibility(View.VISIBLE);
                tvArrived.setVisibility(View.GONE);
                llStartTrip.setVisibility(View.VISIBLE);
                if(getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                    imgEdit.setVisibility(View.GONE);
                } else {
                    imgEdit.setVisibility(View.VISIBLE);
                }
                llEndTrip.setVisibility(View.GONE);
                manageSosVisibility(View.GONE);
            } else if (bundle.containsKey(constant.KEY_REQEST_ACCEPT)) {
                AppStatusBean acceptBean = (AppStatusBean) bundle.getSerializable(constant.KEY_REQEST_ACCEPT);
                LogUtil.e("<<Status>>KEY_REQUEST_ACCEPT" + acceptBean.getStatecode());
                String riderName = acceptBean.getUserData().getName();
                objSessionManager.setStringDetail(constant.KEY_RIDER_ID, acceptBean.getUserId());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, acceptBean.getRequestId());
                objSessionManager.setStringDetail(constant.KEY_CAR_ID, acceptBean.getCarId());
                LogUtil.e("<<Status>> KEY_REQUEST_ACCEPTNAME : " + acceptBean.getUserData().getName() + "User Id : " + acceptBean.getUserId() + "Request Id : " + acceptBean.getRequestId() + "Car Id : " + acceptBean.getCarId());
                llNavigation.setVisibility(View.VISIBLE);
                tvArrived.setVisibility(View.VISIBLE);
                llStartTrip.setVisibility(View.GONE);
                imgEdit.setVisibility(View.GONE);
                llEndTrip.setVisibility(View.GONE);
                manageSosVisibility(View.GONE);
            } else if (bundle.containsKey(constant.KEY_RIDEPOOLING)) {
                tvArrived.setVisibility(View.GONE);
                llStartTrip.setVisibility(View.GONE);
                imgEdit.setVisibility(View.GONE);
                llEndTrip.setVisibility(View.GONE);
                setCustomerNameVisibility(View.GONE);
                setCustomerNameText("");
                manageSosVisibility(View.VISIBLE);
                // Setting isRideShare here also skips callArrivingScreenAPI below and makes the
                // ride share call at the end of this method run.
                isRideShare = true;
                llNavigation.setVisibility(View.VISIBLE);
            } else if (bundle.containsKey(constant.KEY_USER_RIDEPOOLING_CANCEL)) {
                String CancelMessage = bundle.getString(constant.KEY_RESPONSE_MESSAGE);
                objUtils.showOk(CancelMessage.trim());
                setCustomerNameVisibility(View.GONE);
                setCustomerNameText("");

                if (objUtils.isNetworkAvailable()) {
                    isRideShare = true;
                    callRideShareAPI();
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
            }
        }
        // The arriving-screen call runs only outside ride-share mode; ride share loads through
        // callRideShareAPI at the end.
        if (objUtils.isNetworkAvailable()) {
            if (!isRideShare)
                callArrivingScreenAPI();
        } else {
            objUtils.networkNotAvailableDialog(context);
        }
        // ISPUSHSEND is cleared and ISARRIVED set each time the screen initialises.
        objSessionManager.setBooleanDetail(constant.ISPUSHSEND, false);
        LogUtil.e("counter trip push send :- " + objSessionManager.getBooleanDetail(constant.ISPUSHSEND));
        objSessionManager.setBooleanDetail(constant.ISARRIVED, true);
        // The push counter is derived only when both "km" and "min" are saved and non-empty.
        if (objSessionManager.getStringDetail("km") != null && objSessionManager.getStringDetail("km").length() > 0
                && objSessionManager.getStringDetail("min") != null && objSessionManager.getStringDetail("min").length() > 0) {
            getPushCount();
        }

        // Repeats the trip-started layout for the STATUS_TRIP_STARTED_FLAG argument, with distance
        // tracking in kilometres.
        if (isstarttripflaged) {
            if(destinationAddress != null && destinationAddress.length() > 0) {
                if(this.destinationList != null) {
                    tvAddress.setText(this.destinationList.get(0).getAddressLine1());
                } else {
                    tvAddress.setText(destinationAddress);
                }
            } else {
                tvAddress.setText(getResources().getString(R.string.lbl_destination_not_selected));
            }
            tvArrived.setVisibility(View.GONE);
            llStartTrip.setVisibility(View.GONE);

            if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip)) {
                imgEdit.setVisibility(View.GONE);
            }

            llEndTrip.setVisibility(View.VISIBLE);
            manageSosVisibility(View.VISIBLE);
            App.getApp().setSendRequestId(true);
            if (dropoffMarker != null) {
                dropoffMarker.setVisible(true);
                pickupMarker.setVisible(false);
                setMapBounds(dropoffMarker);
            }
            isstarttrip = true;
            setCustomerNameAccessibility(true);
            startDistanceTimer("K");
        }

        if (isRideShare) {
            callRideShareAPI();
        }

    }

    /**
     * Starts continuous location updates and first delivers the last known position. Either
     * location permission is enough here, unlike checkForPermissions, which needs both. Any
     * exception is only logged.
     */
    private void initLocation() {
        try {

            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        onLocationUpdate(location);
                    }
                });
                if (locationCallback == null) {
                    locationCallback = new LocationCallback() {

                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            super.onLocationResult(locationResult);
                            onLocationUpdate(locationResult.getLastLocation());
                        }
                    };
                }
                // Looper.myLooper() delivers updates on the calling thread's looper, the main
                // thread for the lifecycle methods that call this.
                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
            }

        } catch (Exception e) {
            Log.e("log_tag", "buildGoogleApiClient " + e);
        }


    }

    /**
     * Compares the class name with every running service the system reports.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * With overlay permission granted, a call from the bubble option first re-taps the compass to
     * repeat navigation, then the bubble starts. Without it, only calls not from the bubble option
     * ask for the permission.
     */
    private void manageForOverlayPermission(boolean isFromBubbleEnableOption) {
        if (objUtils.isOverlayPermissionGranted()) {
            if (isFromBubbleEnableOption) {
                imgCompass.performClick();
            }
            showAppBubble();
        } else {
            if (!isFromBubbleEnableOption) {
                objUtils.requestOverlayPermissionIfRequired();
            }
        }
    }

    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    /**
     * Registers for the tagged RxBus events handled by showMe and processMockLocationAlert;
     * unRegisterReceiver removes it in onDestroy.
     */
    private void registerRxBusReceiver() {
        RxBus.get().register(this);
    }

    /**
     * Stops the bubble only when this fragment started it and it is still running.
     */
    private void removeAppBubble() {
        if (bubbleService != null && isMyServiceRunning(AppBubbleService.class)) {
            stopService(bubbleService);
        }
    }

    /**
     * Reports a mock-location issue with the list of apps that hold mock-location permission.
     * isIssueReported is set only after a status "1" answer, and failures are ignored.
     */
    private void reportFakeGps() {
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        hashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());

        String dataJsonObj = "";
        JSONObject fakeGpsJsonObject = new JSONObject();
        try {
            fakeGpsJsonObject.put(constant.KEY_ISSUE, constant.ISSUE_FAKE_GPS);
            fakeGpsJsonObject.put(constant.KEY_DATA, objUtils.areThereMockPermissionApps());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dataJsonObj = fakeGpsJsonObject.toString();

        hashMap.put(constant.KEY_DATA, dataJsonObj);
        Call<StateBean> cancelTrip = RetroController.getRetroWS(context).notifyTripIssue(hashMap);

        cancelTrip.enqueue(new Callback<StateBean>() {
            @Override
            public void onResponse(Call<StateBean> call, Response<StateBean> response) {
                try {
                    if (response != null) {
                        StateBean updates = response.body();
                        if (updates.responseStatus.equals("1")) {
                            isIssueReported = true;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {

            }
        });
    }

    /**
     * When a rationale should be shown, a dialog leads to the app settings page (request code 8).
     * Otherwise CALL_PHONE is requested directly with code 9.
     */
    private void requestForCallPermission() {
        if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, Manifest.permission.CALL_PHONE)) {
            android.support.v7.app.AlertDialog waitDialog = (new android.support.v7.app.AlertDialog.Builder(context)).setIcon(getResources().getDrawable(R.mipmap.ic_launcher)).setTitle(getString(R.string.lbl_app_name)).setMessage(getString(R.string.lbl_grant_permissions) + getString(R.string.lbl_app_name)).setPositiveButton(getString(R.string.lbl_setting), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface aDialog, int id) {
                    Intent aintent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                    startActivityForResult(aintent, 8);
                }
            }).setCancelable(false).create();
            waitDialog.show();
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.CALL_PHONE}, 9);
        }
    }

    /**
     * check permission
     */
    private void requestPermissions() {
        // Permission is requested when either location permission is missing, which matches
        // checkForPermissions needing both.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * Forwards to the host, returning null when no host was attached.
     */
    @Override
    public Location getCurrentLocation() {
        if (homeActivityCommunicator != null) {
            return homeActivityCommunicator.getCurrentLocation();
        } else return null;
    }

    @Override
    public void enableDriverStatusInteraction() {

    }

    @Override
    public void disableDriverStatusInteraction() {

    }

    @Override
    public FusedLocationProviderClient getGoogleApiClientInstance() {
        return homeActivityCommunicator.getGoogleApiClientInstance();
    }

    @Override
    public void changeDriverStatus(String status) {

    }

    /**
     * The button changes only when the is_sos_enable resource is true; otherwise it keeps its
     * layout visibility.
     */
    @Override
    public void manageSosVisibility(int visibility) {
        if (getResources().getBoolean(R.bool.is_sos_enable)) {
            tvSos.setVisibility(visibility);
        }
    }

    @Override
    public TextView getCustomerNameView() {
        return homeActivityCommunicator.getCustomerNameView();

    }

      /**
       * With CALL_PHONE missing, a snackbar offers to request it when a rationale applies, or a
       * short snackbar and the settings dialog show otherwise. With it granted, call masking "1"
       * fetches a masked number and anything else dials the rider directly.
       */
      private void selectCall() {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.CALL_PHONE)) {
                Snackbar.make(mLayout, getString(R.string.msg_storage_access_require),
                        Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.lbl_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        14);
                            }
                        }).show();
            } else {
                Snackbar.make(mLayout, getString(R.string.msg_permission_not_requesting_storage),
                        Snackbar.LENGTH_SHORT).show();
                objUtils.getSettingDialog(context).show();
            }

        } else {
            if (callMasking != null && callMasking.toString().length() > 0 && callMasking.equals("1")) {
                callGetMaskingNumber();
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mobile));
                startActivity(intent);
            }

        }

    }

    /**
     * Both branches store the same value; only the log text differs.
     */
    private void setbtnValueDisaply(int Strvalue) {
        try {
            if (Strvalue == 0) {
                Log.d("DriverDebug", "Cheack_count = " + Strvalue);
                Cheack_counts = Strvalue;
            } else {
                Cheack_counts = Strvalue;
                Log.d("DriverDebug", "Cheack_counts = " + Strvalue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Starts the bubble service only when it is not already running, and keeps the intent so
     * removeAppBubble can stop it.
     */
    private void showAppBubble() {
        if (!isMyServiceRunning(AppBubbleService.class)) {
            bubbleService = new Intent(context, AppBubbleService.class);
            context.startService(bubbleService);
        }
    }

    /**
     * Names the chosen navigation app in the message; the Google Maps label is used for any choice
     * other than KEY_WAZE.
     */
    private void showNavigationError() {
        String msg = "";
        if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
            msg = String.format(Locale.ENGLISH, getString(R.string.error_navigation), getString(R.string.lbl_google_map));
        } else if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
            msg = String.format(Locale.ENGLISH, getString(R.string.error_navigation), getString(R.string.lbl_waze));
        } else {
            msg = String.format(Locale.ENGLISH, getString(R.string.error_navigation), getString(R.string.lbl_google_map));
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the toll picker before ending a trip. Cancel ends without tolls; OK needs at least one
     * checked toll. The dialog shows first and getTolls fills lvToll when the list arrives.
     */
    private void showtollDialog(final String EndAdress,
                                final String strEndSublocality) {
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_toll_options, null);
        final android.support.v7.app.AlertDialog tooldialog = new android.support.v7.app.AlertDialog.Builder(context).setTitle(getString(
                R.string.lbl_select_toll))
                .setView(dialoglayout).setPositiveButton(null, null).setNegativeButton(null,
                        null).setCancelable(false).create();
        pgloader = (GifImageView) dialoglayout.findViewById(R.id.pgloader);
        lvToll = (ListView) dialoglayout.findViewById(R.id.lvtoll);
        final MyTextView tvcancel = (MyTextView) dialoglayout.findViewById(R.id.tvcancel);
        final MyTextView tvOK = (MyTextView) dialoglayout.findViewById(R.id.tvOK);
        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tooldialog.dismiss();
                isToCalculateToll = false;
                callEndTripAPI(EndAdress, strEndSublocality, isRideShare);
            }
        });


        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelect = false;
                for (Toll toll : tolls) {
                    if (toll.isChecked())
                        isSelect = true;
                }
                if (!(isSelect)) {
                    objUtils.showOk(getResources().getString(R.string.lbl_select_toll_msg));
                } else {
                    isToCalculateToll = true;
                    tooldialog.dismiss();
                    callEndTripAPI(EndAdress, strEndSublocality, isRideShare);
                }
            }
        });


        tooldialog.show();
        getTolls(true);
    }

    /**
     * Sets App's unit and the send-request, calculate-distance and first-time flags; unlike the
     * ride-share start, it stores no starting coordinates.
     */
    private void startDistanceTimer(String unit) {
        App.getApp().setUnit(unit);
        App.getApp().setSendRequestId(true);
        App.getApp().setCalculateDistance(true);
        App.getApp().setFirstTime(true);
    }

    /**
     * Shows and ticks the hold timer, resuming from the saved hold time so several holds add up.
     */
    private void startTimer() {
        try {
            if (objSessionManager.getStringDetail(constant.KEY_HOLD_TIME) != null && objSessionManager.getStringDetail(constant.KEY_HOLD_TIME).length() > 0) {
                previousTime = objSessionManager.getStringDetail(constant.KEY_HOLD_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Convert the stored hh:mm:ss hold time into seconds to resume from
        final String[] preTime = previousTime.split(":");
        LogUtil.e("previousTime[]" + previousTime);
        tvTimer.setText(previousTime);
        secondToBeAdd = 0;
        if (preTime[0] != null && preTime.length > 0) {
            int hr = Integer.parseInt(preTime[0]) * 60 * 60;
            secondToBeAdd += hr;
        }
        if (preTime[1] != null && preTime.length > 0) {
            int min = Integer.parseInt(preTime[1]) * 60;
            secondToBeAdd += min;
        }
        if (preTime[2] != null && preTime.length > 0) {
            int sec = Integer.parseInt(preTime[2]);
            secondToBeAdd += sec;
        }

        pauseTimer = new Timer();
        pauseStartTime = System.currentTimeMillis();
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                // Elapsed seconds are added to the resumed total. With "00:05:30" saved,
                // secondToBeAdd is 330, and 45 s later the timer reads 375 s, shown as "00:06:15".
                long counter = System.currentTimeMillis() - pauseStartTime;
                long seconds = ((long) secondToBeAdd + (counter / 1000));
                int sec = (int) (seconds % 60);
                int min = (int) ((seconds / 60) % 60);
                // Hours wrap at 24, so 90000 s shows as "01:00:00".
                int hr = (int) ((seconds / 60) / 60) % 24;
                final String pauseTime = String.format("%02d:%02d:%02d", hr, min, sec);
                // Each tick saves the time, so a later hold resumes from it and callResumeTripAPI
                // reads the same value from the label.
                objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, pauseTime);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTimer.setText(pauseTime);
                    }
                });
            }
        };
        // The first tick runs at once and then every second on the Timer's own thread, with label
        // updates posted to the UI thread.
        pauseTimer.schedule(doAsyncTask, 0, 1000);
    }

    /**
     * Stops the socket location updates flag and App's location updates.
     */
    private void stopServiceCall() {
        SocketLocationUpdate.updateLocation = false;
        App.getApp().stopLocationUpdate();
    }

    private void unRegisterReceiver() {
        RxBus.get().unregister(this);
        // LocalBroadcastManager removes every filter registered for the receiver in one call.
        if (context != null)
            LocalBroadcastManager.getInstance(context).unregisterReceiver(tripReceiver);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The edit button is re-enabled for any returning result, not only place search.
        imgEdit.setClickable(true);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(context, data);
                // Picking the pickup address again, compared trimmed and case-insensitively, is
                // rejected. pickupAddress must be set here.
                if(pickupAddress.toString().trim().length() !=0  && pickupAddress.toString().trim().equalsIgnoreCase(place.getAddress().toString().trim())){
                    objUtils.showOk(getString(R.string.msg_choose_diffrent_location));
                }else {
                    checkServiceRange(place.getId(), place.getAddress().toString(), place.getLatLng());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // Autocomplete errors are only logged.
                Status status = PlaceAutocomplete.getStatus(context, data);
                LogUtil.e(status.getStatusMessage());
            }
        }
        if (requestCode == LOCATION_REQUEST_CODE) {
            checkForLocationEnable(false);
        }
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            checkForLocationEnable(false);
        }
        if (requestCode == PERMISSION_SETTINGS) {
            checkForPermissions(false);
        }
        if (requestCode == PERMISSION_SETTINGS_MAP) {
            // After returning from the app settings page, the permissions are requested again if
            // still missing.
            if (!checkForLocationPermission()) {
                requestPermissions();
            }
        }

        if (requestCode == Constant.REQUEST_DRAW_OVER_OTHER_APP_PERMISSION) {
            manageForOverlayPermission(true);
        }

        // Returning from external navigation removes the bubble.
        if(requestCode==Constant.REQUEST_MAP_NAVIGATION){
            removeAppBubble();
        }


    }

    /**
     * Routes taps from the stage buttons and from the dialogs built below, which register this
     * fragment as their listener.
     */
    @Override
    public void onClick(View view) {
        String strMessage;
        switch (view.getId()) {


            // Confirmation "yes": a passcode is asked for when is_passcode_enable is set;
            // otherwise the start flow continues at once.
            case R.id.tvstartyes:
                dialogstarttrip.dismiss();
                if (getResources().getBoolean(R.bool.is_passcode_enable)) {
                    dialogpasscode = new Dialog(context, R.style.DialogSlideAnim);
                    dialogpasscode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogpasscode.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogpasscode.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialogpasscode.setCancelable(true);
                    dialogpasscode.setContentView(R.layout.dialog_add_passcode);
                    edtPasscode = (MyEditText) dialogpasscode.findViewById(R.id.edtPasscode);
                    edtPasscode.setFocusable(true);
                    MyTextView tvOkay = (MyTextView) dialogpasscode.findViewById(R.id.tvOkay);
                    tvOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // More than one character is checked online; exactly one character is
                            // rejected locally as incorrect; empty input shows the required error.
                            // So "7" is rejected and "72" is sent.
                            if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 1) {
                                if (objUtils.isNetworkAvailable()) {
                                    dialogpasscode.dismiss();
                                    callPasscodeAPI();
                                } else {
                                    // Offline, the dialog stays open and the start is not marked.
                                    isstarttrip = false;
                                    objUtils.showOk(getResources().getString(R.string.lbl_no_internet));
                                    dialogpasscode.show();
                                }


                            } else if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 0) {
                                dialogpasscode.dismiss();
                                objUtils.showOk(getResources().getString(R.string.error_incorrect_code));
                            } else {
                                edtPasscode.setError(getString(R.string.error_pass_code_required));
                            }


                        }
                    });
                    dialogpasscode.show();
                } else {
                    isstarttrip = true;
                    checkForPermissions(false);
                }

                break;
            case R.id.tvstartno:
                dialogstarttrip.dismiss();
                break;
            case R.id.tvStartTrip:
                // With is_starttrip_dialog_hide_enable set, the confirmation is skipped, and a
                // passcode is asked for only when KEY_START_TRIP_VERIFICATION is "1".
                if (getResources().getBoolean(R.bool.is_starttrip_dialog_hide_enable)) {

                    if (objSessionManager.getStringDetail(constant.KEY_START_TRIP_VERIFICATION) != null && objSessionManager.getStringDetail(constant.KEY_START_TRIP_VERIFICATION).equals("1")) {
                        dialogpasscode = new Dialog(context, R.style.DialogSlideAnim);
                        dialogpasscode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogpasscode.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogpasscode.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialogpasscode.setCancelable(true);
                        dialogpasscode.setContentView(R.layout.dialog_add_passcode);
                        edtPasscode = (MyEditText) dialogpasscode.findViewById(R.id.edtPasscode);
                        edtPasscode.setFocusable(true);
                        MyTextView tvOkay = (MyTextView) dialogpasscode.findViewById(R.id.tvOkay);
                        tvOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 1) {
                                    if (objUtils.isNetworkAvailable()) {
                                        dialogpasscode.dismiss();
                                        callPasscodeAPI();
                                    } else {
                                        isstarttrip = false;
                                        objUtils.showOk(getResources().getString(R.string.lbl_no_internet));
                                        dialogpasscode.show();
                                    }


                                } else if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 0) {
                                    dialogpasscode.dismiss();
                                    objUtils.showOk(getResources().getString(R.string.error_incorrect_code));
                                } else {
                                    edtPasscode.setError(getString(R.string.error_pass_code_required));
                                }


                            }
                        });
                        dialogpasscode.show();
                    } else {
                        isstarttrip = true;
                        checkForPermissions(false);
                    }


                } else {
                    // Otherwise a yes/no confirmation opens, and its buttons come back here as
                    // tvstartyes and tvstartno.
                    dialogstarttrip = new Dialog(context, R.style.DialogSlideAnim);
                    dialogstarttrip.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogstarttrip.setContentView(R.layout.dialog_start_trip);
                    MyTextView tvDialogPickLocationContent = (MyTextView) dialogstarttrip.findViewById(R.id.tvstartcontent);
                    tvDialogPickLocationContent.setText(getResources().getText(R.string.lbl_trip_start));
                    MyTextView tvstartno = (MyTextView) dialogstarttrip.findViewById(R.id.tvstartno);
                    tvstartno.setText(getText(R.string.lbl_no));
                    tvstartno.setOnClickListener(this);
                    MyTextView tvstartyes = (MyTextView) dialogstarttrip.findViewById(R.id.tvstartyes);
                    tvstartyes.setText(getText(R.string.lbl_yes));
                    tvstartyes.setOnClickListener(this);
                    dialogstarttrip.show();
                }
                break;
            case R.id.tvHoldTrip:
                callHoldTripAPI();
                break;
            // Unhold needs both location permissions. It restores the end-trip controls and SOS
            // and runs the local resume steps.
            case R.id.tvUnHoldTrip:
                if (checkForLocationPermission()) {
                    frametimer.setVisibility(View.GONE);
                    tvUnHoldTrip.setVisibility(View.GONE);
                    tvcall.setVisibility(View.GONE);
                    llEndTrip.setVisibility(View.VISIBLE);
                    manageSosVisibility(View.VISIBLE);
                    callResumeTripAPI();
                } else {
                    requestPermissions();
                }

                break;
            // End-trip confirmation; its yes button comes back here as tvOnline.
            case R.id.tvEndTrip: {
                dialog = new Dialog(context, R.style.DialogSlideAnim);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_online_offline);
                MyTextView tvDialogPickLocationContent = (MyTextView) dialog.findViewById(R.id.tvDialogContent);
                tvDialogPickLocationContent.setText(getResources().getText(R.string.lbl_trip_end));
                MyTextView tvOffline = (MyTextView) dialog.findViewById(R.id.tvOffline);
                tvOffline.setText(getText(R.string.lbl_no));
                tvOffline.setOnClickListener(this);
                MyTextView tvOnline = (MyTextView) dialog.findViewById(R.id.tvOnline);
                tvOnline.setText(getText(R.string.lbl_yes));
                tvOnline.setOnClickListener(this);
                dialog.show();
            }

                break;
            case R.id.tvFinishTrip:
                callFinishTripAPI();
                break;
            case R.id.tvCarpoolCancelTrip:
                callcancelCarpoolAPI();
                break;

            // Cancel from the rider info dialog. Admin-assigned trips only show a message, and the
            // confirmation dialog is used when is_to_show_confirmation_on_cancel_ride is set.
            case R.id.tvCancelTrip:
                if (objUtils.isNetworkAvailable()) {
                    if (isadminassigned) {
                        strMessage = getString(R.string.msg_admin_cancel_trip);
                        objUtils.showOk(strMessage);
                    } else {
                        if (getResources().getBoolean(R.bool.is_to_show_confirmation_on_cancel_ride)) {
                            final Dialog cancelDialog = new Dialog(context, R.style.DialogSlideAnim);
                            cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            cancelDialog.setContentView(R.layout.dialog_start_trip);
                            MyTextView tvDialogPickLocationContent = (MyTextView) cancelDialog.findViewById(R.id.tvstartcontent);
                            tvDialogPickLocationContent.setText(getResources().getText(R.string.msg_cancel_trip));
                            MyTextView tvstartno = (MyTextView) cancelDialog.findViewById(R.id.tvstartno);
                            tvstartno.setText(getText(R.string.lbl_no));
                            tvstartno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelDialog.dismiss();
                                }
                            });
                            MyTextView tvstartyes = (MyTextView) cancelDialog.findViewById(R.id.tvstartyes);
                            tvstartyes.setText(getText(R.string.lbl_yes));
                            tvstartyes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelDialog.dismiss();
                                    // The rider info dialog is closed as well, since cancel is
                                    // reached from it.
                                    dialogRiderInfo.dismiss();
                                    callRejectRequestAPI(false);
                                }
                            });
                            cancelDialog.show();
                        } else {
                            callRejectRequestAPI(false);
                        }

                    }
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
                break;

            case R.id.tvOnline:
                dialog.dismiss();
                // Yes on the end-trip confirmation enters the permission and location checks with
                // the end-trip flag.
                checkForPermissions(true);
                break;
            case R.id.tvOffline:
                dialog.dismiss();
                break;


            case R.id.tvArrived:
                if (location != null) {
                    if ("1".equalsIgnoreCase(nearbyvalidation)) {
                        // distpiclat and distpiclong start at 0.0 rather than null, so the radius
                        // check runs whenever nearby validation is on.
                        if (distpiclat != null && distpiclong != null)
                            checkDriverRadiusarrived(distpiclat, distpiclong, location.getLatitude(), location.getLongitude());
                        else if (!objUtils.isNetworkAvailable())
                            objUtils.networkNotAvailableDialog(context);
                        else
                            callArrivedAPI();
                    } else {
                        if (!objUtils.isNetworkAvailable()) {
                            objUtils.networkNotAvailableDialog(context);
                        } else {
                            callArrivedAPI();
                        }
                    }
                } else {
                    // With no fix yet, location updates are requested and the driver taps again.
                    startLocationUpdates();
                }
                break;

            case R.id.tvcall:
            case R.id.tvCallRider:
                contactRider();
                break;

            case R.id.tvSos:
                performSosAction();
                break;

            case R.id.imgCurrentLocation:

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                // The camera moves only when a last location exists, then getMap refreshes the
                // stored one.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location == null) {
                            return;
                        }
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
                        getMap();
                    }
                });

                break;

            case R.id.imgCompass:

                // On Android M and later without overlay permission, the first tap only marks
                // isOverlayPermissionShown and calls manageForOverlayPermission(true), which does
                // nothing while the permission is missing, so navigation starts from the next tap.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !objUtils.isOverlayPermissionGranted() && !isOverlayPermissionShown) {
                    isOverlayPermissionShown = true;
                    manageForOverlayPermission(true);
                    break;
                }

                if (location == null) {
                    break;
                }

                // Ride share navigates from the driver to destLat and destLon, using the
                // navigation app saved in the session.
                if (isRideShare) {
                    Log.e("currentLat", "" + location.getLatitude());
                    Log.e("currentLat", "" + location.getLatitude());
                    Log.e("currentLon", "" + location.getLongitude());
                    Log.e("destLat", "" + destLat);
                    Log.e("destLon", "" + destLon);
                    if (destLat == null || destLon == null) {
                        break;
                    }
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", location.getLatitude(), location.getLongitude(), destLat, destLon);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    mapIntent.setData(Uri.parse(uri));
                    if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                        mapIntent.setPackage("com.google.android.apps.maps");
                    } else {
                        if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                            showAppBubble();
                            mapIntent.setPackage("com.waze");
                        } else {
                            mapIntent.setPackage("com.google.android.apps.maps");
                        }
                    }
                    try {
                        startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                    } catch (Exception ex) {
                        showNavigationError();
                        break;
                    }

                } else {
                    // Before arrival, or with no destination, navigation goes to the pickup. With
                    // the end-trip controls shown it says no destination is set instead, and after
                    // arrival it asks for a destination address.
                    if (tvArrived.getVisibility() == View.VISIBLE || destinationAddress == null || destinationAddress.trim().length() <= 0) {
                        if (llEndTrip.getVisibility() == View.VISIBLE) {
                            objUtils.showOk(getResources().getString(R.string.lbl_destination_not_selected));
                            break;
                        } else if (tvArrived.getVisibility() != View.VISIBLE) {
                            objUtils.showOk(getResources().getString(R.string.lbl_enter_destination_address));
                            break;
                        } else if (pick == null) {
                            break;
                        }
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                location.getLatitude(), location.getLongitude(),
                                pick.latitude,
                                pick.longitude);

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        mapIntent.setData(Uri.parse(uri));
                        if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                            mapIntent.setPackage("com.google.android.apps.maps");
                        } else {
                            if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                                showAppBubble();
                                mapIntent.setPackage("com.waze");
                            } else {
                                mapIntent.setPackage("com.google.android.apps.maps");
                            }
                        }
                        try {
                            startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                        } catch (Exception ex) {
                            showNavigationError();
                            break;
                        }
                    } else {

                        // Navigating to the drop-off needs both pick and drop.
                        if (pick == null || drop == null) {
                            break;
                        }
                        // When the destination is reserved for after the start, navigation to it
                        // is refused until the end-trip controls show.
                        if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                            if (llEndTrip.getVisibility() != View.VISIBLE) {
                                Toast.makeText(context, getString(R.string.msg_start_trip_for_destination), Toast.LENGTH_SHORT).show();
                                break;
                            }

                            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                    location.getLatitude(), location.getLongitude(),
                                    drop.latitude,
                                    drop.longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            mapIntent.setData(Uri.parse(uri));
                            if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                                mapIntent.setPackage("com.google.android.apps.maps");
                            } else {
                                if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                                    showAppBubble();
                                    mapIntent.setPackage("com.waze");
                                } else {
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                }
                            }
                            try {
                                startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                            } catch (Exception ex) {
                                showNavigationError();
                                break;
                            }

                        } else {
                            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                    location.getLatitude(), location.getLongitude(),
                                    drop.latitude,
                                    drop.longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            mapIntent.setData(Uri.parse(uri));
                            if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                                mapIntent.setPackage("com.google.android.apps.maps");
                            } else {
                                if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                                    showAppBubble();
                                    mapIntent.setPackage("com.waze");
                                } else {
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                }
                            }
                            try {
                                startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                            } catch (Exception ex) {
                                showNavigationError();
                                break;
                            }
                        }
                    }
                }
                // After any navigation attempt, the bubble starts if overlay permission exists, or
                // the permission is requested.
                try {
                    manageForOverlayPermission(false);
                } catch (Exception ex) {
                    showNavigationError();
                }
                break;
            default:
                break;
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host is cast before setOnTripHeaderView, which forwards to it; context and the
        // helpers must exist before any request runs.
        onTripView = inflater.inflate(R.layout.layout_on_trip, container, false);
        homeActivityCommunicator = (DriverHomeView) getActivity();
        setOnTripHeaderView();
        context = getActivity();
        objConstant = App.getApp().constant;
        registerRxBusReceiver();
        mLayout = onTripView.findViewById(R.id.llMain);
        objUtils = new Utils(context);
        constant = App.getApp().getConstant();
        runTimePermission = new RunTimePermission((Activity) context);
        objSessionManager = App.getApp().getSessionManager();
        databasehelper = new DBHelper(context);
        carPoolDBHelper = new CarPoolDBHelper(context);
        // The databases are opened for writing once and kept for the fragment's life.
        dbTrip = databasehelper.getWritableDatabase();
        dbCarPoolTrip = carPoolDBHelper.getWritableDatabase();
        geocoder = new Geocoder(context, Locale.ENGLISH);
        multipleDestinationDBHelper = new MultipleDestinationDBHelper(context);
        dbDestination = multipleDestinationDBHelper.getWritableDatabase();
        mockLocationDialog = objUtils.getAlerDialog().setMessage(getString(R.string.msg_fake_gps_is_on)).setCancelable(false).create();
        // The receiver is registered once per action, with network-change and logout only when
        // opened with KEY_CALLING_ACTIVITY.
        LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter("broadcast_location_sender"));
        LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter(constant.KEY_CHANGE_DESTINATION));

        if (getArguments() != null && getArguments().containsKey(constant.KEY_CALLING_ACTIVITY)) {
            LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter("NETWORK_STATE_CHANGED"));
            LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter(Constant.LOGOUT_BROADCAST));
        }

        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapByLocation);
        // The map loads asynchronously; on load, the my-location layer is enabled when permitted,
        // traffic is shown and the built-in location button is hidden.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googlemap1) {
                googleMap = googlemap1;
                if (checkForLocationPermission()) {
                    googleMap.setMyLocationEnabled(true);
                } else {
                    requestPermissions();
                }
                googleMap.setTrafficEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        });
        // Location updates start here and again in onStart and onResume; the first delivered fix
        // runs initControl.
        initLocation();
        return onTripView;
    }

    /**
     * Remove broadcast receiver and service when fragment is destroy
     */
    @Override
    public void onDestroy() {
        // Unregisters the bus and broadcasts, stops the bubble and removes this fragment's
        // location callback before the fragment goes.
        unRegisterReceiver();
        removeAppBubble();
        if (fusedLocationProviderClient != null && locationCallback != null)
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
        super.onDestroy();
    }

    /**
     * Stores every location update and checks it against the drawn route. The first call also runs
     * the one-time setup: map refresh, initControl, the socket location service, App's location
     * tracking and, when opened with KEY_CALLING_ACTIVITY, the socket client.
     */
    @Override
    public void onLocationUpdate(Location location) {
        this.location = location;
        // isInitCalled is set before getMap, whose result calls back into this method, so the
        // setup cannot run twice.
        if (!isInitCalled) {
            isInitCalled = true;
            getMap();
            initControl();
            // The socket service is started if needed; in both cases its updateLocation flag is
            // switched on.
            if (!isMyServiceRunning(SocketLocationUpdate.class)) {
                Intent serviceIntent = new Intent(context, SocketLocationUpdate.class);
                SocketLocationUpdate.updateLocation = true;
                context.startService(serviceIntent);
            } else {
                SocketLocationUpdate.updateLocation = true;
            }
            App.getApp().initLocation();
            if (getArguments() != null && getArguments().containsKey(constant.KEY_CALLING_ACTIVITY)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(constant.KEY_TYPE, "econn");
                    jsonObject.put(constant.KEY_USER_ID_, "d_" + objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client = new Client(context, jsonObject);
                client.execute();
            }
        }
        if (location != null) {

            /*
             * Check for Route deviation
             */
            if (route != null && route.size() > 0) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // A fix more than 700 m from the geodesic route counts as a deviation; back within
                // range, the warning closes.
                boolean polygonRouteContainsPoint = PolyUtil.isLocationOnPath(latLng, route, true, 700.0);
                if (!polygonRouteContainsPoint) {
                    try {
                        if (routeDeviateDialog == null) {
                            routeDeviateDialog = objUtils.getAlerDialog().setMessage(getString(R.string.msg_route_deviation)).setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                        }
                        if (!routeDeviateDialog.isShowing()) {
                            routeDeviateDialog.show();
                        }
                    } catch (Exception e) {
                        routeDeviateDialog = null;
                        e.printStackTrace();
                    }
                } else {
                    if (routeDeviateDialog != null) {
                        if (routeDeviateDialog.isShowing()) {
                            routeDeviateDialog.dismiss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Check for permission result from user
     *
     * @param requestCode  Request code sent for run time Permissions
     * @param permissions  Permissions
     * @param grantResults Results of requested permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Handles only the location request code 0. Granted enables the map's location layer.
        // Denied with no rationale for either permission leads to the app settings page with
        // PERMISSION_SETTINGS_MAP; otherwise a snackbar offers to ask again.
        if (requestCode == 0) {
            if (PermissionResults.allGranted(grantResults)) {
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new android.support.v7.app.AlertDialog.Builder(context)
                            .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                            .setTitle(getString(R.string.lbl_app_name))
                            .setMessage(getString(R.string.lbl_grant_permissions) + getString(R.string.lbl_app_name))
                            .setPositiveButton(getString(R.string.lbl_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Open the specific App Info page:
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                                    startActivityForResult(intent, PERMISSION_SETTINGS_MAP);
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // Show snack bar for permission
                    Snackbar.make(mLayout, getString(R.string.lbl_storage_access_require),
                            Snackbar.LENGTH_INDEFINITE).setAction(getText(R.string.lbl_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                        }
                    }).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    /**
     * Retries the start flow through the permission and location checks.
     */
    @Override
    public void retry() {
        checkForPermissions(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        initLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        initLocation();
    }

    @Override
    public void startLocationProcess() {
        homeActivityCommunicator.startLocationProcess();
    }

    @Override
    public void setDriverStatusView() {

    }

    @Override
    public void setHomeHeaderView() {

    }

    /**
     * Forwards only when the host has a location client.
     */
    @Override
    public void startLocationUpdates() {
        if (getGoogleApiClientInstance() != null) {
            homeActivityCommunicator.startLocationUpdates();
        }
    }

    @Override
    public void stopLocationUpdates() {

    }

    @Override
    public void setOnTripHeaderView() {
        homeActivityCommunicator.setOnTripHeaderView();
    }

    @Override
    public void setCustomerNameText(String name) {
        homeActivityCommunicator.setCustomerNameText(name);
    }

    /**
     * SOS starts with the emergency contact lookup.
     */
    @Override
    public void performSosAction() {
        getContacts();
    }

    /**
     * Builds the rider info dialog with the name shown in the header. The cancel option shows only
     * before the trip starts, and its tap comes back to onClick as tvCancelTrip.
     */
    @Override
    public void performCustomerNameAction() {
        dialogRiderInfo = new Dialog(context, R.style.DialogThemeWithTitle);
        dialogRiderInfo.setContentView(R.layout.dialog_trip_info);

        MyTextView tvUserName = dialogRiderInfo.findViewById(R.id.tvUserName);
        if (getCustomerNameView().getText().toString() != null) {
            riderName = getCustomerNameView().getText().toString();
            tvUserName.setText(riderName);
        }

        MyTextView tvCallRider = dialogRiderInfo.findViewById(R.id.tvCancelTrip);
        LinearLayout llOrganiztationName = dialogRiderInfo.findViewById(R.id.llOrganizationName);
        // The organization row shows only when is_to_show_organization_in_trip_info is set.
        llOrganiztationName.setVisibility(getResources().getBoolean(R.bool.is_to_show_organization_in_trip_info) ? View.VISIBLE : View.GONE);

        if (isstarttrip) {
            tvCallRider.setVisibility(View.GONE);
        } else {
            tvCallRider.setVisibility(View.VISIBLE);
        }

        tvCallRider.setOnClickListener(this);

        ImageView imgVCall = dialogRiderInfo.findViewById(R.id.imgCallRider);
        imgVCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactRider();
            }
        });

        ImageView ivCls = dialogRiderInfo.findViewById(R.id.imgClose);
        ivCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRiderInfo.dismiss();
            }
        });
        dialogRiderInfo.show();
    }

    @Override
    public void setCustomerNameAccessibility(boolean des) {
        homeActivityCommunicator.setCustomerNameAccessibility(des);
    }

    @Override
    public void setCustomerImage(String url) {
        homeActivityCommunicator.setCustomerImage(url);
    }

    /**
     * Class holds the objects for toll information
     */
    private class TollViewHolder {
        private MyTextView tvTollName, tvTollPrice;
        private CheckBox cbToll;
        private Spinner spCounter;

        /**
         * Each row's spinner lists the R.array.no_of_option choices.
         */
        public TollViewHolder(View v) {
            tvTollName = v.findViewById(R.id.tvTollName);
            tvTollPrice = v.findViewById(R.id.tvTollPrice);
            cbToll = v.findViewById(R.id.cbToll);
            spCounter = v.findViewById(R.id.spCounter);
            ArrayAdapter<CharSequence> spAdapter = ArrayAdapter.createFromResource(context, R.array.no_of_option, R.layout.row_default_tip);
            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCounter.setAdapter(spAdapter);
        }
    }

    /**
     * Class to display toll information for outstation trip
     */
    private class TollAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Rows come straight from the tolls field, which getTolls replaces when a new
            // non-empty list arrives.
            return tolls.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Recycles rows through the holder stored in the row's tag, restoring the spinner, label,
         * price and checkbox from the Toll at this position.
         */
        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Holder pattern
            TollViewHolder holder = null;
            final TollViewHolder viewHolder;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.row_toll_item, parent, false);
                // Cache the roots in the holder pattern
                holder = new TollViewHolder(row);
                // Remember our roots
                row.setTag(holder);
            } else {
                holder = (TollViewHolder) row.getTag();
            }
            // The stored count is used directly as the spinner position.
            if (tolls.get(position).getCount() > 0) {
                holder.spCounter.setSelection(tolls.get(position).getCount());
            } else {
                holder.spCounter.setSelection(0);
            }

            // Tell our viewHolder about our holder
            viewHolder = holder;
            holder.spCounter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Only integer choices change the toll: total = price × count, so "12.50" and
                    // "3" give 37.5, and the toll is marked checked.
                    String count = adapterView.getItemAtPosition(i).toString();
                    if (objUtils.isStringAnInt(count)) {
                        double totalTollPrice = Double.parseDouble(tolls.get(position).getTollPrice()) * Double.parseDouble(count);
                        Toll toll = tolls.get(position);
                        toll.setTotalPrice(totalTollPrice);
                        toll.setCount(Integer.parseInt(count));
                        toll.setChecked(true);
                        tolls.set(position, toll);
                        tollAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            holder.tvTollName.setText(tolls.get(position).getTollName());

            /**
             * Show the toll price, or the total price (price x toll count) once it is set
             */

            String strTollPrice = tolls.get(position).getTotalPrice() > 0 ? getString(R.string.lbl_toll_price) + " " + objSessionManager.getStringDetail(objConstant.KEY_CURRENCY) + String.format(Locale.ENGLISH, "%.2f", tolls.get(position).getTotalPrice()) : getString(R.string.lbl_toll_price) + " " + tolls.get(position).getTollPrice();
            // The label shows the total with the session currency once a total is set, and the
            // base price before that.
            holder.tvTollPrice.setText(strTollPrice);
            holder.cbToll.setChecked(tolls.get(position).isChecked());
            // The checkbox state is copied to the Toll, and a checked or unchecked toll without a
            // count gets 1, so the end-trip request sends at least 1.
            holder.cbToll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toll t = tolls.get(position);
                    t.setChecked(viewHolder.cbToll.isChecked());
                    tolls.set(position, t);
                    if (t.getCount() <= 0) {
                        t.setCount(1);
                    }
                    tollAdapter.notifyDataSetChanged();
                }
            });


            return row;
        }
    }

    /**
     * Bus event that reopens the main screen with the flag to go to the on-trip screen.
     */
    @Subscribe(tags = {@Tag("message_show_trip_activity")})
    public void showMe(Boolean isShow) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
        startActivity(intent);
    }

    /**
     * Called when there is mock location is reported and user has not rejected the request
     *
     * @param isMockLocation if it is true that it is fake gps
     */
    @Subscribe(tags = {@Tag("message_mock_location")})
    public void processMockLocationAlert(Boolean isMockLocation) {
        // Reports the mock location once per successful report and shows the blocking dialog; a
        // false event closes it.
        if (isMockLocation) {
            if (!isIssueReported) {
                reportFakeGps();
            }
            if (!mockLocationDialog.isShowing()) {
                try {
                    mockLocationDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mockLocationDialog.isShowing()) {
                mockLocationDialog.dismiss();
            }
        }
    }

    @Override
    public void setCustomerNameVisibility(int visivility) {
        homeActivityCommunicator.setCustomerNameVisibility(visivility);
    }

    @Override
    public void showOnTripView(Intent intent) {
    }

    @Override
    public void showRequest(View customerView) {
    }

    /**
     * Frames the marker and the driver's location with 55 px padding. A marker with a zero
     * latitude or longitude is left out, so only the driver's position is used; nothing happens
     * before the first fix.
     */
    public void setMapBounds(Marker myLocationMarker) {
        if (location != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The marker position is included only when neither its latitude nor its longitude is
            // zero. Otherwise the bounds hold just the driver's location.
            if (myLocationMarker.getPosition() != null && myLocationMarker.getPosition().latitude != 0 && myLocationMarker.getPosition().longitude != 0) {
                builder.include(myLocationMarker.getPosition());
            }
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            LatLngBounds bounds = builder.build();
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 55));
            // getMap then refreshes the stored location, which also runs the deviation check.
            getMap();
        }
    }

    /**
     * Stop location update service
     */
    public boolean stopService(Intent name) {
        // Stops the given service through the context and returns whether the system reports it as
        // stopped.
        LogUtil.e("Location update service call is stopped");
        return context.stopService(name);
    }

    /**
     * List adapter used by callTollAPI, reading check flags from mBooleanARlist and writing count
     * text into alstr, both indexed by row position.
     */
    private class TollListAdapter extends BaseAdapter {
        private ArrayList<TollListBean> tollList = null;
        private Context mContext;
        public TollListAdapter(Context context, ArrayList<TollListBean> tollList) {
            mContext = context;
            this.tollList = tollList;
        }

        @Override
        public int getCount() {
            return tollList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // define a view holder
            final ViewHolder viewHolder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.row_toll, parent, false);

            viewHolder.tvtollname = (MyTextView) convertView.findViewById(R.id.tvtollname);
            viewHolder.tvtollPrice = (MyTextView) convertView.findViewById(R.id.tvtollPrice);
            viewHolder.cbtoll = (CheckBox) convertView.findViewById(R.id.cbtoll);
            viewHolder.spCounter = (Spinner) convertView.findViewById(R.id.spCounter);

            final ArrayAdapter<CharSequence> counterAdapter = ArrayAdapter.createFromResource(
                    context, R.array.no_of_option, R.layout.row_default_tip);

            // Specify the layout to use when the list of choices appears.
            counterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            // Apply the adapter to the spinner.
            viewHolder.spCounter.setAdapter(counterAdapter);

            viewHolder.spCounter.setOnItemSelectedListener(
                    new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> adapterView, View view, int spinnerPosition, long id) {

                            // Each selection restores the row's checkbox from mBooleanARlist and
                            // shows price × count; integer price "20" with "2" gives 40. Both
                            // values must be integer strings for Integer.valueOf.
                            viewHolder.cbtoll.setChecked(mBooleanARlist.get(position) ? true : false);
                            String counter= adapterView.getItemAtPosition(spinnerPosition).toString();
                            Log.e("ToolPrice",tollList.get(position).getTollprice());
                            int calculatePrice=Integer.valueOf(tollList.get(position).getTollprice())*Integer.valueOf(counter);
                            Log.e("calculatePrice",""+calculatePrice);
                            // alstr receives the chosen text, while the bean's counter receives
                            // the spinner position as text.
                            alstr.set(position,counter);
                            Log.e("itemAtPosition",adapterView.getItemAtPosition(spinnerPosition).toString());
                            Log.e("ListPosition",""+tollList.get(position));
                            tollList.get(position).setCounter(String.valueOf(viewHolder.spCounter.getSelectedItemPosition()));
                            viewHolder.tvtollPrice.setText("Toll Price: " +  String.valueOf(calculatePrice));

                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> adapterView) {

                        }
                    });
            viewHolder.tvtollname.setText(tollList.get(position).getTollname());
            viewHolder.tvtollPrice.setText("Toll Price: " + tollList.get(position).getTollprice());
            viewHolder.cbtoll.setChecked(mBooleanARlist.get(position) ? true : false);
            viewHolder.cbtoll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    updateBooleanObject(position);
                }
            });
            return convertView;
        }

        /**
         * Flips the row's flag and recounts all checked rows; toggling row 1 of [true, false,
         * true] gives a count of 3, passed to setbtnValueDisaply.
         */
        private void updateBooleanObject(int position) {
            try {
                boolean isChecked = mBooleanARlist.get(position);
                if (isChecked) {
                    Log.e(getClass().getName(), " if condition select item count display >> " + position);

                    mBooleanARlist.set(position, false);
                } else {
                    Log.e(getClass().getName(), " else condition select item count display >> " + position);

                    mBooleanARlist.set(position, true);
                }
                count = 0;
                for (int i = 0; i < mBooleanARlist.size(); i++) {

                    if (mBooleanARlist.get(i)) {
                        count = count + 1;
                        Log.e(getClass().getName(), " in forloop select item count display >> " + count);
                    }
                }
                Log.e(getClass().getName(), " select item count display >> " + count);
                setbtnValueDisaply(count);
                notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }

        // holds the views of one row
        private class ViewHolder {

            CheckBox cbtoll;
            MyTextView tvtollname;
            MyTextView tvtollPrice;
            Spinner spCounter;
        }
    }

    /**
     * Ride-share rider list. Each row's trip status decides which of picked, dropped, finish,
     * cancel and call show, and the pickup and drop actions start or end that rider's leg through
     * getAddress.
     */
    private class RideShareAdapter extends BaseAdapter {

        private ArrayList<RideshareBean> rideShareList = null;
        private Context mcontext;

        public RideShareAdapter(Context context, ArrayList<RideshareBean> Arraylist) {
            mcontext = context;
            this.rideShareList = Arraylist;
        }

        @Override
        public int getCount() {
            return rideShareList.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // define a view holder
            final ViewHolder holder = new ViewHolder();

            LayoutInflater inflater = (LayoutInflater) mcontext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = inflater.inflate(R.layout.row_rideshare, parent, false);

            holder.tvname = (MyTextView) convertView.findViewById(R.id.tvname);
            holder.tvPicked = (MyTextView) convertView.findViewById(R.id.tvPicked);
            holder.tvDropped = (MyTextView) convertView.findViewById(R.id.tvDropped);
            holder.tvFinish = (MyTextView) convertView.findViewById(R.id.tvFinish);
            holder.tvCancelrequest = (MyTextView) convertView.findViewById(R.id.tvCancelrequest);
            holder.tvCallRideShare = (MyTextView) convertView.findViewById(R.id.tvCallRideShare);
            holder.tvBid = (TextView) convertView.findViewById(R.id.tvBid);

            holder.tvname.setText(rideShareList.get(position).getRider_name().toString().trim());

            // The bid shows only when it is above 0, formatted with the session currency and two
            // decimals.
            if (0 < rideShareList.get(position).getBidAmount()) {
                holder.tvBid.setVisibility(View.VISIBLE);
                holder.tvBid.setText(String.format(Locale.ENGLISH,"%s %.2f",
                        objSessionManager.getStringDetail(objConstant.KEY_CURRENCY),
                        rideShareList.get(position).getBidAmount()));
            } else {
                holder.tvBid.setVisibility(View.GONE);
            }


            // A waiting rider shows picked, cancel and call. A rider on board shows dropped and
            // call. Any other status shows only finish.
            if (rideShareList.get(position).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_DROP_FALSE)) {
                holder.tvPicked.setVisibility(View.VISIBLE);
                holder.tvDropped.setVisibility(View.GONE);
                holder.tvFinish.setVisibility(View.GONE);
                holder.tvCancelrequest.setVisibility(View.VISIBLE);
                holder.tvCallRideShare.setVisibility(View.VISIBLE);

            } else {
                if (rideShareList.get(position).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_TRUE_DROP_FALSE)) {
                    holder.tvPicked.setVisibility(View.GONE);
                    holder.tvDropped.setVisibility(View.VISIBLE);
                    holder.tvFinish.setVisibility(View.GONE);
                    holder.tvCancelrequest.setVisibility(View.GONE);
                    holder.tvCallRideShare.setVisibility(View.VISIBLE);
                } else {
                    holder.tvPicked.setVisibility(View.GONE);
                    holder.tvDropped.setVisibility(View.GONE);
                    holder.tvFinish.setVisibility(View.VISIBLE);
                    holder.tvCancelrequest.setVisibility(View.GONE);
                    holder.tvCallRideShare.setVisibility(View.GONE);
                }
            }

            // Saves this rider's id so callRejectRequestAPI cancels just this rider.
            holder.tvCancelrequest.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (rideShareList.get(position).getUserId() != null)
                        objSessionManager.setStringDetail(constant.KEY_RIDER_ID, rideShareList.get(position).getUserId().toString().trim());

                    if (objUtils.isNetworkAvailable()) {
                        callRejectRequestAPI(true);
                    } else {
                        objUtils.networkNotAvailableDialog(mcontext);

                    }

                }
            });

            // Replaces the stored mobile with this rider's number before contacting.
            holder.tvCallRideShare.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (rideShareList.get(position).getMobile() != null)
                        mobile = rideShareList.get(position).getMobile();

                    contactRider();

                }
            });


            // Picked is greyed when the driver is more than 0.5 km from this rider's pickup.
            if (rideShareList.get(position).getPickLat() != null && rideShareList.get(position).getPickLon() != null) {

                if (location != null) {
                    double rideShareDistane = distanceCalculation(location.getLatitude(),
                            location.getLongitude(),
                            Double.parseDouble(rideShareList.get(position).getPickLat()),
                            Double.parseDouble(rideShareList.get(position).getPickLon()), "K");

                    Log.e("rideShareDistance", rideShareDistane + "");

                    if (rideShareDistane <= 0.5) {
                        holder.tvPicked.setClickable(true);
                    } else {
                        holder.tvPicked.setClickable(false);
                        holder.tvPicked.setAlpha((float) 0.3);
                    }
                }
            }

            // The tap saves the rider id and checks the 0.5 km range again. Within it, the current
            // location is geocoded with "start", which starts this rider's leg.
            holder.tvPicked.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    objSessionManager.setStringDetail(constant.KEY_RIDER_ID, rideShareList.get(position).getUserId().toString().trim());

                    if (objUtils.isNetworkAvailable()) {

                        if (location != null) {

                            if (rideShareList.get(position).getPickLat() != null && rideShareList.get(position).getPickLon() != null) {

                                double rideShareDistane = distanceCalculation(location.getLatitude(),
                                        location.getLongitude(),
                                        Double.parseDouble(rideShareList.get(position).getPickLat()),
                                        Double.parseDouble(rideShareList.get(position).getPickLon()), "K");

                                Log.e("rideShareDistance", rideShareDistane + "");

                                if (rideShareDistane <= 0.5) {

                                    getAddress(true, new LatLng(location.getLatitude(),
                                            location.getLongitude()), "start");
                                } else {
                                    objUtils.showOk(getResources().getString(R.string.msg_location_range) + rideShareList.get(position).getPickupAddress());
                                }
                            }
                        }
                    } else {
                        objUtils.networkNotAvailableDialog(mcontext);

                    }

                }
            });

            // Dropped is dimmed and disabled beyond 0.5 km from the rider's drop point only when
            // is_to_check_near_condition_for_ride_share_drop is set.
            if (location != null) {
                if (rideShareList.get(position).getDestLat() != null &&
                        rideShareList.get(position).getDestLon() != null) {
                    double rideShareDistance = distanceCalculation(location.getLatitude(),
                            location.getLongitude(),
                            Double.parseDouble(rideShareList.get(position).getDestLat()),
                            Double.parseDouble(rideShareList.get(position).getDestLon()), "K");

                    Log.e("rideShareDistance", rideShareDistance + "");

                    if (context.getResources().getBoolean(R.bool.is_to_check_near_condition_for_ride_share_drop)) {

                        if (rideShareDistance <= 0.5) {
                            holder.tvDropped.setAlpha((float) 1);
                            holder.tvDropped.setEnabled(true);
                        } else {
                            holder.tvDropped.setAlpha((float) 0.3);
                            holder.tvDropped.setEnabled(false);
                        }
                    } else {
                        holder.tvDropped.setAlpha((float) 1);
                        holder.tvDropped.setEnabled(true);
                    }
                }
            }

            // The tap saves the rider id and ends this rider's leg through getAddress with "end",
            // after the same optional 0.5 km check.
            holder.tvDropped.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    objSessionManager.setStringDetail(constant.KEY_RIDER_ID, rideShareList.get(position).getUserId().toString().trim());

                    if (objUtils.isNetworkAvailable()) {

                        if (location != null && rideShareList.get(position).getDestLat() != null && rideShareList.get(position).getDestLon() != null) {
                            double rideShareDistance = distanceCalculation(location.getLatitude(), location.getLongitude(),
                                    Double.parseDouble(rideShareList.get(position).getDestLat()),
                                    Double.parseDouble(rideShareList.get(position).getDestLon()), "K");

                            Log.e("rideShareDistance", rideShareDistance + "");
                            if (context.getResources().getBoolean(R.bool.is_to_check_near_condition_for_ride_share_drop)) {
                                if (rideShareDistance > 0.5) {
                                    objUtils.showOk(getResources().getString(R.string.msg_location_range) + rideShareList.get(position).getDestinationAddress());
                                } else {
                                    getAddress(true, new LatLng(location.getLatitude(),
                                            location.getLongitude()), "end");
                                }
                            } else {
                                getAddress(true, new LatLng(location.getLatitude(),
                                        location.getLongitude()), "end");
                            }
                        }
                    } else {
                        objUtils.networkNotAvailableDialog(mcontext);

                    }

                }
            });
            return convertView;
        }

        // holds the views of one row
        private class ViewHolder {

            private MyTextView tvname;
            private MyTextView tvPicked;
            private MyTextView tvDropped;
            private MyTextView tvFinish;
            private MyTextView tvCancelrequest;
            private MyTextView tvCallRideShare;
            private TextView tvBid;
        }
    }

}
