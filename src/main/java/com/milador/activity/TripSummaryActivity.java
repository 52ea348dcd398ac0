/*
 * Shows the driver's end-of-trip summary, built from intent extras: fare, pickup and drop-off,
 * rider name and photo, extra destinations, promotion, past due amount and a rating bar. From
 * there the driver can take an in-app payment through a processor picked from the extras, or close
 * the trip through the go-offline endpoint with a status: 1 for start new trip or submit, 2 for
 * the will-be-online-soon choice. The endpoint call also carries the rating and, when feedback is
 * allowed, a reason chosen in a dialog. onCreate registers with RxBus so that a tagged
 * payment-success event is reported to the server, and onDestroy unregisters. initControl fills
 * the fields that the click handlers and the API call read, so it runs before any click can
 * happen.
 */
package com.milador.activity;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.milador.R;
import com.milador.bean.AppStatusBean;
import com.milador.bean.DriverDetailBean;
import com.milador.bean.FeedbackReasonBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.StateBean;
import com.milador.custom.CircleImageView;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.payment.PaymentProcessor;
import com.milador.payment.PaymentProviderFactory;
import com.milador.payment.Transaction;
import com.milador.retro.RetroController;
import com.milador.service.SocketLocationUpdate;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.squareup.picasso.Picasso;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TripSummaryActivity extends AppCompatActivity implements View.OnClickListener, HttpStatus {
    private MyTextView tvTariff, tvSubmit, tvTotalRideAmount, tvTotalRideShare, tvRideShare;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private PaymentProcessor paymentGateway;
    private Constant constant;
    /**
     * Fare shown on the summary and charged by the take-payment row; it stays 0 when the extras
     * carry no pickup key.
     */
    private double baseFare;
    private String paymentType;
    /**
     * True for a ride-share trip, which shows Submit instead of the new-trip and offline buttons
     * and returns to the trip screen after the call.
     */
    private boolean isRideShare = false;
    private boolean isTotalRideFare = false;
    /**
     * Combined fare of the whole shared ride as sent in the extras; when non-empty it replaces the
     * tariff text.
     */
    private String totalRideshareFare;
    private String TAG = TripSummaryActivity.class.getSimpleName();
    private LinearLayout llMultipleDestinations;
    private ListView lvDestinationAddress;
    /**
     * Extra destinations from the extras; the adapter lists every entry but the last.
     */
    private List<PlaceHistoryBean> destinationList = null;
    private boolean isMultipleDestination;
    private DestinationAdapter destinationAdapter;
    private AlertDialog feedbackdialog;
    private Spinner spinnerreason;
    private MyEditText edtcommentreason;
    ArrayList<String> reasonList;
    /**
     * "1" turns on the feedback dialog and the reason fields in the go-offline request; any other
     * value or null skips both.
     */
    private String allowfeedback = "0";
    private List<FeedbackReasonBean> feedbackReasonBeanList = null;
    /**
     * Last spinner position reported by the selection listener; 0 is the placeholder, so the
     * reason list index is this value minus 1.
     */
    private int REASON_POSITION = 0;
    private String requestId;
    /**
     * "1" makes a reason choice mandatory before the dialog's done button calls the API.
     */
    private String feedbackfieldrequired;
    /**
     * When true the request omits the rider id and adds the from-admin flag.
     */
    private boolean isadminassigned = false;
    private String driverId;
    private RatingBar rbUserRating;
    /**
     * Driver's completed-trip count after the increment in the go-offline response.
     */
    private int notrip;
    /**
     * Destination-mode state copied into the next screen's extras; it stays null when neither
     * status extra is present.
     */
    private StateBean stateBean;

    /**
     * Reads every intent extra and session value the screen needs, sets view visibility to match,
     * and ends with setToolbar because that method reads isRideShare, which is set here.
     */
    private void initControl() {
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);

        rbUserRating = (RatingBar) findViewById(R.id.rbUserRating);
        // The rating bar's first visibility comes from a resource flag; the ride-share and
        // car-share branches further down may change it again.
        if (getResources().getBoolean(R.bool.is_rating_feature_enabled)) {
            rbUserRating.setVisibility(View.VISIBLE);
        } else {
            rbUserRating.setVisibility(View.GONE);
        }

        // KEY_APP_STATUS_DATA wins when both keys are present; a summary bean is turned into a
        // StateBean by copying its four destination fields.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey(constant.KEY_APP_STATUS_DATA)) {
                stateBean = (StateBean) bundle.get(constant.KEY_APP_STATUS_DATA);
            } else if (bundle.containsKey(constant.KEY_SUMMARY_DATA)) {
                AppStatusBean statusBean = (AppStatusBean) bundle.get(constant.KEY_SUMMARY_DATA);
                stateBean = new StateBean();
                stateBean.setMyDestinationList(statusBean.getMyDestinationList());
                stateBean.setMydestinationsstatus(statusBean.isMydestinationsstatus());
                stateBean.setMydeststatus(statusBean.getMydeststatus());
                stateBean.setActivatedestcount(statusBean.getActivatedestcount());
            }
        }

        tvTariff = (MyTextView) findViewById(R.id.tvTariff);
        MyTextView tvPickupLocation = (MyTextView) findViewById(R.id.tvPickupLocation);
        MyTextView tvDropOffLocation = (MyTextView) findViewById(R.id.tvDropOffLocation);
        CircleImageView imgUserProfile = (CircleImageView) findViewById(R.id.imgUserProfile);
        MyTextView tvPromotion = (MyTextView) findViewById(R.id.tvPromotion);
        MyTextView tvMinFareApplied = (MyTextView) findViewById(R.id.tvminFareApplied);
        MyTextView tvRiderName = (MyTextView) findViewById(R.id.tvRiderName);
        MyTextView tvRatinginfo = (MyTextView) findViewById(R.id.tvRatinginfo);
        tvTotalRideShare = (MyTextView) findViewById(R.id.tvTotalRideShare);
        tvTotalRideAmount = (MyTextView) findViewById(R.id.tvTotalRideAmount);
        tvRideShare = (MyTextView) findViewById(R.id.tvRideShare);
        tvSubmit = (MyTextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);

        llMultipleDestinations = (LinearLayout) findViewById(R.id.llMultipleDestinations);
        lvDestinationAddress = (ListView) findViewById(R.id.lvDestinationAddress);
        TextView tvDueAmount = (TextView) findViewById(R.id.tvDueAmount);

        // Each optional flag is read only when its key is present, so a missing key leaves the
        // field's default false.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(constant.KEY_ADMIN_ASSIGNED_FLAG)) {
            isadminassigned = getIntent().getBooleanExtra(constant.KEY_ADMIN_ASSIGNED_FLAG, false);
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(constant.KEY_IS_RIDE_SHARE)) {
            isRideShare = getIntent().getBooleanExtra(constant.KEY_IS_RIDE_SHARE, false);

            // The total ride-share fare is read only inside the ride-share branch, so it stays
            // null for a normal trip.
            if (getIntent().getExtras().getString(constant.KEY_TOTAL_RIDE_FARE) != null) {
                totalRideshareFare = getIntent().getExtras().getString(constant.KEY_TOTAL_RIDE_FARE);
            }
        }

        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(constant.KEY_SHOW_TOTAL_AMOUNT)) {
            isTotalRideFare = getIntent().getBooleanExtra(constant.KEY_SHOW_TOTAL_AMOUNT, false);
        }

        // The total-amount label appears only when the caller asks for it.
        if (isTotalRideFare) {
            tvTotalRideAmount.setVisibility(View.VISIBLE);
        } else {
            tvTotalRideAmount.setVisibility(View.GONE);
        }

        // All fare, rider and destination content depends on a pickup key; without one, baseFare
        // stays 0 and paymentGateway stays null.
        Bundle bundle1 = getIntent().getExtras();
        if (bundle1 != null && bundle1.containsKey(constant.KEY_PICKUP)) {
            String fare = "";
            String pickup = bundle1.getString(constant.KEY_PICKUP);
            String dropoff = bundle1.getString(constant.KEY_DROPOFF);
            fare = bundle1.get(constant.KEY_CURRENCY) + bundle1.getString(constant.KEY_FARE);
            paymentType = bundle1.getString(constant.KEY_PAYMENT_TYPE);
            // The factory chooses a processor from the unique payment-type id; a non-null result
            // shows the take-payment row and hides the floating button.
            paymentGateway = PaymentProviderFactory.create(bundle1.getString(constant.KEY_PAYMENT_TYPE_UNIQUE_ID), this);

            if (paymentGateway != null) {
                LinearLayout llTakePayment = (LinearLayout) findViewById(R.id.llTakePayment);
                llTakePayment.setVisibility(View.VISIBLE);
                llTakePayment.setOnClickListener(this);
                FloatingActionButton fabTemp = (FloatingActionButton) findViewById(R.id.fabTemp);
                fabTemp.setVisibility(View.GONE);
            } else {
                findViewById(R.id.llTakePayment).setVisibility(View.GONE);
            }

            final String riderImage = bundle1.getString(constant.KEY_RIDER_IMAGE);
            String isPromotion = bundle1.getString(constant.KEY_IS_PROMOTION);
            String riderName = bundle1.getString(constant.KEY_RIDER_NAME);
            feedbackfieldrequired = bundle1.getString(constant.KEY_FEEDBACK_FIELD_REQUIRED);
            allowfeedback = bundle1.getString(constant.KEY_ALLOW_FEEDBACKS);
            String promoCodeDescription = bundle1.getString(constant.KEY_PROMO_CODE_DESCRIPTION);

            // Reasons for the feedback dialog's spinner; null or empty means the spinner gets no
            // entries at all.
            feedbackReasonBeanList = (List<FeedbackReasonBean>) bundle1.getSerializable(constant.KEY_FEEDBACK_REASON_LIST);

            /* The rider past due amount */
            if (bundle1.getDouble(constant.KEY_PENDING_DUE_AMOUNT) > 0) {
                // Bundle.getDouble returns 0 for a missing key, so the due-amount row appears only
                // for a positive amount, e.g. currency "$" and 12.5 shows the due label followed
                // by " $12.5".
                tvDueAmount.setVisibility(View.VISIBLE);
                tvDueAmount.setText(getString(R.string.msg_due_amount) + " " + bundle1.get(constant.KEY_CURRENCY) + "" + bundle1.getDouble(constant.KEY_PENDING_DUE_AMOUNT));
            } else {
                tvDueAmount.setVisibility(View.GONE);
            }

            if (bundle1.containsKey(constant.KEY_MULTIPLE_DESTINATION)) {
                destinationList = (List<PlaceHistoryBean>) bundle1.getSerializable(constant.KEY_MULTIPLE_DESTINATION);
                // An empty or null list hides the destinations block, the same as when the key is
                // absent.
                if (destinationList != null && destinationList.size() > 0) {
                    isMultipleDestination = true;
                    llMultipleDestinations.setVisibility(View.VISIBLE);
                    destinationAdapter = new DestinationAdapter();
                    lvDestinationAddress.setAdapter(destinationAdapter);
                } else {
                    isMultipleDestination = false;
                    llMultipleDestinations.setVisibility(View.GONE);
                }
            } else {
                isMultipleDestination = false;
            }

            // The photo URL joins a base URL resource, a rider folder and a profile folder with
            // slashes, then the file name; a blank name falls back to a local placeholder
            // drawable.
            if (riderImage != null && riderImage.trim().length() > 0) {
                Picasso.with(this)
                        .load(getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_rider) + "/" + getResources().getString(R.string.amazon_profile) + "/" + riderImage)
                        .into(imgUserProfile);
            } else {
                imgUserProfile.setImageDrawable(getResources().getDrawable(R.drawable.img_place_icon));
            }

            if (riderName != null && riderName.length() > 0) {
                tvRiderName.setVisibility(View.VISIBLE);
                tvRiderName.setText(riderName);
            } else {
                tvRiderName.setVisibility(View.GONE);
            }

            tvPickupLocation.setText(pickup);
            tvDropOffLocation.setText(dropoff);


            if (bundle1.getString(constant.KEY_FARE) != null) {
                // With the commission flag on, the driver sees the before-tax amount minus the
                // cut-off; e.g. "20.00" and "3.50" give 16.50, shown as "$16.50". Otherwise the
                // fare extra is used as is.
                boolean isAdminCutCommision = getResources().getBoolean(R.bool.is_admin_commision_cut);
                if (isAdminCutCommision) {
                    double beforetax = Double.parseDouble(bundle1.getString(constant.KEY_BEFORE_TAX));
                    double adminearning = Double.parseDouble(bundle1.getString(constant.KEY_CUTOFF));
                    baseFare = (beforetax - adminearning);
                } else {
                    baseFare = Double.parseDouble(bundle1.getString(constant.KEY_FARE));
                }

                // A non-empty payment type adds a second line, e.g. "$16.50\nCash"; both branches
                // format the number to two decimals in English locale, so the decimal point is
                // always a dot.
                if (paymentType.length() > 0) {
                    tvTariff.setText(String.format(Locale.ENGLISH, "%s%s\n%s",
                            bundle1.get(constant.KEY_CURRENCY),
                            String.format(Locale.ENGLISH, "%.2f", baseFare),
                            paymentType));
                } else {
                    tvTariff.setText(String.format(Locale.ENGLISH, "%s%s",
                            bundle1.get(constant.KEY_CURRENCY),
                            String.format(Locale.ENGLISH, "%.2f",
                                    baseFare)
                    ));
                }
            }

            // One resource flag controls both the promotion label and the minimum-fare label; with
            // it off, both stay hidden.
            if (getResources().getBoolean(R.bool.is_show_pramotion)) {
                if (isPromotion != null && isPromotion.equals("1")) {
                    tvPromotion.setVisibility(View.VISIBLE);
                    tvPromotion.setText("Promotion: " + promoCodeDescription);
                } else {
                    tvPromotion.setVisibility(View.GONE);
                }
                // The minimum-fare note depends on a session value, not on the extras.
                if (objSessionManager.getStringDetail(constant.KEY_IS_APPLIED_MIN_FARE).equals("1")) {
                    tvMinFareApplied.setVisibility(View.VISIBLE);
                } else {
                    tvMinFareApplied.setVisibility(View.GONE);
                }
            } else {
                tvPromotion.setVisibility(View.GONE);
                tvMinFareApplied.setVisibility(View.GONE);
            }
        }
        MyTextView tvStartNewTrip = (MyTextView) findViewById(R.id.tvStartNewTrip);
        tvStartNewTrip.setOnClickListener(this);
        MyTextView tvWillOnlineSoon = (MyTextView) findViewById(R.id.tvWillOnlineSoon);
        tvWillOnlineSoon.setOnClickListener(this);

        // A ride-share trip is closed with Submit alone, so the new-trip and offline choices are
        // hidden.
        if (isRideShare) {
            tvStartNewTrip.setVisibility(View.GONE);
            tvWillOnlineSoon.setVisibility(View.GONE);

            if (getResources().getBoolean(R.bool.is_rating_feature_enabled)) {
                rbUserRating.setVisibility(View.VISIBLE);
            } else {
                rbUserRating.setVisibility(View.GONE);
            }

            tvSubmit.setVisibility(View.VISIBLE);

        } else {
            tvStartNewTrip.setVisibility(View.VISIBLE);

            // The else-if tests the negation of the same flag, so it acts as a plain else.
            if (getResources().getBoolean(R.bool.key_show_offline_option_in_invoice)) {
                tvWillOnlineSoon.setVisibility(View.VISIBLE);
            } else if (!getResources().getBoolean(R.bool.key_show_offline_option_in_invoice)) {
                tvWillOnlineSoon.setVisibility(View.GONE);
            }

            tvSubmit.setVisibility(View.GONE);

            /* With car share type "1" and a trip that is not a ride share, the rating is hidden */
            if (objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE).equals("1") && !isRideShare) {
                rbUserRating.setVisibility(View.GONE);
            } else {

                if (getResources().getBoolean(R.bool.is_rating_feature_enabled)) {
                    rbUserRating.setVisibility(View.VISIBLE);
                } else {
                    rbUserRating.setVisibility(View.GONE);
                }

            }

        }

        // For a shared ride the tariff shows the whole ride's total and the line below shows this
        // rider's part; e.g. total "30.00" and base fare 12.5 give "$30.00" above the rider-fare
        // label plus "$12.50".
        if (totalRideshareFare != null && totalRideshareFare.length() > 0) {
            tvTotalRideShare.setVisibility(View.VISIBLE);
            tvTariff.setText(String.format(Locale.ENGLISH, "%s%s", bundle1.get(constant.KEY_CURRENCY), totalRideshareFare));
            tvRideShare.setVisibility(View.VISIBLE);
            tvRideShare.setText(getResources().getString(R.string.lbl_total_rider_fare) + bundle1.get(constant.KEY_CURRENCY) + "" + String.format(Locale.ENGLISH, "%.2f", baseFare));
        } else {
            tvRideShare.setVisibility(View.GONE);
            tvTotalRideShare.setVisibility(View.GONE);
        }

        // Driver and request ids come from the session, not the extras; the request id is trimmed
        // because it is sent as a request field.
        driverId = objSessionManager.getStringDetail(constant.KEY_DRIVER_ID);
        requestId = objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim();

        // The rating info line is shown only for one fixed organization key; INVISIBLE, unlike
        // GONE, keeps its space in the layout.
        if (getResources().getString(R.string.organization_key).equalsIgnoreCase("NNMY7T"))
            tvRatinginfo.setVisibility(View.VISIBLE);
        else
            tvRatinginfo.setVisibility(View.INVISIBLE);

        setToolbar();
    }

    /**
     * Read-only list of the extra destinations; position n shows the address of destinationList
     * entry n.
     */
    private class DestinationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Leaves out the last destination, e.g. three entries give two rows; this is only
            // reached when initControl found a non-empty list.
            return destinationList.size() - 1;
        }

        @Override
        public Object getItem(int position) {
            // Item and id lookups are not used by this list, which only displays rows.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Row views are reused via the holder in the view tag, so each row inflates only once.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.row_destination, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tvDropOffLocation.setText(destinationList.get(position).getAddressLine1());
            return convertView;
        }
    }

    /**
     * Holds one destination row's views; the remove icon is always hidden because the summary
     * cannot edit destinations.
     */
    private class ViewHolder {
        private TextView tvDropOffLocation;
        private ImageView imgRemoveDropOff;

        public ViewHolder(View v) {
            tvDropOffLocation = (TextView) v.findViewById(R.id.tvDropOffLocation);
            imgRemoveDropOff = (ImageView) v.findViewById(R.id.imgRemoveDropOff);
            imgRemoveDropOff.setVisibility(View.GONE);
        }
    }

    /**
     * Sets the toolbar title; the back icon is hidden in both branches, which differ only in title
     * padding (0 or 10 px).
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_trip_summary));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        if (isRideShare) {
            imgLeft.setVisibility(View.GONE);
            tvTitle.setPadding(0, 0, 0, 0);
        } else {
            imgLeft.setVisibility(View.GONE);
            tvTitle.setPadding(10, 0, 0, 0);
        }
        imgLeft.setImageResource(R.drawable.back_icon);
        // The listener stays attached even though the icon is hidden, so that click case only runs
        // if the icon is made visible.
        imgLeft.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's chosen locale so every string on this screen
        // resolves in that language.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    /**
     * The empty body keeps the hardware back button from leaving the screen; the driver must end
     * the trip through one of its buttons.
     */
    @Override
    public void onBackPressed() {
        //do nothing
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            // Charges baseFare; the row only becomes visible and clickable when initControl
            // created a processor.
            case R.id.llTakePayment:
                Transaction transaction = new Transaction();
                transaction.setAmount(baseFare);
                paymentGateway.processPayment(transaction);
                break;
            case R.id.tvStartNewTrip:
                // Status 1 is sent for starting a new trip; status 2 below marks the driver as
                // going offline for now.
                callFeedbackDialog(1);
                break;
            case R.id.tvWillOnlineSoon:
                callFeedbackDialog(2);
                break;


            // Opens the trip screen as a ride share, then runs the submit case below too.
            case com.streetcar.partner.R.id.imgLeft:
                Intent intent = new Intent(TripSummaryActivity.this, MainActivity.class);
                intent.putExtra(constant.KEY_IS_RIDE_SHARE, true);
                intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                startActivity(intent);
                finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                // falls through to the submit handling
            case R.id.tvSubmit:
                // Submit always closes the trip with status 1 and never opens the feedback dialog.
                if (objUtils.isNetworkAvailable()) {
                    callGoOfflineAPI(1);
                } else {
                    objUtils.networkNotAvailableDialog(this);
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes before initControl so the payment-success subscriber is in place
        // before any payment can start.
        RxBus.get().register(this);
        setContentView(R.layout.activity_trip_summary);
        initControl();
        // When the socket location service is still running, its updates are stopped, since a
        // finished trip no longer needs them.
        if (isMyServiceRunning(SocketLocationUpdate.class)) {
            stopServiceCall();
        }
    }

    /**
     * Scans running services and compares fully qualified class names; it returns false when no
     * match is found.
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

    private void stopServiceCall() {
        // The static flag is cleared before the app-level stop, which tells the service to stop
        // sending updates.
        SocketLocationUpdate.updateLocation = false;
        App application = App.getApp();
        application.stopLocationUpdate();
    }

    @Override
    protected void onDestroy() {
        // Matches the register call in onCreate so the bus does not keep deliveries coming to a
        // destroyed activity.
        RxBus.get().unregister(this);
        super.onDestroy();
    }

    /**
     * RxBus calls this with the Transaction posted under this tag, which the payment processor
     * posts after a successful charge.
     */
    @Subscribe(tags = {
            @Tag("message_payment_success")
    })
    public void processPaymentSuccess(final Transaction tr) {
        callBackForSuccessPayment(tr);
    }

    /**
     * Reports a finished payment: organization, rider id, trimmed request id and the transaction
     * id are sent to the payment callback endpoint.
     */
    private void callBackForSuccessPayment(Transaction transaction) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        map.put(constant.KEY_TRANSACTION_ID, transaction.getTranscationId());
        RetroController.getRetroWS(TripSummaryActivity.this).callbackPayPal(map).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                objUtils.hideGifProgressDialog();
                // Only HTTP 200 and 401 are handled; any other code just closes the progress
                // dialog.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response != null) {
                        try {
                            if (response.body().responseStatus.equals("1")) {
                                // Status "1" means the payment was recorded, so both payment
                                // controls are hidden to stop a second charge.
                                findViewById(R.id.llTakePayment).setVisibility(View.GONE);
                                findViewById(R.id.fabTemp).setVisibility(View.GONE);
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                // Status "3" or "4" clears the stored login flag before showing
                                // the server message, the same as an HTTP 401 below.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, TripSummaryActivity.this);
                            } else {
                                objUtils.showOk(response.body().message, TripSummaryActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // A 401 clears the login flag and shows the HTTP status message.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), TripSummaryActivity.this);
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
     * Closes the trip on the server; status 1 means ready for a new trip and 2 means going
     * offline, and it is also saved locally when the call succeeds.
     */
    private void callGoOfflineAPI(final int status) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Log.e("requestid", objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        HashMap<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        map.put(constant.KEY_DRIVER_USER_ID, driverId);
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        map.put(constant.KEY_STATUS, status + "");
        // The rating flag is "0" exactly when initControl hid the rating bar for car-share type
        // "1" on a non-ride-share trip.
        if (!isRideShare && objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE).equals("1"))
            map.put(constant.RATING_FLAG, "0");
        else
            map.put(constant.RATING_FLAG, "1");

        // An admin-assigned trip sends no rider id and sends the from-admin flag instead.
        if (!isadminassigned) {
            map.put(constant.KEY_USER_ID_, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        }

        // The float rating becomes text such as "4.0"; the bar's current value is sent even when
        // it is hidden.
        map.put(constant.KEY_RATTING, rbUserRating.getRating() + "");
        if (isadminassigned)
            map.put(constant.KEY_IS_FROM_ADMIN, "1");

        // The reason id and comment come from the spinner and text box that callFeedbackDialog
        // builds.
        if (allowfeedback != null && allowfeedback.equalsIgnoreCase("1")) {
            if (feedbackfieldrequired.equalsIgnoreCase("1")) {
                // Spinner position 0 is the "please select" placeholder, so spinner position n
                // maps to feedbackReasonBeanList index n-1. For example, position 2 sends the id
                // at index 1. The done handler only gets here with a required reason once position
                // 0 has been rejected; with no reasons listed (position -1) an empty id is sent.
                map.put(constant.KEY_FEEDBACK_REASON_ID, (spinnerreason.getSelectedItemPosition() < 0) ? "" : feedbackReasonBeanList.get(REASON_POSITION - 1).getReasonid());
            } else {
                // When a reason is optional, the placeholder (position 0), or no selection when no
                // reasons are listed, is sent as an empty reason id instead of being looked up in
                // the list.
                map.put(constant.KEY_FEEDBACK_REASON_ID, (spinnerreason.getSelectedItemPosition() <= 0) ? "" : feedbackReasonBeanList.get(REASON_POSITION - 1).getReasonid());
                map.put(constant.KEY_REASON_TEXT, edtcommentreason.getText().toString().trim());
            }
            // The trimmed comment is sent for both the required and the optional case.
            map.put(constant.KEY_REASON_TEXT, edtcommentreason.getText().toString().trim());
        }

        LogUtil.e("Request Param callGoOfflineAPI " + map.toString());
        // The call runs in the background; its callback runs on the main thread and updates the
        // UI.
        RetroController.getRetroWS(this).goOffline(map).enqueue(new Callback<DriverDetailBean>() {
            @Override
            public void onResponse(Call<DriverDetailBean> call, Response<DriverDetailBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response != null) {
                        try {

                            LogUtil.e("<<callGo Offline & Online API>>" + response.body().toString());
                            // The stored trip count goes up on every parsed 200 response, before
                            // the status check; e.g. "7" becomes "8". A non-numeric stored value
                            // throws into the catch below and skips all status handling.
                            notrip = Integer.valueOf(objSessionManager.getStringDetail(constant.DRIVER_NUMBER_OF_TRIP)) + 1;
                            objSessionManager.setStringDetail(constant.DRIVER_NUMBER_OF_TRIP, String.valueOf(notrip));
                            if (response.body().responseStatus.equals("1")) {
                                // A ride-share trip goes back to the trip screen and keeps the
                                // rider and request ids in the session.
                                if (isRideShare) {
                                    Intent intent = new Intent(TripSummaryActivity.this, MainActivity.class);
                                    intent.putExtra(constant.KEY_IS_RIDE_SHARE, true);
                                    intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
                                    startActivity(intent);
                                    finish();
                                    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                                } else {
                                    // A finished normal trip saves the new status, clears the
                                    // rider and request ids and the ride-share flag, then starts
                                    // MainActivity in a new task.
                                    objSessionManager.setIntDetail(constant.KEY_STATUS, status);
                                    objSessionManager.setStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS, status + "");
                                    objSessionManager.setStringDetail(constant.KEY_RIDER_ID, "");
                                    objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, "");
                                    objSessionManager.setStringDetail(constant.KEY_IS_RIDE_SHARE, "0");
                                    Intent intent = new Intent(TripSummaryActivity.this, MainActivity.class);
                                    // These flags remove every earlier activity, so back cannot
                                    // return to this summary.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                    AppStatusBean statusBean = new AppStatusBean();
                                    // The destination-mode state is carried forward only while
                                    // that mode is on in the session and initControl got it from
                                    // one of the two extras (the ADMIN_END_TRIP push gives neither).
                                    if (stateBean != null && objSessionManager.getBooleanDetail(constant.KEY_MYDESTINATIONS_STATUS)) {
                                        // The four destination fields are copied into the bean and
                                        // also saved back to the session so MainActivity and later
                                        // reads agree.
                                        statusBean.setActivatedestcount(stateBean.getActivatedestcount());
                                        statusBean.setMydestinationsstatus(stateBean.isMydestinationsstatus());
                                        statusBean.setMydeststatus(stateBean.getMydeststatus());
                                        statusBean.setMyDestinationList(stateBean.getMyDestinationList());
                                        objSessionManager.setStringDetail(constant.KEY_ACTIVATE_DEST_COUNT, String.valueOf(statusBean.getActivatedestcount()));
                                        objSessionManager.setBooleanDetail(constant.KEY_MYDESTINATIONS_STATUS, statusBean.isMydestinationsstatus());
                                        objSessionManager.setStringDetail(constant.KEY_MY_DEST_STATUS, String.valueOf(statusBean.getMydeststatus()));
                                    }

                                    // The bean is always attached, empty when the destination
                                    // state was not carried forward.
                                    intent.putExtra(constant.KEY_APP_STATUS_DATA, statusBean);
                                    startActivity(intent);

                                }
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                // Status "3" or "4" is handled like a 401: the login flag is
                                // cleared and the server message is shown.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, TripSummaryActivity.this);
                            } else {
                                objUtils.showOk(response.body().message, TripSummaryActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), TripSummaryActivity.this);
                }
            }

            @Override
            public void onFailure(Call<DriverDetailBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    /**
     * Shows the feedback dialog when feedback is allowed and calls the go-offline endpoint from
     * its done button; otherwise it makes the call at once with the given status.
     */
    private void callFeedbackDialog(final int status) {
        if (allowfeedback != null && allowfeedback.equalsIgnoreCase("1")) {
            LayoutInflater inflater = getLayoutInflater();
            View dialoglayout = inflater.inflate(R.layout.dialog_feedback, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(dialoglayout).setPositiveButton(null, null)
                    .setNegativeButton(null, null);
            // The dialog cannot be cancelled and has no standard buttons, so its own done button
            // is the only way out.
            feedbackdialog = builder.setCancelable(false).create();
            spinnerreason = (Spinner) dialoglayout.findViewById(R.id.spinnerreason);
            reasonList = new ArrayList<>();
            // The placeholder is added only when there are reasons, so with none the spinner is
            // empty and its selected position is -1.
            if (feedbackReasonBeanList != null && feedbackReasonBeanList.size() > 0) {
                reasonList.add(getResources().getString(R.string.lbl_please_select_reason));
                for (int i = 0; i < feedbackReasonBeanList.size(); i++) {
                    reasonList.add(feedbackReasonBeanList.get(i).getReasonname());
                }
            }

            // The adapter is built over the list it is given, so the spinner positions match
            // reasonList: placeholder first, then each reason in order.
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.row_default_tip, reasonList);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinnerreason.setAdapter(adapter);
            edtcommentreason = (MyEditText) dialoglayout.findViewById(R.id.edtcommentreason);

            MyTextView tvdone = (MyTextView) dialoglayout.findViewById(R.id.tvdone);

            spinnerreason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Stores the position for callGoOfflineAPI, which reads the reason id at this
                    // position minus 1.
                    REASON_POSITION = spinnerreason.getSelectedItemPosition();
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });


            tvdone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // The dialog closes before checking, so a rejected placeholder choice only
                        // shows the message; the driver taps the button again to bring the dialog
                        // back.
                        feedbackdialog.dismiss();

                        if (feedbackfieldrequired.equalsIgnoreCase("1")) {
                            // Only position 0 is rejected; an empty spinner reports -1 and goes
                            // ahead to the API call.
                            if (spinnerreason.getSelectedItemPosition() == 0) {
                                objUtils.showOk(getResources().getString(R.string.lbl_please_select_reason));
                            } else {
                                if (objUtils.isNetworkAvailable()) {
                                    callGoOfflineAPI(status);
                                } else {
                                    objUtils.networkNotAvailableDialog(TripSummaryActivity.this);
                                }
                            }

                        } else {
                            // With an optional reason, the placeholder is accepted and sent as an
                            // empty reason id.
                            if (objUtils.isNetworkAvailable()) {
                                callGoOfflineAPI(status);
                            } else {
                                objUtils.networkNotAvailableDialog(TripSummaryActivity.this);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            feedbackdialog.show();
        } else {
            // Without feedback the dialog is skipped, but the network is still checked before the
            // call.
            if (objUtils.isNetworkAvailable()) {
                callGoOfflineAPI(status);
            } else {
                objUtils.networkNotAvailableDialog(this);
            }
        }
    }


    @Override
    public boolean stopService(Intent name) {
        // Logs each stop request, then hands it to the framework unchanged and returns its result.
        LogUtil.e("Location update service call is stopped");
        return super.stopService(name);
    }

}
