package com.milador.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.PolyUtil;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.activity.MainActivity;
import com.milador.bean.Toll;
import com.milador.custom.MyTextView;
import com.milador.database.CarPoolDBHelper;
import com.milador.database.DBHelper;
import com.milador.database.MultipleDestinationDBHelper;
import com.milador.service.SocketLocationUpdate;
import com.milador.socket.Client;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.PermissionResults;
import com.milador.util.RunTimePermission;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.util.List;
import java.util.Locale;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This Fragment is used to show current trip information and current location of driver on map.
 * This will be displayed when driver is on trip as on trip state
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    public Client client;
    private String riderName;
    private SessionManager objSessionManager;
    private boolean isstarttrip;
    private GoogleMap googleMap;

    /**
     * Location of driver
     */
    private Location location;

    private DriverHomeView homeActivityCommunicator;

    private boolean isIssueReported;
    private View onTripView;

    private LinearLayout mLayout;

    /**
     * Request code for the app settings screen
     */
    private int PERMISSION_SETTINGS_MAP;
    private Context context;

    private DBHelper databasehelper;
    private CarPoolDBHelper carPoolDBHelper;
    private SQLiteDatabase dbTrip, dbCarPoolTrip;
    private Constant objConstant, constant;
    private Utils objUtils;
    RunTimePermission runTimePermission;

    /**
     * Toll dataset
     */
    private List<Toll> tolls;
    private TollAdapter tollAdapter;
    private Dialog dialogRiderInfo;
    /**
     * Service is initiate first time or not
     */
    private boolean isInitCalled;
    private BroadcastReceiver tripReceiver;
    private Geocoder geocoder;
    private MultipleDestinationDBHelper multipleDestinationDBHelper;
    private SQLiteDatabase dbDestination;
    /**
     * Polyline for google map direction
     */
    private List<LatLng> route;

    /**
     * Alert dialogs for fake location and route deviation
     */
    private AlertDialog mockLocationDialog, routeDeviateDialog;

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        onTripView = inflater.inflate(R.layout.layout_on_trip, container, false);
        // The host activity must implement DriverHomeView, or this cast throws ClassCastException.
        // The header call on the next line goes through this reference, so it must run after the
        // cast.
        homeActivityCommunicator = (DriverHomeView) getActivity();
        setOnTripHeaderView();
        context = getActivity();
        objConstant = App.getApp().constant;
        registerRxBusReceiver();
        mLayout = onTripView.findViewById(R.id.llMain);
        objUtils = new Utils(context);
        constant = App.getApp().getConstant();
        runTimePermission = new RunTimePermission((Activity) context);
        objSessionManager = App.getApp().getSessionManager();
        databasehelper = new DBHelper(context);
        carPoolDBHelper = new CarPoolDBHelper(context);
        dbTrip = databasehelper.getWritableDatabase();
        dbCarPoolTrip = carPoolDBHelper.getWritableDatabase();
        geocoder = new Geocoder(context, Locale.ENGLISH);
        multipleDestinationDBHelper = new MultipleDestinationDBHelper(context);
        dbDestination = multipleDestinationDBHelper.getWritableDatabase();
        // This dialog cannot be cancelled by the user. It closes only when a later mock-location
        // event reports false.
        mockLocationDialog = objUtils.getAlerDialog().setMessage(getString(R.string.msg_fake_gps_is_on)).setCancelable(false).create();
        LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter("broadcast_location_sender"));
        LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter(constant.KEY_CHANGE_DESTINATION));

        // Network-state and logout broadcasts are received only when the fragment was opened with
        // a KEY_CALLING_ACTIVITY argument.
        if (getArguments() != null && getArguments().containsKey(constant.KEY_CALLING_ACTIVITY)) {
            LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter("NETWORK_STATE_CHANGED"));
            LocalBroadcastManager.getInstance(context).registerReceiver(tripReceiver, new IntentFilter(Constant.LOGOUT_BROADCAST));
        }

        final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mapByLocation);
        mapFragment.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googlemap1) {
                googleMap = googlemap1;
                // Enabling the my-location layer without a location permission throws
                // SecurityException, so permission is checked first.
                if (checkForLocationPermission()) {
                    googleMap.setMyLocationEnabled(true);
                } else {
                    requestPermissions();
                }
                googleMap.setTrafficEnabled(true);
                googleMap.getUiSettings().setMyLocationButtonEnabled(false);
            }
        });
        initLocation();
        return onTripView;
    }

    /**
     * Remove broadcast receiver and service when fragment is destroy
     */
    @Override
    public void onDestroy() {
        // Receivers and the bubble are removed before the fragment's own teardown runs.
        unRegisterReceiver();
        removeAppBubble();
        super.onDestroy();
    }


    @Override
    public void onLocationUpdate(Location location) {
        this.location = location;
        // Map setup, starting the location service and opening the socket client run only on the
        // first location update this fragment receives. Later updates only store the location and
        // check for deviation.
        if (!isInitCalled) {
            isInitCalled = true;
            getMap();
            initControl();
            if (!isMyServiceRunning(SocketLocationUpdate.class)) {
                Intent serviceIntent = new Intent(context, SocketLocationUpdate.class);
                // The flag is set whether or not the service was already running, so an existing
                // instance also sends updates.
                SocketLocationUpdate.updateLocation = true;
                context.startService(serviceIntent);
            } else {
                SocketLocationUpdate.updateLocation = true;
            }
            App.getApp().initLocation();
            // The socket client starts only when the fragment was opened with a
            // KEY_CALLING_ACTIVITY argument. The user id sent is the stored driver id with a "d_"
            // prefix.
            if (getArguments() != null && getArguments().containsKey(constant.KEY_CALLING_ACTIVITY)) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(constant.KEY_TYPE, "econn");
                    jsonObject.put(constant.KEY_USER_ID_, "d_" + objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                client = new Client(context, jsonObject);
                client.execute();
            }
        }
        // The deviation check is skipped for a null location and while no route is set or the
        // route is empty.
        if (location != null) {

            /*
             * Check for Route deviation
             */
            if (route != null && route.size() > 0) {
                LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                // The driver counts as off route when farther than 700 metres from every segment
                // of the route, measured along geodesic segments. Points within that band never
                // trigger the deviation alert.
                boolean polygonRouteContainsPoint = PolyUtil.isLocationOnPath(latLng, route, true, 700.0);
                if (!polygonRouteContainsPoint) {
                    try {
                        // The deviation dialog is built once and reused on later location updates.
                        // If building or showing it throws, the field is reset to null so the next
                        // update builds it again.
                        if (routeDeviateDialog == null) {
                            routeDeviateDialog = objUtils.getAlerDialog().setMessage(getString(R.string.msg_route_deviation)).setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.dismiss();
                                }
                            }).create();
                        }
                        // Location updates arrive repeatedly while off route, so the dialog is
                        // shown only if it is not already visible.
                        if (!routeDeviateDialog.isShowing()) {
                            routeDeviateDialog.show();
                        }
                    } catch (Exception e) {
                        routeDeviateDialog = null;
                        e.printStackTrace();
                    }
                } else {
                    // Coming back within 700 metres of the route dismisses any deviation alert
                    // still on screen.
                    if (routeDeviateDialog != null) {
                        if (routeDeviateDialog.isShowing()) {
                            routeDeviateDialog.dismiss();
                        }
                    }
                }
            }
        }
    }


    /**
     * Check for permission result from user
     *
     * @param requestCode  Request code sent for run time Permissions
     * @param permissions  Permissions
     * @param grantResults Results of requested permission
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Request code 0 is the one used when the Snackbar action asks for the location
        // permissions again.
        if (requestCode == 0) {
            if (PermissionResults.allGranted(grantResults)) {
                // This catches SecurityException and any other failure, such as the map not being
                // ready yet when the result arrives.
                try {
                    googleMap.setMyLocationEnabled(true);
                } catch (SecurityException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // When neither location permission may show a rationale, the system dialog will
                // not appear again. The user is then sent to the app's settings page instead.
                if (!ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.ACCESS_FINE_LOCATION) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale((Activity) context, android.Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    new AlertDialog.Builder(context)
                            .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                            .setTitle(getString(R.string.lbl_app_name))
                            .setMessage(getString(R.string.lbl_grant_permissions) + getString(R.string.lbl_app_name))
                            .setPositiveButton(getString(R.string.lbl_setting), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //Open the specific App Info page:
                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
                                    startActivityForResult(intent, PERMISSION_SETTINGS_MAP);
                                }
                            })
                            .setCancelable(false)
                            .create()
                            .show();
                } else {
                    // Show snack bar for permission
                    Snackbar.make(mLayout, getString(R.string.lbl_storage_access_require),
                            Snackbar.LENGTH_INDEFINITE).setAction(getText(R.string.lbl_ok), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ActivityCompat.requestPermissions((Activity) context, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, 0);
                        }
                    }).show();
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    @Override
    public void retry() {
        checkForPermissions(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // initLocation runs on both start and resume, so returning to the fragment restarts
        // location handling.
        initLocation();
    }

    @Override
    public void onStart() {
        super.onStart();
        initLocation();
    }


    @Override
    public void startLocationProcess() {
        homeActivityCommunicator.startLocationProcess();
    }

    @Override
    public void setDriverStatusView() {

    }

    @Override
    public void setHomeHeaderView() {

    }

    @Override
    public void startLocationUpdates() {
        // Updates are forwarded to the host only when a Google API client instance exists.
        if (getGoogleApiClientInstance() != null) {
            homeActivityCommunicator.startLocationUpdates();
        }
    }

    @Override
    public void stopLocationUpdates() {

    }

    @Override
    public void setOnTripHeaderView() {
        homeActivityCommunicator.setOnTripHeaderView();
    }

    @Override
    public void setCustomerNameText(String name) {
        homeActivityCommunicator.setCustomerNameText(name);
    }

    @Override
    public void performSosAction() {
        getContacts();
    }

    @Override
    public void performCustomerNameAction() {
        dialogRiderInfo = new Dialog(context, R.style.DialogThemeWithTitle);
        dialogRiderInfo.setContentView(R.layout.dialog_trip_info);

        MyTextView tvUserName = dialogRiderInfo.findViewById(R.id.tvUserName);
        // The rider name is read from the header view each time the dialog opens.
        if (getCustomerNameView().getText().toString() != null) {
            riderName = getCustomerNameView().getText().toString();
            tvUserName.setText(riderName);
        }

        MyTextView tvCallRider = dialogRiderInfo.findViewById(R.id.tvCancelTrip);
        LinearLayout llOrganiztationName = dialogRiderInfo.findViewById(R.id.llOrganizationName);
        llOrganiztationName.setVisibility(getResources().getBoolean(R.bool.is_to_show_organization_in_trip_info) ? View.VISIBLE : View.GONE);

        // The call-rider view is hidden once the trip has started and shown before that.
        if (isstarttrip) {
            tvCallRider.setVisibility(View.GONE);
        } else {
            tvCallRider.setVisibility(View.VISIBLE);
        }

        tvCallRider.setOnClickListener(this);

        ImageView imgVCall = dialogRiderInfo.findViewById(R.id.imgCallRider);
        imgVCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                contactRider();
            }
        });

        ImageView ivCls = dialogRiderInfo.findViewById(R.id.imgClose);
        ivCls.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogRiderInfo.dismiss();
            }
        });
        dialogRiderInfo.show();
    }

    @Override
    public void setCustomerNameAccessibility(boolean des) {
        homeActivityCommunicator.setCustomerNameAccessibility(des);
    }

    @Override
    public void setCustomerImage(String url) {
        homeActivityCommunicator.setCustomerImage(url);
    }

    /**
     * Class holds the objects for toll information
     */
    private class TollViewHolder {
        private MyTextView tvTollName, tvTollPrice;
        private CheckBox cbToll;
        private Spinner spCounter;

        public TollViewHolder(View v) {
            tvTollName = v.findViewById(R.id.tvTollName);
            tvTollPrice = v.findViewById(R.id.tvTollPrice);
            cbToll = v.findViewById(R.id.cbToll);
            spCounter = v.findViewById(R.id.spCounter);
            ArrayAdapter<CharSequence> spAdapter = ArrayAdapter.createFromResource(context, R.array.no_of_option, R.layout.row_default_tip);
            spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spCounter.setAdapter(spAdapter);
        }
    }

    /**
     * Class to display toll information for outstation trip
     */
    private class TollAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // tolls must be set before this adapter is attached to a list, or the count lookup
            // fails.
            return tolls.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the Toll at that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View row, ViewGroup parent) {
            // Holder pattern
            TollViewHolder holder = null;
            final TollViewHolder viewHolder;
            if (row == null) {
                LayoutInflater inflater = getLayoutInflater();
                row = inflater.inflate(R.layout.row_toll_item, parent, false);
                // Cache the roots in the holder pattern
                holder = new TollViewHolder(row);
                // Remember our roots
                row.setTag(holder);
            } else {
                holder = (TollViewHolder) row.getTag();
            }
            // The spinner position equals the toll count. A count of zero or below selects the
            // first entry.
            if (tolls.get(position).getCount() > 0) {
                holder.spCounter.setSelection(tolls.get(position).getCount());
            } else {
                holder.spCounter.setSelection(0);
            }

            // Tell our viewHolder about our holder
            viewHolder = holder;
            // Rows are recycled, so the listener is replaced on each bind to act on the row's
            // current position.
            holder.spCounter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    String count = adapterView.getItemAtPosition(i).toString();
                    // Only whole-number entries update the toll. For example, a price of "12.50"
                    // with count 3 gives a total of 37.5. Picking a count also marks the toll as
                    // checked.
                    if (objUtils.isStringAnInt(count)) {
                        double totalTollPrice = Double.parseDouble(tolls.get(position).getTollPrice()) * Double.parseDouble(count);
                        Toll toll = tolls.get(position);
                        toll.setTotalPrice(totalTollPrice);
                        toll.setCount(Integer.parseInt(count));
                        toll.setChecked(true);
                        tolls.set(position, toll);
                        // The redraw re-runs getView, so the updated total and check state show at
                        // once.
                        tollAdapter.notifyDataSetChanged();
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {

                }
            });
            holder.tvTollName.setText(tolls.get(position).getTollName());

            /**
             * Show the toll price, or the total price (price x toll count) once it is set
             */

            String strTollPrice = tolls.get(position).getTotalPrice() > 0 ? getString(R.string.lbl_toll_price) + " " + objSessionManager.getStringDetail(objConstant.KEY_CURRENCY) + String.format(Locale.ENGLISH, "%.2f", tolls.get(position).getTotalPrice()) : getString(R.string.lbl_toll_price) + " " + tolls.get(position).getTollPrice();
            // A positive total is shown with the stored currency and two decimals, e.g. 37.5 as
            // 37.50. Otherwise the raw price string is shown without currency.
            holder.tvTollPrice.setText(strTollPrice);
            holder.cbToll.setChecked(tolls.get(position).isChecked());
            holder.cbToll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Toll t = tolls.get(position);
                    t.setChecked(viewHolder.cbToll.isChecked());
                    tolls.set(position, t);
                    // A toll with no count gets a count of 1. The same object is already in the
                    // list, so setting the count after the list update still takes effect.
                    if (t.getCount() <= 0) {
                        t.setCount(1);
                    }
                    tollAdapter.notifyDataSetChanged();
                }
            });


            return row;
        }
    }

    @Subscribe(tags = {@Tag("message_show_trip_activity")})
    public void showMe(Boolean isShow) {
        // The event value is ignored. Any event on this tag opens MainActivity asking it to show
        // the on-trip screen.
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(constant.KEY_IS_TO_NAVIGATE_ON_TRIP_SCREEN, true);
        startActivity(intent);
    }

    /**
     * Called when there is mock location is reported and user has not rejected the request
     *
     * @param isMockLocation if it is true that it is fake gps
     */
    @Subscribe(tags = {@Tag("message_mock_location")})
    public void processMockLocationAlert(Boolean isMockLocation) {
        if (isMockLocation) {
            // Fake GPS is reported only while isIssueReported is false. The alert itself is shown
            // on every event that reports a mock location.
            if (!isIssueReported) {
                reportFakeGps();
            }
            if (!mockLocationDialog.isShowing()) {
                try {
                    mockLocationDialog.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mockLocationDialog.isShowing()) {
                mockLocationDialog.dismiss();
            }
        }
    }


    @Override
    public void setCustomerNameVisibility(int visivility) {
        homeActivityCommunicator.setCustomerNameVisibility(visivility);
    }

    @Override
    public void showOnTripView(Intent intent) {
    }

    @Override
    public void showRequest(View customerView) {
    }

    public void setMapBounds(Marker myLocationMarker) {
        if (location != null) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // The marker position is included only when both its latitude and longitude are above
            // zero. Otherwise the bounds hold just the driver's location.
            if (myLocationMarker.getPosition() != null && myLocationMarker.getPosition().latitude > 0 && myLocationMarker.getPosition().longitude > 0) {
                builder.include(myLocationMarker.getPosition());
            }
            builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
            LatLngBounds bounds = builder.build();
            // 55 is the padding in pixels kept between the bounds and the map edges.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 55));
            getMap();
        }
    }


    /**
     * Stop location update service
     */
    public boolean stopService(Intent name) {
        LogUtil.e("Location update service call is stopped");
        // Context.stopService returns true only if a matching service was running and has been
        // stopped.
        return context.stopService(name);
    }
}
