package com.milador.fragment;

import android.Manifest;
import android.content.Context;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.milador.R;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.ApiFailureCallback;
import com.milador.callback.DriverHomeView;
import com.milador.callback.RetryCallback;
import com.milador.callback.LocationUpdateListener;
import com.milador.api.CallApiByAsyncWithFailure;
import com.milador.bean.ContactBean;
import com.milador.bean.Toll;
import com.milador.bean.TollData;
import com.milador.database.CarPoolDBHelper;
import com.milador.database.DBHelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

import org.json.JSONArray;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifImageView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {
    private Context context;
    private GoogleMap googleMap;
    private List<LatLng> route;
    private Location location;
    private String TAG;
    private Constant constant;
    private Utils objUtils;
    private DBHelper databasehelper;
    private CarPoolDBHelper carPoolDBHelper;
    private SQLiteDatabase dbTrip;
    private SQLiteDatabase dbCarPoolTrip;
    private Timer timer;
    private int holdTime;
    private String previousTime;
    private SessionManager objSessionManager;
    private Double distancekm;
    private GifImageView pgloader;
    private String addressTitle;
    private String subLocality;
    private TollAdapter tollAdapter;
    private ListView lvToll;
    private List<Toll> tolls;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private int REQUEST_CHECK_SETTINGS;
    private boolean isRideShare;

    //Display the Location setting dialog.
    private void displayLocationSettingsRequest(final Context context, boolean isLocationShow) {
        com.google.android.gms.location.LocationRequest mLocationRequestHighAccuracy = com.google.android.gms.location.LocationRequest.create();
        mLocationRequestHighAccuracy.setPriority(com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY);
        // Updates are checked at a 60 s interval with a 30 s fastest interval, at high accuracy.
        mLocationRequestHighAccuracy.setInterval(60000);
        mLocationRequestHighAccuracy.setFastestInterval(30 * 1000);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(mLocationRequestHighAccuracy);

        // Sets the client that getMap relies on, so this must run before getMap.
        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(getContext());
        SettingsClient client = LocationServices.getSettingsClient(getContext());
        Task<LocationSettingsResponse> task = client.checkLocationSettings(builder.build());

        task.addOnSuccessListener(new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                // Without fine or coarse permission, the successful check does nothing further.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation()
                        .addOnSuccessListener(new OnSuccessListener<Location>() {
                            @Override
                            public void onSuccess(Location locatins) {
                            }
                        });
            }
        });

        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception exception) {
                // Only resolvable failures open the settings dialog, and the result comes back to
                // the activity under REQUEST_CHECK_SETTINGS. Other failures are ignored.
                if (exception instanceof ResolvableApiException) {
                    ResolvableApiException
                            resolvable = (ResolvableApiException) exception;
                    try {
                        // Show the dialog by calling startResolutionForResult().
                        resolvable.startResolutionForResult(getActivity(), REQUEST_CHECK_SETTINGS);
                    } catch (IntentSender.SendIntentException sendEx) {
                        sendEx.printStackTrace();
                    }
                }
            }
        });
    }


    private double distanceCalculation(double lat1, double lon1, double lat2, double lon2, String unit) {

        double theta = lon1 - lon2;

        // Spherical law of cosines: the cosine of the central angle between the two points, in the
        // range -1 to 1, which acos turns into radians.
        double dist = Math.sin(deg2rad(lat1)) * Math.sin(deg2rad(lat2)) + Math.cos(deg2rad(lat1))
                * Math.cos(deg2rad(lat2))
                * Math.cos(deg2rad(theta));
        dist = Math.acos(dist);
        dist = rad2deg(dist);
        // Degrees of arc times 60 gives nautical miles, and times 1.1515 gives statute miles, the
        // default unit. For example, two equator points one degree of longitude apart give 69.09
        // miles, or 111.19 when "K" scales by 1.609344.
        dist = dist * 60 * 1.1515;
        if (unit == "K") {
            dist = dist * 1.609344;
        } else if (unit == "N") {
            dist = dist * 0.8684;
        }
        LogUtil.e("dist" + dist);
        return (dist);
    }

    /*
     * Method to Display Polyline
     */

    private void drawPolyLine(List<LatLng> route) {
        // Adding route on the map
        PolylineOptions polyLineOptions = new PolylineOptions();
        polyLineOptions.width(Constant.POLY_LINE_WIDTH);
        polyLineOptions.color(getResources().getColor(R.color.tint_color));
        // Geodesic segments follow the earth's curvature, not straight screen lines.
        polyLineOptions.geodesic(true);
        for (int i = 0; i < route.size(); i++) {
            polyLineOptions.add(route.get(i));
        }
        Polyline polyline = googleMap.addPolyline(polyLineOptions);
        List<LatLng> latLngs = polyline.getPoints();
        // route is replaced by the points the map actually holds for the drawn line.
        this.route = latLngs;
    }

    private void endTrip() {
        // previousTime is "hours:minutes:seconds"; add it to holdTime in seconds
        String time[] = previousTime.split(":");

        LogUtil.e("previousTime[]" + previousTime);
        // previousTime must have at least three colon-separated integer fields, or the indexing or
        // parseInt throws. For example, "01:02:03" adds 3600 + 120 + 3 = 3723 seconds to holdTime.
        if (time[0] != null && time.length > 0) {

            int hourToSec = Integer.parseInt(time[0]) * 60 * 60;
            holdTime += hourToSec;
        }
        if (time[1] != null && time.length > 0) {

            int MinToSec = Integer.parseInt(time[1]) * 60;
            holdTime += MinToSec;
        }
        if (time[2] != null && time.length > 0) {

            int second = Integer.parseInt(time[2]);
            holdTime += second;
        }

        // Stops the running timer so holdTime no longer changes once the end has begun.
        if (timer != null) {
            timer.cancel();
        }

        // The end-of-trip address lookup and the end call only happen when a location is already
        // known.
        if (location != null) {
            objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));

            if (location != null) {
                getAddress(true, new LatLng(location.getLatitude(), location.getLongitude()), "end");
            } else {
                startLocationUpdates();
            }
        }
    }



    /*
     *   call api for get address title from latitude longitude(lat,log to address Api)
     */
    private void getAddress(boolean isShowProgress, final LatLng center, final String tripStatus) {
        if (isShowProgress)
            objUtils.showUnCancellableGifProgressDialog(context, "", getResources().getString(R.string.lbl_loading));

        if (center != null) {
            // Language is fixed to English, so the address strings parsed and sent to the trip
            // APIs are in English.
            String url = "https://maps.googleapis.com/maps/api/geocode/json?" + "latlng=" + center.latitude + "," + center.longitude + "&sensor=true" + "&key=" + getString(R.string.API_KEY) + "&language=" + "en";

            CallApiByAsyncWithFailure callApi = new CallApiByAsyncWithFailure(url, null, null, new ApiCompleteCallback() {
                @Override
                public void onComplete(String response) {
                    LogUtil.d("<<getAddress>>" + response);

                    objUtils.hideGifProgressDialog();

                    if (response != null) {
                        try {
                            JSONObject jsonObj = new JSONObject(response);

                            JSONArray addressArr = jsonObj.getJSONArray(constant.KEY_RESULTS);

                            if (addressArr.length() > 0) {

                                // Only the first geocode result is read for the address, country
                                // and sub-locality.
                                JSONObject addressJsonObj = addressArr.getJSONObject(0);
                                addressTitle = addressJsonObj.getString(constant.KEY_FORMATTED_ADDRESS);
                                JSONArray address_components = addressJsonObj.getJSONArray(constant.KEY_ADDRESS_COMPONENTS);
                                for (int i = 0; i < address_components.length(); i++) {
                                    JSONObject addressComponent = address_components.getJSONObject(i);
                                    JSONArray address_component_type = addressComponent.getJSONArray(constant.KEY_TYPES);
                                    for (int j = 0; j < address_component_type.length(); j++) {
                                        if (address_component_type.getString(j).equals(constant.KEY_COUNTRY)) {
                                            // The country short name is stored in the session for
                                            // later use, not just for this trip call.
                                            objSessionManager.setStringDetail(constant.KEY_COUNTRY, addressComponent.getString(constant.KEY_SHORT_NAME));
                                        }

                                        if (address_component_type.getString(j).equals(constant.KEY_SUB_LOCALITY_LEVEL_1)) {
                                            subLocality = addressComponent.getString(constant.KEY_SHORT_NAME);
                                        }
                                    }
                                }
                            }

                            // subLocality is a field and is not cleared per call. A value from an
                            // earlier lookup stays if this result has none, and it is only set to
                            // empty when it was never found.
                            if (subLocality == null)
                                subLocality = "";

                            if (distancekm == null) {
                                distancekm = 0d;
                            }

                            // tripStatus is matched case-insensitively to "start" or "end". Any
                            // other value parses the address but calls nothing.
                            if (tripStatus.equalsIgnoreCase("start")) {
                                LogUtil.e("Address title" + addressTitle);
                                if (!isRideShare) {
                                    callStartTripAPI(addressTitle, false);
                                } else {
                                    callStartTripAPI(addressTitle, true);
                                }
                            } else if (tripStatus.equalsIgnoreCase("end")) {
                                LogUtil.e("Address title" + addressTitle);
                                // When tolls are enabled, the end call is left to the toll dialog
                                // rather than made here.
                                if (getResources().getBoolean(R.bool.is_tool_enabled)) {
                                    showtollDialog(addressTitle, subLocality);

                                } else {
                                    if (isRideShare) {
                                        // Adds the current position to the ride-share path before
                                        // the end call, so the stored path includes the final
                                        // point.
                                        App.getApp().insertRideShareTripPathToDB(location.getLatitude(), location.getLongitude(), 0d);
                                        callEndTripAPI(addressTitle, subLocality, true);
                                    } else {
                                        callEndTripAPI(addressTitle, subLocality, false);
                                    }
                                }
                            }


                            LogUtil.e("pickup" + center.latitude + "drop off" + center.longitude);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, new ApiFailureCallback() {
                @Override
                public void onFailure(String reason) {
                    // Any failure repeats the same request with no delay or limit. The repeat
                    // skips the dialog because the first attempt already showed it.
                    getAddress(false, center, tripStatus);
                }
            });
            // Runs on the thread pool instead of the default serial executor, so it does not queue
            // behind other AsyncTasks.
            callApi.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private String getTripPathWithAccuracy() {
        return databasehelper.getAllLatLongWithAccuracy(dbTrip);
    }

    private String getTripPath() {
        return databasehelper.getAllLatLong(dbTrip);
    }

    private String getCarPoolTripPath() {
        return carPoolDBHelper.getAllLatLong(dbCarPoolTrip);
    }

    private void getContacts() {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));

        LogUtil.e(TAG + "REQUEST PARAM " + "getContacts" + map.toString());

        Call<ContactBean> call = RetroController.getRetroWS(context).getContactList(map);
        call.enqueue(new Callback<ContactBean>() {

            @Override
            public void onFailure(Call<ContactBean> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<ContactBean> call,
                                   Response<ContactBean> response) {
                objUtils.hideGifProgressDialog();

                try {
                    if (response.code() == 200) {
                        if (response.body() == null)
                            return;

                        LogUtil.e(TAG + "RESPONSE PARAM " + "getContacts" + response.body().toString());

                        // A status other than "1" ends silently after the dialog is hidden.
                        if (!response.body().responseStatus.equals("1")) {
                            return;
                        }

                        List<ContactBean> arrcontactbean = new ArrayList<>();
                        // The SOS call is made only when the organization has at least one
                        // contact.
                        if (response.body().getContactBeanList().size() > 0) {

                            callSosAPI();

                        } else {
                            objUtils.showOk(getString(R.string.lbl_no_contact));
                        }

                    } else if (response.code() == 401) {
                        objUtils.showOk(response.message());
                    }
                } catch (Exception e) {

                }
            }
        });

    }


    private void getMap() {
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location1) {
                        LogUtil.e("location" + location1);
                        // The last known location may be null, and it is stored and passed on as
                        // is.
                        location = location1;
                        onLocationUpdate(location);
                    }
                });
    }


    /**
     * Both session values must hold numeric text, since Double.valueOf throws on null or
     * non-numeric input. For example, km "1000" and min "10" give meterValue 2, kmValue 5 and
     * counter 25.
     */
    private void getPushCount() {
        final double distance = Double.valueOf(objSessionManager.getStringDetail("km"));
        final double t = Double.valueOf(objSessionManager.getStringDetail("min"));
        double meterValue = distance / 500.0;
        double kmValue = t / meterValue;
        double counter = (kmValue * t) / 2;
        // The "#" pattern rounds to a whole number with no grouping, so the result can go to
        // parseInt. A distance of zero makes the value infinite, and that text does not parse as
        // an int.
        DecimalFormat df = new DecimalFormat("#");
        LogUtil.e("counter" + df.format(counter));
        LogUtil.e(" meter : " + distance + " min : " + t + " meterValue : " + meterValue + " kmValue : " + kmValue + " counter : " + df.format(counter));
        objSessionManager.setIntDetail("counter", Integer.parseInt(df.format(counter)));
    }

    private void getTolls(final boolean isToShowProgress) {
        if (isToShowProgress)
            objUtils.showUnCancellableGifProgressDialog(context, null, context.getString(R.string.lbl_loading));
        HashMap<String, String> params = new HashMap<>();
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        params.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());

        Call<TollData> call = RetroController.getRetroWS(context).getTollList(params);
        call.enqueue(new Callback<TollData>() {

            @Override
            public void onFailure(Call<TollData> call, Throwable t) {
                // A retry happens only when objUtils.checkCause accepts the throwable. The retry
                // skips the dialog.
                if (objUtils.checkCause(t))
                    getTolls(false);
            }

            @Override
            public void onResponse(Call<TollData> call, Response<TollData> response) {
                // The dialog is hidden only when this call showed it.
                if (isToShowProgress)
                    objUtils.hideGifProgressDialog();
                if (response.body() != null) {
                    // The toll list is replaced only on status "1" with a non-empty list.
                    // Otherwise the previous list is kept.
                    if (response.body().getResponseStatus().equals("1") && response.body().getTollList() != null && response.body().getTollList().size() > 0) {
                        tolls = response.body().getTollList();
                        lvToll.setAdapter(tollAdapter);
                    }
                } else if (response.code() == 401) {
                    pgloader.setVisibility(View.GONE);

                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), context);
                }
            }
        });

    }
}
