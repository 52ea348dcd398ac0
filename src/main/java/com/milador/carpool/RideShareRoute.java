/*
 * Shows the stored carpool pickup and drop-off addresses. On Confirm it runs two requests in
 * sequence: a service-area range check, then a save of the route. The Confirm button is disabled
 * and a progress dialog is shown from the first request until the chain ends, so a second tap
 * cannot start a parallel pair. Both requests read their coordinates and place ids from
 * SessionManager, and a successful save copies the sent values into the carpool keys and returns
 * to MainActivity. Errors go through handleError, which logs the driver out on HTTP 401 or on
 * status 3 or 4.
 */
package com.milador.carpool;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.milador.R;
import com.milador.activity.MainActivity;
import com.milador.bean.SignupBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Confirms the carpool route chosen on CarPoolLocation: the stored pickup and drop-off are shown,
 * and Confirm checks that the route lies in the service area ("rangecheck") and then saves it as
 * the driver's carpool ("set_carpool_data"). The carpool id the server returns is stored, so Home
 * can start the carpool with it ("createrequest"), and the driver goes back to MainActivity.
 */
public class RideShareRoute extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    /**
     * Prefix for the request logs written below.
     */
    private static final String TAG = "RideShareRoute";
    private Constant constant;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private MyTextView tvConfirmRoute;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Resources on this screen resolve through the context that App's setLocale returns,
        // because it is set before any layout is inflated.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_share_route);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        objUtils = new Utils(this);
        setToolbar();

        ((MyTextView) findViewById(R.id.tvRoutePickupAddress)).setText(objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS));
        ((MyTextView) findViewById(R.id.tvRouteDropOffAddress)).setText(objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS));
        // Only Confirm is kept in a field, because both requests toggle its enabled state.
        tvConfirmRoute = (MyTextView) findViewById(R.id.tvConfirmRoute);
        tvConfirmRoute.setOnClickListener(this);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        ((MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle)).setText(getString(R.string.lbl_carpool_route_title));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The toolbar's back arrow takes the same path as the system back key.
        if (view.getId() == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        } else if (view.getId() == R.id.tvConfirmRoute) {
            // Confirm goes through retry, so a first tap and the network dialog's retry share one
            // entry point.
            retry();
        }
    }

    /**
     * CarPoolLocation finished itself when it opened this screen, so back reopens it to change
     * the route.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, CarPoolLocation.class));
        finish();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void retry() {
        // Offline, this activity is handed to the network dialog as its RetryCallback, so that
        // dialog's retry leads back into this method.
        if (objUtils.isNetworkAvailable()) {
            callRangeCheckAPI();
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * Same request as the drop-off search's range check, from the stored pickup to the stored
     * drop-off; status "1" means both are served.
     */
    private void callRangeCheckAPI() {
        // The button is enabled again only when the chain ends: on a failure or a non-success
        // answer from either call, or when the save's answer arrives.
        tvConfirmRoute.setEnabled(false);
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> params = new HashMap<>();
        // The session keys must already hold the pickup and drop-off chosen on the search screens;
        // their trimmed text is sent as it is.
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put("pick_lat", objSessionManager.getStringDetail(constant.KEY_PICKUP_LAT).trim());
        params.put("pick_lon", objSessionManager.getStringDetail(constant.KEY_PICKUP_LNG).trim());
        params.put("dest_lat", objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LAT).trim());
        params.put("dest_lon", objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LNG).trim());
        params.put("pick_placeid", objSessionManager.getStringDetail(constant.KEY_PICKUP_PLACE_ID).trim());
        params.put("dest_placeid", objSessionManager.getStringDetail(constant.KEY_DROP_OFF_PLACE_ID).trim());
        LogUtil.e(TAG + "REQUEST PARAM callRangeCheckAPI" + params.toString());
        RetroController.getRetroWS(this).checkRangeStatus(params).enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                tvConfirmRoute.setEnabled(true);
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                // On success the progress dialog stays up and the button stays disabled, because
                // the save request continues the same chain.
                if (response.code() == 200 && response.body() != null && "1".equals(response.body().getResponseStatus())) {
                    callSetCarpoolDataAPI();
                } else {
                    objUtils.hideGifProgressDialog();
                    tvConfirmRoute.setEnabled(true);
                    handleError(response);
                }
            }
        });
    }

    /**
     * Saves the route. A carpool id already stored (an earlier route) is sent so the server
     * replaces that route.
     */
    private void callSetCarpoolDataAPI() {
        // Declared final so the success callback can copy the sent values from it instead of
        // reading the session again.
        final Map<String, String> params = new HashMap<>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        // An empty stored id means no earlier carpool is known, so the id key is left out of the
        // request entirely.
        if (objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID).length() > 0) {
            params.put(constant.KEY_CARPOOL_ID, objSessionManager.getStringDetail(constant.KEY_CARPOOL_ID));
        }
        params.put("pick_lat", objSessionManager.getStringDetail(constant.KEY_PICKUP_LAT).trim());
        params.put("pick_lon", objSessionManager.getStringDetail(constant.KEY_PICKUP_LNG).trim());
        params.put("dest_lat", objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LAT).trim());
        params.put("dest_lon", objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LNG).trim());
        params.put(constant.KEY_PICKUP_ADDRESS, objSessionManager.getStringDetail(constant.KEY_PICKUP_LOCATION_ADDRESS).trim());
        params.put(constant.KEY_DESTINATION_ADDRESS, objSessionManager.getStringDetail(constant.KEY_DROP_OFF_LOCATION_ADDRESS).trim());
        LogUtil.e(TAG + "REQUEST PARAM callSetCarpoolDataAPI" + params.toString());
        RetroController.getRetroWS(this).setCarpoolData(params).enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                tvConfirmRoute.setEnabled(true);
                objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                tvConfirmRoute.setEnabled(true);
                if (response.code() == 200 && response.body() != null && "1".equals(response.body().getResponseStatus())) {
                    // The same keys CheckAppStatusActivity fills from the app status's carpool
                    // list.
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_ID, response.body().getCarpoolId());
                    // The values come from params, which hold the trimmed text that was actually
                    // sent, so the stored carpool matches the request.
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_PICKUP_LAT, params.get("pick_lat"));
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_PICKUP_LNG, params.get("pick_lon"));
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_DROPOFF_LAT, params.get("dest_lat"));
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_DROPOFF_LNG, params.get("dest_lon"));
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_PICKUP_ADDRESS, params.get(constant.KEY_PICKUP_ADDRESS));
                    objSessionManager.setStringDetail(constant.KEY_CARPOOL_DESTINATION_ADDRESS, params.get(constant.KEY_DESTINATION_ADDRESS));
                    // This flag is set only after a successful save, so a failed save leaves its
                    // earlier value unchanged.
                    objSessionManager.setBooleanDetail(constant.KEY_IS_CARPOOL_LOCATION_SET, true);
                    Toast.makeText(RideShareRoute.this, response.body().getMessage(), Toast.LENGTH_SHORT).show();
                    // MainActivity is started and this screen is finished, so back from home does
                    // not return to the route confirmation.
                    startActivity(new Intent(RideShareRoute.this, MainActivity.class));
                    finish();
                    overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
                } else {
                    handleError(response);
                }
            }
        });
    }

    /**
     * Status "3"/"4" and HTTP 401 end the session as on the other screens; any other answer shows
     * the server's message.
     */
    private void handleError(Response<SignupBean> response) {
        // 401 is checked before the body because Retrofit leaves the body null for non-2xx codes;
        // the HTTP reason phrase is shown instead.
        if (response.code() == 401) {
            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
            objUtils.setAlertMessage(response.message(), RideShareRoute.this);
        } else if (response.body() != null) {
            // Example: status "4" sets KEY_LOGIN to 0 and shows the alert, while status "0" only
            // shows the server's message in an OK dialog.
            if ("3".equals(response.body().getResponseStatus()) || "4".equals(response.body().getResponseStatus())) {
                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                objUtils.setAlertMessage(response.body().getMessage(), RideShareRoute.this);
            } else {
                objUtils.showOk(response.body().getMessage(), RideShareRoute.this);
            }
        } else {
            // A reply with no parsed body, such as a 500, falls back to the generic unreachable
            // message.
            objUtils.showOk(getString(R.string.lbl_server_cant_be_reached));
        }
    }
}
