/*
 * Shows a screen where the user must pick a reason for cancelling a ride request, then sends that
 * reason to the server. onCreate wires the views and calls getReasons, which fetches the reason
 * list and, once it arrives, calls addView to build a radio group from it. A tap on submit reads
 * the checked button and passes it to callRejectRequestAPI. Depending on the server's status, the
 * screen then either finishes, returns to MainActivity with a cleared task, or shows a dialog
 * whose OK button runs checkRequestState. Location updates are stopped through stopServiceCall
 * before some of those returns.
 */
package com.milador.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.CancelReasonBean;
import com.milador.bean.StateBean;
import com.milador.custom.MyEditText;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.service.SocketLocationUpdate;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Screen that collects a cancel reason, using HttpStatus alongside its own click handling for the
 * submit button and the toolbar's left image.
 */
@SuppressWarnings("ALL")
public class CancelRequestResonActivity extends AppCompatActivity implements View.OnClickListener, HttpStatus {


    /**
     * Container for the generated reason list; onClick treats a first child as proof that addView
     * has already built the ScrollView and RadioGroup inside it.
     */
    private LinearLayout llMain;
    /**
     * Reused for each generated reason and reassigned by the group's change listener, so after
     * setup it holds whichever button last changed rather than a fixed one.
     */
    private RadioButton radioButton, rbOtherReson;
    private MyEditText edtOtherReson;
    private TextView tvEmpty;
    /**
     * Set only from a successful getReasons response and read by addView to create one radio
     * button per entry, in list order.
     */
    private List<CancelReasonBean.CancelReason> cancelReasonList;
    private Constant constant;
    private Utils objUtils;
    private SessionManager objSessionManager;

    /**
     * Logs every stopService call made through this activity, then lets the platform stop the
     * service as usual.
     */
    @Override
    public boolean stopService(Intent name) {
        LogUtil.e("Location update service call is stopped");
        return super.stopService(name);
    }

    /**
     * Left empty, so the system back key neither closes this screen nor returns to the previous
     * one; leaving needs a server answer to a submitted reason.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * The order matters: the helpers must exist before setToolbar and initControl use them, and
     * initControl must assign llMain and tvEmpty before getReasons' callback touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cancel_request);
        objSessionManager = new SessionManager(this);
        constant = new Constant();
        objUtils = new Utils(this);
        setToolbar();
        initControl();
        getReasons();


    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Titles the shared toolbar and registers the left image for clicks, but hides it, so the
     * imgLeft case in onClick cannot be reached by touch.
     */
    private void setToolbar() {
        final Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_reason));
        ImageView imgLeft = findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
        imgLeft.setVisibility(View.INVISIBLE);

    }

    /**
     * Only the submit button, the list container and the empty-state label come from the layout;
     * the reason controls are built later in addView.
     */
    private void initControl() {

        MyTextView tvSubmit = findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);
        llMain = findViewById(R.id.llMain);
        tvEmpty = findViewById(R.id.tvEmpty);
    }

    /**
     * Submit reads state from views built in addView; without a network it shows the utility
     * dialog and makes no request.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tvSubmit:
                if (objUtils.isNetworkAvailable()) {

                    // A non-empty llMain is taken to mean addView has run. rbOtherReson and
                    // edtOtherReson are only assigned there and are dereferenced below without
                    // null checks. Before the reasons load, the tap loads them again.
                    if (llMain != null && llMain.getChildCount() > 0) {
                        // The casts rely on addView's exact nesting of llMain, then ScrollView,
                        // then RadioGroup; changing that tree breaks these casts.
                        ScrollView scrollView = (ScrollView) llMain.getChildAt(0);
                        RadioGroup radioGroup = (RadioGroup) scrollView.getChildAt(0);
                        // The last two children are the "other reason" button and its description field
                        for (int i = 0; i < radioGroup.getChildCount() - 2; i++) {
                            RadioButton reasonButton = ((RadioButton) ((RadioGroup) ((ScrollView) llMain.getChildAt(0)).getChildAt(0)).getChildAt(i));
                            if (reasonButton.isChecked()) {
                                // Preset reasons are sent with an empty description, which
                                // callRejectRequestAPI then trims and sends as the comment.
                                callRejectRequestAPI(reasonButton.getText().toString(), "");
                            }
                        }

                        // The other-reason choice is sent only with a non-blank description;
                        // typing only spaces sets an error on the field and sends nothing.
                        if (rbOtherReson.isChecked()) {

                            if (edtOtherReson.getText().toString().trim().length() > 0) {
                                callRejectRequestAPI(rbOtherReson.getText().toString(), edtOtherReson.getText().toString());
                            } else {
                                edtOtherReson.setError(getString(R.string.error_description));
                            }

                        }
                    } else {
                        // Nothing is listed yet, either because loading failed or because the
                        // server sent an empty list, so the tap fetches the reasons again.
                        getReasons();
                    }

                } else {
                    objUtils.networkNotAvailableDialog(this);
                }
                break;
            case com.streetcar.partner.R.id.imgLeft:
                onBackPressed();
                break;
        }
    }

    /**
     * Builds the reason picker as ScrollView, RadioGroup, preset buttons, other-reason button and
     * description field, in that order. onClick locates the controls by this order, so insertions
     * must keep the last two children in place.
     */
    private void addView() {

        ScrollView scrollView = new ScrollView(this);
        LinearLayout.LayoutParams objParam_str = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Offsets the list from the left and top only, with sizes taken from objUtils.sizeInDp.
        objParam_str.setMargins(objUtils.sizeInDp(20), objUtils.sizeInDp(20), 0,
                0);
        scrollView.setLayoutParams(objParam_str);

        RadioGroup radioGroup = new RadioGroup(this);
        // Each pass creates a new button in the shared field, so once the loop ends radioButton
        // points at the last preset reason.
        for (int i = 0; i < cancelReasonList.size(); i++) {
            radioButton = new RadioButton(this);
            LinearLayout.LayoutParams objParamTxt = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton.setLayoutParams(objParamTxt);
            radioButton.setPadding(objUtils.sizeInDp(15),
                    objUtils.sizeInDp(15), objUtils.sizeInDp(15),
                    objUtils.sizeInDp(15));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            radioButton.setText(cancelReasonList.get(i).getFieldLabel());
            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.radio));
            radioGroup.addView(radioButton);
        }

        // Preselects the first preset reason so that a tap on submit always sends something;
        // getReasons calls this method only when the list has at least one entry, so index 0
        // exists.
        RadioButton rdb = (RadioButton) radioGroup.getChildAt(0);
        rdb.setChecked(true);

        // The RadioGroup itself keeps only one button checked; this listener just points
        // radioButton at the button whose id was reported and sets its checked state to the value
        // it already has.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup1, int i) {

                radioButton = (RadioButton) radioGroup1.findViewById(i);
                if (radioButton.isChecked()) {
                    radioButton.setChecked(true);
                } else {
                    radioButton.setChecked(false);
                }
            }
        });


        // Added after the preset buttons, so it joins the same group and checking it unchecks any
        // preset reason.
        rbOtherReson = new RadioButton(this);
        LinearLayout.LayoutParams objParamTxt = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        rbOtherReson.setLayoutParams(objParamTxt);
        rbOtherReson.setPadding(objUtils.sizeInDp(15),
                objUtils.sizeInDp(15), objUtils.sizeInDp(15),
                objUtils.sizeInDp(15));
        rbOtherReson.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rbOtherReson.setText(getResources().getString(R.string.lbl_other_reson));
        rbOtherReson.setButtonDrawable(getResources().getDrawable(R.drawable.radio));

        // The click handler, not the change listener, shows the description field and opens the
        // keyboard, so a repeated tap on an already checked button focuses the field again.
        rbOtherReson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rbOtherReson.isChecked()) {
                    edtOtherReson.setVisibility(View.VISIBLE);
                    edtOtherReson.requestFocus();
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(edtOtherReson, InputMethodManager.SHOW_IMPLICIT);
                }

            }
        });

        // When another reason is picked this button loses its check, so the keyboard is closed
        // from whatever view has focus and the description field is removed from the layout.
        rbOtherReson.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if (!arg1) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    // GONE frees the field's space, unlike the INVISIBLE start state, which keeps
                    // the space reserved below the button.
                    edtOtherReson.setVisibility(View.GONE);
                }
            }
        });


        radioGroup.addView(rbOtherReson);

        // Placed last in the RadioGroup so it sits under the other-reason button; onClick's loop
        // skips it through the minus two bound.
        edtOtherReson = new MyEditText(this);
        LinearLayout.LayoutParams objParamEdt = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        objParamEdt.setMargins(0, objUtils.sizeInDp(10), objUtils.sizeInDp(20), 0);
        edtOtherReson.setLayoutParams(objParamEdt);
        edtOtherReson.setGravity(Gravity.CENTER_VERTICAL);
        edtOtherReson.setHint(getResources().getString(R.string.lbl_description));
        edtOtherReson.setTextColor(getResources().getColor(R.color.common_text_color));
        // Starts hidden but still takes up space; it is made visible only when the other-reason
        // button is tapped.
        edtOtherReson.setVisibility(View.INVISIBLE);

        // The font is loaded from the app's assets folder each time the view is built; a missing
        // asset makes createFromAsset throw here.
        Typeface font = Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf");
        edtOtherReson.setTypeface(font);
        radioGroup.addView(edtOtherReson);


        scrollView.addView(radioGroup);


        // After this call llMain has one child, which onClick uses to tell that the reasons have
        // loaded.
        llMain.addView(scrollView);

    }

    /**
     * Asks the server for the reason list for the organization stored in the session, and shows a
     * progress dialog until a response or a failure arrives.
     */
    private void getReasons() {
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));


        LogUtil.e("<<PARAMS CANCEL REASONS>> " + mapParam.toString());
        RetroController.getRetroWS(this)
                .getCancelReasonFields(mapParam).enqueue(new Callback<CancelReasonBean>() {
            @Override
            public void onResponse(Call<CancelReasonBean> call, Response<CancelReasonBean> response) {
                objUtils.hideGifProgressDialog();
                try {
                    // Only a 200 response with a body and status "1" fills the list; other
                    // statuses in a 200 reply change nothing, so the screen stays empty.
                    if (response.code() == 200) {
                        if (response.body() != null) {

                            LogUtil.e("<<CANCEL REASONS>> " + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                cancelReasonList = response.body().getCancelReasonList();
                                if (cancelReasonList != null && cancelReasonList.size() > 0) {
                                    tvEmpty.setVisibility(View.GONE);
                                    // An empty or missing list instead shows tvEmpty and leaves
                                    // llMain without children.
                                    addView();
                                } else {
                                    tvEmpty.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (response.code() == 401) {

                        // A 401 marks the session as logged out before showing the server's
                        // message through objUtils.
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), CancelRequestResonActivity.this);

                    }
                } catch (Exception e) {
                    // Any exception thrown while reading the response, such as one from a missing
                    // responseStatus, is printed and ignored; the dialog has already been hidden.
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(Call<CancelReasonBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });

    }

    /**
     * Sends the chosen reason for the current request. User, request and car ids come from the
     * intent extras when present and from the session otherwise, and each id is looked up
     * separately.
     */
    private void callRejectRequestAPI(String cancelReason, String descriptionOtherReason) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        Map<String, String> mapParam = new HashMap<>();
        mapParam.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager
                .getStringDetail(constant.KEY_ORGANIZATION).trim());

        // Kept final because the response callback reads it to pick between finishing and
        // resetting the ride state.
        final Bundle bundle;
        if (getIntent() != null && getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
        } else {
            bundle = null;
        }

        if (bundle == null || !bundle.containsKey(constant.KEY_USER_ID)) {
            mapParam.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        } else {
            // A key present in the extras wins even if its value is null; only the session
            // fallback is trimmed.
            mapParam.put(constant.KEY_USER_ID, bundle.getString(constant.KEY_USER_ID));
        }

        if (bundle == null || !bundle.containsKey(constant.KEY_REQUEST_ID)) {
            mapParam.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        } else {
            mapParam.put(constant.KEY_REQUEST_ID, bundle.getString(constant.KEY_REQUEST_ID));
        }

        if (bundle == null || !bundle.containsKey(constant.KEY_CAR_ID)) {
            mapParam.put(constant.KEY_CAR_ID, objSessionManager.getStringDetail(constant.KEY_CAR_ID).trim());
        } else {
            mapParam.put(constant.KEY_CAR_ID, bundle.getString(constant.KEY_CAR_ID));
        }

        mapParam.put(constant.KEY_REASON, cancelReason.trim());


        // Both callers in onClick pass a non-null string, an empty one for preset reasons.
        if (descriptionOtherReason != null) {
            mapParam.put(constant.KEY_COMMENT, descriptionOtherReason.trim());
        } else {
            mapParam.put(constant.KEY_COMMENT, null);
        }


        LogUtil.e("Request Param callRejectRequestAPI " + mapParam.toString());

        RetroController.getRetroWS(this)
                .rejectRequest(mapParam).enqueue(new Callback<StateBean>() {
            @Override
            public void onResponse(Call<StateBean> call, Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callRejectRequestAPI>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                // When the request id came from the extras, the screen that
                                // started this one handles what comes next, so this screen only
                                // closes.
                                if (bundle != null && bundle.containsKey(constant.KEY_REQUEST_ID)) {
                                    finish();
                                } else {
                                    // Otherwise the ride data kept in the session is emptied
                                    // before MainActivity is started as a fresh task, so no
                                    // earlier screen stays on the back stack.
                                    objSessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "");
                                    objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, "");
                                    objSessionManager.setStringDetail(constant.KEY_RIDER_ID, "");
                                    objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, "");
                                    Intent intent = new Intent(CancelRequestResonActivity.this, MainActivity.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                    finish();
                                }
                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, CancelRequestResonActivity.this);
                            } else {
                                // Other statuses show the server message in a dialog that cannot
                                // be cancelled; only its OK button closes it, and that button
                                // passes the same body to checkRequestState.
                                AlertDialog.Builder builder = new AlertDialog.Builder(CancelRequestResonActivity.this);
                                builder.setTitle(R.string.lbl_alert_name);
                                builder.setCancelable(false);
                                builder.setMessage(response.body().message);
                                builder.setPositiveButton(getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        checkRequestState(response.body());
                                    }
                                });
                                builder.show();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {

                    // Mirrors the 401 handling in getReasons, using the HTTP status message
                    // instead of a body field.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), CancelRequestResonActivity.this);

                }
            }

            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }

    /**
     * Each of the four matching trip states stops location updates and restarts MainActivity in a
     * cleared task; any other status leaves the user on this screen so they can submit again.
     */
    private void checkRequestState(StateBean stateBean) {
        try {
            String responseStatus = stateBean.responseStatus;
            String msg = stateBean.message;

            if (responseStatus.equals(Constant.STATUS_TRIP_REJECTED)) {
                // Location updates stop before the new task starts, so they are already off when
                // MainActivity comes up.
                stopServiceCall();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (responseStatus.equals(Constant.STATUS_DRIVER_CANCELLED_THE_TRIP)) {
                stopServiceCall();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (responseStatus.equals(Constant.STATUS_REQUEST_TIME_OUT)) {
                stopServiceCall();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            } else if (responseStatus.equals(Constant.STATUS_USER_CANCELLED_THE_TRIP)) {
                stopServiceCall();
                Intent intent = new Intent(this, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            // A null stateBean or responseStatus ends up here and is only printed, leaving the
            // screen unchanged.
            e.printStackTrace();
        }
    }

    /**
     * The static flag on SocketLocationUpdate is set to false first, then the application object
     * is asked to stop its location updates.
     */
    private void stopServiceCall() {
        SocketLocationUpdate.updateLocation = false;
        App.getApp().stopLocationUpdate();
    }

    /**
     * Returns true if any running service has the same fully qualified class name as the given
     * class; the loop passes Integer.MAX_VALUE so getRunningServices applies no limit on how many
     * it returns.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
