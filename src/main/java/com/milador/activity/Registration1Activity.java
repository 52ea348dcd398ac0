/*
 * Runs the driver sign-up screen: it collects name, e-mail, password, phone, organization key and
 * address, plus optional gender, referral code and working days, validates them and posts them to
 * the sign-up web service. On Continue the field values go into registrationBean. callRegistarAPI
 * then gets a push registration id, copies the bean and several views into the shared textMap and
 * sends it; on success it fills the session and starts NumberVerificationActivity with the bean.
 * The address comes from a place picker whose result is geocoded into the address, city, state,
 * country and coordinate fields. Country codes come from the SIM and a bundled JSON list, or from
 * a searchable dialog, and a language dialog changes the locale and recreates the screen.
 */
package com.milador.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.tasks.OnSuccessListener;
import com.milador.R;
import com.milador.adapter.PlacesAutoCompleteAdapter;
import com.milador.api.ApiCompleteCallback;
import com.milador.api.CallApiByAsync;
import com.milador.bean.CountryListPojo;
import com.milador.bean.RegistrationBean;
import com.milador.bean.SignupBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.database.Databasehelper;
import com.milador.gcm.GCMClientManager;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.BaseActivity;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements the click, focus-change and retry callbacks itself, so the click and focus handlers
 * each switch on the id of the view that fired.
 */
public class Registration1Activity extends BaseActivity implements
        View.OnClickListener, View.OnFocusChangeListener, RetryCallback, HttpStatus {

    private EditText edtMobileNumber;
    private Utils objUtils;
    private CheckBox chkAgreeWithTerms;
    private MyEditText edtAddress;
    private TextInputLayout txtFirtName, tilReferalKey, txtLastName;
    private Constant constant;
    private EditText edtFirstName, edtLastName, edtOrganizationKey,
            edtReferalcodeKey;

    private ImageView ivPassword, ivConfirmPassword;
    private EditText edtPassword, edtConfirmPassword, edtEmailAddress;
    private SessionManager objSessionManager;
    private Dialog mDialog;
    private String facebookId;
    /**
     * Set by callGetAddressAPI from the geocode reply and copied into registrationBean on
     * Continue. They stay null until an address has been picked, and a later pick overwrites only
     * the parts its reply contains.
     */
    private String address, city, state, country, countryCode;
    /**
     * Coordinates kept as text, made by appending the parsed doubles to an empty string in
     * callGetAddressAPI.
     */
    private String lat, lng;
    private EditText edtCountryCode;
    private PlacesAutoCompleteAdapter mAdapter;
    /**
     * Set by isValidData only when the country flag is on and the number is not blank. replacedash
     * is the trimmed number without dashes, and replacecross also drops the brackets. The Continue
     * handler and callRegistarAPI read replacecross, so validation must run before them.
     */
    private String replacedash, replacecross;
    /**
     * Becomes true once a place picker intent has been built, by a tap or automatically.
     * onFocusChange checks it so the picker opens by itself at most once; nothing in this class
     * sets it back to false.
     */
    private Boolean flag = false;
    private String fbfirstnme, fblastname, fbname, fbemail;
    /**
     * Read from the launching intent; when true, callRegistarAPI adds facebookId under KEY_FB_ID.
     */
    private Boolean isfb = false;
    private RadioGroup rgGender;
    private LinearLayout llGender;
    private LinearLayout llCarryBox, llWorkingDays;
    private SwitchCompat swWillCarryABox;
    private CheckBox cbSunday, cbMonday, cbTuesday, cbWednesday, cbThursday, cbFriday, cbSaturday;

    /**
     * Collects the validated form on Continue. callRegistarAPI reads it to build the request; on
     * success it receives the returned driver id and is passed to NumberVerificationActivity as an
     * extra.
     */
    private RegistrationBean registrationBean = new RegistrationBean();

    private FusedLocationProviderClient fusedLocationProviderClient;

    /**
     * Shared with CountryListAdapter: its constructor fills mLists with a copy of every country
     * and filteredListArray with the rows on show. ModelFilter searches mLists and replaces
     * filteredListArray, whose size is the adapter's count.
     */
    private List<CountryListPojo> filteredListArray;
    private List<CountryListPojo> mLists;
    /**
     * Parallel resource arrays: index i of languageArray is the label shown for the code at index
     * i of languageCodeArray, so both arrays must have the same length and order.
     */
    private String[] languageArray, languageCodeArray;
    private ListView lvLanguage;
    private LanguageAdapter languageAdapter;
    /**
     * Built once in prepareLanguageDialog and shown again by setDefaultLanguage each time the
     * translate icon is tapped.
     */
    private AlertDialog languageDialog;
    private View languageDialogView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Every context the activity uses is wrapped by App's setLocale, so strings resolve in the
        // language saved in the session. Picking a language calls recreate(), which comes back
        // through here and applies the new choice.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    /**
     * Reads the whole countryList.json asset into one UTF-8 string, sizing the buffer with
     * available() and filling it with a single read. Returns null when the asset cannot be opened
     * or read. The SIM lookup in onCreate calls it off the main thread.
     */
    public String loadJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("countryList.json");

            int size = is.available();

            byte[] buffer = new byte[size];

            is.read(buffer);

            is.close();

            json = new String(buffer, "UTF-8");


        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;

    }

    /**
     * Lists the supported languages in the language dialog and marks the saved default. Rows are
     * addressed only by position, so getItem and getItemId return fixed values; the click listener
     * in prepareLanguageDialog indexes languageCodeArray directly.
     */
    private class LanguageAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return languageArray.length;
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // Rows are recycled. A new row gets a ViewHolder stored as its tag and a reused row
            // gets its holder back, so findViewById runs once per row view. This is the
            // activity-level ViewHolder, not the one nested in CountryListAdapter.
            ViewHolder viewHolder = null;
            if (view == null) {
                view = getLayoutInflater().inflate(R.layout.row_language,
                        viewGroup, false);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }
            viewHolder.tvLanguage.setText(languageArray[i]);
            // The check box shows only on the row whose code equals the session's
            // KEY_DEFAULT_LANGUAGE. Visibility is set in both branches because a recycled row can
            // still carry another row's state.
            if (languageCodeArray[i].equals(objSessionManager
                    .getStringDetail(constant.KEY_DEFAULT_LANGUAGE))) {
                viewHolder.cbDefaultLanguage.setVisibility(View.VISIBLE);
            } else {
                viewHolder.cbDefaultLanguage.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Submits the registration in this order: hide the keyboard, show the progress dialog, get a
     * push registration id, build textMap from registrationBean and several views, then post it.
     * It expects the Continue handler to have filled registrationBean and isValidData to have set
     * replacecross when the country flag is on. Both callbacks of each asynchronous step hide the
     * progress dialog.
     */
    private void callRegistarAPI() {

        objUtils.hideSoftKeyboard(this);
        objUtils.showGifProgressDialog(getString(R.string.loader_registering));
        final GCMClientManager pushClientManager = new GCMClientManager(
                this, getResources().getString(R.string.GCM_ID));
        pushClientManager.registerIfNeeded(new GCMClientManager.RegistrationCallback() {
            @Override
            public void onFailure(String ex) {
                // Without a push id no request is sent; the user sees the server-unreachable
                // message and can press Continue again.
                super.onFailure(ex);
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onSuccess(String registrationId,
                                  boolean isNewRegistration) {
                // textMap is a field and is never emptied, so each call overwrites only the keys
                // it puts. Conditional keys such as gender, referral or fb id keep what an earlier
                // call stored when this call skips them.
                textMap.put(constant.KEY_NAME, ""
                        + registrationBean.getDriverName());


                // A non-blank e-mail is sent as held in the bean, untrimmed. A blank one is
                // replaced by a value made of '#', the first name, a dot, the last name and a
                // fixed domain, so e-mail can stay optional when phone login is on.
                if (registrationBean.getDriverEmail().toString().trim().length() > 0) {

                    textMap.put(constant.KEY_EMAIL, ""
                            + registrationBean.getDriverEmail());
                } else {
                    // Placeholder e-mail built from the name when none was entered
                    String temp_email = "#" + edtFirstName.getText().toString() + "." + edtLastName.getText().toString() + "@abc.com";

                    textMap.put(constant.KEY_EMAIL, ""
                            + temp_email);
                }
                textMap.put(constant.KEY_PASSWORD, ""
                        + registrationBean.getDriverPassword());
                textMap.put(constant.KEY_MOBILE, ""
                        + registrationBean.getDriverMobileNumber());
                // Each optional value has its own try block, so a failure on one still lets the
                // later ones be added. City, state and country go in only when the geocode step
                // has set them.
                try {
                    textMap.put(constant.KEY_DRIVER_ADDRESS, ""
                            + registrationBean.getDriverAddress());
                } catch (Exception e) {

                    e.printStackTrace();
                }
                try {
                    if (registrationBean.getDriverCity() != null) {
                        textMap.put(constant.KEY_DRIVER_CITY,
                                registrationBean.getDriverCity());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (registrationBean.getDriverState() != null) {
                        textMap.put(constant.KEY_DRIVER_STATE,
                                registrationBean.getDriverState());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    if (registrationBean.getDriverCountry() != null) {
                        textMap.put(constant.KEY_DRIVER_COUNTRY,
                                registrationBean.getDriverCountry());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    textMap.put(constant.KEY_COUNTRY_CODE,
                            registrationBean.getDriverCountryCode());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // lat and lng are the strings from callGetAddressAPI, the device id is the
                    // platform ANDROID_ID, and the token is the push registration id received
                    // above.
                    textMap.put(constant.KEY_LAT, String.valueOf(lat));
                    textMap.put(constant.KEY_LONG, String.valueOf(lng));
                    textMap.put(constant.KEY_DEVICE_ID, Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
                    textMap.put(constant.KEY_DEVICE_TYPE, constant.KEY_ANDROID);
                    textMap.put(constant.KEY_USER_TYPE, "2");
                    textMap.put(constant.KEY_TOKEN, registrationId);
                    textMap.put(constant.KEY_USER_ORGANIZATION_KEY,
                            registrationBean.getOrganizationKey());

                    // The phone code is also sent on its own as the raw country-code text, for
                    // example '+1', while KEY_MOBILE already starts with that code.
                    textMap.put(constant.KEY_PHONE_CODE,
                            edtCountryCode.getText().toString());
                    // Gender is sent only when the gender flag is on: '1' for the male button, '2'
                    // for the female button, and nothing when neither is checked.
                    if (getResources()
                            .getBoolean(R.bool.is_to_take_gender)) {
                        if (rgGender
                                .getCheckedRadioButtonId() == R.id.rbMale)
                            textMap.put(constant.KEY_GENDER, "1");
                        else if (rgGender
                                .getCheckedRadioButtonId() == R.id.rbFemale) {
                            textMap.put(constant.KEY_GENDER, "2");
                        }

                    }
                    if (getResources().getBoolean(R.bool.is_free_ride_enabled)) {
                        textMap.put(constant.KEY_REFERRALCODE, edtReferalcodeKey.getText().toString().trim());
                    }
                    if (isfb) {
                        textMap.put(constant.KEY_FB_ID, facebookId);
                    }

                    if (getResources().getBoolean(R.bool.is_user_preference_enabled)) {

                        // Builds a comma-separated list of the checked days from Sunday to
                        // Saturday. Every day but Saturday appends a trailing comma. For example,
                        // Monday and Friday checked gives the Monday key, a comma, the Friday key
                        // and a comma, and the final comma is trimmed below. With no day checked
                        // an empty string is sent.
                        StringBuilder workingDays = new StringBuilder();
                        if (cbSunday.isChecked()) {
                            workingDays.append(constant.KEY_SUNDAY).append(",");
                        }

                        if (cbMonday.isChecked()) {
                            workingDays.append(constant.KEY_MONDAY).append(",");
                        }

                        if (cbTuesday.isChecked()) {
                            workingDays.append(constant.KEY_TUESDAY).append(",");
                        }

                        if (cbWednesday.isChecked()) {
                            workingDays.append(constant.KEY_WEDNESDAY).append(",");
                        }

                        if (cbThursday.isChecked()) {
                            workingDays.append(constant.KEY_THURSDAY).append(",");
                        }

                        if (cbFriday.isChecked()) {
                            workingDays.append(constant.KEY_FRIDAY).append(",");
                        }

                        if (cbSaturday.isChecked()) {
                            workingDays.append(constant.KEY_SATURDAY);
                        }

                        // The length test keeps charAt from running on an empty builder when no
                        // day is checked.
                        if (workingDays.length() > 0 && workingDays.charAt(workingDays.length() - 1) == ',') {
                            workingDays.setLength(workingDays.length() - 1);
                        }
                        textMap.put(constant.KEY_WORKING_DAYS, workingDays.toString());
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Only the parameter names are logged, not their values.
                LogUtil.e("REQUEST PARAM callRegistarAPI " + textMap.keySet().toString());

                // The response handler branches first on the HTTP code and then on the body's
                // responseStatus.
                RetroController.getRetroWS(Registration1Activity.this).signUpUser(textMap).enqueue(new Callback<SignupBean>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                        objUtils.hideGifProgressDialog();
                        // Only HTTP 200 and 401 get handling; any other status just closes the
                        // progress dialog. Within 200, responseStatus '1' means success, '0' shows
                        // the server message, '3' or '4' also reset the login flag, and any other
                        // value shows the message.
                        if (response.code() == 200) {

                            if (response != null) {
                                // An exception while reading the body, such as a missing field, is
                                // only printed, and the user sees no message for it.
                                try {
                                    LogUtil.e("<<callRegistarAPI>>" + response.body());
                                    if (response.body().responseStatus.equals("1")) {
                                        // KEY_LOGIN stays 0 even on success; the next screen is
                                        // NumberVerificationActivity.
                                        objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                                0);

                                        // Location work runs only when fine or coarse permission
                                        // is granted, and the MissingPermission suppression above
                                        // relies on this check. The last-location listener only
                                        // calls stopLocationUpdates once a location arrives.
                                        if (ActivityCompat.checkSelfPermission(Registration1Activity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(Registration1Activity.this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                                        fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(Registration1Activity.this);
                                        fusedLocationProviderClient.getLastLocation()
                                                .addOnSuccessListener(new OnSuccessListener<Location>() {
                                                    @Override
                                                    public void onSuccess(Location location) {
                                                        if (fusedLocationProviderClient != null) {
                                                            stopLocationUpdates();
                                                        }
                                                    }
                                                });
                                        }

                                        // These session values are read by later screens. The
                                        // returned ID and the organization key are trimmed, and
                                        // e-mail and password come from the views, not from the
                                        // bean.
                                        objSessionManager.setStringDetail(constant.KEY_DRIVER_ID, response.body().ID.trim());

                                        objSessionManager
                                                .setStringDetail(
                                                        constant.KEY_ORGANIZATION,
                                                        registrationBean
                                                                .getOrganizationKey().trim());

                                        objSessionManager
                                                .setStringDetail(
                                                        constant.KEY_EMAIL,
                                                        edtEmailAddress.getText()
                                                                .toString().trim());
                                        objSessionManager
                                                .setStringDetail(
                                                        constant.KEY_PASSWORD,
                                                        edtPassword.getText()
                                                                .toString().trim());
                                        // Built like the bean's mobile number but with both parts
                                        // trimmed: the country code plus the digits-only
                                        // replacecross when the country flag is on, otherwise the
                                        // code plus the field text.
                                        if (getResources().getBoolean(R.bool.is_country_enable)) {

                                            objSessionManager
                                                    .setStringDetail(
                                                            constant.KEY_MOBILE,
                                                            edtCountryCode.getText()
                                                                    .toString().trim()
                                                                    + replacecross.trim());
                                        } else {
                                            objSessionManager
                                                    .setStringDetail(
                                                            constant.KEY_MOBILE,
                                                            edtCountryCode.getText()
                                                                    .toString().trim()
                                                                    + edtMobileNumber.getText()
                                                                    .toString().trim());
                                        }

                                        objSessionManager.setStringDetail(constant.KEY_PHONE_CODE, edtCountryCode.getText().toString());

                                        objSessionManager.setStringDetail(constant.KEY_SECURETOKEN, response.body().getSecuretoken());
                                        LogUtil.e("key"
                                                + registrationBean.getOrganizationKey()
                                                .trim());
                                        // The returned id is also put on the bean, so
                                        // NumberVerificationActivity gets it with the rest of the
                                        // form. This activity is not finished and stays on the
                                        // back stack.
                                        registrationBean.setDriverID(response.body().ID);

                                        Intent iNumberVerification = new Intent(Registration1Activity.this, com.milador.activity.NumberVerificationActivity.class);
                                        iNumberVerification.putExtra(
                                                constant.KEY_REGISTRATION_DETAIL, registrationBean);

                                        startActivity(iNumberVerification);

                                    } else if (response.body().responseStatus.equals("0")) {
                                        objUtils.setAlertMessage(response.body().message);
                                    } else if (response.body().responseStatus.equals("3")
                                            || response.body().responseStatus.equals("4")) {
                                        objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                                0);
                                        objUtils.setAlertMessage(response.body().message,
                                                Registration1Activity.this);
                                    } else {
                                        objUtils.setAlertMessage(response.body().message);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            }

                        } else if (response.code() == 401) {

                            // HTTP 401 also resets KEY_LOGIN and shows the HTTP reason phrase
                            // through the alert variant that takes the activity.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN,
                                    0);
                            objUtils.setAlertMessage(response.message(),
                                    Registration1Activity.this);
                        }
                    }

                    @Override
                    public void onFailure(Call<SignupBean> call, Throwable t) {

                        objUtils.hideGifProgressDialog();

                        objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                    }
                });
            }
        });
    }

    /**
     * Request parameters for the sign-up call, keyed by Constant names and filled in
     * callRegistarAPI; it lives for the whole activity, so a retry reuses it.
     */
    private HashMap<String, String> textMap = new HashMap<String, String>();


    /**
     * Backs the country picker dialog and filters it as the user types. The constructor also
     * resets the activity fields mLists (every country) and filteredListArray (the rows on show).
     * getCount and getView read filteredListArray, so the list shows only the current filter
     * result.
     */
    public class CountryListAdapter extends ArrayAdapter<CountryListPojo> implements
            Filterable {
        Activity mActivity;
        private ModelFilter filter;
        private ViewHolder holder = null;
        private int layoutResourceId;

        public CountryListAdapter(Activity mActivity, int layoutResourceId,
                                  ArrayList<CountryListPojo> simpleInfos) {
            super(mActivity, layoutResourceId, simpleInfos);
            this.mActivity = mActivity;
            this.layoutResourceId = layoutResourceId;
            mLists = new ArrayList<CountryListPojo>();
            mLists.addAll(simpleInfos);
            filteredListArray = new ArrayList<CountryListPojo>();
            filteredListArray.addAll(mLists);
            notifyDataSetChanged();

        }


        @Override
        public int getCount() {
            return filteredListArray.size();
        }


        @Override
        public Filter getFilter() {
            // The filter is created on first use and then reused, so every keystroke goes through
            // the same ModelFilter.
            if (filter == null)
                filter = new ModelFilter();
            return filter;
        }


        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new row view gets a holder stored as its tag and a recycled one reuses its holder.
            // holder is an adapter field that each call overwrites.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                convertView = inflater.inflate(layoutResourceId, null);
                holder = new ViewHolder();
                holder.textCountryName = (MyTextView) convertView
                        .findViewById(R.id.textName);
                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // For example, a row whose country name is X and calling value is Y reads 'X (Y)'.
            String countryName = filteredListArray.get(position).getCountry_name() + " (" + filteredListArray.get(position).getCountry_calling() + ")";

            holder.textCountryName.setText(countryName);

            // The listener is set again on every bind so it captures the current position in
            // filteredListArray. A click writes '+' and the row's country code into
            // edtCountryCode, clears that field's error and closes mDialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtCountryCode.setError(null);
                    String coutryCode = "+"
                            + filteredListArray.get(position).getCountry_code();

                    edtCountryCode.setText(coutryCode);
                    mDialog.dismiss();
                }
            });

            return convertView;
        }

        public class ViewHolder {
            MyTextView textCountryName;
        }

        private class ModelFilter extends Filter {


            /**
             * Runs on a background thread. The constraint is lower-cased with the default locale
             * and trimmed. A non-empty one keeps each country whose lower-cased name or code
             * contains it, so 'in' matches every name containing those two letters. An empty or
             * blank constraint returns mLists itself, which brings back every country.
             */
            protected FilterResults performFiltering(CharSequence constraint) {
                String filterString = constraint.toString().toLowerCase(
                        Locale.getDefault());
                filterString = filterString.toString().trim();
                FilterResults results = new FilterResults();
                if (filterString != null && filterString.toString().length() > 0) {
                    ArrayList<CountryListPojo> filterArray = new ArrayList<CountryListPojo>();
                    for (int i = 0; i < mLists.size(); i++) {
                        CountryListPojo filter = mLists.get(i);
                        if (filter
                                .getCountry_name()
                                .toLowerCase(Locale.getDefault())
                                .contains(filterString)
                                || (filter.getCountry_code()
                                .toLowerCase(Locale.getDefault())
                                .contains(filterString))) {
                            filterArray.add(filter);
                        }
                    }
                    results.count = filterArray.size();
                    results.values = filterArray;
                } else {
                    synchronized (this) {
                        results.values = mLists;
                        results.count = mLists.size();
                    }
                }
                return results;
            }


            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // Runs on the main thread. filteredListArray now points at the result list. clear
                // and add rebuild the ArrayAdapter's own list, the one given to super, which is
                // separate from the copy in mLists, so a later empty search still restores every
                // country. An empty result invalidates the list view instead of reporting a
                // change.
                filteredListArray = (List<CountryListPojo>) results.values;
                clear();
                if (results.count > 0) {
                    LogUtil.e("Size : " + filteredListArray.size());
                    for (int i = 0; i < filteredListArray.size(); i++) {
                        add(filteredListArray.get(i));
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }

            }

        }
    }


    /**
     * Shows the country picker. It reads every country from the database through a cursor,
     * converts them with objUtils.getCountryList and closes the database. It then wires the search
     * box and list into a title-less dialog kept in mDialog, which a row click dismisses. Each
     * call builds a new dialog and adapter, so the search always starts from the full list.
     */
    private void getCountryList() {
        mDialog = new Dialog(Registration1Activity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_country);
        Databasehelper dbHelper;
        dbHelper = new Databasehelper(
                Registration1Activity.this);
        dbHelper.openDataBase();
        Cursor givecouontry = dbHelper.getCountryList();
        ArrayList<CountryListPojo> arraylistcountry = objUtils
                .getCountryList(givecouontry);
        dbHelper.close();
        ListView listview = (ListView) mDialog.findViewById(R.id.listview);
        final AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) mDialog
                .findViewById(R.id.editSearchContact);
        // The keyboard is forced open only when the search box really took focus.
        if (mAutoCompleteTextView.requestFocus()) {
            mDialog.getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        final ImageView ivSearch = (ImageView) mDialog
                .findViewById(R.id.imgSearch);
        final CountryListAdapter mAdapter = new CountryListAdapter(this,
                R.layout.row_country, arraylistcountry);
        listview.setAdapter(mAdapter);
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }


            @Override
            public void afterTextChanged(Editable s) {
                // Filtering runs after every edit, with the whole current text as the constraint.
                mAdapter.getFilter().filter(s.toString());

            }
        });

        mAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key down hides the keyboard and is consumed, so it adds no newline and
                // triggers nothing else.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {

                        objUtils.hideSoftKeyboard(Registration1Activity.this);
                        return true;
                    }
                }
                return false;
            }
        });

        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clearing the text fires afterTextChanged with an empty constraint, which lists
                // every country again.
                mAutoCompleteTextView.setText("");
            }
        });

        mDialog.show();
    }

    /**
     * Order matters here. The language arrays load before setToolbar because it checks
     * languageCodeArray to decide on the translate icon. Utils, Constant and the session are
     * created before any listener that uses them is attached.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration1);
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        languageArray = getResources().getStringArray(
                R.array.supported_language_array);
        languageCodeArray = getResources().getStringArray(
                R.array.supported_language_code_array);
        setToolbar();
        llGender = (LinearLayout) findViewById(R.id.llGender);
        rgGender = (RadioGroup) findViewById(R.id.rgGender);
        // The gender row is shown only when the gender flag is on; callRegistarAPI checks the same
        // flag before sending gender.
        if (getResources().getBoolean(R.bool.is_to_take_gender)) {
            llGender.setVisibility(View.VISIBLE);
        } else {
            llGender.setVisibility(View.GONE);
        }

        edtFirstName = (EditText) findViewById(R.id.edtFirstName);
        edtFirstName.setOnFocusChangeListener(this);
        edtLastName = (EditText) findViewById(R.id.edtLastName);
        edtLastName.setOnFocusChangeListener(this);
        edtEmailAddress = (EditText) findViewById(R.id.edtEmailAddress);
        edtEmailAddress.setOnFocusChangeListener(this);
        edtPassword = (EditText) findViewById(R.id.edtPassword);
        edtPassword.setOnFocusChangeListener(this);
        ivPassword = (ImageView) findViewById(R.id.ivPassword);
        ivPassword.setOnClickListener(this);
        edtConfirmPassword = (EditText) findViewById(R.id.edtConfirmPassword);
        edtConfirmPassword.setOnFocusChangeListener(this);
        ivConfirmPassword = (ImageView) findViewById(R.id.ivConfirmPassword);
        ivConfirmPassword.setOnClickListener(this);

        edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
        edtMobileNumber.setOnFocusChangeListener(this);
        tilReferalKey = (TextInputLayout) findViewById(R.id.tilReferalKey);

        txtFirtName = (TextInputLayout) findViewById(R.id.txtFirstName);
        txtLastName = (TextInputLayout) findViewById(R.id.txtLastName);

        edtOrganizationKey = (EditText) findViewById(R.id.edtOrganizationKey);
        edtReferalcodeKey = (EditText) findViewById(R.id.edtReferalcodeKey);

        // The organization key field is shown only when the organization_key string resource is
        // blank. Otherwise the Continue handler sends that resource value and validation skips the
        // field.
        if (getResources().getString(R.string.organization_key) != null
                && getResources().getString(R.string.organization_key).trim()
                .length() > 0) {
            edtOrganizationKey.setVisibility(View.GONE);
        } else {
            edtOrganizationKey.setVisibility(View.VISIBLE);
        }
        edtOrganizationKey.setOnFocusChangeListener(this);
        edtCountryCode = (EditText) findViewById(R.id.edtCountryCode);
        edtCountryCode.setOnClickListener(this);
        // With the country flag on, the number field takes at most 16 characters and is
        // reformatted while typing by originalNumber. 16 is exactly the length of a full 11-digit
        // number formatted as '(12)(34567-8901)'.
        if (getResources().getBoolean(R.bool.is_country_enable)) {
            InputFilter[] FilterArray = new InputFilter[1];
            FilterArray[0] = new InputFilter.LengthFilter(16);
            edtMobileNumber.setFilters(FilterArray);
            edtMobileNumber.addTextChangedListener(new TextWatcher() {
                // isDeleted is worked out before each change. isChangedByUser is cleared while
                // this watcher calls setText, because setText enters onTextChanged again and would
                // otherwise recurse.
                boolean isDeleted = false;

                boolean isChangedByUser = true;


                @Override
                public void onTextChanged(CharSequence s, int start, int before,
                                          int count) {

                    if (isChangedByUser) {
                        isChangedByUser = false;

                        String number = s.toString().replaceAll("\\(", "");
                        number = number.replaceAll("\\)", "");
                        number = number.replaceAll("-", "");

                        // On deletion the text is cut, not reformatted. When the remaining digit
                        // count is 3, 8 or 12, one more trailing character is removed to drop a
                        // formatting sign. Example: deleting the 4 from '(12)(34' leaves '(12)(3',
                        // which has three digits, so the last character goes and the field shows
                        // '(12)('.
                        if (isDeleted) {
                            int newCount = 0;
                            if (number.length() == 3 || number.length() == 8
                                    || number.length() == 12) {
                                newCount = 1;
                            }
                            edtMobileNumber.setText(s.toString().substring(0, s.toString().length() - newCount));
                        } else {
                            // While typing, the brackets and dash are stripped and the digits
                            // formatted again from scratch; the digits 12345 become '(12)(345'.
                            String value = originalNumber(number.replaceAll("\\(",
                                    "").replaceAll("\\)", "").replaceAll("-", ""));
                            edtMobileNumber.setText(value);
                        }
                        // setText moves the caret to the start, so it is put back at the end.
                        edtMobileNumber.setSelection(edtMobileNumber.getText().length());

                        isChangedByUser = true;
                    }

                }


                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                    // A change counts as a deletion when the current text is longer than start +
                    // after. Removing the last of 7 characters gives start 6 and after 0, and 7 >
                    // 6 is true. Typing at the end of 7 characters gives start 7 and after 1, and
                    // 7 > 8 is false.
                    isDeleted = (edtMobileNumber.getText().toString().length() > (start + after)) ? true : false;
                }


                @Override
                public void afterTextChanged(Editable editable) {

                }
            });
        }

        // The hint tells the user whether e-mail is optional, matching the rule isValidData
        // applies for the phone-login flag.
        if (getResources().getBoolean(R.bool.is_phone_login_enable)) {

            edtEmailAddress.setHint(getResources().getString(
                    R.string.lbl_email_optional));
        } else {
            edtEmailAddress.setHint(getResources().getString(R.string.lbl_email));
        }
        // The referral field and its layout are shown only when free rides are on, and
        // callRegistarAPI sends the code under the same flag.
        if (getResources().getBoolean(R.bool.is_free_ride_enabled)) {

            tilReferalKey.setVisibility(View.VISIBLE);
            edtReferalcodeKey.setVisibility(View.VISIBLE);
        } else {
            tilReferalKey.setVisibility(View.GONE);
            edtReferalcodeKey.setVisibility(View.GONE);
        }
        MyTextView tvTermsAndCondition = (MyTextView) findViewById(R.id.tvTermsAndCondition);
        // LinkMovementMethod lets taps reach the clickable spans, and the transparent highlight
        // hides the press highlight.
        tvTermsAndCondition.setMovementMethod(LinkMovementMethod.getInstance());
        tvTermsAndCondition.setHighlightColor(Color.TRANSPARENT);
        // Span offsets are found in lbl_terms_and_cap but applied to the TextView's own text, so
        // that text must hold the two bold phrases at the same positions. A phrase that is absent
        // makes indexOf return -1, which gives setSpan a negative start.
        SpannableString ss = new SpannableString(
                tvTermsAndCondition.getText().toString());
        ClickableSpan termsAndServices = new ClickableSpan() {

            /**
             * Opens the terms and conditions page.
             */
            @Override
            public void onClick(View widget) {
                Intent iLoadTermsOfService = new Intent(
                        Registration1Activity.this, ContentActivity.class);
                // ContentActivity picks the page to show from the PageId extra, here
                // terms_condition.
                iLoadTermsOfService.putExtra("title",
                        getString(R.string.lbl_terms_and_condition).trim());
                iLoadTermsOfService.putExtra("PageId",
                        "terms_condition".trim());
                // NO_HISTORY keeps the content page off the back stack once the user leaves it.
                // CLEAR_TOP returns to a ContentActivity already in the task instead of stacking
                // another one.
                iLoadTermsOfService.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iLoadTermsOfService);
            }


            /**
             * Shows the link in bold black without underline.
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLACK);
                ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        };
        ClickableSpan privacyPolicy = new ClickableSpan() {

            /**
             * Opens the privacy policy page.
             */
            @Override
            public void onClick(View widget) {
                Intent iLoadPrivacyPolicy = new Intent(
                        Registration1Activity.this, ContentActivity.class);
                iLoadPrivacyPolicy.putExtra("title",
                        getString(R.string.lbl_privacy_policy).trim());
                // Same launch as the terms span, but with the privacy_policy page id and its own
                // title.
                iLoadPrivacyPolicy.putExtra("PageId",
                        "privacy_policy".trim());
                iLoadPrivacyPolicy.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iLoadPrivacyPolicy);
            }


            /**
             * Shows the link in bold black without underline.
             */
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
                ds.setColor(Color.BLACK);
                ds.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            }
        };
        String termsConditions = getResources().getString(
                R.string.lbl_bold_terms_and_condition);
        String privacy = getResources().getString(R.string.lbl_bold_privacy_policy);

        String termsAndCond = getResources().getString(R.string.lbl_terms_and_cap);
        ss.setSpan(
                termsAndServices,
                termsAndCond.indexOf(termsConditions),
                termsAndCond.indexOf(termsConditions) + termsConditions.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(privacyPolicy, termsAndCond.indexOf(privacy),
                termsAndCond.indexOf(privacy) + privacy.length(),
                SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvTermsAndCondition.setText(ss);
        chkAgreeWithTerms = (CheckBox) findViewById(R.id.chkAgreeWithTerms);
        chkAgreeWithTerms.setOnClickListener(this);

        Typeface typeface = null;

        typeface = Typeface.createFromAsset(getAssets(),
                "MyriadPro_Light.otf");

        edtAddress = (MyEditText) findViewById(R.id.edtAddress);
        edtAddress.setOnClickListener(this);
        // Without a key listener the address field cannot be typed into; its text comes only from
        // the place picker through callGetAddressAPI.
        edtAddress.setKeyListener(null);
        edtAddress.setTypeface(typeface);

        MyTextView tvContinue = (MyTextView) findViewById(R.id.tvContinue);
        tvContinue.setOnClickListener(this);
        Intent i = getIntent();
        if (i != null) {

            // The launching intent must carry extras and both fb name strings, because getExtras()
            // is dereferenced directly and fbfirstnme and fblastname have length() called below.
            facebookId = i.getExtras().getString(constant.KEY_FB_ID);
            fbfirstnme = i.getStringExtra(constant.KEY_FB_FIRSTNAME);
            fblastname = i.getStringExtra(constant.KEY_FB_LASTTNAME);
            fbname = i.getStringExtra(constant.KEY_FB_FBANAME);
            fbemail = i.getStringExtra(constant.KEY_FB_FBEMAIL);

            isfb = i.getBooleanExtra(constant.KEY_IS_FB, false);
            Log.e("facebookId", facebookId);
        }

        // The name fields are prefilled only when both fb names are non-empty; the e-mail is then
        // copied as given.
        if (fbfirstnme.length() > 0 && fblastname.length() > 0) {
            edtFirstName.setText(fbfirstnme);
            edtLastName.setText(fblastname);
            edtEmailAddress.setText(fbemail);
        }


        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // The SIM's ISO country code is matched, ignoring case, against each entry's code in the
        // bundled JSON. An empty code skips the lookup and uses the default country code.
        final String countryCode = tm.getSimCountryIso();
        if (countryCode.trim().length() > 0) {


            // Scans the asset off the main thread, writes the first match's dial_code on the UI
            // thread and stops. The runOnUiThread post is queued before onPostExecute, so the
            // emptiness check there sees the written code and uses the default only when nothing
            // matched.
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... params) {

                    String jsonValues = loadJSONFromAsset();
                    try {
                        JSONArray jsonArray = new JSONArray(jsonValues);

                        for (int i = 0; i < jsonArray.length(); i++) {
                            final JSONObject obj = jsonArray.getJSONObject(i);
                            String mainCountrycode = obj.getString("code");
                            if (countryCode.equalsIgnoreCase(mainCountrycode)) {

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Either branch leaves the matched entry's dial_code
                                            // in the field.
                                            if (getResources().getBoolean(R.bool.is_country_enable) && obj.getString("dial_code").equals("+55")) {
                                                edtCountryCode.setText("+55");
                                            } else {
                                                edtCountryCode.setText(obj.getString("dial_code"));
                                            }

                                        } catch (JSONException e1) {
                                            e1.printStackTrace();
                                        }
                                    }
                                });

                                return null;

                            }


                        }
                        return null;
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return null;
                    }

                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    // Closes the progress dialog opened in onPreExecute, whether or not a match
                    // was found.
                    objUtils.hideGifProgressDialog();
                    if (edtCountryCode.getText().toString().trim().length() == 0) {
                        edtCountryCode.setText(objUtils.getDefaultCountryCode());
                    }
                }

                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
                }
            }.execute();


        } else {
            // Without a SIM country the default code is used at once, with no asset scan and no
            // progress dialog.
            edtCountryCode.setText(objUtils.getDefaultCountryCode());
            edtCountryCode.setClickable(true);

        }
        // After 510 ms the first-name field takes focus and the keyboard opens. The Handler
        // belongs to the main thread, so runOnUiThread runs its body straight away.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtFirstName.requestFocus();
                        objUtils.showKeyBord(edtFirstName);
                    }
                });
            }
        }, 510);


        llCarryBox = (LinearLayout) findViewById(R.id.llCarryBox);
        llWorkingDays = (LinearLayout) findViewById(R.id.llWorkingDays);

        swWillCarryABox = (SwitchCompat) findViewById(R.id.swWillCarryABox);

        cbSunday = (CheckBox) findViewById(R.id.cbSunday);
        cbMonday = (CheckBox) findViewById(R.id.cbMonday);
        cbTuesday = (CheckBox) findViewById(R.id.cbTuesday);
        cbWednesday = (CheckBox) findViewById(R.id.cbWednesday);
        cbThursday = (CheckBox) findViewById(R.id.cbThursday);
        cbFriday = (CheckBox) findViewById(R.id.cbFriday);
        cbSaturday = (CheckBox) findViewById(R.id.cbSaturday);

        // Only the working-days section depends on this flag; callRegistarAPI reads the same flag
        // to decide whether to send the days.
        if (getResources().getBoolean(R.bool.is_user_preference_enabled)) {
            showUserPreferenceView();
        } else {
            hideUserPreferenceView();
        }

        // The language dialog is built once here and only shown later, so the toolbar icon can
        // open it without building it again.
        prepareLanguageDialog();
    }

    /**
     * Runs for every result. It re-enables the address field, which the picker launch disabled,
     * and after 510 ms gives focus and the keyboard to the organization key field. Only request
     * code 1, the place picker, is then handled: RESULT_OK geocodes the chosen place, and a cancel
     * leaves the address as it was.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        edtAddress.setClickable(true);
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.e("show keyboard");
                        edtOrganizationKey.requestFocus();
                        objUtils.showKeyBord(edtOrganizationKey);

                    }
                });
            }
        }, 510);


        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Place place = PlaceAutocomplete.getPlace(this, data);
                // Only the place id is used; the address parts and coordinates come from the
                // geocode call.
                callGetAddressAPI(place.getId());


            } else if (resultCode == 2) {
                // Place autocomplete returned an error
                LogUtil.e(PlaceAutocomplete.getStatus(this, data).getStatusMessage());

            }
        }
    }


    /**
     * Holds the two views of a language row for LanguageAdapter. CountryListAdapter declares its
     * own ViewHolder, which hides this one inside that adapter.
     */
    private class ViewHolder {
        private CheckBox cbDefaultLanguage;
        private TextView tvLanguage;

        public ViewHolder(View view) {
            tvLanguage = (TextView) view.findViewById(R.id.tvLanguage);
            cbDefaultLanguage = (CheckBox) view
                    .findViewById(R.id.cbDefaultLanguage);
        }
    }

    /**
     * Handles clicks from the toolbar icons, the country code field, the address field, both
     * password eye icons and Continue.
     */
    @Override
    public void onClick(View v) {


        switch (v.getId()) {

            // The back icon's listener is set in setToolbar and leads to the same path as the
            // system back key.
            case com.streetcar.partner.R.id.imgLeft:
                onBackPressed();
                break;
            // imgRight has a listener only when more than one language is configured.
            case R.id.imgRight:
                setDefaultLanguage();
                break;

            case R.id.edtCountryCode:
                getCountryList();
                break;

            case R.id.edtAddress:
                // The address field is disabled before launch so a quick second tap cannot start a
                // second picker. It is enabled again in onActivityResult, or just below when no
                // intent could be built.
                edtAddress.setClickable(false);

                Intent autocompleteIntent = null;
                try {

                    // The same type filter and request code 1 are used by the automatic launch in
                    // onFocusChange, and onActivityResult looks for code 1.
                    int autocompleteFilter = 5;

                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                            .setTypeFilter(autocompleteFilter)
                            .build();


                    autocompleteIntent = new PlaceAutocomplete.IntentBuilder(1)
                            .setFilter(typeFilter)
                            .build(this);

                    // Setting flag here also stops the automatic picker launch when the mobile
                    // field later loses focus.
                    flag = true;
                } catch (GooglePlayServicesRepairableException e) {
                    e.printStackTrace();
                } catch (GooglePlayServicesNotAvailableException e) {
                    e.printStackTrace();
                }
                if (autocompleteIntent != null) {
                    startActivityForResult(autocompleteIntent, 1);
                } else {
                    edtAddress.setClickable(true);
                }
                break;

            case R.id.ivPassword:
                // The show or hide state lives in the icon's tag. A show tag means the text is
                // hidden, so a tap reveals it and swaps both the icon and the tag; a hide tag does
                // the reverse.
                if (ivPassword.getTag().equals(
                        getString(R.string.tag_show_password))) {
                    edtPassword.setTransformationMethod(null);
                    // Changing the transformation method resets the caret, so it is moved back to
                    // the end.
                    edtPassword.setSelection(edtPassword.getText().length());
                    ivPassword.setImageDrawable(getResources().getDrawable(
                            R.drawable.hide_password));
                    ivPassword.setTag(getString(R.string.tag_hide_password));
                } else if (ivPassword.getTag().equals(
                        getString(R.string.tag_hide_password))) {
                    ivPassword.setImageDrawable(getResources().getDrawable(
                            R.drawable.show_password));
                    edtPassword
                            .setTransformationMethod(new PasswordTransformationMethod());
                    edtPassword.setSelection(edtPassword.getText().length());
                    ivPassword.setTag(getString(R.string.tag_show_password));
                }
                break;

            case R.id.ivConfirmPassword:
                // Same toggle as the password field, with its own icon and tag.
                if (ivConfirmPassword.getTag().equals(
                        getString(R.string.tag_show_password))) {
                    edtConfirmPassword.setTransformationMethod(null);
                    edtConfirmPassword.setSelection(edtConfirmPassword.getText()
                            .length());
                    ivConfirmPassword.setImageDrawable(getResources()
                            .getDrawable(R.drawable.hide_password));
                    ivConfirmPassword.setTag(getString(R.string.tag_hide_password));
                } else if (ivConfirmPassword.getTag().equals(
                        getString(R.string.tag_hide_password))) {
                    ivConfirmPassword.setImageDrawable(getResources()
                            .getDrawable(R.drawable.show_password));
                    edtConfirmPassword
                            .setTransformationMethod(new PasswordTransformationMethod());
                    edtConfirmPassword.setSelection(edtConfirmPassword.getText()
                            .length());
                    ivConfirmPassword.setTag(getString(R.string.tag_show_password));
                }
                break;

            case R.id.tvTermsAndCondition:
                Intent iLoadTermsOfService = new Intent(
                        Registration1Activity.this, ContentActivity.class);
                iLoadTermsOfService.putExtra(constant.KEY_TITLE, getString(R.string.lbl_terms_and_condition_cap));
                iLoadTermsOfService.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(iLoadTermsOfService);
                break;
            case R.id.tvContinue:
                // Nothing is sent unless every check passes, and passing false lets the first
                // invalid field take focus. The bean then gets the name as first + ' ' + last, the
                // mobile number prefixed with the country code text, the organization key from the
                // field when visible or else from the resource, and the address parts and
                // coordinates from the last geocode.
                if (isValidData(false)) {
                    registrationBean.setDriverName(edtFirstName.getText()
                            .toString() + " " + edtLastName.getText().toString());
                    registrationBean.setDriverEmail(edtEmailAddress.getText()
                            .toString());
                    registrationBean
                            .setDriverPassword(edtPassword.getText().toString());
                    if (getResources().getBoolean(R.bool.is_country_enable)) {


                        // replacecross was set by the isValidData call just above.
                        registrationBean
                                .setDriverMobileNumber(edtCountryCode.getText()
                                        .toString()
                                        + replacecross.trim());
                    } else {
                        registrationBean
                                .setDriverMobileNumber(edtCountryCode.getText()
                                        .toString()
                                        + edtMobileNumber.getText().toString());
                    }
                    if (edtOrganizationKey.getVisibility() == View.VISIBLE) {
                        registrationBean.setOrganizationKey(edtOrganizationKey
                                .getText().toString().trim());
                    } else {
                        registrationBean
                                .setOrganizationKey(getResources().getString(
                                        R.string.organization_key));
                    }


                    registrationBean.setDriverAddress(address);
                    registrationBean.setDriverCity(city);
                    registrationBean.setDriverState(state);
                    registrationBean.setDriverCountry(country);
                    registrationBean.setDriverCountryCode(countryCode);

                    registrationBean.setDriverLat(lat);
                    registrationBean.setDriverLng(lng);
                    callRegistarAPI();
                }

                break;

        }

    }


    /**
     * Geocodes a place id with the Geocoding web service and copies the result into the address
     * fields and edtAddress. The base URL comes from a system property with a default, and the key
     * from the API_KEY resource. Only the first result is read. Every path, including a null reply
     * or a parse error, hides the progress dialog, and values assigned before an error are kept.
     */
    private void callGetAddressAPI(String placeId) {
        objUtils.showGifProgressDialog("Getting Address...");
        // executeOnExecutor with the thread pool runs this request alongside other AsyncTasks
        // instead of queuing it behind them.
        new CallApiByAsync(System.getProperty("milador.google.url", "https://maps.google.com") + "/maps/api/geocode/json?place_id=" + placeId
                + "&key=" + getResources().getString(R.string.API_KEY) + "&sensor=false", null, null, new ApiCompleteCallback() {
            @Override
            public void onComplete(String json) {
                LogUtil.e("<<callGetAddressAPI>>" + json);
                if (json != null) {
                    try {
                        JSONObject root = new JSONObject(json);
                        JSONObject resultObject = root.getJSONArray(constant.KEY_RESULT).getJSONObject(0);
                        JSONArray addressComponents = resultObject.getJSONArray(constant.KEY_ADDRESS_COMPONENTS);
                        // For each address component only its first type decides the field:
                        // locality sets city from long_name, admin area 1 sets state from
                        // short_name, and country sets country and countryCode and saves that code
                        // in the session. The inner loop runs types.length() - 1 times, so a
                        // component with a single type is skipped and one with several types
                        // repeats the same assignment.
                        for (int i = 0; i < addressComponents.length(); i++) {
                            JSONObject elementObject = (JSONObject) addressComponents.get(i);
                            JSONArray types = elementObject.getJSONArray(constant.KEY_TYPES);

                            for (int k = 0; k < types.length() - 1; k++) {
                                if (types.get(0).equals(constant.KEY_LOCALITY)) {
                                    city = elementObject.getString(constant.KEY_LONG_NAME);
                                    Log.e("City", city);
                                } else if (types.get(0).equals(constant.KEY_ADMIN_AREA_1)) {
                                    state = elementObject.getString(constant.KEY_SHORT_NAME);
                                    Log.e("state", state);
                                } else if (types.get(0).equals(constant.KEY_COUNTRY)) {
                                    country = elementObject.getString(constant.KEY_LONG_NAME);
                                    countryCode = elementObject.getString(constant.KEY_SHORT_NAME);
                                    objSessionManager.setStringDetail(constant.KEY_COUNTRY_CODE, countryCode);
                                }
                            }
                        }
                        address = resultObject.getString(constant.KEY_FORMATTED_ADDRESS);


                        // With is_city_enable on, the address is accepted only when the city is
                        // Bangalore or Bengaluru in any case, or the state short name is KL.
                        // Otherwise the field is cleared and a not-available message shown, while
                        // lat and lng below are still stored.
                        if (getResources().getBoolean(R.bool.is_city_enable)) {
                            if ((city != null && (city.equalsIgnoreCase("Bangalore") || city.equalsIgnoreCase("Bengaluru"))) || (state != null && state.equalsIgnoreCase("KL"))) {

                                edtAddress.setText(address);
                            } else {
                                edtAddress.getText().clear();
                                objUtils.showOk(getString(R.string.msg_app_not_avillable));
                            }
                        } else {
                            edtAddress.setText(address);
                        }

                        // Any earlier address-required error is removed once a reply has been
                        // handled.
                        edtAddress.setError(null);

                        // Coordinates come from geometry.location of the same first result and are
                        // kept as strings.
                        lat = "" + root.getJSONArray(constant.KEY_RESULT).getJSONObject(0).getJSONObject(constant.KEY_GEOMETRY).getJSONObject(constant.KEY_LOCATION).getDouble("lat");
                        lng = "" + root.getJSONArray(constant.KEY_RESULT).getJSONObject(0).getJSONObject(constant.KEY_GEOMETRY).getJSONObject(constant.KEY_LOCATION).getDouble("lng");

                        objUtils.hideGifProgressDialog();

                    } catch (Exception e) {
                        e.printStackTrace();
                        objUtils.hideGifProgressDialog();
                    }
                } else {
                    objUtils.hideGifProgressDialog();
                }
            }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Checks every field in screen order and marks each invalid one, rather than stopping at the
     * first; the result is false if any check failed. isFocus records whether a field has already
     * taken focus, so only the first failing field is focused. Pass false to allow that and true
     * to suppress it. As a side effect it sets replacedash and replacecross.
     */
    private boolean isValidData(Boolean isFocus) {
        boolean flag = true;

        if (edtFirstName.getText().toString().trim().length() <= 0) {
            edtFirstName.setError(objUtils
                    .getDefaultTypeFaceSS(getString(R.string.lbl_first_name_is_required)));
            if (isFocus == false) {
                edtFirstName.requestFocus();
                isFocus = true;
            }
            flag = false;
        }
        if (edtLastName.getText().toString().trim().length() <= 0) {
            edtLastName.setError(objUtils
                    .getDefaultTypeFaceSS(getString(R.string.lbl_last_name_is_required)));
            if (isFocus == false) {
                edtLastName.requestFocus();
                isFocus = true;
            }
            flag = false;
        }

        // With phone login on, e-mail is optional and checked only when some text is present; this
        // branch sets the error but moves no focus. Otherwise a non-blank, valid e-mail is
        // required.
        if (getResources().getBoolean(R.bool.is_phone_login_enable)) {
            if (edtEmailAddress.getText().toString().length() > 0) {
                if (!objUtils.isValidEmail(edtEmailAddress)) {
                    edtEmailAddress
                            .setError(getString(R.string.error_invalid_email));
                    flag = false;
                }
            }
        } else {
            if (edtEmailAddress.getText().toString().trim().length() > 0) {
                if (!objUtils.isValidEmail(edtEmailAddress)) {
                    edtEmailAddress
                            .setError(getString(R.string.error_invalid_email));
                    if (isFocus == false) {
                        edtEmailAddress.setSelection(edtEmailAddress.getText()
                                .length());
                        edtEmailAddress.requestFocus();
                        isFocus = true;
                    }
                    flag = false;
                }
            } else {
                edtEmailAddress
                        .setError(getString(R.string.lbl_email_address_is_required));
                if (isFocus == false) {
                    edtEmailAddress.setSelection(edtEmailAddress.getText()
                            .length());
                    edtEmailAddress.requestFocus();
                    isFocus = true;
                }
                flag = false;
            }
        }


        // An empty password first gets the length error, then the required message, which replaces
        // it. A non-empty password shorter than 6 characters fails the length check below: 'abc12'
        // has 5 characters and fails, and 'abc123' passes.
        if (edtPassword.getText().toString().trim().equals("")) {
            if (edtPassword.getText().toString().trim().length() <= 5) {
                edtPassword
                        .setError(objUtils
                                .getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
                if (isFocus == false) {
                    edtPassword.setSelection(edtPassword.getText().length());
                    edtPassword.requestFocus();
                    isFocus = true;
                }
            }
            edtPassword
                    .setError(objUtils
                            .getDefaultTypeFaceSS(getString(R.string.lbl_password_is_required)));
            if (isFocus == false) {
                edtPassword.requestFocus();
                isFocus = true;
            }
            flag = false;
        }

        // The comparison uses trimmed text, so a password that differs only in surrounding spaces
        // still matches.
        if (!edtPassword.getText().toString().trim()
                .equals(edtConfirmPassword.getText().toString().trim())) {

            edtConfirmPassword
                    .setError(objUtils
                            .getDefaultTypeFaceSS(getString(R.string.error_pass_mismatch)));
            if (isFocus == false) {
                edtConfirmPassword.setSelection(edtConfirmPassword
                        .getText().length());
                edtConfirmPassword.requestFocus();
                isFocus = true;
            }
            flag = false;
        }

        if (edtPassword.getText().toString().trim().length() > 0) {
            if (edtPassword.getText().toString().trim().length() < 6) {
                edtPassword
                        .setError(objUtils
                                .getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
                if (isFocus == false) {
                    edtPassword.setSelection(edtPassword.getText().length());
                    edtPassword.requestFocus();
                    isFocus = true;
                }
                flag = false;
            }
        }


        // Same rules for the confirm field: empty gives the confirm-required message, and
        // non-empty text must have at least 6 characters and equal the password.
        if (edtConfirmPassword.getText().toString().trim().equals("")) {
            if (edtConfirmPassword.getText().toString().trim().length() <= 5) {
                edtConfirmPassword
                        .setError(objUtils
                                .getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
                if (isFocus == false) {
                    edtConfirmPassword.setSelection(edtConfirmPassword
                            .getText().length());
                    edtConfirmPassword.requestFocus();
                    isFocus = true;
                }
            }
            edtConfirmPassword
                    .setError(objUtils
                            .getDefaultTypeFaceSS(getString(R.string.msg_enter_confirm_password)));
            if (isFocus == false) {
                edtConfirmPassword.requestFocus();
                isFocus = true;
            }
            flag = false;
        }


        if (edtConfirmPassword.getText().toString().trim().length() > 0) {
            if (edtConfirmPassword.getText().toString().trim().length() < 6) {
                edtConfirmPassword
                        .setError(objUtils
                                .getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
                if (isFocus == false) {
                    edtConfirmPassword.setSelection(edtConfirmPassword.getText().length());
                    edtConfirmPassword.requestFocus();
                    isFocus = true;
                }
                flag = false;
            }

            if (!edtPassword.getText().toString().trim()
                    .equals(edtConfirmPassword.getText().toString().trim())) {

                edtConfirmPassword
                        .setError(objUtils
                                .getDefaultTypeFaceSS(getString(R.string.error_pass_mismatch)));
                if (isFocus == false) {
                    edtConfirmPassword.setSelection(edtConfirmPassword
                            .getText().length());
                    edtConfirmPassword.requestFocus();
                    isFocus = true;
                }
            }
        }

        // With the country flag on, dashes and brackets are stripped and at least 11 digits are
        // needed: '(12)(34567-8901)' becomes '12345678901', 11 digits, which passes. With it off,
        // the trimmed raw text needs at least 7 characters.
        if (edtMobileNumber.getText().toString().trim().length() > 0) {

            if (getResources().getBoolean(R.bool.is_country_enable)) {

                replacedash = edtMobileNumber.getText().toString().trim().replaceAll("-", "");
                Log.e("replacedash", replacedash);
                replacecross = replacedash.replaceAll("\\(", "").replaceAll("\\)", "");
                Log.e("replacecross", replacecross);

                if (replacecross.length() < 11) {
                    edtMobileNumber
                            .setError(objUtils
                                    .getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
                    if (isFocus == false) {
                        edtMobileNumber.setSelection(edtMobileNumber.getText()
                                .length());
                        edtMobileNumber.requestFocus();
                        isFocus = true;
                    }
                    flag = false;
                }
            } else {
                if (edtMobileNumber.getText().toString().trim().length() < 7) {
                    edtMobileNumber
                            .setError(objUtils
                                    .getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
                    if (isFocus == false) {
                        edtMobileNumber.setSelection(edtMobileNumber.getText()
                                .length());
                        edtMobileNumber.requestFocus();
                        isFocus = true;
                    }
                    flag = false;
                }
            }


        } else {
            edtMobileNumber
                    .setError(objUtils
                            .getDefaultTypeFaceSS(getString(R.string.lbl_mobile_number_is_required)));
            if (isFocus == false) {
                edtMobileNumber.requestFocus();
                isFocus = true;
            }
            flag = false;
        }

        // The organization key is required only while its field is visible, which onCreate decides
        // from the organization_key resource.
        if (edtOrganizationKey.getVisibility() == View.VISIBLE) {
            if (edtOrganizationKey.getText().toString().trim().equals("")) {
                edtOrganizationKey
                        .setError(objUtils
                                .getDefaultTypeFaceSS(getString(R.string.lbl_organization_key_is_required)));
                if (isFocus == false) {
                    edtOrganizationKey.requestFocus();
                    isFocus = true;
                }
                flag = false;
            }
        }

        // The address can only be filled through the picker, so an empty field means no place has
        // been geocoded yet.
        if (edtAddress.getText().toString().trim().equals("")) {
            edtAddress
                    .setError(objUtils
                            .getDefaultTypeFaceSS(getString(R.string.lbl_address_is_required)));
            if (!isFocus) {
                edtAddress.requestFocus();
                isFocus = true;
            }

            flag = false;
        }

        // The terms box gives a dialog instead of a field error and never takes focus.
        if (!chkAgreeWithTerms.isChecked()) {
            objUtils.showOk(getResources().getString(
                    R.string.lbl_please_agree_with_terms));
            flag = false;
        }


        return flag;
    }

    // Formats the digits typed into the mobile number field with brackets and a dash
    private String originalNumber(String val) {
        // Expects digits only and returns them shaped as (AB)(CDEFG-HIJK), as far as the digits
        // go. For '12345678901' it builds '(12', then ')(3', then '4567-' because there are more
        // than 7 digits, then '8901)' because there are more than 10, giving '(12)(34567-8901)'.
        // For '123456789' the closing bracket is left off: '(12)(34567-89'.
        String MobNo = "";
        if (val.length() > 0)
            MobNo = "(" + val.substring(0, (val.length() > 2) ? 2 : val.length());
        if (val.length() > 2)
            MobNo += ")(" + val.substring(2, (val.length() >= 3) ? 3 : val.length());
        if (val.length() > 7)
            MobNo += val.substring(3, (val.length() >= 7) ? 7 : val.length()) + "-";
        else if (val.length() > 2)
            MobNo += val.substring(3, val.length());

        if (val.length() > 10)
            MobNo += val.substring(7) + ")";
        else if (val.length() > 7)
            MobNo += val.substring(7, val.length());

        return MobNo;
    }

    /**
     * Gives per-field feedback as focus moves. A non-empty field that gains focus puts its caret
     * at the end, and one that loses focus may get an error from its own rule. These checks are
     * lighter than isValidData, which Continue still runs in full.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.edtFirstName:
                if (edtFirstName.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtFirstName.getText().toString().trim().length() <= 0) {
                            edtFirstName
                                    .setError(objUtils
                                            .getDefaultTypeFaceSS(getString(R.string.msg_invalide_name)));
                        }
                    } else {
                        edtFirstName.setSelection(edtFirstName.getText()
                                .length());
                    }
                }
                break;

            case R.id.edtMobileNumber:
                if (edtMobileNumber.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {


                        // On blur the raw text length, brackets and dash included, must reach 7,
                        // the same rule isValidData uses when the country flag is off.
                        if (edtMobileNumber.getText().toString().trim()
                                .length() < 7) {
                            edtMobileNumber
                                    .setError(objUtils
                                            .getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
                        }
                    } else {
                        edtMobileNumber.setSelection(edtMobileNumber.getText()
                                .length());
                    }
                }
                // Opens the place picker once when leaving the mobile field with no address yet
                if (!hasFocus) {
                    // Because this tests flag, once the picker has been opened by a tap or here,
                    // leaving the mobile field never opens it again.
                    if (edtAddress.getText().toString().length() == 0 && !flag) {

                        edtAddress.setClickable(false);
                        Intent intent1 = null;
                        try {

                            int autocompleteFilter = 5;

                            AutocompleteFilter typeFilter = new AutocompleteFilter.Builder()
                                    .setTypeFilter(autocompleteFilter)
                                    .build();


                            intent1 = new PlaceAutocomplete.IntentBuilder(1)
                                    .setFilter(typeFilter)
                                    .build(this);
                            flag = true;
                        } catch (GooglePlayServicesRepairableException e) {
                            e.printStackTrace();
                        } catch (GooglePlayServicesNotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (intent1 != null) {
                            startActivityForResult(intent1, 1);
                        } else {
                            edtAddress.setClickable(true);
                        }
                    }
                }
                break;

            case R.id.edtLastName:
                if (edtLastName.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtLastName.getText().toString().trim().length() <= 0) {
                            edtLastName
                                    .setError(objUtils
                                            .getDefaultTypeFaceSS(getString(R.string.msg_invalide_name)));
                        }
                    } else {
                        edtLastName.setSelection(edtLastName.getText().length());
                    }
                }
                break;

            case R.id.edtEmailAddress:
                if (edtEmailAddress.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (!objUtils.isValidEmail(edtEmailAddress)) {
                            edtEmailAddress
                                    .setError(objUtils
                                            .getDefaultTypeFaceSS(getString(R.string.msg_invalide_email)));
                        }
                    } else {
                        edtEmailAddress.setSelection(edtEmailAddress.getText()
                                .length());
                    }
                }
                break;

            case R.id.edtPassword:
                if (edtPassword.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtPassword.getText().toString().trim().length() < 6) {
                            edtPassword
                                    .setError(objUtils
                                            .getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
                        }
                    } else {
                        edtPassword.setSelection(edtPassword.getText().length());
                    }
                }
                break;

            case R.id.edtConfirmPassword:
                if (edtConfirmPassword.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtConfirmPassword.getText().toString().trim()
                                .length() < 6) {
                            edtConfirmPassword.setError(objUtils
                                    .getDefaultTypeFaceSS(getString(R.string.error_pass_length)));
                        }

                        // The mismatch check runs after the length check, so its message wins when
                        // both fail.
                        if (!edtPassword.getText().toString().trim()
                                .equals(edtConfirmPassword.getText().toString().trim())) {

                            edtConfirmPassword
                                    .setError(objUtils
                                            .getDefaultTypeFaceSS(getString(R.string.error_pass_mismatch)));
                        }
                    } else {
                        edtConfirmPassword.setSelection(edtConfirmPassword
                                .getText().length());
                    }
                }
                break;

            case R.id.edtOrganizationKey:
                // Only focus gain matters here; the organization key gets no check on blur.
                if (edtOrganizationKey.getText().toString().trim().length() > 0 && hasFocus) {
                    edtOrganizationKey.setSelection(edtOrganizationKey.getText()
                            .length());
                }
                break;
            default:
                break;
        }

    }

    /**
     * Hides the keyboard and sets the exit animation after super has started finishing the
     * activity. The toolbar back icon also lands here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        objUtils.hideSoftKeyboard(Registration1Activity.this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    /**
     * Builds the language dialog once. Tapping a row saves its code as KEY_DEFAULT_LANGUAGE,
     * applies it with App's setLocale, closes the list and shows a confirmation that cannot be
     * cancelled. Its OK button recreates the activity, so every string reloads through
     * attachBaseContext.
     */
    private void prepareLanguageDialog() {
        languageDialogView = getLayoutInflater().inflate(
                R.layout.dialog_language_options, null);
        lvLanguage = (ListView) languageDialogView
                .findViewById(R.id.lvLanguage);
        languageAdapter = new LanguageAdapter();
        lvLanguage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                objSessionManager.setStringDetail(
                        constant.KEY_DEFAULT_LANGUAGE,
                        languageCodeArray[position]);
                App.getApp().setLocale(Registration1Activity.this);
                languageDialog.cancel();
                // The confirmation names the chosen language by its label from languageArray at
                // the same position.
                String alertMessage = String.format(
                        getString(R.string.lbl_default_language_set),
                        languageArray[position]);
                objUtils.getAlerDialog().setMessage(alertMessage)
                        .setPositiveButton(getString(R.string.lbl_ok),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(
                                            DialogInterface Dialog, int which) {
                                        Dialog.cancel();
                                        recreate();
                                    }
                                })
                        .setCancelable(false).create().show();

            }
        });
        // The only button is labelled cancel and just closes the dialog; a language is chosen by
        // tapping a row.
        languageDialog = objUtils
                .getAlerDialog()
                .setMessage(getString(R.string.lbl_set_your_default_language))
                .setView(languageDialogView)
                .setPositiveButton(getString(R.string.lbl_cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface Dialog,
                                                int which) {
                                Dialog.cancel();
                            }
                        }).create();
    }

    /**
     * Sets up the toolbar title and back icon. It must run after languageCodeArray is loaded,
     * because the translate icon and its listener are added only when more than one language code
     * exists.
     */
    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_registration));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
        if (languageCodeArray.length > 1) {
            ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
            imgRight.setImageResource(R.drawable.translate);
            imgRight.setOnClickListener(this);
        }
    }

    /**
     * Setting the adapter to null and back makes the list rebuild its rows, so the check mark
     * follows the session's current default each time the dialog opens.
     */
    private void setDefaultLanguage() {
        lvLanguage.setAdapter(null);
        lvLanguage.setAdapter(languageAdapter);
        languageDialog.show();
    }

    /**
     * Called through RetryCallback. It repeats the whole submission, including a new push
     * registration, from the current registrationBean without validating again.
     */
    @Override
    public void retry() {
        callRegistarAPI();
    }

    /**
     * Only the working-days section is toggled here; llCarryBox and the carry-a-box switch keep
     * their layout visibility.
     */
    private void showUserPreferenceView() {
        llWorkingDays.setVisibility(View.VISIBLE);
    }

    private void hideUserPreferenceView() {
        llWorkingDays.setVisibility(View.GONE);
    }
}
