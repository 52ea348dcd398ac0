/*
 * Lets the user pick a drop-off destination by searching places, tapping a saved favorite in a
 * footer list, or, in one configuration, tapping a recent place. A search pick is resolved by
 * place id through a geocode request in callGetAddressAPI. That method writes drop-off details to
 * SessionManager, records the place in a history kept to five entries, and then calls
 * callRangeCheckAPI, whose accepted reply sets the result and finishes. In append mode a resolved
 * pick joins destinationList instead, and in change mode, entered through the "intent_data" launch
 * extra, it finishes at once with result 999. Favorites are kept in a SQLite table opened in
 * onCreate and closed in onDestroy, and adding one runs the same geocode request before the
 * insert. Fields such as lat, lng, address, fullAddress and destinationBean carry state from the
 * click handlers into the asynchronous callbacks, so each is set before the call that reads it.
 */
package com.milador.carpool;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.adapter.PlaceListAdapter;
import com.milador.adapter.PlacesAutoCompleteAdapter;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.CallApiByAsync;
import com.milador.bean.FavoriteAddressBean;
import com.milador.bean.LatLngBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
import com.milador.database.FavoriteAddressDBHelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as its own click listener for the toolbar back image and as the item listener for the main
 * search field; both are registered in setToolbar and initControl.
 */
public class SearchDropOffActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpStatus {

    private static final String TAG = "SearchDropOffActivity";
    private Context mContext;
    private Utils objUtils;
    private Constant constant;
    private AutoCompleteTextView mAutocompleteView;
    private PlacesAutoCompleteAdapter mAdapter;
    /**
     * Pending range-check request. Each callRangeCheckAPI replaces it, and onBackPressed cancels
     * it if it has not already been cancelled.
     */
    private Call<SignupBean> call;
    /**
     * Destination latitude and longitude as text, written by the geocode callback or the history
     * click and read by callRangeCheckAPI for dest_lat and dest_lon; they must be set before that
     * call, since it trims them.
     */
    private String lat;
    private String lng;
    /**
     * Short and full drop-off address. The geocode callback sets address to the first
     * comma-separated part of formatted_address and fullAddress to all of it; the range-check
     * success branch writes them to the session only when both, and lat and lng, are non-null.
     */
    private String address;
    private String fullAddress;
    /**
     * Progress overlay shown from the start of either request until its callback runs, while
     * llContent is dimmed to alpha 0.3 over the same span.
     */
    private LinearLayout llProgress;
    private LinearLayout llContent;
    private ListView lvPlaceList;
    private PlaceListAdapter placeListAdapter;
    /**
     * Recent drop-off places as stored by SessionManager. New places are appended at the end and
     * the oldest, at index 0, is dropped past five, so the stored order runs oldest to newest.
     */
    private List<PlaceHistoryBean> placeHistoryBeanArrayList = new ArrayList<>();
    /**
     * Single instance created with the activity; the geocode callback fills it and appends it each
     * time it records a new place in the history.
     */
    private PlaceHistoryBean placeHistoryBean = new PlaceHistoryBean();
    private SessionManager objSessionManager;
    /**
     * Result code for a normal single-destination finish: 10 unless onCreate finds a launch extra
     * naming the calling screen. Change mode uses 999 instead.
     */
    private int resultCode = 10;
    /**
     * When true, the session's drop-off keys are left as they are, the range check takes pickup
     * data from latLngBean, and the result returns the destination's coordinates rather than the
     * session's pickup ones.
     */
    private boolean isFromScheduleRide = false;
    /**
     * Pickup coordinates and place id for the range check, read only when isFromScheduleRide is
     * true.
     */
    private LatLngBean latLngBean = null;
    /**
     * Footer under lvPlaceList holding the favorites list and the add-favorite form. It is
     * attached only when the is_favourite_enable resource is true and is removed when append mode
     * starts.
     */
    private View footerView;
    private AutoCompleteTextView actvFavoriteAddress;
    private EditText etFavoriteDestinationTitle;
    private LinearLayout llFavoriteAddress;
    /**
     * Adapter over favoriteAddressBeanList; it must be notified after each add or delete so the
     * rows match the list.
     */
    private FavoriteAddressAdapter favoriteAddressAdapter;
    private PlacesAutoCompleteAdapter favoriteAutoCompleteAdapter;
    /**
     * In-memory copy of the favorites table, loaded once in initControl. Rows are added here or
     * removed only after the matching database write reports success.
     */
    private List<FavoriteAddressBean> favoriteAddressBeanList;
    private FavoriteAddressDBHelper favoriteAddressDBHelper;
    /**
     * Writable database opened in onCreate before initControl reads from it; its helper is closed
     * in onDestroy.
     */
    private SQLiteDatabase dbFavoriteAddress;
    /**
     * Favorite being added. It is created when Done is tapped with a title, then completed with
     * coordinates, country, state and postal code in the geocode callback before it is inserted.
     */
    private FavoriteAddressBean favoriteAddressBean;
    /**
     * Append mode: picks become destinationBean entries in destinationList rather than a single
     * drop-off. Raised by the launch extra or by the enter-next-destination link.
     */
    private boolean isMultipleAddressEnabled = false;
    /**
     * Change mode, raised only by the launch extra "intent_data": the next pick ends the activity
     * with result 999 and echoes that extra's int value back.
     */
    private boolean isMultipleAddressChange;
    /**
     * Destination entry under construction. The click handlers set its place id and address lines,
     * and its coordinates come from the geocode reply or from the favorite's stored values.
     */
    private PlaceHistoryBean destinationBean;
    /**
     * Destinations chosen in append mode, shown in lvPlaceList through placeListAdapter.
     */
    private ArrayList<PlaceHistoryBean> destinationList = new ArrayList<>();
    private TextView tvAddressCategory;
    private TextView tvDoneMultipleDestination;
    /**
     * Chooses the adapter in initControl: false shows the saved history with its own click
     * handler, true shows destinationList.
     */
    private boolean isMultipleAddressEnabledAtOrganizationLevel;
    /**
     * Item-click listener taken off lvPlaceList by disableViews and put back by enableViews, so
     * list taps are ignored while a request is running.
     */
    private AdapterView.OnItemClickListener placeListListener;

    /**
     * Initialization of controls
     */
    private void initControl() {
        // Runs from onCreate after the favorites database is open and the toolbar is set; the
        // views and flags wired here are what the click handlers and request callbacks read later.
        mContext = this;
        objUtils = new Utils(this);
        constant = App.getApp().getConstant();
        isMultipleAddressEnabledAtOrganizationLevel = true;
        objSessionManager = App.getApp().getSessionManager();
        // The change-mode flags are raised only when the activity was started with extras that
        // include "intent_data" and it is not a scheduled ride.
        if (getIntent().getExtras() != null) {
            if (getIntent().hasExtra("intent_data")) {
                if(!isFromScheduleRide)
                {
                    isMultipleAddressEnabled = true;
                    isMultipleAddressChange = true;
                }
            }
        }

        TextView tvEnterNextDestination = (TextView) findViewById(R.id.tvEnterNextDestination);
        tvDoneMultipleDestination = (TextView) findViewById(R.id.tvDoneMultipleDestination);
        tvAddressCategory = (TextView) findViewById(R.id.tvAddressCategory);
        // The list label reads as favorites or locations depending on the same resource flag that
        // decides whether the favorites footer is shown.
        if(getResources().getBoolean(R.bool.is_favourite_enable)) {
            tvAddressCategory.setText(getString(R.string.lbl_favorite));
        }
        else
        {
            tvAddressCategory.setText(getString(R.string.lbl_location));
        }
        // Switches to append mode at click time. lvPlaceList is assigned further down, but the
        // listener only reads it when tapped, by which point it is set.
        tvEnterNextDestination.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isMultipleAddressEnabled = true;
                tvDoneMultipleDestination.setVisibility(View.VISIBLE);
                tvEnterNextDestination.setVisibility(View.GONE);
                tvAddressCategory.setText(getString(R.string.lbl_destinations));
                // The footer is dropped and a fresh adapter over destinationList is bound, so the
                // list shows only the destinations picked so far and the favorites form is gone.
                lvPlaceList.removeFooterView(footerView);
                lvPlaceList.setAdapter(null);
                placeListAdapter = new PlaceListAdapter(SearchDropOffActivity.this, destinationList);
                lvPlaceList.setAdapter(placeListAdapter);
            }
        });
        ((MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle)).setText(getResources().getString(R.string.lbl_search_destination).toUpperCase());
        findViewById(com.streetcar.partner.R.id.imgLeft).setOnClickListener(this);

        lvPlaceList = (ListView) findViewById(R.id.lvPlaceList);


        // Inflated without a parent, because the footer is attached to the list by addFooterView
        // below.
        footerView = getLayoutInflater().inflate(R.layout.footer_dropoff_list, null);
        TextView tvAddFavoriteAddress = (TextView) footerView.findViewById(R.id.tvAddFavoriteAddress);
        TextView tvDone = (TextView) footerView.findViewById(R.id.tvDone);
        llFavoriteAddress = (LinearLayout) footerView.findViewById(R.id.llFavoriteAddress);
        ListView lvFavoriteAddress = (ListView) footerView.findViewById(R.id.lvFavoriteAddress);

        etFavoriteDestinationTitle = (EditText) footerView.findViewById(R.id.etFavoriteDestinationTitle);

        if(getResources().getBoolean(R.bool.is_favourite_enable)) {
            // In change mode the add-favorite link is hidden, so the destination can be replaced
            // only by a saved favorite or a search.
            if (isMultipleAddressChange) {
                tvAddFavoriteAddress.setVisibility(View.GONE);
            }
            lvFavoriteAddress.setVisibility(View.VISIBLE);
        }
        else
        {
            tvAddFavoriteAddress.setVisibility(View.GONE);
            llFavoriteAddress.setVisibility(View.GONE);
            lvFavoriteAddress.setVisibility(View.GONE);
        }

        tvAddFavoriteAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                llFavoriteAddress.setVisibility(View.VISIBLE);

            }
        });
        // Needs favoriteAddressDBHelper and dbFavoriteAddress, which onCreate sets before calling
        // initControl; if initControl ran earlier, this call would hit a null helper.
        favoriteAddressBeanList = favoriteAddressDBHelper.getAllFavoriteAddress(dbFavoriteAddress);
        favoriteAddressAdapter = new FavoriteAddressAdapter();
        lvFavoriteAddress.setAdapter(favoriteAddressAdapter);
        // Picking a favorite uses its stored coordinates directly, with no geocode request and no
        // range check. The result intent is created only when a pickup is set and the favorite
        // differs from it; otherwise returnIntent stays null and the activity stays open.
        lvFavoriteAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent returnIntent = null;
                // Single-destination path: the favorite's details go to the session, and what the
                // result intent holds depends on whether the country matches.
                if (!isMultipleAddressEnabled) {
                    String placeId = favoriteAddressBeanList.get(position).getPlaceId();

                    if (!isFromScheduleRide) {
                        objSessionManager.setStringDetail(constant.KEY_DROP_OFF_PLACE_ID, placeId);
                    }

                    if (objUtils.isPickupAvailable(objSessionManager)) {
                        // Compares the favorite's stored country short name with KEY_COUNTRY_ID.
                        // On a match, state, country and postal code are written too and the
                        // location extras are always added; otherwise only location and
                        // coordinates are written.
                        if (objSessionManager.getStringDetail(constant.KEY_COUNTRY_ID).equalsIgnoreCase(favoriteAddressBeanList.get(position).getCountryCode())) {
                            String pickupLocation = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS)
                                    .replaceAll(",", "").trim();
                            String favoriteLocation = favoriteAddressBeanList.get(position).getDescription().replaceAll(",", "").trim();
                            if (!(favoriteLocation.equalsIgnoreCase(pickupLocation))) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, favoriteAddressBeanList.get(position).getLatitude());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, favoriteAddressBeanList.get(position).getLongitude());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_STATE, favoriteAddressBeanList.get(position).getState());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_COUNTRY, favoriteAddressBeanList.get(position).getCountryName());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_POSTAL_CODE, favoriteAddressBeanList.get(position).getPostalCode());
                                returnIntent = new Intent();
                                // The favorite's own coordinates travel under the pickup-named
                                // keys, together with its address, place id and country code.
                                returnIntent.putExtra(constant.KEY_PICKUP_LAT, (favoriteAddressBeanList.get(position).getLatitude()));
                                returnIntent.putExtra(constant.KEY_PICKUP_LNG, (favoriteAddressBeanList.get(position).getLongitude()));
                                returnIntent.putExtra(constant.INTENT_ADDRESS, favoriteAddressBeanList.get(position).getDescription());
                                returnIntent.putExtra(constant.INTENT_PLACE_ID, favoriteAddressBeanList.get(position).getPlaceId());
                                returnIntent.putExtra(constant.INTENT_COUNTRY_CODE, favoriteAddressBeanList.get(position).getCountryCode());
                            } else {
                                objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
                            }
                        } else {
                            String pickupLocation = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS)
                                    .replaceAll(",", "").trim();
                            String favoriteLocation = favoriteAddressBeanList.get(position).getDescription().replaceAll(",", "").trim();
                            if (!(favoriteLocation.equalsIgnoreCase(pickupLocation))) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, favoriteAddressBeanList.get(position).getLatitude());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, favoriteAddressBeanList.get(position).getLongitude());
                                returnIntent = new Intent();
                                // the location extras are only passed back for a scheduled ride
                                if (isFromScheduleRide) {
                                    returnIntent.putExtra(constant.KEY_PICKUP_LAT, (favoriteAddressBeanList.get(position).getLatitude()));
                                    returnIntent.putExtra(constant.KEY_PICKUP_LNG, (favoriteAddressBeanList.get(position).getLongitude()));
                                    returnIntent.putExtra(constant.INTENT_ADDRESS, favoriteAddressBeanList.get(position).getDescription());
                                    returnIntent.putExtra(constant.INTENT_PLACE_ID, favoriteAddressBeanList.get(position).getPlaceId());
                                    returnIntent.putExtra(constant.INTENT_COUNTRY_CODE, favoriteAddressBeanList.get(position).getCountryCode());
                                }
                            } else {
                                objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
                            }
                        }
                    }
                } else {
                    String placeId = favoriteAddressBeanList.get(position).getPlaceId();
                    String fullAddress = favoriteAddressBeanList.get(position).getDescription();
                    String address = favoriteAddressBeanList.get(position).getTitle();

                    destinationBean = new PlaceHistoryBean();
                    destinationBean.setPlaceID(placeId);
                    destinationBean.setAddressLine1(address);
                    destinationBean.setAddressLine2(fullAddress);

                    // Same pickup, country and same-place checks as above. Here they only write
                    // session fields and create an empty result intent, which the block after the
                    // branches fills or replaces.
                    if (objUtils.isPickupAvailable(objSessionManager)) {
                        if (objSessionManager.getStringDetail(constant.KEY_COUNTRY_ID).equalsIgnoreCase(favoriteAddressBeanList.get(position).getCountryCode())) {
                            String pickupLocation = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS)
                                    .replaceAll(",", "").trim();
                            String favoriteLocation = favoriteAddressBeanList.get(position).getDescription().replaceAll(",", "").trim();
                            if (!(favoriteLocation.equalsIgnoreCase(pickupLocation))) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, favoriteAddressBeanList.get(position).getLatitude());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, favoriteAddressBeanList.get(position).getLongitude());
                                returnIntent = new Intent();
                            } else {
                                objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
                            }
                        } else {
                            String pickupLocation = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS)
                                    .replaceAll(",", "").trim();
                            String favoriteLocation = favoriteAddressBeanList.get(position).getDescription().replaceAll(",", "").trim();
                            if (!(favoriteLocation.equalsIgnoreCase(pickupLocation))) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, favoriteAddressBeanList.get(position).getDescription());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, favoriteAddressBeanList.get(position).getLatitude());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, favoriteAddressBeanList.get(position).getLongitude());
                                returnIntent = new Intent();
                            } else {
                                objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
                            }
                        }
                    }
                }
                // In change mode the result uses code 999 with the launch index. In append mode
                // the favorite joins the destinations. Otherwise the result carries the favorite's
                // title under "intent_data", with the code chosen in onCreate.
                if (returnIntent != null) {
                    if (isMultipleAddressChange) {
                        returnIntent.putExtra("intent_data", getIntent().getIntExtra("intent_data", -1));
                        setResult(999, returnIntent);
                        finish();
                    } else if (isMultipleAddressEnabled) {
                        // Coordinates are parsed back from the text the favorite was saved with;
                        // favorites added by this activity store them as the string form of a
                        // double, so they parse back to the same values.
                        destinationBean.setLatitude(Double.parseDouble(favoriteAddressBeanList.get(position).getLatitude()));
                        destinationBean.setLongitude(Double.parseDouble(favoriteAddressBeanList.get(position).getLongitude()));
                        destinationList.add(destinationBean);
                        placeListAdapter.notifyDataSetChanged();
                    } else {
                        // Plain single-destination result: the favorite's title rides under
                        // "intent_data" beside the location extras put in above.
                        returnIntent.putExtra("intent_data", favoriteAddressBeanList.get(position).getTitle());
                        setResult(resultCode, returnIntent);
                        finish();
                    }
                }
                // The keyboard is hidden on every favorite tap, whether or not a result was
                // produced.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAutocompleteView.getWindowToken(), 0);
            }
        });
        actvFavoriteAddress = (AutoCompleteTextView) footerView.findViewById(R.id.actvFavoriteAddress);

        actvFavoriteAddress.setHint(R.string.lbl_search_dropOff);
        // Adding the adapter object to the autocomplete AutoComplete View
        favoriteAutoCompleteAdapter = new PlacesAutoCompleteAdapter(mContext, R.layout.list_item);
        // A separate autocomplete adapter serves the add-favorite field, so its suggestions and
        // indexes are independent of the main search field.
        actvFavoriteAddress.setAdapter(favoriteAutoCompleteAdapter);
        actvFavoriteAddress.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
                // Getting the item position and by which we will get the other data associated with the item.
                String selection = (String) adapterView.getItemAtPosition(index);
                favoriteAutoCompleteAdapter.getTitle(index);
                final String desc = favoriteAutoCompleteAdapter.getDescription(index);
                // Moves the cursor to the end of the chosen suggestion text.
                actvFavoriteAddress.setSelection(selection.length());
                final String placeId = favoriteAutoCompleteAdapter.getPlaceId(index);
                // Done is rebound on each suggestion pick, so it saves the suggestion picked last,
                // with the title as typed at the moment Done is tapped.
                tvDone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // An empty title blocks the save and shows an error on the title field.
                        if (etFavoriteDestinationTitle.getText().toString().length() > 0) {

                            favoriteAddressBean = new FavoriteAddressBean(placeId, etFavoriteDestinationTitle.getText().toString(), desc);
                            // Goes through the geocode request with isFavoriteAddress true and
                            // isMultipleAddress false, which lands in the branch that completes
                            // and inserts favoriteAddressBean.
                            callGetAddressAPI(placeId, true, false, "");
                        } else {
                            etFavoriteDestinationTitle.setError(getString(R.string.error_enter_title));
                        }
                    }
                });
                // mAutocompleteView is assigned later in initControl, but before any suggestion
                // can be picked, so it is set when this runs.
                InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mAutocompleteView.getWindowToken(), 0);
            }
        });

        if(getResources().getBoolean(R.bool.is_favourite_enable)) {
            // Added only when favorites are enabled; with the flag off the footer views exist but
            // are not shown.
            lvPlaceList.addFooterView(footerView);
        }


        // History view: used when the organization-level flag is off, favorites are disabled and
        // stored history exists. Any other case under this flag leaves the list without an
        // adapter.
        if(!isMultipleAddressEnabledAtOrganizationLevel)
        {
            if(objSessionManager.getStringArrayPref(SearchDropOffActivity.this)!=null&&!(getResources().getBoolean(R.bool.is_favourite_enable)))
            {
                placeHistoryBeanArrayList = objSessionManager.getStringArrayPref(SearchDropOffActivity.this);
                if (placeHistoryBeanArrayList != null) {
                    // History is stored oldest first, so it is reversed for display: stored [A, B,
                    // C] is shown C, B, A, newest on top. The click handler indexes this reversed
                    // list, so positions match the rows.
                    Collections.reverse(placeHistoryBeanArrayList);
                    placeListAdapter = new PlaceListAdapter(SearchDropOffActivity.this, placeHistoryBeanArrayList);
                    lvPlaceList.setAdapter(placeListAdapter);
                    lvPlaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // A history tap reuses the stored coordinates and skips the geocode
                            // request; the same comma-stripped, case-insensitive comparison
                            // rejects a place equal to the pickup.
                            String pickupLocation = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS)
                                    .replaceAll(",", "").trim();
                            // fullAddress is a field because the range-check success branch reads
                            // it later. address is not set here, so it keeps any earlier value.
                            fullAddress = placeHistoryBeanArrayList.get(position).getAddressLine2();

                            String dropLocation = fullAddress.replaceAll(",", "").trim();
                            if (!dropLocation.equalsIgnoreCase(pickupLocation)) {
                                if (!isFromScheduleRide) {
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, placeHistoryBeanArrayList.get(position).getAddressLine1());
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, placeHistoryBeanArrayList.get(position).getAddressLine2());
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, placeHistoryBeanArrayList.get(position).getLatitude().toString());
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, placeHistoryBeanArrayList.get(position).getLongitude().toString());
                                }
                                // lat and lng must be set before callRangeCheckAPI, which sends
                                // them as dest_lat and dest_lon.
                                lat = placeHistoryBeanArrayList.get(position).getLatitude().toString();
                                lng = placeHistoryBeanArrayList.get(position).getLongitude().toString();

                                if (!isFromScheduleRide)
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_PLACE_ID, placeHistoryBeanArrayList.get(position).getPlaceID());

                                // Outside a scheduled ride, pickup and drop-off must both be in
                                // the session and the network must be up. A failed check returns
                                // silently and leaves the screen as it is.
                                if (!isFromScheduleRide) {
                                    if (objUtils.isPickupAvailable(objSessionManager) && objUtils.isDropOffAvailable(objSessionManager)) {
                                        if (objUtils.isNetworkAvailable()) {
                                        } else {
                                            return;
                                        }
                                    } else {
                                        LogUtil.d("SearchDropOffActivityData not available");
                                        return;
                                    }
                                } else {
                                    if (objUtils.isNetworkAvailable()) {
                                    } else {
                                        return;
                                    }
                                }

                                // Range check with an empty title, so "intent_data" in the result
                                // will be empty.
                                callRangeCheckAPI(placeHistoryBeanArrayList.get(position).getPlaceID(), "");
                            } else {
                                objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
                            }
                        }
                    });
                } else {
                    lvPlaceList.setAdapter(null);
                }
            }
            else {
                lvPlaceList.setAdapter(null);
            }
        }
        else {
            // Destination view: lvPlaceList shows destinationList, empty at start, which the
            // append-mode pick handlers fill.
            placeListAdapter = new PlaceListAdapter(SearchDropOffActivity.this, destinationList);
            lvPlaceList.setAdapter(placeListAdapter);


        }

        mAutocompleteView = (AutoCompleteTextView)
                findViewById(R.id.autocomplete_places);

        mAutocompleteView.setHint(R.string.lbl_search_dropOff);


        // Adding the adapter object to the autocomplete AutoComplete View
        mAdapter = new PlacesAutoCompleteAdapter(mContext, R.layout.list_item);
        // The main field reports picks to this activity's onItemClick.
        mAutocompleteView.setAdapter(mAdapter);
        // Setting the item click listener for the AutoComplete View
        mAutocompleteView.setOnItemClickListener(this);
    }

    /**
     * Returns the helper's insert result; callers add to favoriteAddressBeanList only on true,
     * keeping the list in step with the table.
     */
    private boolean saveFavoriteAddressToDb(FavoriteAddressBean favoriteAddressBean) {
        return favoriteAddressDBHelper.insertFavoriteAddress(favoriteAddressBean, dbFavoriteAddress);
    }

    /**
     * Returns the helper's delete result; the row is removed from the list only on true.
     */
    private boolean deleteFavoriteAddressToDb(FavoriteAddressBean favoriteAddressBean) {
        return favoriteAddressDBHelper.deleteFavoriteAddress(favoriteAddressBean, dbFavoriteAddress);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.streetcar.partner.R.id.imgLeft) {
            // The toolbar back image behaves like the system back key.
            onBackPressed();
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale before the activity is built, so resources
        // load in the chosen language.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        try {
            // Cancels a range check still in flight; the isCanceled check avoids cancelling the
            // same call twice.
            if (call != null && !call.isCanceled()) {
                call.cancel();
            }
            // Any exception thrown in this block is printed rather than passed on.
            objUtils.hideSoftKeyboard(this);
            finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the helper that onCreate opened the database from, before the activity is torn
        // down.
        favoriteAddressDBHelper.close();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first: llProgress and llContent are looked up next, and both
        // request callbacks use them.
        setContentView(R.layout.activity_search_address);
        llProgress = (LinearLayout) findViewById(com.streetcar.partner.R.id.llProgress);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        // The database is opened before initControl, which reads all favorites from it.
        favoriteAddressDBHelper = new FavoriteAddressDBHelper(getApplicationContext());
        dbFavoriteAddress = favoriteAddressDBHelper.getWritableDatabase();
        Bundle bundle = getIntent().getExtras();
        // Launch extras pick the result code: "confirmationActivity" gives 11,
        // "liveTrackingActivity" gives 100, and neither leaves 10. If both are present, the first
        // check wins and gives 11.
        if (bundle != null) {
            if (bundle.containsKey("confirmationActivity")) {
                resultCode = 11;
            } else if (bundle.containsKey("liveTrackingActivity")) {
                resultCode = 100;
            }
        }
        // Toolbar first, then initControl, which reads the launch extras and wires the remaining
        // views.
        setToolbar();

        initControl();
    }

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Main search pick. Single-destination mode records the place id and resolves it through
        // the geocode request; append or change mode first builds destinationBean from the
        // suggestion's title and description.
        if (!isMultipleAddressEnabled) {
            String selection = (String) adapterView.getItemAtPosition(position);
            mAutocompleteView.setSelection(selection.length());
            String placeId = mAdapter.getPlaceId(position);
            if (!isFromScheduleRide) {
                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_PLACE_ID, placeId);

            }
            // With no network nothing is requested; only the keyboard is hidden below.
            if (objUtils.isNetworkAvailable()) {
                callGetAddressAPI(placeId, false, false, "");
            }
        } else {
            final String selection = (String) adapterView.getItemAtPosition(position);
            String address = mAdapter.getTitle(position);
            String fullAddress = mAdapter.getDescription(position);
            mAutocompleteView.setSelection(selection.length());
            String placeId = mAdapter.getPlaceId(position);

            destinationBean = new PlaceHistoryBean();
            destinationBean.setPlaceID(placeId);
            destinationBean.setAddressLine1(address);
            destinationBean.setAddressLine2(fullAddress);
            // isFavoriteAddress is passed as true here, so the geocode request only dims the
            // content instead of calling disableViews, and the reply is handled in the destination
            // part of the UI-thread branch.
            callGetAddressAPI(placeId, true, true, "");

        }
        // Hides the keyboard after either path.
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mAutocompleteView.getWindowToken(), 0);
    }

    /**
     * List adapter for the favorites footer list. Only getCount and getView carry data; the click
     * handlers read favoriteAddressBeanList by position instead of using getItem or getItemId.
     */
    private class FavoriteAddressAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return favoriteAddressBeanList.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        /**
         * Reuses recycled rows through a ViewHolder stored as the view's tag, so the child views
         * are looked up only when a row is first inflated.
         */
        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_favorite_address, viewGroup, false);
                vh = new ViewHolder(view);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }

            vh.tvLocationTitle.setText(favoriteAddressBeanList.get(position).getTitle());
            vh.tvLocationName.setText(favoriteAddressBeanList.get(position).getDescription());
            final ViewHolder finalViewHolder = vh;
            // A new delete listener is set on every bind, so a recycled row's menu acts on the
            // position it currently shows.
            vh.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PopupMenu popup = new PopupMenu(SearchDropOffActivity.this, finalViewHolder.ivDelete);
                    //Inflating the Popup using xml file
                    popup.inflate(R.menu.menu_favorite_address);

                    //registering popup with OnMenuItemClickListener
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.itmDelete:
                                    // The row leaves the list only after the database delete
                                    // succeeds; a failed delete leaves both unchanged.
                                    if (deleteFavoriteAddressToDb(favoriteAddressBeanList.get(position))) {
                                        favoriteAddressBeanList.remove(position);
                                        favoriteAddressAdapter.notifyDataSetChanged();
                                    }
                                    break;
                            }
                            // Returns false for every menu item, so the click is reported as not
                            // consumed.
                            return false;
                        }
                    });

                    popup.show();
                }
            });
            // The icon is chosen by exact, case-sensitive equality with the localized home and
            // work labels; any other title gets the heart icon.
            if (favoriteAddressBeanList.get(position).getTitle().equals(getString(R.string.lbl_home))) {
                vh.imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.home));
            } else if (favoriteAddressBeanList.get(position).getTitle().equals(getString(R.string.lbl_work))) {
                vh.imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.work));
            } else {
                vh.imgTitle.setImageDrawable(getResources().getDrawable(R.drawable.heart));
            }
            return view;
        }
    }

    /**
     * Holds the four row views so getView can rebind recycled rows without looking them up again.
     */
    private class ViewHolder {

        private TextView tvLocationTitle;
        private TextView tvLocationName;
        private ImageView ivDelete;
        private ImageView imgTitle;

        public ViewHolder(View view) {
            tvLocationTitle = (TextView) view.findViewById(R.id.tvLocationTitle);
            tvLocationName = (TextView) view.findViewById(R.id.tvLocationName);
            ivDelete = (ImageView) view.findViewById(R.id.ivDelete);
            imgTitle = (ImageView) view.findViewById(R.id.imgTitle);
        }
    }

    /**
     * Resolves a place id to coordinates and address parts with a geocode request. With
     * isFavoriteAddress false it runs the drop-off path, which ends in callRangeCheckAPI; with it
     * true it runs the UI-thread branch, which updates destinations when isMultipleAddress is true
     * or saves a favorite when false. title is passed on to the range check.
     */
    private void callGetAddressAPI(final String placeId, final boolean isFavoriteAddress, final boolean isMultipleAddress, final String title) {
        // Only the drop-off path blocks the search field and list taps; the favorite and
        // destination paths just dim the content.
        if (!isFavoriteAddress) {
            disableViews();
        } else {
            llContent.setAlpha(0.3f);

        }
        // The progress overlay stays up until onComplete runs.
        llProgress.setVisibility(View.VISIBLE);
        // The base address can be overridden with the milador.google.url system property, and the
        // place id and the API_KEY string resource are appended as query parameters. The request
        // runs on the thread-pool executor, so several requests may run at once.
        new CallApiByAsync(System.getProperty("milador.google.url", "https://maps.google.com") + "/maps/api/geocode/json?place_id=" + placeId + "&key=" + getResources().getString(R.string.API_KEY) + "&sensor=false",
                null,
                null,
                new ApiCompleteCallback() {
                    @Override
                    public void onComplete(final String returnString) {
                        // The screen is restored before the reply is parsed, so every outcome
                        // below starts with the progress hidden and, on the drop-off path, input
                        // enabled again.
                        llProgress.setVisibility(View.GONE);
                        llContent.setAlpha(1);
                        if (!isFavoriteAddress) {
                            enableViews();
                        }
                        LogUtil.d("SearchDropOffActivity<<callGetAddressAPI>>" + returnString);
                        // When the reply is null, the only effect is that the progress indicator
                        // is hidden and the controls are restored.
                        if (returnString != null) {
                            try {
                                // A reply that is not a JSON object throws here and is handled by
                                // the catch at the end.
                                final JSONObject jsonObj = new JSONObject(returnString);
                                if (!isFavoriteAddress) {
                                    // Only the first result is read. A reply with no results
                                    // throws here, and the exception is caught below, where the
                                    // user is told.
                                    lat = "" + ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat");
                                    lng = "" + ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng");
                                    String address1 = "" + ((JSONArray) jsonObj.get("results")).getJSONObject(0).getString("formatted_address");
                                    // The short address is the first comma-separated part: "12
                                    // Main St, Springfield, USA" gives address "12 Main St" and
                                    // fullAddress the whole string.
                                    String[] parts = address1.split(",");
                                    LogUtil.d("SearchDropOffActivity<<callGetAddressAPI>>" + lat+lng+address1+placeId);
                                    address = parts[0].trim();
                                    fullAddress = address1.trim();
                                    // Same-place test as in the favorite and history handlers:
                                    // commas removed, outer spaces trimmed, compared ignoring
                                    // case.
                                    String pickupLocation = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS)
                                            .replaceAll(",", "").trim();
                                    String dropLocation = fullAddress.replaceAll(",", "").trim();

                                    String city = "";
                                    String state = "";
                                    String postalCode = "";
                                    String countryCode = "";
                                    // The types of each component are scanned. Level-2 area goes
                                    // to city, level-1 to state, country to the country name plus
                                    // a short-name code, postal code to postal code. Each match is
                                    // written to the session at once, before the same-place and
                                    // country checks, so a rejected place still leaves these
                                    // values in the session.
                                    JSONArray results = jsonObj.getJSONArray(constant.KEY_RESULTS);
                                    if (results.length() > 0) {
                                        JSONArray address_components = results.getJSONObject(0).getJSONArray(constant.KEY_ADDRESS_COMPONENTS);
                                        //iterate the address_components array to find the type and values
                                        for (int j = 0; j < address_components.length(); j++) {
                                            JSONObject address_component = address_components.getJSONObject(j);
                                            JSONArray type = address_component.getJSONArray(constant.KEY_TYPES);
                                            for (int k = 0; k < type.length(); k++) {
                                                if (type.getString(k).equals(constant.KEY_ADMINISTRATIVE_AREA_LEVEL_2)) {
                                                    city = address_component.getString(constant.KEY_LONG_NAME);
                                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_CITY, city);
                                                }
                                                if (type.getString(k).equals(constant.KEY_ADMINISTRATIVE_AREA_LEVEL_1)) {
                                                    state = address_component.getString(constant.KEY_LONG_NAME);
                                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_STATE, state);
                                                }
                                                if (type.getString(k).equals(constant.KEY_COUNTRY)) {
                                                    String countryName = address_component.getString(constant.KEY_LONG_NAME);
                                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_COUNTRY, countryName);
                                                    // The short name is kept in countryCode for the
                                                    // comparison with KEY_COUNTRY_ID below; it stays
                                                    // empty if no country component appears.
                                                    countryCode = address_component.getString(constant.KEY_SHORT_NAME);
                                                }
                                                if (type.getString(k).equals(constant.KEY_POSTAL_CODE)) {
                                                    postalCode = address_component.getString(constant.KEY_LONG_NAME);
                                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_POSTAL_CODE, postalCode);
                                                }
                                            }
                                        }

                                    }

                                    // A place matching the pickup address stops here with a
                                    // message, and no history entry or range check follows.
                                    if (!dropLocation.equalsIgnoreCase(pickupLocation)) {
                                        // The two branches below differ only in how they order the
                                        // pickup and network checks; both record the place in
                                        // history and run the range check.
                                        if (objSessionManager.getStringDetail(constant.KEY_COUNTRY_ID).equalsIgnoreCase(countryCode)) {
                                            // aBoolean ends false when any stored entry has the
                                            // same place id, compared ignoring case, so a place is
                                            // recorded only once.
                                            Boolean aBoolean = true;
                                            if (objSessionManager.getStringArrayPref(SearchDropOffActivity.this) != null) {
                                                // When no stored history exists,
                                                // placeHistoryBeanArrayList keeps the list it
                                                // already held, which is empty at start.
                                                placeHistoryBeanArrayList = objSessionManager.getStringArrayPref(SearchDropOffActivity.this);
                                                if (placeHistoryBeanArrayList != null && placeHistoryBeanArrayList.size() > 0) {
                                                    for (int i = 0; i < placeHistoryBeanArrayList.size(); i++) {
                                                        if (placeHistoryBeanArrayList.get(i).getPlaceID().equalsIgnoreCase(placeId)) {
                                                            aBoolean = false;
                                                        }
                                                    }
                                                }
                                            }
                                            if (aBoolean != false && placeHistoryBeanArrayList != null) {
                                                // Keeps the history at five: with five or more
                                                // entries the oldest, at index 0, is dropped before
                                                // appending. Stored [A, B, C, D, E] plus F gives [B,
                                                // C, D, E, F].
                                                if (placeHistoryBeanArrayList.size() >= 5) {
                                                    placeHistoryBeanArrayList.remove(0);
                                                    placeHistoryBean.setPlaceID(placeId);
                                                    placeHistoryBean.setAddressLine1(parts[0].trim());
                                                    placeHistoryBean.setAddressLine2(address1.trim());
                                                    placeHistoryBean.setLatitude(Double.parseDouble(lat));
                                                    placeHistoryBean.setLongitude(Double.parseDouble(lng));
                                                    placeHistoryBeanArrayList.add(placeHistoryBean);
                                                    // The history is saved to the session only outside a
                                                    // scheduled ride.
                                                    if (!isFromScheduleRide) {
                                                        objSessionManager.setStringArrayPref(SearchDropOffActivity.this, placeHistoryBeanArrayList);
                                                    }
                                                } else {
                                                    placeHistoryBean.setPlaceID(placeId);
                                                    placeHistoryBean.setAddressLine1(parts[0].trim());
                                                    placeHistoryBean.setAddressLine2(address1.trim());
                                                    placeHistoryBean.setLatitude(Double.parseDouble(lat));
                                                    placeHistoryBean.setLongitude(Double.parseDouble(lng));
                                                    placeHistoryBeanArrayList.add(placeHistoryBean);
                                                    if (!isFromScheduleRide) {
                                                        objSessionManager.setStringArrayPref(SearchDropOffActivity.this, placeHistoryBeanArrayList);
                                                    }
                                                }
                                            }
                                            // A scheduled ride needs only the network; otherwise a
                                            // pickup must be set as well. Either failure returns
                                            // without a range check and without a message.
                                            if (isFromScheduleRide) {
                                                if (objUtils.isNetworkAvailable()) {
                                                } else {
                                                    return;
                                                }
                                            } else {
                                                if (objUtils.isPickupAvailable(objSessionManager) && address1 != null) {
                                                    if (objUtils.isNetworkAvailable()) {
                                                    } else {
                                                        return;
                                                    }
                                                } else {
                                                    LogUtil.d("SearchDropOffActivityData not available");
                                                    return;
                                                }
                                            }
                                            // range check api
                                            callRangeCheckAPI(placeId, title);
                                        } else {
                                            // Country differs from KEY_COUNTRY_ID: same history
                                            // update as in the branch above.
                                            Boolean aBoolean = true;
                                            if (objSessionManager.getStringArrayPref(SearchDropOffActivity.this) != null) {
                                                placeHistoryBeanArrayList = objSessionManager.getStringArrayPref(SearchDropOffActivity.this);
                                                if (placeHistoryBeanArrayList != null && placeHistoryBeanArrayList.size() > 0) {
                                                    for (int i = 0; i < placeHistoryBeanArrayList.size(); i++) {
                                                        if (placeHistoryBeanArrayList.get(i).getPlaceID().equalsIgnoreCase(placeId)) {
                                                            aBoolean = false;
                                                        }
                                                    }
                                                }
                                            }
                                            if (aBoolean != false && placeHistoryBeanArrayList != null) {
                                                if (placeHistoryBeanArrayList.size() >= 5) {
                                                    placeHistoryBeanArrayList.remove(0);
                                                    placeHistoryBean.setPlaceID(placeId);
                                                    placeHistoryBean.setAddressLine1(parts[0].trim());
                                                    placeHistoryBean.setAddressLine2(address1.trim());
                                                    placeHistoryBean.setLatitude(Double.parseDouble(lat));
                                                    placeHistoryBean.setLongitude(Double.parseDouble(lng));
                                                    placeHistoryBeanArrayList.add(placeHistoryBean);
                                                    if (!isFromScheduleRide) {
                                                        objSessionManager.setStringArrayPref(SearchDropOffActivity.this, placeHistoryBeanArrayList);
                                                    }
                                                } else {
                                                    placeHistoryBean.setPlaceID(placeId);
                                                    placeHistoryBean.setAddressLine1(parts[0].trim());
                                                    placeHistoryBean.setAddressLine2(address1.trim());
                                                    placeHistoryBean.setLatitude(Double.parseDouble(lat));
                                                    placeHistoryBean.setLongitude(Double.parseDouble(lng));
                                                    placeHistoryBeanArrayList.add(placeHistoryBean);
                                                    if (!isFromScheduleRide) {
                                                        objSessionManager.setStringArrayPref(SearchDropOffActivity.this, placeHistoryBeanArrayList);
                                                    }
                                                }
                                            }
                                            if (isFromScheduleRide) {
                                                if (objUtils.isNetworkAvailable()) {

                                                } else {
                                                    return;
                                                }
                                            } else {
                                                // Pickup check first, then network, each returning
                                                // silently; the outcome matches the branch above.
                                                if (objUtils.isPickupAvailable(objSessionManager) && address1 != null) {

                                                } else {
                                                    LogUtil.d("SearchDropOffActivityData not available");
                                                    return;
                                                }
                                                if (objUtils.isNetworkAvailable()) {
                                                } else {
                                                    return;
                                                }
                                            }

                                            // range check api
                                            callRangeCheckAPI(placeId, title);
                                        }

                                    } else {
                                        objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
                                    }
                                } else {
                                    // Favorite and destination replies are applied through
                                    // runOnUiThread, which posts the view and adapter changes to
                                    // the main thread.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // isMultipleAddress is true only for picks from the
                                                // main field in append or change mode; the
                                                // add-favorite Done button passes false.
                                                if (isMultipleAddress) {
                                                    if (isMultipleAddressChange) {
                                                        // Change mode: the entry gets the first result's
                                                        // coordinates, the field is cleared, and the
                                                        // activity ends with 999 and the launch extra's int
                                                        // under "intent_data", or -1 if that extra is
                                                        // absent.
                                                        destinationBean.setLatitude(((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                                                        destinationBean.setLongitude(((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                                                        mAutocompleteView.setText("");
                                                        Intent returnIntent = new Intent();

                                                        returnIntent.putExtra("intent_data", getIntent().getIntExtra("intent_data", -1));

                                                        setResult(999, returnIntent);
                                                        finish();
                                                    } else {
                                                        // Append mode: the entry gets its coordinates and
                                                        // joins destinationList, and the field is cleared
                                                        // for the next stop.
                                                        destinationBean.setLatitude(((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                                                        destinationBean.setLongitude(((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                                                        mAutocompleteView.setText("");
                                                        destinationList.add(destinationBean);
                                                        placeListAdapter.notifyDataSetChanged();
                                                    }
                                                } else {


                                                    // Coordinates are stored as the text form of the
                                                    // doubles; the favorite click handler parses them
                                                    // back with Double.parseDouble.
                                                    favoriteAddressBean.setLatitude("" + ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lat"));
                                                    favoriteAddressBean.setLongitude("" + ((JSONArray) jsonObj.get("results")).getJSONObject(0).getJSONObject("geometry").getJSONObject("location").getDouble("lng"));
                                                    JSONArray results = jsonObj.getJSONArray(constant.KEY_RESULTS).getJSONObject(0).getJSONArray(constant.KEY_ADDRESS_COMPONENTS);
                                                    // State and postal code default to empty text, so
                                                    // they are set even when the reply has no such
                                                    // component.
                                                    favoriteAddressBean.setState("");
                                                    favoriteAddressBean.setPostalCode("");
                                                    //iterate the address_components array to find the type and values
                                                    for (int j = 0; j < results.length(); j++) {
                                                        JSONObject address_component = results.getJSONObject(j);
                                                        JSONArray type = address_component.getJSONArray(constant.KEY_TYPES);
                                                        for (int k = 0; k < type.length(); k++) {
                                                            // The country's short name is stored as the
                                                            // favorite's country code. It is compared with
                                                            // KEY_COUNTRY_ID when the favorite is picked. The
                                                            // table needs the country name, state and postal
                                                            // code too; the last two stay empty when absent.
                                                            if (type.getString(k).equals(constant.KEY_COUNTRY)) {
                                                                favoriteAddressBean.setCountryCode(address_component.getString(constant.KEY_SHORT_NAME));
                                                                favoriteAddressBean.setCountryName(address_component.getString(constant.KEY_LONG_NAME));
                                                            } else if (type.getString(k).equals(constant.KEY_ADMINISTRATIVE_AREA_LEVEL_1)) {
                                                                favoriteAddressBean.setState(address_component.getString(constant.KEY_LONG_NAME));
                                                            } else if (type.getString(k).equals(constant.KEY_POSTAL_CODE)) {
                                                                favoriteAddressBean.setPostalCode(address_component.getString(constant.KEY_LONG_NAME));
                                                            }
                                                        }
                                                    }

                                                    // Only a successful insert clears and hides the form
                                                    // and adds the favorite to the list.
                                                    if (saveFavoriteAddressToDb(favoriteAddressBean)) {
                                                        actvFavoriteAddress.setText("");
                                                        llFavoriteAddress.setVisibility(View.GONE);
                                                        favoriteAddressBeanList.add(favoriteAddressBean);
                                                        favoriteAddressAdapter.notifyDataSetChanged();
                                                    }
                                                }
                                            } catch (Exception e) {
                                                // A parse failure in this runnable is only printed:
                                                // the form stays open and no message is shown.
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }

                            } catch (Exception e) {
                                // Any parse failure on the drop-off path, including a reply with
                                // an empty results array, ends here with the server-unreachable
                                // message.
                                e.printStackTrace();
                                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
                            }
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Undoes disableViews: full opacity, the field enabled, and the saved list listener put back.
     */
    private void enableViews() {
        llContent.setAlpha(1f);
        mAutocompleteView.setEnabled(true);
        lvPlaceList.setOnItemClickListener(placeListListener);
    }

    private void disableViews() {
        llContent.setAlpha(0.3f);
        mAutocompleteView.setEnabled(false);
        // The listener is saved only when one is set, so a second call while already disabled does
        // not overwrite the saved listener with null.
        if (lvPlaceList.getOnItemClickListener() != null)
            placeListListener = lvPlaceList.getOnItemClickListener();
        lvPlaceList.setOnItemClickListener(null);
    }

    /**
     * Call range check web service
     */
    private void callRangeCheckAPI(String placeid, String title) {
        // The screen is locked for the request, and both callbacks unlock it before doing anything
        // else.
        disableViews();
        llProgress.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        // Outside a scheduled ride, the pickup comes from session keys and the destination place
        // id from the session's drop-off entry. For a scheduled ride, the pickup comes from
        // latLngBean and the destination id is the placeid argument. dest_lat and dest_lon come
        // from the lat and lng fields in both cases.
        if (!isFromScheduleRide) {
            params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            params.put("pick_lat", objSessionManager.getStringDetail("pickup_lat").trim());
            params.put("pick_lon", objSessionManager.getStringDetail("pickup_lng").trim());
            params.put("dest_lat", lat.trim());
            params.put("dest_lon", lng.trim());
            params.put("pick_placeid", objSessionManager.getStringDetail("pickup_place_id").trim());
            params.put("dest_placeid", objSessionManager.getStringDetail("dropoff_place_id").trim());

        } else {
            params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            params.put("pick_lat", latLngBean.getLat());
            params.put("pick_lon", latLngBean.getLng());
            params.put("dest_lat", lat.trim());
            params.put("dest_lon", lng.trim());
            params.put("pick_placeid", latLngBean.getPlaceId());
            params.put("dest_placeid", placeid);
        }
        LogUtil.e(TAG + "REQUEST PARAM callRangeCheckAPI" + params.toString());
        // The call is kept in the field so onBackPressed can cancel it.
        call = RetroController.getRetroWS(this).checkRangeStatus(params);
        call.enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                // A failed request is sent again whenever checkCause accepts the cause.
                // Otherwise the screen is unlocked.
                if (objUtils.checkCause(t)) {
                    // The retry reuses the same arguments, while lat and lng are read again from
                    // the fields when the retry builds its parameters.
                    callRangeCheckAPI(placeid, title);
                } else {
                    llProgress.setVisibility(View.GONE);
                    enableViews();
                }
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                // Input is unlocked before the reply is examined, so every outcome leaves the
                // screen usable.
                llProgress.setVisibility(View.GONE);
                enableViews();
                // Only HTTP 200 and 401 are handled; any other code just leaves the screen
                // unlocked.
                if (response.code() == 200) {
                    if (response != null && response.body() != null) {
                        LogUtil.e(TAG + "RESPONSE PARAM callRangeCheckAPI" + response.body().toString());
                        // Status "1" accepts the destination: the session drop-off fields are
                        // written outside a scheduled ride, then the result is returned and the
                        // activity finishes.
                        if (response.body().getResponseStatus().equals("1")) {
                            if (address != null && fullAddress != null && lat != null && lng != null) {
                                if (!isFromScheduleRide) {
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, address);
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, fullAddress);
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, lat.trim());
                                    objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, lng.trim());
                                }
                            }

                            final Intent returnIntent = new Intent();
                            // Outside a scheduled ride the result carries the session's pickup
                            // coordinates; in a scheduled ride it carries the destination's lat
                            // and lng under the same keys.
                            if (!isFromScheduleRide) {
                                returnIntent.putExtra(constant.KEY_PICKUP_LAT, objSessionManager.getStringDetail(constant.KEY_PICKUP_LAT).trim());
                                returnIntent.putExtra(constant.KEY_PICKUP_LNG, objSessionManager.getStringDetail(constant.KEY_PICKUP_LNG).trim());
                            } else {
                                returnIntent.putExtra(constant.KEY_PICKUP_LAT, lat);
                                returnIntent.putExtra(constant.KEY_PICKUP_LNG, lng);
                            }

                            returnIntent.putExtra(constant.INTENT_ADDRESS, fullAddress);
                            returnIntent.putExtra(constant.INTENT_PLACE_ID, placeid);

                            // Every caller in this activity passes an empty title, so
                            // "intent_data" carries an empty string here.
                            returnIntent.putExtra("intent_data", title);

                            setResult(resultCode, returnIntent);
                            finish();
                        } else if (response.body().getResponseStatus()
                                .equals("3") || response.body().getResponseStatus().equals("4")) {
                            // Statuses 3 and 4 clear the login flag in the session and show the
                            // server message through setAlertMessage.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().getMessage(), SearchDropOffActivity.this);
                        } else {
                            // Any other status shows the server message in a dialog, and the
                            // isFinishing check keeps an activity that is already closing from
                            // showing it. Pressing OK clears the search field for a new try.
                            if (!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SearchDropOffActivity.this);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setMessage(response.body().getMessage());
                                builder.setPositiveButton(getString(R.string.lbl_ok), new
                                        DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                                mAutocompleteView.setText("");
                                            }
                                        });
                                builder.show();
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    // 401 shows the HTTP status message through the same alert as statuses 3 and
                    // 4, but the login flag is left as it is.
                    objUtils.setAlertMessage(response.message(), SearchDropOffActivity.this);
                }
            }
        });
    }

    /**
     * Sets the toolbar as the action bar, titles it, and gives the back image its icon and click
     * listener; onCreate calls it before initControl.
     */
    private void setToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ((MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle)).setText(getResources().getString(R.string.lbl_search_destination).toUpperCase());
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }
}
