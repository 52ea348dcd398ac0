/*
 * Collects a card holder name, card number, expiry month and year and CVV, checks that none is
 * blank, and posts them with the organization key through addCardPayULatam. The save button runs
 * isValidData and then callAddCardAPI. A status "1" answer passes the server's state code to
 * onCardAdded, which picks the next screen from the caller name found under INTENT_EXTRA in the
 * starting intent. Statuses "3"/"4" and HTTP 401 clear the login flag and show the server's
 * message. retry(), and failures that checkCause accepts, send the same request again.
 */
package com.milador.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.milador.R;
import com.milador.bean.ResponseBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Adds a payment card (addcardpayulatam). Started for a result (ShowCards, request code 9) it
 * returns result code 9; opened from CheckAppStatusActivity it goes back to the status check;
 * opened on the registration route it goes on by the server's state code.
 */
public class AddCard extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    /**
     * ShowCards reloads its list only when the result code equals its request code 9.
     */
    private static final int RESULT_CARD_ADDED = 9;

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    private MyEditText edtCardHolderName, edtCardNumber, edtExpiryMonth, edtExpiryYear, edtCvv;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with App's locale before the layout is inflated, so strings and
        // layouts load through the context returned by setLocale.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_card);
        setToolbar();
        initControl();
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        // The title and back icon ids come from com.streetcar.partner.R, not the app's own R;
        // onClick compares imgLeft against the same class, so both must stay in step.
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_add_card_title));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        edtCardHolderName = (MyEditText) findViewById(R.id.edtCardHolderName);
        edtCardNumber = (MyEditText) findViewById(R.id.edtCardNumber);
        edtExpiryMonth = (MyEditText) findViewById(R.id.edtExpiryMonth);
        edtExpiryYear = (MyEditText) findViewById(R.id.edtExpiryYear);
        edtCvv = (MyEditText) findViewById(R.id.edtCvv);
        findViewById(R.id.tvSaveCard).setOnClickListener(this);
    }

    /**
     * Every field is checked rather than stopping at the first empty one, so each blank field
     * shows its own error at once; text made only of spaces counts as empty. No format or length
     * check is made here.
     */
    private boolean isValidData() {
        boolean isValid = true;
        for (MyEditText editText : new MyEditText[]{edtCardHolderName, edtCardNumber, edtExpiryMonth, edtExpiryYear, edtCvv}) {
            if (editText.getText().toString().trim().length() == 0) {
                editText.setError(getResources().getString(R.string.lbl_enter_data));
                isValid = false;
            }
        }
        return isValid;
    }

    private void callAddCardAPI(boolean isShowDialog) {
        // The keyboard is hidden before the network check, so it also closes when the no-network
        // dialog is shown instead.
        objUtils.hideSoftKeyboard(this);
        if (objUtils.isNetworkAvailable()) {
            // Automatic retries from onFailure pass false: onFailure never hides the dialog, so
            // the first one is still showing and a second is not opened over it.
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_adding));

            HashMap<String, String> map = new HashMap<>();
            map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            map.put(constant.KEY_NAME, edtCardHolderName.getText().toString().trim());
            // Spaces are removed inside the number, not just at the ends: "4111 1111 1111 1111" is
            // sent as "4111111111111111". The other fields are only trimmed.
            map.put("card_number", edtCardNumber.getText().toString().replace(" ", ""));
            map.put("exp_month", edtExpiryMonth.getText().toString().trim());
            map.put("exp_year", edtExpiryYear.getText().toString().trim());
            map.put("cvv", edtCvv.getText().toString().trim());
            // only the keys are logged so the card itself never reaches the log
            LogUtil.e("Request Param callAddCardAPI " + map.keySet().toString());

            RetroController.getRetroWS(this).addCardPayULatam(map).enqueue(new Callback<ResponseBean>() {
                @Override
                public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                    // The dialog is hidden on every answer, including codes other than 200 and
                    // 401, which show nothing further.
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        try {
                            LogUtil.e("<<callAddCardAPI>>" + response.body().toString());
                            // Only status "1" counts as success. "3" and "4" are handled as a
                            // logout, and any other status shows the server's message in an OK
                            // dialog.
                            if (response.body().responseStatus.equals("1")) {
                                onCardAdded(response.body().stateCode);
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                // KEY_LOGIN set to 0 marks the session as logged out before the
                                // alert is shown.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, AddCard.this);
                            } else {
                                objUtils.showOk(response.body().message, AddCard.this);
                            }
                        } catch (Exception e) {
                            // An exception while reading the body, such as a null body or status,
                            // is only printed, and the user sees no message.
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), AddCard.this);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBean> call, Throwable t) {
                    // When checkCause(t) returns true, the request is built again from the field
                    // values as they are at that moment. Otherwise nothing more happens.
                    if (objUtils.checkCause(t))
                        callAddCardAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    private void onCardAdded(String stateCode) {
        // Every caller names itself in INTENT_EXTRA.
        String caller = getIntent().getStringExtra(constant.INTENT_EXTRA);
        // Login, number verification and the second registration step make up the registration
        // route. CheckAppStatusActivity is tested separately, and any other or missing caller
        // counts as having started this screen for a result.
        boolean isRegistration = LoginActivity.class.getSimpleName().equals(caller)
                || NumberVerificationActivity.class.getSimpleName().equals(caller)
                || Registration2Activity.class.getSimpleName().equals(caller);
        // For example, a null INTENT_EXTRA matches neither test, so the screen returns
        // RESULT_CARD_ADDED and closes without reading stateCode.
        if (!isRegistration && !CheckAppStatusActivity.class.getSimpleName().equals(caller)) {
            // Started for a result (ShowCards).
            setResult(RESULT_CARD_ADDED);
            finish();
            return;
        }
        Intent intent;
        if (!isRegistration) {
            // The driver is logged in; the status check routes on from the new state.
            intent = new Intent(this, CheckAppStatusActivity.class);
            // NEW_TASK together with CLEAR_TASK replaces the whole task, so Back from the status
            // check cannot return to this form or to the screens before it.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else if ("1113".equals(stateCode)) {
            intent = new Intent(this, Registration3Activity.class);
            // Registration3 reads whichever of the two registration extras the caller gave.
            if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_DATA) != null)
                intent.putExtra(constant.KEY_SIGNUP_DATA, getIntent().getSerializableExtra(constant.KEY_SIGNUP_DATA));
            if (getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN) != null)
                intent.putExtra(constant.KEY_SIGNUP_BEAN, getIntent().getSerializableExtra(constant.KEY_SIGNUP_BEAN));
            // If Registration3Activity is already in the task, CLEAR_TOP removes the activities
            // above it rather than stacking them.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else if ("1114".equals(stateCode)) {
            intent = new Intent(this, SsnActivity.class);
        } else {
            // Registration is complete: like the last registration screens, back to the login.
            intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        startActivity(intent);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
        // finish() removes this form after the next screen starts, so Back never leads back to it.
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSaveCard) {
            if (isValidData())
                callAddCardAPI(true);
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void retry() {
        // Unlike the automatic retry in onFailure, this always shows the progress dialog.
        callAddCardAPI(true);
    }
}
