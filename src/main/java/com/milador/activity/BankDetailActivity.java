/*
 * Builds the bank detail form at run time from a field list sent by the server, fills it with any
 * saved values, and posts the edited values back. The calls run in order. onCreate asks for the
 * fields; a status "1" answer builds one row per field and then asks for the saved details. The
 * submit button, hidden until at least one field exists, checks the mandatory fields and saves.
 * bankFieldList and fieldEditTextList are filled together and matched by index, and lastCall
 * records the latest request so retry() can repeat it.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.milador.R;
import com.milador.bean.BankDetailBean;
import com.milador.bean.BankDetailFieldBean;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The driver's bank account form. The fields come from the server (getbankdetailsfield), the saved
 * values from listingbankdetail, and submit sends every field under its field key (bankdetail).
 */
public class BankDetailActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;
    /**
     * Holds the inflated field rows; it is cleared and rebuilt each time a field list arrives.
     */
    private LinearLayout llBankFields;
    private MyTextView tvSubmitBankDetail;
    /**
     * Set only from a status "1" field answer and null until then. Its order fixes the order of
     * the rows and of fieldEditTextList.
     */
    private List<BankDetailFieldBean.BankField> bankFieldList;
    /**
     * One edit text per entry of bankFieldList, in the same order.
     */
    private List<MyEditText> fieldEditTextList = new ArrayList<>();
    /**
     * Which call retry() repeats: the field list, the saved details or the submit.
     */
    private int lastCall;
    private static final int CALL_FIELDS = 0, CALL_LISTING = 1, CALL_SAVE = 2;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_detail);
        setToolbar();
        initControl();
        // Only the field list is requested here. The saved values are fetched after it arrives,
        // because fillSavedValues needs the rows to exist.
        callGetBankFields(true);
    }

    private void setToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.lbl_bank_detail_title));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
    }

    private void initControl() {
        objUtils = new Utils(this);
        constant = new Constant();
        objSessionManager = new SessionManager(this);
        llBankFields = (LinearLayout) findViewById(R.id.llBankFields);
        tvSubmitBankDetail = (MyTextView) findViewById(R.id.tvSubmitBankDetail);
        tvSubmitBankDetail.setOnClickListener(this);
        // Nothing can be sent before the fields have arrived.
        tvSubmitBankDetail.setVisibility(View.GONE);
    }

    /**
     * Every request starts from a fresh map holding the organization key, and each caller adds its
     * own keys to that copy.
     */
    private Map<String, String> getBaseParams() {
        Map<String, String> map = new HashMap<>();
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        return map;
    }

    private void callGetBankFields(boolean isShowDialog) {
        // Set before the network check, so lastCall names this request even when it is not sent.
        lastCall = CALL_FIELDS;
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> map = getBaseParams();
            LogUtil.e("Request Param callGetBankFields " + map.toString());

            RetroController.getRetroWS(this).getBankDetailsFields(map).enqueue(new Callback<BankDetailFieldBean>() {
                @Override
                public void onResponse(Call<BankDetailFieldBean> call, Response<BankDetailFieldBean> response) {
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        try {
                            LogUtil.e("<<callGetBankFields>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                bankFieldList = response.body().getBankFieldList();
                                showFields();
                                // The saved values are requested only once the rows exist. A
                                // repeated field call therefore reloads the saved values as well.
                                callListBankDetail(true);
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, BankDetailActivity.this);
                            } else {
                                objUtils.showOk(response.body().message, BankDetailActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        // A 401 is treated like statuses "3"/"4": the login flag is cleared and
                        // the HTTP reason phrase is shown.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), BankDetailActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<BankDetailFieldBean> call, Throwable t) {
                    if (objUtils.checkCause(t))
                        callGetBankFields(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * Adds one labelled edit text per field, filled with the field's own value when it has one.
     */
    private void showFields() {
        // Both the rows and the edit-text list are reset before rows are added, so a second field
        // answer neither leaves stale rows nor shifts the index match.
        llBankFields.removeAllViews();
        fieldEditTextList.clear();
        // A null list leaves the form without rows.
        if (bankFieldList == null)
            return;
        for (BankDetailFieldBean.BankField bankField : bankFieldList) {
            // Inflated with the container as parent but not attached, so the row's XML layout
            // params apply, and addView below attaches it.
            View row = getLayoutInflater().inflate(R.layout.row_bank_detail_field, llBankFields, false);
            ((MyTextView) row.findViewById(R.id.tvBankFieldLabel)).setText(bankField.getFieldLabel());
            MyEditText edtBankField = (MyEditText) row.findViewById(R.id.edtBankField);
            edtBankField.setHint(bankField.getFieldLabel());
            // The field's own value is only a prefill; fillSavedValues may overwrite it with the
            // saved value for the same key.
            if (bankField.getFieldValue() != null)
                edtBankField.setText(bankField.getFieldValue());
            fieldEditTextList.add(edtBankField);
            llBankFields.addView(row);
        }
        // Submit is shown only when at least one field exists, and an empty list hides it again.
        tvSubmitBankDetail.setVisibility(bankFieldList.size() > 0 ? View.VISIBLE : View.GONE);
    }

    private void callListBankDetail(boolean isShowDialog) {
        lastCall = CALL_LISTING;
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> map = getBaseParams();
            // Sends only the organization key; the saved record is matched to the rows afterwards
            // by field key, not by position.
            LogUtil.e("Request Param callListBankDetail " + map.toString());

            RetroController.getRetroWS(this).listBankDetail(map).enqueue(new Callback<BankDetailBean>() {
                @Override
                public void onResponse(Call<BankDetailBean> call, Response<BankDetailBean> response) {
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        try {
                            LogUtil.e("<<callListBankDetail>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                fillSavedValues(response.body().getBankData());
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, BankDetailActivity.this);
                            }
                            // Any other status means nothing is saved yet; the form stays empty.
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        // As in the field call, a 401 clears the login flag and shows the HTTP
                        // reason phrase.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), BankDetailActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<BankDetailBean> call, Throwable t) {
                    // Repeats the listing without a dialog when checkCause(t) accepts the failure.
                    if (objUtils.checkCause(t))
                        callListBankDetail(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    /**
     * The saved record's JSON keys are the field keys, so each field takes the value stored under
     * its own key.
     */
    private void fillSavedValues(BankDetailBean.BankData bankData) {
        if (bankData == null || bankFieldList == null)
            return;
        // Gson turns the bean back into a JsonObject, so a property can be read by a key known
        // only at run time. For example, a field with key "k" takes savedValues.get("k").
        JsonObject savedValues = new Gson().toJsonTree(bankData).getAsJsonObject();
        for (int i = 0; i < bankFieldList.size(); i++) {
            // A key missing from the saved record, or stored as JSON null, leaves that row's text
            // as showFields set it.
            JsonElement value = savedValues.get(bankFieldList.get(i).getFieldKey());
            if (value != null && !value.isJsonNull())
                fieldEditTextList.get(i).setText(value.getAsString());
        }
    }

    private boolean isValidData() {
        boolean isValid = true;
        for (int i = 0; i < bankFieldList.size(); i++) {
            // Only fields whose isMandatory is exactly "1" must be filled; "0", null or any other
            // value makes the field optional. All mandatory blanks are marked in one pass.
            if ("1".equals(bankFieldList.get(i).getIsMandatory())
                    && fieldEditTextList.get(i).getText().toString().trim().length() == 0) {
                fieldEditTextList.get(i).setError(getResources().getString(R.string.lbl_enter_data));
                isValid = false;
            }
        }
        return isValid;
    }

    private void callSaveBankDetail(boolean isShowDialog) {
        lastCall = CALL_SAVE;
        objUtils.hideSoftKeyboard(this);
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            Map<String, String> map = getBaseParams();
            // Each value goes under its field key, so the request's keys follow the server's field
            // list, and optional fields left empty are sent as empty strings. A field key equal to
            // the organization key parameter would replace it, because put overwrites.
            for (int i = 0; i < bankFieldList.size(); i++) {
                map.put(bankFieldList.get(i).getFieldKey(), fieldEditTextList.get(i).getText().toString().trim());
            }
            // Only the key names are logged, which keeps the entered account values out of the
            // log.
            LogUtil.e("Request Param callSaveBankDetail " + map.keySet().toString());

            RetroController.getRetroWS(this).saveBankDetail(map).enqueue(new Callback<ResponseBean>() {
                @Override
                public void onResponse(Call<ResponseBean> call, Response<ResponseBean> response) {
                    objUtils.hideGifProgressDialog();
                    if (response.code() == 200) {
                        try {
                            LogUtil.e("<<callSaveBankDetail>>" + response.body().toString());
                            // Unlike the other two calls, status "1" has no branch of its own, and
                            // the form keeps what was entered after a save.
                            if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, BankDetailActivity.this);
                            } else {
                                // Saved ("1") or refused: the server's message says which.
                                objUtils.showOk(response.body().message, BankDetailActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), BankDetailActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBean> call, Throwable t) {
                    // Repeats the save without a new dialog, reading the edit texts again as they
                    // are at that moment.
                    if (objUtils.checkCause(t))
                        callSaveBankDetail(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Set after super.onBackPressed() finishes the activity, so this slide replaces the
        // default exit transition.
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSubmitBankDetail) {
            if (isValidData())
                callSaveBankDetail(true);
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    public void retry() {
        // Repeats whichever request ran last, with the dialog shown. CALL_FIELDS, and any other
        // value, reloads the fields, and that also fetches the saved values again.
        if (lastCall == CALL_SAVE)
            callSaveBankDetail(true);
        else if (lastCall == CALL_LISTING)
            callListBankDetail(true);
        else
            callGetBankFields(true);
    }
}
