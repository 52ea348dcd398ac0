/*
 * Runs the SMS phone-verification step of sign-up and login. onCreate builds registrationBean from
 * the intent extras, then initControls shows the mobile number stored in the session and may start
 * a countdown that locks the resend button. callSendAPI asks the server to send a code, or to
 * switch to a new number. callVerifyAPI checks the typed code and opens the next screen based on
 * the returned stateCode. The session's KEY_MOBILE value is the number every request uses, and it
 * changes only after the server accepts a number change. The edtCountryCode and edtMobileNumber
 * fields are shared by the main layout, the change-number dialog and the country picker.
 */
package com.milador.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.CountryListPojo;
import com.milador.bean.RegistrationBean;
import com.milador.bean.ResponseBean;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
import com.milador.database.Databasehelper;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * One onClick method handles every button by view id. Each network call shows a progress dialog
 * and hides it in all of its callbacks.
 */
public class NumberVerificationActivity extends Activity implements OnClickListener, HttpStatus {
    private static final String TAG = "NumberVerificationActivity";
    private Constant constant;
    private Utils objUtils;
    private SessionManager objSessionManager;
    private EditText edtVerificationCode, edtCountryCode, edtMobileNumber;
    /**
     * Lock length in seconds. startTimer multiplies it by 1000, so 90 gives a 90000 ms countdown.
     */
    private int COUNTDOWN_TIME = 90;
    /**
     * Holds the most recent timer so that onDestroy and a successful number change can cancel it.
     */
    private CountDownTimer countDownTimer;
    private MyTextView tvProgress, tvResend, tvShowMobile;
    private FrameLayout flTimer;
    /**
     * Starts empty and is replaced or filled in onCreate. It is forwarded unchanged to
     * Registration3Activity and AddCard.
     */
    private RegistrationBean registrationBean = new RegistrationBean();
    /**
     * mDialog is the country picker, created again on each tap. changeNumberDialog is the
     * full-screen number editor.
     */
    private Dialog mDialog, changeNumberDialog;
    /**
     * Full country list, copied here by each new CountryListAdapter. ModelFilter always searches
     * this list.
     */
    private List<CountryListPojo> mLists;
    /**
     * Countries currently shown. getCount, getView and row clicks read it, and publishResults
     * replaces it.
     */
    private List<CountryListPojo> filteredListArray;
    private TextView tvCountryCode, tvMobileNumber;
    private View dividerNumber, dividerDone;
    private ImageView imgEdit, imgDone;
    private TextInputLayout tilCountryCode, tilMobileNumber;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale so resources load in the chosen language.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    public void onBackPressed() {
        // Back is ignored unless the activity was started with a signup bean. For example, when it
        // is opened with only KEY_REGISTRATION_DETAIL, the user cannot leave with back.
        if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) == null) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_number_verification);
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        Bundle extras = getIntent().getExtras();
        // KEY_REGISTRATION_DETAIL takes priority. Otherwise only the signup bean's organization
        // key and ID are copied into the empty bean. With neither extra, the bean stays empty.
        if (extras != null && extras.containsKey(constant.KEY_REGISTRATION_DETAIL)) {
            registrationBean = (RegistrationBean) getIntent().getSerializableExtra(constant.KEY_REGISTRATION_DETAIL);
        } else if (extras != null && getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null) {
            SignupBean model = (SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN);
            registrationBean.setOrganizationKey(model.organizationKey);
            registrationBean.setDriverID(model.ID);
        }
        // Must run after objSessionManager and constant are set, because it reads the stored
        // mobile and phone code.
        initControls();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops onTick and onFinish from updating views after the activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onDestroy();
    }

    private void callSendAPI(final boolean isNumberChanged) {
        objUtils.hideSoftKeyboard(NumberVerificationActivity.this);
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> map = new HashMap<String, String>();
        if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null) {
            SignupBean model = (SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN);
        }
        // The organization and mobile come from the session, not the intent. User type is always
        // "2".
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_MOBILE, objSessionManager.getStringDetail(constant.KEY_MOBILE));
        map.put(constant.KEY_USER_TYPE, "2".trim());
        if (isNumberChanged) {
            map.put(constant.KEY_MOBILE, edtCountryCode.getText().toString() + edtMobileNumber.getText().toString());
            map.put(constant.KEY_CHANGE_NUMBER, "1");
        }
        LogUtil.e("Request Param callSendAPI " + map.toString());
        Call<ResponseBean> wsResumeCall = RetroController.getRetroWS(NumberVerificationActivity.this).sendSms(map);
        wsResumeCall.enqueue(new Callback<ResponseBean>() {

            @Override
            public void onFailure(Call<ResponseBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                objUtils.hideGifProgressDialog();
                // Only 200 and 401 are handled. Any other status just closes the progress dialog.
                // A null body throws inside the try and is printed.
                if (response.code() == 200) {
                    try {
                        LogUtil.e(TAG + "<<callSendAPI>>" + response.body().toString());
                        // responseStatus "1" means the SMS was sent. "3" or "4" logs the user out.
                        // Any other status shows the server message.
                        if (response.body().responseStatus.equals("1")) {
                            objUtils.showOk(response.body().message, NumberVerificationActivity.this);
                            if (isNumberChanged) {
                                // The session number is updated only after success, so
                                // callVerifyAPI and later resends use the new number. The label is
                                // refreshed to match.
                                objSessionManager.setStringDetail(constant.KEY_MOBILE, edtCountryCode.getText().toString() + edtMobileNumber.getText().toString());
                                tvShowMobile.setText(getString(R.string.lbl_enter_the_sms) + " " + objSessionManager.getStringDetail(constant.KEY_MOBILE).trim());
                                if (changeNumberDialog != null && changeNumberDialog.isShowing()) {
                                    changeNumberDialog.dismiss();
                                }
                                // Stops the running lock so the block below can start a fresh one
                                // for the new number.
                                try {
                                    if (countDownTimer != null) {
                                        countDownTimer.cancel();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // With the resource flag on, each successful send locks resend again
                            // for COUNTDOWN_TIME seconds, as at startup.
                            if (getResources().getBoolean(R.bool.is_to_temporarily_disable_message_resend)) {
                                try {
                                    tvResend.setEnabled(false);
                                    tvResend.setAlpha(0.2f);
                                    tvProgress.setText("");
                                    tvProgress.setVisibility(View.VISIBLE);
                                    flTimer.setVisibility(View.VISIBLE);
                                    startTimer();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                            // Resetting KEY_LOGIN to 0 marks the user as logged out before the
                            // alert is shown.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().message, NumberVerificationActivity.this);
                        } else {
                            objUtils.showOk(response.body().message, NumberVerificationActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    // Same logout as statuses 3 and 4, but the alert shows the HTTP reason phrase
                    // instead of a body message.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), NumberVerificationActivity.this);
                }
            }
        });

    }

    /**
     * Sends the session mobile, the trimmed code, the organization key and user type "2". The
     * number must match the one the code was sent to, which is why it comes from the session
     * rather than the edit fields.
     */
    private void callVerifyAPI() {
        objUtils.hideSoftKeyboard(NumberVerificationActivity.this);
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> map = new HashMap<String, String>();
        SignupBean model = null;
        if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null) {
            model = (SignupBean) getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN);
        }
        map.put(constant.KEY_MOBILE, objSessionManager.getStringDetail(constant.KEY_MOBILE));
        map.put(constant.KEY_VERIFICATION_CODE, edtVerificationCode.getText().toString().trim());
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        map.put(constant.KEY_USER_TYPE, "2".trim());
        LogUtil.e("Request Param callVerifyAPI " + map.toString());
        Call<SignupBean> wsResumeCall = RetroController.getRetroWS(NumberVerificationActivity.this).checkVerifyCode(map);
        wsResumeCall.enqueue(new Callback<SignupBean>() {
            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callVerifyAPI>>" + response.body().toString());
                            // On success the stateCode picks the next screen. "1113" opens
                            // Registration3Activity with registrationBean. "0" opens
                            // LoginActivity. "1009" opens Registration2Activity and passes the
                            // response itself as the signup bean. "1115" opens AddCard with this
                            // class's simple name as its origin. Any other code falls back to
                            // Registration3Activity. Every branch clears the top of the stack and
                            // finishes this activity.
                            if (response.body().responseStatus.equals("1")) {
                                if (response.body().stateCode.equals("1113")) {
                                    Intent i = new Intent(NumberVerificationActivity.this, Registration3Activity.class);
                                    i.putExtra(constant.KEY_SIGNUP_DATA, registrationBean);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                } else if (response.body().stateCode.equals("0")) {
                                    Intent i = new Intent(NumberVerificationActivity.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                } else if (response.body().stateCode.equals("1009")) {
                                    Intent i = new Intent(NumberVerificationActivity.this, Registration2Activity.class);
                                    i.putExtra(constant.KEY_SIGNUP_BEAN, response.body());
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                } else if (response.body().stateCode.equals("1115")) {
                                    Intent i = new Intent(NumberVerificationActivity.this, AddCard.class);
                                    i.putExtra(constant.KEY_SIGNUP_DATA, registrationBean);
                                    i.putExtra(constant.INTENT_EXTRA, NumberVerificationActivity.class.getSimpleName());
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                } else {
                                    Intent i = new Intent(NumberVerificationActivity.this, Registration3Activity.class);
                                    i.putExtra(constant.KEY_SIGNUP_DATA, registrationBean);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, NumberVerificationActivity.this);
                            } else {
                                // A rejected code shows the server message as the error on the
                                // code field, styled through getDefaultTypeFaceSS.
                                edtVerificationCode.setError(objUtils.getDefaultTypeFaceSS(response.body().message));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), NumberVerificationActivity.this);
                }
            }
        });

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvConfirm:
                // The check uses the untrimmed length, so a code of only spaces passes here and
                // callVerifyAPI trims it before sending.
                if (edtVerificationCode.getText().toString().length() == 0) {
                    edtVerificationCode.setError(objUtils.getDefaultTypeFaceSS(getString(R.string.lbl_verification_code_is_required)));
                } else {
                    if (objUtils.isNetworkAvailable())
                        callVerifyAPI();
                    else
                        objUtils.networkNotAvailableDialog(NumberVerificationActivity.this);
                }
                break;

            case R.id.tvResend:
                if (objUtils.isNetworkAvailable()) {
                    callSendAPI(false);
                } else {
                    objUtils.networkNotAvailableDialog(NumberVerificationActivity.this);
                }
                break;

            case R.id.tvChangeNumber:
                showChangeNumberDialog();
                break;

            case R.id.imgDone:
                resetEditNumberView();
                break;

            case R.id.imgEdit:
                setEditNumberView();
                break;

            case R.id.tvSend:
                // Compares the joined code and number with the session mobile. If the number did
                // not change, the dialog just closes and no SMS request is sent.
                if ((edtCountryCode.getText().toString() + edtMobileNumber.getText().toString()).equals(objSessionManager.getStringDetail(constant.KEY_MOBILE))) {
                    changeNumberDialog.dismiss();
                } else {
                    if (objUtils.isNetworkAvailable()) {
                        callSendAPI(true);
                    } else {
                        objUtils.networkNotAvailableDialog(NumberVerificationActivity.this);
                    }
                }
                break;

            // The same listener is registered on the layout's field and on the dialog's field, so
            // either one opens the picker.
            case R.id.edtCountryCode:
                getCountryList();
                break;
        }
    }

    /**
     * Binds the main layout and fills the number views from the session. It only enables the
     * resend lock when the resource flag asks for it.
     */
    private void initControls() {
        flTimer = (FrameLayout) findViewById(R.id.flTimer);
        edtVerificationCode = (EditText) findViewById(R.id.edtVerificationCode);
        tvProgress = (MyTextView) findViewById(R.id.tvProgress);
        tvShowMobile = (MyTextView) findViewById(R.id.tvShowMobile);
        tvResend = (MyTextView) findViewById(R.id.tvResend);
        tvResend.setOnClickListener(this);
        ((MyTextView) findViewById(R.id.tvConfirm)).setOnClickListener(this);
        tvShowMobile.setText(getString(R.string.lbl_enter_the_sms) + " " + objSessionManager.getStringDetail(constant.KEY_MOBILE).trim());
        // At start, resend is disabled and faded to 0.2 alpha, and the countdown frame is shown
        // until startTimer's onFinish restores them.
        if (getResources().getBoolean(R.bool.is_to_temporarily_disable_message_resend)) {
            try {
                tvResend.setEnabled(false);
                tvResend.setAlpha(0.2f);
                tvProgress.setText("");
                tvProgress.setVisibility(View.VISIBLE);
                flTimer.setVisibility(View.VISIBLE);
                startTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tvCountryCode = (TextView) findViewById(R.id.tvCountryCode);
        tvCountryCode.setText(objSessionManager.getStringDetail(constant.KEY_PHONE_CODE));
        tvMobileNumber = (TextView) findViewById(R.id.tvMobileNumber);
        // String.replace removes every occurrence of the phone code, not only a leading one. With
        // code "+1", the mobile "+15550100" displays as "5550100".
        tvMobileNumber.setText(objSessionManager.getStringDetail(constant.KEY_MOBILE).replace(objSessionManager.getStringDetail(constant.KEY_PHONE_CODE), ""));

        dividerNumber = findViewById(R.id.dividerNumber);
        dividerDone = findViewById(R.id.dividerDone);

        imgDone = (ImageView) findViewById(R.id.imgDone);
        imgDone.setOnClickListener(this);
        imgEdit = (ImageView) findViewById(R.id.imgEdit);
        imgEdit.setOnClickListener(this);

        // This first binding is replaced when showChangeNumberDialog runs, and from then on the
        // dialog's fields are used.
        edtCountryCode = (EditText) findViewById(R.id.edtCountryCode);
        edtCountryCode.setText(objSessionManager.getStringDetail(constant.KEY_PHONE_CODE));
        edtCountryCode.setOnClickListener(this);
        edtMobileNumber = (EditText) findViewById(R.id.edtMobileNumber);
        edtMobileNumber.setText(objSessionManager.getStringDetail(constant.KEY_MOBILE).replace(objSessionManager.getStringDetail(constant.KEY_PHONE_CODE), ""));

        tilCountryCode = (TextInputLayout) findViewById(R.id.tilCountryCode);
        tilMobileNumber = (TextInputLayout) findViewById(R.id.tilMobileNumber);

        findViewById(R.id.tvChangeNumber).setOnClickListener(this);
    }

    /**
     * Counts down 90000 ms in 1000 ms steps. onTick shows whole seconds by integer division, so
     * 45800 ms displays as 45. onFinish re-enables resend at full alpha and hides the countdown
     * views.
     */
    private void startTimer() {
        countDownTimer = new CountDownTimer(COUNTDOWN_TIME * 1000, 1000) {
            public void onTick(long millisUntilFinished) {
                int seconds = (int) (millisUntilFinished / 1000);
                tvProgress.setText("" + seconds);
            }

            public void onFinish() {
                tvResend.setEnabled(true);
                tvResend.setAlpha(1f);
                tvProgress.setVisibility(View.GONE);
                tvProgress.setText("");
                flTimer.setVisibility(View.GONE);
            }
        }.start();
    }

    /**
     * Builds a new picker dialog on each call. The cursor is turned into a list before the
     * database is closed, so the rows are read while the connection is still open.
     */
    private void getCountryList() {
        mDialog = new Dialog(NumberVerificationActivity.this);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.dialog_country);
        Cursor cursor;
        Databasehelper dbcenter = new Databasehelper(NumberVerificationActivity.this);
        dbcenter.openDataBase();
        cursor = dbcenter.getCountryList();
        ArrayList<CountryListPojo> list = objUtils.getCountryList(cursor);
        dbcenter.close();
        ListView listview = (ListView) mDialog.findViewById(R.id.listview);
        final AutoCompleteTextView autocomtv = (AutoCompleteTextView) mDialog.findViewById(R.id.editSearchContact);
        // The keyboard is forced open only when the search field actually takes focus.
        if (autocomtv.requestFocus()) {
            mDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
        ImageView imgSearch = (ImageView) mDialog.findViewById(R.id.imgSearch);
        final CountryListAdapter mAdapter = new CountryListAdapter(NumberVerificationActivity.this, R.layout.row_country, list);
        listview.setAdapter(mAdapter);

        autocomtv.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                // Each edit re-runs the filter. The Filter searches on a worker thread and
                // publishes results on the main thread.
                mAdapter.getFilter().filter(s.toString());
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

        });

        autocomtv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only an Enter key-down is consumed, to hide the keyboard. Other keys return
                // false so typing still reaches the field.
                switch (event.getAction()) {
                    case KeyEvent.ACTION_DOWN:
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_ENTER:
                                objUtils.hideSoftKeyboard(NumberVerificationActivity.this);
                                return true;
                        }
                }
                return false;
            }
        });

        imgSearch.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which brings back
                // the full list.
                autocomtv.setText("");
            }
        });
        mDialog.show();
    }

    /**
     * Switches back to read-only mode: the text views and the edit icon are shown, and the input
     * layouts and the done icon are hidden. It is the exact reverse of setEditNumberView.
     */
    private void resetEditNumberView() {
        tvCountryCode.setVisibility(View.VISIBLE);
        tvMobileNumber.setVisibility(View.VISIBLE);
        dividerNumber.setVisibility(View.VISIBLE);
        imgEdit.setVisibility(View.VISIBLE);

        tilCountryCode.setVisibility(View.GONE);
        tilMobileNumber.setVisibility(View.GONE);
        dividerDone.setVisibility(View.GONE);
        imgDone.setVisibility(View.GONE);
    }

    /**
     * Switches to edit mode by swapping the same four pairs of views that resetEditNumberView
     * shows and hides.
     */
    private void setEditNumberView() {
        tvCountryCode.setVisibility(View.GONE);
        tvMobileNumber.setVisibility(View.GONE);
        dividerNumber.setVisibility(View.GONE);
        imgEdit.setVisibility(View.GONE);

        tilCountryCode.setVisibility(View.VISIBLE);
        tilMobileNumber.setVisibility(View.VISIBLE);
        dividerDone.setVisibility(View.VISIBLE);
        imgDone.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the dialog again and points the activity's edtCountryCode and edtMobileNumber at its
     * views. After this, tvSend, callSendAPI and picker selections read and write the dialog's
     * fields. They are prefilled from the session in the same way as initControls.
     */
    private void showChangeNumberDialog() {
        changeNumberDialog = new Dialog(NumberVerificationActivity.this, R.style.FullScreenDialog);
        changeNumberDialog.setContentView(R.layout.layout_change_number);
        edtCountryCode = (EditText) changeNumberDialog.findViewById(R.id.edtCountryCode);
        edtCountryCode.setOnClickListener(this);
        edtCountryCode.setText(objSessionManager.getStringDetail(constant.KEY_PHONE_CODE));
        edtMobileNumber = (EditText) changeNumberDialog.findViewById(R.id.edtMobileNumber);
        edtMobileNumber.setText(objSessionManager.getStringDetail(constant.KEY_MOBILE).replace(objSessionManager.getStringDetail(constant.KEY_PHONE_CODE), ""));
        changeNumberDialog.findViewById(R.id.tvSend).setOnClickListener(this);
        ((MyTextView) changeNumberDialog.findViewById(com.streetcar.partner.R.id.tvTitle)).setText(getResources().getString(R.string.title_change_number).toUpperCase());
        ImageView imgLeft = (ImageView) changeNumberDialog.findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        // The back icon only dismisses the dialog. The session number stays unchanged until a send
        // succeeds.
        imgLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                changeNumberDialog.dismiss();
            }
        });
        changeNumberDialog.show();
    }

    /**
     * Shows and filters the picker's countries. getCount and getView read the activity's
     * filteredListArray instead of the ArrayAdapter's own storage.
     */
    public class CountryListAdapter extends ArrayAdapter<CountryListPojo> implements Filterable {

        Activity mActivity;
        private ViewHolder holder = null;
        private int layoutResourceId;
        private ModelFilter filter;

        public CountryListAdapter(Activity mActivity, int layoutResourceId, ArrayList<CountryListPojo> mLists) {
            super(mActivity, layoutResourceId, mLists);
            this.mActivity = mActivity;
            this.layoutResourceId = layoutResourceId;
            // Each new adapter, one per picker opening, resets both activity lists to copies of
            // the database list.
            NumberVerificationActivity.this.mLists = new ArrayList<CountryListPojo>();
            NumberVerificationActivity.this.mLists.addAll(mLists);
            filteredListArray = new ArrayList<CountryListPojo>();
            filteredListArray.addAll(NumberVerificationActivity.this.mLists);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return filteredListArray.size();
        }

        @Override
        public Filter getFilter() {
            // Created lazily, so each adapter reuses a single filter.
            if (filter == null) {
                filter = new ModelFilter();
            }
            return filter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Uses the view-holder pattern. The holder field is overwritten on every call and only
            // used within that call.
            View row = convertView;
            if (row == null) {
                LayoutInflater inflater = LayoutInflater.from(mActivity);
                row = inflater.inflate(layoutResourceId, null);
                holder = new ViewHolder();
                holder.textCountryName = (MyTextView) row.findViewById(R.id.textName);
                row.setTag(holder);
            } else {
                holder = (ViewHolder) row.getTag();
            }

            // The row label is the country name followed by its calling value in parentheses.
            String name = filteredListArray.get(position).getCountry_name() + " (" + filteredListArray.get(position).getCountry_calling() + ")";
            holder.textCountryName.setText(name);

            row.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    edtCountryCode.setError(null);
                    // Writes "+" and getCountry_code into whichever edtCountryCode is bound,
                    // clears any earlier error and closes the picker. The label shows
                    // getCountry_calling, while the field gets getCountry_code.
                    String code = "+" + filteredListArray.get(position).getCountry_code();
                    edtCountryCode.setText(code);
                    mDialog.dismiss();
                }
            });

            return row;
        }

        public class ViewHolder {
            MyTextView textCountryName;
        }

        private class ModelFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The query is lowercased with the default locale and trimmed. A country matches
                // if its lowercased name or code contains the query, so "ind" matches every name
                // containing those letters.
                constraint = constraint.toString().toLowerCase(Locale.getDefault())
                        .toString().trim();
                FilterResults result = new FilterResults();
                if (constraint != null && constraint.toString().length() > 0) {
                    ArrayList<CountryListPojo> filterItems = new ArrayList<CountryListPojo>();
                    for (int i = 0; i < mLists.size(); i++) {
                        CountryListPojo product = mLists.get(i);
                        if (product.getCountry_name().toLowerCase(Locale.getDefault())
                                .contains(constraint)
                                || product.getCountry_code().toLowerCase(Locale.getDefault())
                                .contains(constraint)) {
                            filterItems.add(product);
                        }
                    }
                    result.count = filterItems.size();
                    result.values = filterItems;
                } else {
                    // An empty query returns mLists itself, not a copy, with its full size.
                    synchronized (this) {
                        result.values = mLists;
                        result.count = mLists.size();
                    }
                }
                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint,
                                          FilterResults results) {
                // filteredListArray takes the result list. clear and add then copy it into the
                // ArrayAdapter storage. With zero matches the list is invalidated, and getCount
                // returns 0.
                filteredListArray = (List<CountryListPojo>) results.values;
                clear();
                if (results.count > 0) {
                    LogUtil.e("Size : " + filteredListArray.size());
                    for (int i = 0; i < filteredListArray.size(); i++) {
                        add((CountryListPojo) filteredListArray.get(i));
                    }
                    notifyDataSetChanged();
                } else {
                    notifyDataSetInvalidated();
                }
            }
        }
    }
}
