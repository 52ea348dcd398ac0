/*
 * Asks the server for the driver's current status when the screen opens, stores the returned
 * profile, settings and trip parameters, then moves to the screen that matches the returned state
 * code and finishes itself. onCreate sets up the helpers and the writable trip-parameter database,
 * then calls callCheckAppStatusAPI. A successful response either goes straight to
 * navigateToScreenState, or first shows a banner dialog whose dismissal calls
 * navigateToScreenState. The banner closes itself on an Rx interval once its image has loaded, and
 * onPause stops that timer. retry() lets a RetryCallback caller send the request again.
 */
package com.milador.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.milador.R;
import com.milador.bean.AppStatusBean;
import com.milador.callback.RetryCallback;
import com.milador.database.TripParameterDBHelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.squareup.picasso.Picasso;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableObserver;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements RetryCallback so that code holding this activity as a callback can repeat the status
 * request through retry().
 */
public class CheckAppStatusActivity extends AppCompatActivity implements RetryCallback, HttpStatus {

    /**
     * The three helpers are created in onCreate, and every other method uses them without a null
     * check, so none of them may run before onCreate.
     */
    SessionManager objSessionManager;
    Constant constant;
    Utils objUtils;
    /**
     * Stays null until a banner image loads. It is disposed on banner dismissal and in onPause,
     * which stops the auto-close timer.
     */
    private CompositeDisposable bannerDisposable;
    /**
     * Set in showBannerDialog and read by the interval observer, which dismisses it on each tick.
     */
    private Dialog bannerDialog;
    private TripParameterDBHelper tripParameterDBHelper;
    /**
     * Opened once in onCreate and shared by the delete and insert calls in navigateToScreenState.
     */
    private SQLiteDatabase db;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the locale chosen by App, so every string and resource this
        // activity reads, including organization_key, resolves in that locale.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);

        //open or create the trip parameter database
        tripParameterDBHelper = new TripParameterDBHelper(getApplicationContext());
        // Opened before the request is sent, so the handle already exists when the response
        // handler writes trip parameters.
        db = tripParameterDBHelper.getWritableDatabase();

        // Nothing else is shown here until the response arrives; all navigation starts from the
        // request's callback.
        callCheckAppStatusAPI();

    }

    /**
     * Builds the request parameters and sends them asynchronously with Retrofit's enqueue. On
     * Android, Retrofit runs the callbacks on the main thread, so they can show dialogs and start
     * activities. Without a network, a dialog is shown instead and no request is made.
     */
    private void callCheckAppStatusAPI() {
        if (objUtils.isNetworkAvailable()) {
            HashMap<String, String> map = new HashMap<>();
            // A non-empty organization key from resources wins and is also saved to the session.
            // When the resource is empty, the key saved earlier in the session is sent, trimmed.
            if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
                map.put(constant.KEY_USER_ORGANIZATION_KEY, getResources().getString(R.string.organization_key));
                objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, getResources().getString(R.string.organization_key));
            } else {
                map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            }
            // Fixed values sent on every call. Only the organization key changes between calls.
            map.put(constant.KEY_SUBVERSION, "1.0.0");
            map.put(constant.KEY_USER_TYPE, "2");
            map.put("need_user_data", "1");

            LogUtil.e("<<Status>> Request Param callCheckAppStatusAPI " + map.toString());

            RetroController.getRetroWS(this).getScreenState(map).
                    enqueue(new Callback<AppStatusBean>() {
                        @Override
                        public void onResponse(Call<AppStatusBean> call, Response<AppStatusBean> resp) {
                            // Only HTTP 200 and 401 are handled. Any other code leaves this screen
                            // as it is, with no message.
                            if (resp.code() == 200) {
                                try {
                                    if (resp != null) {
                                        LogUtil.e("<<Status>>" + "<<callCheckAppStatusAPI>>" + resp.body().toString());
                                        AppStatusBean objAppStatus = resp.body();

                                        // The body's response status chooses the path. "1"
                                        // continues to the banner or navigation, "4" shows the
                                        // server message, and "7" shows an alert with a store
                                        // button. Any other value does nothing.
                                        if (objAppStatus.getResponseStatus().equals("1")) {
                                            // When a banner URL is present, navigation is
                                            // postponed until the banner dialog is dismissed. An
                                            // empty or null URL navigates at once.
                                            if (resp.body().getBannerUrl() != null && resp.body().getBannerUrl().length() > 0) {
                                                showBannerDialog(resp.body());
                                            } else {
                                                navigateToScreenState(resp.body());
                                            }

                                        } else if (objAppStatus.getResponseStatus().equals("4")) {
                                            objUtils.setAlertMessage(
                                                    resp.body().getMessage(),
                                                    CheckAppStatusActivity.this);

                                        } else if (objAppStatus.getResponseStatus().equals("7")) {
                                            // The dialog's OK button closes it and opens, with
                                            // ACTION_VIEW, the store page for the package named in
                                            // R.string.driver_package_name.
                                            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(CheckAppStatusActivity.this);
                                            alertDialog.setTitle(R.string.lbl_alert_name);
                                            alertDialog.setMessage(resp.body().getMessage());

                                            alertDialog.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    dialog.dismiss();
                                                    try {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.driver_package_name))));
                                                    } catch (ActivityNotFoundException anfe) {
                                                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.driver_package_name))));
                                                    }
                                                }
                                            });
                                            alertDialog.show();

                                        }
                                    }
                                } catch (Exception e) {
                                    // Any exception while handling the body is printed and
                                    // swallowed. Examples are a null body, or a null field reached
                                    // inside navigateToScreenState on the no-banner path. The user
                                    // then stays on this screen. The banner path calls
                                    // navigateToScreenState later from the dismiss listener,
                                    // outside this try.
                                    e.printStackTrace();
                                }

                            } else if (resp.code() == 401) {
                                // On 401 the stored login flag is set to 0, and the HTTP reason
                                // text from the response is shown as an alert.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(resp.message(), CheckAppStatusActivity.this);

                            }
                        }

                        @Override
                        public void onFailure(Call<AppStatusBean> call, Throwable t) {
                            // When Utils.checkCause returns true, the whole method runs again,
                            // including the network check. Otherwise the failure is only logged.
                            LogUtil.e("Exception" + t);
                            if (objUtils.checkCause(t))
                                callCheckAppStatusAPI();
                        }
                    });
        } else
            objUtils.networkNotAvailableDialog(this);
    }

    /**
     * Writes the response into the local table and the session, then starts one destination based
     * on the numeric state code and finishes this activity. It is reached either directly from the
     * 200 handler or from the banner dialog's dismiss listener.
     */
    private void navigateToScreenState(final AppStatusBean objAppStatus) {

        LogUtil.e("<<Status>>" + "<<callCheckAppStatusAPI>>" + objAppStatus.getStatecode());

        //Insert new trip parameter data
        try {
            // The table is cleared only when a list is present. A null list keeps the old rows,
            // while an empty list deletes them all and inserts nothing. Errors here are printed,
            // and the session writes below still run.
            if (objAppStatus.getTripParameterList() != null) {
                tripParameterDBHelper.deleteAllTripParameter(db);
                for (int i = 0; i < objAppStatus.getTripParameterList().size(); i++) {
                    saveTripParamToDb(objAppStatus.getTripParameterList().get(i).getParameterKey(),
                           objAppStatus.getTripParameterList().get(i).getParameterLabel(),
                            objAppStatus.getTripParameterList().get(i).getIsEnabled());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getUserData() is dereferenced with no check. If it is null, a NullPointerException ends
        // the method before any screen is started.
        objSessionManager.setStringDetail(constant.DRIVER_NAME, objAppStatus.getUserData().getName());
        // The driver email is copied from the session's KEY_EMAIL value, not taken from the
        // response.
        objSessionManager.setStringDetail(constant.DRIVER_EMAIL, objSessionManager.getStringDetail(constant.KEY_EMAIL));
        // Appending "" stores the numeric rating and trip count as text. A null wrapper value
        // would be stored as the text "null".
        objSessionManager.setStringDetail(constant.DRIVER_RATTING, objAppStatus.getUserData().getRatting() + "");
        objSessionManager.setStringDetail(constant.DRIVER_NUMBER_OF_TRIP, objAppStatus.getUserData().getTotalTrip() + "");
        objSessionManager.setStringDetail(constant.DRIVER_PHONE_CODE, objAppStatus.getUserData().getPhoneCode());
        // String.replace removes every occurrence of the phone code, not only a leading one. For
        // example, mobile "9198791" with code "91" gives "987". A null mobile or code throws here.
        String phoneNumber = objAppStatus.getUserData().getMobile().replace(objAppStatus.getUserData().getPhoneCode(), "");
        objSessionManager.setStringDetail(constant.DRIVER_CONTACT_NUMBER, phoneNumber);
        objSessionManager.setStringDetail(constant.KEY_CAR_NUMBER, objAppStatus.getUserData().getCarNumber());
        objSessionManager.setStringDetail(constant.DRIVER_PROFILE_IMAGE, objAppStatus.getUserData().getProfilepic());
        objSessionManager.setStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS, objAppStatus.getUserData().getOfflineOnlineStatus());
        objSessionManager.setStringDetail(constant.KEY_IS_CARRY_A_BOX, objAppStatus.getUserData().getIsCarryBox());
        objSessionManager.setStringDetail(constant.KEY_WORKING_DAYS, objAppStatus.getUserData().getWorkingDays());
        objSessionManager.setStringDetail(constant.KEY_IS_TAX_ENABLE, objAppStatus.getIstaxenable());
        objSessionManager.setBooleanDetail(constant.KEY_MYDESTINATIONS_STATUS, objAppStatus.isMydestinationsstatus());
        objSessionManager.setStringDetail(constant.KEY_MY_DEST_STATUS, String.valueOf(objAppStatus.getMydeststatus()));
        objSessionManager.setStringDetail(constant.KEY_ACTIVATE_DEST_COUNT, String.valueOf(objAppStatus.getActivatedestcount()));
        objSessionManager.setStringDetail(constant.KEY_SHOW_DRIVER_INCENTIVE, objAppStatus.getShowdriverincentive());
        objSessionManager.setStringDetail(constant.KEY_CURRENCY, objAppStatus.getCountryCurrency());
        objSessionManager.setStringDetail(constant.KEY_IS_PREFERRED_SCHEDULE_ENABLE, objAppStatus.getIsPreferredSchedule());
        objSessionManager.setStringDetail(constant.KEY_CAR_SHARE_TYPE, objAppStatus.getCarShareType());
        objSessionManager.setStringDetail(constant.KEY_CREDIT, objAppStatus.getCredit());
        objSessionManager.setStringDetail(constant.KEY_IS_TO_DISPLAY_CREDIT, objAppStatus.getIsToDisplayCredit());

        // The list is stored as its toString text together with the first entry's id. The
        // location-set flag is only ever set to true here, never cleared.
        if (objAppStatus.getCarPoolList() != null && objAppStatus.getCarPoolList().size() > 0) {
            objSessionManager.setStringDetail(constant.KEY_CAR_POOL_LIST, objAppStatus.getCarPoolList() + "");
            objSessionManager.setStringDetail(constant.KEY_CARPOOL_ID, objAppStatus.getCarPoolList().get(0).getCarpoolId());
            objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_LOCATION_SET, true);
            Log.e("carpoollist", objAppStatus.getCarPoolList() + "");
        }

        objSessionManager.setStringDetail(constant.KEY_GENDER, objAppStatus.getUserData().getGender());

        // Integer.parseInt throws NumberFormatException for a null or non-numeric code. On the
        // banner path that exception is not caught. Each branch below uses CLEAR_TASK and
        // NEW_TASK, so the started screen becomes the root of a fresh task, then finish() ends
        // this one.
        switch (Integer.parseInt(objAppStatus.getStatecode())) {
            // Stores payment type, car type and start-trip verification, then passes the whole
            // bean under KEY_REQEST_ACCEPT. The admin-assigned extra is added only when
            // getIsFromAdmin() equals "1".
            case 1002:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, objAppStatus.getPaymentType());
                objSessionManager.setStringDetail(constant.KEY_CAR_TYPE, objAppStatus.getCarType());
                objSessionManager.setStringDetail(constant.KEY_START_TRIP_VERIFICATION, objAppStatus.getStarttripverification());

                Intent moveToTripScreenIntent = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                moveToTripScreenIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                moveToTripScreenIntent.putExtra(constant.KEY_CALLING_ACTIVITY, CheckAppStatusActivity.class.getSimpleName());
                moveToTripScreenIntent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                moveToTripScreenIntent.putExtra(constant.KEY_REQEST_ACCEPT, objAppStatus);
                if(objAppStatus.getIsFromAdmin() != null && objAppStatus.getIsFromAdmin().equals("1")) {
                    moveToTripScreenIntent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, true);
                }
                startActivity(moveToTripScreenIntent);
                finish();
                break;

            // Same session writes as 1002, but the bean goes under KEY_ARRIVING. App.is_arrived is
            // set after the launch. Payment and car type are written a second time with the same
            // values.
            case 1003:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, objAppStatus.getPaymentType());
                objSessionManager.setStringDetail(constant.KEY_CAR_TYPE, objAppStatus.getCarType());
                objSessionManager.setStringDetail(constant.KEY_START_TRIP_VERIFICATION, objAppStatus.getStarttripverification());

                Intent moveToNextIntent = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                moveToNextIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                moveToNextIntent.putExtra(constant.KEY_ARRIVING, objAppStatus);
                moveToNextIntent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                moveToNextIntent.putExtra(constant.KEY_CALLING_ACTIVITY, CheckAppStatusActivity.class.getSimpleName());
                if(objAppStatus.getIsFromAdmin() != null && objAppStatus.getIsFromAdmin().equals("1")) {
                    moveToNextIntent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, true);
                }
                startActivity(moveToNextIntent);
                finish();
                App.getApp().is_arrived = true;
                objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, objAppStatus.getPaymentType());
                objSessionManager.setStringDetail(constant.KEY_CAR_TYPE, objAppStatus.getCarType());
                break;
            // Like 1003, but it also stores the request id, passes the bean under KEY_START_TRIP,
            // and does not repeat the payment and car-type writes.
            case 1004:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, objAppStatus.getPaymentType());
                objSessionManager.setStringDetail(constant.KEY_CAR_TYPE, objAppStatus.getCarType());
                objSessionManager.setStringDetail(constant.KEY_START_TRIP_VERIFICATION, objAppStatus.getStarttripverification());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, objAppStatus.getRequestId());

                Intent moveToNextIntentActivity = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                moveToNextIntentActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                moveToNextIntentActivity.putExtra(constant.KEY_START_TRIP, objAppStatus);
                moveToNextIntentActivity.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                moveToNextIntentActivity.putExtra(constant.KEY_CALLING_ACTIVITY, CheckAppStatusActivity.class.getSimpleName());
                if(objAppStatus.getIsFromAdmin() != null && objAppStatus.getIsFromAdmin().equals("1")) {
                    moveToNextIntentActivity.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, true);
                }
                startActivity(moveToNextIntentActivity);
                finish();
                App.getApp().is_arrived = true;
                break;
            // Starts the trip summary with the currency, addresses, fare and an empty payment
            // type. Execution then continues into the next case without a break, so MainActivity
            // is started right after it with the same task-clearing flags, and finish() is called
            // a second time.
            case 1010:
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, objAppStatus.getRequestId());
                Intent summaryIntent = new Intent(CheckAppStatusActivity.this, TripSummaryActivity.class);

                // Each + "" turns a null getter result into the text "null" rather than leaving
                // the extra empty.
                summaryIntent.putExtra(constant.KEY_CURRENCY, objAppStatus.getCountryCurrency() + "");
                summaryIntent.putExtra(constant.KEY_PICKUP, objAppStatus.getPickupAddress() + "");
                summaryIntent.putExtra(constant.KEY_DROPOFF, objAppStatus.getDestinationAddress() + "");
                summaryIntent.putExtra(constant.KEY_FARE, objAppStatus.getActualPayment() + "");
                summaryIntent.putExtra(constant.KEY_PAYMENT_TYPE, "");
                summaryIntent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, objAppStatus.getPaymentTypeUniqueId() != null ? objAppStatus.getPaymentTypeUniqueId() : "");

                summaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                summaryIntent.putExtra(constant.KEY_SUMMARY_DATA, objAppStatus);

                startActivity(summaryIntent);
                finish();
                // falls through to 1006
            case 1006:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                Intent moveToNextActivity = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                moveToNextActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                moveToNextActivity.putExtra(constant.KEY_SUMMARY_DATA, objAppStatus);
                // Saves rider, request and car ids. The ride-share flag is written only when
                // getRideShareRider() equals "1", so any value saved earlier is otherwise kept.
                objSessionManager.setStringDetail(constant.KEY_RIDER_ID, objAppStatus.getUserId());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, objAppStatus.getRequestId());
                objSessionManager.setStringDetail(constant.KEY_CAR_ID, objAppStatus.getCarId());
                if (objAppStatus.getRideShareRider() != null && objAppStatus.getRideShareRider().equals("1")) {
                    objSessionManager.setStringDetail(constant.KEY_IS_RIDE_SHARE, "1");
                }
                // The request type extra is added only when it is non-empty, so MainActivity must
                // handle its absence.
                if (objAppStatus.getRequestType() != null && objAppStatus.getRequestType().length() > 0) {
                    moveToNextActivity.putExtra(constant.KEY_REQUEST_TYPE, objAppStatus.getRequestType());
                }
                startActivity(moveToNextActivity);
                finish();
                break;
            case 1116:
                // Sends the bean and this class's simple name to AddCard, which can use the name
                // to tell where it was opened from.
                Intent intentAddCard = new Intent(CheckAppStatusActivity.this, AddCard.class);
                intentAddCard.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentAddCard.putExtra(constant.KEY_APP_STATUS_DATA, objAppStatus);
                intentAddCard.putExtra(constant.INTENT_EXTRA, CheckAppStatusActivity.class.getSimpleName());
                startActivity(intentAddCard);
                finish();
                break;
            case 1007:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                // Marks a carpool trip as started and saves the request id under the carpool key.
                // The carpool distance timer in App is started before MainActivity opens.
                objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, true);
                objSessionManager.setStringDetail(constant.KEY_CARPOOL_REQUEST_ID, objAppStatus.getRequestId());
                App.getApp().startCarPoolDistanceTimer();
                Intent intent = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra(constant.KEY_APP_STATUS_DATA, objAppStatus);
                startActivity(intent);
                finish();
                break;
            case 1005:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                // Payment type is saved only when non-null, so an earlier session value survives a
                // null. Car type, verification and minimum-fare flags are always overwritten.
                objSessionManager.setStringDetail(constant.KEY_RIDER_ID, objAppStatus.getUserId());
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, objAppStatus.getRequestId());
                if (objAppStatus.getPaymentType() != null) {
                    objSessionManager.setStringDetail(constant.KEY_PAYMENTTYPE, objAppStatus.getPaymentType());
                }
                objSessionManager.setStringDetail(constant.KEY_CAR_TYPE, objAppStatus.getCarType());
                objSessionManager.setStringDetail(constant.KEY_START_TRIP_VERIFICATION, objAppStatus.getStarttripverification());
                objSessionManager.setStringDetail(constant.KEY_IS_APPLIED_MIN_FARE, objAppStatus.getIsappliedMinimumFare());

                Intent tripSummaryIntent = new Intent(CheckAppStatusActivity.this, TripSummaryActivity.class);

                tripSummaryIntent.putExtra(constant.KEY_PICKUP, objAppStatus.getPickupAddress() + "");
                tripSummaryIntent.putExtra(constant.KEY_DROPOFF, objAppStatus.getDestinationAddress() + "");
                // Fare and before-tax extras are added only when present, and the cutoff only when
                // the is_admin_commision_cut boolean resource is true. The summary screen must
                // cope with each one being missing.
                if (objAppStatus.getActualPayment() != null) {
                    tripSummaryIntent.putExtra(constant.KEY_FARE, objAppStatus.getActualPayment() + "");
                }
                if (objAppStatus.getBeforeTax() != null) {
                    tripSummaryIntent.putExtra(constant.KEY_BEFORE_TAX, objAppStatus.getBeforeTax() + "");
                }
                if (getResources().getBoolean(R.bool.is_admin_commision_cut)) {
                    tripSummaryIntent.putExtra(constant.KEY_CUTOFF, objAppStatus.getCutoff() + "");
                }
                tripSummaryIntent.putExtra(constant.KEY_PAYMENT_TYPE, objAppStatus.getPaymentType() != null ? "" + objAppStatus.getPaymentType() : "");
                tripSummaryIntent.putExtra(constant.KEY_PAYMENT_TYPE_UNIQUE_ID, objAppStatus.getPaymentTypeUniqueId() != null ? objAppStatus.getPaymentTypeUniqueId() : "");
                tripSummaryIntent.putExtra(constant.KEY_RIDER_NAME, objAppStatus.getUsername() != null ? objAppStatus.getUsername() + "" : "");
                tripSummaryIntent.putExtra(constant.KEY_RIDER_IMAGE, objAppStatus.getUserImage() + "");
                tripSummaryIntent.putExtra(constant.KEY_IS_PROMOTION, "" + objAppStatus.getIsPromotion());
                tripSummaryIntent.putExtra(constant.KEY_PROMO_CODE_DESCRIPTION, objAppStatus.getPromocodeBenefit());
                tripSummaryIntent.putExtra(constant.KEY_CURRENCY, objAppStatus.getCountryCurrency() + "");
                tripSummaryIntent.putExtra(constant.KEY_ALLOW_FEEDBACKS, objAppStatus.getAllowfeedbacks());
                tripSummaryIntent.putExtra(constant.KEY_FEEDBACK_FIELD_REQUIRED, objAppStatus.getFeedbackfieldrequired());
                // The cast selects the putExtra(String, Serializable) overload. A list whose
                // runtime type is not Serializable throws ClassCastException here, while a null
                // list passes.
                tripSummaryIntent.putExtra(constant.KEY_FEEDBACK_REASON_LIST, (Serializable) objAppStatus.getFeedbackreasonsList());

                tripSummaryIntent.putExtra(constant.KEY_PENDING_DUE_AMOUNT, objAppStatus.getPendingDueAmount());
                tripSummaryIntent.putExtra(constant.KEY_SUMMARY_DATA, objAppStatus);
                if (objAppStatus.getIsFromAdmin() != null && objAppStatus.getIsFromAdmin().equals("1")) {
                    tripSummaryIntent.putExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, true);
                }
                // The total-amount extra is added only when the car share type is "1".
                // KEY_SUMMARY_DATA is put twice below with the same bean, and the later put
                // replaces the earlier one.
                if (objAppStatus.getCarShareType() != null && objAppStatus.getCarShareType().equals("1")) {
                    tripSummaryIntent.putExtra(constant.KEY_SHOW_TOTAL_AMOUNT, true);
                }
                tripSummaryIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                tripSummaryIntent.putExtra(constant.KEY_SUMMARY_DATA, objAppStatus);
                startActivity(tripSummaryIntent);
                finish();
                break;

            case 1008:
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                // Copies the first carpool entry's id, coordinates, addresses and route id into
                // the session. With a null or empty list these keys keep their older values.
                if (objAppStatus.getCarPoolList() != null && objAppStatus.getCarPoolList().size() > 0) {
                    objSessionManager.setStringDetail(constant.KEY_CAR_POOL_LIST, objAppStatus.getCarPoolList() + "");
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_ID, objAppStatus.getCarPoolList().get(0).getCarpoolId());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_PICKUP_LAT, objAppStatus.getCarPoolList().get(0).getPickLat());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_PICKUP_LNG, objAppStatus.getCarPoolList().get(0).getPickLon());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_DROPOFF_LAT, objAppStatus.getCarPoolList().get(0).getDestLat());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_DROPOFF_LNG, objAppStatus.getCarPoolList().get(0).getDestLon());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_PICKUP_ADDRESS, objAppStatus.getCarPoolList().get(0).getPickupAddress());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_DESTINATION_ADDRESS, objAppStatus.getCarPoolList().get(0).getDestinationAddress());
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_ROUTEID, objAppStatus.getCarPoolList().get(0).getRouteId());
                    objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_LOCATION_SET, true);
                }
                objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, objAppStatus.getRequestId());
                // As in 1007, the App distance timer starts before launch. MainActivity gets
                // KEY_IS_RIDE_SHARE and KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN as true, and is_arrived
                // is set afterwards.
                App.getApp().startCarPoolDistanceTimer();
                Intent intentTripEnded = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                intentTripEnded.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentTripEnded.putExtra(constant.KEY_IS_RIDE_SHARE, true);
                intentTripEnded.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                startActivity(intentTripEnded);
                finish();
                App.getApp().is_arrived = true;
                break;

            default:
                // Any other numeric code opens MainActivity with the bean under
                // KEY_APP_STATUS_DATA and no trip-screen flag.
                LogUtil.e("<<Status>>" + objAppStatus.getStatecode());
                Intent intentFinal = new Intent(CheckAppStatusActivity.this, MainActivity.class);
                intentFinal.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intentFinal.putExtra(constant.KEY_APP_STATUS_DATA, objAppStatus);
                startActivity(intentFinal);
                finish();
                break;

        }

        // Runs after the chosen screen has been started, and only if nothing above threw. When the
        // intent that opened this activity has KEY_IS_TO_SHOW_REFERRAL_CREDIT set to true,
        // RevenueActivity is started as well.
        if (getIntent() != null && getIntent().getExtras() != null) {
            if (getIntent().getExtras().containsKey(constant.KEY_IS_TO_SHOW_REFERRAL_CREDIT)
                    && getIntent().getBooleanExtra(constant.KEY_IS_TO_SHOW_REFERRAL_CREDIT, false)) {
                startActivity(new Intent(CheckAppStatusActivity.this, RevenueActivity.class));
            }
        }
    }

    /**
     * interval waits INTERVAL_BANNER seconds before the first tick, then repeats at that period.
     * In practice only the first tick matters, because the dismissal it causes disposes the
     * subscription.
     */
    private Observable<Long> provideBannerObservable(){
        return Observable.interval(Constant.INTERVAL_BANNER, Constant.INTERVAL_BANNER, TimeUnit.SECONDS);
    }

    /**
     * Each tick dismisses the banner if one exists, which fires the dismiss listener that disposes
     * this subscription and navigates. Errors and completion are ignored.
     */
    private DisposableObserver<Long> provideBannerObserver(){
        return new DisposableObserver<Long>() {
            @Override
            public void onNext(Long aLong) {
                if(bannerDialog != null) {
                    bannerDialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onComplete() {

            }
        };
    }

    /**
     * Inserts one trip-parameter row through the helper, using the database handle opened in
     * onCreate.
     */
    private void saveTripParamToDb(String tripParamKey, String tripParamLabel, String tripParamIsEnabled){

        tripParameterDBHelper.insertTripParameter(tripParamKey, tripParamLabel, tripParamIsEnabled, db);

    }

    private void showBannerDialog(final AppStatusBean objAppStatus) {
        // Returns without showing anything while the activity is finishing. In that case
        // navigation never happens from this path.
        if(isFinishing()) return;
        final View bannerView = getLayoutInflater().inflate(R.layout.layout_banner, null);
        final ImageView ivBanner = bannerView.findViewById(R.id.ivBanner);
        // Picasso loads the image asynchronously. The auto-close timer starts only on a successful
        // load, so after a failed load the banner stays until the user closes it.
        Picasso.with(this).load(objAppStatus.getBannerUrl()).into(ivBanner, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // A new CompositeDisposable replaces whatever the field held before, and the field
                // is what dismissal and onPause dispose.
                bannerDisposable = new CompositeDisposable();
                bannerDisposable.add(provideBannerObservable()
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(provideBannerObserver()));
            }

            @Override
            public void onError() {

            }
        });
        final ImageView ivClose = bannerView.findViewById(R.id.ivCloseBanner);
        bannerDialog = new Dialog(CheckAppStatusActivity.this, R.style.DialogSlideAnim);
        // A transparent window background makes only the inflated banner layout visible, with the
        // style's slide animation.
        bannerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        bannerDialog.setContentView(bannerView);
        bannerDialog.show();
        // Every dismissal, whether by the close icon, the timer or Dialog's default back-key and
        // outside-touch cancel, stops the timer and then navigates. This makes dismissal the
        // single route from the banner to the next screen.
        bannerDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if(bannerDisposable != null && !bannerDisposable.isDisposed()){
                    bannerDisposable.dispose();
                }
                navigateToScreenState(objAppStatus);
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing by hand uses the same dismiss path as the timer, so navigation happens
                // either way.
                bannerDialog.dismiss();
            }
        });
    }

    @Override
    protected void onPause() {
        // Disposing here means a banner left open when the activity pauses no longer closes by
        // itself. Nothing restarts the timer on resume, so the banner then waits for the user.
        if(bannerDisposable != null && !bannerDisposable.isDisposed()){
            bannerDisposable.dispose();
        }
        super.onPause();
    }

    @Override
    public void retry() {
        // Repeats the whole request, including the network check and the organization-key lookup.
        callCheckAppStatusAPI();
    }
}
