package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.activity.MainActivity;
import com.milador.bean.InvitecodeBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.SignupBean;
import com.milador.bean.StateBean;
import com.milador.bean.TollBean;
import com.milador.bean.TollListBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Credentials;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    private String TAG;

    private Context context;

    private MyTextView tvAddress, tvArrived;

    private ImageView imgCompass, imgEdit;

    private LinearLayout llNavigation, llStartTrip, llEndTrip;

    private GoogleMap googleMap;

    private Marker pickupMarker, dropoffMarker;

    private Utils objUtils;

    private SessionManager objSessionManager;

    private Constant constant;

    private Location location;

    private String mobile;
    private LatLng drop;
    private String nearbyvalidation;
    ArrayList<TollListBean> tollList;
    ArrayList<Boolean> mBooleanARlist;
    private ListView lvToll;
    TollListAdapter mtoolListAdpter;
    private GifImageView pgloader;
    private List<PlaceHistoryBean> destinationList;
    private String destinationAddress;
    private boolean isadminassigned = false;
    ArrayList<String> alstr;

    /**
     * Passed as the first coordinate pair to checkDriverRadius. Because they are boxed, both must
     * be set before the nearby check, or unboxing throws.
     */
    private Double distpiclat, distpiclong;

    /**
     * Sends the start-trip request with the driver's current location as pickup. On success, ride
     * share trips hand distance tracking to App and call callRideShareAPI. Other trips switch the
     * panel from start to end, show SOS and start the local distance timer.
     */
    private void callStartTripAPI(String addressStartTrip, boolean isRideShare) {
        objUtils.showUnCancellableGifProgressDialog(context, "", getString(R.string.lbl_loading));
        imgCompass.setClickable(true);
        HashMap<String, String> stringStringHashMap = new HashMap<>();
        stringStringHashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        // user_id is sent only for trips not assigned by admin, and only when a rider id is
        // stored. Admin-assigned trips send KEY_IS_FROM_ADMIN as "1" instead.
        if (!isadminassigned && objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
            stringStringHashMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        }
        stringStringHashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        // location is dereferenced directly, so it must be non-null when this method is called. It
        // is read again inside the callback for the ride share path and the camera move.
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
                // Hidden before any branch so the dialog closes on every HTTP outcome.
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callStartTripAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                if (isRideShare) {
                                    llNavigation.setVisibility(View.VISIBLE);
                                    // Any measurement starting with "k" or "K" maps to "K", and
                                    // anything else maps to "N". A null value throws here and is
                                    // absorbed by the catch below, after the progress dialog has
                                    // already closed.
                                    String unit = response.body().getDistanceMeasurement().toLowerCase().startsWith("k") ? "K" : "N";
                                    App.getApp().setUnit(unit);
                                    App.getApp().setSendRequestId(true);
                                    App.getApp().setCalculateDistance(true);
                                    App.getApp().setFirstTime(true);
                                    App.getApp().setOldLat(location.getLatitude());
                                    App.getApp().setOldLong(location.getLongitude());
                                    // The starting point and all App trip flags are stored before
                                    // startDistanceTimer runs, so they are in place when the timer
                                    // starts.
                                    App.getApp().insertRideShareTripPathToDB(location.getLatitude(),location.getLongitude(),0);
                                    App.getApp().startDistanceTimer();
                                    callRideShareAPI();
                                } else {
                                    llNavigation.setVisibility(View.VISIBLE);
                                    // With a non-empty destinationAddress, the first entry of
                                    // destinationList is used when the list exists, otherwise
                                    // destinationAddress itself. With no address, the placeholder
                                    // text is shown. An empty destinationList throws on get(0),
                                    // and the catch absorbs it.
                                    tvAddress.setText((destinationAddress != null) && (destinationAddress.length() > 0) ?
                                            (destinationList != null) ? destinationList.get(0).getAddressLine1() : destinationAddress :
                                            getResources().getString(R.string.lbl_destination_not_selected));
                                    tvArrived.setVisibility(View.GONE);
                                    llStartTrip.setVisibility(View.GONE);
                                    // The edit icon is hidden only when the resource forbids
                                    // changing the destination after start. Otherwise its
                                    // visibility is left unchanged.
                                    if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip))
                                        imgEdit.setVisibility(View.GONE);
                                    llEndTrip.setVisibility(View.VISIBLE);
                                    manageSosVisibility(View.VISIBLE);
                                    App.getApp().setSendRequestId(true);
                                    // When a drop-off marker exists, the pickup marker is expected
                                    // to exist too; it is hidden while the map frames the
                                    // drop-off. Without a drop-off marker, the camera centres on
                                    // the driver at zoom 18 and getMap is called.
                                    if (dropoffMarker != null) {
                                        dropoffMarker.setVisible(true);
                                        pickupMarker.setVisible(false);
                                        setMapBounds(dropoffMarker);
                                    } else {
                                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0F));
                                        getMap();
                                    }

                                    setCustomerNameAccessibility(true);

                                    String unit = response.body().getDistanceMeasurement().toLowerCase().startsWith("k") ? "K" : "N";
                                    startDistanceTimer(unit);
                                }
                            } else {
                                // The dialog cannot be dismissed without pressing OK, so
                                // checkRequestState runs only after the driver acknowledges the
                                // server message.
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
                    // A 401 resets the stored login flag to 0 before the message is shown. Other
                    // non-200 codes only close the progress dialog.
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
     * Fetches the toll list for the stored request and fills lvToll, hiding pgloader once entries
     * are shown.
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
                // A null body with code 401 hides the loader and clears the login flag. A null
                // body with any other code leaves the screen as it is.
                if (response.body() != null) {
                    if (response.body().getResponseStatus().equals("1")) {
                        Log.e("response", "" + response);
                        try {
                            // Each success builds new toll and flag lists, but alstr is only
                            // cleared, so it must already exist before this callback runs. After
                            // the loop, tollList, mBooleanARlist and alstr hold one entry per toll
                            // in the same order, with every flag false and every alstr entry "1".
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
                            // With an empty toll list, no adapter is set and pgloader stays
                            // visible.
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
     * Places a masked call from the driver's stored number to mobile through the call masking
     * service described by the bean.
     */
    private void callWithExotel(InvitecodeBean invitecodeBean) {
        Map<String, String> headers = new HashMap<>();
        // The call masking sid and token form the HTTP Basic Authorization header sent to the
        // masked call URL taken from the bean.
        String basicAuthHeader = Credentials.basic(invitecodeBean.getCallMaskSid(), invitecodeBean.getCallMaskToken());
        headers.put("Authorization", basicAuthHeader);
        Map<String, String> bodyParams = new HashMap<>();
        String contact = objSessionManager.getStringDetail(constant.DRIVER_CONTACT_NUMBER);
        String countryCode = objSessionManager.getStringDetail(constant.DRIVER_PHONE_CODE);
        // String.replace removes every occurrence of the country code, not only a leading one, and
        // a "0" is then put in front. With code "44" and stored number "44123456", the From value
        // is "0123456".
        if (countryCode != null && countryCode.length() > 0)
            contact = contact.replace(countryCode, "");
        bodyParams.put("From", "0" + contact);
        bodyParams.put("To", mobile);
        bodyParams.put("CallerId", invitecodeBean.getCallMaskCallerId());
        bodyParams.put("CallType", invitecodeBean.getCallMaskType());
        RetroController.getRetroWS(context).maskedCall(invitecodeBean.getCallMaskUrl(), headers, bodyParams).enqueue(new Callback<SignupBean>() {
            @Override
            public void onResponse(final Call<SignupBean> call, final Response<SignupBean> response) {
                // A successful masked call changes nothing on screen. A failure only logs and
                // closes any progress dialog.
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
                // The 401 branch is reached only when the body is null or its status is not "1".
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {
                    objUtils.showOk(getResources().getString(R.string.lbl_carpool_canceled).toLowerCase());
                    // The carpool start flag is cleared and distance calculation stopped before
                    // navigating away.
                    objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, false);
                    App.getApp().stopCarPoolDistanceCalculation();
                    Intent intent = new Intent(context, MainActivity.class);
                    // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task and drops the
                    // existing back stack, so back does not return to this trip screen. The
                    // context is cast to Activity just after, so it must be an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    ((Activity) context).finish();
                } else if (response.code() == 401) {
                    objUtils.setAlertMessage(response.message(), context);
                }
            }

            @Override
            public void onFailure(final Call<SignupBean> call, final Throwable t) {
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    private void changeDestination(final String newAddress, LatLng newLocation) {
        // destinationAddress takes the new address before the request is sent, so it keeps it even
        // if the server rejects the change or the call fails.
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
                            // The map and drop point change only when the server answers "1". An
                            // existing marker is shown again and moved rather than replaced.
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
        double isdistance = 0.0;
        double theta = triplong - startLong;
        isdistance = Math.sin(deg2rad(triplat)) * Math.sin(deg2rad(startLat)) + Math.cos(deg2rad(triplat)) * Math.cos(deg2rad(startLat)) * Math.cos(deg2rad(theta));
        isdistance = Math.acos(isdistance);
        // rad2deg gives the arc in degrees. Times 60 gives nautical miles, times 1.1515 statute
        // miles, and times 1.609344 kilometres. For example, an arc of 0.01 degrees becomes 0.6,
        // then 0.6909, then about 1.112 km.
        isdistance = (rad2deg(isdistance)) * 60 * 1.1515 * 1.609344;
        LogUtil.e("distonstarttrip" + isdistance);
        // The start check uses a fixed limit of 1 km. The arrival check reads its limit from
        // resources instead.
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
        isdistance = Math.acos(isdistance);
        // The extra factor of 1000 gives metres, so the 0.01 degree arc above comes to about 1112
        // m. The limit it is compared with is the integer resource trip_action_radius, in the same
        // unit.
        isdistance = (rad2deg(isdistance)) * 60 * 1.1515 * 1.609344 * 1000;
        LogUtil.e("distonstarttrip" + isdistance);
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
     * Location services must be on first. Ending a trip needs no position, but starting one needs
     * a known location; without it, only location updates are started.
     */
    private void checkForLocationEnable(boolean isEndTrip) {
        if (objUtils.isLocationEnable()) {
            if (isEndTrip)
                endTrip();
            else if (location != null) {
                // Only the value "1", in any case, turns on the pickup radius check. Null or any
                // other value goes straight to getAddress with the current position.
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
     * Both fine and coarse location must be granted; if either is missing, this returns false.
     */
    private boolean checkForLocationPermission() {
        return ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }
}
