/*
 * Lets a user request a password reset by email or by mobile number. A boolean resource picks
 * which input is shown. The request goes through the Retrofit service with an organization key, a
 * user type and the entered contact. When phone mode is on, setup tries to prefill the dial code
 * by matching the SIM country against a bundled JSON asset on a background task, and falls back to
 * a default code; tapping the code field opens a searchable country dialog fed from the local
 * database. The Send handler validates input and then, depending on whether an organization key is
 * stored in the session or in resources, calls the API directly, asks for confirmation first, or
 * prompts for the key. The inner adapter and its filter share the activity's full and filtered
 * country lists, which getView reads to draw rows and to write the chosen code back into the
 * field.
 */
package com.milador.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milador.R;
import com.milador.bean.CountryListPojo;
import com.milador.bean.SignupBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.database.Databasehelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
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
 * Implements RetryCallback so retry() can resend the request, and serves as the click listener for
 * the Send button, the close icon and the country-code field.
 */
public class ForgotPasswordActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback,HttpStatus {
    private EditText edtEmailAddress,edtMobileNumber, edtCountryCode;
    private MyTextView tvForgotPassword;
    private Utils objUtils;
    private Constant constant;
    private SessionManager objSessionManager;
    /**
     * Confirmation dialog built once in initControl and reused on every Send that relies on the
     * resource organization key; its OK listener is attached again on each use.
     */
    private Dialog dialog;
    private LogUtil objLogUtil;
    private ImageView imgforgotspaxilogo;
    private LinearLayout llEmail, llphone;
    /**
     * The country picker currently open, kept so that a row click inside the adapter can dismiss
     * it.
     */
    private Dialog mDialog;
    /**
     * mLists holds every country loaded for the picker and filteredListArray the subset being
     * shown; the adapter constructor assigns both and its filter replaces filteredListArray.
     */
    private List<CountryListPojo> mLists, filteredListArray;

    @Override
    protected void attachBaseContext(Context newBase)
    {
        // Passes the context returned by App.getApp().setLocale to super, so this screen's
        // resources resolve through that context.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);
        objLogUtil = new com.milador.util.LogUtil();
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        // initControl must come after objUtils is created, because it uses objUtils for the
        // progress dialog and the default country code.
        initControl();
        // Waits 510 ms before focusing the email field and opening the keyboard; the Handler is
        // created on the main thread, so the inner runOnUiThread just runs its body there.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtEmailAddress.requestFocus();
                        objUtils.showKeyBord(edtEmailAddress);
                    }
                });
            }
        }, 510);
    }

    private void initControl() {
        edtEmailAddress = (EditText) findViewById(R.id.edtEmailAddress);
        tvForgotPassword = (MyTextView) findViewById(R.id.tvForgotPassword);
        edtCountryCode = (EditText) findViewById(R.id.edtCountryCode);
        edtCountryCode.setOnClickListener(this);
        edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
        imgforgotspaxilogo  = (ImageView) findViewById(R.id.imgforgotspaxilogo);
        llEmail  = (LinearLayout) findViewById(R.id.llEmail);
        llphone  = (LinearLayout) findViewById(R.id.llphone);
        MyTextView tvSend = (MyTextView) findViewById(R.id.tvSend);
        tvSend.setOnClickListener(this);
        ImageView imgRight = (ImageView) findViewById(R.id.imgRight);
        // The right header icon is reused as a close button whose click goes to onBackPressed.
        imgRight.setImageResource(R.drawable.green_close_icon);
        imgRight.setOnClickListener(this);


        // is_phone_login_enable shows exactly one of the two input rows with its matching prompt
        // text; the same flag later decides which field Send validates and whether a mobile number
        // is sent.
        if (getResources().getBoolean(R.bool.is_phone_login_enable)){
            llphone.setVisibility(View.VISIBLE);
            llEmail.setVisibility(View.GONE);
            tvForgotPassword.setText(getResources().getString(R.string.lbl_dont_worry_phone));
        }else{
            llphone.setVisibility(View.GONE);
            llEmail.setVisibility(View.VISIBLE);
            tvForgotPassword.setText(getResources().getString(R.string.lbl_dont_worry));
        }

        if (getResources().getBoolean(R.bool.is_spaxi_logo_show)){
            imgforgotspaxilogo.setVisibility(View.VISIBLE);
        }else{
            imgforgotspaxilogo.setVisibility(View.GONE);
        }
        if (getResources().getBoolean(R.bool.is_phone_login_enable)){
            // getSimCountryIso gives the SIM's country code; an empty result skips the asset
            // lookup, sets the default dial code and leaves the field clickable for the picker.
            TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String countryCode = telephonyManager.getSimCountryIso();

            if (countryCode.trim().length() > 0) {
                //country Code
                new AsyncTask<Void, Void, Void>() {
                    @Override
                    protected Void doInBackground(Void... voids) {
                        String mJsonString = loadJSONFromAsset();
                        try {
                            JSONArray mJsonArray = new JSONArray(mJsonString);
                            for (int i = 0; i < mJsonArray.length(); i++) {
                                final JSONObject mJsonObject = mJsonArray.getJSONObject(i);
                                // The first entry whose code equals the SIM country, ignoring
                                // case, wins: its UI update is posted to the main thread and the
                                // loop stops.
                                String code = mJsonObject.getString("code");
                                if (countryCode.equalsIgnoreCase(code)) {

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                               // Both branches of this flag put the matched entry's
                                               // dial_code into the field.
                                               if (getResources().getBoolean(R.bool.is_country_enable)) {
                                                   if (mJsonObject.getString("dial_code").equals("+55")) {
                                                       edtCountryCode.setText("+55");
                                                   } else {
                                                       edtCountryCode.setText(mJsonObject.getString("dial_code"));
                                                   }
                                               }else{
                                                   edtCountryCode.setText(mJsonObject.getString("dial_code"));
                                               }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void aVoid) {
                        super.onPostExecute(aVoid);
                        objUtils.hideGifProgressDialog();
                        // The runOnUiThread post was queued before this callback, so a matched
                        // code is already set; if nothing matched, the field is still empty and
                        // receives the default code.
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

            }else {
                edtCountryCode.setText(objUtils.getDefaultCountryCode());
                edtCountryCode.setClickable(true);
            }
        }
        // Builds the shared confirmation dialog with a transparent window background so only the
        // custom layout is visible.
        dialog = new Dialog(this,R.style.DialogPopUpSlideAnim);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog);
    }
    /**
     * Reads countryList.json whole: available() sizes the buffer, one read fills it and the bytes
     * are decoded as UTF-8. An IOException is printed and null is returned.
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
     * call for Forgot password api
     */
    private void callForgotPasswordAPI(boolean isProgress) {
        // Hides the keyboard first; without a network it shows the offline dialog and sends
        // nothing.
        objUtils.hideSoftKeyboard(this);
        if (objUtils.isNetworkAvailable()) {
            // isProgress is false on the automatic retry from onFailure, which does not hide the
            // dialog opened by the first attempt.
            if (isProgress) {
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            }
            HashMap<String, String> mapParam = new HashMap<>();
            // A non-empty organization_key resource takes precedence; otherwise the trimmed key
            // stored in the session is sent.
            if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
                mapParam.put(constant.KEY_USER_ORGANIZATION_KEY, getResources().getString(R.string.organization_key));
            } else {
                mapParam.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            }
            // The user type is always sent as "2".
            mapParam.put(constant.KEY_USER_TYPE, "2".trim());
            // Email is added only when something is typed, so in phone mode it is usually absent.
            if (edtEmailAddress.getText().toString().trim().length() > 0) {
                mapParam.put(constant.KEY_EMAIL, edtEmailAddress.getText().toString().trim());
            }
            if (getResources().getBoolean(R.bool.is_phone_login_enable)){
                // The mobile value is the dial code and number joined with no separator, e.g. "+1"
                // and "5551234567" give "+15551234567".
                mapParam.put(constant.KEY_MOBILE, edtCountryCode.getText().toString() + edtMobileNumber.getText().toString());
            }
            objLogUtil.e("Request Param callForgotPasswordAPI " + mapParam.toString());
            RetroController.getRetroWS(this).forgotPassword(mapParam).enqueue(new Callback<SignupBean>() {

                @Override
                public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                    // Every response first closes the progress dialog, whatever its code.
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        if (response != null) {
                            try {
                                objLogUtil.e("<< callForgotPasswordAPI >>" + response.body().toString());
                                // Status "1" shows the server message in a non-cancelable alert
                                // whose OK button closes this screen through onBackPressed.
                                if (response.body().responseStatus.equals("1")) {
                                    AlertDialog alertDialog = new AlertDialog.Builder(ForgotPasswordActivity.this)
                                            //set icon
                                            .setIcon(getResources().getDrawable(R.mipmap.ic_launcher))
                                            //set title
                                            .setTitle(getResources().getString(R.string.lbl_alert_name))
                                            //set message
                                            .setMessage(response.body().message)
                                            //set positive button
                                            .setPositiveButton(getResources().getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    onBackPressed();
                                                }
                                            })
                                            .create();
                                    alertDialog.setCancelable(false);
                                    alertDialog.show();
                                } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                    objUtils.setAlertMessage(response.body().message, ForgotPasswordActivity.this);
                                } else {
                                    // Any other status shows the server message with a plain OK
                                    // dialog.
                                    objUtils.showOk(response.body().message, ForgotPasswordActivity.this);
                                }
                            } catch (Exception e) {
                                // An exception while reading the body is only printed, and the
                                // screen stays as it is.
                                e.printStackTrace();
                            }
                        }
                    }else if(response.code() == 401){
                        // HTTP 401 is handled like statuses "3" and "4", using the HTTP message;
                        // codes other than 200 and 401 show nothing.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), ForgotPasswordActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<SignupBean> call, Throwable t) {
                    // When objUtils.checkCause(t) returns true the request is sent again without
                    // opening another progress dialog; otherwise nothing more happens here.
                    if (objUtils.checkCause(t))
                        callForgotPasswordAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }


    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity, then the keyboard is hidden and the
        // push-up/push-down animation replaces the default transition.
        super.onBackPressed();
        objUtils.hideSoftKeyboard(this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSend:
                // Whether an organization key is stored in the session decides the flow: if it is,
                // valid input goes straight to the API.
                if (objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim()!=null && objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim().length()>0) {
                    if (!getResources().getBoolean(R.bool.is_phone_login_enable)) {
                        // Email mode: an empty field gets the required message, and any other
                        // failure of isValidEmail gets the invalid-email message.
                        if (objUtils.isValidEmail(edtEmailAddress)) {
                            callForgotPasswordAPI(true);
                        } else {
                            if (edtEmailAddress.getText().toString().length() <= 0) {
                                edtEmailAddress.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_email_required)));
                            } else {
                                edtEmailAddress.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_email)));

                            }
                        }
                    } else {
                        // Only the trimmed length is checked: blank gives the required message, 10
                        // or more characters is accepted, and e.g. "98765" (5 characters) gives
                        // the invalid-number message.
                        if (edtMobileNumber.getText().toString().trim().length() <= 0) {
                            edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_mobile_number_is_required)));
                        } else if (edtMobileNumber.getText().toString().trim().length() >= 10) {

                            callForgotPasswordAPI(true);
                        } else {
                            edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
                        }
                    }
                }else{
                    // No key in the session: a non-empty organization_key resource lets the
                    // request proceed, in email mode after a confirmation.
                    if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
                        if (!getResources().getBoolean(R.bool.is_phone_login_enable)) {
                            if (objUtils.isValidEmail(edtEmailAddress)) {
                                // Shows the shared confirmation dialog and sets its text and a new
                                // OK listener; OK dismisses it and sends with a progress dialog.
                                dialog.show();
                                ((MyTextView)dialog.findViewById(R.id.tvDialogContent)).setText(getResources().getText(R.string.lbl_we_will_send));

                                ((MyTextView)dialog.findViewById(R.id.tvOk)).setOnClickListener(
                                        new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                dialog.dismiss();
                                                callForgotPasswordAPI(true);
                                            }
                                        });
                            } else {
                                // In this branch an empty email also gets the invalid-email
                                // message, since there is no separate required check.
                                edtEmailAddress.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_email)));
                            }
                        } else {
                            if (edtMobileNumber.getText().toString().trim().length() <= 0) {
                                edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_mobile_number_is_required)));
                            } else if (edtMobileNumber.getText().toString().trim().length() >= 10) {
                                callForgotPasswordAPI(true);
                            } else {
                                edtMobileNumber.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.msg_invalide_phn_number)));
                            }
                        }
                    } else {
                        // With no key in the session or in resources, a local dialog (shadowing
                        // the field) asks for the organization key and saves it trimmed in the
                        // session; nothing is sent, so the user has to tap Send again.
                        final Dialog dialog = new Dialog(this);
                        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                        dialog.setContentView(R.layout.dialog_organization_key);
                        final EditText edtOrganizationKey = (EditText) dialog.findViewById(R.id.edtOrganizationKey);
                        edtOrganizationKey.setFocusable(true);
                        MyTextView tvOkay = (MyTextView) dialog.findViewById(R.id.tvOkay);
                        tvOkay.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                objSessionManager.setStringDetail(constant.KEY_ORGANIZATION, edtOrganizationKey.getText().toString().trim());
                                dialog.dismiss();
                            }
                        });
                        dialog.show();
                    }
                }
                break;
            case R.id.imgRight:
                onBackPressed();
                break;
            case R.id.edtCountryCode:
                // Tapping the country-code field opens the searchable picker.
                getCountryList();
                break;
        }
    }
    /**
     * get country list from db
     */
    private void getCountryList() {
        // A new picker dialog is built on every open and stored in mDialog so the adapter's row
        // click can close it.
        mDialog = new Dialog(this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_country);
        // Countries come from the local database through a cursor that objUtils.getCountryList
        // converts, and the helper is closed once the list is built. This local list shadows the
        // mLists field, which the adapter constructor fills with a copy.
        Databasehelper dbcon = new Databasehelper(this);
        dbcon.openDataBase();
        Cursor cursor = dbcon.getCountryList();
        ArrayList<CountryListPojo> mLists = objUtils.getCountryList(cursor);
        dbcon.close();
        ListView listview = (ListView) mDialog.findViewById(R.id.listview);
        final AutoCompleteTextView mAutoCompleteTextView = (AutoCompleteTextView) mDialog.findViewById(R.id.editSearchContact);
        // If the search box takes focus, the soft keyboard is forced visible for the dialog
        // window.
        if (mAutoCompleteTextView.requestFocus()) {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        ImageView cancelBtn = (ImageView) mDialog.findViewById(R.id.imgSearch);
        CountryListAdapter mAdapter = new CountryListAdapter(this, R.layout.row_country, mLists);
        listview.setAdapter(mAdapter);
        mAutoCompleteTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit reruns the adapter's filter with the whole current text.
                mAdapter.getFilter().filter(s.toString());
            }
        });
        mAutoCompleteTextView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter on key-down only hides the keyboard and consumes the event; every other
                // key passes through.
                if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
                    objUtils.hideSoftKeyboard(ForgotPasswordActivity.this);
                    return true;
                }
                return false;
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The search icon clears the query, which through the watcher above restores the
                // full country list.
                mAutoCompleteTextView.setText("");
            }
        });
        mDialog.show();
    }

    @Override
    public void retry() {
        // Called through RetryCallback; resends the request with a progress dialog.
        callForgotPasswordAPI(true);
    }
    /**
     * here adapter class for country code
     */
    public class CountryListAdapter extends ArrayAdapter<CountryListPojo> implements Filterable {

        Activity mActivity;
        private int layoutResourceId;
        private ModelFilter filter;

        public CountryListAdapter(Activity mActivity, int layoutResourceId, ArrayList<CountryListPojo> list) {
            super(mActivity, layoutResourceId, list);
            this.mActivity = mActivity;
            this.layoutResourceId = layoutResourceId;
            // Copies the incoming list into the activity's mLists as the full set, and again into
            // filteredListArray so every country is shown before any search.
            mLists = new ArrayList<>();
            mLists.addAll(list);
            filteredListArray = new ArrayList<>();
            filteredListArray.addAll(mLists);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // The list view asks this for its row count, so it follows the current filter result.
            return filteredListArray.size();
        }

        @Override
        public Filter getFilter() {
            // Created lazily and kept, so every text change reuses the same filter.
            if (filter == null) {
                filter = new ModelFilter();
            }
            return filter;
        }

        private class ModelFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lowercased with the default locale and trimmed, so " AB " searches
                // for "ab".
                String filterString = constraint.toString().toLowerCase(Locale.getDefault()).toString().trim();
                FilterResults results = new FilterResults();
                // A non-empty query keeps each country whose lowercased name or code contains it;
                // e.g. "ab" matches any name with "ab" in any case.
                if (filterString != null && filterString.toString().length() > 0) {
                    ArrayList<CountryListPojo> filterList = new ArrayList<>();
                    // apply the filter
                    CountryListPojo country;
                    for (int i = 0; i < mLists.size(); i++) {
                        country = mLists.get(i);
                        if (country.getCountry_name().toLowerCase(Locale.getDefault()).contains(filterString) ||
                                country.getCountry_code().toLowerCase(Locale.getDefault()).contains(filterString)) {
                            filterList.add(country);
                        }
                    }
                    results.count = filterList.size();
                    results.values = filterList;
                } else {
                    synchronized (this) {
                        // An empty query returns the full mLists object itself, not a copy.
                        results.values = mLists;
                        results.count = mLists.size();
                    }
                }

                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread: filteredListArray now drives getCount and getView, the
                // base list is cleared and refilled to match, and zero results invalidate the list
                // view.
                filteredListArray = (List<CountryListPojo>) results.values;
                clear();
                if (results.count > 0) {
                    objLogUtil.e("Size : " + filteredListArray.size());
                    for (int i = 0; i < filteredListArray.size(); i++) {
                        add(filteredListArray.get(i));
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }


            }


        }

        public class ViewHolder {
            MyTextView textCountryName;
        }

        /**
         * A single holder field is reused across getView calls and only refers to the row
         * currently being bound.
         */
        ViewHolder holder = null;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated with its holder stored as the tag; a recycled row gets its
            // holder back from that tag.
            if (convertView == null) {
                final LayoutInflater inflater = LayoutInflater.from(mActivity);
                convertView = inflater.inflate(layoutResourceId, null);
                holder = new ViewHolder();
                holder.textCountryName = (MyTextView) convertView.findViewById(R.id.textName);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each row shows the country name followed by getCountry_calling() in parentheses.
            String Country_name = filteredListArray.get(position).getCountry_name() + " (" + filteredListArray.get(position).getCountry_calling() + ")";
            holder.textCountryName.setText(Country_name);
            // The listener is replaced on every bind, so a recycled row selects the country at its
            // current position. Selection clears any error, writes "+" plus getCountry_code() into
            // the field and dismisses mDialog.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    edtCountryCode.setError(null);
                    String calling_code = "+" + filteredListArray.get(position).getCountry_code();
                    edtCountryCode.setText(calling_code);
                    mDialog.dismiss();
                }
            });
            return convertView;
        }

    }


}
