/*
 * Lets the user pick a pickup and a drop-off point on a map and stores each chosen point in
 * SessionManager for the next screen. The camera target, taken after a drag, after a jump to the
 * device's last known location, or from a search screen's reply, goes through a blocking Geocoder
 * lookup in getAddress. getAddress then writes the address, coordinates, city and country under
 * either the pickup or the drop-off keys, depending on isDropoffClick. Two stacked rows show which
 * point is being edited: the active row has alpha 1 and the inactive one a lower alpha, and
 * onClick reads that alpha to decide between switching rows and opening a search screen. Saved
 * favourites live in SQLite, and a point within 20 metres of one marks the star and takes its
 * title.
 */
package com.milador.carpool;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.CallApiByAsync;
import com.milador.bean.FavoriteAddressBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.custom.CustomMapFragment;
import com.milador.custom.MapWrapperLayout;
import com.milador.custom.MyTextView;
import com.milador.database.FavoriteAddressDBHelper;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LocationEventListener;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class CarPoolLocation extends AppCompatActivity implements View.OnClickListener, HttpStatus {

    /**
     * Row containers: llContainer holds the pickup and drop-off rows, and llFavoriteAddress is the
     * panel for saving the current pickup as a favourite.
     */
    private LinearLayout llContainer, llPickupLocation, llDropOffLocation, llPin, llFavoriteAddress;
    private TextView  tvDropOffPlace, tvPickupPlace,
            tvDropOffTitle, tvPickupTitle,tvDone,tvFavoriteAddress,tvCancelFavoriteAddress,tvSaveFavoriteAddress;

    private ImageView imgPin, imgCurrentLocation,imgFavoriteAddress;
    /**
     * placeid is written to the session as the place id of whichever point getAddress stores.
     */
    private String carId, placeid;
    /**
     * String form of the last point getAddress resolved; takeDropOff does nothing until these and
     * the address strings are set.
     */
    private String lat, lng;
    private Context context;
    private Handler handler;
    /**
     * Zoom that makeMapUpdate reuses when it recentres. Camera changes update it while status is
     * 1, and jumps to a stored point reset it to MAP_ZOOM_LEVEL.
     */
    private float currentMapZoom;
    private Constant constant;
    private CustomMapFragment mapFragment;
    private View mapView;
    private String TAG = CarPoolLocation.class.getSimpleName();
    private Location location;
    private SessionManager sessionManager;
    private String country, coutryCode,addressTitle,addressLine;
    private Utils utils;
    /**
     * LOCATION_REQUEST_CODE marks a return from the system location settings screen,
     * REQUEST_CHECK_SETTINGS a return from the settings-resolution dialog, and PERMISSION_SETTINGS
     * a return that re-runs the permission check; all three are handled in onActivityResult.
     */
    private int LOCATION_REQUEST_CODE = 9, REQUEST_CHECK_SETTINGS = 99, PERMISSION_SETTINGS = 88;
    private LocationRequest locationRequest;
    private AlertDialog locationRequestDialog;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private ArrayList<PlaceHistoryBean> destinationList;
    private CameraPosition cameraPosition;
    private Geocoder geocoder;
    private CallApiByAsync callApiByAsync;
    /**
     * Stays true until the first last-location callback in onCreate completes. While it is true,
     * the map-loaded callback geocodes the initial camera target.
     */
    private boolean isFirstTime = true;
    /**
     * Starts at 1, while camera-change events keep center and currentMapZoom in step with the map.
     * It becomes 2 or 10 once a search screen returns, which stops that tracking; the drag
     * listener still sets center directly.
     */
    private int status = 1;
    private static final int REQUEST_STORAGE = 0;
    /**
     * Opacity given to the inactive row. onClick compares a row's alpha with 1.0 to tell whether
     * that row is currently active, so the two values must differ.
     */
    private float alpha = 0.7f;
    private RadioButton rbHome,rbWork,rbOther;
    private EditText etFavoriteAddress;
    private List<FavoriteAddressBean> favoriteAddressList;
    private FavoriteAddressBean favoriteAddressBean;
    private SQLiteDatabase dbFavoriteAddress;
    private FavoriteAddressDBHelper favoriteAddressDBHelper;
    /**
     * isPickupAvailable turns true once a pickup comes back from the search screen, and from then
     * on makeMapUpdate no longer moves the camera. isDropoffClick picks whether getAddress writes
     * the drop-off keys or the pickup keys.
     */
    private Boolean isPickupAvailable = false,isDropoffClick = false;
    /**
     * Point to be geocoded, shared by the location, camera, drag and result callbacks; callAsync
     * reads it.
     */
    private LatLng center = null;
    private LocationEventListener locationEventListner;
    /**
     * Null until onMapReady runs, so any code that can run earlier checks it first.
     */
    private GoogleMap mMap = null;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale before any resources are resolved, so
        // strings and the Geocoder locale follow it.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_route);

        // Location client used by the first-fix request below and by the current-location button.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(this);

        context = this;

        constant = new Constant();

        sessionManager = new SessionManager(this);

        utils = new Utils(context);

        handler = new Handler();

        geocoder = new Geocoder(this, Locale.getDefault());

        setToolbar();

        // initViews reads sessionManager, utils and constant, so those must be created first.
        initViews();

        // initMap hides the map view; it stays hidden until the last-location callback below shows
        // it.
        initMap();

        initDialog();

        // Opens the favourites database that onResume reads, so it must run before the first
        // onResume.
        initDb();

        try {
            if (isFirstTime) {
                // The first fix only sets the starting view. If the map is ready it animates there
                // at zoom 15, then geocodes the point through callAsync.
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location loc) {
                        // The last location is null when the device has no cached fix; then
                        // nothing is geocoded here, but the map is still revealed.
                        if (loc != null) {
                            center = new LatLng(loc.getLatitude(), loc.getLongitude());
                            if (mMap != null) {
                                mMap.animateCamera(CameraUpdateFactory
                                        .newLatLngZoom(new LatLng(loc.getLatitude(), loc.getLongitude()), 15));
                            }
                            callAsync();
                        }
                        // The map view is made visible 500 ms later, whether or not a location
                        // came back.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mapView.setVisibility(View.VISIBLE);
                            }
                        }, 500);
                        // From here on, the map-loaded callback no longer triggers a geocode.
                        isFirstTime = false;
                    }
                });
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads favourites each time the screen returns to the foreground, so the star and the
        // 20 m matching in getAddress use the current database rows.
        favoriteAddressList = favoriteAddressDBHelper.getAllFavoriteAddress(dbFavoriteAddress);

        // Before a centre exists there is no point to compare, so the star keeps whatever state it
        // had.
        if (center != null) {
            if (favoriteAddressList != null && favoriteAddressList.size() > 0) {
                for (int i = 0; i < favoriteAddressList.size(); i++) {
                    // The distance is requested with unit "K" and the code scales it by 1000 to
                    // compare in metres. For example, 0.015 gives 15, which is under 20 and counts
                    // as a match.
                    double mile = utils.calculateDistance(center.latitude,
                            center.longitude,
                            Double.parseDouble(favoriteAddressList.get(i).getLatitude()),
                            Double.parseDouble(favoriteAddressList.get(i).getLongitude()), "K"
                    );
                    // The first match sets the favourite state and stops the loop. Non-matching
                    // entries before it only set the unfavourite state, which the match then
                    // overwrites, so the star ends favourite only if some entry lies within 20 m.
                    if ((mile * 1000) < 20) {
                        sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE, favoriteAddressList.get(i).getTitle());
                        imgFavoriteAddress.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite));
                        imgFavoriteAddress.setTag(true);
                        break;
                    } else {
                        imgFavoriteAddress.setImageDrawable(context.getResources().getDrawable(R.drawable.unfavorite));
                        imgFavoriteAddress.setTag(false);
                    }
                }
            } else {
                imgFavoriteAddress.setImageDrawable(context.getResources().getDrawable(R.drawable.unfavorite));
                imgFavoriteAddress.setTag(false);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Closes the handle opened in initDb; nothing may use dbFavoriteAddress after this.
        dbFavoriteAddress.close();
        super.onDestroy();
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getString(R.string.lbl_select_location));

        ImageView back =  findViewById(com.streetcar.partner.R.id.imgLeft);
        back.setImageResource(R.drawable.back_icon);
        // Back goes explicitly to MainActivity and finishes this screen instead of returning to
        // whatever is below it in the back stack.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(CarPoolLocation.this, MainActivity.class);
                startActivity(i);
                CarPoolLocation.this.finish();
                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
            }
        });
    }


    private void initViews() {
        llContainer = findViewById(R.id.llContainer);

        tvDone = findViewById(R.id.tvDone);

        llPickupLocation = findViewById(R.id.llPickupLocation);
        llPickupLocation.setOnClickListener(this);
        tvPickupTitle = findViewById(R.id.tvPickupTitle);
        tvPickupPlace =  findViewById(R.id.tvPickupPlace);

        llDropOffLocation = findViewById(R.id.llDropOffLocation);
        llDropOffLocation.setOnClickListener(this);
        tvDropOffTitle = findViewById(R.id.tvDropOffTitle);
        tvDropOffPlace =  findViewById(R.id.tvDropOffPlace);
        tvDropOffPlace.setOnClickListener(this);

        // If a drop-off is already in the session, its row is pre-filled. is_to_show_full_address
        // chooses between the full stored text and a shortened form built from the stored address
        // object.
        if (utils.isDropOffAvailable(sessionManager)) {
            tvDropOffPlace.setText(getResources().getBoolean(R.bool.is_to_show_full_address) ?
                    sessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS) :
                    utils.getShortAddress(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS),
                            utils.getDropOffAddressObj(sessionManager, constant)
                    )
            );
        }
        tvPickupPlace.setOnClickListener(this);

        imgPin =  findViewById(R.id.imgPin);

        imgCurrentLocation = findViewById(R.id.imgCurrentLocation);
        imgCurrentLocation.setOnClickListener(this);

        tvDone.setOnClickListener(this);

        etFavoriteAddress = findViewById(R.id.etFavoriteAddress);
        tvFavoriteAddress = findViewById(R.id.tvFavoriteAddress);
        llFavoriteAddress = findViewById(R.id.llFavoriteAddress);
        imgFavoriteAddress = findViewById(R.id.imgFavoriteAddress);
        imgFavoriteAddress.setOnClickListener(this);

        tvCancelFavoriteAddress = findViewById(R.id.tvCancelFavoriteAddress);
        tvCancelFavoriteAddress.setOnClickListener(this);

        tvSaveFavoriteAddress =  findViewById(R.id.tvSaveFavoriteAddress);
        tvSaveFavoriteAddress.setOnClickListener(this);

        rbHome = findViewById(R.id.rbHome);
        rbWork = findViewById(R.id.rbWork);
        rbOther = findViewById(R.id.rbOther);

        // The free-text title field is shown only while Other is checked and hidden whenever Other
        // becomes unchecked; Home and Work use fixed labels.
        rbOther.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    etFavoriteAddress.setVisibility(View.VISIBLE);
                } else {
                    etFavoriteAddress.setVisibility(View.GONE);
                }
            }
        });
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Alpha below 1 means the pickup row is inactive. A tap on it then makes it active and
            // jumps to the stored pickup, or opens the pickup search if none is stored. A tap on
            // the already active row always opens the search.
            case R.id.llPickupLocation:
                isDropoffClick = false;
                if (llPickupLocation.getAlpha() != 1.0F) {
                    if (utils.isPickupAvailable(sessionManager)) {
                        setPickupLayout();
                        setPickUpLocation();
                    } else {
                        // The search screen starts before the layout switch. Its reply arrives
                        // later through the result-code 2 branch of onActivityResult.
                        takePickUp();
                        setPickupLayout();
                    }
                } else {
                    takePickUp();
                }
                break;

            // Same rule as the pickup row. takeDropOff opens the search only after getAddress has
            // resolved a point at least once.
            case R.id.llDropOffLocation:
                isDropoffClick = true;
                if (llDropOffLocation.getAlpha() != 1.0F) {
                    if (utils.isDropOffAvailable(sessionManager)) {
                        setDropOffLayout();
                        setDropOffLocation();
                    } else {
                        takeDropOff();
                        setDropOffLayout();
                    }
                } else {
                    takeDropOff();
                }
                break;
            case R.id.imgCurrentLocation:
                // The button returns silently when neither fine nor coarse location is granted; it
                // does not ask for permission.
                if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location != null) {
                            center = new LatLng(location.getLatitude(), location.getLongitude());
                            mMap.animateCamera(CameraUpdateFactory
                                    .newLatLngZoom(new LatLng(location.getLatitude(), location.getLongitude()), constant.MAP_ZOOM_LEVEL));
                            currentMapZoom = constant.MAP_ZOOM_LEVEL;
                            // After 1500 ms the real camera target replaces the raw fix before
                            // geocoding, so the stored address matches where the camera actually
                            // ended.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    center = mMap.getCameraPosition().target;
                                    callAsync();
                                }
                            }, 1500);
                        }

                    }
                });
                break;
            case R.id.imgFavoriteAddress:
                // The tag is true only while the current pickup lies within 20 m of a favourite;
                // an unset tag counts as false, so the save panel opens and the centre pin hides
                // meanwhile.
                if (!Boolean.TRUE.equals(imgFavoriteAddress.getTag())) {
                    tvFavoriteAddress.setText(tvPickupPlace.getText().toString());
                    llFavoriteAddress.setVisibility(View.VISIBLE);
                    imgPin.setVisibility(View.GONE);
                } else {
                    Toast.makeText(context, context.getString(R.string.error_favortie), Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tvSaveFavoriteAddress:
                // A custom title is required only for Other. An empty one shows a field error and
                // saves nothing.
                if (rbOther.isChecked()) {
                    if (etFavoriteAddress.getText().toString().length() <= 0) {
                        etFavoriteAddress.setError(context.getString(R.string.error_favortie_title));
                    } else {
                        saveFavoriteAddress();
                    }
                } else {
                    saveFavoriteAddress();
                }
                break;
            case R.id.tvCancelFavoriteAddress:
                llFavoriteAddress.setVisibility(View.GONE);
                imgPin.setVisibility(View.VISIBLE);
                break;
            case R.id.tvDone:
                // Leaving for the route screen requires a stored drop-off; otherwise the user is
                // told to pick one.
                if (utils.isDropOffAvailable(sessionManager)) {
                    startActivity(new Intent(this, RideShareRoute.class));
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                } else {
                    utils.showOk(getResources().getString(R.string.lbl_select_dropoff_location));
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        LogUtil.e("Home requestCode : " + requestCode + "resultCode :" + resultCode);
        // Returns from the settings screen and from the resolution dialog both re-check that
        // location services are on, which can show the request again.
        if (requestCode == LOCATION_REQUEST_CODE) {
            checkForLocationEnable();
        }
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            checkForLocationEnable();
        }
        if (requestCode == PERMISSION_SETTINGS) {
            checkForPermissions();
        }

        // For request code 90 the drop-off text is refreshed from the session. If a drop-off is
        // stored, a directions URL built from the stored pickup and drop-off coordinates is
        // requested when the network is up; any parse failure is caught and printed.
        if (requestCode == 90) {
            try {
                tvDropOffPlace.setText(getResources().getBoolean(R.bool.is_to_show_full_address) ?
                        sessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS) :
                        utils.getShortAddress(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS),
                        utils.getDropOffAddressObj(sessionManager, constant)
                ));
                if (utils.isDropOffAvailable(sessionManager)) {
                    String url = utils.getDirectionsUrlNew(Double.parseDouble(sessionManager.getStringDetail(constant.KEY_PICKUP_LAT)),
                            Double.parseDouble(sessionManager.getStringDetail(constant.KEY_PICKUP_LNG)),
                            Double.parseDouble(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LAT)),
                            Double.parseDouble(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LNG)));
                    LogUtil.d(TAG + "status " + url);
                    if (utils.isNetworkAvailable()) {
                        calculateTimeAndDistance(url, 1);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Activity.RESULT_CANCELED is 0, so a cancelled search, or one that returns no extras,
        // ends processing here.
        if (resultCode == 0 || intent.getExtras() == null) {
            return;
        } else if (resultCode == 10) {
            status = 10;
            String lattitude =  intent.getStringExtra(constant.KEY_PICKUP_LAT).trim();
            String longitude =   intent.getStringExtra(constant.KEY_PICKUP_LNG).trim();

            center = new LatLng(Double.valueOf(lattitude), Double.valueOf(longitude));
            cameraPosition = new CameraPosition.Builder().target(center).zoom(constant.MAP_ZOOM_LEVEL).build();
            if (mMap != null) {
                mMap.animateCamera(CameraUpdateFactory
                        .newLatLngZoom(new LatLng(Double.parseDouble(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LAT)),
                                Double.parseDouble(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LNG))), constant.MAP_ZOOM_LEVEL));
            }
            tvDropOffPlace.setText(getResources().getBoolean(R.bool.is_to_show_full_address) ?
                    sessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS) :
                    utils.getShortAddress(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS),
                    utils.getDropOffAddressObj(sessionManager, constant)
            ));
            // The optional "intent_data" extra supplies a title for the chosen place; without it
            // the stored drop-off title is cleared.
            if (null != intent.getStringExtra("intent_data") && intent.getStringExtra("intent_data").length() > 0) {
                sessionManager.setStringDetail(constant.KEY_DROPOFF_LOCATION_TITLE, intent.getStringExtra("intent_data"));
                tvDropOffTitle.setText(intent.getStringExtra("intent_data"));
            } else {
                sessionManager.setStringDetail(constant.KEY_DROPOFF_LOCATION_TITLE, "");
            }

            // Marks the pin as a drop-off pin and animates again to the stored drop-off at
            // MAP_ZOOM_LEVEL.
            setDropOffLocation();
        } else if (resultCode == 2) {
            status = 2;
            String lattitude =  intent.getStringExtra(constant.KEY_PICKUP_LAT).trim();
            String longitude =   intent.getStringExtra(constant.KEY_PICKUP_LNG).trim();

            isPickupAvailable = true;
            center = new LatLng(Double.valueOf(lattitude), Double.valueOf(longitude));
            cameraPosition = new CameraPosition.Builder().target(center).zoom(constant.MAP_ZOOM_LEVEL).build();
            if (mMap != null) {
                mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
            }

            if (null != intent.getStringExtra("intent_data") &&
                    intent.getStringExtra("intent_data").length() > 0) {
                tvPickupTitle.setText(intent.getStringExtra("intent_data"));
                sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE, intent.getStringExtra("intent_data"));
            } else {
                // Without a title the row falls back to the generic pickup label and the stored
                // title is cleared.
                tvPickupTitle.setText(getString(R.string.lbl_pick_up_location));
                sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE, "");
            }
            tvPickupPlace.setText(getResources().getBoolean(R.bool.is_to_show_full_address) ?
                    sessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS):
                    utils.getShortAddress(sessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS),
                     utils.getPickupAddressObj(sessionManager, constant)
            ));
            // Re-geocodes the returned point so that the address, city and country in the session
            // come from the Geocoder; the key set written is chosen by isDropoffClick.
            getAddress(center);
        }
    }

    /**
     * Geocoder.getFromLocation is a blocking call, and every caller in this class runs on the main
     * thread. Done is disabled for the duration and re-enabled both on normal exit and when any
     * exception is caught.
     */
    public void getAddress(final LatLng center) {
        disableDone();
        String countryId = sessionManager.getStringDetail(constant.KEY_COUNTRY_ID);
        String local;
        try {
            List<Address> addresses = geocoder.getFromLocation(center.latitude, center.longitude, 1);
            if (addresses != null && addresses.size() > 0) {

                if ((addresses.get(0).getAddressLine(1)) == null) {
                    addressTitle = addresses.get(0).getAddressLine(0);
                    addressLine = addressTitle;
                } else {
                    if ((addresses.get(0).getAddressLine(2)) == null) {
                        addressTitle = addresses.get(0).getAddressLine(0) + ", " +
                                addresses.get(0).getAddressLine(1);
                        addressLine = addressTitle;
                    } else {
                        addressTitle = addresses.get(0).getAddressLine(0) + ", " +
                                addresses.get(0).getAddressLine(1) + ","
                                + addresses.get(0).getAddressLine(2);
                        addressLine = addressTitle;
                    }
                }

                // Kept as strings because takeDropOff trims and stores them as session values.
                lat = "" + center.latitude;
                lng = "" + center.longitude;

                // Only the row being edited shows the new address text.
                if (isDropoffClick) {
                    tvDropOffPlace.setText(getResources().getBoolean(R.bool.is_to_show_full_address)?
                            addressTitle :
                            utils.getShortAddress(addressTitle, addresses.get(0)));
                } else {
                    tvPickupPlace.setText(getResources().getBoolean(R.bool.is_to_show_full_address)?
                            addressTitle :
                            utils.getShortAddress(addressTitle, addresses.get(0)));
                }
                // The pickup title is reset to the default label first; the favourite check below
                // may then restore a favourite's title.
                try {
                    sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE, "");
                    tvPickupTitle.setText(getString(R.string.lbl_pick_up_location));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The sub-admin area is stored as the city and may be null.
                local = addresses.get(0).getSubAdminArea();
                sessionManager.setStringDetail(constant.KEY_CITY, local);

                country = addresses.get(0).getCountryName();
                coutryCode = addresses.get(0).getCountryCode();
                // A null country code or name throws here and lands in the outer catch, which
                // re-enables Done without storing coordinates or moving the map.
                sessionManager.setStringDetail(constant.KEY_COUNTRY_ID, coutryCode.trim());
                sessionManager.setStringDetail(constant.KEY_COUNTRY, country.trim());
                try {
                    // Uses the same 20 m rule as onResume. It runs for either row but always
                    // updates the pickup title and the star.
                    if (favoriteAddressList != null && favoriteAddressList.size() > 0) {
                        for (int i = 0; i < favoriteAddressList.size(); i++) {

                            double mile = utils.calculateDistance(center.latitude,
                                    center.longitude,
                                    Double.parseDouble(favoriteAddressList.get(i).getLatitude()),
                                    Double.parseDouble(favoriteAddressList.get(i).getLongitude()), "K"
                            );
                            if ((mile * 1000) < 20) {
                                sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE, favoriteAddressList.get(i).getTitle());
                                imgFavoriteAddress.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite));
                                imgFavoriteAddress.setTag(true);
                                tvPickupTitle.setText(favoriteAddressList.get(i).getTitle());
                                break;
                            } else {
                                sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE,"");
                                imgFavoriteAddress.setImageDrawable(context.getResources().getDrawable(R.drawable.unfavorite));
                                imgFavoriteAddress.setTag(false);
                                tvPickupTitle.setText(context.getString(R.string.lbl_pick_up_location));
                            }
                        }
                    } else {
                        sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE,"");
                        imgFavoriteAddress.setTag(false);
                        tvPickupTitle.setText(context.getString(R.string.lbl_pick_up_location));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Writes address, coordinates, place id, city and country code under the drop-off
                // keys or the pickup keys; the route step reads both sets later.
                if (isDropoffClick) {
                    sessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS,addressTitle);
                    sessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, String.valueOf(center.latitude));
                    sessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, String.valueOf(center.longitude));
                    sessionManager.setStringDetail(constant.KEY_DROP_OFF_PLACE_ID, placeid);
                    sessionManager.setStringDetail(constant.KEY_CITY, local);
                    sessionManager.setStringDetail(constant.KEY_COUNTRY_ID, coutryCode);
                } else {
                    sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS,addressTitle);
                    sessionManager.setStringDetail(constant.KEY_PICKUP_LAT, String.valueOf(center.latitude));
                    sessionManager.setStringDetail(constant.KEY_PICKUP_LNG, String.valueOf(center.longitude));
                    sessionManager.setStringDetail(constant.KEY_PICKUP_PLACE_ID, placeid);
                    sessionManager.setStringDetail(constant.KEY_CITY, local);
                    sessionManager.setStringDetail(constant.KEY_COUNTRY_ID, coutryCode);
                }

                // Recentres on the resolved point at the current zoom, unless the pickup came from
                // the search screen.
                makeMapUpdate(center);
            }
            enableDone();

        } catch (Exception e) {
            enableDone();
            e.printStackTrace();
        }
    }

    /**
     * Expects a ready map and stored numeric drop-off coordinates; parsing or a null map throws to
     * the caller.
     */
    private void setDropOffLocation() {

        setDropPin();
        mMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(Double.parseDouble(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LAT)),
                        Double.parseDouble(sessionManager.getStringDetail(constant.KEY_DROP_OFF_LNG))), constant.MAP_ZOOM_LEVEL));
        currentMapZoom = constant.MAP_ZOOM_LEVEL;
    }

    /**
     * Same as setDropOffLocation but for the stored pickup and the green pin.
     */
    private void setPickUpLocation() {
        setPickPin();
        mMap.animateCamera(CameraUpdateFactory
                .newLatLngZoom(new LatLng(Double.parseDouble(sessionManager.getStringDetail(constant.KEY_PICKUP_LAT)),
                        Double.parseDouble(sessionManager.getStringDetail(constant.KEY_PICKUP_LNG))), constant.MAP_ZOOM_LEVEL));
        currentMapZoom = constant.MAP_ZOOM_LEVEL;

    }

    private void setDropPin() {
        imgPin.setImageDrawable(getResources().getDrawable(R.drawable.drop_pin_icon));
    }

    private void setPickPin() {
        imgPin.setImageDrawable(getResources().getDrawable(R.drawable.pin_green_icon));
    }

    /**
     * Re-adds both rows in a fixed order, pickup first, then restyles them. The inactive pickup
     * row is faded, pushed 10 dp down, indented 10 dp on each side, and loses its place text and
     * favourite star. The active drop-off row gets full opacity and, from Lollipop on, elevation
     * 8.
     */
    private void setDropOffLayout() {
        llContainer.removeAllViews();
        llContainer.addView(llPickupLocation, 0);
        llContainer.addView(llDropOffLocation, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llPickupLocation.setElevation(0);
        }
        // This alpha is the state that onClick reads to know which row is active.
        llPickupLocation.setAlpha(alpha);
        llPickupLocation.setTranslationY(utils.getDp(10));
        LinearLayout.LayoutParams paramsPickup = (LinearLayout.LayoutParams) llPickupLocation.getLayoutParams();
        paramsPickup.setMarginStart(utils.getDp(10));
        paramsPickup.setMarginEnd(utils.getDp(10));
        llPickupLocation.setLayoutParams(paramsPickup);
        tvPickupPlace.setVisibility(View.GONE);
        imgFavoriteAddress.setVisibility(View.GONE);

        llDropOffLocation.setAlpha(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llDropOffLocation.setElevation(8);
        }
        llDropOffLocation.setTranslationY(0);
        LinearLayout.LayoutParams paramsDropOff = (LinearLayout.LayoutParams) llDropOffLocation.getLayoutParams();
        paramsDropOff.setMarginStart(0);
        paramsDropOff.setMarginEnd(0);
        llDropOffLocation.setLayoutParams(paramsDropOff);
        tvDropOffPlace.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of setDropOffLayout. The pickup row becomes the raised, full-width, fully opaque one
     * with its place text and star visible, while the drop-off row is faded, indented and shifted
     * 10 dp upward.
     */
    private void setPickupLayout() {
        llContainer.removeAllViews();
        llContainer.addView(llPickupLocation, 0);
        llContainer.addView(llDropOffLocation, 1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llPickupLocation.setElevation(8);
        }
        llPickupLocation.setAlpha(1);
        llPickupLocation.setTranslationY(0);
        LinearLayout.LayoutParams paramsPickup = (LinearLayout.LayoutParams) llPickupLocation.getLayoutParams();
        paramsPickup.setMarginStart(0);
        paramsPickup.setMarginEnd(0);
        llPickupLocation.setLayoutParams(paramsPickup);
        tvPickupPlace.setVisibility(View.VISIBLE);

        llDropOffLocation.setAlpha(alpha);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            llDropOffLocation.setElevation(0);
        }
        llDropOffLocation.setTranslationY(utils.getDp(10) * -1);
        LinearLayout.LayoutParams paramsDropOff = (LinearLayout.LayoutParams) llDropOffLocation.getLayoutParams();
        paramsDropOff.setMarginStart(utils.getDp(10));
        paramsDropOff.setMarginEnd(utils.getDp(10));
        llDropOffLocation.setLayoutParams(paramsDropOff);
        tvDropOffPlace.setVisibility(View.GONE);
        imgFavoriteAddress.setVisibility(View.VISIBLE);
    }

    private void takeDropOff() {
        // Runs only after getAddress has resolved a place. While the pickup row is still active,
        // the current address and coordinates are saved as the pickup before the drop-off search
        // opens with request code 10.
        if(addressTitle!=null && addressLine !=null && lat !=null && lng !=null) {
            if (llDropOffLocation.getAlpha() != 1.0F) {
                sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION, addressTitle.trim());
                sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS, addressLine.trim());
                sessionManager.setStringDetail(constant.KEY_PICKUP_LAT, lat.trim());
                sessionManager.setStringDetail(constant.KEY_PICKUP_LNG, lng.trim());
            }

            Intent intent = new Intent(context, SearchDropOffActivity.class);
            intent.putExtra(constant.KEY_DROPOFF, constant.KEY_DROPOFF);
            intent.putExtra("homeActivity", "Home");
            // onActivityResult branches on the result code the search screen returns, not on this
            // request code.
            startActivityForResult(intent, 10);
        }
    }

    private void takePickUp() {
        Intent intent = new Intent(context, SearchPickupActivity.class);
            intent.putExtra(constant.KEY_PICKUP, constant.KEY_PICKUP);
            // The search screen's reply is handled by the result-code 2 branch of
            // onActivityResult.
            startActivityForResult(intent, 2);
            overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    /**
     * Done is the only way forward, so it is re-enabled only after a geocode attempt has finished.
     */
    private void enableDone() {
        tvDone.setEnabled(true);
        tvDone.setClickable(true);
        tvDone.setAlpha(1);
    }

    private void disableDone() {
        tvDone.setEnabled(false);
        tvDone.setClickable(false);
        // A disabled Done is dimmed to 40% opacity as well as being made unclickable.
        tvDone.setAlpha(0.4f);
    }

    /**
     * Geocodes center when it holds a valid latitude and longitude, otherwise falls back to the
     * location field; if neither is usable nothing happens and Done keeps its current state.
     */
    private void callAsync() {
        if (center != null && utils.isValidLatitude(center.latitude) &&
                utils.isValidLongitude(center.longitude)) {
            LatLng latLng = new LatLng(center.latitude, center.longitude);
            getAddress(latLng);
        } else if (location != null) {
            LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
            getAddress(latLng);
        }
    }
    
    /**
     * Runs the HTTP request on the thread-pool executor so that several requests can run at once.
     * The reply is parsed as JSON only to log an error message when one is present.
     */
    private void calculateTimeAndDistance(String url, final int type) {
        CallApiByAsync callApiByAsync = new CallApiByAsync(url, null, null, new ApiCompleteCallback() {
            @Override
            public void onComplete(String result) {
                LogUtil.d(TAG + "<<callGetTimeDistance>>" + result);

                if (result != null) {
                    try {
                        JSONObject jobj = new JSONObject(result);

                        if (jobj.has(constant.KEY_ERROR_MESSAGE)) {
                            LogUtil.e(jobj.getString(constant.KEY_ERROR_MESSAGE));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }
        });
        // executeOnExecutor with THREAD_POOL_EXECUTOR runs the task in parallel instead of on
        // AsyncTask's default serial executor.
        callApiByAsync.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    private void initMap() {
        // Starting zoom for makeMapUpdate before any camera event has reported one.
        currentMapZoom = constant.MAP_ZOOM_LEVEL;
        mapView = findViewById(R.id.mapByLocation);
        // Hidden so the default camera position is not shown before the first location callback
        // reveals the map.
        mapView.setVisibility(View.GONE);
        try {
            mapFragment = (CustomMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapByLocation);

            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap) {

                    mMap = googleMap;
                    // Without a location permission the callback stops after storing mMap, so the
                    // load, camera and my-location settings below are never applied.
                    if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                            && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        return;
                    }
                    mMap.setMyLocationEnabled(true);
                    mMap.getUiSettings().setMyLocationButtonEnabled(false);
                    mMap.getUiSettings().setZoomControlsEnabled(false);
                    mMap.getUiSettings().setCompassEnabled(true);
                    mMap.getUiSettings().setRotateGesturesEnabled(true);
                    mMap.getUiSettings().setZoomGesturesEnabled(true);

                    // Seeds center with the initial camera target so that the camera-change
                    // listener, which only updates a non-null center, starts tracking.
                    center = mMap.getCameraPosition().target;

                    mMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        @Override
                        public void onMapLoaded() {
                            // Geocodes on map load only if the first last-location callback has
                            // not yet finished.
                            if (isFirstTime) {
                                callAsync();
                            }
                        }
                    });

                    mMap.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                        @Override
                        public void onCameraChange(CameraPosition cameraPosition) {
                            // Camera tracking runs only before any search reply; afterwards status
                            // is 2 or 10 and center changes only through drags, button taps or
                            // results.
                            if ((status == 1)) {
                                if (center != null) {
                                    center = mMap.getCameraPosition().target;
                                    currentMapZoom = cameraPosition.zoom;
                                }
                            }
                        }
                    });
                }
            });

            mapFragment.setOnDragListener(new MapWrapperLayout.MapDragListener() {
                @Override
                public void onDrag(MotionEvent motionEvent) {
                    switch (motionEvent.getAction()) {

                        // A new touch cancels the field's pending API task, if one was set, so it
                        // does not finish mid-drag.
                        case MotionEvent.ACTION_DOWN:
                            try {
                                if (callApiByAsync != null) {
                                    callApiByAsync.cancel(true);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;

                        // Drag finished: resolve the address under the new camera target
                        case MotionEvent.ACTION_UP:
                            // Done is disabled at once so the old address cannot be confirmed
                            // during the 1500 ms wait for the camera to settle.
                            disableDone();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The Handler was created on the main thread, so runOnUiThread
                                    // runs this block directly.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            center = mMap.getCameraPosition().target;
                                            callAsync();
                                        }
                                    });

                                }
                            }, 1500);
                            break;

                        default:
                            break;
                    }
                }
            });
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    private void makeMapUpdate(LatLng center) {
        // Skipped once a pickup came from the search screen, and when given no centre. It keeps
        // the user's current zoom rather than forcing MAP_ZOOM_LEVEL.
        if (center != null && !isPickupAvailable) {
            this.center = new LatLng(center.latitude, center.longitude);

            cameraPosition = new CameraPosition.Builder().target(this.center)
                    .zoom(currentMapZoom).build();
            // moveCamera jumps without animation; the call is routed through runOnUiThread so it
            // also holds if the method is ever called from another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mMap.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                }
            });
        }
    }

    private void initDialog() {
        // Builds a non-cancellable dialog whose only button opens the system location settings.
        // The return, under LOCATION_REQUEST_CODE, re-checks the location services.
        locationRequestDialog = new AlertDialog.Builder(context)
                .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                .setTitle(getString(R.string.lbl_alert_name))
                .setMessage(getString(R.string.lbl_location_setting))
                .setPositiveButton(getString(R.string.lbl_setting),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                startActivityForResult(intent, LOCATION_REQUEST_CODE);
                            }
                        }).create();
        locationRequestDialog.setCancelable(false);
    }

    private void checkForLocationEnable() {
        // Asks only when location services are off; when they are on, nothing happens.
        if (!utils.isLocationEnable()) {
            displayLocationSettingsRequest(context);
        }
    }

    private void checkForPermissions() {
        // Both permissions granted leads on to the location-services check; otherwise permission
        // is requested.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        == PackageManager.PERMISSION_GRANTED) {
            checkForLocationEnable();
        } else {
            requestPermissions();
        }
    }

    private void requestPermissions() {
        // The request is made only when both fine and coarse permission are missing, with request
        // code REQUEST_STORAGE, which is 0.
        if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this, new String[]{
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION},
                    REQUEST_STORAGE);
        }
    }

    private void displayLocationSettingsRequest(final Context context) {
        // High-accuracy request with a 60 s interval and a 30 s fastest interval; it is used only
        // to ask the settings client whether current settings satisfy it.
        locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(60000L);
        locationRequest.setFastestInterval(30000L);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        Task<LocationSettingsResponse> result =
                LocationServices.getSettingsClient(this).checkLocationSettings(builder.build());

        // When settings already satisfy the request, a last location is fetched but its callback
        // does nothing with it.
        result.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED) {
                    return;
                }

                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {

                    }


                });
            }
        });

        result.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Only a resolvable failure shows the system dialog. Its result comes back under
                // REQUEST_CHECK_SETTINGS and re-runs checkForLocationEnable; other failures are
                // ignored.
                if (e instanceof ResolvableApiException) {
                    try {
                        ResolvableApiException resolvable = (ResolvableApiException) e;
                        // The cast needs the passed context to be an Activity; the only caller
                        // passes this activity.
                        resolvable.startResolutionForResult((Activity) context,
                                REQUEST_CHECK_SETTINGS);

                    } catch (IntentSender.SendIntentException sendEx) {
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }

    private void saveFavoriteAddress() {
        // Favourites are always built from the stored pickup fields, never the drop-off ones.
        favoriteAddressBean = new FavoriteAddressBean();
        favoriteAddressBean.setCountryCode(sessionManager.getStringDetail(constant.KEY_COUNTRY_ID));
        favoriteAddressBean.setPlaceId(sessionManager.getStringDetail(constant.KEY_PICKUP_PLACE_ID).trim());
        favoriteAddressBean.setDescription(sessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS).trim());
        favoriteAddressBean.setLatitude(sessionManager.getStringDetail(constant.KEY_PICKUP_LAT));
        favoriteAddressBean.setLongitude(sessionManager.getStringDetail(constant.KEY_PICKUP_LNG));
        favoriteAddressBean.setState(sessionManager.getStringDetail(constant.KEY_PICKUP_STATE));
        favoriteAddressBean.setCountryName(sessionManager.getStringDetail(constant.KEY_PICKUP_COUNTRY));
        favoriteAddressBean.setPostalCode(sessionManager.getStringDetail(constant.KEY_PICKUP_POSTAL_CODE));

        // Exactly one radio button is expected to be checked. If none is, the title stays unset
        // and the title comparison below would fail on it.
        if (rbHome.isChecked()) {
            favoriteAddressBean.setTitle(context.getString(R.string.lbl_home));
        } else if (rbWork.isChecked()) {
            favoriteAddressBean.setTitle(context.getString(R.string.lbl_work));
        } else if (rbOther.isChecked()) {
            favoriteAddressBean.setTitle(etFavoriteAddress.getText().toString());
        }

        boolean isBasedOnTitle = false;
        int pos = -1;
        // Titles match case-insensitively, and a match keeps the stored spelling. For example,
        // typing "home" when "Home" exists updates that "Home" entry in place instead of adding a
        // second one.
        for (int i = 0; i < favoriteAddressList.size(); i++) {
            if (favoriteAddressList.get(i).getTitle().equalsIgnoreCase(favoriteAddressBean.getTitle())) {
                favoriteAddressBean.setTitle(favoriteAddressList.get(i).getTitle());
                isBasedOnTitle = true;
                pos = i;
                break;
            }
        }

        // The in-memory list is patched to match the database write, so onResume and getAddress
        // see the new entry before the next reload.
        if (isBasedOnTitle) {
            updateFavoriteAddressToDb(favoriteAddressBean);
            favoriteAddressList.set(pos, favoriteAddressBean);
        } else {
            saveFavoriteAddressToDb(favoriteAddressBean);
            favoriteAddressList.add(favoriteAddressBean);
        }
        // The saved point becomes the current pickup's title, and the star is marked so that a
        // second tap shows the already-saved message.
        sessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_TITLE, favoriteAddressBean.getTitle());
        tvPickupTitle.setText(favoriteAddressBean.getTitle());

        imgFavoriteAddress.setImageDrawable(context.getResources().getDrawable(R.drawable.favorite));
        imgFavoriteAddress.setTag(true);
        llFavoriteAddress.setVisibility(View.GONE);
        imgPin.setVisibility(View.VISIBLE);
    }

    private void initDb() {
        // Uses the application context for the helper; the writable handle stays open for the
        // activity's lifetime and is closed in onDestroy.
        favoriteAddressDBHelper = new FavoriteAddressDBHelper(getApplicationContext());
        dbFavoriteAddress = favoriteAddressDBHelper.getWritableDatabase();
    }


    private boolean updateFavoriteAddressToDb(FavoriteAddressBean favoriteAddressBean) {
        // Returns the helper's result for the update; saveFavoriteAddress does not check it.
        return favoriteAddressDBHelper.updateFavoriteAddress(favoriteAddressBean, dbFavoriteAddress);
    }

    private boolean saveFavoriteAddressToDb(FavoriteAddressBean favoriteAddressBean) {
        // Returns the helper's result for the insert; saveFavoriteAddress does not check it.
        return favoriteAddressDBHelper.insertFavoriteAddress(favoriteAddressBean, dbFavoriteAddress);
    }


    /**
     * Get Hour
     *
     * @return String
     */
    private String getHour() {
        // Starts empty so that the method returns "" if formatting throws.
        String pattern = "", currentTime = "";
        try {
            pattern = "HH:mm";
            // "HH" is the 24-hour clock, so 2:05 pm gives "14:05". The formatter uses the default
            // locale and time zone.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern);
            currentTime = simpleDateFormat.format(new Date());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return currentTime;

    }
}
