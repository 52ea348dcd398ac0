package com.milador.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Address;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.milador.R;
import com.milador.activity.SplashActivity;
import com.milador.bean.CountryListPojo;
import com.milador.callback.RetryCallback;
import com.milador.custom.CustomTypefaceSpan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Helpers shared by the screens and services: network and device state, dialogs and progress,
 * keyboard, fonts and sizes, country list, distances, Google URLs, stored addresses and session
 * clean-up.
 */
public class Utils {

    /**
     * The app font in the assets; the system font is used when it is missing.
     */
    private static final String FONT_ASSET = "MyriadPro_Light.otf";
    private static final String NOTIFICATION_CHANNEL = "_notifications";
    private static final String MOCK_LOCATION_PERMISSION = "android.permission.ACCESS_MOCK_LOCATION";
    private static Typeface appTypeface;

    private final Context context;
    private Constant constant;
    private Dialog gifDialog;
    private Snackbar sbNoInternet;

    public Utils(Context context) {
        this.context = context;
    }

    /**
     * The dial code a phone field starts with when the SIM country gives none: "+55" (Brazil) where
     * the country choice is enabled, else "+1" (USA).
     */
    public String getDefaultCountryCode() {
        return context.getResources().getBoolean(R.bool.is_country_enable) ? "+55" : "+1";
    }

    private Constant keys() {
        if (constant == null) {
            constant = new Constant();
        }
        return constant;
    }

    /**
     * Decodes the HTML character references the server uses for currency symbols, e.g. "&#8377;"
     * becomes "₹". Plain text comes back unchanged and null stays null.
     */
    public static String decode(String value) {
        if (value == null) {
            return null;
        }
        if (value.indexOf('&') < 0) {
            return value;
        }
        Spanned spanned = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ? Html.fromHtml(value, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(value);
        return spanned.toString();
    }

    // ---------------------------------------------------------------- network and device state

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when Play services are usable; a fixable problem is shown to the user on an activity.
     */
    public boolean checkPlayServices() {
        GoogleApiAvailability availability = GoogleApiAvailability.getInstance();
        int result = availability.isGooglePlayServicesAvailable(context);
        if (result == ConnectionResult.SUCCESS) {
            return true;
        }
        if (availability.isUserResolvableError(result) && context instanceof Activity) {
            availability.getErrorDialog((Activity) context, result, 9000).show();
        }
        return false;
    }

    public boolean isGPSEnable() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * True when any location source (GPS or network) is switched on.
     */
    public boolean isLocationEnable() {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager != null && (manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /**
     * True when the "allow mock locations" developer setting is on.
     */
    public boolean isMockLocationEnable() {
        String allowed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ALLOW_MOCK_LOCATION);
        return allowed != null && !allowed.equals("0");
    }

    /**
     * The names of the other installed apps that ask for the mock location permission, separated
     * by ", "; empty when there are none.
     */
    public String areThereMockPermissionApps() {
        PackageManager pm = context.getPackageManager();
        StringBuilder names = new StringBuilder();
        for (ApplicationInfo app : pm.getInstalledApplications(PackageManager.GET_META_DATA)) {
            if (app.packageName.equals(context.getPackageName())) {
                continue;
            }
            try {
                PackageInfo info = pm.getPackageInfo(app.packageName, PackageManager.GET_PERMISSIONS);
                if (info.requestedPermissions == null) {
                    continue;
                }
                for (String permission : info.requestedPermissions) {
                    if (MOCK_LOCATION_PERMISSION.equals(permission)) {
                        if (names.length() > 0) {
                            names.append(", ");
                        }
                        names.append(pm.getApplicationLabel(app));
                        break;
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return names.toString();
    }

    public boolean isOverlayPermissionGranted() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    /**
     * Opens the system screen where the user lets the app draw over other apps, when not allowed yet.
     */
    public void requestOverlayPermissionIfRequired() {
        if (isOverlayPermissionGranted()) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, Constant.REQUEST_DRAW_OVER_OTHER_APP_PERMISSION);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Decides what a failed request does next. A timeout is worth another try and returns true.
     * Any other failure closes the progress dialog, tells the user (no connection, or the server
     * can't be reached) and returns false.
     */
    public boolean checkCause(Throwable throwable) {
        LogUtil.e("Request failed: " + throwable);
        if (throwable instanceof SocketTimeoutException) {
            return true;
        }
        hideGifProgressDialog();
        if (!isNetworkAvailable()) {
            networkNotAvailableDialog(context);
        } else {
            showOk(context.getString(R.string.lbl_server_cant_be_reached));
        }
        return false;
    }

    public String getDeviceID() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The ISO country code of the SIM, else of the mobile network, else of the device locale, in
     * upper case (for example "IQ").
     */
    public String getDeviceCountry() {
        String country = null;
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephony != null) {
            country = telephony.getSimCountryIso();
            if (country == null || country.length() != 2) {
                country = telephony.getNetworkCountryIso();
            }
        }
        if (country == null || country.length() != 2) {
            country = Locale.getDefault().getCountry();
        }
        return country.toUpperCase(Locale.ENGLISH);
    }

    // ---------------------------------------------------------------- dialogs and progress

    /**
     * Tells the user there is no connection. Retry calls back the context when it is a
     * RetryCallback.
     */
    public void networkNotAvailableDialog(final Context dialogContext) {
        if (!canShowDialog(dialogContext)) {
            Toast.makeText(dialogContext, R.string.lbl_no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.lbl_alert_name)
                .setMessage(R.string.lbl_no_internet)
                .setCancelable(false)
                .setPositiveButton(R.string.core_lbl_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (dialogContext instanceof RetryCallback) {
                            ((RetryCallback) dialogContext).retry();
                        }
                    }
                })
                .setNegativeButton(R.string.lbl_cancel, null)
                .show();
    }

    public void setAlertMessage(String message) {
        setAlertMessage(message, context);
    }

    /**
     * Shows the message on TransDialogActivity, which ends the session and returns to login.
     */
    public void setAlertMessage(String message, Context alertContext) {
        Intent intent = new Intent(alertContext, TransDialogActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("type", "");
        if (!(alertContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        alertContext.startActivity(intent);
    }

    public void showOk(String message) {
        showOk(message, context);
    }

    /**
     * Shows the message with an OK button; outside a visible activity it shows a toast.
     */
    public void showOk(String message, Context okContext) {
        if (!canShowDialog(okContext)) {
            Toast.makeText(okContext, message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(okContext)
                .setTitle(R.string.lbl_alert_name)
                .setMessage(message)
                .setPositiveButton(R.string.lbl_ok, null)
                .show();
    }

    public void showGifProgressDialog(String message) {
        showProgress(context, message, true);
    }

    public void showUnCancellableGifProgressDialog(Context dialogContext, String title, String message) {
        showProgress(dialogContext, message, false);
    }

    public void hideGifProgressDialog() {
        if (gifDialog != null && gifDialog.isShowing()) {
            try {
                gifDialog.dismiss();
            } catch (IllegalArgumentException e) {
                // The window of the dialog is already gone with its activity.
                e.printStackTrace();
            }
        }
    }

    public Dialog getGifDialog() {
        return gifDialog;
    }

    /**
     * One progress dialog per Utils: a spinner and a message. Showing it again while it is up
     * only changes the message.
     */
    private void showProgress(Context dialogContext, String message, boolean cancelable) {
        if (!canShowDialog(dialogContext)) {
            return;
        }
        if (gifDialog != null && gifDialog.isShowing()) {
            TextView text = gifDialog.findViewById(android.R.id.message);
            if (text != null) {
                text.setText(message);
            }
            gifDialog.setCancelable(cancelable);
            return;
        }
        int padding = getDp(20);
        LinearLayout content = new LinearLayout(dialogContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);
        content.addView(new ProgressBar(dialogContext));
        TextView text = new TextView(dialogContext);
        text.setId(android.R.id.message);
        text.setPadding(padding, 0, 0, 0);
        text.setText(message);
        content.addView(text);
        gifDialog = new Dialog(dialogContext);
        gifDialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        gifDialog.setContentView(content);
        gifDialog.setCancelable(cancelable);
        gifDialog.setCanceledOnTouchOutside(false);
        gifDialog.show();
    }

    private static boolean canShowDialog(Context dialogContext) {
        return dialogContext instanceof Activity && !((Activity) dialogContext).isFinishing();
    }

    public android.support.v7.app.AlertDialog.Builder getAlerDialog() {
        return new android.support.v7.app.AlertDialog.Builder(context)
                .setTitle(R.string.lbl_alert_name);
    }

    /**
     * A dialog that sends the user to the app's system settings to grant a refused permission.
     */
    public Dialog getSettingDialog(final Context dialogContext) {
        return new AlertDialog.Builder(dialogContext)
                .setTitle(R.string.lbl_alert_name)
                .setMessage(dialogContext.getString(R.string.lbl_grant_permissions) + dialogContext.getString(R.string.lbl_app_name))
                .setPositiveButton(R.string.lbl_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.parse("package:" + dialogContext.getPackageName()));
                        if (!(dialogContext instanceof Activity)) {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        dialogContext.startActivity(intent);
                    }
                })
                .setNegativeButton(R.string.lbl_cancel, null)
                .create();
    }

    public Snackbar getSbNoInternet() {
        return sbNoInternet;
    }

    public void showInternetSnackBar() {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, R.string.lbl_no_internet, Toast.LENGTH_LONG).show();
            return;
        }
        View root = ((Activity) context).findViewById(android.R.id.content);
        sbNoInternet = Snackbar.make(root, R.string.lbl_no_internet, Snackbar.LENGTH_LONG);
        sbNoInternet.show();
    }

    // ---------------------------------------------------------------- keyboard, text and sizes

    public void hideSoftKeyboard(Activity activity) {
        View focus = activity.getCurrentFocus();
        if (focus == null) {
            focus = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }

    public void showKeyBord(View view) {
        view.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public boolean isValidEmail(EditText editText) {
        String email = editText.getText().toString().trim();
        return email.length() > 0 && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * The app font, loaded once from the assets.
     */
    public Typeface getTypeface() {
        if (appTypeface == null) {
            try {
                appTypeface = Typeface.createFromAsset(context.getAssets(), FONT_ASSET);
            } catch (RuntimeException e) {
                appTypeface = Typeface.DEFAULT;
            }
        }
        return appTypeface;
    }

    /**
     * The text in the app font, e.g. for error messages of text fields.
     */
    public SpannableString getDefaultTypeFaceSS(String text) {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        spannable.setSpan(new CustomTypefaceSpan("", getTypeface()), 0, spannable.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Density-independent pixels to pixels.
     */
    public int getDp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    public int sizeInDp(int dp) {
        return getDp(dp);
    }

    // ---------------------------------------------------------------- countries, geo, addresses

    /**
     * Reads the rows of the country table (columns country, iso, code). The dial digits go to
     * country_code and, with a "+", to country_calling.
     */
    public ArrayList<CountryListPojo> getCountryList(Cursor cursor) {
        ArrayList<CountryListPojo> countries = new ArrayList<>();
        if (cursor == null) {
            return countries;
        }
        int nameColumn = cursor.getColumnIndex("country");
        int codeColumn = cursor.getColumnIndex("code");
        if (cursor.moveToFirst()) {
            do {
                CountryListPojo country = new CountryListPojo();
                String code = cursor.getString(codeColumn);
                country.setCountry_name(cursor.getString(nameColumn));
                country.setCountry_code(code);
                country.setCountry_calling("+" + code);
                countries.add(country);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return countries;
    }

    public boolean isValidLatitude(double latitude) {
        return latitude >= -90 && latitude <= 90;
    }

    public boolean isValidLongitude(double longitude) {
        return longitude >= -180 && longitude <= 180;
    }

    /**
     * Great-circle distance: "K" gives kilometres, "N" nautical miles, anything else statute miles.
     */
    public double calculateDistance(double lat1, double lon1, double lat2, double lon2, String unit) {
        double theta = lon1 - lon2;
        double dist = Math.sin(Math.toRadians(lat1)) * Math.sin(Math.toRadians(lat2))
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.cos(Math.toRadians(theta));
        dist = Math.toDegrees(Math.acos(Math.min(1d, Math.max(-1d, dist))));
        dist = dist * 60 * 1.1515;
        if ("K".equalsIgnoreCase(unit)) {
            dist = dist * 1.609344;
        } else if ("N".equalsIgnoreCase(unit)) {
            dist = dist * 0.8684;
        }
        return dist;
    }

    /**
     * Google Directions request for the driving time from the driver to the pickup.
     */
    public String getEtaUrl(double originLat, double originLng, double destLat, double destLng) {
        return directionsUrl(originLat, originLng, destLat, destLng);
    }

    /**
     * Google Directions request for the route between pickup and drop-off.
     */
    public String getDirectionsUrlNew(double originLat, double originLng, double destLat, double destLng) {
        return directionsUrl(originLat, originLng, destLat, destLng);
    }

    private String directionsUrl(double originLat, double originLng, double destLat, double destLng) {
        String base = System.getProperty("milador.google.url", "https://maps.googleapis.com") + "/maps/api";
        return base + "/directions/json?origin=" + originLat + "," + originLng
                + "&destination=" + destLat + "," + destLng
                + "&mode=driving&key=" + context.getString(R.string.API_KEY);
    }

    /**
     * The address without the parts that only repeat the area: state, district, postal code and
     * country of the given Address. The full text comes back when nothing else would be left.
     */
    public String getShortAddress(String fullAddress, Address address) {
        if (fullAddress == null || address == null) {
            return fullAddress;
        }
        String postalCode = address.getPostalCode();
        StringBuilder shortAddress = new StringBuilder();
        for (String part : fullAddress.split(",")) {
            String name = part.trim();
            if (postalCode != null && postalCode.length() > 0) {
                name = name.replace(postalCode, "").trim();
            }
            if (name.length() == 0 || name.equalsIgnoreCase(address.getAdminArea())
                    || name.equalsIgnoreCase(address.getSubAdminArea()) || name.equalsIgnoreCase(address.getCountryName())) {
                continue;
            }
            if (shortAddress.length() > 0) {
                shortAddress.append(", ");
            }
            shortAddress.append(part.trim());
        }
        return shortAddress.length() > 0 ? shortAddress.toString() : fullAddress;
    }

    public Address getPickupAddressObj(SessionManager sessionManager, Constant keys) {
        return storedAddress(sessionManager, keys.KEY_PICKUP_LAT, keys.KEY_PICKUP_LNG, keys.KEY_PICKUP_LOCATION_ADDRESS,
                keys.KEY_CITY, keys.KEY_PICKUP_STATE, keys.KEY_PICKUP_POSTAL_CODE, keys.KEY_PICKUP_COUNTRY);
    }

    public Address getDropOffAddressObj(SessionManager sessionManager, Constant keys) {
        return storedAddress(sessionManager, keys.KEY_DROP_OFF_LAT, keys.KEY_DROP_OFF_LNG, keys.KEY_DROP_OFF_LOCATION_ADDRESS,
                keys.KEY_DROP_OFF_CITY, keys.KEY_DROP_OFF_STATE, keys.KEY_DROP_OFF_POSTAL_CODE, keys.KEY_DROP_OFF_COUNTRY);
    }

    /**
     * An Address built from the place stored in the session under the given keys.
     */
    private Address storedAddress(SessionManager sessionManager, String latKey, String lngKey, String addressKey,
                                  String cityKey, String stateKey, String postalCodeKey, String countryKey) {
        Address address = new Address(Locale.getDefault());
        try {
            address.setLatitude(Double.parseDouble(sessionManager.getStringDetail(latKey)));
            address.setLongitude(Double.parseDouble(sessionManager.getStringDetail(lngKey)));
        } catch (RuntimeException e) {
            LogUtil.e("No stored coordinates under " + latKey);
        }
        String line = sessionManager.getStringDetail(addressKey);
        if (line != null && line.length() > 0) {
            address.setAddressLine(0, line);
        }
        address.setLocality(sessionManager.getStringDetail(cityKey));
        address.setAdminArea(sessionManager.getStringDetail(stateKey));
        address.setPostalCode(sessionManager.getStringDetail(postalCodeKey));
        address.setCountryName(sessionManager.getStringDetail(countryKey));
        return address;
    }

    public boolean isPickupAvailable(SessionManager sessionManager) {
        return isSet(sessionManager.getStringDetail(keys().KEY_PICKUP_LAT))
                && isSet(sessionManager.getStringDetail(keys().KEY_PICKUP_LNG));
    }

    public boolean isDropOffAvailable(SessionManager sessionManager) {
        return isSet(sessionManager.getStringDetail(keys().KEY_DROP_OFF_LAT))
                && isSet(sessionManager.getStringDetail(keys().KEY_DROP_OFF_LNG));
    }

    private static boolean isSet(String value) {
        return value != null && value.trim().length() > 0;
    }

    // ---------------------------------------------------------------- session

    /**
     * Forgets the signed-in driver. The organisation key and the chosen language stay, as they
     * belong to the device rather than to the driver.
     */
    public void clearSession() {
        SessionManager sessionManager = new SessionManager(context);
        String organization = sessionManager.getStringDetail(keys().KEY_ORGANIZATION);
        String language = sessionManager.getStringDetail(keys().KEY_DEFAULT_LANGUAGE);
        sessionManager.clearAllSP();
        sessionManager.setStringDetail(keys().KEY_ORGANIZATION, organization);
        sessionManager.setStringDetail(keys().KEY_DEFAULT_LANGUAGE, language);
    }

    /**
     * Blanks the state of the current trip: request, rider, distance, hold time and push type.
     */
    public void clearTripSession() {
        SessionManager sessionManager = new SessionManager(context);
        sessionManager.setStringDetail(keys().KEY_REQUEST_ID, "");
        sessionManager.setStringDetail(keys().KEY_RIDER_ID, "");
        sessionManager.setStringDetail(keys().KEY_DISTANCE_COVERED, "");
        sessionManager.setStringDetail(keys().KEY_HOLD_TIME, "");
        sessionManager.setStringDetail(keys().KEY_PUSH_TYPE, "");
    }

    // ---------------------------------------------------------------- other

    /**
     * Saves the bitmap as a JPEG in the app's cache and returns its file Uri.
     */
    public Uri bitmapToUriConverter(Bitmap bitmap) {
        try {
            File dir = new File(context.getCacheDir(), "images");
            if (!dir.exists() && !dir.mkdirs()) {
                throw new IOException("Cannot create " + dir);
            }
            File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, Constant.COMPRESS_QUALITY, out);
                out.flush();
            } finally {
                out.close();
            }
            return Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Shows the message as a notification under the id; a newer message with the same id
     * replaces it. Tapping it opens the app.
     */
    public void sendNotification(int id, String message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        String channelId = context.getPackageName() + NOTIFICATION_CHANNEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH));
        }
        Intent intent = new Intent(context, SplashActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_SOUND)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        manager.notify(id, builder.build());
    }

    public boolean isStringAnInt(String value) {
        try {
            Integer.parseInt(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public void vibrateDevice() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null && vibrator.hasVibrator()) {
            vibrator.vibrate(500);
        }
    }
}
