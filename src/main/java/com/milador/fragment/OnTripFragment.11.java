package com.milador.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnSuccessListener;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.LocationUpdateListener;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.util.Locale;

/**
 * Trip-stage screen for the driver. It handles start, hold, resume, end, cancel, arrival, calling
 * and navigation taps, and takes location, retry and home-view callbacks.
 */
public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {


    private Context context;
    private LinearLayout llEndTrip;
    private SessionManager objSessionManager;

    private Utils objUtils;
    private GoogleMap googleMap;
    private Dialog dialogstarttrip, dialogpasscode, dialog;
    private MyTextView tvFinishTrip, tvUnHoldTrip, tvArrived, tvCarpoolCancelTrip, tvcall;

    private MyTextView tvCallRider;
    private FrameLayout frametimer;
    private Constant constant;
    private ImageView imgCompass, imgCurrentLocation;
    private MyEditText edtPasscode;
    private boolean isstarttrip, isadminassigned;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private Location location;
    private LatLng pick, drop;
    private Double distpiclat, distpiclong;
    private String nearbyvalidation, destinationAddress;
    private boolean isRideShare;
    private TextView tvSos;
    private Double destLat, destLon;
    private Dialog dialogRiderInfo;
    private boolean isOverlayPermissionShown;


    /**
     * Single click dispatcher. Dialogs built here route their buttons back into this method by
     * view id, so their ids must stay unique across the layouts used.
     */
    @Override
    public void onClick(View view) {
        String strMessage;
        switch (view.getId()) {


            case R.id.tvstartyes:
                dialogstarttrip.dismiss();
                if (getResources().getBoolean(R.bool.is_passcode_enable)) {
                    // Passcode dialog with the keyboard shown at once. It can be dismissed without
                    // entering a code.
                    dialogpasscode = new Dialog(context, R.style.DialogSlideAnim);
                    dialogpasscode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialogpasscode.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    dialogpasscode.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    dialogpasscode.setCancelable(true);
                    dialogpasscode.setContentView(R.layout.dialog_add_passcode);
                    edtPasscode = (MyEditText) dialogpasscode.findViewById(R.id.edtPasscode);
                    edtPasscode.setFocusable(true);
                    MyTextView tvOkay = (MyTextView) dialogpasscode.findViewById(R.id.tvOkay);
                    tvOkay.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // After trimming, two or more characters are sent to the server.
                            // Exactly one character is rejected locally with the incorrect-code
                            // message and closes the dialog. Empty input only marks the field and
                            // keeps the dialog open. For example, "7" is rejected locally and "72"
                            // calls the API.
                            if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 1) {
                                if (objUtils.isNetworkAvailable()) {
                                    dialogpasscode.dismiss();
                                    callPasscodeAPI();
                                } else {
                                    // Without a network the start flag is cleared, and the
                                    // passcode dialog is shown again so the driver can retry.
                                    isstarttrip = false;
                                    objUtils.showOk(getResources().getString(R.string.lbl_no_internet));
                                    dialogpasscode.show();
                                }


                            } else if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 0) {
                                dialogpasscode.dismiss();
                                objUtils.showOk(getResources().getString(R.string.error_incorrect_code));
                            } else {
                                edtPasscode.setError(getString(R.string.error_pass_code_required));
                            }


                        }
                    });
                    dialogpasscode.show();
                } else {
                    // Without a passcode step the trip is marked as starting before the permission
                    // check, which receives false to mark the start path.
                    isstarttrip = true;
                    checkForPermissions(false);
                }

                break;
            case R.id.tvstartno:
                dialogstarttrip.dismiss();
                break;
            case R.id.tvStartTrip:
                // When this flag is set, the yes/no confirmation is skipped. The passcode is then
                // asked for only when the session value is exactly "1"; null or any other value
                // starts the trip directly. The confirmed path at tvstartyes decides this from the
                // is_passcode_enable resource instead.
                if (getResources().getBoolean(R.bool.is_starttrip_dialog_hide_enable)) {

                    if (objSessionManager.getStringDetail(constant.KEY_START_TRIP_VERIFICATION) != null && objSessionManager.getStringDetail(constant.KEY_START_TRIP_VERIFICATION).equals("1")) {
                        dialogpasscode = new Dialog(context, R.style.DialogSlideAnim);
                        dialogpasscode.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialogpasscode.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                        dialogpasscode.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                        dialogpasscode.setCancelable(true);
                        dialogpasscode.setContentView(R.layout.dialog_add_passcode);
                        edtPasscode = (MyEditText) dialogpasscode.findViewById(R.id.edtPasscode);
                        edtPasscode.setFocusable(true);
                        MyTextView tvOkay = (MyTextView) dialogpasscode.findViewById(R.id.tvOkay);
                        tvOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                // Same length rule as the passcode dialog opened from the
                                // confirmation: two or more characters go to the API, one is
                                // rejected locally, and none marks the field.
                                if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 1) {
                                    if (objUtils.isNetworkAvailable()) {
                                        dialogpasscode.dismiss();
                                        callPasscodeAPI();
                                    } else {
                                        isstarttrip = false;
                                        objUtils.showOk(getResources().getString(R.string.lbl_no_internet));
                                        dialogpasscode.show();
                                    }


                                } else if (edtPasscode.getText().toString().trim() != null && edtPasscode.getText().toString().trim().length() > 0) {
                                    dialogpasscode.dismiss();
                                    objUtils.showOk(getResources().getString(R.string.error_incorrect_code));
                                } else {
                                    edtPasscode.setError(getString(R.string.error_pass_code_required));
                                }


                            }
                        });
                        dialogpasscode.show();
                    } else {
                        isstarttrip = true;
                        checkForPermissions(false);
                    }


                } else {
                    // The confirmation's Yes and No buttons use this listener and land in the
                    // tvstartyes and tvstartno cases.
                    dialogstarttrip = new Dialog(context, R.style.DialogSlideAnim);
                    dialogstarttrip.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                    dialogstarttrip.setContentView(R.layout.dialog_start_trip);
                    MyTextView tvDialogPickLocationContent = (MyTextView) dialogstarttrip.findViewById(R.id.tvstartcontent);
                    tvDialogPickLocationContent.setText(getResources().getText(R.string.lbl_trip_start));
                    MyTextView tvstartno = (MyTextView) dialogstarttrip.findViewById(R.id.tvstartno);
                    tvstartno.setText(getText(R.string.lbl_no));
                    tvstartno.setOnClickListener(this);
                    MyTextView tvstartyes = (MyTextView) dialogstarttrip.findViewById(R.id.tvstartyes);
                    tvstartyes.setText(getText(R.string.lbl_yes));
                    tvstartyes.setOnClickListener(this);
                    dialogstarttrip.show();
                }
                break;
            case R.id.tvHoldTrip:
                callHoldTripAPI();
                break;
            case R.id.tvUnHoldTrip:
                // Resuming needs location permission. The screen is switched to the running state
                // (timer and call hidden, end-trip and SOS shown) before the resume call. Without
                // permission only a request is made and nothing changes.
                if (checkForLocationPermission()) {
                    frametimer.setVisibility(View.GONE);
                    tvUnHoldTrip.setVisibility(View.GONE);
                    tvcall.setVisibility(View.GONE);
                    llEndTrip.setVisibility(View.VISIBLE);
                    manageSosVisibility(View.VISIBLE);
                    callResumeTripAPI();
                } else {
                    requestPermissions();
                }

                break;
            // The end-trip confirmation reuses the online/offline layout. Its Yes button is
            // tvOnline and its No button is tvOffline, and both come back into this method, so the
            // tvOnline case means "end trip confirmed", not going online.
            case R.id.tvEndTrip: {
                dialog = new Dialog(context, R.style.DialogSlideAnim);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                dialog.setContentView(R.layout.dialog_online_offline);
                MyTextView tvDialogPickLocationContent = (MyTextView) dialog.findViewById(R.id.tvDialogContent);
                tvDialogPickLocationContent.setText(getResources().getText(R.string.lbl_trip_end));
                MyTextView tvOffline = (MyTextView) dialog.findViewById(R.id.tvOffline);
                tvOffline.setText(getText(R.string.lbl_no));
                tvOffline.setOnClickListener(this);
                MyTextView tvOnline = (MyTextView) dialog.findViewById(R.id.tvOnline);
                tvOnline.setText(getText(R.string.lbl_yes));
                tvOnline.setOnClickListener(this);
                dialog.show();
            }

                break;
            case R.id.tvFinishTrip:
                callFinishTripAPI();
                break;
            case R.id.tvCarpoolCancelTrip:
                callcancelCarpoolAPI();
                break;

            // The network is checked first. Trips assigned by an admin cannot be cancelled here
            // and only show a message. With or without the optional confirmation, the same reject
            // call with false is made.
            case R.id.tvCancelTrip:
                if (objUtils.isNetworkAvailable()) {
                    if (isadminassigned) {
                        strMessage = getString(R.string.msg_admin_cancel_trip);
                        objUtils.showOk(strMessage);
                    } else {
                        if (getResources().getBoolean(R.bool.is_to_show_confirmation_on_cancel_ride)) {
                            final Dialog cancelDialog = new Dialog(context, R.style.DialogSlideAnim);
                            cancelDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
                            cancelDialog.setContentView(R.layout.dialog_start_trip);
                            MyTextView tvDialogPickLocationContent = (MyTextView) cancelDialog.findViewById(R.id.tvstartcontent);
                            tvDialogPickLocationContent.setText(getResources().getText(R.string.msg_cancel_trip));
                            MyTextView tvstartno = (MyTextView) cancelDialog.findViewById(R.id.tvstartno);
                            tvstartno.setText(getText(R.string.lbl_no));
                            tvstartno.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelDialog.dismiss();
                                }
                            });
                            MyTextView tvstartyes = (MyTextView) cancelDialog.findViewById(R.id.tvstartyes);
                            tvstartyes.setText(getText(R.string.lbl_yes));
                            tvstartyes.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    cancelDialog.dismiss();
                                    // Confirming closes the rider info dialog as well as this one
                                    // before the reject request.
                                    dialogRiderInfo.dismiss();
                                    callRejectRequestAPI(false);
                                }
                            });
                            cancelDialog.show();
                        } else {
                            callRejectRequestAPI(false);
                        }

                    }
                } else {
                    objUtils.networkNotAvailableDialog(context);
                }
                break;

            // Reached only from the Yes button of the end-trip dialog. The true argument separates
            // this path from the start-trip path, which passes false.
            case R.id.tvOnline:
                dialog.dismiss();
                checkForPermissions(true);
                break;
            case R.id.tvOffline:
                dialog.dismiss();
                break;


            case R.id.tvArrived:
                // Without a location fix, the tap only starts location updates and the driver has
                // to tap again. With nearby validation set to "1" and known pickup coordinates,
                // the radius check decides. If those coordinates are missing, it falls back to the
                // plain arrived call after the network check.
                if (location != null) {
                    if (nearbyvalidation.equalsIgnoreCase("1")) {
                        if (distpiclat != null && distpiclong != null)
                            checkDriverRadiusarrived(distpiclat, distpiclong, location.getLatitude(), location.getLongitude());
                        else if (!objUtils.isNetworkAvailable())
                            objUtils.networkNotAvailableDialog(context);
                        else
                            callArrivedAPI();
                    } else {
                        if (!objUtils.isNetworkAvailable()) {
                            objUtils.networkNotAvailableDialog(context);
                        } else {
                            callArrivedAPI();
                        }
                    }
                } else {
                    startLocationUpdates();
                }
                break;

            // Both call buttons reach the rider the same way.
            case R.id.tvcall:
            case R.id.tvCallRider:
                contactRider();
                break;

            case R.id.tvSos:
                performSosAction();
                break;

            case R.id.imgCurrentLocation:

                // Either fine or coarse permission is enough. With neither, the tap does nothing.
                if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                        && ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                fusedLocationProviderClient.getLastLocation().addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        // Centre first, then zoom to street level at 18 so the animation keeps the
                        // driver in the middle.
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
                        googleMap.animateCamera(CameraUpdateFactory.zoomTo(18.0f));
                        getMap();
                    }
                });

                break;

            case R.id.imgCompass:

                // From Marshmallow on, the first tap without overlay permission only asks for it.
                // The flag limits this to once per fragment instance, so later taps go on to
                // navigation even if the permission was refused.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !objUtils.isOverlayPermissionGranted() && !isOverlayPermissionShown) {
                    isOverlayPermissionShown = true;
                    manageForOverlayPermission(true);
                    break;
                }

                // Without a location fix there is no starting point for the route, so the tap does
                // nothing.
                if (location == null) {
                    break;
                }

                // Ride-share trips always route to the stored destination coordinates. Other trips
                // choose pickup or drop by trip stage.
                if (isRideShare) {
                    Log.e("currentLat", "" + location.getLatitude());
                    Log.e("currentLat", "" + location.getLatitude());
                    Log.e("currentLon", "" + location.getLongitude());
                    Log.e("destLat", "" + destLat);
                    Log.e("destLon", "" + destLon);
                    if (destLat == null || destLon == null) {
                        break;
                    }
                    // Locale.ENGLISH keeps a dot as the decimal separator, so %f writes 12.5 as
                    // "12.500000". Locales that use a comma would produce "12,500000" and split
                    // the coordinate pair.
                    String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f", location.getLatitude(), location.getLongitude(), destLat, destLon);
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                    mapIntent.setData(Uri.parse(uri));
                    // Navigation goes to the app stored in the session. Waze also shows the
                    // floating bubble, and any unknown value falls back to Google Maps. Setting
                    // the package limits the intent to that app, so if it is not installed the
                    // launch throws and the error is shown instead.
                    if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                        mapIntent.setPackage("com.google.android.apps.maps");
                    } else {
                        if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                            showAppBubble();
                            mapIntent.setPackage("com.waze");
                        } else {
                            mapIntent.setPackage("com.google.android.apps.maps");
                        }
                    }
                    try {
                        startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                    } catch (Exception ex) {
                        showNavigationError();
                        break;
                    }

                } else {
                    // Pickup stage: the Arrived button is showing or no destination is set. A
                    // running trip with no destination, or a hidden Arrived button, only shows a
                    // message. Otherwise the route goes to the pickup point, which must be known.
                    if (tvArrived.getVisibility() == View.VISIBLE || destinationAddress == null || destinationAddress.trim().length() <= 0) {
                        if (llEndTrip.getVisibility() == View.VISIBLE) {
                            objUtils.showOk(getResources().getString(R.string.lbl_destination_not_selected));
                            break;
                        } else if (tvArrived.getVisibility() != View.VISIBLE) {
                            objUtils.showOk(getResources().getString(R.string.lbl_enter_destination_address));
                            break;
                        } else if (pick == null) {
                            break;
                        }
                        String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                location.getLatitude(), location.getLongitude(),
                                pick.latitude,
                                pick.longitude);

                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                        mapIntent.setData(Uri.parse(uri));
                        if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                            mapIntent.setPackage("com.google.android.apps.maps");
                        } else {
                            if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                                showAppBubble();
                                mapIntent.setPackage("com.waze");
                            } else {
                                mapIntent.setPackage("com.google.android.apps.maps");
                            }
                        }
                        try {
                            startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                        } catch (Exception ex) {
                            showNavigationError();
                            break;
                        }
                    } else {

                        // Destination stage. Both points must be known even though only the drop
                        // point is used as the target.
                        if (pick == null || drop == null) {
                            break;
                        }
                        // With this flag, the drop point is revealed only once the trip has
                        // started, which is shown by the end-trip row being visible.
                        if (getResources().getBoolean(R.bool.is_to_show_destination_only_after_start_trip)) {
                            if (llEndTrip.getVisibility() != View.VISIBLE) {
                                Toast.makeText(context, getString(R.string.msg_start_trip_for_destination), Toast.LENGTH_SHORT).show();
                                break;
                            }

                            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                    location.getLatitude(), location.getLongitude(),
                                    drop.latitude,
                                    drop.longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            mapIntent.setData(Uri.parse(uri));
                            if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                                mapIntent.setPackage("com.google.android.apps.maps");
                            } else {
                                if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                                    showAppBubble();
                                    mapIntent.setPackage("com.waze");
                                } else {
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                }
                            }
                            try {
                                startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                            } catch (Exception ex) {
                                showNavigationError();
                                break;
                            }

                        } else {
                            String uri = String.format(Locale.ENGLISH, "http://maps.google.com/maps?saddr=%f,%f&daddr=%f,%f",
                                    location.getLatitude(), location.getLongitude(),
                                    drop.latitude,
                                    drop.longitude);
                            Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                            mapIntent.setFlags(Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
                            mapIntent.setData(Uri.parse(uri));
                            if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
                                mapIntent.setPackage("com.google.android.apps.maps");
                            } else {
                                if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
                                    showAppBubble();
                                    mapIntent.setPackage("com.waze");
                                } else {
                                    mapIntent.setPackage("com.google.android.apps.maps");
                                }
                            }
                            try {
                                startActivityForResult(mapIntent, Constant.REQUEST_MAP_NAVIGATION);
                            } catch (Exception ex) {
                                showNavigationError();
                                break;
                            }
                        }
                    }
                }
                // Only reached after a navigation intent launched. Every branch that does not
                // launch one leaves through break, so the overlay step runs only after a
                // successful launch.
                try {
                    manageForOverlayPermission(false);
                } catch (Exception ex) {
                    showNavigationError();
                }
                break;
            default:
                break;
        }
    }

}
