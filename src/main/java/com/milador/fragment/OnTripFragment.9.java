package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.tasks.OnSuccessListener;
import com.hwangjr.rxbus.RxBus;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.bean.AppStatusBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.StateBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.service.AppBubbleService;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.util.HashMap;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ------------------------------->
 * This Fragment is used for On Trip Driver can start trip, end trip and can Navigate from this screen
 * <p>
 * -------------------------------------------------
 **/

public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView,RetryCallback, LocationUpdateListener,HttpStatus {

    /**
     * Fields below are set in initControl and initLocation; the view fields stay null until
     * onTripView has been inflated and looked up.
     */
    private Context context;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private Constant constant;

    private MyTextView tvCallRider, tvAddress, tvCarType, tvPaymentType, tvcall, tvArrived, // on way to picup
            tvFinishTrip, tvCarpoolCancelTrip,
            tvTimer, tvUnHoldTrip;
    private TextView tvSos;
    private ImageView imgEdit, imgCompass, imgCurrentLocation;
    private LinearLayout llStartTrip, llEndTrip, llNavigation, llRideShare, llpayment;
    private ListView lvRideShare;
    private FrameLayout frametimer;
    private View dividerEndTrip, onTripView;
    private LocationRequest mLocationRequest;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private Location location;
    private Intent bubbleService;
    private String destinationAddress;
    private List<PlaceHistoryBean> destinationList;
    private Marker dropoffMarker, pickupMarker;
    private AlertDialog locationRequestDialog;
    private String riderName, riderImage;
    private boolean isadminassigned, isRideShare, isstarttripflaged, isstarttrip;
    private int LOCATION_REQUEST_CODE;

    /**
     * Reads the argument flags first, then picks one trip state from the arguments, then lets the
     * trip-started flag override that state's visibility choices. Keep this order, because later
     * steps overwrite earlier ones.
     */
    private void initControl() {
        tvSos = onTripView.findViewById(R.id.tvSos);
        tvSos.setOnClickListener(this);

        Bundle mBundle = getArguments();
        if (mBundle != null) {
            // The containsKey guards leave each flag at its current value when its key is absent.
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

                // Clickability is turned off so repeated taps during the 300 ms delay do not open
                // more autocomplete screens.
                imgEdit.setClickable(false);
                imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.pencil_72));

                // The 300 ms delay lets the pressed pencil drawable show before the full-screen
                // place picker opens. The picked place comes back with request code 1.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        imgEdit.setImageDrawable(getResources().getDrawable(R.drawable.pencil));

                        Intent mIntent = null;
                        try {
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

        // The dialog is built once here and shown elsewhere. It cannot be cancelled, so its only
        // exit is the location settings screen, whose result returns with LOCATION_REQUEST_CODE.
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

        // This checks the riderName field. The riderName locals declared in the start-trip and
        // accept branches below shadow it and do not change it.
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

        // The organization key is compared ignoring case. For this key the hold action and its
        // divider are hidden together.
        if(getResources().getString(R.string.organization_key).equalsIgnoreCase("ID5A2")) {
            tvHoldTrip.setVisibility(View.GONE);
            dividerEndTrip.setVisibility(View.GONE);
        } else {
            tvHoldTrip.setVisibility(View.VISIBLE);
            dividerEndTrip.setVisibility(View.VISIBLE);
        }

        // Payment and car type come from the session and are shown only when the resource flag
        // enables them. The ": " prefix follows a label in the layout.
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

        // Only the first key found is applied, in this priority: start trip, arriving, request
        // accepted, ride pooling, ride pooling cancel.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.containsKey(constant.KEY_START_TRIP)) {
                AppStatusBean startTripBean = (AppStatusBean) bundle.getSerializable(constant.KEY_START_TRIP);
                isstarttrip = true;
                LogUtil.e("<<Status>>KEY_START_TRIP" + startTripBean.getStatecode());
                String riderName = startTripBean.getUserData().getName();
                // These ids overwrite any rider, request and car ids already stored in the
                // session.
                objSessionManager.setStringDetail(constant.KEY_RIDER_ID, startTripBean.getUserId());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, startTripBean.getRequestId());
                objSessionManager.setStringDetail(constant.KEY_CAR_ID, startTripBean.getCarId());
                LogUtil.e("KEY_START_TRIPNAME : " + startTripBean.getUserData().getName() + "User Id : " + startTripBean.getUserId() + "Request Id : " + startTripBean.getRequestId() + "Car Id : " + startTripBean.getCarId());
                tvArrived.setVisibility(View.GONE);
                llStartTrip.setVisibility(View.GONE);

                // Once the trip has started, the destination can be edited only when this resource
                // flag allows it.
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
                // In the arriving state the pencil is hidden when the destination is meant to be
                // shown only after the trip starts.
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
                // ride share call at the end of this method run as well.
                isRideShare = true;
                if (objUtils.isNetworkAvailable()) {
                    callRideShareAPI();
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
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
        // The arriving screen API runs only for non-ride-share trips. The no-network dialog is
        // shown in either case.
        if (objUtils.isNetworkAvailable()) {
            if (!isRideShare)
                callArrivingScreenAPI();
        } else {
            objUtils.networkNotAvailableDialog(context);
        }
        // Every time this screen initializes, the push-sent flag is reset and the arrived flag is
        // set.
        objSessionManager.setBooleanDetail(constant.ISPUSHSEND, false);
        LogUtil.e("counter trip push send :- " + objSessionManager.getBooleanDetail(constant.ISPUSHSEND));
        objSessionManager.setBooleanDetail(constant.ISARRIVED, true);
        // The push count is fetched only when both the "km" and "min" session values are
        // non-empty.
        if (objSessionManager.getStringDetail("km") != null && objSessionManager.getStringDetail("km").length() > 0
                && objSessionManager.getStringDetail("min") != null && objSessionManager.getStringDetail("min").length() > 0) {
            getPushCount();
        }

        // This is applied after the state branches so a started trip always ends up in the
        // end-trip layout. The destination text uses the first entry of destinationList, then
        // destinationAddress, then a placeholder. The list is consulted only when
        // destinationAddress is non-empty.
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

            // This only hides the pencil. When editing is allowed, the visibility set by the
            // earlier branch stays as it was.
            if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip)) {
                imgEdit.setVisibility(View.GONE);
            }

            llEndTrip.setVisibility(View.VISIBLE);
            manageSosVisibility(View.VISIBLE);
            App.getApp().setSendRequestId(true);
            // On a started trip the dropoff marker is shown, the pickup marker is hidden, and the
            // map is fitted to the dropoff.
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
     * Starts location delivery to onLocationUpdate. Nothing is delivered unless fine or coarse
     * location permission is already held.
     */
    private void initLocation() {
        try {

            // Updates are requested every 10 s, and are taken at most every 5 s even when other
            // clients ask for them faster.
            mLocationRequest = LocationRequest.create();
            mLocationRequest.setInterval(10000);
            mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            mLocationRequest.setFastestInterval(5000);
            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(mLocationRequest);
            fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);

            // Either permission is enough. With only coarse permission granted, the fixes are
            // coarse.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                // The last known location is delivered first so a position is available before the
                // first periodic update. It can be null when no location is cached.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        onLocationUpdate(location);
                    }
                });
                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, new LocationCallback() {

                    @Override
                    public void onLocationResult(LocationResult locationResult) {
                        super.onLocationResult(locationResult);
                        onLocationUpdate(locationResult.getLastLocation());
                    }
                }, Looper.myLooper());
            }

        } catch (Exception e) {
            // Any failure here is only logged, and no location updates follow.
            Log.e("log_tag", "buildGoogleApiClient " + e);
        }


    }

    /**
     * Compares class names against every running service the system reports. Integer.MAX_VALUE
     * removes the limit on the list size.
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
     * When permission is granted, a call coming from the bubble option first clicks the compass,
     * then shows the bubble. When permission is missing, it is requested only if the call did not
     * come from the bubble option.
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

    /**
     * Example: Math.PI / 2 gives 90.0.
     */
    private static double rad2deg(double rad) {
        return (rad * 180.0 / Math.PI);
    }

    private void registerRxBusReceiver() {
        // Subscribes this fragment's annotated handlers on the shared bus.
        RxBus.get().register(this);
    }

    private void removeAppBubble() {
        // The stop is attempted only when the bubble intent exists and the service is currently
        // listed as running.
        if (bubbleService != null && isMyServiceRunning(AppBubbleService.class)) {
            stopService(bubbleService);
        }
    }

    /**
     * Sends the organization key, the request id and a JSON data string holding the issue type and
     * the result of the mock-permission app check. isIssueReported becomes true only when
     * responseStatus is "1". A failure leaves it unchanged.
     */
    private void reportFakeGps() {
        HashMap<String, String> hashMap = new HashMap<>();
        // The trim calls throw if either session value is null.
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
        // If a put fails, the JSON built so far is still sent.
        dataJsonObj = fakeGpsJsonObject.toString();

        hashMap.put(constant.KEY_DATA, dataJsonObj);
        Call<StateBean> cancelTrip = RetroController.getRetroWS(context).reportIssue(hashMap);

        cancelTrip.enqueue(new Callback<StateBean>() {
            @Override
            public void onResponse(Call<StateBean> call, Response<StateBean> response) {
                try {
                    // body() is null for non-2xx responses. The catch absorbs the resulting
                    // exception, leaving the flag unchanged.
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
     * When a rationale is due, the dialog sends the user to this app's settings page with request
     * code 8. Otherwise the permission is requested directly with request code 9.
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
        // Permission is requested only when neither location permission is held, which matches
        // initLocation accepting either one.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
        }
    }

    /**
     * Set from the network callback, so it changes only after the report request completes.
     */
    private boolean isIssueReported = false;
}
