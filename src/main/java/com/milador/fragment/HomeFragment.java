/*
 * Runs the driver's home screen: a map that follows the device's fused location, a
 * reverse-geocoded position label, and the online/offline, incoming-request, my-destination and
 * carpool flows. Each flow is driven by a Retrofit call whose result is written to SessionManager
 * and shown in the views. onCreateView wires everything, registers one local broadcast receiver,
 * starts the socket Client and subscribes to location updates; onStop drops that subscription and
 * onStart renews it. A request card is a separate fragment added into flRequest; showRequest(View)
 * runs its countdown, beep and accept/reject buttons, and callArrivingScreenAPI fills its labels.
 * Most DriverHomeView members forward to the host activity.
 */
package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.activity.EditProfileNew;
import com.milador.activity.LoginActivity;
import com.milador.activity.MainActivity;
import com.milador.activity.MenuActivity;
import com.milador.activity.RejectRequestResonActivity;
import com.milador.activity.ScheduleTrips;
import com.milador.activity.TripActivity;
import com.milador.activity.TripSummaryActivity;
import com.milador.adapter.CarListAdapter;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.CallApiByAsync;
import com.milador.bean.AppStatusBean;
import com.milador.bean.CarBean;
import com.milador.bean.CarPoolData;
import com.milador.bean.DriverDetailBean;
import com.milador.bean.MyDestinationBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.SignupBean;
import com.milador.bean.StateBean;
import com.milador.carpool.CarPoolLocation;
import com.milador.custom.CircleImageView;
import com.milador.custom.CircularProgressBar;
import com.milador.custom.CustomTypefaceSpan;
import com.milador.custom.MyTextView;
import com.milador.database.DBHelper;
import com.milador.retro.RetroController;
import com.milador.service.SocketLocationUpdate;
import com.milador.socket.Client;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.PermissionResults;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick serves views from three places, told apart by id: this layout, the online/offline
 * dialog built in changeDriverStatus, and the request card passed to showRequest(View). Of the
 * DriverHomeView members, those tied to a customer or SOS are empty or return null here, and most
 * of the rest forward to homeActivityCommunicator.
 */
@SuppressWarnings("deprecation")
public class HomeFragment extends Fragment implements View.OnClickListener, DriverHomeView, HttpStatus
        , LocationUpdateListener {

    /**
     * Request-card views, looked up in showRequest(View) from the card's own view rather than from
     * homeView. They stay null until a card has been shown; callArrivingScreenAPI,
     * callAcceptRequestAPI, checkRequestState and calculateEta write into them afterwards.
     */
    private TextView tvCarType, tvPickupLocation, tvPaymentType, tvDropOffLocation, tvPickupEta, tvTripType, tvTripDuration, tvRiderRating, tvDate;
    private MyTextView tvDriverRating, tvProgressName, tvCarPool;
    private ListView lvdestinations;
    private LinearLayout llProgress, llMyDestination, llstartCarpool, mLayout;
    private LinearLayout llRiderRating, llPaymentType, llCarType, llTripType, llTripDuration, llGeneral, llProgressbarLayout;
    private FloatingActionButton fabFakeTrip;
    private CircularProgressBar circularProgressBar;
    private View mapView;
    private View homeView;
    /**
     * dialog holds the go-offline confirmation created in changeDriverStatus; the tvOffline and
     * tvOnline cases in onClick dismiss it, so they depend on that method having built it first.
     */
    private Dialog dialog, destdialog;

    /**
     * Request code shared by the location-permission request in the map-ready callback and by
     * onRequestPermissionsResult; a result carrying any other code is passed to super.
     */
    private final int REQUEST_CALL = 14;

    /**
     * Socket client registered with a JSON payload whose type is "econn" and whose user id is "d_"
     * followed by the stored driver id. It is cancelled and rebuilt on every NETWORK_STATE_CHANGED
     * broadcast and cancelled on logout.
     */
    public Client client;
    private MyTextView tvDriverName, tvDriverLocation, tvactivatedest;
    private CircleImageView imgDriverProfile;
    private Context context;
    /**
     * True from onCreateView until onPause; the countdown's finish callback removes the request
     * card only while it is true.
     */
    private boolean isActivityVisible;
    /**
     * Set once in onDestroy. After that, countdown ticks stop updating the title, beeping and
     * raising the volume, though a tick that reaches zero still removes the card.
     */
    private boolean isActivityDestroyed = false;
    private AlertDialog tooldialog;
    /**
     * Beep player created in onCreateView, started on each countdown tick, and released when the
     * countdown finishes or when a request is accepted or rejected successfully.
     */
    private MediaPlayer player;
    /**
     * The request card currently added to flRequest, or null when none is shown.
     * removeRequestFragment clears it, and callArrivingScreenAPI and calculateEta test it for
     * ScheduleRequest to choose the ETA origin and the ETA text.
     */
    private Fragment requestFragment;
    private DriverHomeView homeActivityCommunicator;
    private Constant constant;
    private SessionManager objSessionManager;
    private DBHelper databasehelper;
    private SQLiteDatabase dbTrip;
    private Utils objUtils;
    /**
     * city and countryId come from the last address found by getAddress; callStartCarpoolAPI will
     * not send a request while city is still null. carpoolId holds the last carpool id read from
     * the app-status bundle.
     */
    private String city, countryId, carpoolId;
    private MyDestAdapter mMyDestAdapter;
    /**
     * Replaced as a whole by the app-status bundle or by the destinations API; MyDestAdapter reads
     * this field by position on every bind, so a new list appears after the next adapter refresh.
     */
    private List<MyDestinationBean> MyDestinationList = new ArrayList<>();
    private List<CarPoolData> CarPoolList = new ArrayList<>();
    /**
     * Index into MyDestinationList of the highlighted destination. A row tap sets it,
     * callListDestinationAPI sets it to the last entry whose default flag is "1", and
     * tvActivateMyDestination sends the destination at this index.
     */
    private int selected = 0;
    /**
     * When false, the activate button only closes the destinations panel; while true, it toggles
     * isactivateDest and calls the API. Every row tap sets it to true.
     */
    private boolean isdestchanged = true;
    private GoogleMap googleMap;
    private LatLng currentLatLng;
    /**
     * Whether a my-destination is active. It is seeded from KEY_MY_DEST_STATUS being "1" and
     * flipped by the destination buttons before each activation call.
     */
    private boolean isactivateDest = false;
    private TextView tvCancelMyDestination;
    private TextView tvActivateMyDestination;
    private String profilepic;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        homeView = inflater.inflate(R.layout.layout_home, container, false);
        // The host activity must implement DriverHomeView: this cast fails otherwise, and
        // setHomeHeaderView just below forwards to it, so the cast has to come first.
        homeActivityCommunicator = (DriverHomeView) getActivity();
        setHomeHeaderView();
        // Every helper built below uses this activity as its context, and several later steps cast
        // it to Activity for transitions and finish().
        context = getActivity();
        constant = new Constant();
        objSessionManager = new SessionManager(context);
        databasehelper = new DBHelper(context);
        mMyDestAdapter = new MyDestAdapter();
        // Writable trip database kept for the fragment's life; deleteTripPathData uses it when a
        // trip has ended.
        dbTrip = databasehelper.getWritableDatabase();
        llProgress = (LinearLayout) homeView.findViewById(com.streetcar.partner.R.id.llProgress);

        // The same receiver instance is registered once per action, five times in all; the single
        // unregisterReceiver call in onDetach removes every one of these filters together.
        LocalBroadcastManager.getInstance(context).registerReceiver(mainReceiver,
                new IntentFilter(constant.KEY_STATUS));

        LocalBroadcastManager.getInstance(context).registerReceiver(mainReceiver,
                new IntentFilter(constant.KEY_PROFILE_UPDATE));

        LocalBroadcastManager.getInstance(context).registerReceiver(mainReceiver,
                new IntentFilter(constant.KEY_USER_CANCEL_REQUEST));
        LocalBroadcastManager.getInstance(context).registerReceiver(mainReceiver,
                new IntentFilter("NETWORK_STATE_CHANGED"));
        LocalBroadcastManager.getInstance(context).registerReceiver(mainReceiver,
                new IntentFilter(Constant.LOGOUT_BROADCAST));

        // Registration payload for the socket client. If put throws, the exception is only logged
        // and whatever was added so far is still sent.
        JSONObject jobj_socket = new JSONObject();
        try {
            jobj_socket.put(constant.KEY_TYPE,
                    "econn");
            jobj_socket.put(constant.KEY_USER_ID_, "d_" +
                    objSessionManager
                            .getStringDetail(constant.KEY_DRIVER_ID));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the view is created again on the same fragment instance, the previous client is
        // cancelled before it is replaced.
        if (client != null) {
            client.cancel(true);
        }
        client = new Client(context, jobj_socket);
        client.execute();

        isActivityVisible = true;
        // Created once here; showRequest(View) starts it on every countdown tick.
        player = MediaPlayer.create(context, R.raw.beep);

        mLayout = (LinearLayout) homeView.findViewById(R.id.llMain);

        FrameLayout flMain = (FrameLayout) homeView.findViewById(R.id.flMain);

        llGeneral = (LinearLayout) homeView.findViewById(R.id.llGeneral);

        tvDriverLocation = (MyTextView) homeView.findViewById(R.id.tvdriverLocation);
        llstartCarpool = (LinearLayout) homeView.findViewById(R.id.llstartCarpool);
        llstartCarpool.setOnClickListener(this);
        llMyDestination = (LinearLayout) homeView.findViewById(R.id.llMyDestination);
        lvdestinations = (ListView) homeView.findViewById(R.id.lvdestinations);

        // A row tap records the position, refreshes the list so fillValues moves the check mark to
        // that row, and marks the choice as changed for the activate button.
        lvdestinations.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int position, long arg3) {

                selected = position;
                mMyDestAdapter.notifyDataSetChanged();
                isdestchanged = true;
                if (MyDestinationList != null) {
                    for (int i = 0; i < MyDestinationList.size(); i++) {
                        mMyDestAdapter.notifyDataSetChanged();
                    }
                }
            }

        });

        tvCancelMyDestination = (TextView) homeView.findViewById(R.id.tvCancelMyDestination);
        tvActivateMyDestination = (TextView) homeView.findViewById(R.id.tvActivateMyDestination);
        tvCancelMyDestination.setOnClickListener(this);
        tvActivateMyDestination.setOnClickListener(this);

        // Touches on flMain go through GestureListener; only a rightward fling has an effect,
        // opening MenuActivity.
        final GestureDetector gestureDetector = new GestureDetector(context,
                new GestureListener());

        flMain.setOnTouchListener(new View.OnTouchListener() {

            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        objUtils = new Utils(context);

        mapView = homeView.findViewById(R.id.mapByLocation);
        SupportMapFragment mapFragment = (SupportMapFragment)
                getChildFragmentManager().findFragmentById(R.id.mapByLocation);
        // The map stays hidden and the progress view shown until the map is ready;
        // onLocationUpdate hides the progress view once a position has been handled.
        mapView.setVisibility(View.GONE);
        llProgress.setVisibility(View.VISIBLE);
        // googleMap stays null until this callback runs. It sets the map's controls, shows the
        // map, turns on the my-location layer only if a location permission is held, and then
        // calls the fragment's own onMapReady to centre the camera.
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googlemap) {
                googleMap = googlemap;
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
                googleMap.getUiSettings().setZoomControlsEnabled(false);
                googleMap.getUiSettings().setCompassEnabled(true);
                googleMap.getUiSettings().setRotateGesturesEnabled(true);
                googleMap.getUiSettings().setZoomGesturesEnabled(true);
                googleMap.getUiSettings().setScrollGesturesEnabled(true);
                mapView.setVisibility(View.VISIBLE);

                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // With neither permission held: if no rationale is due, a short message is
                    // shown and the settings dialog opened; otherwise an indefinite snackbar waits
                    // for OK before requesting both permissions with REQUEST_CALL.
                    if (!ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) && !ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)) {
                        Snackbar.make(mLayout, getString(R.string.msg_permission_not_requesting_storage),
                                Snackbar.LENGTH_SHORT).show();
                        objUtils.getSettingDialog(context).show();
                    } else {
                        Snackbar.make(mLayout, getString(R.string.msg_storage_access_require), Snackbar.LENGTH_INDEFINITE).setAction(getString(R.string.lbl_ok), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CALL);
                            }
                        }).show();
                    }
                } else {

                    googleMap.setMyLocationEnabled(true);
                }
                HomeFragment.this.onMapReady();

            }
        });

        // Three optional arguments are read: a user cancellation, summary data with the time left
        // on a request, and app-status data with destinations and carpools.
        Bundle b1 = getArguments();

        // A user-cancel argument clears the stored trip and shows the server's message, then tries
        // to reset the countdown ring and remove any request card; a failure during that reset is
        // only logged.
        if (b1 != null && b1.containsKey(constant.KEY_USER_CANCEL)) {
            objUtils.clearTripSession();
            objUtils.showOk(b1.getString(constant.KEY_RESPONSE_MESSAGE));
            try {
                circularProgressBar.setProgress(0);
                circularProgressBar.cancelProgress();
                removeRequestFragment();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Summary data carries the seconds still left on a pending request, so the card starts
        // from that remaining time rather than the full duration.
        if (b1 != null && b1.containsKey(constant.KEY_SUMMARY_DATA)) {
            AppStatusBean bean = (AppStatusBean) b1.get(constant.KEY_SUMMARY_DATA);

            showRequest(bean.getTimeDuration());
        }
        // A pending push of type KEY_SENTREQUEST shows a card with the full request_duration.
        // showRequest(View) blanks KEY_PUSH_TYPE, after which this check fails when the view is
        // created again.
        if (objSessionManager.getStringDetail(constant.KEY_PUSH_TYPE).equals(constant.KEY_SENTREQUEST)) {
            showRequest(Integer.parseInt(getResources().getString(R.string.request_duration)));
        }
        ImageView imgCurrentLocation = (ImageView) homeView.findViewById(R.id.imgCurrentLocation);
        imgCurrentLocation.setOnClickListener(this);

        tvDriverName = (MyTextView) homeView.findViewById(R.id.tvDriverName);
        tvDriverRating = (MyTextView) homeView.findViewById(R.id.tvDriverRating);
        if (getResources().getBoolean(R.bool.is_rating_feature_enabled)) {
            tvDriverRating.setVisibility(View.VISIBLE);
        } else {
            tvDriverRating.setVisibility(View.GONE);
        }
        tvactivatedest = (MyTextView) homeView.findViewById(R.id.tvactivatedest);
        tvactivatedest.setOnClickListener(this);

        // KEY_MY_DEST_STATUS of "1" means a destination is already active; any other value,
        // including an empty one, counts as inactive.
        if (objSessionManager.getStringDetail(constant.KEY_MY_DEST_STATUS).equals("1")) {
            isactivateDest = true; // Already Active
        } else {
            isactivateDest = false; // Not Active
        }

        // From the app-status bundle, KEY_ACTIVE_MY_DESTINATION_ID is set to the id of the last
        // destination flagged "1", and every carpool id is written in turn, so the last one wins.
        // For example, carpools with ids a, b and c leave carpoolId and KEY_CARPOOL_ID at c.
        if (b1 != null && b1.containsKey(constant.KEY_APP_STATUS_DATA)) {
            AppStatusBean bean = (AppStatusBean) b1.get(constant.KEY_APP_STATUS_DATA);
            MyDestinationList = bean.getMyDestinationList();
            if (MyDestinationList != null && MyDestinationList.size() > 0) {
                for (MyDestinationBean myDestinationBean : MyDestinationList) {
                    if (myDestinationBean.getIsdefault().equals("1")) {
                        objSessionManager.setStringDetail(constant.KEY_ACTIVE_MY_DESTINATION_ID, myDestinationBean.getId());
                    }
                }
            }
            if (bean.getCarPoolList() != null && bean.getCarPoolList().size() > 0) {
                CarPoolList = bean.getCarPoolList();
                for (CarPoolData carPoolData : CarPoolList) {
                    carpoolId = carPoolData.getCarpoolId();
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_ID, carpoolId);
                }
            }
        }

        // Button label rules: hidden when the destinations feature is off; the deactivate label
        // when one is active; otherwise the activate label, with the stored count in parentheses
        // when it is above zero, e.g. a count of "3" gives the label followed by " (3)". The
        // stored count must parse as an integer here.
        if (!objSessionManager.getBooleanDetail(constant.KEY_MYDESTINATIONS_STATUS)) {
            tvactivatedest.setVisibility(View.GONE);
        } else {
            tvactivatedest.setVisibility(View.VISIBLE);
            if (isactivateDest) {
                tvactivatedest.setText(getResources().getString(R.string.lbl_deactivate_destination));
            } else {
                if (Integer.valueOf(objSessionManager.getStringDetail(constant.KEY_ACTIVATE_DEST_COUNT)) > 0) {
                    tvactivatedest.setText(getResources().getString(R.string.lbl_activate_destinations) + " (" + objSessionManager.getStringDetail(constant.KEY_ACTIVATE_DEST_COUNT) + ")");
                } else {
                    tvactivatedest.setText(getResources().getString(R.string.lbl_activate_destinations));
                }
            }
        }

        tvCarPool = (MyTextView) homeView.findViewById(R.id.tvCarPool);

        imgDriverProfile = (CircleImageView) homeView.findViewById(R.id.imgDriverProfile);
        imgDriverProfile.setOnClickListener(this);
        llProgressbarLayout = (LinearLayout) homeView.findViewById(R.id.llProgressbarLayout);
        tvProgressName = (MyTextView) homeView.findViewById(R.id.tvProgressName);
        tvProgressName.setOnClickListener(this);

        // With true, this also starts or stops the location service according to the stored online
        // status and refreshes the host's status view.
        setDriverDetails(true);

        fabFakeTrip = (FloatingActionButton) homeView.findViewById(R.id.fabFakeTrip);

        // The fake-trip button only acts once a first position has arrived; it reverse-geocodes
        // that position with isFakeTrip true, which ends in assignFakeTrip.
        if (getResources().getBoolean(R.bool.is_fake_trip_enabled)) {
            fabFakeTrip.setVisibility(View.VISIBLE);

        } else {
            fabFakeTrip.setVisibility(View.GONE);
        }
        fabFakeTrip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (currentLatLng != null) {
                    getAddress(currentLatLng, true);
                }
            }
        });

        LinearLayout llDriverDetails = (LinearLayout) homeView.findViewById(R.id.llDriverDetails);
        if (getResources().getBoolean(R.bool.show_driver_details_at_home_screen)) {
            llDriverDetails.setVisibility(View.VISIBLE);

        } else {
            llDriverDetails.setVisibility(View.GONE);
        }
        // The carpool entry is shown only when the stored share type is exactly "1"; null or any
        // other value hides it.
        if (objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE)!=null && objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE).toString().equals("1")) {
            llstartCarpool.setVisibility(View.VISIBLE);
        } else {
            llstartCarpool.setVisibility(View.GONE);
        }

        // Location setup runs only when the host reports a client, but the updates come from a
        // client this fragment fetches itself. Updates are asked for every 10 s, no more often
        // than every 5 s, at high accuracy, and are delivered on the main thread's looper.
        // onStart, which runs after this, removes this callback and registers its own.
        if (getGoogleApiClientInstance() != null) {
            try {

                /*
                 * Create the location request to start receiving updates
                 */
                mLocationRequest = LocationRequest.create();
                mLocationRequest.setInterval(10000L);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setFastestInterval(5000L);

                // Create LocationSettingsRequest object using location request
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(mLocationRequest);
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                // Without either location permission, onCreateView returns homeView early, and no
                // location updates are requested.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return homeView;
                }
                // The last known location is applied once right away; if it is null,
                // onLocationUpdate throws inside its own try and only logs it, so the progress
                // view stays up until the first periodic fix.
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                onLocationUpdate(location);
                            }
                        });
                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        onLocationUpdate(locationResult.getLastLocation());
                    }
                }, Looper.myLooper());

            } catch (Exception e){
                Log.e("log_tag", "buildGoogleApiClient " + e );
            }

        }

        return homeView;
    }

    /**
     * Handles each position: stores it as currentLatLng, jumps the camera there at zoom 18,
     * reverse-geocodes it into the location label when online, and hides the progress view. Any
     * exception, such as a null location or a map that is not ready yet, is caught and logged and
     * skips the remaining steps, including hiding the progress view.
     */
    @Override
    public void onLocationUpdate (Location location){

        try {
            final double lat = location.getLatitude();
            final double lng = location

                    .getLongitude();
            LatLng latlng = new LatLng(lat, lng);

            Log.e("TAG", "latlng::" + latlng);
            currentLatLng = latlng;
            googleMap.moveCamera(CameraUpdateFactory.newLatLng(latlng));
            googleMap.moveCamera(CameraUpdateFactory.zoomTo(18));
            if (objUtils.isNetworkAvailable()) {

                getAddress(latlng, false);

            } else if (objUtils.getSbNoInternet() == null || !objUtils.getSbNoInternet().isShown()) {
                // Offline, the no-network dialog opens only if the no-internet snackbar is absent
                // or hidden, so repeated location updates do not stack prompts.
                objUtils.networkNotAvailableDialog(context);
            }
            if (llProgress != null) {
                llProgress.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recentres the map on the last known location, animating the zoom to 18. It needs
     * fusedLocationProviderClient to have been set in onCreateView or onStart, and does nothing
     * without a location permission or when the last location is null. The map-ready callback and
     * the current-location button both call it.
     */
    public void onMapReady() {

        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(
                context, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {

            return;

        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Got last known location. In some rare situations this can be null.
                        if (location == null) {
                            return;
                        }
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                    }
                });
    }

    /**
     * Applies the regular font across the whole text; SPAN_EXCLUSIVE_INCLUSIVE lets text later
     * appended at the end take the same font.
     */
    public SpannableStringBuilder getDefaultTypeFaceSS(String content) {
        SpannableStringBuilder ss = new SpannableStringBuilder(content);
        ss.setSpan(new CustomTypefaceSpan("", getRegularTypeFace()), 0, ss.length(),
                Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        return ss;
    }

    /**
     * Loads a new Typeface from assets on every call; the carpool dialogs in onClick load the same
     * asset the same way.
     */
    public Typeface getRegularTypeFace() {
        return Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf");
    }

    /**
     * True if any running service's class name equals serviceClass's name; checkRequestState uses
     * it before stopping the location service when a trip ends or is cancelled.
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
     * DETECTING GESTURES
     **/
    public void onSwipeRight() {
        // context must be the host Activity, since it is cast to one to set the slide animation.
        startActivity(new Intent(context, MenuActivity.class));
        ((Activity) context)
                .overridePendingTransition(
                        R.anim.slide_in_left_new,
                        R.anim.slide_out_left_new);
    }

    /**
     * Left, up and down flings reach these methods from GestureListener but do nothing.
     */
    public void onSwipeLeft() {

    }

    public void onSwipeBottom() {

    }

    public void onSwipeTop() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.imgDriverProfile:

                // Opens profile editing with a shared-element transition on the profile image,
                // using that view's own transition name.
                Intent map = new Intent(context, EditProfileNew.class);
                ActivityOptionsCompat options =
                        ActivityOptionsCompat.makeSceneTransitionAnimation(((Activity) context),
                                imgDriverProfile, ViewCompat.getTransitionName(imgDriverProfile));
                startActivity(map, options.toBundle());
                break;
            case R.id.imgCurrentLocation:
                // Recentres only when the host reports a location client.
                if (getGoogleApiClientInstance() != null) {
                    onMapReady();
                }
                break;
            case R.id.tvProgressName: {
                // While the progress label reads the arriving text, tapping it opens the trip
                // screen; any other label, such as loading or going offline, just hides the
                // progress strip.
                if (tvProgressName.getText().toString().trim().equals(getResources().getText(R.string.lbl_arriving))) {
                    showOnTripView(new Intent(context, TripActivity.class));
                } else {
                    llProgressbarLayout.setVisibility(View.GONE);
                }

            }
            break;

            case R.id.tvOffline:
                // Confirms going offline: the progress label switches first, then status 2 is sent
                // with the progress dialog shown.
                if (objUtils.isNetworkAvailable()) {
                    dialog.dismiss();
                    tvProgressName.setText(getResources().getText(R.string.lbl_going_offline));
                    callGoOfflineAPI(2, true, null, null);
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
                break;

            case R.id.tvOnline:
                // Keeping the current status closes the dialog and re-enables the status control
                // that changeDriverStatus disabled.
                dialog.dismiss();
                enableDriverStatusInteraction();
                break;

            case R.id.tvReject:
                // Accept and reject come from the request card; both need a network and pass true,
                // so the progress dialog is hidden on response and, on accept, the app moves on to
                // the trip.
                if (objUtils.isNetworkAvailable()) {
                    callRejectRequestAPI(true);
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
                break;

            case R.id.tvAccept:
                if (objUtils.isNetworkAvailable()) {
                    callAcceptRequestAPI(true);
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
                break;

            case R.id.llstartCarpool:

                // The carpool button has three outcomes. With a stored carpool id and a started
                // carpool, a Yes/No dialog can cancel it; with an id but none started, the carpool
                // starts only when the stored status is online ("1") and a network exists; with no
                // id, a dialog sends the driver to CarPoolLocation and finishes the host.
                if (objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID) != null && (objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID).length() > 0)) {


                    if (objSessionManager.getBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START)) {
                        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                        builder.setMessage(getResources().getString(R.string.lbl_cancel_reason))
                                .setCancelable(false)
                                .setNegativeButton(getResources().getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.cancel();

                                    }
                                });
                        builder.setPositiveButton(getResources().getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                callcancelCarpoolAPI();

                            }
                        });
                        android.app.AlertDialog alertddcancel = builder.create();
                        alertddcancel.show();

                        // Fonts are applied after show(), once the dialog has created its message
                        // view and buttons.
                        TextView textView = (TextView) alertddcancel.findViewById(android.R.id.message);
                        textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf"));

                        Button nbutton = alertddcancel.getButton(DialogInterface.BUTTON_NEGATIVE);
                        Button pbutton = alertddcancel.getButton(DialogInterface.BUTTON_POSITIVE);
                        nbutton.setTypeface(Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf"));
                        pbutton.setTypeface(Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf"));
                    } else {

                        if (objSessionManager.getStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS).equalsIgnoreCase("1")) {
                            if (objUtils.isNetworkAvailable()) {
                                callStartCarpoolAPI();
                            } else {
                                objUtils.networkNotAvailableDialog(context);
                            }
                        } else {
                            objUtils.showOk(getResources().getString(R.string.lbl_carpool_must_online));
                        }
                    }
                } else {
                    try {

                        if (objUtils.isNetworkAvailable()) {

                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
                            builder.setMessage(getResources().getString(R.string.msg_select_location))
                                    .setCancelable(false)
                                    .setNegativeButton(getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                            Intent intent = new Intent(context, CarPoolLocation.class);
                                            startActivity(intent);
                                            ((Activity) context).finish();
                                            ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                                        }
                                    });
                            android.app.AlertDialog alertddcancel = builder.create();
                            alertddcancel.show();

                            TextView textView = (TextView) alertddcancel.findViewById(android.R.id.message);
                            textView.setTypeface(Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf"));

                            Button nbutton = alertddcancel.getButton(DialogInterface.BUTTON_NEGATIVE);
                            nbutton.setTypeface(Typeface.createFromAsset(context.getAssets(), "MyriadPro_Light.otf"));
                        } else {
                            objUtils.networkNotAvailableDialog(context);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
                break;


            case R.id.tvactivatedest:
                // The button's current label decides the action: the deactivate label sends the
                // stored active id with status false; any other label loads the destination list
                // and opens the panel, whose adapter stays empty until the list arrives.
                if (tvactivatedest.getText().toString().trim().equalsIgnoreCase(getString(R.string.lbl_deactivate_destination))) {
                    isactivateDest = false;
                    String destination_id = objSessionManager.getStringDetail(constant.KEY_ACTIVE_MY_DESTINATION_ID);
                    callUpdateLocation(true, destination_id, isactivateDest);
                } else {
                    callListDestinationAPI(true);
                    showMyDestination();
                }
                break;

            case R.id.tvActivateMyDestination:


                // Activating flips isactivateDest and sends the destination at selected, e.g.
                // inactive becomes true, so the request carries status "1". It needs a non-empty
                // list, and the flag is changed before the call and not restored if the call
                // fails.
                if (!isdestchanged) {
                    hideMyDestination();
                } else {
                    if (!isactivateDest) {
                        isactivateDest = true;
                    } else {
                        isactivateDest = false;
                    }
                    String destination_id = MyDestinationList.get(selected).getId();
                    callUpdateLocation(true, destination_id, isactivateDest);
                }
                break;

            case R.id.tvCancelMyDestination:
                hideMyDestination();
                break;

            default:
                break;
        }

    }

    /**
     * The countdown listener reads these flags, so ticks after this skip the title, beep and
     * volume steps.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        isActivityVisible = false;
        isActivityDestroyed = true;
    }

    @Override
    public void onStop() {
        // Stops the fragment's own updates and nulls the callback, so onStart does not try to
        // remove it a second time.
        if (fusedLocationProviderClient != null && mLocationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
            mLocationCallback = null;
        }
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityVisible = false;
    }

    @Override
    public void onResume() {
        // While a carpool trip is running, returning to this screen relabels the carpool button
        // and forwards straight to the on-trip view with the ride-share and navigate flags;
        // otherwise the button offers to start a carpool.
        if (objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID) != null && (objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID).length() > 0) && objSessionManager.getBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START)) {

            tvCarPool.setText(getResources().getString(R.string.lbl_carpool_canceled));
            Intent b = new Intent(context, MainActivity.class);
            b.putExtra(constant.KEY_IS_RIDE_SHARE, true);
            b.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
            showOnTripView(b);

        } else {
            tvCarPool.setText(getResources().getString(R.string.lbl_start_carpoll));
        }
        super.onResume();
    }

    /**
     * This registers the location callback again with the same 10 s / 5 s settings, replacing any
     * earlier one. Unlike onCreateView, it does not ask for the last location.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (getGoogleApiClientInstance() != null) {
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000L);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setFastestInterval(5000L);
            try {
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(mLocationRequest);
                if (fusedLocationProviderClient != null && mLocationCallback != null) {
                    fusedLocationProviderClient.removeLocationUpdates(mLocationCallback);
                }
                fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getActivity());
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, mLocationCallback = new LocationCallback() {
                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        onLocationUpdate(locationResult.getLastLocation());
                    }
                }, Looper.myLooper());
            } catch (Exception e) {
                Log.e("log_tag", "buildGoogleApiClient " + e);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only REQUEST_CALL results are handled here; a snackbar reports whether every permission
        // in the result was granted.
        if (requestCode == REQUEST_CALL) {
            if (PermissionResults.allGranted(grantResults)) {
                Snackbar.make(mLayout, getString(R.string.msg_call_permission_avai), Snackbar.LENGTH_SHORT).show();
            } else {
                Snackbar.make(mLayout, getString(R.string.msg_permission_not_granted), Snackbar.LENGTH_SHORT).show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void showRequest(int timerdata) {

        // Chooses the card: request type "1" gives ScheduleRequest, any other type or no type
        // gives NewRequest. The seconds go in under "bundle_data", e.g. a timer of 30 passes 30.
        if (getArguments() != null && getArguments().containsKey(constant.KEY_REQUEST_TYPE)) {
            String type = getArguments().getString(constant.KEY_REQUEST_TYPE);
            switch (type) {
                case "1":
                    requestFragment = new ScheduleRequest();

                    break;
                default:
                    requestFragment = new NewRequest();
                    break;
            }

        } else {
            requestFragment = new NewRequest();
        }

        Bundle b = new Bundle();
        b.putInt("bundle_data", timerdata);
        requestFragment.setArguments(b);
        // The card is added through getFragmentManager, not the child manager, into flRequest;
        // callArrivingScreenAPI(false) then loads the request details into the card without
        // navigating anywhere.
        getFragmentManager().beginTransaction().add(R.id.flRequest, requestFragment).commit();

        callArrivingScreenAPI(false);

    }

    private BroadcastReceiver mainReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            if (arg1.getAction().equalsIgnoreCase(constant.KEY_PROFILE_UPDATE)) {
                // A profile update only refreshes name, rating and photo; passing false leaves the
                // location service alone.
                setDriverDetails(false);
            } else if (arg1.getAction().equalsIgnoreCase(constant.KEY_USER_CANCEL_REQUEST)) {
                objUtils.showOk(getString(R.string.lbl_request_is));

                try {
                    circularProgressBar.setProgress(0);
                    circularProgressBar.cancelProgress();
                    removeRequestFragment();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (arg1.getAction().equalsIgnoreCase(constant.KEY_STATUS)) {
                // A status broadcast refreshes the details and also starts or stops the location
                // service from the stored status.
                setDriverDetails(true);
            } else if (arg1.getAction().equals("NETWORK_STATE_CHANGED")) {

                LogUtil.e("RECEIVED AT MAIN ACTIVITY");
                // A network change tears down the socket client and registers a new one with the
                // same payload built in onCreateView.
                client.cancel(true);
                client = null;

                JSONObject jobj_socket = new JSONObject();
                try {
                    jobj_socket.put(constant.KEY_TYPE,
                            "econn");
                    jobj_socket.put(constant.KEY_USER_ID_, "d_" +
                            objSessionManager
                                    .getStringDetail(constant.KEY_DRIVER_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client = new Client(context, jobj_socket);
                client.execute();

            } else if (arg1.getAction().equalsIgnoreCase(Constant.LOGOUT_BROADCAST)) {
                LogUtil.e("LOGOUT RECEIVED");
                // Logout stops location sending and cancels the socket; the client reference is
                // kept.
                stopServiceCall();
                if (client != null) {
                    client.cancel(true);
                }

            }

        }
    };
    /**
     * Location subscription state; onStop nulls mLocationCallback after removing it, and onStart
     * and onStop both check it before removing.
     */
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private LocationCallback mLocationCallback;

    /**
     * Fills name, rating and photo from the session. The photo URL joins the base-url, driver and
     * profile string resources with the stored file name, e.g. a file "p.jpg" gives base + driver
     * + "/" + profile + "/p.jpg"; an empty or null file name shows place_holder instead.
     */
    private void setDriverDetails(boolean isUpdate) {
        tvDriverName.setText(objSessionManager.getStringDetail(constant.DRIVER_NAME));
        tvDriverRating.setText(objSessionManager.getStringDetail(constant.DRIVER_RATTING));

        profilepic = objSessionManager.getStringDetail(constant.DRIVER_PROFILE_IMAGE);

        if (profilepic != null && profilepic.length() > 0) {
            Picasso.with(context).load(getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_driver) + "/" + getResources().getString(R.string.amazon_profile) + "/" + profilepic)
                    .into(imgDriverProfile);
        } else {
            imgDriverProfile.setImageDrawable(getResources().getDrawable(R.drawable.place_holder));
        }

        // With isUpdate, status "1" starts the location service and "2" stops it; any other status
        // returns before the host's status view is refreshed.
        if (isUpdate) {
            if (objSessionManager.getStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS).equalsIgnoreCase("1")) {
                startLocationService();

            } else if (objSessionManager.getStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS).equalsIgnoreCase("2")) {
                stopServiceCall();
            } else {
                return;
            }
            setDriverStatusView();
        }

    }

    private void stopServiceCall() {
        // Clears SocketLocationUpdate.updateLocation and asks App to stop its location updates.
        SocketLocationUpdate.updateLocation = false;
        App.getApp().stopLocationUpdate();


    }

    private void startLocationService() {
        App.getApp().initLocation();

    }

    @Override
    public Location getCurrentLocation() {
        // Returns null until onCreateView has stored the host.
        if (homeActivityCommunicator != null) {
            return homeActivityCommunicator.getCurrentLocation();
        } else {
            return null;
        }
    }

    @Override
    public FusedLocationProviderClient getGoogleApiClientInstance() {
        return homeActivityCommunicator.getGoogleApiClientInstance();
    }

    @Override
    public void setDriverStatusView() {
        homeActivityCommunicator.setDriverStatusView();
    }

    @Override
    public void disableDriverStatusInteraction() {
        homeActivityCommunicator.disableDriverStatusInteraction();
    }

    @Override
    public void enableDriverStatusInteraction() {
        homeActivityCommunicator.enableDriverStatusInteraction();
    }

    @Override
    public void onDetach() {
        // One call removes all five registrations of mainReceiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(mainReceiver);
        super.onDetach();
    }

    @Override
    public void showOnTripView(Intent intent) {
        homeActivityCommunicator.showOnTripView(intent);
    }

    @Override
    public void performSosAction() {

    }

    @Override
    public void manageSosVisibility(int visibility) {

    }

    @Override
    public void setOnTripHeaderView() {

    }

    @Override
    public void showRequest(View view) {
        // The card's tag must hold an Integer with the seconds left; a missing tag throws.
        // KEY_PUSH_TYPE is blanked so the pending push does not reopen the card when onCreateView
        // runs again.
        final int timerdata = (Integer) view.getTag();

        objSessionManager.setStringDetail(constant.KEY_PUSH_TYPE,
                "");

        // One-element array so the anonymous listener can decrement the count; it starts at the
        // tag value.
        final int[] difference = new int[1];
        difference[0] = timerdata;

        int timer = Integer.parseInt(getResources().getString(R.string.request_duration));

        tvPickupLocation = (MyTextView) view.findViewById(R.id.tvPickupLocation);
        tvPickupEta = (TextView) view.findViewById(R.id.tvPickupEta);
        tvRiderRating = (TextView) view.findViewById(R.id.tvRiderRating);
        tvCarType = (TextView) view.findViewById(R.id.tvCarType);
        llPaymentType = (LinearLayout) view.findViewById(R.id.llPaymentType);
        tvPaymentType = (TextView) view.findViewById(R.id.tvPaymentType);
        tvDropOffLocation = (TextView) view.findViewById(R.id.tvDropOffLocation);
        llTripDuration = (LinearLayout) view.findViewById(R.id.llTripDuration);
        tvTripDuration = (TextView) view.findViewById(R.id.tvTripDuration);
        llTripType = (LinearLayout) view.findViewById(R.id.llTripType);
        tvTripType = (TextView) view.findViewById(R.id.tvTripType);
        llCarType = (LinearLayout) view.findViewById(R.id.llCarType);
        llRiderRating = (LinearLayout) view.findViewById(R.id.llRiderRating);

        LinearLayout linrequest = (LinearLayout) view.findViewById(R.id.linearrequest);
        final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        circularProgressBar = (CircularProgressBar) view.findViewById(R.id.circularprogressbar2);


        // The full request_duration sets the ring's maximum, while the tag value starts the
        // animation. For example, a duration of 30 and a tag of 20 give a maximum of 30, a start
        // value of 20 and a last argument of 20 × 1000 = 20000.
        circularProgressBar.setMax(timer);

        circularProgressBar.animateProgressTo(timerdata, 0, new CircularProgressBar.AnimationListener() {
            @Override
            public void onAnimationFinish() {

                // On finish the beep is released and, only while the screen is visible, the card
                // is removed.
                player.release();

                if (isActivityVisible) {
                    removeRequestFragment();
                }
            }

            @Override
            public void onAnimationProgress(int progress) {
                try {
                    // Each tick shows the value as the title, plays the beep and raises the music
                    // stream one step with a sound, unless the fragment is destroyed; a volume
                    // failure is logged and ignored.
                    if (!isActivityDestroyed) {

                        circularProgressBar.setTitle("" + progress);
                        player.start();

                        try {
                            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_PLAY_SOUND);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        difference[0]--;

                    }
                    // A tick reaching 0 removes the card even after onDestroy.
                    if (progress == 0) {
                        try {
                            removeRequestFragment();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onAnimationStart() {

            }
        }, difference[0] * 1000);

        final MyTextView tvAccept = (MyTextView) view.findViewById(R.id.tvAccept);

        tvAccept.setOnClickListener(this);

        MyTextView tvReject = (MyTextView) view.findViewById(R.id.tvReject);
        // Reject is shown only when is_to_show_reject_button is true, while accept is always wired
        // to onClick.
        tvReject.setVisibility(getResources().getBoolean(R.bool.is_to_show_reject_button) ? View.VISIBLE : View.GONE);
        tvReject.setOnClickListener(this);

        linrequest.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tapping the card body removes it and then performs the accept click. A
                // successful accept calls removeRequestFragment again, which does nothing because
                // requestFragment is already null.
                removeRequestFragment();
                tvAccept.performClick();
            }
        });

        // Looked up last; callArrivingScreenAPI checks it for null before writing the pickup date
        // and time as "date, time".
        tvDate = (TextView) view.findViewById(R.id.tvDate);

    }

    @Override
    public void setCustomerNameText(String nameText) {

    }

    @Override
    public void setCustomerNameAccessibility(boolean isEnable) {

    }

    @Override
    public void performCustomerNameAction() {

    }

    @Override
    public void setCustomerImage(String imgUrl) {

    }

    @Override
    public void setCustomerNameVisibility(int visibility) {

    }

    @Override
    public TextView getCustomerNameView() {
        return null;
    }

    @Override
    public void setHomeHeaderView() {
        homeActivityCommunicator.setHomeHeaderView();
    }

    @Override
    public void startLocationProcess() {
        homeActivityCommunicator.startLocationProcess();
    }

    @Override
    public void startLocationUpdates() {
        if (getGoogleApiClientInstance() != null) {
            homeActivityCommunicator.startLocationUpdates();
        }
    }

    @Override
    public void stopLocationUpdates() {
        homeActivityCommunicator.stopLocationUpdates();
    }

    @Override
    public void changeDriverStatus(String s) {
        // Disables the status control first; the tvOnline choice or the go-online/offline call
        // re-enables it. When the given label equals the online text, a slide-in dialog asks to go
        // offline; otherwise the car list is fetched to go online.
        disableDriverStatusInteraction();
        if (s.equals(getResources().getText(R.string.lbl_online))) {
            dialog = new Dialog(context, R.style.DialogSlideAnim);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            dialog.setContentView(R.layout.dialog_online_offline);

            ((MyTextView) dialog.findViewById(R.id.tvDialogContent)).setText(getResources().getText(R.string.lbl_want_to_go_offline));

            ((MyTextView) dialog.findViewById(R.id.tvOffline)).setOnClickListener(this);
            ((MyTextView) dialog.findViewById(R.id.tvOnline)).setOnClickListener(this);
            dialog.show();

        } else {

            callGetAllCarAPI();
        }
    }

    private void callGetAllCarAPI() {
        {

            // Shows the loading strip, then asks for cars with the organisation key, the driver id
            // and a parent id: the stored parent id for a sub-driver (KEY_SUB_DRIVER_STATUS "1"),
            // otherwise the driver's own id.
            tvProgressName.setText(getResources().getText(R.string.lbl_loading));
            llProgressbarLayout.setVisibility(View.VISIBLE);

            HashMap<String, String> map = new HashMap<>();
            map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
            if (objSessionManager.getStringDetail(constant.KEY_SUB_DRIVER_STATUS).equals("1")) {
                map.put(constant.KEY_DRIVER_PARENT_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_PARENT_ID));
            } else {
                map.put(constant.KEY_DRIVER_PARENT_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
            }
            map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));

            LogUtil.e("Request Param callGetAllCarAPI" + map.toString());
            RetroController.getRetroWS(context).getCarList(map).enqueue(new Callback<CarBean>() {
                @Override
                public void onFailure(Call<CarBean> call, Throwable t) {
                    objUtils.hideGifProgressDialog();
                    objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                }

                @Override
                public void onResponse(Call<CarBean> call, final Response<CarBean> response) {
                    llProgressbarLayout.setVisibility(View.INVISIBLE);

                    // Status "1": more than one car opens a picker, exactly one goes online with
                    // that car directly, and none or a null list shows the all-occupied message.
                    // Status "3" or "4" and HTTP 401 mark the session logged out and show the
                    // message.
                    if (response.code() == 200) {
                        if (response != null) {
                            try {
                                LogUtil.e("<<callGetAllCarAPI>>" + response.body().toString());
                                if (response.body().getResponseStatus().equals("1")) {

                                    final Dialog mDialog = new Dialog(context);
                                    mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                    mDialog.setContentView(R.layout.dialog_select_car);
                                    ListView lView = ((ListView) mDialog.findViewById(R.id.listview));

                                    lView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                        @Override
                                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                                            // The tapped position indexes the same car list the
                                            // adapter shows; going online sends that car's list id
                                            // and type id.
                                            callGoOfflineAPI(1, true, response.body().getCarList().get(position).getCarListId(), response.body().getCarList().get(position).getCarTypeId());
                                            mDialog.dismiss();
                                        }
                                    });

                                    if (response.body().getCarList() != null && response.body().getCarList().size() > 1) {
                                        CarListAdapter carlistadapter = new CarListAdapter(context, response.body().getCarList());
                                        lView.setAdapter(carlistadapter);
                                        mDialog.show();
                                    } else if (response.body().getCarList() != null && response.body().getCarList().size() == 1) {
                                        callGoOfflineAPI(1, true, response.body().getCarList().get(0).getCarListId(), response.body().getCarList().get(0).getCarTypeId());
                                    } else {
                                        objUtils.showOk(getResources().getString(R.string.lbl_all_cars_occupied));
                                    }

                                } else if (response.body().getResponseStatus().equals("3") || response.body().getResponseStatus().equals("4")) {

                                    objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                            0);
                                    objUtils.setAlertMessage(response.body().getMessage(),
                                            context);
                                } else {
                                    objUtils.showOk(response.body().getMessage(), context);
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

    /**
     * status 1 goes online and 2 goes offline. The car ids are added only when showProgress is
     * true and status is 1, as in every call here. For example, going online sends the sub car id,
     * car type id, organisation key and status "1".
     */
    private void callGoOfflineAPI(final int status, final boolean showProgress, String carId, String id) {

        final HashMap<String, String> map = new HashMap<String, String>();


        if (showProgress == true) {
            if (status == 1) {
                map.put(constant.KEY_SUB_CAR_ID, carId);
                map.put(constant.KEY_CAR_TYPE_ID, id);
                objUtils.showGifProgressDialog(getString(R.string.lbl_going_online));
            } else if (status == 2) {
                objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_going_offline));
            }
        }

        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_STATUS, "" + status);

        LogUtil.e("<<callGoOfflineAPI>>" + "REQUEST PARAM " + map.toString());
        RetroController.getRetroWS(context).goOffline(map).enqueue(new Callback<DriverDetailBean>() {
            @Override
            public void onFailure(Call<DriverDetailBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                enableDriverStatusInteraction();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<DriverDetailBean> call, Response<DriverDetailBean> response) {
                try {
                    objUtils.hideGifProgressDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callGo Offline & Online API>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                // The status is saved only when the server accepts the change.
                                objSessionManager.setStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS,
                                        status + "");
                                // On success, 1 starts the location service and 2 stops it; both
                                // store the int status, refresh the host's status view and
                                // re-enable the status control.
                                switch (status) {
                                    case 1:
                                        startLocationService();

                                        objSessionManager.setIntDetail(constant.KEY_STATUS,
                                                1);
                                        setDriverStatusView();
                                        enableDriverStatusInteraction();
                                        break;
                                    case 2:
                                        stopServiceCall();

                                        objSessionManager.setIntDetail(constant.KEY_STATUS,
                                                2);
                                        setDriverStatusView();
                                        enableDriverStatusInteraction();
                                        break;
                                    default:
                                        break;
                                }

                            } else if (response.body().responseStatus.equals("2")) {
                                // Status "2" and unknown statuses only show the server message;
                                // "3" or "4" also mark the session logged out.
                                objUtils.showOk(response.body().message, context);
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                                objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                        0);
                                objUtils.setAlertMessage(response.body().message,
                                        context);
                            } else {
                                objUtils.showOk(response.body().message, context);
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

    private void callArrivingScreenAPI(final boolean status) {
        // status true shows a spinner, unless the host is finishing, and on success stores the
        // pickup point and opens TripActivity; false fills the request card instead. Rider id,
        // request id and organisation key are trimmed before sending.
        if (!((Activity) context).isFinishing()) {
            if (status) {
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            }
        }
        HashMap<String, String> request = new HashMap<String, String>();
        request.put(constant.KEY_USER_ID,
                objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        request.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());

        LogUtil.e("callArrivingScreenAPIREQUEST PARAM " + request.toString());

        RetroController.getRetroWS(context).arrivingScreen(request).enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
            }

            @Override
            public void onResponse(final Call<StateBean> call, final Response<StateBean> response) {
                if (status) {
                    objUtils.hideGifProgressDialog();

                }
                // Only HTTP 200 is parsed; 401 marks the session logged out and other codes are
                // ignored.
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callArrivingScreenAPI>>" + response.body().toString());

                            if (response.body().responseStatus.equals("1")) {

                                if (status) {

                                    objSessionManager.setStringDetail(constant.KEY_PICKUP_LONGITUDE, response.body().getPickup().getPickupLongitude());
                                    objSessionManager.setStringDetail(constant.KEY_PICKUP_LATITUDE, response.body().getPickup().getPickupLatitude());
                                    Intent b = new Intent(context,
                                            TripActivity.class);
                                    showOnTripView(b);
                                }
                                if (!status) {


                                    tvPickupLocation.setVisibility(View.VISIBLE);

                                    tvPickupLocation.setText(response.body().getPickupAddress());

                                    // This first destination check is overridden by the later one,
                                    // which also needs a non-empty address and sets the final
                                    // visibility.
                                    if (getResources().getBoolean(R.bool.is_to_show_destination_on_request)) {
                                        tvDropOffLocation.setVisibility(View.VISIBLE);
                                        tvDropOffLocation.setText(response.body().getDestinationAddress());
                                    } else {
                                        tvDropOffLocation.setVisibility(View.GONE);
                                    }


                                    if (tvDate != null) {
                                        tvDate.setText(String.format(Locale.ENGLISH, "%s, %s", response.body().getPickupDate(),
                                                response.body().getPickupTime()));
                                    }

                                    objSessionManager.setStringDetail(constant.KEY_PICKUP_LONGITUDE, response.body().getPickup().getPickupLongitude());
                                    objSessionManager.setStringDetail(constant.KEY_PICKUP_LATITUDE, response.body().getPickup().getPickupLatitude());

                                    if (getResources().getBoolean(R.bool.show_rating_on_request_dialog)) {
                                        // Two decimals, a dash, then the rider name, e.g. rating
                                        // "4.5" and name "R" give "4.50-R". A non-numeric rating
                                        // throws, and the outer catch skips the rest of the card.
                                        String ratingText = String.format(Locale.ENGLISH,
                                                "%.2f", Double.valueOf(response.body().getRating())) + "-" + response.body().getRiderName();
                                        llRiderRating.setVisibility(View.VISIBLE);
                                        tvRiderRating.setText(ratingText);
                                    }

                                    if (getResources().getBoolean(R.bool.is_payment_type_enable)) {
                                        llPaymentType.setVisibility(View.VISIBLE);
                                        // Payment type "1" is shown as cash, anything else as
                                        // card.
                                        tvPaymentType.setText(response.body().getPaymentType().equalsIgnoreCase("1") ?
                                                getResources().getString(R.string.lbl_payment_cash)
                                                : getResources().getString(R.string.lbl_payment_card));
                                    } else if (llPaymentType != null) {
                                        llPaymentType.setVisibility(View.GONE);
                                    }
                                    // The car type row shows only for a non-empty type and only
                                    // when both of its views were found.
                                    if (response.body().getCarType() != null && response.body().getCarType().length() > 0) {

                                        if (llCarType != null && tvCarType != null) {
                                            llCarType.setVisibility(View.VISIBLE);
                                            tvCarType.setText(response.body().getCarType());
                                        }
                                    } else if (llCarType != null) {
                                        llCarType.setVisibility(View.GONE);
                                    }

                                    if (getResources().getBoolean(R.bool.is_to_show_destination_on_request) && response.body().getDestinationAddress() != null && response.body().getDestinationAddress().length() > 0) {

                                        tvDropOffLocation.setVisibility(View.VISIBLE);
                                        tvDropOffLocation.setText(response.body().getDestinationAddress());
                                    } else {
                                        tvDropOffLocation.setVisibility(View.GONE);
                                    }

                                    if (response.body().getTripWay() != null) {

                                        // Trip way "1" is one way and "2" a round trip; any other
                                        // non-null value leaves the row as it was.
                                        if (response.body().getTripWay().equals("1")) {

                                            llTripType.setVisibility(View.VISIBLE);
                                            tvTripType.setText(getString(R.string.lbl_one_way));
                                        } else if (response.body().getTripWay().equals("2")) {
                                            llTripType.setVisibility(View.VISIBLE);
                                            tvTripType.setText(getString(R.string.lbl_round_trip));
                                        }

                                    } else if (llTripType != null) {
                                        llTripType.setVisibility(View.GONE);
                                    }

                                    if (response.body().getTripDuration() != null && response.body().getTripDuration().length() > 0) {

                                        llTripDuration.setVisibility(View.VISIBLE);
                                        tvTripDuration.setText(response.body().getTripDuration());
                                    } else {
                                        if (llTripDuration != null) {
                                            llTripDuration.setVisibility(View.GONE);
                                        }
                                    }
                                    // ETA origin: for a scheduled request, from pickup to dropoff;
                                    // for a new request, from the driver's last location to the
                                    // pickup. Coordinates arrive as strings and must parse as
                                    // doubles.
                                    if (requestFragment instanceof ScheduleRequest) {
                                        String url = objUtils.getEtaUrl(Double.parseDouble(response.body().getPickup().getPickupLatitude()), Double.parseDouble(response.body().getPickup().getPickupLongitude()), Double.parseDouble(response.body().getDropoff().getDropoffLatitude()), Double.parseDouble(response.body().getDropoff().getDropoffLongitude()));
                                        calculateEta(url);
                                    } else {
                                        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                            return;
                                        }
                                        fusedLocationProviderClient.getLastLocation()
                                                .addOnSuccessListener(new OnSuccessListener<Location>() {
                                                    @Override
                                                    public void onSuccess(Location location) {
                                                        if (location == null) {
                                                            return;
                                                        }
                                                        String url = objUtils.getEtaUrl(location.getLatitude(), location.getLongitude(), Double.parseDouble(response.body().getPickup().getPickupLatitude()), Double.parseDouble(response.body().getPickup().getPickupLongitude()));
                                                        calculateEta(url);
                                                    }
                                                });


                                    }

                                }
                                // Payment type and car type are stored on both paths, whether or
                                // not the card was filled.
                                if (response.body().getPaymentType().equalsIgnoreCase("1")) {
                                    objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, getResources().getString(R.string.cash));

                                } else {
                                    objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, getResources().getString(R.string.card));

                                }
                                objSessionManager.setStringDetail(constant.KEY_CAR_TYPE, response.body().getCarType());
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                                objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                        0);
                                objUtils.setAlertMessage(response.body().message, context);

                            } else {
                                // Any other status shows the message; OK passes the body to
                                // checkRequestState, which moves to the screen matching that
                                // status.
                                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                        context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton(
                                        context.getString(R.string.lbl_ok),
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog,
                                                                int id) {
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

    private void callAcceptRequestAPI(final boolean status) {
        // The progress dialog is always shown but hidden on response only when status is true;
        // every call in this class passes true. Flag "1" is sent, with the language only when one
        // is stored.
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_accepting));

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        map.put(constant.KEY_FLAG, "1");

        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null
                && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            map.put(constant.KEY_LANGUAGE, objSessionManager
                    .getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }

        LogUtil.e("Request Param callAcceptRequestAPI " + map.toString());
        RetroController.getRetroWS(context).acceptRequest(map).enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                if (status) {
                    objUtils.hideGifProgressDialog();
                }
                // The HTTP code is not checked here; Retrofit leaves body() null for an
                // unsuccessful response, so the first body access throws and the catch only logs
                // it.
                if (response != null) {
                    try {
                        LogUtil.e("<<callAcceptRequestAPI>>" + response.body().toString());
                        if (response.body().responseStatus.equals("1")) {
                            // On success the countdown, beep and card are cleared, then pickup and
                            // dropoff are stored; KEY_PICKUP and KEY_DROPOFF take the objects'
                            // string forms, and dropoff coordinates are stored only when a dropoff
                            // exists.
                            circularProgressBar.setProgress(0);
                            circularProgressBar.cancelProgress();
                            player.release();
                            removeRequestFragment();
                            objSessionManager.setStringDetail(constant.KEY_PICKUP,
                                    response.body().getPickup() + "");
                            objSessionManager.setStringDetail(constant.KEY_PICKUP_LONGITUDE, response.body().getPickup().getPickupLongitude());
                            objSessionManager.setStringDetail(constant.KEY_PICKUP_LATITUDE, response.body().getPickup().getPickupLatitude());
                            objSessionManager.setStringDetail(constant.KEY_PICKUP_ADDRESS, response.body().getPickupAddress());
                            objSessionManager.setStringDetail(constant.KEY_DROPOFF,
                                    response.body().getDropoff() + "");
                            objSessionManager.setStringDetail(constant.KEY_START_TRIP_VERIFICATION, response.body().getStarttripverification());

                            if (response.body().getDropoff() != null) {

                                objSessionManager.setStringDetail(constant.KEY_DROPOFF_LATITUDE, response.body().getDropoff().getDropoffLatitude());
                                objSessionManager.setStringDetail(constant.KEY_DROPOFF_LONGITUDE, response.body().getDropoff().getDropoffLongitude());
                            }
                            objSessionManager.setStringDetail(constant.KEY_DESTINATION_ADDRESS, response.body().getDestinationAddress());

                            if (status) {
                                Intent b = new Intent(context,
                                        TripActivity.class);

                                // Ride share is flagged on the intent only when the stored
                                // KEY_IS_RIDE_SHARE is "1".
                                if (objSessionManager.getStringDetail(constant.KEY_IS_RIDE_SHARE) != null && objSessionManager.getStringDetail(constant.KEY_IS_RIDE_SHARE).equals("1")) {
                                    b.putExtra(constant.KEY_IS_RIDE_SHARE, true);

                                }

                                if (response.body().getRequestType() != null) {
                                    String type = response.body().getRequestType();
                                    // Request type "1" opens ScheduleTrips; any other type, or a
                                    // null one, goes to the trip view.
                                    switch (type) {
                                        case "1":
                                            Intent intent = new Intent(context, ScheduleTrips.class);
                                            startActivity(intent);
                                            ((Activity) context).overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                                            break;
                                        default:
                                            showOnTripView(b);
                                            break;
                                    }
                                } else {
                                    showOnTripView(b);
                                }
                            }

                            if (!status) {
                                // With status false, no navigation happens: the pickup or
                                // destination address is shown, per is_destination_ontrip_enable,
                                // and an ETA from the driver's last location to the pickup is
                                // loaded.
                                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                                    return;
                                }
                                fusedLocationProviderClient.getLastLocation()
                                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                                            @Override
                                            public void onSuccess(Location location) {
                                                tvPickupLocation.setVisibility(View.VISIBLE);

                                                if (getResources().getBoolean(R.bool.is_destination_ontrip_enable)) {
                                                    tvPickupLocation.setText(response.body().getDestinationAddress());
                                                } else {
                                                    tvPickupLocation.setText(response.body().getPickupAddress());
                                                }
                                                objSessionManager.setStringDetail(constant.KEY_PICKUP_LONGITUDE, response.body().getPickup().getPickupLongitude());
                                                objSessionManager.setStringDetail(constant.KEY_PICKUP_LATITUDE, response.body().getPickup().getPickupLatitude());
                                                String url = objUtils.getEtaUrl(location.getLatitude(), location.getLongitude(), Double.parseDouble(response.body().getPickup().getPickupLatitude()), Double.parseDouble(response.body().getPickup().getPickupLongitude()));
                                                calculateEta(url);
                                            }
                                        });
                            }

                        } else if (response.body().responseStatus.equals("2")) {
                            objUtils.showOk(response.body().message, context);

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                            // Status "3" or "4": shows the message, clears the session and starts
                            // LoginActivity in a new, cleared task.
                            objUtils.showOk(response.body().message, context);
                            objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                    0);

                            Intent i = new Intent(context,
                                    LoginActivity.class);
                            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    | Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
                            objUtils.clearSession();
                            startActivity(i);

                        } else {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    context);
                            builder.setTitle(R.string.lbl_alert_name);
                            builder.setCancelable(false);
                            builder.setMessage(response.body().message);
                            builder.setPositiveButton(
                                    context.getString(R.string.lbl_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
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
            }
        });
    }

    private void callRejectRequestAPI(final boolean status) {
        // Sends status "405" with the request, rider and car ids; the progress strip shows the
        // reject label while waiting.
        tvProgressName.setText(getResources().getText(R.string.lbl_reject));
        llProgressbarLayout.setVisibility(View.VISIBLE);
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_rejecting));

        final HashMap<String, String> map = new HashMap<String, String>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        map.put(constant.KEY_USER_ID,
                objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        map.put(constant.KEY_CAR_ID,
                objSessionManager.getStringDetail(constant.KEY_CAR_ID));
        map.put(constant.KEY_STATUS, "405");

        LogUtil.e("Request Param callRejectRequest" + map.toString());
        RetroController.getRetroWS(context).rejectRequest(map).enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                llProgressbarLayout.setVisibility(View.INVISIBLE);
                if (status) {
                    objUtils.hideGifProgressDialog();
                }
                if (response != null) {
                    try {
                        LogUtil.e("<<callRejectRequestAPI>>" + response.body().toString());
                        if (response.body().responseStatus.equals("1")) {
                            // On success the countdown, beep and card are cleared; the reasons
                            // screen opens only when key_show_reject_reasons is true.
                            circularProgressBar.setProgress(0);
                            circularProgressBar.cancelProgress();
                            player.release();
                            removeRequestFragment();

                            if (getResources().getBoolean(R.bool.key_show_reject_reasons)) {
                                Intent intent = new Intent(context,
                                        RejectRequestResonActivity.class);
                                startActivity(intent);
                            }

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                            objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                    0);
                            objUtils.setAlertMessage(response.body().message,
                                    context);
                        } else {
                            android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
                                    context);
                            builder.setTitle(R.string.lbl_alert_name);
                            builder.setCancelable(false);
                            builder.setMessage(response.body().message);
                            builder.setPositiveButton(
                                    context.getString(R.string.lbl_ok),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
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
            }
        });
    }

    /**
     * Moves on to the screen that matches the current state of the request.
     */
    private void checkRequestState(final StateBean stateBean) {
        try {
            String responseStatus = stateBean.responseStatus;
            String message = stateBean.message;
            // Accepted: refreshes the pickup or destination label and loads an ETA from the last
            // location to the pickup; nothing happens without a location permission.
            if (responseStatus.equals(Constant.STATUS_REQUEST_ACCEPTED)) {
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location location) {
                                tvPickupLocation.setVisibility(View.VISIBLE);

                                if (getResources().getBoolean(R.bool.is_destination_ontrip_enable)) {
                                    tvPickupLocation.setText(stateBean.getDestinationAddress());
                                } else {
                                    tvPickupLocation.setText(stateBean.getPickupAddress());
                                }
                                objSessionManager.setStringDetail(constant.KEY_PICKUP_LONGITUDE, stateBean.getPickup().getPickupLongitude());
                                objSessionManager.setStringDetail(constant.KEY_PICKUP_LATITUDE, stateBean.getPickup().getPickupLatitude());
                                String url = objUtils.getEtaUrl(location.getLatitude(), location.getLongitude(), Double.parseDouble(stateBean.getPickup().getPickupLatitude()), Double.parseDouble(stateBean.getPickup().getPickupLongitude()));
                                calculateEta(url);
                            }
                        });
            } else if (responseStatus.equals(Constant.STATUS_DRIVER_ARRIVED)) {
                // Arrived and started both open TripActivity; started also sets
                // STATUS_TRIP_STARTED_FLAG on the intent.
                Intent b = new Intent(context, TripActivity.class);
                showOnTripView(b);
            } else if (responseStatus.equals(Constant.STATUS_TRIP_STARTED)) {
                Intent b = new Intent(context, TripActivity.class);
                b.putExtra(Constant.STATUS_TRIP_STARTED_FLAG, true);
                showOnTripView(b);
            } else if (responseStatus.equals(Constant.STATUS_TRIP_ENDED)) {
                // Ended: resets App's trip counters, stops the location service if it runs, blanks
                // the stored distance and hold time, stops location updates and deletes the stored
                // path, then opens the summary with fare, payment, rider and promotion details and
                // finishes the host.
                App.getApp().setSendRequestId(false);
                App.getApp().setCalculateDistance(false);
                App.getApp().setDistancekm(0.0);
                App.getApp().setUnit("");
                App.getApp().setFirstTime(false);
                if (isMyServiceRunning(SocketLocationUpdate.class)) {
                    stopServiceCall();
                }
                objSessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "");
                objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, "");
                Intent summary = new Intent(context, TripSummaryActivity.class);
                summary.putExtra(constant.KEY_SUMMARY_DATA, "");
                summary.putExtra(constant.KEY_PICKUP, stateBean.getPickupAddress());
                summary.putExtra(constant.KEY_DROPOFF, stateBean.getDestinationAddress());
                summary.putExtra(constant.KEY_FARE, stateBean.getActualPayment());
                summary.putExtra(constant.KEY_PAYMENT_TYPE, stateBean.getPaymentType());
                summary.putExtra(constant.KEY_RIDER_IMAGE, stateBean.getRiderImage());
                summary.putExtra(constant.KEY_RIDER_NAME, stateBean.getRiderName());
                summary.putExtra(constant.KEY_IS_PROMOTION, stateBean.getIsPromotion());
                summary.putExtra(constant.KEY_PROMO_CODE_DESCRIPTION, stateBean.getPromoCodeDescription());
                summary.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, false);
                App.getApp().is_arrived = false;
                stopLocationUpdates();
                deleteTripPathData();
                if (stateBean.getCountryCurrency() != null) {
                    summary.putExtra(constant.KEY_CURRENCY, stateBean.getCountryCurrency());
                } else {
                    // A missing currency is passed as the literal string "null".
                    summary.putExtra(constant.KEY_CURRENCY, "null");
                    LogUtil.e("Currency is null");
                }
                startActivity(summary);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_TRIP_REJECTED)
                    || responseStatus.equals(Constant.STATUS_DRIVER_CANCELLED_THE_TRIP)
                    || responseStatus.equals(Constant.STATUS_REQUEST_TIME_OUT)) {
                // Rejected, driver-cancelled or timed-out: the location service is stopped if it
                // runs and MainActivity restarts in a new, cleared task. A user cancellation
                // restarts it the same way but leaves the service running; any other status does
                // nothing.
                if (isMyServiceRunning(SocketLocationUpdate.class)) {
                    stopServiceCall();
                }
                Intent main = new Intent(context, MainActivity.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_USER_CANCELLED_THE_TRIP)) {
                Intent main = new Intent(context, MainActivity.class);
                main.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(main);
                ((Activity) context).finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void deleteTripPathData() {
        // Deletes every stored trip point, then reads the table back through getTripPath; the
        // returned string is not used.
        databasehelper.deleteAllLatLong(dbTrip);
        getTripPath();
    }

    private String getTripPath() {
        return databasehelper.getAllLatLong(dbTrip);
    }

    /**
     * REMOVE THE REQUEST FRAGMENT ONCE TIMER IS OVER
     **/
    private void removeRequestFragment() {
        // requestFragment is nulled after removal, so a second call does nothing. commit()
        // schedules the removal rather than running it at once. The ring reset is guarded because
        // circularProgressBar stays null until showRequest(View) has run.
        if (requestFragment != null) {

            FragmentTransaction fm = getFragmentManager().beginTransaction();
            fm.remove(requestFragment);
            fm.commit();
            requestFragment = null;
            try {
                circularProgressBar.setProgress(0);
                circularProgressBar.cancelProgress();
            } catch (Exception e) {
                e.printStackTrace();

            }

        }
    }

    private void callUpdateLocation(final boolean status, String destination_id, boolean isactivateDest) {
        // The isactivateDest parameter shadows the field and picks status "1" to activate or "2"
        // to deactivate. On success, activating stores the id, shows the deactivate label and
        // closes the panel; deactivating clears the id and shows the activate label with the
        // stored count appended, e.g. " (2)".
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> request = new HashMap();
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        request.put(constant.KEY_ID, destination_id);
        request.put(constant.KEY_MY_DESTINATION_STATUS, isactivateDest ? "1" : "2");

        RetroController.getRetroWS(context).activateMyDestination(request).enqueue(new Callback<MyDestinationBean>() {
            @Override
            public void onFailure(Call<MyDestinationBean> call, Throwable t) {
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<MyDestinationBean> call, Response<MyDestinationBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {
                    if (isactivateDest) {
                        objSessionManager.setStringDetail(constant.KEY_ACTIVE_MY_DESTINATION_ID, destination_id);
                        tvactivatedest.setText(getResources().getString(R.string.lbl_deactivate_destination));
                        hideMyDestination();
                    } else {
                        objSessionManager.setStringDetail(constant.KEY_ACTIVE_MY_DESTINATION_ID, "");
                        tvactivatedest.setText(getResources().getString(R.string.lbl_activate_destinations) + " (" + objSessionManager.getStringDetail(constant.KEY_ACTIVATE_DEST_COUNT) + ")");
                    }
                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), context);
                }

            }
        });
    }

    private void hideMyDestination() {
        // Restores full opacity on the main content and hides the destinations panel.
        llGeneral.setAlpha((float) 1);
        llMyDestination.setVisibility(View.GONE);
    }

    private void showMyDestination() {
        // Dims the main content to 40 % and clears the adapter so earlier rows are not shown
        // before callListDestinationAPI fills the list.
        llGeneral.setAlpha((float) 0.4);
        lvdestinations.setAdapter(null);
        llMyDestination.setVisibility(View.VISIBLE);
    }

    /**
     * The progress dialog shows only when show is true. On status "1" with rows, the old list is
     * cleared and replaced, selected moves to the last default entry and the adapter is attached;
     * if no row is default, selected keeps its earlier value. No rows or any other status closes
     * the panel and asks for a destination to be added.
     */
    private void callListDestinationAPI(final boolean show) {

        if (show) {
            objUtils.showGifProgressDialog("Loading...");
        }

        Map<String, String> request = new HashMap();
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager
                .getStringDetail(constant.KEY_ORGANIZATION));


        LogUtil.e("<<PARAMS SOS CONTACTS >> " + request.toString());
        RetroController.getRetroWS(context).getMyDestinationsList(request).enqueue(new Callback<MyDestinationBean>() {
            @Override
            public void onFailure(Call<MyDestinationBean> call, Throwable t) {
                if (show) {
                    objUtils.hideGifProgressDialog();
                }
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<MyDestinationBean> call, Response<MyDestinationBean> response) {
                if (show) {
                    objUtils.hideGifProgressDialog();
                }
                try {
                    if (response.code() == 200) {

                        if (response.body() != null) {
                            LogUtil.e("<<Destination Address >>" + response.body().toString());

                            if (response.body().responseStatus.equals("1")) {

                                if (MyDestinationList != null)
                                    MyDestinationList.clear();
                                MyDestinationList = response.body().getMyDestinationList();
                                if (MyDestinationList != null && MyDestinationList.size() > 0) {
                                    for (int i = 0; i < MyDestinationList.size(); i++) {
                                        if (MyDestinationList.get(i).getIsdefault().equals("1")) {
                                            selected = i;
                                        }
                                    }
                                    lvdestinations.setVisibility(View.VISIBLE);
                                    lvdestinations.setAdapter(mMyDestAdapter);
                                } else {
                                    hideMyDestination();
                                    objUtils.showOk(getResources().getString(R.string.msg_please_add_destination_to_continue));

                                }

                            } else {
                                hideMyDestination();
                                objUtils.showOk(getResources().getString(R.string.msg_please_add_destination_to_continue));
                            }

                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), context);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void callStartCarpoolAPI() {

        // Needs a position, and does nothing without one. Without a city it geocodes and returns,
        // so the driver has to tap again to send the request.
        if (currentLatLng == null) {
            return;
        }

        if (city == null) {
            getAddress(currentLatLng, false);
            return;
        }

        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));

        // Coordinates go as plain double strings, e.g. 12.5 becomes "12.5"; the language is added
        // only when stored, and KEY_ISCARPOOL is always "1".
        Map<String, String> request = new HashMap<>();
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager
                .getStringDetail(constant.KEY_ORGANIZATION).trim());
        request.put(constant.KEY_COUNTRY_ID, countryId);
        request.put(constant.KEY_TRIP_CITY, city);
        request.put(constant.KEY_CARPOOL_ID, objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID));
        request.put(constant.KEY_ISCARPOOL, "1");
        request.put(constant.KEY_CURRENT_LATITUDE, currentLatLng.latitude + "");
        request.put(constant.KEY_CURRENT_LONGITUDE, currentLatLng.longitude + "");


        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            request.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }

        RetroController.getRetroWS(context).createRequest(request).enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response.body() != null) {
                        // Success stores the carpool request id and the started flag, shows the
                        // message, starts App's carpool distance timer and forwards to the on-trip
                        // view with the ride-share and navigate flags.
                        if (response.body().getResponseStatus().equals("1")) {

                            objSessionManager.setStringDetail(constant.KEY_CARPOOL_REQUEST_ID, response.body().getRequestId());
                            objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, true);

                            tvCarPool.setText(getResources().getString(R.string.lbl_carpool_canceled));
                            objUtils.showOk(response.body().getMessage());
                            App.getApp().startCarPoolDistanceTimer();
                            Intent b = new Intent(context,
                                    MainActivity.class);
                            b.putExtra(constant.KEY_IS_RIDE_SHARE, true);
                            b.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                            showOnTripView(b);

                        } else {
                            objUtils.showOk(response.body().getMessage());
                        }
                    }
                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });
    }

    private void calculateEta(final String url) {
        // Fetches the route JSON from url on the thread-pool executor and reads routes[0].legs[0]
        // for its duration and distance texts. A null result does nothing, and a missing key or
        // parse failure is caught and logged.
        new CallApiByAsync(url, null, null, new ApiCompleteCallback() {
            @Override
            public void onComplete(String result) {
                LogUtil.d("<<" + "CalculateEta" + ">> " + result);
                if (result != null) {
                    try {
                        JSONObject jObject = new JSONObject(result);
                        if (jObject.has(constant.KEY_ERROR_MESSAGE)) {
                            LogUtil.e(jObject.getString(constant.KEY_ERROR_MESSAGE));
                        }
                        JSONArray routes = jObject.getJSONArray(constant.KEY_ROUTES);
                        if (routes != null && routes.length() > 0) {
                            JSONObject legObject = routes.getJSONObject(0).
                                    getJSONArray(constant.KEY_LEGS).getJSONObject(0);
                            JSONObject duration = legObject.getJSONObject(constant.KEY_DURATION);
                            JSONObject distance = legObject.getJSONObject(constant.KEY_DISTANCE);

                            String timeEta = duration.getString(constant.KEY_TEXT);
                            LogUtil.e("<<Calculate Eta>> " + constant.KEY_DURATION + " : " + timeEta);

                            String km = distance.getString(constant.KEY_TEXT);
                            LogUtil.e("<<Calculate Eta>> " + constant.KEY_DISTANCE + " : " + km);

                            String etaArr[] = timeEta.split(" ");
                            String kmArr[] = km.split(" ");

                            // Distance is stored under "km": when the text contains KEY_KM or
                            // KEY_MILE, its number is multiplied by 1000, e.g. "12.5 km" stores
                            // "12500.0"; otherwise the first token is stored as it is.
                            if (km.contains(constant.KEY_KM) || km.contains(constant.KEY_MILE)) {

                                Double distance1 = Double.parseDouble(kmArr[0]);
                                double distanceInMeters = distance1 * 1000;
                                objSessionManager.setStringDetail("km", distanceInMeters + "");
                            } else {
                                objSessionManager.setStringDetail("km", kmArr[0]);
                            }

                            // The hour form needs at least three tokens. For example, "1 hour 5
                            // mins" splits into [1, hour, 5, mins], so the label becomes "1:05"
                            // plus constant.KEY_HOUR, upper-cased, and "min" is stored as 1 × 60 +
                            // 5 = 65.0. A shorter string throws on etaArr[2], and the catch below
                            // leaves the ETA view and the stored "min" as they were.
                            if (timeEta.contains(constant.KEY_HOUR) || timeEta.contains(constant.KEY_HOURS)) {
                                tvPickupEta.setVisibility(View.VISIBLE);
                                timeEta = String.format(Locale.ENGLISH, "%s:%02d%s", etaArr[0], Integer.parseInt(etaArr[2]), constant.KEY_HOUR).toUpperCase();

                                if (!(requestFragment instanceof ScheduleRequest)) {
                                    timeEta = (timeEta + " ") + getResources().getString(R.string.lbl_minutes_away);
                                }
                                tvPickupEta.setText(timeEta.toUpperCase());
                                Double minutesFromHours = Double.parseDouble(etaArr[0]) * 60;
                                Double minutesFromMinutes = Double.parseDouble(etaArr[2]);
                                Double totalEta = minutesFromHours + minutesFromMinutes;
                                objSessionManager.setStringDetail("min", totalEta + "");

                            } else {
                                // The minute form keeps the first two tokens, upper-cased, e.g. "7
                                // mins" becomes "7 MINS", followed by the minutes-away label
                                // unless the card is a ScheduleRequest; "min" stores "7".
                                tvPickupEta.setVisibility(View.VISIBLE);
                                timeEta = String.format(Locale.ENGLISH, "%s %s", etaArr[0], etaArr[1]).toUpperCase();
                                if (!(requestFragment instanceof ScheduleRequest)) {
                                    timeEta = (timeEta + " ") + getResources().getString(R.string.lbl_minutes_away);
                                }
                                tvPickupEta.setText(timeEta.toUpperCase());
                                objSessionManager.setStringDetail("min", etaArr[0]);
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }


                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Cancels the running carpool by its stored request id. On success the message is shown in
     * lower case, the started flag is cleared, the button relabelled and App's carpool distance
     * calculation stopped; HTTP 401 shows the message.
     */
    private void callcancelCarpoolAPI() {

        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));

        Map<String, String> request = new HashMap<>();
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        request.put(constant.KEY_CARPOOL_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_CARPOOL_REQUEST_ID));


        LogUtil.e("Request Param callCancelCarpoolAPI " + request.toString());
        RetroController.getRetroWS(context).cancelCarpool(request).enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {

                    objUtils.showOk(getResources().getString(R.string.lbl_carpool_canceled).toLowerCase());
                    objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, false);
                    tvCarPool.setText(getResources().getString(R.string.lbl_start_carpoll));
                    App.getApp().stopCarPoolDistanceCalculation();

                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });


    }

    /**
     * Reverse-geocodes the position to at most one address, blocking the calling thread. Up to
     * three address lines are joined, e.g. lines A and B with no third give "A, B", and three
     * lines give "A, B,C". An IOException is logged; an empty result changes nothing.
     */
    public void getAddress(final LatLng latlng, final boolean isFakeTrip) {
        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        try {
            List<Address> yourAddresses = geocoder.getFromLocation(latlng.latitude, latlng.longitude, 1);
            if (yourAddresses.size() > 0) {
                String yourAddress = "";
                if (yourAddresses.get(0).getAddressLine(1) == null) {
                    yourAddress = yourAddresses.get(0).getAddressLine(0);
                } else if (yourAddresses.get(0).getAddressLine(2) == null) {
                    yourAddress = yourAddresses.get(0).getAddressLine(0) + ", " + yourAddresses.get(0).getAddressLine(1);
                } else {
                    yourAddress = yourAddresses.get(0).getAddressLine(0) + ", " + yourAddresses.get(0).getAddressLine(1)
                            + "," + yourAddresses.get(0).getAddressLine(2);
                }
                // countryId is the address's country code and city its locality; city can stay
                // null, in which case callStartCarpoolAPI geocodes again instead of sending.
                countryId = yourAddresses.get(0).getCountryCode();
                city = yourAddresses.get(0).getLocality();
                if (!getResources().getBoolean(R.bool.is_to_show_full_address)) {
                    tvDriverLocation.setText(objUtils.getShortAddress(yourAddress, yourAddresses.get(0)));
                } else {
                    tvDriverLocation.setText(yourAddress);
                }
                if (isFakeTrip) {
                    // The fake trip is sent with the full joined address, not the shortened label
                    // text.
                    assignFakeTrip(yourAddress, yourAddresses.get(0).getCountryCode(), true);
                }
                return;
            }
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Sends a fake booking with the pickup address, country code, driver name and a mobile made by
     * joining the stored phone code and number with no separator. On failure, each error that
     * checkCause accepts triggers another call with isToShowProgress false; on status "3" or "4"
     * the session is cleared and LoginActivity opened.
     */
    private void assignFakeTrip(final String pickupAddress, final String countryCode, final boolean isToShowProgress) {
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_accepting));
        final HashMap<String, String> map = new HashMap<String, String>();


        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_PICKUP_ADDRESS, pickupAddress);
        map.put(constant.KEY_COUNTRY_ID, countryCode);
        map.put(constant.KEY_USER_NAME, objSessionManager.getStringDetail(constant.DRIVER_NAME));
        String mobile = objSessionManager.getStringDetail(constant.DRIVER_PHONE_CODE) + objSessionManager.getStringDetail(constant.DRIVER_CONTACT_NUMBER);
        map.put(constant.KEY_MOBILE, mobile);

        LogUtil.e("Request Param fakeTrip " + map.toString());
        RetroController.getRetroWS(context).bookingRequestDriver(map).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                if (objUtils.checkCause(t)) {
                    assignFakeTrip(pickupAddress, countryCode, false);
                }
            }

            @Override
            public void onResponse(Call<ResponseBean> call, final Response<ResponseBean> response) {
                if (isToShowProgress) {
                    objUtils.hideGifProgressDialog();
                }
                if (response.code() == 200) {

                    if (response != null) {
                        try {
                            LogUtil.e("<<fakeTrip>>" + response.body().toString());

                            if (response.body().responseStatus.equals("1")) {

                                objUtils.showOk(response.body().message);
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                                objUtils.showOk(response.body().message, context);
                                objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                        0);
                                Intent i = new Intent(context,
                                        LoginActivity.class);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_NO_HISTORY);
                                objUtils.clearSession();
                                startActivity(i);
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
     * GESTURES LISTENER
     */
    private final class GestureListener extends
            GestureDetector.SimpleOnGestureListener {

        /**
         * Minimum fling distance in pixels and speed in pixels per second; both must be exceeded
         * on the dominant axis.
         */
        private static final int SWIPE_THRESHOLD = 100;
        private static final int SWIPE_VELOCITY_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true claims the gesture from its first touch, so the detector goes on to
            // report flings.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            try {
                // The larger movement picks the axis. For example, dx 150, dy 40 and vx 300 make a
                // right fling that opens the menu, while dx -150 is a left fling, which does
                // nothing. A failure, such as a null start event, is logged and returns false.
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD
                            && Math.abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffX > 0) {
                            HomeFragment.this.onSwipeRight();
                        } else {
                            HomeFragment.this.onSwipeLeft();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD
                            && Math.abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                        if (diffY > 0) {
                            HomeFragment.this.onSwipeBottom();
                        } else {
                            HomeFragment.this.onSwipeTop();
                        }
                    }
                }
                return true;
            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return false;
        }
    }

    /**
     * A swipe adapter used as a plain single-choice list: swiping is disabled, the delete area
     * hidden, and rows are read straight from MyDestinationList. swipeLayout holds only the layout
     * of the most recently generated row.
     */
    private class MyDestAdapter extends BaseSwipeAdapter {
        private SwipeLayout swipeLayout;

        private class ViewHolder {
            private MyTextView tvAddress;
            private ImageView imgAssign;
            private FrameLayout layDeleteAddress;

            public ViewHolder(View v) {
                tvAddress = (MyTextView) v.findViewById(R.id.tvAddress);
                imgAssign = (ImageView) v.findViewById(R.id.imgAssign);
                layDeleteAddress = (FrameLayout) v.findViewById(R.id.layDeleteAddress);
                layDeleteAddress.setVisibility(View.GONE);

            }
        }

        @Override
        public int getSwipeLayoutResourceId(int position) {
            return R.id.swipeLay;
        }

        @Override
        public View generateView(int position, ViewGroup parent) {
            // Inflates the row, keeps its holder in the tag for fillValues, closes the swipe
            // layout, and fills it for position.
            View v = getLayoutInflater().inflate(R.layout.row_destination_contact, parent, false);
            ViewHolder holder = new ViewHolder(v);
            v.setTag(holder);
            swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));

            swipeLayout.close(true, true);
            swipeLayout.setSwipeEnabled(false);


            fillValues(position, v);
            return v;
        }

        @Override
        public void fillValues(int position, View convertView) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            MyDestinationBean destinationBean = MyDestinationList.get(position);

            holder.tvAddress.setText(destinationBean.getDestinationaddress());


            // Only the row at selected shows the check mark, so a refresh after changing selected
            // moves the mark.
            if (selected == position) {

                holder.imgAssign.setVisibility(View.VISIBLE);

            } else {
                holder.imgAssign.setVisibility(View.GONE);

            }


        }

        @Override
        public int getCount() {
            // Counts the current field value, so replacing MyDestinationList changes the row count
            // at the next refresh.
            return MyDestinationList.size();
        }

        @Override
        public Object getItem(int position) {
            // Item lookups are not used here: the row click handler works from the position alone.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }
    }
}
