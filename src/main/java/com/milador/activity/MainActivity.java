/*
 * Driver's main screen, which hosts either the home fragment or the on-trip fragment in
 * R.id.container and links them to the toolbar. onCreate sets this activity as the location
 * listener, binds the toolbar views, and then manageView picks a fragment from an intent extra.
 * Toolbar clicks and DriverHomeView calls go to interface references kept for each fragment, and
 * location updates go to both fragment listeners. Fragment transactions commit right away only
 * while isRunning is true, between onResume and onPause. Otherwise they are kept in
 * pendingForCommit and committed in onPostResume.
 */
package com.milador.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.custom.MyTextView;
import com.milador.fragment.HomeFragment;
import com.milador.fragment.OnTripFragment;
import com.milador.util.App;
import com.milador.util.BaseActivity;
import com.milador.util.Constant;
import com.milador.util.LocationEventListener;
import com.milador.util.SessionManager;
import com.squareup.picasso.Picasso;

public class MainActivity extends BaseActivity implements View.OnClickListener, DriverHomeView, LocationEventListener
{

    private Context context;
    private ImageView imgMenu, imgRider, imgStatus, imgHeader;
    private TextView tvHeader, tvDriverStatus;
    private MyTextView tvCustomerName;
    /**
     * Duration in milliseconds of the status background fade, used in both directions.
     */
    private int statusTransitionTime = 2000;
    private SessionManager objSessionManager;
    private TransitionDrawable transitionDrawable;
    private LinearLayout llDriverStatus, llOnTrip;
    private Constant constant;
    private Fragment homeFragment, onTripFragment;
    /**
     * Records which layer of transitionDrawable is showing, so reverseTransition runs only when
     * going from online to offline and not on every offline update.
     */
    private boolean isStatusBackgroundOnline = true;
    /**
     * Fragment waiting to be committed because showOnTripFragment ran while the activity was not
     * resumed; onPostResume commits it and clears it.
     */
    private Fragment pendingForCommit;
    /**
     * True between onResume and onPause; fragment commits are made directly only while it is true.
     */
    private boolean isRunning;
    /**
     * These four references are null until their fragment is shown, so the methods that forward to
     * them need that fragment to have been created first.
     */
    private DriverHomeView homeFragmentCommunicator;
    private LocationUpdateListener homeFragmentLocationCommunicator;
    private LocationUpdateListener onTripFragmentLocationCommunicator;
    private DriverHomeView onTripFragmentCommunicator;
    private TextView tvSos;

    private void manageView() {

        // The on-trip screen opens only when the extra is present and true; a missing intent,
        // missing extras or a false value all lead to the home screen.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN) && getIntent().getExtras().getBoolean(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN)) {

            showOnTripFragment(getIntent());
        } else {

            showHomeFragment();
        }

    }


    private void setupToolbar() {

        llDriverStatus = (LinearLayout) findViewById(R.id.llDriverStatus);
        llOnTrip = (LinearLayout) findViewById(R.id.llOnTrip);


        imgMenu = (ImageView) findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(this);
        imgRider = (ImageView) findViewById(R.id.imgRider);
        imgRider.setOnClickListener(this);


        tvHeader = (MyTextView) findViewById(R.id.tvHeader);

        imgHeader = (ImageView) findViewById(R.id.imgHeader);

        tvDriverStatus = (MyTextView) findViewById(R.id.tvDriverStatus);

        // A boolean resource decides whether the header shows the logo image or the text title.
        if (this.getResources().getBoolean(R.bool.is_show_header_logo)) {
            imgHeader.setVisibility(View.VISIBLE);
            tvHeader.setVisibility(View.GONE);
        } else {
            imgHeader.setVisibility(View.GONE);
            tvHeader.setVisibility(View.VISIBLE);

        }

        llDriverStatus = (LinearLayout) findViewById(R.id.llDriverStatus);
        llDriverStatus.setOnClickListener(this);

        imgStatus = (ImageView) findViewById(R.id.imgStatus);

        TextView status = (TextView) findViewById(R.id.tvStatus);

        // The tvStatus background must be a TransitionDrawable. startTransition(0) jumps straight
        // to its second layer, which matches the initial isStatusBackgroundOnline value of true.
        transitionDrawable = (TransitionDrawable) status.getBackground();
        transitionDrawable.startTransition(0);

        tvSos = (TextView) findViewById(R.id.tvSOS);
        tvSos.setOnClickListener(this);


        tvCustomerName = (MyTextView) findViewById(R.id.tvCustomerName);
        tvCustomerName.setOnClickListener(this);
    }


    private void showHomeFragment() {

        // Reuses a HomeFragment that the fragment manager already has in the container, as after
        // recreation, so a second copy is not added; a new one gets the intent extras.
        Fragment existing = getSupportFragmentManager().findFragmentById(R.id.container);
        if (existing instanceof HomeFragment) {
            homeFragment = existing;
        } else {
            homeFragment = new HomeFragment();
            homeFragment.setArguments(getIntent().getExtras());
        }
        homeFragmentCommunicator = (DriverHomeView) homeFragment;
        homeFragmentLocationCommunicator = (LocationUpdateListener) homeFragment;
        // The add transaction runs only for a newly created fragment.
        if (homeFragment != existing) {
            getSupportFragmentManager().beginTransaction().add(R.id.container, homeFragment).commit();
        }
    }


    private void showOnTripFragment(Intent intent) {

        // A new OnTripFragment is always created and gets the given intent's extras.
        onTripFragment = new OnTripFragment();
        onTripFragment.setArguments(intent.getExtras());
        onTripFragmentLocationCommunicator = (LocationUpdateListener) onTripFragment;
        onTripFragmentCommunicator = (DriverHomeView) onTripFragment;


        // If the home fragment exists, it is replaced; otherwise the on-trip fragment is added.
        // Either way the commit waits in pendingForCommit when the activity is not running.
        if (homeFragment != null) {

            if (isRunning) {

                getSupportFragmentManager().beginTransaction().replace(R.id.container, onTripFragment).commit();
            } else {

                pendingForCommit = (Fragment) onTripFragment;
            }

        } else {


            if (isRunning) {

                getSupportFragmentManager().beginTransaction().add(R.id.container, onTripFragment).commit();
            } else {

                pendingForCommit = (Fragment) onTripFragment;
            }
        }


    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }


    @Override
    public void changeDriverStatus(String to) {
        // Needs homeFragmentCommunicator, which is set only after showHomeFragment has run.
        homeFragmentCommunicator.changeDriverStatus(to);
    }

    @Override
    public void disableDriverStatusInteraction() {
        llDriverStatus.setEnabled(false);
        llDriverStatus.setClickable(false);
    }

    @Override
    public void enableDriverStatusInteraction() {

        llDriverStatus.setEnabled(true);
        llDriverStatus.setClickable(true);

    }

    @Override
    public Location getCurrentLocation() {
        // Returns whatever mLastLocation holds; it may be null if no location has been stored.
        return mLastLocation;
    }

    @Override
    public TextView getCustomerNameView() {
        return tvCustomerName;
    }

    @Override
    public FusedLocationProviderClient getGoogleApiClientInstance() {
        return mGoogleApiClient;
    }

    @Override
    public void manageSosVisibility(int visibility) {
        // When the is_sos_enable resource is false, the SOS view keeps its visibility whatever is
        // passed in.
        if (getResources().getBoolean(R.bool.is_sos_enable)) {
            tvSos.setVisibility(visibility);
        }
    }


    @Override
    public void onBackPressed() {

        // Asks for confirmation on Back. Yes moves the whole task to the background, so the
        // activity is not finished; No only closes the dialog.
        objUtils.getAlerDialog()
                .setMessage(getString(R.string.msg_you_want_exit))
                .setPositiveButton(getString(R.string.lbl_yes), new DialogInterface.OnClickListener() {
                               @Override
                               public void onClick(DialogInterface dialog, int which) {
                                   dialog.dismiss();

                                   moveTaskToBack(true);

                               }
                           }
                ).setNegativeButton(getString(R.string.lbl_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();


    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.imgMenu:
                startActivity(new Intent(context, MenuActivity.class));
                overridePendingTransition(R.anim.slide_in_left_new, R.anim.slide_out_left_new);

                break;

            case R.id.llDriverStatus:

                // Passes the current status label text to the home fragment, which decides the new
                // status.
                changeDriverStatus(tvDriverStatus.getText().toString());
                break;

            // The rider image and the customer name both lead to the same on-trip action.
            case R.id.imgRider:

                performCustomerNameAction();

                break;


            case R.id.tvCustomerName:

                performCustomerNameAction();

                break;

            case R.id.tvSOS:

                performSosAction();

                break;
        }

    }


    @Override
    public void onConnected(Bundle bundle) {
    }


    @Override
    public void onConnectionSuspended(int i) {

    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Keeps the screen on while this activity is visible.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        objSessionManager = App.getApp().getSessionManager();

        constant = App.getApp().getConstant();

        context = this;

        // Registers this activity for location events; onLocationChanged below passes them on to
        // the fragments.
        setLocationEventListner(this);

        setupToolbar();

        manageView();
    }


    @Override
    public void onLocationChanged(Location location) {
        super.onLocationChanged(location);

        // Both fragment listeners stay set once assigned, so after switching to the on-trip screen
        // the home listener still gets updates.
        if (homeFragmentLocationCommunicator != null) {
            homeFragmentLocationCommunicator.onLocationUpdate(location);
        }
        if (onTripFragmentLocationCommunicator != null) {
            onTripFragmentLocationCommunicator.onLocationUpdate(location);
        }

    }

    @Override
    public void onPause() {

        // Cleared before super.onPause so no fragment commit is made once pausing has started.
        isRunning = false;

        super.onPause();
    }


    @Override
    protected void onPostResume() {

        // Replaces the container contents when the home fragment exists, and adds otherwise, as in
        // showOnTripFragment.
        if (pendingForCommit != null) {

            if (homeFragment != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.container, pendingForCommit).commit();
            } else {
                getSupportFragmentManager().beginTransaction().add(R.id.container, pendingForCommit).commit();
            }
            // Cleared so the same fragment is not committed again on the next resume.
            pendingForCommit = null;
        }

        super.onPostResume();
    }

    @Override
    public void onResume() {

        isRunning = true;

        super.onResume();
    }


    @Override
    public void performCustomerNameAction() {
        // Needs onTripFragmentCommunicator, which is set only after showOnTripFragment has run.
        onTripFragmentCommunicator.performCustomerNameAction();
    }

    @Override
    public void performSosAction() {
        onTripFragmentCommunicator.performSosAction();
    }

    @Override
    public void setCustomerImage(String imageUrl) {

        // A null, empty or whitespace-only value hides the rider image. Otherwise the image URL is
        // the base URL plus the rider and profile path parts and the file name, joined with "/".
        if (imageUrl != null && imageUrl.trim().length() > 0) {
            imgRider.setVisibility(View.VISIBLE);
            // Removes the name view's compound drawables while the rider image is shown.
            tvCustomerName.setCompoundDrawables(null, null, null, null);
            Picasso.with(this).
                    load(getString(R.string.amazon_base_url) + getResources().getString(R.string.amazon_rider) + "/" +
                            getResources().getString(R.string.amazon_profile) + "/" + imageUrl)
                    .placeholder(getResources().getDrawable(R.drawable.place_holder))
                    .into(imgRider);
        } else {

            imgRider.setVisibility(View.GONE);
        }
    }

    @Override
    public void setCustomerNameAccessibility(boolean accessibility) {
        tvCustomerName.setEnabled(accessibility);
    }

    @Override
    public void setCustomerNameText(String customerName) {
        tvCustomerName.setText(customerName);
    }

    @Override
    public void setCustomerNameVisibility(int visibility) {
        tvCustomerName.setVisibility(visibility);
    }

    @Override
    public void setDriverStatusView() {

        // Status "1" means online and "2" offline; any other value leaves the view unchanged. For
        // example, going from "1" to "2" reverses the fade over 2000 ms and sets the flag to
        // false, so a second "2" skips the reverse. The online branch always starts the
        // transition, even if it is already online.
        if (objSessionManager.getStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS).equalsIgnoreCase("1")) {

            objSessionManager.setIntDetail(constant.KEY_STATUS, 1);
            tvDriverStatus.setText(getResources().getText(R.string.lbl_online));
            imgStatus.setImageResource(R.drawable.online_dot);
            transitionDrawable.startTransition(statusTransitionTime);
            isStatusBackgroundOnline = true;
        } else if (objSessionManager.getStringDetail(constant.KEY_OFFLINE_ONLINE_STATUS).equalsIgnoreCase("2")) {

            objSessionManager.setIntDetail(constant.KEY_STATUS, 2);
            tvDriverStatus.setText(getResources().getText(R.string.lbl_offline));
            imgStatus.setImageResource(R.drawable.offline_dot);
            if (isStatusBackgroundOnline) {
                transitionDrawable.reverseTransition(statusTransitionTime);
                isStatusBackgroundOnline = false;
            }

        }
    }

    @Override
    public void setHomeHeaderView() {

        llDriverStatus.setVisibility(View.VISIBLE);
        llOnTrip.setVisibility(View.GONE);
    }

    @Override
    public void setOnTripHeaderView() {

        llDriverStatus.setVisibility(View.GONE);
        llOnTrip.setVisibility(View.VISIBLE);

        // A boolean resource decides whether the menu button stays visible during a trip.
        if (getResources().getBoolean(R.bool.is_menu_accessible_while_on_trip)) {

            imgMenu.setVisibility(View.VISIBLE);
        } else {
            imgMenu.setVisibility(View.GONE);
        }
    }

    @Override
    public void showOnTripView(Intent intent) {

        showOnTripFragment(intent);
    }

    @Override
    public void showRequest(View view) {
        homeFragmentCommunicator.showRequest(view);
    }


}
