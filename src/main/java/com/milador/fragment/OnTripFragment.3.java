package com.milador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Typeface;
import android.location.Location;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.activity.TripSummaryActivity;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.StateBean;
import com.milador.bean.Toll;
import com.milador.database.MultipleDestinationDBHelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment for a trip in progress; ending the trip goes through callEndTripAPI, which also resets
 * the trip state held in App and the session.
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {
    private LinearLayout llNavigation;
    private Context context;
    private SessionManager objSessionManager;
    private Constant constant, objConstant;
    private Utils objUtils;
    private Dialog dialog;

    private Location location;
    private List<Toll> tolls;

    /**
     * When false, no toll parameter is sent, whatever tolls holds.
     */
    private boolean isToCalculateToll;
    private int holdTime;

    private boolean isRideShare;
    private MultipleDestinationDBHelper multipleDestinationDBHelper;
    private SQLiteDatabase dbDestination;
    /**
     * callEndTripAPI only checks this for null; the destinations it sends are read from the
     * database.
     */
    private List<PlaceHistoryBean> destinationList;

    /**
     * Decides whether the rider id is sent or the request is flagged as coming from admin, and
     * whether the summary gets the admin flag.
     */
    private boolean isadminassigned;

    // Sends the end-trip request with the trip path, tolls and destinations; on success opens
    // the trip summary, otherwise shows the server's message.
    private void callEndTripAPI(final String strEndAddress, String locality, final boolean isRideshare) {
        // The dialog cannot be cancelled, so it stays up until one of the callbacks hides it.
        objUtils.showUnCancellableGifProgressDialog(context, "", getString(R.string.lbl_loading));
        // Stopping updates first keeps location fixed, so the dropoff coordinates below are the
        // last fix received. On network failure nothing here restarts the updates.
        stopLocationUpdates();
        HashMap<String, String> hashMap = new HashMap<>();
        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null
                && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            hashMap.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }
        // Both checks write the same map key, so when both give a non-empty value the second one
        // is sent.
        if (objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE) != null
                && objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE).length() > 0) {
            hashMap.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(objConstant.KEY_DEFAULT_LANGUAGE));
        }
        hashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        hashMap.put(constant.KEY_DEVICE_TYPE, constant.KEY_ANDROID);
        // Admin-assigned trips send no rider id; they send KEY_IS_FROM_ADMIN = "1" further down
        // instead.
        if(!isadminassigned) {
            if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
                hashMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
            }
        }
        hashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        hashMap.put(constant.KEY_HOLD_TIME, "" + holdTime);

        hashMap.put(constant.KEY_DROPOFF_LATITUDE, "" + location.getLatitude());
        hashMap.put(constant.KEY_DROPOFF_LONGITUDE, "" + location.getLongitude());
        hashMap.put(constant.KEY_DESTINATION_ADDRESS, "" + strEndAddress.trim());
        // This distance is reset to 0.0 only after the server accepts the end of the trip.
        hashMap.put(constant.KEY_DISTANCE_KM, "" + App.getApp().getDistancekm());
        String tripPath = getTripPath();
        String tripPathAccuracy = getTripPathWithAccuracy();
        hashMap.put(constant.KEY_TRIP_PATH, tripPath);
        hashMap.put(constant.KEY_TRIP_ACCURACY_PATH, tripPathAccuracy);
        hashMap.put(constant.KEY_LOCALITY, locality);

        if(isToCalculateToll) {
            // Only checked tolls are sent, as a JSON object of toll id to count, e.g. {"12":2}. If
            // none are checked the value is "{}". A repeated id keeps the last count. Any
            // exception drops the parameter entirely.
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

        // Built from the database rows, not from destinationList, so the summary shows exactly
        // what was sent. If parsing fails partway, it keeps the rows parsed before the failure,
        // and the JSON array may already be in the request.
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
                // Only 200 and 401 are handled. For any other code the progress dialog is hidden
                // and nothing else happens.
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callEndTripAPI>>" + response.body().toString());
                            // "1" means the server accepted the end of the trip. App distance
                            // tracking and the stored trip counters are cleared before the summary
                            // is opened.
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
                                // Stored so later screens can tell whether the minimum fare was
                                // applied.
                                objSessionManager.setStringDetail(constant.KEY_IS_APPLIED_MIN_FARE, response.body().getIsappliedMinimumFare());

                                if (isRideShare)
                                    llNavigation.setVisibility(View.VISIBLE);
                                else
                                    llNavigation.setVisibility(View.VISIBLE);

                                // This resource flag decides whether the driver confirms a dialog
                                // before the summary opens, or goes to it straight away.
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

                                                    if (isRideshare) {
                                                        // The total fare for all riders is passed only on
                                                        // the last shared trip, and only when the server
                                                        // sends it.
                                                        if (response.body().getIsLastTrip() != null && response.body().getIsLastTrip().equals("1")) {
                                                            if (response.body().getTotalRidersFare() != null)
                                                                intent.putExtra(constant.KEY_TOTAL_RIDE_FARE, response.body().getTotalRidersFare());
                                                        }

                                                        // On this path the carpool flag is set on every
                                                        // shared trip, whether or not it was the last one.
                                                        objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, true);

                                                        intent.putExtra(constant.KEY_IS_RIDE_SHARE, isRideshare);
                                                    } else {
                                                        // Only a trip that is not shared drops its recorded
                                                        // path. Shared trips keep it.
                                                        stopLocationUpdates();
                                                        deleteTripPathData();
                                                    }
                                                    App.getApp().is_arrived = false;
                                                    if (response.body().getCountryCurrency() != null) {
                                                        intent.putExtra(constant.KEY_CURRENCY, response.body().getCountryCurrency());
                                                    } else {
                                                        // The literal text "null" is passed, not a null
                                                        // extra, so the summary receives a string either
                                                        // way.
                                                        intent.putExtra(constant.KEY_CURRENCY, "null");
                                                        LogUtil.e("Currency is null");
                                                    }
                                                    // The host activity is finished so Back from the
                                                    // summary does not return to the trip screen.
                                                    startActivity(intent);
                                                    ((Activity) context).finish();
                                                }
                                            });

                                    AlertDialog alertDialog = alertDialogBuilder.create();
                                    alertDialog.show();

                                    // The message view and the button exist only after show(),
                                    // which is why the typeface is set here and not on the
                                    // builder.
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

                                    // Both branches set the carpool flag and pass the ride-share
                                    // flag. Only the last trip adds the total fare.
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

                                // On the dialog path this runs as soon as the dialog is shown,
                                // before the driver taps OK. The summary still gets the
                                // destinations because retrivedDestinationList was filled before
                                // the request.
                                objSessionManager.setIntDetail(objConstant.KEY_DESTINATION_POSITION, 0);
                                multipleDestinationDBHelper.deleteAllLatLong(dbDestination);

                            } else {
                                // The server message is shown, and the request state is checked
                                // only after the driver taps OK.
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
                    // A 401 marks the session as logged out before the message is shown.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });

    }

}
