package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.google.android.gms.maps.model.Marker;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.activity.CancelRequestResonActivity;
import com.milador.activity.TripSummaryActivity;
import com.milador.bean.InvitecodeBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.StateBean;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.database.MultipleDestinationDBHelper;
import com.milador.retro.RetroController;
import com.milador.service.SocketLocationUpdate;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen shown while a trip is in progress. It finishes, holds, resumes and rejects the trip,
 * checks the start passcode and places masked calls. Every server call is queued with Retrofit,
 * and its callback always hides the progress dialog before anything else.
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, LocationUpdateListener, RetryCallback, HttpStatus {
    private Context context;
    private Constant constant, objConstant;
    private Utils objUtils;
    private String TAG;
    private SessionManager objSessionManager;
    private String previousTime;

    private LinearLayout llStartTrip, llEndTrip;
    private MyEditText edtPasscode;
    private MyTextView tvTimer, tvUnHoldTrip, tvAddress, tvArrived;
    private FrameLayout frametimer;
    private Dialog dialogpasscode;
    private MyTextView tvcall;

    private Timer pauseTimer;
    private boolean isstarttrip;
    private List<PlaceHistoryBean> destinationList;
    private Geocoder geocoder;

    private MultipleDestinationDBHelper multipleDestinationDBHelper;
    private SQLiteDatabase dbDestination;
    private ImageView imgEdit;
    private Marker pickupMarker, dropoffMarker;
    private Location location;

    /**
     * Ends the trip on the server. The progress dialog cannot be cancelled while the request runs.
     * Location updates are stopped before the distance and path are read into the request. On
     * failure they stay stopped, because nothing here restarts them.
     */
    private void callFinishTripAPI() {
        objUtils.showUnCancellableGifProgressDialog(context, "", getString(R.string.lbl_loading));
        stopLocationUpdates();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        params.put(constant.KEY_DISTANCE_KM, App.getApp().getCarPoolDistanceKm());
        params.put(constant.KEY_TRIP_PATH, getCarPoolTripPath());

        LogUtil.e("Request Param FinishTrip" + params.toString());
        Call<StateBean> call = RetroController.getRetroWS(context).finishTrip(params);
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

                                // Trip state held in App is cleared only after the server accepts
                                // the finish. This resets the request-id flag, the distance flag,
                                // the distance (to 0), the unit (to empty) and the first-time
                                // flag.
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
                                intent.putExtra(constant.KEY_PAYMENT_TYPE, "");
                                intent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, response.body().getPaymentTypeUniqueId());
                                App.getApp().is_arrived = false;

                                if (response.body().getCountryCurrency() != null) {
                                    intent.putExtra(constant.KEY_CURRENCY, response.body().getCountryCurrency());
                                } else {
                                    // A missing currency is passed on as the text "null", not as a
                                    // null extra.
                                    intent.putExtra(constant.KEY_CURRENCY, "null");
                                    LogUtil.e("Currency is null");
                                }

                                stopLocationUpdates();
                                // The saved trip path is deleted only after a successful finish.
                                // On any other outcome it stays, so a retry sends the same path.
                                deleteTripPathData();
                                objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, false);
                                intent.putExtra(constant.KEY_IS_RIDE_SHARE, false);

                                intent.putExtra(constant.KEY_SHOW_TOTAL_AMOUNT, true);
                                startActivity(intent);
                                ((Activity) context).finish();
                            } else {

                                // Any status other than "1" shows a dialog that cannot be
                                // dismissed by tapping outside. checkRequestState runs only once
                                // OK is tapped.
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

    private void callGetMaskingNumber() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));

        LogUtil.e(TAG + "REQUEST PARAM callGetMaskingparamAPI" + params.toString());

        Call<InvitecodeBean> call = RetroController.getRetroWS(context).getMaskingNumber(params);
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
                            // Mask type "1" dials the returned number straight away, and
                            // ACTION_CALL needs CALL_PHONE. Without that permission, only the
                            // permission request (code 14) is made and no call is placed. Mask
                            // type "2" is handed to callWithExotel. Any other type does nothing.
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
                            objUtils.showOk(response.body().getMessage());
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });
    }

    /*--------------------Call HoldTrip API--------------------*/
    private void callHoldTripAPI() {

        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> params = new HashMap<String, String>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());

        // The language is sent only when a non-empty default language is stored.
        if (objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE) != null && !objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE).isEmpty()) {
            params.put(constant.KEY_LANGUAGE, objSessionManager.getStringDetail(constant.KEY_DEFAULT_LANGUAGE));
        }

        Call<StateBean> call = RetroController.getRetroWS(context).holdTrip(params);
        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                // The HTTP code is not checked here. A body that fails to read ends in the catch
                // below.
                if (response != null) {
                    try {
                        if (response.body().responseStatus.equals("1")) {
                            // Status "1" puts the screen into hold mode. The timer frame, the
                            // un-hold and call actions become visible, end-trip and SOS are
                            // hidden, and the pause timer starts.
                            frametimer.setVisibility(View.VISIBLE);
                            tvUnHoldTrip.setVisibility(View.VISIBLE);
                            tvcall.setVisibility(View.VISIBLE);
                            llEndTrip.setVisibility(View.GONE);
                            manageSosVisibility(View.GONE);

                            tvTimer.setVisibility(View.VISIBLE);
                            startTimer();

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                            tvArrived.setVisibility(View.GONE);
                            llStartTrip.setVisibility(View.GONE);
                            imgEdit.setVisibility(View.GONE);
                            llEndTrip.setVisibility(View.VISIBLE);

                            App.getApp().setSendRequestId(true);
                            if (dropoffMarker != null) {
                                dropoffMarker.setVisible(true);
                                pickupMarker.setVisible(false);
                                setMapBounds(dropoffMarker);
                            } else {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, context);
                            }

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
            }
        });
    }

    /*--------------------Resume Trip--------------------*/
    private void callResumeTripAPI() {

        // Nothing in the destination list changes unless the list exists. The stored position
        // treats 0 as 1, so this path never shows entry 0. Example with 3 entries: stored 0 shows
        // entry 1 and stores 2; stored 2 shows entry 2 and stores 3; stored 3 changes nothing.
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
                // Reverse-geocodes the current location with at most one result. The first address
                // line and the coordinates are saved as a destination row. Only IOException is
                // caught here.
                List<Address> list = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                String address = list.get(0).getAddressLine(0);
                multipleDestinationDBHelper.insertDestination(location.getLatitude(), location.getLongitude(),
                        address, dbDestination);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        tvTimer.setVisibility(View.GONE);
        // The displayed timer text is kept in previousTime before the timer is cancelled. A
        // cancelled java.util.Timer cannot schedule again, so the next hold needs a new Timer.
        previousTime = tvTimer.getText().toString();
        pauseTimer.cancel();

    }

    /*--------------------Call Passcode API--------------------*/
    private void callPasscodeAPI() {

        objUtils.showGifProgressDialog(getString(R.string.lbl_adding));

        HashMap<String, String> params = new HashMap<String, String>();
        params.put(objConstant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(objConstant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        params.put(objConstant.KEY_PASS_CODE, edtPasscode.getText().toString().trim());

        LogUtil.e("REQUEST PARAM addPassCode" + params.toString());
        Call<StateBean> call = RetroController.getRetroWS(context).addPassCode(params);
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
                                // The passcode dialog is dismissed on both outcomes. After a
                                // rejection the driver must open it again to retry.
                                dialogpasscode.dismiss();
                                // isstarttrip is set before checkForPermissions(false) so that the
                                // permission step sees the trip as started.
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
     * Rejects the current request with the fixed status "503". The map is final so the callback
     * reads the same ids for the intent extras.
     */
    private void callRejectRequestAPI(final boolean isRideShare) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        // Cancelable is turned off after the dialog is shown, so Back cannot close it mid-request.
        objUtils.getGifDialog().setCancelable(false);
        final HashMap<String, String> requestMap = new HashMap<String, String>();
        requestMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

        // The user id is added only when a rider id is stored. Otherwise the user-id extra below
        // is null, since HashMap.get returns null for an absent key.
        if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID) != null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length() > 0) {
            requestMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        }

        requestMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        requestMap.put(constant.KEY_CAR_ID, objSessionManager.getStringDetail(constant.KEY_CAR_ID));
        requestMap.put(constant.KEY_STATUS, "503");

        // The admin-assigned flag is sent as its decimal text, e.g. 1 becomes "1".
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

                                // For ride share, the server message is shown, callRideShareAPI
                                // runs, and the cancel-reason screen gets the request, user and
                                // car ids. Otherwise the socket location service is stopped if
                                // running, and the screen gets only the "Cancel request" extra.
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

}
