/*
 * Lets the user pick a drop-off place from a stored history list, confirms it with a server range
 * check, and returns it to the caller. Tapping a history entry compares it with the saved pickup
 * address. Unless the screen is in schedule mode, the tap then writes the drop-off fields to
 * SessionManager, and it calls callRangeCheckAPI. That call locks the screen through disableViews.
 * Each reply then either retries, finishes the activity with resultCode, or unlocks the screen
 * through enableViews. The fields fullAddress, lat and lng are shared: the tap handler sets them,
 * and the request and its reply read them.
 */
package com.milador.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milador.R;
import com.milador.adapter.PlaceListAdapter;
import com.milador.adapter.PlacesAutoCompleteAdapter;
import com.milador.bean.LatLngBean;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SearchDropOffActivityNew extends AppCompatActivity implements AdapterView.OnItemClickListener, HttpStatus {
    @SuppressWarnings("unused")
    private static final String TAG = "SearchDropOffActivityNew";
    private Context mContext;
    private AutoCompleteTextView mAutocompleteView;
    private PlacesAutoCompleteAdapter mAdapter;
    private Utils objUtils;
    private ListView lvPlaceList;
    private Constant constant;
    private SessionManager objSessionManager;
    private LinearLayout llPickupLocation;
    private List<PlaceHistoryBean> placeHistoryBeanArrayList = new ArrayList<PlaceHistoryBean>();
    private PlaceListAdapter adapter;
    private PlaceHistoryBean placeHistoryBean = new PlaceHistoryBean();
    /**
     * Result code, 10, handed to setResult by both success branches of the range check.
     */
    private int resultCode = 10;
    /**
     * address is only read by the success handler's guard; fullAddress, lat and lng are filled by
     * a history tap before callRangeCheckAPI reads lat and lng.
     */
    private String address, fullAddress, lat, lng;
    private LinearLayout llProgress, llContent;
    /**
     * Chooses between the session pickup and the latLngBean pickup in callRangeCheckAPI, and when
     * true skips every session write. It starts false and nothing in this class changes it.
     */
    private boolean isFromScheduleRide =false;
    /**
     * Supplies pickup coordinates and pickup place id when isFromScheduleRide is true.
     */
    private LatLngBean latLngBean = null;
    /**
     * Keeps the history list's click listener while disableViews has removed it, so enableViews
     * can restore it.
     */
    private AdapterView.OnItemClickListener placeListListener;

    /**
     * Posts pickup and destination coordinates and place ids to checkRangeStatus; placeId is the
     * chosen destination and is echoed in the result intent.
     */
    private void callRangeCheckAPI(final String placeId) {
        // Locking first keeps a second tap from starting another check while this one is pending.
        disableViews();
        llProgress.setVisibility(View.VISIBLE);
        Map<String, String> fieldMap = new HashMap<>();
        // Normal flow reads the pickup from the session; dest_placeid here comes from the session
        // key dropoff_place_id, not from the placeId argument.
        if (!isFromScheduleRide) {
            fieldMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            fieldMap.put("pick_lat", objSessionManager.getStringDetail("pickup_lat").trim());
            fieldMap.put("pick_lon", objSessionManager.getStringDetail("pickup_lng").trim());
            fieldMap.put("dest_lat", lat.trim());
            fieldMap.put("dest_lon", lng.trim());
            fieldMap.put("pick_placeid", objSessionManager.getStringDetail("pickup_place_id").trim());
            fieldMap.put("dest_placeid", objSessionManager.getStringDetail("dropoff_place_id").trim());
        } else {

            // Schedule flow takes the pickup from latLngBean and sends placeId itself as the
            // destination id.
            fieldMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            fieldMap.put("pick_lat", latLngBean.getLat());
            fieldMap.put("pick_lon", latLngBean.getLng());
            fieldMap.put("dest_lat", lat.trim());
            fieldMap.put("dest_lon", lng.trim());
            fieldMap.put("pick_placeid", latLngBean.getPlaceId());
            fieldMap.put("dest_placeid", placeId);
        }
        LogUtil.e("SearchDropOffActivityNewREQUEST PARAM callRangeCheckAPI" + fieldMap.toString());
        Call<SignupBean> checkRangeCall = RetroController.getRetroWS(this).checkRangeStatus(fieldMap);
        checkRangeCall.enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                // When checkCause accepts the throwable, the same request is sent again with the
                // same placeId and the progress view stays up; otherwise the screen is unlocked.
                if (objUtils.checkCause(t)) {
                    callRangeCheckAPI(placeId);
                } else {
                    llProgress.setVisibility(View.GONE);
                    enableViews();
                }
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                // Progress is hidden for every HTTP code, and every branch that does not finish
                // the activity calls enableViews.
                llProgress.setVisibility(View.GONE);
                switch (response.code()) {
                    case 200:
                        if (response == null || response.body() == null) {
                            enableViews();
                            return;
                        }
                        LogUtil.e("SearchDropOffActivityNewRESPONSE PARAM callRangeCheckAPI" + response.body().toString());
                        // Status 1 finishes the activity, so the views are left locked on that
                        // path.
                        if (response.body().getResponseStatus().equals("1")) {                                                //Responce Ok
                            // Session drop-off fields are rewritten only when all four values are
                            // non-null and the flow is not scheduled.
                            if (address != null && fullAddress != null && lat != null && lng != null && !isFromScheduleRide) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, address);
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, fullAddress);
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, lat.trim());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, lng.trim());
                            }
                            // The normal result carries the session pickup coordinates under the
                            // pickup keys; the scheduled branch below puts the new destination lat
                            // and lng under those same keys.
                            if(!isFromScheduleRide){
                                Intent intent = new Intent();
                                intent.putExtra(constant.KEY_PICKUP_LAT, objSessionManager.getStringDetail(constant.KEY_PICKUP_LAT).trim());
                                intent.putExtra(constant.KEY_PICKUP_LNG, objSessionManager.getStringDetail(constant.KEY_PICKUP_LNG).trim());
                                intent.putExtra(constant.INTENT_ADDRESS, fullAddress);
                                intent.putExtra(constant.INTENT_PLACE_ID, placeId);
                                setResult(resultCode, intent);
                                finish();
                            }
                            else{
                                Intent intent = new Intent();
                                intent.putExtra(constant.KEY_PICKUP_LAT, lat);
                                intent.putExtra(constant.KEY_PICKUP_LNG, lng);
                                intent.putExtra(constant.INTENT_ADDRESS, fullAddress);
                                intent.putExtra(constant.INTENT_PLACE_ID, placeId);
                                setResult(resultCode, intent);
                                finish();
                            }
                        } else if (response.body().getResponseStatus().equals("3") || response.body().getResponseStatus().equals("4")) {               //Invalid Session
                            enableViews();
                            // The login flag is set to 0 before the alert, so the stored session
                            // is marked logged out whatever the user does next.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().getMessage(), SearchDropOffActivityNew.this);
                        } else {
                            enableViews();
                            // The dialog is built only while the activity is not finishing; its OK
                            // button also clears the search box so a new place can be typed.
                            if (!isFinishing()) {
                                AlertDialog.Builder builder = new AlertDialog.Builder(SearchDropOffActivityNew.this);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setMessage(response.body().getMessage());
                                builder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        mAutocompleteView.setText("");
                                    }
                                });
                                builder.show();
                            }
                        }
                        break;
                    // A 401 shows the HTTP reason phrase. Other codes only restore the screen.
                    case 401:
                        enableViews();
                        objUtils.setAlertMessage(response.message(), SearchDropOffActivityNew.this);
                        break;
                    default:
                        enableViews();
                        break;
                }
            }
        });
    }

    /**
     * Dims the content to 30% opacity and blocks input. The listener is saved only when non-null,
     * so calling this twice in a row does not overwrite the saved listener with null.
     */
    private void disableViews() {
        llContent.setAlpha(0.3f);
        mAutocompleteView.setEnabled(false);
        if (lvPlaceList.getOnItemClickListener() != null)
            placeListListener = lvPlaceList.getOnItemClickListener();
        lvPlaceList.setOnItemClickListener(null);
    }

    /**
     * Undoes disableViews; if no listener was ever saved, placeListListener is null and the list
     * stays unclickable.
     */
    private void enableViews() {
        llContent.setAlpha(1f);
        mAutocompleteView.setEnabled(true);
        lvPlaceList.setOnItemClickListener(placeListListener);
    }
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    }
    /**
     * Creates the helpers, loads history and wires both lists; it looks up views, so it must run
     * after setContentView.
     */
    private void initControl() {
        mContext = SearchDropOffActivityNew.this;
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        lvPlaceList = (ListView) findViewById(R.id.lvPlaceList);
        llPickupLocation = (LinearLayout) findViewById(R.id.llPickupLocation);
        if (objSessionManager.getStringArrayPref(SearchDropOffActivityNew.this) != null) {                  //Previous address list
            placeHistoryBeanArrayList = objSessionManager.getStringArrayPref(SearchDropOffActivityNew.this);
            if (placeHistoryBeanArrayList != null) {
                // The stored order is reversed in place, so the last stored entry is shown at the
                // top.
                Collections.reverse(placeHistoryBeanArrayList);
                adapter = new PlaceListAdapter(SearchDropOffActivityNew.this, placeHistoryBeanArrayList);
                lvPlaceList.setAdapter(adapter);
                lvPlaceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                        // Commas and outer spaces are dropped from both addresses before a
                        // case-insensitive compare. For example, pickup "Main St, City" and entry
                        // "main st city" both become "main st city", so the tap is refused with a
                        // message.
                        String pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS).replaceAll(",", "").trim();
                        fullAddress = placeHistoryBeanArrayList.get(position).getAddressLine2();
                        if (!(fullAddress.replaceAll(",", "").trim().equalsIgnoreCase(pickupAddress))) {
                            if (!isFromScheduleRide) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION, placeHistoryBeanArrayList.get(position).getAddressLine1());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS, placeHistoryBeanArrayList.get(position).getAddressLine2());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LAT, placeHistoryBeanArrayList.get(position).getLatitude().toString());
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_LNG, placeHistoryBeanArrayList.get(position).getLongitude().toString());
                            }
                            // lat and lng are set in both flows because callRangeCheckAPI always
                            // sends them as dest_lat and dest_lon.
                            lat = placeHistoryBeanArrayList.get(position).getLatitude().toString();
                            lng = placeHistoryBeanArrayList.get(position).getLongitude().toString();
                            if (!isFromScheduleRide) {
                                objSessionManager.setStringDetail(constant.KEY_DROP_OFF_PLACE_ID, placeHistoryBeanArrayList.get(position).getPlaceID());
                            }
                            if (!isFromScheduleRide) {
                                // Normal flow calls the API only when the session holds both
                                // pickup and drop-off. With no network the tap does nothing and
                                // shows no message.
                                if (objUtils.isPickupAvailable(objSessionManager) && objUtils.isDropOffAvailable(objSessionManager)) {
                                    if (objUtils.isNetworkAvailable())
                                        callRangeCheckAPI(placeHistoryBeanArrayList.get(position).getPlaceID());
                                } else {
                                    LogUtil.d("SearchDropOffActivityNewData not available");
                                }
                            } else {
                                if (objUtils.isNetworkAvailable())
                                    callRangeCheckAPI(placeHistoryBeanArrayList.get(position).getPlaceID());
                            }
                        } else {
                            objUtils.showOk(getString(R.string.lbl_search_destination_location));
                        }
                    }
                });
            }
        }
        mAutocompleteView = (AutoCompleteTextView) findViewById(R.id.autocomplete_places);
        mAutocompleteView.setHint(R.string.lbl_search_destination_location);
        mAdapter = new PlacesAutoCompleteAdapter(mContext, R.layout.list_item);
        mAutocompleteView.setAdapter(mAdapter);
        // Taps on autocomplete suggestions go to this activity's own onItemClick.
        mAutocompleteView.setOnItemClickListener(this);
        llPickupLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
    }


    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_search_destination_location).toUpperCase());
        ImageView imageView = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imageView.setImageResource(R.drawable.back_icon);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back icon starts MyDestination as a new activity instead of finishing this
                // one, so no result is set.
                Intent intent = new Intent(SearchDropOffActivityNew.this, MyDestination.class);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the context returned by App.setLocale, so resources resolve
        // through that context.
        super.attachBaseContext(App.getApp().setLocale(base));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_drop_off_new);
        // llProgress and llContent are found before initControl so that disableViews and
        // enableViews have them.
        llProgress = (LinearLayout) findViewById(com.streetcar.partner.R.id.llProgress);
        llContent = (LinearLayout) findViewById(R.id.llContent);
        setToolbar();
        initControl();
    }
}
