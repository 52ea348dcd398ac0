/*
 * Shows the driver's saved destinations and lets them add one through a place-search box. onCreate
 * builds the views and calls retry, which loads the list when a network is available. Picking a
 * suggestion runs onItemClick, which geocodes the place ID off the main thread and passes the
 * formatted address and coordinates to the save call. A successful save clears the search box and
 * reloads the list, so destinationList, shared with the list adapter, is refilled from the server
 * rather than appended to locally. Status "3" or "4", or HTTP 401, resets the login flag and shows
 * an alert.
 */
package com.milador.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.milador.R;
import com.milador.adapter.PlaceListAdapter;
import com.milador.adapter.PlacesAutoCompleteAdapter;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.CallApiByAsync;
import com.milador.bean.MyDestinationBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.ResponseBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's saved destinations ("mydestinationslist"), and adding one ("mydestinations"): a
 * place picked from the search suggestions is geocoded and saved, then the list is loaded again.
 * Home activates one of these destinations.
 */
public class MyDestination extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RetryCallback, HttpStatus {

    private static final String TAG = "MyDestination";
    /**
     * These three helpers are created at the start of onCreate, before setToolbar, initControl and
     * retry, which all depend on them.
     */
    private Constant constant;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private AutoCompleteTextView mAutocompleteView;
    private PlacesAutoCompleteAdapter mAdapter;
    private MyTextView tvNoMyDestination;
    /**
     * This same instance is handed to PlaceListAdapter, so it is cleared and refilled in place and
     * then followed by notifyDataSetChanged. Assigning a new list here would leave the adapter
     * showing the old one.
     */
    private List<PlaceHistoryBean> destinationList = new ArrayList<>();
    private PlaceListAdapter destinationAdapter;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context in the app's chosen locale before anything is inflated, so every
        // getString call in this screen reads that locale's resources.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_destination_list);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        objUtils = new Utils(this);
        setToolbar();
        initControl();
        // The first load goes through retry, the same RetryCallback entry point used to reload
        // later, so it also gets the network check.
        retry();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ((MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle)).setText(getString(R.string.lbl_my_destinations_title));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        tvNoMyDestination = (MyTextView) findViewById(R.id.tvNoMyDestination);
        ListView lvMyDestinations = (ListView) findViewById(R.id.lvMyDestinations);
        // The adapter reads destinationList directly, and callListDestinationAPI refills that
        // list.
        destinationAdapter = new PlaceListAdapter(this, destinationList);
        lvMyDestinations.setAdapter(destinationAdapter);

        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.actvMyDestination);
        mAdapter = new PlacesAutoCompleteAdapter(this, R.layout.list_item);
        mAutocompleteView.setAdapter(mAdapter);
        // This activity handles the suggestion click, where the clicked position is turned back
        // into a place ID through mAdapter.
        mAutocompleteView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super.onBackPressed so the slide animation replaces the default exit
        // transition of the finishing activity.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void retry() {
        // With no network, only the dialog is shown and no request is sent, so the list stays as
        // it was.
        if (objUtils.isNetworkAvailable()) {
            callListDestinationAPI();
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The position indexes mAdapter's current suggestion list, so it must be read before
        // anything changes the text in the box.
        String placeId = mAdapter.getPlaceId(position);
        objUtils.hideSoftKeyboard(this);
        if (objUtils.isNetworkAvailable()) {
            callGetAddressAPI(placeId);
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * Each destination shows the text before the first comma above the whole address. Any answer
     * other than status "1" (or "3"/"4", which end the session) means no destination is saved yet.
     */
    private void callListDestinationAPI() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> request = new HashMap<>();
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        LogUtil.e(TAG + " Request Param callListDestinationAPI " + request.toString());
        RetroController.getRetroWS(this).getMyDestinationsList(request).enqueue(new Callback<MyDestinationBean>() {
            @Override
            public void onFailure(Call<MyDestinationBean> call, Throwable t) {
                // A transport failure keeps the current list and only reports that the server
                // could not be reached.
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<MyDestinationBean> call, Response<MyDestinationBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200 && response.body() != null) {
                    LogUtil.e(TAG + " <<callListDestinationAPI>>" + response.body().toString());
                    String status = response.body().getResponseStatus();
                    // The session-ending statuses return before the list is cleared, so the old
                    // rows stay behind the alert.
                    if ("3".equals(status) || "4".equals(status)) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.body().getMessage(), MyDestination.this);
                        return;
                    }
                    // The list is cleared for every other status, so a status other than "1" ends
                    // with an empty list and the no-destination text shown.
                    destinationList.clear();
                    if ("1".equals(status) && response.body().getMyDestinationList() != null) {
                        for (MyDestinationBean destination : response.body().getMyDestinationList()) {
                            // A null address becomes "" so that split still works: "".split(",")
                            // gives [""], and line one is then empty. For example, "12 Main St,
                            // Springfield" gives line one "12 Main St" and line two the whole
                            // string.
                            String address = destination.getDestinationaddress() == null ? "" : destination.getDestinationaddress();
                            PlaceHistoryBean place = new PlaceHistoryBean();
                            // The server's destinationid is kept as the place ID, the same value
                            // callSaveDestinationAPI sends as destination_id.
                            place.setPlaceID(destination.getDestinationid());
                            place.setAddressLine1(address.split(",")[0].trim());
                            place.setAddressLine2(address);
                            destinationList.add(place);
                        }
                    }
                    destinationAdapter.notifyDataSetChanged();
                    tvNoMyDestination.setVisibility(destinationList.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), MyDestination.this);
                }
            }
        });
    }

    /**
     * Geocodes the picked place the way the drop-off search does and saves its first result.
     */
    private void callGetAddressAPI(final String placeId) {
        // This dialog stays up through both the geocode and the save. It is hidden by the save
        // callbacks, or by the catch block below if geocoding fails.
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        // The base URL comes from the "milador.google.url" system property and falls back to the
        // maps host. The place ID and the API key string resource are added as query parameters.
        new CallApiByAsync(System.getProperty("milador.google.url", "https://maps.google.com") + "/maps/api/geocode/json?place_id=" + placeId + "&key=" + getResources().getString(R.string.API_KEY) + "&sensor=false",
                null,
                null,
                new ApiCompleteCallback() {
                    @Override
                    public void onComplete(String returnString) {
                        LogUtil.d(TAG + "<<callGetAddressAPI>>" + returnString);
                        try {
                            // Only the first result is used. An empty results array or malformed
                            // JSON throws here and ends in the catch block, so nothing is saved.
                            JSONObject result = new JSONObject(returnString).getJSONArray(constant.KEY_RESULTS).getJSONObject(0);
                            JSONObject location = result.getJSONObject("geometry").getJSONObject("location");
                            // The coordinates are turned into text by string concatenation, so a
                            // latitude of 40.5 is sent as "40.5".
                            callSaveDestinationAPI(placeId, result.getString(constant.KEY_FORMATTED_ADDRESS).trim(),
                                    "" + location.getDouble("lat"), "" + location.getDouble("lng"));
                        } catch (Exception e) {
                            e.printStackTrace();
                            objUtils.hideGifProgressDialog();
                            objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
                        }
                    }
                }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends one destination under the names the list answer uses for it.
     */
    private void callSaveDestinationAPI(String placeId, String address, String lat, String lng) {
        Map<String, String> request = new HashMap<>();
        request.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        request.put(constant.KEY_DESTINATION_ADDRESS, address);
        request.put("destination_id", placeId);
        request.put("dest_lat", lat);
        request.put("dest_lon", lng);
        LogUtil.e(TAG + " Request Param callSaveDestinationAPI " + request.toString());
        RetroController.getRetroWS(this).saveMyDestinations(request).enqueue(new Callback<ResponseBean>() {
            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200 && response.body() != null) {
                    LogUtil.e(TAG + " <<callSaveDestinationAPI>>" + response.body().toString());
                    String status = response.body().getResponseStatus();
                    if ("1".equals(status)) {
                        // Clears the search box only after the server confirms the save, so the
                        // typed text stays in place for another try after a rejection.
                        mAutocompleteView.setText("");
                        Toast.makeText(MyDestination.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                        // Reloads the whole list so the new entry appears as the server stores it;
                        // this call opens its own progress dialog.
                        callListDestinationAPI();
                    } else if ("3".equals(status) || "4".equals(status)) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.body().getMessage(), MyDestination.this);
                    } else {
                        // Any other status shows the server's message and leaves the list
                        // unchanged.
                        objUtils.showOk(response.body().getMessage(), MyDestination.this);
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), MyDestination.this);
                }
            }
        });
    }
}
