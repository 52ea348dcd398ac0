/*
 * Lets the user add one emergency contact, typed in or picked from the phone book, and sends it to
 * the server. On create, the activity reads already saved contacts and any pending ones from the
 * intent. It sets the dialing prefix from the session or the network country, then loads
 * phone-book numbers into mContactList on a background task. Autocomplete adapters on the name and
 * number fields filter that list through a background ContactFilter task, which pushes matches
 * back with setItems. Saving validates the fields, stores the entry under key 0 of sosMap and
 * posts the entries not dropped as unchanged; on success it broadcasts a change locally and
 * closes.
 */
package com.milador.activity;

import android.app.DatePickerDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.milador.bean.Contact;
import com.milador.bean.ContactBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.SosContactBean;
import com.milador.custom.CustomAutoCompleteTextView;
import com.milador.custom.DrawableClickListener;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.BaseActivity;
import com.milador.util.Constant;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;
import com.streetcar.partner.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener for the views registered in initControls, and as a date-set listener
 * whose callback is empty.
 */
public class RelativeTagActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener, View.OnClickListener, HttpStatus {

    private SessionManager objSessionManager;
    /**
     * Simple class name, used as a prefix in the request and response log lines.
     */
    private String TAG = RelativeTagActivity.this.getClass().getSimpleName();
    // constant class instance to get constant variables
    private Constant constant;
    // utility class instance to get utility methods
    private Utils objUtils;

    private Contact mContact;

    // phone contacts list
    private ArrayList<Contact> mContactList = new ArrayList<Contact>();

    // text input fileds
    private CustomAutoCompleteTextView edFirstName, edLastName, edPhoneNumber;


    private MyEditText tvSelectCountry;

    private LinearLayout llCountryCode, llDeathDate, llClear;

    private MyTextView tvSelectDeathDate, tvSelectCountryName;

    /**
     * Request code for the country picker; onActivityResult handles only this code.
     */
    private final int RESULT_COUNTRY = 99;

    /**
     * Dialing code without the plus sign. It stays 91 until getCountryCode, setCountryCode or the
     * country picker replaces it, and it is the default prefix when phone-book numbers are
     * formatted.
     */
    private int countryCode = 91;


    private String SAPARATOR = "/";


    /**
     * Reset to 0 when the living switch is turned on; the prefill in initControls disables the
     * number only when this is 1.
     */
    private int livingStatus = 0;

    private SwitchCompat swtAlive;

    private boolean isCancelled = false;

    /**
     * The one filter task shared by both adapters, so starting a filter from either field cancels
     * a task still running for the other.
     */
    private ContactFilter contactFilter;

    /**
     * Last constraint handed to a filter; only written and logged here.
     */
    private String lastFilteredText = "";
    public boolean isNameFilterable = true;
    public boolean isNumberFilterable = true;

    /**
     * Contacts waiting to be sent, keyed by position; this screen always writes its own entry at
     * key 0. addContacts compares key i with index i of contactBeanList.
     */
    private Map<Integer, SosContactBean> sosMap = new HashMap<>();
    /**
     * Contacts already saved, taken from the intent's KEY_CONTACT extra; a picked phone-book row
     * whose number matches one of these is refused.
     */
    private List<ContactBean> existingSosList;
    /**
     * Saved contacts aligned by index with the sosMap keys; an entry whose number equals its
     * counterpart here is not sent again.
     */
    private List<ContactBean> contactBeanList = new ArrayList<>();


    /**
     * Shared by the first-name and last-name fields, so filtering in one also replaces the other's
     * suggestions.
     */
    private ContactAdapter nameAdapter;

    /**
     * Drop-down for the phone field; ContactFilter in number mode writes its matches here.
     */
    private ContactAdapter numberAdapter;

    /**
     * Sends the pending contacts in sosMap to the server as a JSON array and handles the reply in
     * the Retrofit callback, which runs on the main thread. The progress dialog shown first is
     * hidden in both callbacks before anything else.
     */
    private void addContacts() {

        objUtils.showGifProgressDialog("Adding...");
        JSONArray array = new JSONArray();
        // drop entries whose number is unchanged from the existing contact list
        for (int i = 0, pendingCount = sosMap.size(); i < pendingCount; i++) {
            // pendingCount is taken once before any removal, so a removal does not shorten the
            // loop; keys past the end of contactBeanList are kept as new entries.
            if (i < contactBeanList.size()) {
                // Numbers are compared ignoring case: a key 0 entry holding "+919876543210" is
                // dropped when contactBeanList.get(0) has the same number.
                if (sosMap.get(i).getNumber().equalsIgnoreCase(contactBeanList.get(i).getNumber())) {
                    sosMap.remove(i);
                }
            }
        }
        LogUtil.e("<<SOS MAP>> " + sosMap.toString());
        // Each remaining entry becomes {"name": ..., "mobile": ...}; a JSONException skips only
        // that entry, because the put into the array comes after both fields.
        for (Map.Entry<Integer, SosContactBean> entry : sosMap.entrySet()) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", entry.getValue().getName());
                object.put("mobile", entry.getValue().getNumber());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }


        }

        // The organization key comes from the session, and the whole contact list travels as the
        // array's JSON text in a single form field.
        Map<String, String> paramas = new HashMap<>();
        paramas.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        paramas.put(constant.KEY_CONTACT, array.toString());


        LogUtil.e(TAG + "REQUEST PARAM addContacts" + paramas.toString());
        Call<ResponseBean> call = RetroController
                .getRetroWS(this)
                .addEmergencyContact(paramas);
        call.enqueue(new Callback<ResponseBean>() {

            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                objUtils.hideGifProgressDialog();
                try {
                    // Only a 200 reply with responseStatus "1" closes the screen; any other 200
                    // reply leaves it open with no message.
                    if (response.code() == 200) {

                        if (response != null && response.body() != null) {
                            LogUtil.e(TAG + "RESPONSE PARAM addContacts" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {

                                Intent intent = new Intent();
                                intent.setAction(constant.KEY_EMERGENCY_CONTACT_CHANGE);
                                // Notifies local receivers registered for
                                // KEY_EMERGENCY_CONTACT_CHANGE, then leaves the screen through the
                                // normal back path.
                                LocalBroadcastManager.getInstance(RelativeTagActivity.this).sendBroadcast(intent);
                                onBackPressed();
                            }
                        }
                    } else if (response.code() == 401) {
                        // A 401 body is parsed as a ResponseBean and its message is shown in a
                        // dialog; a parsing error is caught below and only printed.
                        objUtils.showOk(new Gson().fromJson(response.errorBody().charStream(), ResponseBean.class).message);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                LogUtil.e("<<ERROR ADD SOS>> " + t.getMessage());

            }
        });

    }

    /**
     * Dispatches clicks by view id; ids that are not listed fall through to default and do
     * nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgLeft:
                onBackPressed();
                break;
            case com.milador.R.id.tvSelectCountry:
                // The picker receives this class name under "from" and replies through
                // onActivityResult with RESULT_COUNTRY.
                Intent i = new Intent(this, SelectCountryActivity.class);
                i.putExtra("from", RelativeTagActivity.class.getSimpleName());
                startActivityForResult(i, RESULT_COUNTRY);
                break;

            case com.milador.R.id.tvSave:
                BaseActivity.hideKeyboard(getCurrentFocus(), RelativeTagActivity.this);
                // The number is stored with the visible prefix, so "+91" and "9876543210" give
                // "+919876543210". The new entry replaces whatever key 0 held before.
                if (isValid()) {
                    SosContactBean bean = new SosContactBean(
                            edFirstName.getText().toString(),
                            tvSelectCountry.getText().toString() + edPhoneNumber.getText().toString());

                    sosMap.put(0, bean);
                    addContacts();
                }

                break;

            case com.milador.R.id.llIsAlive:
                BaseActivity.hideKeyboard(getCurrentFocus(), RelativeTagActivity.this);
                // Flipping the switch fires its change listener, which calls
                // enableDisablePhoneNumber with the new state.
                swtAlive.setChecked(swtAlive.isChecked() ? false : true);
                break;
            case com.milador.R.id.llClear:
                LogUtil.e("clear clicked");
                // Empties the death date and hides the clear button until a date is present again.
                tvSelectDeathDate.setText("");
                llClear.setVisibility(View.GONE);
                break;

            default:
                break;

        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
    }


    /**
     * Splits a raw number into {country code, national number}, or returns null when it should not
     * be offered. Characters other than digits and "+" are dropped first; the result must then be
     * 6 to 15 characters long and must not start with "1800". A leading "00" becomes "+" and a
     * single leading "0" is removed. For example, "+91 98765-43210" gives {"91", "9876543210"},
     * while "09876543210" gives {countryId, "9876543210"}.
     */
    public String[] formatPhoneNumber(String strPhone, String countryId) {

        String phNumberDefaultCode = countryId;
        int countCode = 0;
        String strFilterNum;
        String phoneNumber = strPhone.replaceAll("[^0-9+]", "");   //remove other characters

        // return, if validation fails (do not save unformatted numbers)
        if (phoneNumber.length() < 6) {
            return null;
        }

        // return, if validation fails (do not save unformatted numbers)
        if (phoneNumber.length() > 15) {
            return null;
        }

        // return, if validation fails (do not save unformatted numbers)
        if (phoneNumber.startsWith("1800")) {
            return null;
        }

        // a leading "00" becomes the international "+" prefix
        if (phoneNumber.startsWith("00")) {
            phoneNumber = phoneNumber.replaceFirst("00", "+");
        } else if (phoneNumber.startsWith("0")) { // start with a single zero?
            phoneNumber = phoneNumber.replaceFirst("0", "");
        }

        if (phoneNumber.startsWith("+")) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                // An empty region is enough here because the number carries "+"; a parse failure
                // returns null, so the caller skips the number.
                Phonenumber.PhoneNumber phNumberProto = phoneUtil.parse(phoneNumber, "");

                countCode = phNumberProto.getCountryCode();

                // A zero country code keeps the countryId passed in.
                if (countCode != 0) {
                    phNumberDefaultCode = Integer.toString(countCode);
                }
                //now get the number
                strFilterNum = "" + phNumberProto.getNationalNumber();

                phoneNumber = strFilterNum;
            } catch (NumberParseException e) {
                e.printStackTrace();
                return null;
            }
        }

        String[] strArrFormatedPhnNum = new String[2];
        strArrFormatedPhnNum[0] = phNumberDefaultCode;
        strArrFormatedPhnNum[1] = phoneNumber;
        return strArrFormatedPhnNum;
    }

    /**
     * Sets up the screen from the intent extras before any controls are bound.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden on entry, even though initControls requests focus on the
        // first-name field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(com.milador.R.layout.activity_relative_tag_new);
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        // Read before the extras check, and its toString is logged, so callers are expected to
        // supply KEY_CONTACT.
        existingSosList = getIntent().getParcelableArrayListExtra(constant.KEY_CONTACT);
        LogUtil.e(existingSosList.toString());
        if (getIntent().getExtras() != null) {
            // The pending map and the saved list come from the intent only when KEY_SIGNUP_DATA is
            // present; otherwise both start empty.
            if (getIntent().getExtras().containsKey(constant.KEY_SIGNUP_DATA)) {

                sosMap = (HashMap) getIntent().getSerializableExtra("sosmap");
                contactBeanList = getIntent().getParcelableArrayListExtra("contactBeanList");
            }
        }

        // Runs last because it uses the session, utils and constants created above.
        initControls();
    }

    /**
     * Applies the living switch. When it is on, the phone and prefix fields are editable, the
     * death-date row is hidden and its value cleared. When it is off, those fields are disabled
     * and the clear button shows only if a death date is set. Turning it on after picking a
     * contact whose number is not "<null>" restores that number and marks number filtering off; in
     * every other case the number field is emptied.
     */
    private void enableDisablePhoneNumber(boolean isEnable) {
        if (isEnable && mContact != null && !mContact.getPhone_number().equalsIgnoreCase("<null>")) {
            isNumberFilterable = false;
            edPhoneNumber.setText(mContact.getPhone_number());
        } else {
            edPhoneNumber.setText(null);
        }

        if (isEnable) {
            livingStatus = 0;
            tvSelectDeathDate.setText(null);

        } else {
            if (TextUtils.isEmpty(tvSelectDeathDate.getText().toString())) {
                llClear.setVisibility(View.GONE);
            } else {
                llClear.setVisibility(View.VISIBLE);
            }
        }


        llDeathDate.setVisibility(isEnable ? View.GONE : View.VISIBLE);
        edPhoneNumber.setEnabled(isEnable);
        edPhoneNumber.setEnabled(isEnable);
        tvSelectCountry.setEnabled(isEnable);

    }

    /**
     * Loads the phone book off the main thread; the thread-pool executor lets it run alongside
     * other AsyncTasks instead of queuing behind them.
     */
    private void getContactFromPhone() {
        AsyncTaskOnConnect asyncTaskOnConnect = new AsyncTaskOnConnect();
        asyncTaskOnConnect.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Returns the session's "country_code" and copies it into countryCode. With nothing saved it
     * returns "91" and leaves the field unchanged. A non-numeric saved value throws from parseInt,
     * which the caller in initControls catches.
     */
    private String getCountryCode() {
        String cc = objSessionManager.getStringDetail("country_code");
        if (!TextUtils.isEmpty(cc)) {
            countryCode = Integer.parseInt(cc);
            return cc;
        } else {
            return "91";
        }
    }

    /**
     * Binds views and listeners and sets the dialing prefix, then prefills from mContact when one
     * is set. It then starts the phone-book load and attaches the switch listener, the clear-icon
     * handlers and the text watchers.
     */
    private void initControls() {
        ImageView backIcon = (ImageView) findViewById(R.id.imgLeft);
        backIcon.setImageResource(com.milador.R.drawable.back_icon);
        backIcon.setOnClickListener(this);

        MyTextView headerText = (MyTextView) findViewById(R.id.tvTitle);
        headerText.setText(getResources().getString(com.milador.R.string.lbl_add_emergency_contact));

        edFirstName = (CustomAutoCompleteTextView) findViewById(com.milador.R.id.edFirstName);
        edFirstName.requestFocus();
        edLastName = (CustomAutoCompleteTextView) findViewById(com.milador.R.id.edLastName);
        edPhoneNumber = (CustomAutoCompleteTextView) findViewById(com.milador.R.id.edPhoneNumber);
        tvSelectCountry = (MyEditText) findViewById(com.milador.R.id.tvSelectCountry);
        tvSelectCountry.setOnClickListener(this);


        MyTextView tvLivingStatus = (MyTextView) findViewById(com.milador.R.id.tvLivingStatus);
        tvSelectDeathDate = (MyTextView) findViewById(com.milador.R.id.tvSelectDeathDate);
        tvSelectCountryName = (MyTextView) findViewById(com.milador.R.id.tvSelectCountryName);
        LinearLayout llIsAlive = (LinearLayout) findViewById(com.milador.R.id.llIsAlive);
        llDeathDate = (LinearLayout) findViewById(com.milador.R.id.llDeathDate);
        llClear = (LinearLayout) findViewById(com.milador.R.id.llClear);

        llClear.setOnClickListener(this);

        MyTextView tvSave = (MyTextView) findViewById(com.milador.R.id.tvSave);
        swtAlive = (SwitchCompat) findViewById(com.milador.R.id.swtAlive);


        llIsAlive.setOnClickListener(this);
        tvSave.setOnClickListener(this);

        llDeathDate.setOnClickListener(this);
        try {
            // Sets the session prefix first; setCountryCode below also sets the country name and
            // may replace the prefix with a match from the country list or the network country.
            tvSelectCountry.setText("+" +  getCountryCode());

        } catch (Exception e) {
            e.printStackTrace();
        }

        setCountryCode();

        // Values of "<null>" from the contact are shown as empty text, and each cursor is moved to
        // the end of its field.
        if (mContact != null) {
            edFirstName.setText("" + mContact.getFirst_name());
            edFirstName.setError(null);
            edFirstName.setSelection(mContact.getFirst_name().trim().length());
            edLastName.setError(null);
            edLastName.setText(mContact.getLast_name().equalsIgnoreCase("<null>") ? "" : mContact.getLast_name());
            try {
                edLastName.setSelection(edLastName.getText().toString().trim().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            edPhoneNumber.setError(null);
            edPhoneNumber.setText(mContact.getPhone_number().equalsIgnoreCase("<null>") ? "" : mContact.getPhone_number());
            try {
                edPhoneNumber.setSelection(edPhoneNumber.getText().toString().trim().length());
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(mContact.getCountry_code()) && !mContact.getCountry_code().equalsIgnoreCase("null")) {
                tvSelectCountry.setText("+" + mContact.getCountry_code());
                tvSelectCountryName.setText("" + getCountryNameFromCode(mContact.getCountry_code()));
                try {
                    countryCode = Integer.parseInt(mContact.getCountry_code());
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                setCountryCode();
            }


            if (livingStatus == 1) {
                swtAlive.setChecked(false);
                enableDisablePhoneNumber(false);
            }

        }
        tvLivingStatus.setText(getResources().getString(com.milador.R.string.this_person) + " " + getResources().getString(com.milador.R.string.is_living));
        // Starts after setCountryCode, so the background formatting uses the final countryCode as
        // its default prefix.
        getContactFromPhone();
        setupSwitchCheckChangedListner();

        setwatcher(edLastName);
        setwatcher(edFirstName);
        setwatcher(edPhoneNumber);
        setTextWatcher(edLastName);
        setTextWatcher(edFirstName);
        setTextWatcher(edPhoneNumber);


    }

    /**
     * Checks every field without stopping at the first failure, so each invalid field gets its own
     * error. The phone number needs more than six characters: "123456" fails and "1234567" passes.
     */
    private boolean isValid() {

        boolean isValid = true;


        if (edFirstName.getText().toString().length() <= 0) {
            edFirstName.setError(getString(com.milador.R.string.lbl_name_is_required));
            isValid = false;
        }
        if (edPhoneNumber.getText().toString().length() <= 0) {
            edPhoneNumber.setError(getString(com.milador.R.string.msg_enter_phn_number));
            isValid = false;
        }
        if (edPhoneNumber.getText().toString().length() > 0) {
            if (edPhoneNumber.getText().toString().length() <= 6) {
                edPhoneNumber.setError(getString(com.milador.R.string.msg_invalide_phn_number));
                isValid = false;
            }
        }
        return isValid;

    }


    /**
     * Each adapter gets its own copy of mContactList, so setItems on one adapter leaves the
     * phone-book list and the other adapters untouched.
     */
    private void setupAutocompleteAdapter() {
        if (mContactList != null) {
            nameAdapter = new ContactAdapter(this, com.milador.R.layout.item_contact_selection, new ArrayList<Contact>(mContactList), "name");
            ContactAdapter lastNameAdapter = new ContactAdapter(this, com.milador.R.layout.item_contact_selection, new ArrayList<Contact>(mContactList), "name");
            numberAdapter = new ContactAdapter(this, com.milador.R.layout.item_contact_selection, new ArrayList<Contact>(mContactList), "number");


            edLastName.setAdapter(nameAdapter);
            edFirstName.setAdapter(nameAdapter);
            edPhoneNumber.setAdapter(numberAdapter);

        } else {
            LogUtil.e("list Null");
        }
    }

    /**
     * Each change of the living switch, whether from a tap or from setChecked, runs
     * enableDisablePhoneNumber.
     */
    private void setupSwitchCheckChangedListner() {

        swtAlive.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enableDisablePhoneNumber(isChecked);
            }
        });


    }

    /**
     * Tapping the right-hand drawable of any of the three fields clears all three fields, their
     * errors and every pending contact in sosMap.
     */
    private void setwatcher(CustomAutoCompleteTextView ed) {

        ed.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawableClickListener.DrawablePosition target) {
                switch (target) {
                    case RIGHT:
                        // clear icon tapped: reset all fields and the pending contact
                        ed.requestFocus();
                        ed.setText("");
                        edFirstName.setText("");
                        edFirstName.setError(null);
                        edLastName.setText("");
                        edLastName.setError(null);
                        edPhoneNumber.setText("");
                        edPhoneNumber.setError(null);

                        sosMap.clear();
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Wraps the base context with the app's locale, so resources load in the chosen language.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(App.getApp().setLocale(base));
    }


    /**
     * Treats the toolbar home button the same as back.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Joins the asset's lines without line breaks. On any read error the trace is printed and
     * whatever was read so far, possibly nothing, is returned.
     */
    public String readFileFromAssets(String name) {
        // Read the whole asset file into one string
        StringBuilder returnString = new StringBuilder();
        InputStream fIn = null;
        InputStreamReader isr = null;
        BufferedReader input = null;
        try {
            fIn = this.getAssets().open(name);
            isr = new InputStreamReader(fIn, "UTF-8");
            input = new BufferedReader(isr);
            String line = "";
            while ((line = input.readLine()) != null) {
                returnString.append(line);
            }
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return returnString.toString();
    }

    /**
     * Parses the "countries" array of countries.json into Country objects and sorts them by
     * Country's natural order. If reading or parsing fails, an empty list is returned.
     */
    public List<Country> getCountryList() {
        List<Country> mListCountrys = new ArrayList<>();
        try {
            JSONObject jObject = new JSONObject(readFileFromAssets("countries.json"));

            GsonBuilder builder = new GsonBuilder();
            Gson gson = builder.create();
            Country[] mListCountry = gson.fromJson(jObject.getJSONArray("countries").toString(), Country[].class);
            mListCountrys = Arrays.asList(mListCountry);
            Collections.sort(mListCountrys);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mListCountrys;
    }

    /**
     * Reloads and parses the country file on every call and compares dial codes as text, ignoring
     * case. Falls back to "India" when nothing matches.
     */
    public String getCountryNameFromCode(String strCountryCode) {

        List<Country> mListCountrys = getCountryList();

        for (Country itm :
                mListCountrys) {
            if (String.valueOf(itm.getDialCode()).equalsIgnoreCase(strCountryCode)) {
                return itm.getName();
            }
        }
        return "India";
    }

    /**
     * Handles only RESULT_OK replies, so a cancelled picker changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case RESULT_COUNTRY:

                    // A missing extra gives 0, which is shown as "+0".
                    countryCode = data.getIntExtra("country_code", 0);
                    tvSelectCountry.setText("+" + countryCode);
                    tvSelectCountryName.setText("" + data.getStringExtra("country_name"));
                    // Keeps a pending key 0 entry in step with the new prefix, for example "+44"
                    // followed by the typed number.
                    if (sosMap != null) {
                        if (sosMap.size() > 0) {
                            SosContactBean sosContactBean = sosMap.get(0);
                            sosContactBean.setNumber(tvSelectCountry.getText().toString() + edPhoneNumber.getText().toString());
                            sosMap.put(0, sosContactBean);
                        }

                    }
                    break;
            }
        }

    }

    /**
     * With no saved "country_code", picks the country whose code equals the upper-cased network
     * country ISO. With one saved, picks the country whose dial code matches it. The first match
     * sets countryCode, the country name and the prefix, then returns; with no match the fields
     * keep their earlier values. An empty network ISO first sets India and 91, and the loop keeps
     * looking.
     */
    public void setCountryCode() {

        List<Country> mListCountry = getCountryList();
        final TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        String strCountryCodeVlue = objSessionManager.getStringDetail("country_code");

        for (Country itm :
                mListCountry) {
            if (TextUtils.isEmpty(strCountryCodeVlue)) {
                if (TextUtils.isEmpty(telephonyManager.getNetworkCountryIso())) {
                    countryCode = 91;
                    tvSelectCountryName.setText("India");
                    tvSelectCountry.setText("+" + countryCode);

                }

                if (telephonyManager.getNetworkCountryIso().toUpperCase().equals(itm.getCode())) {
                    countryCode = itm.getDialCode();
                    tvSelectCountryName.setText("" + itm.getName());
                    tvSelectCountry.setText("+" + countryCode);
                    return;
                }
            } else {
                if (String.valueOf(itm.getDialCode()).equalsIgnoreCase(strCountryCodeVlue)) {
                    countryCode = itm.getDialCode();
                    tvSelectCountryName.setText("" + itm.getName());
                    tvSelectCountry.setText("+" + countryCode);
                    return;
                }
            }
        }
    }


    /**
     * Filters a contact list off the main thread for one field. Callers set the filter string, the
     * suggestions and the mode ("name" or "number") before executing. The cancel flag is checked
     * on every item, so a superseded run stops early and returns false.
     */
    private class ContactFilter extends AsyncTask<Void, Boolean, Boolean> {
        private String filterString;
        private String from;
        private ArrayList<Contact> suggestions = new ArrayList<>();
        private ArrayList<Contact> filterResults = new ArrayList<>();
        private boolean isCanceled = false;

        @Override
        protected Boolean doInBackground(Void... params) {

            filterResults = new ArrayList<>();

            // We implement here the filter logic
            if (from.equalsIgnoreCase("name")) {
                // Name mode is a case-insensitive substring match on the contact name, so "an"
                // matches a name containing "An".
                for (int i = 0; i < suggestions.size(); i++) {
                    if (isCanceled) {
                        break;
                    }
                    if (containsString(suggestions.get(i).getContact_name().toLowerCase(), filterString.toLowerCase())) {
                        filterResults.add(suggestions.get(i));
                    }
                }


            } else if (from.equalsIgnoreCase("number")) {
                // Number mode is a case-sensitive prefix match against the national number stored
                // without a country code: "98" matches "9876543210".
                for (int i = 0; i < suggestions.size(); i++) {
                    if (isCanceled) {
                        break;
                    }
                    if (compareStringStartsWith(suggestions.get(i).getPhone_number(), filterString)) {
                        filterResults.add(suggestions.get(i));
                    }
                }

            }


            if (isCanceled) {
                return false;
            } else {
                return true;
            }


        }

        public String getFilterString() {
            return filterString;
        }

        public String getFrom() {
            return from;
        }

        public ArrayList<Contact> getSuggestions() {
            return suggestions;
        }

        public boolean isCanceled() {
            return isCanceled;
        }

        /**
         * Runs on the main thread, so replacing adapter items here is allowed. A false result, or
         * a mode other than "name" or "number", publishes nothing.
         */
        @Override
        protected void onPostExecute(Boolean result) {

            if (result) {

                Log.d("Filtered Success:", "items:" + filterResults.toString());
                Log.d("Filtered Success:", "items:" + filterResults.size());
                if (from.equalsIgnoreCase("name")) {
                    nameAdapter.setItems(filterResults);
                } else if (from.equalsIgnoreCase("number")) {
                    numberAdapter.setItems(filterResults);
                } else {
                    return;
                }

            }
        }

        /**
         * Empty or null on either side never matches, so an empty filter string yields no
         * suggestions; the same holds for containsString.
         */
        private boolean compareStringStartsWith(String parentStr, String childStr) {
            if (TextUtils.isEmpty(parentStr) || TextUtils.isEmpty(childStr))
                return false;
            return parentStr.startsWith(childStr);
        }

        private boolean containsString(String parentStr, String childStr) {
            if (TextUtils.isEmpty(parentStr) || TextUtils.isEmpty(childStr))
                return false;
            return parentStr.contains(childStr);
        }

        public void setCanceled(boolean canceled) {
            isCanceled = canceled;
        }

        public void setFilterString(String filterString) {
            this.filterString = filterString;
        }

        public void setFrom(String from) {
            this.from = from;
        }

        /**
         * The list is held by reference, not copied.
         */
        public void setSuggestions(ArrayList<Contact> suggestions) {

            Log.d("setSuggestions:", "items:" + suggestions.toString());
            Log.d("setSuggestions:", "items:" + suggestions.size());
            this.suggestions = suggestions;
        }

    }


    /**
     * Backs an autocomplete drop-down with a list of contacts. "from" decides whether row clicks
     * act as a name pick or a number pick, and which mode the filter runs in. The context passed
     * to the constructor is not kept; inflation uses the activity's service.
     */
    public class ContactAdapter extends BaseAdapter implements Filterable {


        private ArrayList<Contact> items;
        private String from;
        private int viewResourceId;

        public ContactAdapter(Context context, int resource, ArrayList<Contact> items, String from) {
            this.items = items;
            this.from = from;
            this.viewResourceId = resource;

        }


        public class ViewHolder {
            public MyTextView tvName, tvNumber, tvTagged;
            public LinearLayout llContactContainer;
            public ImageView imgContactPhoto;
        }

        public Contact getClickedContact(int pos) {
            return items.get(pos);
        }

        @Override
        public int getCount() {

            if (items == null)
                return 0;

            return items.size();

        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        public ArrayList<Contact> getItems() {
            return items;
        }

        /**
         * Reuses row views through a ViewHolder stored in the view tag. Each row shows the trimmed
         * name, the number, and the contact photo or a default icon.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View rowView = convertView;
            final ViewHolder holder;
            if (rowView == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                rowView = inflater.inflate(viewResourceId, null);

                holder = new ViewHolder();
                holder.tvName = (MyTextView) rowView.findViewById(com.milador.R.id.tvName);
                holder.tvNumber = (MyTextView) rowView.findViewById(com.milador.R.id.tvCode);
                holder.tvTagged = (MyTextView) rowView.findViewById(com.milador.R.id.tvTagged);
                holder.imgContactPhoto = (ImageView) rowView.findViewById(com.milador.R.id.imgContactPhoto);
                holder.llContactContainer = (LinearLayout) rowView.findViewById(com.milador.R.id.llContactContainer);
                rowView.setTag(holder);

            } else {
                holder = (ViewHolder) rowView.getTag();
            }

            final Contact contact = items.get(position);
            holder.tvName.setText(contact.getContact_name().trim());
            holder.tvNumber.setText(contact.getPhone_number() + "");
            holder.tvTagged.setVisibility(View.GONE);
            // contact_id holds the CONTACT_ID column, which is the id the Contacts photo lookup
            // takes.
            if (loadContactPhoto(Long.parseLong(contact.getContact_id())) == null) {
                holder.imgContactPhoto.setImageResource(com.milador.R.drawable.user_icon);
            } else {
                holder.imgContactPhoto.setImageBitmap(loadContactPhoto(Long.parseLong(contact.getContact_id())));
            }
            holder.llContactContainer.setEnabled(false);
            holder.llContactContainer.setClickable(false);
            holder.llContactContainer.setBackgroundColor(Color.parseColor("#FFFFFF"));
            {
                holder.tvTagged.setVisibility(View.GONE);
            }


            rowView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseActivity.hideKeyboard(getCurrentFocus(), RelativeTagActivity.this);
                    // Compares the prefix plus the national number with each saved contact,
                    // ignoring case: "+91" and "9876543210" match a saved "+919876543210".
                    boolean isContactExist = false;
                    for (int i = 0; i < existingSosList.size(); i++) {
                        if ((tvSelectCountry.getText().toString() + items.get(position).getPhone_number()).equalsIgnoreCase(existingSosList.get(i).getNumber()))
                            isContactExist = true;
                    }


                    if (!isContactExist) {
                        final Contact contact = items.get(position);
                        SosContactBean bean = new SosContactBean(
                                items.get(position).getFirst_name(),
                                tvSelectCountry.getText().toString() + items.get(position).getPhone_number());

                        // The picked contact replaces any pending entry at key 0, using only its
                        // first name as the name.
                        sosMap.put(0, bean);
                        isNameFilterable = false;
                        // Name picks always overwrite both name fields; number picks fill the
                        // names only while the first name is still empty.
                        if (from.equalsIgnoreCase("name")) {
                            isNameFilterable = false;
                            edFirstName.setText(contact.getFirst_name());
                            edFirstName.setError(null);
                            edLastName.setText("" + contact.getLast_name());
                            edLastName.setError(null);

                        } else {
                            if (TextUtils.isEmpty(edFirstName.getText().toString())) {
                                edFirstName.setText(contact.getFirst_name());
                                edFirstName.setError(null);
                                edLastName.setText("" + contact.getLast_name());
                                edLastName.setError(null);
                            }
                            isNumberFilterable = false;
                        }


                        // The number is copied only while the person is marked living, because
                        // otherwise the phone field is disabled.
                        if (swtAlive.isChecked()) {
                            edPhoneNumber.setText("" + contact.getPhone_number());
                            edPhoneNumber.setError(null);
                        }

                        edFirstName.dismissDropDown();
                        edLastName.dismissDropDown();
                        edPhoneNumber.dismissDropDown();


                        // Kept so that turning the switch back on can restore this contact's
                        // number.
                        mContact = contact;
                    } else {
                        // A duplicate shows a message and clears the first name; the dialog is
                        // skipped while the activity is finishing.
                        if (!isFinishing()) {
                            objUtils.showOk(getResources().getString(com.milador.R.string.lbl_contact_exists));
                            edFirstName.setText("");
                            edFirstName.setError(null);
                        }
                    }
                }
            });

            return rowView;
        }

        /**
         * Returns the contact's photo as a bitmap, or null when it has none; the stream is closed
         * in finally even if decoding throws.
         */
        public Bitmap loadContactPhoto(long contactId) {

            Uri uri = ContentUris.withAppendedId(
                    ContactsContract.Contacts.CONTENT_URI, contactId);

            InputStream inputStream = ContactsContract.Contacts
                    .openContactPhotoInputStream(getContentResolver(), uri);
            if (inputStream == null) {
                return null;
            }
            try {
                return BitmapFactory.decodeStream(inputStream);
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Replaces the list by reference and redraws the drop-down.
         */
        public void setItems(ArrayList<Contact> items) {
            this.items = items;
            notifyDataSetChanged();
        }


        // starts a background ContactFilter; matches arrive through setItems
        Filter nameFilter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // A null constraint returns empty results without starting a task.
                if (constraint != null) {
                    Log.d("if", "constraint:" + constraint + ",lastFilteredText" + lastFilteredText);
                    Log.d("if", "else");
                    lastFilteredText = constraint + "";
                    // A task still running for either adapter is flagged and cancelled, so its
                    // late results cannot overwrite the new ones.
                    if (contactFilter != null) {
                        if (contactFilter.getStatus() == AsyncTask.Status.RUNNING) {
                            contactFilter.setCanceled(true);
                            contactFilter.cancel(true);
                        }
                    }

                    contactFilter = new ContactFilter();
                    contactFilter.setFilterString(constraint + "");
                    contactFilter.setSuggestions(mContactList);
                    contactFilter.setFrom(from);
                    contactFilter.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);


                    // Returns the current items at once; the real matches arrive later through
                    // setItems on the main thread.
                    Filter.FilterResults filterResults = new Filter.FilterResults();
                    filterResults.values = items;
                    filterResults.count = items.size();
                    return filterResults;
                } else {
                    return new Filter.FilterResults();
                }
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {


                if (results != null) {
                    ArrayList<String> newItems = (ArrayList<String>) results.values;
                    if (results != null) {
                        int count = results.count;
                    }
                }
            }

        };

        @Override
        public Filter getFilter() {
            return nameFilter;
        }


    }

    /**
     * Reads every phone row from the contacts provider, ordered by display name, and turns each
     * valid number into a Contact in mContactList. It then builds the adapters; a progress dialog
     * covers the whole load.
     */
    private class AsyncTaskOnConnect extends AsyncTask<String, String, String> {

        AsyncTaskOnConnect() {
        }

        @Override
        protected void onPreExecute() {
            objUtils.showGifProgressDialog(getString(com.milador.R.string.lbl_loading));


        }

        @Override
        protected String doInBackground(String... gcmid) {

            Cursor phones = null;
            try {
                LogUtil.e("call started");
                // Each row is one phone number, so a person with two numbers yields two Contacts.
                phones = getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
                int columnIndexID = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone._ID);
                int columnIndexName = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
                int columnIndexNumber = phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                phones.moveToFirst();
                do {

                    String contact_id = phones.getString(columnIndexID);
                    String contact_name = phones.getString(columnIndexName);
                    String contact_number = phones.getString(columnIndexNumber);
                    LogUtil.e("Contact :-----> " + "  Contact Id :- " + contact_id + "  Contact Name :- " + contact_name + "  Number :- " + contact_number);
                    Contact contact = new Contact();
                    contact.setContact_id(phones.getString(phones.getColumnIndex(ContactsContract.Data.CONTACT_ID)));
                    contact.setContact_name(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)) : phones.getString(phones.getColumnIndex(ContactsContract.Data.DISPLAY_NAME)));
                    // Removes spaces and hyphens here; formatPhoneNumber then drops every other
                    // character except digits and "+".
                    contact.setOriginal_number(phones.getString(phones.getColumnIndex(ContactsContract.Data.DATA1)).replaceAll(" ", "").replaceAll("-", ""));
                    contact.setContact_image(phones.getString(phones.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI)) != null ? phones.getString(phones.getColumnIndex(ContactsContract.Data.PHOTO_THUMBNAIL_URI)) : "");
                    contact.setDisplay_name("");
                    // countryCode is the default prefix for numbers written without "+".
                    String[] c = formatPhoneNumber(contact.getOriginal_number(), countryCode + "");
                    if (c == null) {
                        // skip numbers that fail validation; the loop condition moves to the next row
                        continue;
                    }
                    contact.setCountry_code(c[0]);
                    contact.setPhone_number(c[1]);
                    // A missing name, or the text "null", becomes empty first and last names.
                    if (contact.getContact_name() == null || contact.getContact_name().equalsIgnoreCase("null")) {
                        contact.setContact_name("");
                        contact.setFirst_name("");
                        contact.setLast_name("");
                    } else {
                        // Splits on runs of whitespace: "A B" gives first "A" and last "B", while
                        // "A B C" gives first "A" and last "B C " with a trailing space.
                        String fullName[] = contact.getContact_name().split("\\s+");
                        if (fullName.length == 1) {
                            contact.setFirst_name(fullName[0]);
                            contact.setLast_name("");

                        } else if (fullName.length == 2) {
                            contact.setFirst_name(fullName[0]);
                            contact.setLast_name(fullName[1]);


                        } else if (fullName.length > 2) {
                            contact.setFirst_name(fullName[0]);
                            String name = "";
                            for (int i = 1; i < fullName.length; i++) {
                                name += fullName[i] + " ";
                            }
                            contact.setLast_name(name);

                        } else {

                            contact.setFirst_name("");
                            contact.setLast_name("");
                        }
                    }

                    mContactList.add(contact);
                } while (phones.moveToNext());
                phones.close();
                LogUtil.e("Call ended");
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // Closing again in finally releases the cursor even when a row throws partway
                // through.
                if (phones != null && !phones.isClosed()) {
                    phones.close();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String jObject) {
            // Runs on the main thread after the load and builds the adapters from whatever was
            // collected, even if the load stopped on an error.
            objUtils.hideGifProgressDialog();
            setupAutocompleteAdapter();

        }
    }


    /**
     * Removes the field's compound drawables, including the clear icon, whenever its text becomes
     * empty.
     */
    public void setTextWatcher(CustomAutoCompleteTextView ed) {
        boolean isFirstLastEmpty = TextUtils.isEmpty(ed.getText().toString());
        ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().length() <= 0) {
                    ed.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


    }


}
