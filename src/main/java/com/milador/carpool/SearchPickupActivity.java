/*
 * Lets the driver choose a carpool pickup in one of two ways: typing, where a suggestion's place
 * id is geocoded over HTTP, or tapping a saved favourite, whose stored fields are used directly.
 * Both paths end in returnPickup, which refuses a pickup that matches the stored drop-off, then
 * writes the pickup fields into SessionManager and returns them in the result Intent. initControl
 * loads the favourites once and turns them into PlaceHistoryBean rows for display. The original
 * list is kept, so a tap reads coordinates and region fields at the same position.
 */
package com.milador.carpool;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;

import com.milador.R;
import com.milador.adapter.PlaceListAdapter;
import com.milador.adapter.PlacesAutoCompleteAdapter;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.CallApiByAsync;
import com.milador.bean.FavoriteAddressBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.custom.MyTextView;
import com.milador.database.FavoriteAddressDBHelper;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Pickup search for CarPoolLocation: a place from the search suggestions or from the saved
 * favourites becomes the stored pickup. It returns with result code 2 and the pickup coordinates
 * under KEY_PICKUP_LAT/KEY_PICKUP_LNG, its address, its place id and, for a favourite, its title
 * under "intent_data".
 */
public class SearchPickupActivity extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, HttpStatus {

    private static final String TAG = "SearchPickupActivity";
    /**
     * CarPoolLocation opens this screen with request code 2 and reads a pickup from result code 2.
     */
    private static final int RESULT_PICKUP = 2;
    private Utils objUtils;
    private Constant constant;
    private SessionManager objSessionManager;
    private AutoCompleteTextView mAutocompleteView;
    private PlacesAutoCompleteAdapter mAdapter;
    /**
     * Starts as an empty list rather than null, so the display loop and the row taps still work
     * when the database returns null.
     */
    private List<FavoriteAddressBean> favoriteAddressList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources on this screen resolve through the context that App's setLocale returns.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_pickup_place);
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        setToolbar();
        initControl();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ((MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle)).setText(getResources().getString(R.string.lbl_pick_up_location).toUpperCase());
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.actvPickupPlace);
        // The suggestion adapter supplies the place id for a tapped row, and that id is all
        // onItemClick passes on.
        mAdapter = new PlacesAutoCompleteAdapter(this, R.layout.list_item);
        mAutocompleteView.setAdapter(mAdapter);
        mAutocompleteView.setOnItemClickListener(this);

        // The saved favourites are offered as ready pickups, title above address.
        FavoriteAddressDBHelper favoriteAddressDBHelper = new FavoriteAddressDBHelper(getApplicationContext());
        // The database is opened, read and closed at once, so the favourites are a snapshot taken
        // when the screen is created and later changes show only after it is reopened.
        SQLiteDatabase dbFavoriteAddress = favoriteAddressDBHelper.getWritableDatabase();
        List<FavoriteAddressBean> saved = favoriteAddressDBHelper.getAllFavoriteAddress(dbFavoriteAddress);
        dbFavoriteAddress.close();
        if (saved != null) {
            favoriteAddressList = saved;
        }
        // The rows reuse PlaceListAdapter's two-line layout: the title goes on the first line and
        // the description on the second, which is hidden when empty.
        List<PlaceHistoryBean> favoritePlaces = new ArrayList<>();
        for (FavoriteAddressBean favorite : favoriteAddressList) {
            PlaceHistoryBean place = new PlaceHistoryBean();
            place.setPlaceID(favorite.getPlaceId());
            place.setAddressLine1(favorite.getTitle());
            place.setAddressLine2(favorite.getDescription());
            favoritePlaces.add(place);
        }
        ListView lvFavorite = (ListView) findViewById(R.id.lvPickupFavorite);
        lvFavorite.setAdapter(new PlaceListAdapter(this, favoritePlaces));
        lvFavorite.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes favoriteAddressList directly; this holds because
                // favoritePlaces was built from it in the same order, one row per entry.
                FavoriteAddressBean favorite = favoriteAddressList.get(position);
                // A favourite sends its description as both the short and the full address, and
                // passes its title last.
                returnPickup(favorite.getPlaceId(), favorite.getDescription(), favorite.getDescription(),
                        favorite.getLatitude(), favorite.getLongitude(), favorite.getState(),
                        favorite.getCountryName(), favorite.getPostalCode(), favorite.getCountryCode(),
                        favorite.getTitle());
            }
        });
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden first, since the search field may still hold focus.
        objUtils.hideSoftKeyboard(this);
        // Finishing without setResult leaves the result as RESULT_CANCELED, so the caller, which
        // reads only code 2, receives no pickup.
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String placeId = mAdapter.getPlaceId(position);
        objUtils.hideSoftKeyboard(this);
        // Offline, the network dialog is shown instead and nothing is stored.
        if (objUtils.isNetworkAvailable()) {
            callGetAddressAPI(placeId);
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * Geocodes the place id the same way the drop-off search does and returns the first result as
     * the pickup: the text before the first comma as the short address, the whole formatted
     * address as the full one.
     */
    private void callGetAddressAPI(final String placeId) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        // The host comes from a system property and falls back to the public Google Maps host; the
        // place id and the app's API key go in the query. executeOnExecutor with the thread pool
        // lets this task run in parallel rather than wait behind other AsyncTasks.
        new CallApiByAsync(System.getProperty("milador.google.url", "https://maps.google.com") + "/maps/api/geocode/json?place_id=" + placeId + "&key=" + getResources().getString(R.string.API_KEY) + "&sensor=false",
                null,
                null,
                new ApiCompleteCallback() {
                    @Override
                    public void onComplete(String returnString) {
                        objUtils.hideGifProgressDialog();
                        LogUtil.d(TAG + "<<callGetAddressAPI>>" + returnString);
                        // A null answer is treated as an unreachable server, and the screen stays
                        // open so the driver can pick again.
                        if (returnString == null) {
                            objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
                            return;
                        }
                        try {
                            // Only the first result is used; an empty results array throws, and
                            // the catch below turns that into the same error dialog.
                            JSONObject result = new JSONObject(returnString).getJSONArray(constant.KEY_RESULTS).getJSONObject(0);
                            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                            String fullAddress = result.getString(constant.KEY_FORMATTED_ADDRESS).trim();
                            String state = "", country = "", postalCode = "", countryCode = "";
                            JSONArray components = result.getJSONArray(constant.KEY_ADDRESS_COMPONENTS);
                            // A component can list several types. For each field the last matching
                            // component wins, and fields with no match stay empty strings.
                            for (int j = 0; j < components.length(); j++) {
                                JSONObject component = components.getJSONObject(j);
                                JSONArray types = component.getJSONArray(constant.KEY_TYPES);
                                for (int k = 0; k < types.length(); k++) {
                                    if (types.getString(k).equals(constant.KEY_ADMINISTRATIVE_AREA_LEVEL_1)) {
                                        state = component.getString(constant.KEY_LONG_NAME);
                                    } else if (types.getString(k).equals(constant.KEY_COUNTRY)) {
                                        country = component.getString(constant.KEY_LONG_NAME);
                                        countryCode = component.getString(constant.KEY_SHORT_NAME);
                                    } else if (types.getString(k).equals(constant.KEY_POSTAL_CODE)) {
                                        postalCode = component.getString(constant.KEY_LONG_NAME);
                                    }
                                }
                            }
                            // Example: "12 Main St, Springfield, IL 62701, USA" gives "12 Main St"
                            // as the short address, and an address with no comma is used whole.
                            // The coordinates become text by concatenation, so 39.78 is sent as
                            // "39.78".
                            returnPickup(placeId, fullAddress.split(",")[0].trim(), fullAddress,
                                    "" + location.getDouble("lat"), "" + location.getDouble("lng"),
                                    state, country, postalCode, countryCode, "");
                        } catch (Exception e) {
                            e.printStackTrace();
                            objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * A pickup equal to the stored drop-off (commas removed, ends trimmed, case ignored) is refused,
     * as the drop-off search refuses the reverse. Otherwise the pickup keys are stored and the
     * screen closes with result code 2.
     */
    private void returnPickup(String placeId, String address, String fullAddress, String lat, String lng,
                              String state, String country, String postalCode, String countryCode, String title) {
        // Example: a stored drop-off "Park Ave, NY" and a pickup "park ave NY" both reduce to the
        // same text once commas are removed and case is ignored, so the pickup is refused. The
        // check runs only when objUtils reports that a drop-off is available.
        String dropLocation = objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS).replaceAll(",", "").trim();
        if (objUtils.isDropOffAvailable(objSessionManager) && fullAddress.replaceAll(",", "").trim().equalsIgnoreCase(dropLocation)) {
            objUtils.showOk(getString(R.string.lbl_pick_destination_cannot_be_same));
            return;
        }
        // Every pickup key is written before the screen closes, because RideShareRoute later reads
        // the coordinates, address and place id from the session rather than from the extras. The
        // country code is stored under the shared country id key.
        objSessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION, address);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS, fullAddress);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_LAT, lat);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_LNG, lng);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_PLACE_ID, placeId);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_STATE, state);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_COUNTRY, country);
        objSessionManager.setStringDetail(constant.KEY_PICKUP_POSTAL_CODE, postalCode);
        objSessionManager.setStringDetail(constant.KEY_COUNTRY_ID, countryCode);

        // The extras repeat the chosen values for the caller's result handler.
        Intent returnIntent = new Intent();
        returnIntent.putExtra(constant.KEY_PICKUP_LAT, lat);
        returnIntent.putExtra(constant.KEY_PICKUP_LNG, lng);
        returnIntent.putExtra(constant.INTENT_ADDRESS, fullAddress);
        returnIntent.putExtra(constant.INTENT_PLACE_ID, placeId);
        returnIntent.putExtra("intent_data", title);
        setResult(RESULT_PICKUP, returnIntent);
        finish();
    }
}
