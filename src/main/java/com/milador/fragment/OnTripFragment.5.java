package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.akexorcist.googledirection.a.a;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.activity.MainActivity;
import com.milador.activity.RideshareIndex;
import com.milador.bean.SignupBean;
import com.milador.bean.StateBean;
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
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fragment to perform the on trip operation
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    /**
     * Object of Constant class
     */
    private Constant constant;

    /**
     * Object of Activity
     */
    private Context context;

    private LatLng drop;
    private GoogleMap googleMap;
    private ImageView imgEdit;
    private LinearLayout llEndTrip;
    private LinearLayout llNavigation;
    private LinearLayout llRideShare;
    private LinearLayout llStartTrip;
    private ListView lvRideShare;
    /**
     * Rebuilt from the full rideshare list on each successful response.
     */
    RideShareAdapter mrideShareAdpater;

    /**
     * Object of SessionManager class
     */
    private SessionManager objSessionManager;

    /**
     * Object of Utils class
     */
    private Utils objUtils;

    /**
     * Last pickup position taken from a response, overwritten on every qualifying rider.
     */
    private LatLng pick;
    /**
     * Marker used to frame the map bounds. It may be a drop marker despite its name, and it may
     * stay null until a response sets it.
     */
    private Marker pickupMarker;
    private MyTextView tvAddress;
    private MyTextView tvArrived;
    private MyTextView tvCarpoolCancelTrip;
    private MyTextView tvFinishTrip;
    private String TAG;
    /**
     * Navigation target, set either from the lowest-index rideshare stop or from the response
     * destination.
     */
    private Double destLat;
    private Double destLon;

    /**
     * To make call API request
     */
    private void callRideShareAPI() {
        // The Arrived label is hidden before the request. On success it stays hidden whatever the
        // response holds.
        if (tvArrived.getVisibility() == View.VISIBLE) {
            tvArrived.setVisibility(View.GONE);
        }
        objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));
        //Create request to call API
        HashMap<String, String> map = new HashMap<>();
        // Request id and organization are trimmed here, unlike the same values sent by callSosAPI.
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());

        LogUtil.e("Request Param callRideShareAPI " + map.toString());
        Call<StateBean> call = RetroController.getRetroWS(context).getRideShareDetail(map);

        call.enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                // The progress dialog is closed on both the failure and response paths, so it
                // never stays on screen after the call ends.
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                // Only 200 and 401 are handled. Other codes just close the progress dialog.
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callRideShareAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                tvArrived.setVisibility(View.GONE);
                                llStartTrip.setVisibility(View.GONE);
                                imgEdit.setVisibility(View.GONE);
                                llEndTrip.setVisibility(View.GONE);
                                setCustomerNameAccessibility(false);
                                setCustomerNameText("");
                                // This view lists several riders, so the single-customer name is
                                // cleared and made inaccessible.
                                tvAddress.setText(response.body().getDestinationAddress());
                                if (response.body().getRideshareList() != null && response.body().getRideshareList().size() > 0) {
                                    llRideShare.setVisibility(View.VISIBLE);
                                    // Clears every earlier marker and polyline so repeated calls
                                    // redraw the map instead of stacking markers.
                                    googleMap.clear();
                                    ArrayList<LatLng> list = new ArrayList<>();
                                    ArrayList<RideshareIndex> beanList = new ArrayList<>();
                                    beanList.clear();
                                    for (int i = 0; i < response.body().getRideshareList().size(); i++) {
                                        RideshareIndex beanRideshare = new RideshareIndex();
                                        // Only riders whose status is one of these two constants
                                        // get markers and enter beanList. A not-yet-picked rider
                                        // contributes their pickup point and pickupIndex. A
                                        // picked-up rider contributes their destination and
                                        // destinationIndex. Riders with any other status are
                                        // skipped here but still shown in the list adapter below.
                                        if (response.body().getRideshareList().get(i).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_DROP_FALSE)) {
                                            try {
                                                // A missing or non-numeric index falls back to 0,
                                                // placing this stop first after sorting.
                                                beanRideshare.setIndex(Integer.parseInt(response.body().getRideshareList().get(i).getPickupIndex()));
                                            } catch (Exception e) {
                                                beanRideshare.setIndex(0);
                                            }
                                            // A coordinate that is not a number throws here. The
                                            // outer catch then abandons the rest of the update, so
                                            // the list, buttons and setSendRequestId are left
                                            // unchanged.
                                            beanRideshare.setLatitude(Double.parseDouble(response.body().getRideshareList().get(i).getPickLat()));
                                            beanRideshare.setLongitude(Double.parseDouble(response.body().getRideshareList().get(i).getPickLon()));
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getPickLat()), Double.parseDouble(response.body().getRideshareList().get(i).getPickLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getPickupAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getPickupAddress()));
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            pick = new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getPickLat()), Double.parseDouble(response.body().getRideshareList().get(i).getPickLon()));
                                            // The loop overwrites pickupMarker (and pick) on each
                                            // qualifying rider. Afterwards they refer to the last
                                            // such rider in server order, not the first stop after
                                            // sorting.
                                            pickupMarker = googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            beanList.add(beanRideshare);
                                        } else if (response.body().getRideshareList().get(i).getTripStatus().equals(constant.KEY_RIDESHARE_PICK_TRUE_DROP_FALSE)) {
                                            try {
                                                beanRideshare.setIndex(Integer.parseInt(response.body().getRideshareList().get(i).getDestinationIndex()));
                                            } catch (Exception e) {
                                                beanRideshare.setIndex(0);
                                            }
                                            beanRideshare.setLatitude(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()));
                                            beanRideshare.setLongitude(Double.parseDouble(response.body().getRideshareList().get(i).getDestLon()));
                                            googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getPickupAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            pickupMarker = googleMap.addMarker(new MarkerOptions()
                                                    .position(new LatLng(Double.parseDouble(response.body().getRideshareList().get(i).getDestLat()), Double.parseDouble(response.body().getRideshareList().get(i).getDestLon())))
                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop))
                                                    .snippet(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress())
                                                    .title(response.body().getRideshareList().get(i).getRider_name() + "\n" + response.body().getRideshareList().get(i).getDestinationAddress()));
                                            beanList.add(beanRideshare);
                                        }
                                    }

                                    // Ascending by index, equal indices counting as equal. Indices
                                    // 3, 1, 2 sort to 1, 2, 3, so beanList.get(0) is the stop with
                                    // the smallest index. An index that failed to parse became 0
                                    // and so sorts first.
                                    Collections.sort(beanList, new Comparator<RideshareIndex>() {
                                        @Override
                                        public int compare(RideshareIndex compareObject, RideshareIndex compareWith) {
                                            return compareObject.getIndex() > compareWith.getIndex() ? 1
                                                    : compareObject.getIndex() == compareWith.getIndex() ? 0 : -1;
                                        }
                                    });

                                    System.out.println(beanList);

                                    // The navigation target defaults to the lowest-index stop. For
                                    // action flag "3" it is replaced by the response's own
                                    // destination.
                                    if (beanList.size() > 0) {
                                        destLat = beanList.get(0).getLatitude();
                                        destLon = beanList.get(0).getLongitude();
                                        Log.e("destLat", "" + String.valueOf(destLat));
                                        Log.e("destLon", "" + String.valueOf(destLon));
                                    }

                                    // Action flag "2" shows Finish Trip dimmed to 0.3 alpha and
                                    // not clickable. Flag "3" makes it clickable and shows
                                    // navigation. Flag "1" hides both. Any other flag hides Finish
                                    // Trip and leaves navigation as it was.
                                    if (response.body().getActionflag().equals("2")) {
                                        tvFinishTrip.setVisibility(View.VISIBLE);
                                        tvFinishTrip.setClickable(false);
                                        tvFinishTrip.setAlpha(0.3f);
                                    } else if (response.body().getActionflag().equals("3")) {
                                        tvFinishTrip.setVisibility(View.VISIBLE);
                                        tvFinishTrip.setClickable(true);
                                        llNavigation.setVisibility(View.VISIBLE);
                                        // If the destination cannot be parsed, the lowest-index
                                        // stop set above stays as the target.
                                        try {
                                            destLat = Double.parseDouble(response.body().getDestLat());
                                            destLon = Double.parseDouble(response.body().getDestLon());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else if (response.body().getActionflag().equals("1")) {
                                        tvFinishTrip.setVisibility(View.GONE);
                                        llNavigation.setVisibility(View.GONE);
                                    } else {
                                        tvFinishTrip.setVisibility(View.GONE);
                                    }
                                    List<LatLng> points = new ArrayList<>();
                                    // The polyline string from the response is passed through a.a
                                    // and drawn whatever the action flag.
                                    points.addAll(a.a(response.body().getPolyline()));
                                    drawPolyLine(points);
                                    // Camera framing runs 300 ms later on the UI thread, after the
                                    // markers and polyline above have been added. With flag "2"
                                    // the marker is also made visible.
                                    if (response.body().getActionflag().equals("2")) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setMapBounds(pickupMarker);
                                                        pickupMarker.setVisible(true);
                                                    }
                                                });
                                            }
                                        }, 300L);

                                    } else if (response.body().getActionflag().equals("3")) {
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // pickupMarker is still null when no rider had a
                                                        // qualifying status. The response destination then
                                                        // supplies a marker just to frame the camera. It is
                                                        // hidden right after the bounds are set.
                                                        if (pickupMarker == null) {
                                                            pickupMarker = googleMap.addMarker(new MarkerOptions().position(new LatLng(Double.parseDouble(response.body().getDestLat()), Double.parseDouble(response.body().getDestLon())))
                                                                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                                        }

                                                        if (pickupMarker != null) {
                                                            setMapBounds(pickupMarker);
                                                            pickupMarker.setVisible(false);
                                                        }
                                                    }
                                                });
                                            }
                                        }, 300L);

                                    } else {
                                        // Flags other than "2" and "3" fall back to getMap()
                                        // instead of framing a marker.
                                        getMap();
                                    }
                                    // The adapter receives the full server list, including riders
                                    // whose status got no marker.
                                    mrideShareAdpater = new RideShareAdapter(context, response.body().getRideshareList());
                                    lvRideShare.setAdapter(mrideShareAdpater);
                                } else {
                                    llRideShare.setVisibility(View.GONE);
                                    // With no rideshare list, only car share type "1" with action
                                    // flag "1" stays on this screen, showing a single pickup
                                    // marker and route. Every other case returns to MainActivity.
                                    if (objSessionManager.getStringDetail(constant.KEY_CAR_SHARE_TYPE).equals("1")
                                            && response.body().getActionflag().equals("1")) {
                                        pick = new LatLng(Double.parseDouble(response.body().getPickLat()), Double.parseDouble(response.body().getPickLon()));
                                        pickupMarker = googleMap.addMarker(new MarkerOptions()
                                                .position(new LatLng(Double.parseDouble(response.body().getPickLat()), Double.parseDouble(response.body().getPickLon())))
                                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                        List<LatLng> points = new ArrayList<>();
                                        points.addAll(a.a(response.body().getPolyline()));
                                        drawPolyLine(points);
                                        Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                ((Activity) context).runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        setMapBounds(pickupMarker);
                                                    }
                                                });
                                            }
                                        }, 300L);
                                        tvCarpoolCancelTrip.setVisibility(View.VISIBLE);
                                        tvFinishTrip.setVisibility(View.GONE);
                                        llNavigation.setVisibility(View.VISIBLE);
                                        try {
                                            destLat = Double.parseDouble(response.body().getDestLat());
                                            destLon = Double.parseDouble(response.body().getDestLon());
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        tvCarpoolCancelTrip.setVisibility(View.GONE);
                                        Intent intent = new Intent(context, MainActivity.class);
                                        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh
                                        // task, so Back cannot return to this trip screen.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                        ((Activity) context).finish();
                                    }
                                }
                                // Reached only when the status is "1" and nothing above threw.
                                App.getApp().setSendRequestId(true);
                            } else {
                                // The dialog cannot be cancelled, so checkRequestState runs only
                                // once the driver presses OK.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });

                                builder.show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    // A 401 resets the stored login flag to 0 before the message is shown.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }

        });
    }

    /**
     * To call rider
     **/
    private void callRider() {
        try {
            // Without CALL_PHONE granted, this only requests the permission. selectCall is not
            // reached on that path.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
                selectCall();
            } else {
                requestForCallPermission();
            }
        } catch (Exception e) {
            // Any exception while checking the permission or placing the call is logged and
            // otherwise ignored.
            e.printStackTrace();
        }
    }

    /**
     * To make call API request
     */
    private void callSosAPI() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        //Create request to call API
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        // The rider id comes from the session value stored under KEY_RIDER_ID and is sent under
        // KEY_USER_ID.
        map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID));
        map.put(constant.KEY_DRIVER_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID));
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID));
        // The "is from driver" value is always sent as "1" from this screen.
        map.put(constant.KEY_IS_FROM_DRIVER, "1");

        LogUtil.e(TAG + "REQUEST PARAM callViewProfileAPI" + map.toString());

        Call<SignupBean> call = RetroController.getRetroWS(context).sendSos(map);
        call.enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                // A failed SOS call is only logged, and the driver sees no message.
                objUtils.hideGifProgressDialog();
                LogUtil.e(TAG + "<<callCancelRequestAPI>>" + t.toString());
                LogUtil.e(TAG + "<<callCancelRequestAPI>>" + call.request());
                LogUtil.e(TAG + "<<callCancelRequestAPI>>" + t.getCause());
            }

            @Override
            public void onResponse(Call<SignupBean> call, final Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        if (response.body() != null) {
                            LogUtil.e(TAG + "REQUEST PARAM callViewProfileAPI" + response.body().toString());
                            if (response.body().getResponseStatus().equals("1")) {
                                // Showing a dialog on a finishing activity can fail with a bad
                                // window token, so the success notice is dropped in that case.
                                if (((Activity) context).isFinishing()) {
                                    return;
                                }
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setMessage(response.body().getMessage());
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                                builder.show();
                            } else if (response.body().getResponseStatus().equals("3") || response.body().getResponseStatus().equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.showOk(response.body().getMessage());
                            } else {
                                // Any status other than "1", "3" or "4" opens a dialog that cannot
                                // be cancelled. changeRequestState runs only after OK.
                                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().getMessage());
                                builder.setPositiveButton(context.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        changeRequestState(response.body());
                                    }
                                });

                                builder.show();
                            }
                        }
                    }
                } else if (response.code() == 401) {
                    // Unlike callRideShareAPI, a 401 here shows the message but keeps the stored
                    // login flag.
                    objUtils.showOk(response.message());
                }
            }
        });
    }

}
