package com.milador.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.milador.R;
import com.milador.bean.PlaceHistoryBean;
import com.milador.bean.StateBean;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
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
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the current trip for the driver: the rider details, the pickup and destination address
 * line, and map markers that switch from pickup to drop-off once the driver has arrived.
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {
    private GoogleMap googleMap;
    private LatLng pick, drop;
    private Marker pickupMarker, dropoffMarker;
    private Location location;
    private SessionManager objSessionManager;
    private Utils objUtils;
    private LinearLayout llStartTrip,llNavigation;
    private StateBean stateBean;
    private Constant constant;
    private String mobile, destinationAddress,nearbyvalidation;
    private MyTextView tvAddress, tvArrived;
    private String pickupAddress;
    private List<PlaceHistoryBean> destinationList;
    private String riderName;
    private String callMasking;
    private String riderImage;
    private Double distpiclat, distpiclong;
    private String pickupPlaceId;
    private boolean isadminassigned;
    private Context context;
    private boolean isRideShare;

    /**
     * To get arriving screen details
     */
    private void callArrivingScreenAPI() {
        // Makes the arriving-screen request and rebuilds the map and address line from the reply.
        // The dialog is made non-cancelable, so it closes only through hideGifProgressDialog in
        // onFailure or onResponse.
        objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));
        objUtils.getGifDialog().setCancelable(false);

        // Location updates start before the request. The fallback branches below read
        // location.getLatitude(), so location must be non-null by the time the response arrives.
        startLocationUpdates();
        HashMap<String, String> map = new HashMap<>();

        // The rider id is sent only when the session holds a non-empty value; otherwise the key is
        // left out of the map entirely.
        if (objSessionManager.getStringDetail(constant.KEY_RIDER_ID)!=null && objSessionManager.getStringDetail(constant.KEY_RIDER_ID).length()>0) {
            map.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        }
        // The request id and organization are always sent and trimmed, so both session values must
        // be non-null here, or trim() throws before the call is made.
        map.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());

        // The admin flag is sent only when true. Otherwise the key is absent, not sent as "0".
        if (isadminassigned) {
            map.put(constant.KEY_IS_FROM_ADMIN, "1");
        }

        LogUtil.e("Request Param callArrivingScreenAPI " + map.toString());

        RetroController.getRetroWS(context).getArrivingScreen(map)
                .enqueue(new Callback<StateBean>() {
                    @Override
                    public void onFailure(Call<StateBean> call, Throwable t) {
                        objUtils.hideGifProgressDialog();
                    }

                    @Override
                    public void onResponse(Call<StateBean> call, final Response<StateBean> response) {
                        objUtils.hideGifProgressDialog();
                        // stateBean is assigned before the status code is checked, so it also
                        // holds the body of a 401 or other error response, which may be null.
                        stateBean = response.body();

                        // Only 200 and 401 are handled. Any other code just closes the progress
                        // dialog and leaves the screen unchanged.
                        if (response.code() == 200) {
                            if (response != null) {
                                // Any exception, including a NumberFormatException from an
                                // unguarded parseDouble or a null body, lands in the catch at the
                                // end. The remaining UI updates and the destinationList assignment
                                // are then skipped.
                                try {
                                    LogUtil.e("<<callArrivingScreenAPI>>" + response.body().toString());
                                    LogUtil.e(constant.KEY_STATUS + response.body().responseStatus);
                                    mobile = response.body().getMobile();
                                    riderName = response.body().getRiderName();
                                    riderImage = response.body().getImage();
                                    nearbyvalidation = response.body().getNearbyvalidation();
                                    callMasking=response.body().getCallMasking();
                                    LogUtil.e("Rider Name" + riderName);
                                    LogUtil.e("Nearby Validation" + nearbyvalidation);

                                    if (isRideShare) {
                                        setCustomerNameVisibility(View.GONE);
                                        setCustomerNameText("");
                                    } else {
                                        setCustomerNameVisibility(View.VISIBLE);
                                        setCustomerNameText(riderName);
                                        setCustomerImage(riderImage);
                                    }
                                    // clear() removes every marker from the map, so each branch
                                    // below must add its pickup and drop-off markers again. The
                                    // pickupMarker and dropoffMarker fields keep their old
                                    // references until a branch reassigns them.
                                    googleMap.clear();
                                    // These defaults matter only at the session-less drop-off
                                    // fallback below. For example, if the response drop-off parsed
                                    // as 12.5 and 77.6, drop becomes (12.5, 77.6). If it was
                                    // missing or failed to parse, drop becomes (0.0, 0.0).
                                    Double Dropofflat=0.0,Dropofflong=0.0;
                                    // A responseStatus of "1" means success, "3" or "4" logs the
                                    // driver out, and any other value shows a blocking dialog.
                                    // equals() on a null status throws into the catch below.
                                    if (response.body().responseStatus.equals("1")) {
                                        // The pickup address line is updated only while the
                                        // arrived button is visible. The session value is
                                        // preferred over the response value, and toString()
                                        // requires it to be non-null.
                                        if(tvArrived.getVisibility() == View.VISIBLE){
                                            if(objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS).toString().length() != 0){
                                                tvAddress.setText(objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS));
                                                pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS);
                                            }else if(response.body().getPickupAddress() != null){
                                                tvAddress.setText(response.body().getPickupAddress());
                                                pickupAddress = response.body().getPickupAddress();
                                            }
                                        }
                                        if(!isRideShare){
                                            llNavigation.setVisibility(View.VISIBLE);
                                        }else{
                                            llNavigation.setVisibility(View.VISIBLE);
                                        }
                                        destinationAddress = response.body().getDestinationAddress();

                                        try {

                                            // Drop-off and pickup are parsed in separate try
                                            // blocks, so a bad pickup value does not undo a parsed
                                            // drop-off. A failed parse leaves the earlier values
                                            // of drop, distpiclat and distpiclong in place.
                                            if (response.body().getDropoff() != null && response.body().getDropoff().getDropoffLatitude()!=null && response.body().getDropoff().getDropoffLongitude()!=null) {
                                                Dropofflat = Double.parseDouble(response.body().getDropoff().getDropoffLatitude());
                                                Dropofflong = Double.parseDouble(response.body().getDropoff().getDropoffLongitude());
                                                drop = new LatLng(Dropofflat, Dropofflong);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            if (response.body().getPickup() != null && response.body().getPickup().getPickupLatitude()!=null && response.body().getPickup().getPickupLongitude()!=null) {
                                                distpiclat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                distpiclong = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        // The fragment arguments select the mode. KEY_ARRIVING is
                                        // checked first, so it wins if KEY_START_TRIP is also
                                        // present. With neither key, the last branch reads the
                                        // drop-off from the session instead of the response.
                                        if (getArguments() != null && getArguments().containsKey(constant.KEY_ARRIVING)) {

                                            if (response.body().getDestinationAddress() != null) {
                                                destinationAddress = response.body().getDestinationAddress();
                                            }

                                            if (destinationAddress != null && !destinationAddress.equals("")) {
                                                // With this resource flag set, the destination is
                                                // hidden behind a prompt until the trip starts, and
                                                // the drop-off marker below is not drawn.
                                                if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                                                    tvAddress.setText(getString(R.string.msg_start_trip_for_destination));
                                                } else {
                                                    if (destinationList != null) {
                                                        tvAddress.setText(destinationList.get(0).getAddressLine1());
                                                    } else {
                                                        tvAddress.setText(destinationAddress);
                                                    }
                                                }
                                            } else {
                                                tvAddress.setText(getResources().getString(R.string.lbl_set_destination));
                                            }
                                            if (response.body().getPickup() != null && response.body().getPickup().getPickupLatitude()!=null && response.body().getPickup().getPickupLongitude()!=null) {

                                                Double lat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                Double lan = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                distpiclat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                distpiclong = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                // In arriving mode the pickup address always comes
                                                // from the session, even when the response carries
                                                // one.
                                                pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS);
                                                pick = new LatLng(lat, lan);
                                                // While the start-trip layout is visible, no new
                                                // pickup marker is added; pick is still updated, and
                                                // only the existing reference is hidden.
                                                if(llStartTrip.getVisibility() == View.VISIBLE){
                                                    if (pickupMarker != null) {
                                                        pickupMarker.setVisible(false);
                                                    }
                                                }else{
                                                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                    pickupMarker.setPosition(pick);
                                                    pickupMarker.setVisible(true);
                                                    // The bounds are set 300 ms later on the UI thread.
                                                    // The cast requires context to be an Activity, and
                                                    // that Activity must still be alive when the
                                                    // Runnable fires.
                                                    new Handler().postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    setMapBounds(pickupMarker);
                                                                }
                                                            });
                                                        }
                                                    }, 300);
                                                }
                                            } else {
                                                // With no pickup coordinates, the camera centres on
                                                // the driver's current location at zoom level 18.
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                            // When the flag is set, no drop-off marker or camera
                                            // move happens in arriving mode. drop is still updated
                                            // from the earlier parse.
                                            if (!getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {

                                                if (response.body().getDropoff() != null && response.body().getDropoff().getDropoffLatitude()!=null && response.body().getDropoff().getDropoffLongitude()!= null) {
                                                    Double lat = Double.parseDouble(response.body().getDropoff().getDropoffLatitude());
                                                    Double lan = Double.parseDouble(response.body().getDropoff().getDropoffLongitude());
                                                    drop = new LatLng(lat, lan);
                                                    dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                                    Handler handler = new Handler();
                                                    Runnable r = new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    setMapBounds(dropoffMarker);
                                                                }
                                                            });
                                                        }
                                                    };
                                                    handler.postDelayed(r, 300);
                                                } else {
                                                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                    googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                    getMap();
                                                }
                                            }
                                        } else if (getArguments() != null && getArguments().containsKey(constant.KEY_START_TRIP)) {

                                            if (response.body().getDestinationAddress() != null) {
                                                destinationAddress = response.body().getDestinationAddress();
                                            }

                                            if (destinationAddress != null && !destinationAddress.equals("")) {

                                                if (destinationList != null) {
                                                    tvAddress.setText(destinationList.get(0).getAddressLine1());
                                                } else {
                                                    tvAddress.setText(destinationAddress);
                                                }
                                            } else {
                                                tvAddress.setText(getResources().getString(R.string.lbl_destination_not_selected));
                                            }
                                            if (response.body().getPickup() != null && response.body().getPickup().getPickupLatitude() != null && response.body().getPickup().getPickupLongitude() != null) {
                                                Double lat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                Double lan = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                distpiclat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                distpiclong = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                // In start-trip mode the response pickup address is
                                                // preferred, and the session value is used only when
                                                // the response has none.
                                                if (response.body().getPickupAddress() != null) {
                                                    pickupAddress = response.body().getPickupAddress();
                                                } else {
                                                    pickupAddress = objSessionManager.getStringDetail(constant.KEY_PICKUP_ADDRESS);
                                                }

                                                pick = new LatLng(lat, lan);
                                                pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                if (getArguments()!=null && !getArguments().containsKey(constant.KEY_START_TRIP)) {
                                                    pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                }
                                                pickupMarker.setPosition(pick);
                                                // The pickup marker is added but hidden once the
                                                // trip has started. Its final visibility is still
                                                // decided by the is_arrived block below.
                                                pickupMarker.setVisible(false);
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                            if (response.body().getDropoff() != null && response.body().getDropoff().getDropoffLatitude() != null && response.body().getDropoff().getDropoffLongitude() != null) {
                                                Double lat = Double.parseDouble(response.body().getDropoff().getDropoffLatitude());
                                                Double lan = Double.parseDouble(response.body().getDropoff().getDropoffLongitude());
                                                drop = new LatLng(lat, lan);
                                                dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                                Handler handler = new Handler();
                                                Runnable r = new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ((Activity) context).runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                setMapBounds(dropoffMarker);
                                                            }
                                                        });
                                                    }
                                                };
                                                handler.postDelayed(r, 300);
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }

                                        } else {
                                            // Unlike the other modes, this branch also rejects
                                            // empty coordinate strings. It frames the pickup
                                            // marker immediately, with no 300 ms delay.
                                            if (response.body().getPickupAddress() != null && response.body().getPickup().getPickupLatitude() != null && !response.body().getPickup().getPickupLatitude().equals("") && response.body().getPickup().getPickupLongitude() != null && !response.body().getPickup().getPickupLongitude().equals("")) {
                                                Double lat = Double.parseDouble(response.body().getPickup().getPickupLatitude());
                                                Double lan = Double.parseDouble(response.body().getPickup().getPickupLongitude());
                                                pickupAddress = response.body().getPickupAddress();
                                                pick = new LatLng(lat, lan);
                                                pickupMarker = googleMap.addMarker(new MarkerOptions().position(pick).icon(BitmapDescriptorFactory.fromResource(R.drawable.pic)));
                                                pickupMarker.setPosition(pick);
                                                pickupMarker.setVisible(true);
                                                setMapBounds(pickupMarker);
                                            } else {
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                            // In this mode the drop-off comes only from the
                                            // session keys, which must all be present and
                                            // non-empty; any response drop-off is used only
                                            // through the fallback below.
                                            if (objSessionManager.getStringDetail(constant.KEY_DROPOFF) != null && objSessionManager.getStringDetail(constant.KEY_DROPOFF_LATITUDE) != null && !objSessionManager.getStringDetail(constant.KEY_DROPOFF_LATITUDE).equals("") && objSessionManager.getStringDetail(constant.KEY_DROPOFF_LONGITUDE) != null && !objSessionManager.getStringDetail(constant.KEY_DROPOFF_LONGITUDE).equals("")) {
                                                Double lat1;
                                                Double Dropofflng1;
                                                lat1 = Double.parseDouble(objSessionManager.getStringDetail(constant.KEY_DROPOFF_LATITUDE));
                                                Dropofflng1 = Double.parseDouble(objSessionManager.getStringDetail(constant.KEY_DROPOFF_LONGITUDE));
                                                drop = new LatLng(lat1, Dropofflng1);

                                                dropoffMarker = googleMap.addMarker(new MarkerOptions().position(drop).icon(BitmapDescriptorFactory.fromResource(R.drawable.drop)));
                                            } else {
                                                drop = new LatLng(Dropofflat, Dropofflong);
                                                googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                                                googleMap.animateCamera(CameraUpdateFactory.zoomTo(18));
                                                getMap();
                                            }
                                        }
                                        pickupPlaceId = response.body().getPickupPlaceId();
                                        // This block runs after every branch above and sets the
                                        // final marker visibility, overriding what each branch
                                        // chose. After arrival only the drop-off marker is shown
                                        // and framed; before it, only the pickup marker. A delayed
                                        // setMapBounds posted above still fires 300 ms later, so
                                        // its framing replaces the one set here.
                                        if (App.getApp().is_arrived) {
                                            if (pickupMarker != null) {
                                                pickupMarker.setVisible(false);
                                            }
                                            if (dropoffMarker != null) {
                                                dropoffMarker.setVisible(true);
                                                setMapBounds(dropoffMarker);
                                            }
                                        } else {
                                            if (pickupMarker != null) {
                                                pickupMarker.setVisible(true);
                                                setMapBounds(pickupMarker);
                                            }
                                            if (dropoffMarker != null) {
                                                dropoffMarker.setVisible(false);
                                            }
                                        }
                                        // The list is stored only at the end of a successful
                                        // response. The destinationList.get(0) reads above
                                        // therefore use the list from the previous call, and on
                                        // the first call they fall back to destinationAddress. A
                                        // stored list must not be empty, or get(0) throws and the
                                        // catch below skips the rest.
                                        destinationList = response.body().getDestinationList();
                                    } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                        // Status "3" or "4" clears the stored login flag and shows
                                        // the server message, and the map is left untouched.
                                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                        objUtils.setAlertMessage(response.body().message, context);
                                    } else {
                                        // The dialog cannot be dismissed by tapping outside it, so
                                        // OK is the only way out. checkRequestState always runs
                                        // after the user acknowledges the message.
                                        AlertDialog.Builder builder = new AlertDialog.Builder(
                                                context);
                                        builder.setTitle(R.string.lbl_alert_name);
                                        builder.setCancelable(false);
                                        builder.setMessage(response.body().message);
                                        builder.setPositiveButton(context
                                                        .getString(R.string.lbl_ok),
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(
                                                            DialogInterface dialog,
                                                            int which) {
                                                        dialog.dismiss();
                                                        checkRequestState(response.body());
                                                    }
                                                });
                                        builder.show();

                                    }

                                } catch (Exception x) {
                                    x.printStackTrace();
                                }
                            }
                        } else if (response.code() == 401) {
                            // An HTTP 401 is handled like status "3" or "4", except the alert
                            // shows the HTTP status message instead of a message from the body.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.message(),context);
                        }
                    }


                });

    }

}
