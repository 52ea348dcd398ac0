/*
 * Builds the side menu screen. The header is filled from profile values cached in the session, and
 * each menu row is shown or hidden from session flags and boolean resources. Tapping a row opens
 * the matching screen. onCreate first runs initControl, which binds views, decides row visibility,
 * attaches listeners and fills the header, and then runs configureConnectors, which sets DELAY to
 * 0 and toggles the icons and connector lines. Logging out and cancelling a running carpool go
 * through asynchronous Retrofit calls, whose callbacks update SessionManager and move to another
 * screen. A local KEY_PROFILE_UPDATE broadcast refreshes the header while the activity exists.
 */
package com.milador.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.ResponseBean;
import com.milador.bean.SignupBean;
import com.milador.carpool.CarPoolLocation;
import com.milador.custom.MyTextView;
import com.milador.invitefriends.FreeRides;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Rows registered with setOnClickListener(this) are handled by the shared onClick switch below.
 * Most other rows get their own inline listener in initControl. The view fields are assigned in
 * initControl and configureConnectors, so nothing may use them before onCreate has run both.
 */
public class MenuActivity extends AppCompatActivity implements View.OnClickListener, HttpStatus {
    /**
     * Registered in onCreate through LocalBroadcastManager and unregistered in onDestroy, so it
     * only fires while this activity exists. Each matching broadcast re-reads the header values
     * from SessionManager; no server request is made.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registered in onCreate carries only this action, so this comparison,
            // which ignores case, accepts every intent delivered through that registration.
            if (intent.getAction().equalsIgnoreCase(constant.KEY_PROFILE_UPDATE)) {
                callAPIGetDriverDetail();
            }
        }
    };
    /**
     * Delay in milliseconds that each inline row listener waits before opening its screen. The
     * listeners read this field when tapped. configureConnectors sets it to 0 during onCreate,
     * before any tap can arrive, so the 300 here is never what a tap sees and navigation is posted
     * with no wait.
     */
    private int DELAY = 300;
    /**
     * Created in initControl. onCreate calls initControl before the receiver registration reads
     * KEY_PROFILE_UPDATE from this instance, and before any listener reads session keys from it.
     */
    private Constant constant;
    /**
     * Shows and hides the progress dialog and the OK and alert dialogs used by the network
     * callbacks, and clears the stored session when logout succeeds.
     */
    private Utils objUtils;
    private ImageView imgSettings;
    private ImageView imgRewards;
    private ImageView imgRevenue;
    private ImageView imgOnlineHours;
    private ImageView imgTripHistory;
    private ImageView imgBankDetail;
    private ImageView imgScheduleTrips;
    private ImageView imgsetLocation;
    private TextView tvContactUs;
    private TextView tvLogout;
    private MyTextView tvselectLocation;
    private MyTextView tvOrganizationName;
    /**
     * Image file name last read from the session. callAPIGetDriverDetail overwrites it only when
     * the session value is non-null, so if the stored value later becomes null, the previous name
     * keeps being loaded.
     */
    private String profilepic;
    /**
     * Header texts filled by callAPIGetDriverDetail. The rating view is hidden when the rating
     * feature resource is false, but its text is still set.
     */
    private MyTextView tvNumberOfTrips, tvDriverName, tvDriverRating;
    private ImageView imgIncentive;
    private ImageView imgPayment;
    private ImageView imgDriverProfile;
    private ImageView imgRiderReviews;
    private ImageView imgMyDestinaton, imgSpaxiLiteApp;
    private ImageView imgAttendance;
    /**
     * Stays null when the layout has no view with the connectorAttendance id, because
     * configureConnectors looks it up by name; every use checks for null.
     */
    private View connectorAttendance;
    private ImageView imgShareApp;
    private ImageView imgFreeRides;
    /**
     * Connector views are the lines drawn beside each row's icon. configureConnectors binds them
     * all and shows or hides them according to two boolean resources.
     */
    private View connectorShareApp;
    private View connectorRewards;
    private View connectorRiderReview;
    private View connectorTripHistory;
    private View connectorSettings;
    private View connectorScheduleTrips;
    private View connectorPayment;
    private View connectorOnlineHours;
    private View connectorMyDestination;
    private View connectorLocation;
    private View connectorIncentive;
    private View connectorBankDetail;
    private View connectorRevenue;
    private View connectorInviteFriends;
    /**
     * Source of every session flag and cached profile value read on this screen. It is created in
     * initControl before any of those reads.
     */
    private SessionManager objSessionManager;

    /**
     * The base context is replaced by the one App.getApp().setLocale returns, so every string and
     * layout this activity loads is resolved through that context's locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    /**
     * super.onBackPressed finishes the activity first. overridePendingTransition only takes effect
     * when called right after finish or startActivity, which is why it follows here and sets the
     * slide-out animation for closing the menu.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_left_new, R.anim.slide_out_left_new);
    }

    /**
     * Handles the rows and header views registered with this listener: close, profile image,
     * notifications, view profile, set location, free rides, contact us and logout. Ids that are
     * not listed fall through the switch with no effect.
     */
    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.imgClose:
                onBackPressed();
                break;

            // Opens the profile editor as a shared-element transition. The view's transition name
            // links the header image to its counterpart in the next screen; with no transition
            // name the animation has nothing to match.
            case R.id.imgDriverProfile:
                startActivity(new Intent(this, EditProfileNew.class), ActivityOptionsCompat
                        .makeSceneTransitionAnimation(MenuActivity.this, imgDriverProfile, ViewCompat.getTransitionName(imgDriverProfile))
                        .toBundle());
                break;

            case R.id.frmNotification:
                startActivity(new Intent(this, NotificationsActivity.class));
                // the menu is closed once notifications are opened
                onBackPressed();
                break;

            // Opens the same profile editor as the image tap, but with the push animation instead
            // of a shared-element transition. The menu stays on the back stack.
            case R.id.tvViewProfile:
                i = new Intent(MenuActivity.this, EditProfileNew.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                break;
            // When a carpool trip is running, this asks whether to cancel it instead of opening
            // the location picker. Otherwise it opens the picker and closes the menu.
            case R.id.llsetLocation:
                if (objSessionManager.getBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(MenuActivity.this);
                    // setCancelable(false) keeps a back press or an outside tap from closing the
                    // dialog, so the user must choose one of the two buttons.
                    builder.setMessage(getResources().getString(R.string.lbl_cancel_reason)).setCancelable(false)
                            .setNegativeButton(getResources().getString(R.string.lbl_no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();

                                        }

                                    });
                    // Yes closes the dialog and starts the cancel request. The trip flag is only
                    // cleared once the server reports success in callcancelCarpoolAPI.
                    builder.setPositiveButton(getResources().getString(R.string.lbl_yes),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    callcancelCarpoolAPI();

                                }

                            });
                    AlertDialog carpoolDialog = builder.create();

                    // The message view and the buttons exist only once the dialog is shown:
                    // AlertDialog.getButton returns null before that. This is why the typeface is
                    // applied after show and not on the builder.
                    carpoolDialog.show();
                    TextView messageText = (TextView) carpoolDialog.findViewById(android.R.id.message);
                    messageText.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                    Button btnNegative = carpoolDialog.getButton(Dialog.BUTTON_NEGATIVE);
                    Button btnPositive = carpoolDialog.getButton(Dialog.BUTTON_POSITIVE);
                    btnNegative.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                    btnPositive.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
                } else {
                    if (imgsetLocation.getResources().equals(getResources().getDrawable(R.drawable.white_round))) {
                        imgsetLocation.setBackgroundDrawable(getResources().getDrawable(R.drawable.active_radio_btn));
                    }
                    // The picker replaces the menu, because finish removes it from the back stack;
                    // going back from the picker does not return here.
                    i = new Intent(MenuActivity.this, CarPoolLocation.class);
                    startActivity(i);
                    MenuActivity.this.finish();
                    // The animation call comes after finish so it applies to this transition.
                    MenuActivity.this.overridePendingTransition(R.anim.push_up_in,
                            R.anim.push_down_out);
                }
                break;
            // Free rides also replaces the menu. The menu is finished right after the start, as
            // with the location picker.
            case R.id.llFreeRides:
                if (imgFreeRides.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgFreeRides.setBackgroundDrawable(getResources().getDrawable(
                            R.drawable.active_radio_btn));
                }
                i = new Intent(MenuActivity.this, FreeRides.class);
                startActivity(i);
                MenuActivity.this.finish();
                MenuActivity.this.overridePendingTransition(R.anim.push_up_in,
                        R.anim.push_down_out);
                break;
            // Contact us leaves the menu on the back stack, so going back from it returns here.
            case R.id.llContactUs:
                i = new Intent(MenuActivity.this, ContactUsActivity.class);
                startActivity(i);
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                break;
            // A custom logout confirmation dialog. The request is sent only when the dialog's
            // logout text is tapped; cancel just dismisses the dialog.
            case R.id.llLogout: {

                // The transparent window background lets the rounded layout of dialog_logout show
                // without the default dialog frame.
                final Dialog dialog = new Dialog(MenuActivity.this, R.style.DialogSlideAnim);
                dialog.getWindow().setBackgroundDrawable(
                        new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_logout);

                MyTextView tvDialogContent = (MyTextView) dialog.findViewById(R.id.tvDialogContent);
                tvDialogContent.setText(getResources().getText(R.string.lbl_are_you_sure_logout));
                MyTextView btnLogOut = (MyTextView) dialog.findViewById(R.id.tvLogout);
                btnLogOut.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isProgressShow is true so the loading dialog appears. The confirmation
                        // is dismissed right away, while the request is still running.
                        callLogoutAPI(true);
                        dialog.dismiss();
                    }
                });
                MyTextView btnCancel = (MyTextView) dialog.findViewById(R.id.tvCancel);
                btnCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
            }
            break;
        }
    }

    /**
     * Logs, then stops the service as the framework would. The logout path does not pass through
     * here: it stops location updates through App instead.
     */
    @Override
    public boolean stopService(Intent name) {
        LogUtil.e("Location update service call is stopped");
        return super.stopService(name);
    }

    /**
     * Stops location updates through the application object. It runs for logout status "1" and for
     * statuses "3" and "4", before the user is treated as logged out.
     */
    private void stopServiceCall() {
        App.getApp().stopLocationUpdate();
    }

    /**
     * Order matters here. initControl binds the views and creates constant and the session
     * manager. configureConnectors then changes icon visibility on those bound views, and the
     * receiver registration reads its action key from constant.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initControl();
        configureConnectors();

        // The registration uses the local broadcast manager, so only broadcasts sent inside this
        // app with the same action reach mReceiver.
        LocalBroadcastManager.getInstance(MenuActivity.this).registerReceiver(mReceiver,
                new IntentFilter(constant.KEY_PROFILE_UPDATE));
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered before super.onDestroy, so no profile update can touch the
        // views after the activity is torn down.
        LocalBroadcastManager.getInstance(MenuActivity.this).unregisterReceiver(mReceiver);
        super.onDestroy();
    }

    /**
     * Binds every menu view and decides each row's visibility from session flags or boolean
     * resources. It attaches a listener to each row and finally fills the header. Rows that are
     * hidden here stay hidden; configureConnectors later changes only icons and connector lines.
     */
    private void initControl() {
        constant = new Constant();
        objUtils = new Utils(this);
        objSessionManager = new SessionManager(this);
        tvContactUs = (TextView) findViewById(R.id.tvContactUs);
        tvLogout = (TextView) findViewById(R.id.tvLogout);

        // If the package lookup fails, the exception is printed and appCode stays 0, so the label
        // still shows, with a build number of 0.
        int appCode = 0;
        try {
            appCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        MyTextView tvVersion = ((MyTextView) findViewById(R.id.tvVersion));
        String version = "1.0.0";
        // The label joins the alert name label, the version label, the fixed version text and the
        // build number. For example, with versionCode 42 the last part reads "1.0.0(42)",
        // separated from the labels by two spaces each.
        tvVersion.setText(version != null && version.length() > 0 ? String.format(Locale.ENGLISH, "%s  %s  %s(%s)", getResources().getString(R.string.lbl_alert_name), getResources().getString(R.string.version), version, appCode)
                : String.format("%s  %s  1.0", getResources().getString(R.string.lbl_alert_name), getResources().getString(R.string.version)));
        tvselectLocation = (MyTextView) findViewById(R.id.tvselectLocation);
        final LinearLayout llBankDetail = (LinearLayout) findViewById(R.id.llBankDetail);
        // Every inline row listener follows this same pattern. It makes the row unclickable and
        // posts the navigation after DELAY. Then it starts the screen with the push animation and
        // makes the row clickable again. While the row is unclickable, further taps on it are
        // ignored, so one tap opens one screen.
        llBankDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgBankDetail.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgBankDetail.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                // Blocks repeat taps until the posted runnable below has started the screen.
                llBankDetail.setClickable(false);

                // The Handler is created on the main thread inside a click callback, so the posted
                // runnable also runs on the main thread.
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // This code is already on the UI thread here, so runOnUiThread runs the
                        // inner block at once, not at a later time.
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, BankDetailActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgBankDetail.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgBankDetail.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                // Re-enables the row once the screen has been started. Because the
                                // menu is not finished, the row can be tapped again after the user
                                // returns.
                                llBankDetail.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        // Sub drivers (status "1") do not see the bank detail row. Its listener stays attached but
        // cannot be reached while the row is gone.
        if (objSessionManager.getStringDetail(constant.KEY_SUB_DRIVER_STATUS).equals("1"))
            llBankDetail.setVisibility(View.GONE);
        imgRevenue = (ImageView) findViewById(R.id.imgRevenue);
        imgScheduleTrips = (ImageView) findViewById(R.id.imgScheduleTrips);
        imgRewards = (ImageView) findViewById(R.id.imgRewards);
        imgFreeRides = (ImageView) findViewById(R.id.imgFreeRides);
        imgsetLocation = (ImageView) findViewById(R.id.imgsetLocation);
        imgBankDetail = (ImageView) findViewById(R.id.imgBankDetail);
        imgTripHistory = (ImageView) findViewById(R.id.imgTripHistory);
        imgRiderReviews = (ImageView) findViewById(R.id.imgRiderReviews);
        imgIncentive = (ImageView) findViewById(R.id.imgIncentive);
        imgMyDestinaton = (ImageView) findViewById(R.id.imgMyDestinaton);
        imgSpaxiLiteApp = (ImageView) findViewById(R.id.imgSpaxiLiteApp);
        LinearLayout llSetLocation = (LinearLayout) findViewById(R.id.llsetLocation);
        llSetLocation.setOnClickListener(this);
        // The location row appears only when the stored car share type is "1"; a null or any other
        // value hides it. Taps on it are handled in onClick.
        if (objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE) != null && objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE).equals("1")) {
            llSetLocation.setVisibility(View.VISIBLE);

            // If a carpool location is already saved, the label offers to edit it; otherwise it
            // offers to select one. callcancelCarpoolAPI resets it to the select text after a
            // successful cancel.
            tvselectLocation.setText(
                    objSessionManager.getBooleanDetail(constant.KEY_IS_CARPOOL_LOCATION_SET)
                            ? getResources().getString(R.string.lbl_edit_location) : getResources().getString(R.string.lbl_select_location));
        } else {
            llSetLocation.setVisibility(View.GONE);
        }
        final LinearLayout llRevenue = (LinearLayout) findViewById(R.id.llRevenue);
        // Same tap pattern as the bank detail row, opening RevenueActivity. No visibility rule is
        // applied to this row here.
        llRevenue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgRevenue.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgRevenue.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llRevenue.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, RevenueActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgRevenue.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgRevenue.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llRevenue.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        final LinearLayout llScheduleTrips = (LinearLayout) findViewById(R.id.llScheduleTrips);
        // The schedule row gets its listener only when the stored flag is "1". When hidden, the
        // row has no listener at all.
        if (objSessionManager.getStringDetail(constant.KEY_IS_PREFERRED_SCHEDULE_ENABLE).equals("1")) {
            llScheduleTrips.setVisibility(View.VISIBLE);
            llScheduleTrips.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgScheduleTrips.getResources().equals(
                            getResources().getDrawable(R.drawable.white_round))) {
                        imgScheduleTrips.setImageDrawable(getResources().getDrawable(
                                R.drawable.colored_dot_circle));
                    }
                    llScheduleTrips.setClickable(false);

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Intent i = new Intent(MenuActivity.this, ScheduleTrips.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.push_up_in,
                                            R.anim.push_down_out);

                                    if (imgScheduleTrips.getResources().equals(
                                            getResources().getDrawable(R.drawable.white_round))) {
                                        imgScheduleTrips.setImageDrawable(getResources().getDrawable(
                                                R.drawable.white_round));
                                    }
                                    llScheduleTrips.setClickable(true);
                                }
                            });
                        }
                    }, DELAY);
                }
            });

        } else {
            llScheduleTrips.setVisibility(View.GONE);
        }
        final LinearLayout llIncentive = (LinearLayout) findViewById(R.id.llIncentive);
        // The incentive listener is attached regardless of whether the row is shown; its
        // visibility is set further down from KEY_SHOW_DRIVER_INCENTIVE.
        llIncentive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgIncentive.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgIncentive.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llIncentive.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, IncentiveActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgIncentive.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgIncentive.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llIncentive.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        imgOnlineHours = (ImageView) findViewById(R.id.imgOnlineHours);
        final LinearLayout llOnlineHours = (LinearLayout) findViewById(R.id.llOnlineHours);
        // Same tap pattern, opening YearOnlineHours. Whether the row is shown depends on the
        // is_to_show_online_hours resource checked right after.
        llOnlineHours.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgOnlineHours.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgOnlineHours.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llOnlineHours.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, YearOnlineHours.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgOnlineHours.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgOnlineHours.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llOnlineHours.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        if (getResources().getBoolean(R.bool.is_to_show_online_hours)) {
            llOnlineHours.setVisibility(View.VISIBLE);
        } else {
            llOnlineHours.setVisibility(View.GONE);
        }

        imgPayment = (ImageView) findViewById(R.id.imgPayment);
        final LinearLayout llPayment = (LinearLayout) findViewById(R.id.llPayment);
        // The payment row and its listener exist only when the build allows adding cards.
        // Otherwise the row is gone and taps cannot reach ShowCards.
        if (getResources().getBoolean(R.bool.is_to_allow_add_card)) {
            llPayment.setVisibility(View.VISIBLE);
            llPayment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgPayment.getResources().equals(
                            getResources().getDrawable(R.drawable.white_round))) {
                        imgPayment.setImageDrawable(getResources().getDrawable(
                                R.drawable.colored_dot_circle));
                    }
                    llPayment.setClickable(false);

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Intent i = new Intent(MenuActivity.this, ShowCards.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.push_up_in,
                                            R.anim.push_down_out);

                                    if (imgPayment.getResources().equals(
                                            getResources().getDrawable(R.drawable.white_round))) {
                                        imgPayment.setImageDrawable(getResources().getDrawable(
                                                R.drawable.white_round));
                                    }
                                    llPayment.setClickable(true);
                                }
                            });
                        }
                    }, DELAY);
                }
            });
        } else {
            llPayment.setVisibility(View.GONE);
        }
        // The comparison ignores case, so "1" is the only value that shows the incentive row; any
        // other stored text hides it.
        if (objSessionManager.getStringDetail(constant.KEY_SHOW_DRIVER_INCENTIVE).equalsIgnoreCase("1")) {
            llIncentive.setVisibility(View.VISIBLE);
        } else {
            llIncentive.setVisibility(View.GONE);
        }
        final LinearLayout llTripHistory = (LinearLayout) findViewById(R.id.llTripHistory);
        // Same tap pattern, opening TripHistoryActivity. This row is always visible.
        llTripHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgTripHistory.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgTripHistory.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llTripHistory.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, TripHistoryActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgTripHistory.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgTripHistory.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llTripHistory.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });

        final LinearLayout llRiderReviews = (LinearLayout) findViewById(R.id.llRiderReviews);
        // The same is_rating_feature_enabled resource also decides whether the rating text in the
        // header shows, so reviews and rating appear or disappear together.
        if (getResources().getBoolean(R.bool.is_rating_feature_enabled))
            llRiderReviews.setVisibility(View.VISIBLE);
        else llRiderReviews.setVisibility(View.GONE);
        llRiderReviews.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgRiderReviews.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgRiderReviews.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llRiderReviews.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, RiderReviewsActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgRiderReviews.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgRiderReviews.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llRiderReviews.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        final LinearLayout llMyDestinations = (LinearLayout) findViewById(R.id.llMyDestinations);
        // The row is shown only when the session flag is true; a false flag hides it even though
        // the listener below is still attached.
        if (!objSessionManager.getBooleanDetail(constant.KEY_MYDESTINATIONS_STATUS))
            llMyDestinations.setVisibility(View.GONE);
        else llMyDestinations.setVisibility(View.VISIBLE);
        llMyDestinations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgMyDestinaton.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgMyDestinaton.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llMyDestinations.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, MyDestination.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgMyDestinaton.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgMyDestinaton.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llMyDestinations.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        imgShareApp = (ImageView) findViewById(R.id.imgShareApp);

        final LinearLayout llShareApp = (LinearLayout) findViewById(R.id.llShareApp);
        // Sharing is offered only when is_share_app_enable is true. The listener starts a
        // plain-text send intent instead of an activity of this app.
        if (getResources().getBoolean(R.bool.is_share_app_enable)) {
            llShareApp.setVisibility(View.VISIBLE);
            llShareApp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgShareApp.getResources().equals(
                            getResources().getDrawable(R.drawable.white_round))) {
                        imgShareApp.setImageDrawable(getResources().getDrawable(
                                R.drawable.colored_dot_circle));
                    }
                    llShareApp.setClickable(false);

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {

                                    // An implicit ACTION_SEND intent with type text/plain is
                                    // started directly, so the system decides which app receives
                                    // the text. The menu stays open underneath.
                                    Intent sharingIntent = new Intent();
                                    sharingIntent.setAction(Intent.ACTION_SEND);
                                    // The share message template receives two values: the app
                                    // name, and the store base URL with the driver package name
                                    // appended directly after it, without a separator.
                                    String shareBody = String.format(Locale.ENGLISH, getString(R.string.msg_share_app), getString(R.string.app_name),
                                            getString(R.string.play_store_base_url) + getString(R.string.driver_package_name));
                                    sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                                    sharingIntent.setType("text/plain");
                                    startActivity(sharingIntent);

                                    if (imgShareApp.getResources().equals(
                                            getResources().getDrawable(R.drawable.white_round))) {
                                        imgShareApp.setImageDrawable(getResources().getDrawable(
                                                R.drawable.white_round));
                                    }
                                    llShareApp.setClickable(true);
                                }
                            });
                        }
                    }, DELAY);
                }
            });
        } else {
            llShareApp.setVisibility(View.GONE);
        }
        final LinearLayout llSpaxiLiteApp = (LinearLayout) findViewById(R.id.llSpaxiLiteApp);
        // Same tap pattern for this row, which has no visibility rule. It passes the organization
        // name text as the title extra; initControl set that text from lbl_menu_app_name.
        llSpaxiLiteApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgSpaxiLiteApp.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgSpaxiLiteApp.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llSpaxiLiteApp.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, SpaxiLiteAppActivity.class);
                                i.putExtra(constant.KEY_TITLE, tvOrganizationName.getText().toString());
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgSpaxiLiteApp.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgSpaxiLiteApp.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llSpaxiLiteApp.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });
        imgSettings = (ImageView) findViewById(R.id.imgSettings);
        final LinearLayout llSettings = (LinearLayout) findViewById(R.id.llSettings);
        // Same tap pattern, opening SettingsActivity. This row is always visible.
        llSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgSettings.getResources().equals(
                        getResources().getDrawable(R.drawable.white_round))) {
                    imgSettings.setImageDrawable(getResources().getDrawable(
                            R.drawable.colored_dot_circle));
                }
                llSettings.setClickable(false);

                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                Intent i = new Intent(MenuActivity.this, SettingsActivity.class);
                                startActivity(i);
                                overridePendingTransition(R.anim.push_up_in,
                                        R.anim.push_down_out);

                                if (imgSettings.getResources().equals(
                                        getResources().getDrawable(R.drawable.white_round))) {
                                    imgSettings.setImageDrawable(getResources().getDrawable(
                                            R.drawable.white_round));
                                }
                                llSettings.setClickable(true);
                            }
                        });
                    }
                }, DELAY);
            }
        });

        // The attendance views are looked up by name at runtime, not by generated id. If the
        // layout has no such id, getIdentifier returns 0, no view is found, and the fields stay
        // null.
        imgAttendance = (ImageView) findViewById(getResources().getIdentifier("imgAttendance",
                "id", getPackageName()));
        final LinearLayout llAttendance = (LinearLayout) findViewById(getResources().getIdentifier(
                "llAttendance", "id", getPackageName()));
        // Without this check, a layout lacking the attendance row would fail here. When the row is
        // absent, no listener is attached and the row is simply missing from the menu.
        if (llAttendance != null) {
            llAttendance.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imgAttendance.getResources().equals(
                            getResources().getDrawable(R.drawable.white_round))) {
                        imgAttendance.setImageDrawable(getResources().getDrawable(
                                R.drawable.colored_dot_circle));
                    }
                    llAttendance.setClickable(false);

                    Handler mHandler = new Handler();
                    mHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Intent i = new Intent(MenuActivity.this, Attendance.class);
                                    startActivity(i);
                                    overridePendingTransition(R.anim.push_up_in,
                                            R.anim.push_down_out);

                                    if (imgAttendance.getResources().equals(
                                            getResources().getDrawable(R.drawable.white_round))) {
                                        imgAttendance.setImageDrawable(getResources().getDrawable(
                                                R.drawable.white_round));
                                    }
                                    llAttendance.setClickable(true);
                                }
                            });
                        }
                    }, DELAY);
                }
            });
        }
        LinearLayout llFreeRides = (LinearLayout) findViewById(R.id.llFreeRides);
        // Free rides is handled in onClick, which finishes the menu after starting FreeRides. Its
        // visibility follows the is_free_ride_enabled resource.
        llFreeRides.setOnClickListener(this);
        if (getResources().getBoolean(R.bool.is_free_ride_enabled))
            llFreeRides.setVisibility(View.VISIBLE);
        else llFreeRides.setVisibility(View.GONE);

        LinearLayout llContactUs = (LinearLayout) findViewById(R.id.llContactUs);
        llContactUs.setOnClickListener(this);

        LinearLayout llLogout = (LinearLayout) findViewById(R.id.llLogout);
        llLogout.setOnClickListener(this);

        (findViewById(R.id.imgClose)).setOnClickListener(this);

        imgDriverProfile = (ImageView) findViewById(R.id.imgDriverProfile);
        // The profile image uses the shared onClick, which starts the editor with a shared-element
        // transition from this view.
        imgDriverProfile.setOnClickListener(MenuActivity.this);

        tvDriverRating = (MyTextView) findViewById(R.id.tvDriverRating);
        if (getResources().getBoolean(R.bool.is_rating_feature_enabled))
            tvDriverRating.setVisibility(View.VISIBLE);
        else tvDriverRating.setVisibility(View.GONE);

        tvNumberOfTrips = (MyTextView) findViewById(R.id.tvNumberOfTrips);
        tvDriverName = (MyTextView) findViewById(R.id.tvDriverName);
        tvOrganizationName = (MyTextView) findViewById(R.id.tvOrganizationName);

        // Set once from a string resource. The SpaxiLiteApp row later forwards this text as the
        // title extra.
        tvOrganizationName.setText(getText(R.string.lbl_menu_app_name).toString());

        ((MyTextView) findViewById(R.id.tvViewProfile)).setOnClickListener(this);

        (findViewById(R.id.frmNotification)).setOnClickListener(this);
        // The header is filled last, after every header view is bound. Calling it earlier would
        // find null fields.
        callAPIGetDriverDetail();
    }

    /**
     * Despite its name, this sends no request. It copies name, rating, trip count and image name
     * from SessionManager into the header, and only the profile image is fetched, by Picasso.
     * Values the session returns as null leave the current text in place.
     */
    private void callAPIGetDriverDetail() {
        // Any IllegalArgumentException thrown while filling the header is printed. Fields already
        // set before it keep their new values.
        try {
            if (objSessionManager.getStringDetail(constant.DRIVER_NAME) != null) {
                tvDriverName.setText(objSessionManager.getStringDetail(constant.DRIVER_NAME));
            }
            if (objSessionManager.getStringDetail(constant.DRIVER_RATTING) != null) {
                tvDriverRating.setText(objSessionManager.getStringDetail(constant.DRIVER_RATTING));
            }
            if (objSessionManager.getStringDetail(constant.DRIVER_NUMBER_OF_TRIP) != null) {
                // The trip count is inserted into the lbl_number_of_trips template. Locale.ENGLISH
                // keeps the formatting of any number placeholders independent of the device
                // language.
                tvNumberOfTrips.setText(String.format(Locale.ENGLISH, getString(R.string.lbl_number_of_trips), objSessionManager.getStringDetail(constant.DRIVER_NUMBER_OF_TRIP)));
            }
            if (objSessionManager.getStringDetail(constant.DRIVER_PROFILE_IMAGE) != null) {
                profilepic = objSessionManager.getStringDetail(constant.DRIVER_PROFILE_IMAGE);
            }

            // A non-empty name builds the image path from three string resources and the file
            // name. Only the last two segments get "/" between them. For example, base B, segments
            // D and P and file x.jpg give "BD/P/x.jpg".
            if (profilepic != null && profilepic.length() > 0) {
                String image_path = getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_driver) + "/" + getResources().getString(R.string.amazon_profile) + "/" + profilepic;
                // Picasso loads asynchronously and shows the placeholder until the image arrives.
                // The placeholder is also used directly when there is no image name.
                Picasso.with(MenuActivity.this).load(image_path).placeholder(getResources().getDrawable(R.drawable.place_holder)).into(imgDriverProfile);
            } else {
                imgDriverProfile.setImageDrawable(getResources().getDrawable(R.drawable.place_holder));
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the logout request for the stored organization key. isProgressShow controls whether
     * the loading dialog is opened for this attempt, so retries from onFailure do not open a
     * second one.
     */
    private void callLogoutAPI(boolean isProgressShow) {
        if (isProgressShow)
            objUtils.showGifProgressDialog(getString(R.string.lbl_loading));

        HashMap<String, String> map = new HashMap<String, String>();
        // The only request parameter is the organization key taken from the session under
        // KEY_ORGANIZATION.
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

        LogUtil.e("Request Param callLogoutAPI " + map.toString());
        // enqueue returns at once. Retrofit on Android delivers onResponse and onFailure on the
        // main thread, so the callbacks can touch views and start activities directly.
        RetroController.getRetroWS(MenuActivity.this).logout(map).enqueue(new Callback<ResponseBean>() {

            @Override
            public void onFailure(Call<ResponseBean> call,
                                  Throwable throwable) {

                // When checkCause accepts the failure, the request is sent again without a new
                // progress dialog. When it rejects the failure, nothing further happens in this
                // callback.
                if (objUtils.checkCause(throwable))
                    callLogoutAPI(false);

            }

            @Override
            public void onResponse(Call<ResponseBean> call,
                                   Response<ResponseBean> response) {
                // The progress dialog is hidden for every HTTP status before the status is
                // examined.
                objUtils.hideGifProgressDialog();
                // Only status 200 is examined further; 401 is handled below; any other status only
                // hides the progress dialog.
                if (response.code() == 200) {
                    if (response != null) {
                        try {

                            LogUtil.e("<<callLogoutAPI>>" + response.body().toString());
                            // Response status "1" is a completed logout. Location updates stop,
                            // the login state is reset, the session is cleared, and the app
                            // returns to the login screen.
                            if (response.body().responseStatus.equals("1")) {
                                stopServiceCall();


                                // The login flag is set to 0 before clearSession runs; the order
                                // matters if clearSession leaves that key in place.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);

                                Intent intent = new Intent(MenuActivity.this,
                                        LoginActivity.class);

                                // NEW_TASK together with CLEAR_TASK starts LoginActivity in a
                                // fresh task and removes every activity of the old one, so back
                                // from login cannot return to the menu.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                objUtils.clearSession();
                                startActivity(intent);
                                MenuActivity.this.overridePendingTransition(R.anim.slide_in_left_new, R.anim.slide_out_left_new);
                                ((ActivityManager) getSystemService(ACTIVITY_SERVICE)).killBackgroundProcesses(getPackageName());
                                // A local LOGOUT_BROADCAST lets other parts of the app react to
                                // the logout; it is sent after the login screen has been started.
                                Intent in = new Intent();
                                in.setAction(Constant.LOGOUT_BROADCAST);
                                LocalBroadcastManager.getInstance(MenuActivity.this).sendBroadcast(in);
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                // Statuses "3" and "4" also stop location updates and mark the
                                // user logged out. Instead of navigating, they show the server
                                // message through setAlertMessage.
                                stopServiceCall();
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(
                                        response.body().message, MenuActivity.this);
                            } else {
                                // Any other response status leaves the session as it is and only
                                // shows the server message in an OK dialog.
                                objUtils.showOk(response.body().message, MenuActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    // HTTP 401 marks the user logged out and shows the HTTP status message.
                    // Location updates are not stopped on this path.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(
                            response.message(), MenuActivity.this);
                }
            }
        });
    }

    /**
     * Cancels the running carpool request identified by KEY_CARPOOL_REQUEST_ID. On success the
     * trip flag is cleared and the location picker replaces the menu. The progress dialog shows
     * for the whole request and is hidden in both callbacks.
     */
    private void callcancelCarpoolAPI() {

        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> map = new HashMap<>();
        // The organization key is trimmed here, unlike in the logout request. The request id is
        // sent exactly as stored.
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_CARPOOL_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_CARPOOL_REQUEST_ID));
        LogUtil.e("Request Param callCancelCarpoolAPI " + map.toString());

        // The response is parsed as SignupBean; only its response status is read.
        RetroController.getRetroWS(MenuActivity.this).cancelCarpool(map).enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable throwable) {
                // On a network failure the dialog is closed and a fixed unreachable-server message
                // is shown. No retry is made and the trip flag stays set.
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();

                // Success needs a non-null body with status "1". A 200 response with any other
                // status only hides the progress dialog, and the trip stays marked as started.
                if (response.body() != null && response.body().getResponseStatus().equals("1")) {

                    // The confirmation text is lowercased with the device's default locale before
                    // it is shown.
                    objUtils.showOk(getResources().getString(R.string.lbl_carpool_canceled).toLowerCase());

                    // Clearing this flag makes the next tap on the location row open the picker
                    // directly instead of asking about cancellation again.
                    objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_TRIP_START, false);
                    tvselectLocation.setText(getResources().getString(R.string.lbl_select_location));
                    // Stops the carpool distance calculation held by the application object, since
                    // the trip no longer runs.
                    App.getApp().stopCarPoolDistanceCalculation();
                    // Opens the location picker and finishes the menu, just as the location row
                    // does when no trip is running.
                    Intent i = new Intent(MenuActivity.this, CarPoolLocation.class);
                    startActivity(i);
                    finish();
                    MenuActivity.this.overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);

                } else if (response.code() == 401) {
                    // A 401 reaches this branch whether or not it carried a body. Other
                    // non-success codes produce no message.
                    objUtils.setAlertMessage(response.message(), MenuActivity.this);
                }
            }
        });
    }

    /**
     * Runs after initControl and uses the icon fields bound there. If is_to_show_icons_in_menu is
     * true, it shows every icon and connector and then hides the listed connectors when
     * is_to_show_menu_connector is false. Otherwise it hides all icons and connectors.
     */
    private void configureConnectors() {
        // Every inline row listener reads this field when tapped. Setting it here, inside
        // onCreate, means all taps post their navigation with a delay of 0.
        DELAY = 0;
        connectorLocation = findViewById(R.id.connectorLocation);
        connectorRevenue = findViewById(R.id.connectorRevenue);
        connectorIncentive = findViewById(R.id.connectorIncentive);
        connectorOnlineHours = findViewById(R.id.connectorOnlineHours);
        connectorPayment = findViewById(R.id.connectorPayment);
        connectorTripHistory = findViewById(R.id.connectorTripHistory);
        connectorRiderReview = findViewById(R.id.connectorRiderReview);
        connectorMyDestination = findViewById(R.id.connectorMyDestination);
        connectorInviteFriends = findViewById(R.id.connectorInviteFriends);
        connectorSettings = findViewById(R.id.connectorSettings);
        connectorScheduleTrips = findViewById(R.id.connectorScheduleTrips);
        connectorBankDetail = findViewById(R.id.connectorBankDetail);
        connectorLocation = findViewById(R.id.connectorLocation);
        connectorRewards = findViewById(R.id.connectorRewards);
        connectorShareApp = findViewById(R.id.connectorShareApp);
        // Looked up by name, like the attendance row, so this stays null when the layout has no
        // connectorAttendance id.
        connectorAttendance = findViewById(getResources().getIdentifier("connectorAttendance", "id", getPackageName()));

        // Icons are shown first for every row. Connectors are then hidden selectively only when
        // the connector resource is false, so icons can appear without connector lines.
        if (getResources().getBoolean(R.bool.is_to_show_icons_in_menu)) {
            enableIconsAndConnectors();

            // Only connector lines are hidden here; the icons made visible just before stay
            // visible.
            if (!getResources().getBoolean(R.bool.is_to_show_menu_connector)) {
                connectorLocation.setVisibility(View.GONE);
                connectorRevenue.setVisibility(View.GONE);
                connectorIncentive.setVisibility(View.GONE);
                connectorOnlineHours.setVisibility(View.GONE);
                connectorPayment.setVisibility(View.GONE);
                connectorTripHistory.setVisibility(View.GONE);
                connectorRiderReview.setVisibility(View.GONE);
                connectorMyDestination.setVisibility(View.GONE);
                connectorInviteFriends.setVisibility(View.GONE);
                connectorSettings.setVisibility(View.GONE);
                connectorScheduleTrips.setVisibility(View.GONE);
                connectorShareApp.setVisibility(View.GONE);
                if (connectorAttendance != null)
                    connectorAttendance.setVisibility(View.GONE);
            }
        } else {
            // Without icons, the connectors go as well, and the text rows remain without icon
            // decoration.
            disableIconsAndConnectors();
        }
    }

    /**
     * Hides every row icon and connector, including those of rows already hidden. The rows' own
     * visibility, set in initControl, is left as it is. The attendance views are checked for null
     * because the layout may lack them.
     */
    private void disableIconsAndConnectors() {
        imgBankDetail.setVisibility(View.GONE);
        connectorBankDetail.setVisibility(View.GONE);
        imgsetLocation.setVisibility(View.GONE);
        connectorLocation.setVisibility(View.GONE);
        imgRevenue.setVisibility(View.GONE);
        connectorRevenue.setVisibility(View.GONE);
        imgScheduleTrips.setVisibility(View.GONE);
        connectorScheduleTrips.setVisibility(View.GONE);
        imgTripHistory.setVisibility(View.GONE);
        connectorTripHistory.setVisibility(View.GONE);
        imgIncentive.setVisibility(View.GONE);
        connectorIncentive.setVisibility(View.GONE);
        imgOnlineHours.setVisibility(View.GONE);
        connectorOnlineHours.setVisibility(View.GONE);
        imgPayment.setVisibility(View.GONE);
        connectorPayment.setVisibility(View.GONE);
        imgMyDestinaton.setVisibility(View.GONE);
        connectorMyDestination.setVisibility(View.GONE);
        imgFreeRides.setVisibility(View.GONE);
        connectorInviteFriends.setVisibility(View.GONE);
        imgRiderReviews.setVisibility(View.GONE);
        connectorRiderReview.setVisibility(View.GONE);
        imgSettings.setVisibility(View.GONE);
        connectorSettings.setVisibility(View.GONE);
        imgRewards.setVisibility(View.GONE);
        connectorRewards.setVisibility(View.GONE);
        imgShareApp.setVisibility(View.GONE);
        connectorShareApp.setVisibility(View.GONE);
        if (imgAttendance != null)
            imgAttendance.setVisibility(View.GONE);
        if (connectorAttendance != null)
            connectorAttendance.setVisibility(View.GONE);
        imgSpaxiLiteApp.setVisibility(View.GONE);
        // Contact us and logout carry their icons as compound drawables on the text, so those
        // drawables are removed instead of hiding a separate icon view.
        tvContactUs.setCompoundDrawables(null, null, null, null);
        tvLogout.setCompoundDrawables(null, null, null, null);
    }

    /**
     * Shows every row icon and connector. Rows that initControl hid stay hidden, so a visible icon
     * inside a hidden row is not displayed. The compound drawables of contact us and logout are
     * not touched here.
     */
    private void enableIconsAndConnectors() {
        imgBankDetail.setVisibility(View.VISIBLE);
        connectorBankDetail.setVisibility(View.VISIBLE);
        imgsetLocation.setVisibility(View.VISIBLE);
        connectorLocation.setVisibility(View.VISIBLE);
        imgRevenue.setVisibility(View.VISIBLE);
        connectorRevenue.setVisibility(View.VISIBLE);
        imgScheduleTrips.setVisibility(View.VISIBLE);
        connectorScheduleTrips.setVisibility(View.VISIBLE);
        imgTripHistory.setVisibility(View.VISIBLE);
        connectorTripHistory.setVisibility(View.VISIBLE);
        imgIncentive.setVisibility(View.VISIBLE);
        connectorIncentive.setVisibility(View.VISIBLE);
        imgOnlineHours.setVisibility(View.VISIBLE);
        connectorOnlineHours.setVisibility(View.VISIBLE);
        imgPayment.setVisibility(View.VISIBLE);
        connectorPayment.setVisibility(View.VISIBLE);
        imgMyDestinaton.setVisibility(View.VISIBLE);
        connectorMyDestination.setVisibility(View.VISIBLE);
        imgFreeRides.setVisibility(View.VISIBLE);
        connectorInviteFriends.setVisibility(View.VISIBLE);
        imgRiderReviews.setVisibility(View.VISIBLE);
        connectorRiderReview.setVisibility(View.VISIBLE);
        imgSettings.setVisibility(View.VISIBLE);
        connectorSettings.setVisibility(View.VISIBLE);
        imgRewards.setVisibility(View.VISIBLE);
        connectorRewards.setVisibility(View.VISIBLE);
        imgShareApp.setVisibility(View.VISIBLE);
        connectorShareApp.setVisibility(View.VISIBLE);
        // The attendance views are set only when the name lookups in initControl and
        // configureConnectors found them.
        if (imgAttendance != null)
            imgAttendance.setVisibility(View.VISIBLE);
        if (connectorAttendance != null)
            connectorAttendance.setVisibility(View.VISIBLE);
        imgSpaxiLiteApp.setVisibility(View.VISIBLE);
    }
}
