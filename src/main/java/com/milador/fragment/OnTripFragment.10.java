package com.milador.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.hwangjr.rxbus.RxBus;
import com.milador.R;
import com.milador.callback.DriverHomeView;
import com.milador.callback.RetryCallback;
import com.milador.callback.LocationUpdateListener;
import com.milador.bean.Toll;
import com.milador.custom.MyTextView;
import com.milador.service.AppBubbleService;
import com.milador.service.SocketLocationUpdate;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import pl.droidsonroids.gif.GifImageView;

public class OnTripFragment extends Fragment implements View.OnClickListener, DriverHomeView, RetryCallback, LocationUpdateListener, HttpStatus {

    private DriverHomeView homeActivityCommunicator;
    private LinearLayout mLayout;
    private Constant constant;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private Context context;
    private TextView tvSos;
    private GifImageView pgloader;
    private ImageView imgEdit;
    private ListView lvToll;
    private List<Toll> tolls;
    private String mobile, callMasking;
    private boolean isRideShare;

    private int secondToBeAdd;
    private Timer pauseTimer;
    private MyTextView tvTimer;
    private Long pauseStartTime;
    private String previousTime;
    int Cheack_counts;
    private boolean isToCalculateToll = false;
    private String pickupAddress;
    private Intent bubbleService;
    private int LOCATION_REQUEST_CODE;
    private int REQUEST_CHECK_SETTINGS;
    private int PERMISSION_SETTINGS;
    private int PERMISSION_SETTINGS_MAP;


    @Override
    public Location getCurrentLocation() {
        // Returns null when no host communicator is attached, so callers must handle null.
        if (homeActivityCommunicator != null) {
            return homeActivityCommunicator.getCurrentLocation();
        } else return null;
    }


    /**
     * These status hooks are deliberately empty while a trip is in progress.
     */
    @Override
    public void enableDriverStatusInteraction() {

    }

    @Override
    public void disableDriverStatusInteraction() {

    }

    @Override
    public FusedLocationProviderClient getGoogleApiClientInstance() {
        return homeActivityCommunicator.getGoogleApiClientInstance();
    }

    @Override
    public void changeDriverStatus(String status) {

    }


    @Override
    public void manageSosVisibility(int visibility) {
        // The SOS view changes only when the is_sos_enable resource is true.
        if (getResources().getBoolean(R.bool.is_sos_enable)) {
            tvSos.setVisibility(visibility);
        }
    }

    @Override
    public TextView getCustomerNameView() {
        return homeActivityCommunicator.getCustomerNameView();

    }

      private void selectCall() {
        if (ActivityCompat.checkSelfPermission(context, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            // This is false both before the first request and after "don't ask again", so either
            // case goes to the settings dialog.
            if (ActivityCompat.shouldShowRequestPermissionRationale((Activity) context,
                    Manifest.permission.CALL_PHONE)) {
                Snackbar.make(mLayout, getString(R.string.msg_storage_access_require),
                        Snackbar.LENGTH_INDEFINITE).setAction(getResources().getString(R.string.lbl_ok),
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Requested through the Activity, so the result for code 14 goes
                                // to the Activity's callback, not this fragment's.
                                ActivityCompat.requestPermissions((Activity) context,
                                        new String[]{Manifest.permission.CALL_PHONE},
                                        14);
                            }
                        }).show();
            } else {
                Snackbar.make(mLayout, getString(R.string.msg_permission_not_requesting_storage),
                        Snackbar.LENGTH_SHORT).show();
                objUtils.getSettingDialog(context).show();
            }

        } else {
            // A masked number is fetched only when callMasking is exactly "1". Otherwise the
            // stored mobile is dialled directly, which needs CALL_PHONE granted.
            if (callMasking != null && callMasking.toString().length() > 0 && callMasking.equals("1")) {
                callGetMaskingNumber();
            } else {
                Intent intent = new Intent(Intent.ACTION_CALL);
                intent.setData(Uri.parse("tel:" + mobile));
                startActivity(intent);
            }

        }

    }

    /**
     * The value is stored the same way in both branches, and zero only changes the log label.
     */
    private void setbtnValueDisaply(int Strvalue) {
        try {
            if (Strvalue == 0) {
                Log.d("DriverDebug", "Cheack_count = " + Strvalue);
                Cheack_counts = Strvalue;
            } else {
                Cheack_counts = Strvalue;
                Log.d("DriverDebug", "Cheack_counts = " + Strvalue);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void showAppBubble() {
        // Starts the bubble service only once, and keeps the intent in bubbleService.
        if (!isMyServiceRunning(AppBubbleService.class)) {
            bubbleService = new Intent(context, AppBubbleService.class);
            context.startService(bubbleService);
        }
    }



    private void showNavigationError() {
        String msg = "";
        // Any navigation setting other than Waze reports the Google Maps label.
        if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_GOOGLE_MAP) {
            msg = String.format(Locale.ENGLISH, getString(R.string.error_navigation), getString(R.string.lbl_google_map));
        } else if (objSessionManager.getIntDetail(constant.KEY_NAVIGATION) == constant.KEY_WAZE) {
            msg = String.format(Locale.ENGLISH, getString(R.string.error_navigation), getString(R.string.lbl_waze));
        } else {
            msg = String.format(Locale.ENGLISH, getString(R.string.error_navigation), getString(R.string.lbl_google_map));
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }


    private void showtollDialog(final String EndAdress,
                                final String strEndSublocality) {
        LayoutInflater inflater = getLayoutInflater();
        View dialoglayout = inflater.inflate(R.layout.dialog_toll_options, null);
        // No built-in buttons are used and the dialog is not cancelable, so it closes only through
        // tvcancel or tvOK.
        final android.support.v7.app.AlertDialog tooldialog = new android.support.v7.app.AlertDialog.Builder(context).setTitle(getString(
                R.string.lbl_select_toll))
                .setView(dialoglayout).setPositiveButton(null, null).setNegativeButton(null,
                        null).setCancelable(false).create();
        pgloader = (GifImageView) dialoglayout.findViewById(R.id.pgloader);
        lvToll = (ListView) dialoglayout.findViewById(R.id.lvtoll);
        final MyTextView tvcancel = (MyTextView) dialoglayout.findViewById(R.id.tvcancel);
        final MyTextView tvOK = (MyTextView) dialoglayout.findViewById(R.id.tvOK);
        tvcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tooldialog.dismiss();
                // Cancel still ends the trip, just without toll calculation.
                isToCalculateToll = false;
                callEndTripAPI(EndAdress, strEndSublocality, isRideShare);
            }
        });


        tvOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean isSelect = false;
                // At least one checked toll is required before the trip can end with tolls.
                for (Toll toll : tolls) {
                    if (toll.isChecked())
                        isSelect = true;
                }
                if (!(isSelect)) {
                    objUtils.showOk(getResources().getString(R.string.lbl_select_toll_msg));
                } else {
                    isToCalculateToll = true;
                    tooldialog.dismiss();
                    callEndTripAPI(EndAdress, strEndSublocality, isRideShare);
                }
            }
        });


        tooldialog.show();
        // Tolls are fetched after the dialog is shown, into the pgloader and lvToll just bound
        // from this layout.
        getTolls(true);
    }


    /**
     * The unit and flags are kept on the App singleton, where distance tracking reads them.
     */
    private void startDistanceTimer(String unit) {
        App.getApp().setUnit(unit);
        App.getApp().setSendRequestId(true);
        App.getApp().setCalculateDistance(true);
        App.getApp().setFirstTime(true);
    }

    private void startTimer() {
        try {
            if (objSessionManager.getStringDetail(constant.KEY_HOLD_TIME) != null && objSessionManager.getStringDetail(constant.KEY_HOLD_TIME).length() > 0) {
                previousTime = objSessionManager.getStringDetail(constant.KEY_HOLD_TIME);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Convert the stored hh:mm:ss hold time into seconds to resume from
        final String[] preTime = previousTime.split(":");
        LogUtil.e("previousTime[]" + previousTime);
        tvTimer.setText(previousTime);
        // Reset before summing so that a repeated call does not stack onto the previous total.
        secondToBeAdd = 0;
        // previousTime must hold three colon-separated integers, or parseInt and the index access
        // throw. For example, "01:02:03" gives 3600 + 120 + 3 = 3723 seconds.
        if (preTime[0] != null && preTime.length > 0) {
            int hr = Integer.parseInt(preTime[0]) * 60 * 60;
            secondToBeAdd += hr;
        }
        if (preTime[1] != null && preTime.length > 0) {
            int min = Integer.parseInt(preTime[1]) * 60;
            secondToBeAdd += min;
        }
        if (preTime[2] != null && preTime.length > 0) {
            int sec = Integer.parseInt(preTime[2]);
            secondToBeAdd += sec;
        }

        pauseTimer = new Timer();
        // Elapsed time is measured from this moment, on top of the resumed seconds.
        pauseStartTime = System.currentTimeMillis();
        TimerTask doAsyncTask = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread once a second. Elapsed wall time is added to the
                // resumed seconds. For example, a stored "00:59:50" gives 3590, and 15 s later the
                // result is 3605, shown as "01:00:05".
                long counter = System.currentTimeMillis() - pauseStartTime;
                long seconds = ((long) secondToBeAdd + (counter / 1000));
                int sec = (int) (seconds % 60);
                int min = (int) ((seconds / 60) % 60);
                // Hours wrap at 24, so the display never shows more than "23:59:59".
                int hr = (int) ((seconds / 60) / 60) % 24;
                final String pauseTime = String.format("%02d:%02d:%02d", hr, min, sec);
                // The value is saved on every tick so that the next startTimer call resumes from
                // the latest shown time.
                objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, pauseTime);
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvTimer.setText(pauseTime);
                    }
                });
            }
        };
        // The first tick runs at once (delay 0), then every 1000 ms until the Timer is cancelled.
        pauseTimer.schedule(doAsyncTask, 0, 1000);
    }

    private void stopServiceCall() {
        // Clears the static flag so that SocketLocationUpdate stops sending positions.
        SocketLocationUpdate.updateLocation = false;
        App.getApp().stopLocationUpdate();
    }

    private void unRegisterReceiver() {
        RxBus.get().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Re-enabled on every result, whatever the request code.
        imgEdit.setClickable(true);
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(context, data);
                // A destination equal to the pickup address is rejected. The comparison trims and
                // ignores case, and an empty pickupAddress skips the check.
                if(pickupAddress.toString().trim().length() !=0  && pickupAddress.toString().trim().equalsIgnoreCase(place.getAddress().toString().trim())){
                    objUtils.showOk(getString(R.string.msg_choose_diffrent_location));
                }else {
                    checkServiceRange(place.getId(), place.getAddress().toString(), place.getLatLng());
                }
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                Status status = PlaceAutocomplete.getStatus(context, data);
                LogUtil.e(status.getStatusMessage());
            }
        }
        // These are separate ifs, not else-ifs, so every branch whose code matches runs.
        if (requestCode == LOCATION_REQUEST_CODE) {
            checkForLocationEnable(false);
        }
        if (requestCode == REQUEST_CHECK_SETTINGS) {
            checkForLocationEnable(false);
        }
        if (requestCode == PERMISSION_SETTINGS) {
            checkForPermissions(false);
        }
        if (requestCode == PERMISSION_SETTINGS_MAP) {
            if (!checkForLocationPermission()) {
                requestPermissions();
            }
        }

        if (requestCode == Constant.REQUEST_DRAW_OVER_OTHER_APP_PERMISSION) {
            manageForOverlayPermission(true);
        }

        // Coming back from external navigation removes the floating bubble.
        if(requestCode==Constant.REQUEST_MAP_NAVIGATION){
            removeAppBubble();
        }


    }
}
