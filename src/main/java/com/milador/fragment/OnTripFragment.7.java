package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.activity.TripSummaryActivity;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.StateBean;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.database.DBHelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Driver's on-trip screen. Each trip state response updates the address line, the rider details,
 * the map markers and the action buttons, or leaves for another screen.
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    private String destinationAddress, pickupPlaceId, riderName;
    private String mobile;

    private Marker pickupMarker, dropoffMarker;
    private GoogleMap googleMap;
    private LatLng pick, drop;
    private Constant constant;
    private LinearLayout llStartTrip, llEndTrip;
    private StateBean stateBean;
    private MyTextView tvAddress, tvArrived;
    private Utils objUtils;
    private Context context;
    private List<PlaceHistoryBean> destinationList;
    private SessionManager objSessionManager;
    private ImageView imgEdit;
    private boolean isadminassigned, isRideShare, isstarttrip;

    private SQLiteDatabase dbTrip;
    private DBHelper databasehelper;
    private String riderImage;

    /**
     * Both fine and coarse location must be granted. If either is missing, permissions are
     * requested and the flag is not passed on.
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
     * Handles one trip state by its responseStatus. Any exception in a branch, such as a blank
     * status, a non-numeric coordinate or an empty destination list, is printed and the rest of
     * that update is skipped.
     */
    private void checkRequestState(StateBean bean) {

        try {

            String responseStatus = bean.responseStatus;
            String message = bean.message;

            if (responseStatus.equals(Constant.STATUS_REQUEST_ACCEPTED)) {

                // The pickup address only shows while the arrived button is visible. The
                // destination text set below can replace it on the same call.
                if (tvArrived.getVisibility() == View.VISIBLE) {
                    tvAddress.setText(bean.getPickupAddress());
                }
                destinationAddress = bean.getDestinationAddress();
                // Which text shows depends on the argument key the fragment was opened with,
                // KEY_ARRIVING or KEY_START_TRIP. With neither key, the address line keeps its
                // earlier text.
                if (getArguments() != null && getArguments().containsKey(constant.KEY_ARRIVING)) {
                    if (!TextUtils.isEmpty(destinationAddress) && !destinationAddress.equals("")) {
                        // When this flag is set, the destination stays hidden until the trip
                        // starts, and a prompt shows instead.
                        if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                            // A non-null destinationList must hold at least one entry. Its first
                            // address line takes precedence over the server's destination address.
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

                // Removes all earlier markers, so only those added below for this response remain
                // on the map.
                googleMap.clear();
                // If either pickup coordinate is null or blank, both stay 0.0 and the pickup
                // marker is placed at (0.0, 0.0).
                Double pickUpLat = 0.0, pickUpLong = 0.0, dropOffLat, dropOffLong;
                if (bean.getPickup().getPickupLatitude() != null && !bean.getPickup().getPickupLatitude().equals("") && bean.getPickup().getPickupLongitude() != null && !bean.getPickup().getPickupLongitude().equals("")) {
                    pickUpLat = Double.parseDouble(bean.getPickup().getPickupLatitude());
                    pickUpLong = Double.parseDouble(bean.getPickup().getPickupLongitude());
                    LogUtil.e("pickupLat" + pickUpLat + "pickuplong" + pickUpLong);
                }
                pick = new LatLng(pickUpLat, pickUpLong);

                pickupPlaceId = bean.getPickupPlaceId();

                // Both dropoff coordinates must be present for a dropoff marker. Otherwise drop
                // becomes (0.0, 0.0), only the pickup marker is added, and dropoffMarker is not
                // reassigned.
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

                // The global arrived flag decides which marker is shown and framed: dropoff after
                // arrival, pickup before.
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
                // This branch reads the stateBean field, not the bean passed in. With no cached
                // stateBean, the arriving screen data is fetched again.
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


                        // After arrival, the arrived button gives way to start trip. The edit icon
                        // shows only when the destination may be shown before the trip starts.
                        tvArrived.setVisibility(View.GONE);
                        llStartTrip.setVisibility(View.VISIBLE);
                        if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                            imgEdit.setVisibility(View.VISIBLE);
                        } else {
                            imgEdit.setVisibility(View.GONE);
                        }
                        llEndTrip.setVisibility(View.GONE);
                        manageSosVisibility(View.GONE);

                        // Stores the arrived state in the session under the key "is_arrived".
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
                // Uses the destinationAddress kept from an earlier response, not the one in this
                // bean.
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
                // The edit icon is only hidden here. When changing the destination after start is
                // allowed, it keeps its current visibility.
                if (!getResources().getBoolean(R.bool.is_to_allow_change_destination_after_start_trip)) {
                    imgEdit.setVisibility(View.GONE);
                }
                llEndTrip.setVisibility(View.VISIBLE);
                manageSosVisibility(View.VISIBLE);
                App.getApp().setSendRequestId(true);
                // Dropoff is shown only if a dropoff marker exists. setMapBounds is still called
                // with whatever dropoffMarker holds.
                if (dropoffMarker != null) {
                    dropoffMarker.setVisible(true);
                    pickupMarker.setVisible(false);
                }
                setMapBounds(dropoffMarker);
                isstarttrip = true;
                setCustomerNameAccessibility(true);

                // The unit is reduced to one letter. Any value starting with "k" in any case gives
                // "K", anything else gives "N". For example, "KM" gives "K" and "miles" gives "N".
                String distanceMeasurement = bean.getDistanceMeasurement().toLowerCase();
                distanceMeasurement = distanceMeasurement.startsWith("k") ? "K" : "N";
                startDistanceTimer(distanceMeasurement);
            } else if (responseStatus.equals(Constant.STATUS_TRIP_ENDED)) {
                // Clears the app-wide distance tracking state and the stored distance and hold
                // time before the summary opens, so nothing carries into the next trip.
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
                // These flags are put only when true. A missing extra therefore means false.
                if (isadminassigned)
                    intent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, isadminassigned);
                // For a ride share, location updates and the stored trip path are kept. Otherwise
                // both are stopped and cleared here.
                if (isRideShare)
                    intent.putExtra(constant.KEY_IS_RIDE_SHARE, isRideShare);
                else {
                    stopLocationUpdates();
                    deleteTripPathData();
                }
                App.getApp().is_arrived = false;

                // With no currency, the literal string "null" is sent rather than leaving the
                // extra out.
                if (bean.getCountryCurrency() != null) {
                    intent.putExtra(constant.KEY_CURRENCY, bean.getCountryCurrency());
                } else {
                    intent.putExtra(constant.KEY_CURRENCY, "null");
                    LogUtil.e("Currency is null");
                }

                // The summary starts before the host activity finishes.
                startActivity(intent);
                ((Activity) context).finish();
            } else if (responseStatus.equals(Constant.STATUS_TRIP_REJECTED)) {
                stopServiceCall();
                Intent intent = new Intent(context, MainActivity.class);
                // These flags clear the existing task, so MainActivity starts as the only activity
                // in a new task. The rejected, cancelled and timeout states all end this way.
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
     * Asks the server whether the trip from the current pickup to a new destination is within
     * service range. The destination changes only when responseStatus is "1".
     */
    private void checkServiceRange(final String placeId, final String address, final LatLng destination) {
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_validating));
        final Map<String, String> params = new HashMap<>();
        // Coordinates are sent as decimal text from string concatenation, for example 12.5 becomes
        // "12.5".
        params.put(constant.KEY_PICKUP_LATITUDE, pick.latitude + "");
        params.put(constant.KEY_PICKUP_LONGITUDE, pick.longitude + "");
        params.put(constant.KEY_DROPOFF_LATITUDE, destination.latitude + "");
        params.put(constant.KEY_DROPOFF_LONGITUDE, destination.longitude + "");
        // Concatenation turns a null place id into the text "null".
        params.put(constant.KEY_PICKUP_PLACEID, pickupPlaceId + "");
        params.put(constant.KEY_DROPOFF_PLACE_ID, placeId);
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        // The admin flag is sent only for admin-assigned trips. Otherwise the key is left out.
        if (isadminassigned)
            params.put(constant.KEY_IS_FROM_ADMIN, "1");
        LogUtil.e("<<PARAMS SERVICE RANGE>> " + params.toString());
        Call<ResponseBean> loginCall = RetroController.getRetroWS(context).validateServiceRange(params);
        loginCall.enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                // The progress dialog is hidden on every response and on failure before anything
                // else runs.
                objUtils.hideGifProgressDialog();

                if (response.code() == 200) {
                    try {
                        // A 200 response with no body is ignored.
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
                // Any network failure shows the same cannot-reach-server message.
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });

    }

    /**
     * When messaging is allowed, the dialog offers a call (positive button) or an SMS (negative
     * button). Otherwise the rider is called directly.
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
                            // Builds an SMS URI from the stored mobile, for example "sms:123". A
                            // null mobile gives "sms:null".
                            smsIntent.setData(Uri.parse(String.format(Locale.ENGLISH, "%s%s", "sms:", mobile)));
                            startActivity(smsIntent);
                        }
                    }).create().show();
        } else {
            callRider();
        }
    }

    /**
     * Converts degrees to radians, for example 180 gives π and 90 gives about 1.5708.
     */
    private static double deg2rad(double deg) {
        return (deg * Math.PI / 180.0);
    }

    /**
     * The stored points are deleted before getTripPath is called.
     */
    private void deleteTripPathData() {
        databasehelper.deleteAllLatLong(dbTrip);
        getTripPath();
    }

}
