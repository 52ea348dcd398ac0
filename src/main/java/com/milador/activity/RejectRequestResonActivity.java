/*
 * Shows the reasons a user can give for rejecting the current request and sends the chosen one to
 * the server. onCreate fetches the reason list for the stored organization. On success, addView
 * builds a scrollable radio group of those reasons plus an "other" option with a free-text field,
 * placed as the single child of llMain. Submit reads that group and passes the choice to
 * callRejectRequestAPI together with ids from the session. Its reply either clears the trip fields
 * and closes the screen, logs the user out, or shows a dialog whose OK hands the reply to
 * checkRequestState.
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
import com.milador.bean.RejectReasonBean;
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
 * A single onClick serves both the toolbar image and the submit label, switching on the view id.
 */
public class RejectRequestResonActivity extends AppCompatActivity implements
        View.OnClickListener, HttpStatus {
    private Utils objUtils;
    private Constant constant;
    private SessionManager objSessionManager;

    private LinearLayout llMain;
    private TextView tvEmpty;
    private MyEditText edtOtherReson;

    /**
     * radioButton is reassigned for each reason while building and again by the group listener.
     * Submit reads the group's children directly rather than this field. rbOtherReson is kept so
     * submit can test whether the free-text option is chosen.
     */
    private RadioButton radioButton, rbOtherReson;
    /**
     * Filled only by a successful getReasons reply, and addView reads it. addView therefore needs
     * at least one entry here, since it checks child 0 of the group.
     */
    private List<RejectReasonBean.RejectReason> rejectReasonBeanList;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_reject_request);
        objSessionManager = new SessionManager(this);
        constant = new Constant();
        objUtils = new Utils(this);

        setToolbar();
        initControl();
        getReasons();
    }

    /**
     * The empty body makes the system back key do nothing. The screen closes through the finish
     * calls in the reply handlers.
     */
    @Override
    public void onBackPressed() {
    }

    private void setToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        MyTextView tvTitle = findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_reason));
        ImageView imgLeft = findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);
        // The image is wired to onClick but hidden, so it cannot be tapped.
        imgLeft.setVisibility(View.INVISIBLE);
    }

    private void initControl() {
        llMain = findViewById(R.id.llMain);
        tvEmpty = findViewById(R.id.tvEmpty);

        ((MyTextView) findViewById(R.id.tvSubmit)).setOnClickListener(this);
    }

    private void getReasons() {
        // Both callbacks hide this dialog first, so every outcome dismisses it.
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));
        Map<String, String> map = new HashMap<>();
        // The request carries just the organization value stored in the session.
        map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        LogUtil.e("<<PARAMS REJECT REASONS>> " + map.toString());
        RetroController.getRetroWS(RejectRequestResonActivity.this).getRejectReasonFields(map).enqueue(new Callback<RejectReasonBean>() {
            @Override
            public void onFailure(Call<RejectReasonBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<RejectReasonBean> call, Response<RejectReasonBean> response) {
                objUtils.hideGifProgressDialog();
                try {
                    // Only HTTP 200 with responseStatus "1" fills the list. A 200 reply with
                    // another status leaves the screen blank without showing tvEmpty. A 401 marks
                    // the session logged out and shows the message, while any other code is
                    // ignored. Exceptions thrown here are printed and swallowed.
                    if (response.code() == 200) {
                        if (response.body() != null) {
                            LogUtil.e("<<REJECT REASONS>> " + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                rejectReasonBeanList = response.body().getRejectReasonList();
                                // An empty or missing list shows tvEmpty and skips addView, so
                                // llMain stays empty and the next submit tap fetches again.
                                if (rejectReasonBeanList != null && rejectReasonBeanList.size() > 0) {
                                    tvEmpty.setVisibility(View.GONE);
                                    addView();
                                } else
                                    tvEmpty.setVisibility(View.VISIBLE);
                            }
                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), RejectRequestResonActivity.this);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds the selection UI in code. With three reasons the RadioGroup ends with five children:
     * indices 0 to 2 are reasons, 3 is the other option and 4 is the edit text, which is the order
     * onClick relies on. A second call would add another ScrollView to llMain, but submit reads
     * only the first child.
     */
    private void addView() {
        ScrollView scrollView = new ScrollView(RejectRequestResonActivity.this);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Left and top margins of 20 through the helper's sizeInDp, so the list sits inset from
        // the screen edge.
        layoutParams.setMargins(objUtils.sizeInDp(20), objUtils.sizeInDp(20), 0, 0);
        scrollView.setLayoutParams(layoutParams);

        RadioGroup radioGroup = new RadioGroup(RejectRequestResonActivity.this);
        for (int i = 0; i < rejectReasonBeanList.size(); i++) {
            radioButton = new RadioButton(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            radioButton.setLayoutParams(params);
            radioButton.setPadding(objUtils.sizeInDp(15), objUtils.sizeInDp(15), objUtils.sizeInDp(15), objUtils.sizeInDp(15));
            radioButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            radioButton.setText(rejectReasonBeanList.get(i).getFieldLabel());
            radioButton.setButtonDrawable(getResources().getDrawable(R.drawable.radio));
            radioGroup.addView(radioButton);
        }

        ((RadioButton) radioGroup.getChildAt(0)).setChecked(true);
        // The first reason is checked before this listener is attached, so that initial check does
        // not run it. On each change the listener stores the newly checked button in the field.
        // Calling setChecked with the button's current state leaves it unchanged.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroupChild, int checkedId) {
                radioButton = radioGroupChild.findViewById(checkedId);
                radioButton.setChecked(radioButton.isChecked() ? true : false);
            }
        });

        // The other option joins the same RadioGroup, so checking it clears whichever reason was
        // checked, and checking a reason clears it.
        rbOtherReson = new RadioButton(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        rbOtherReson.setLayoutParams(params);
        rbOtherReson.setPadding(objUtils.sizeInDp(15), objUtils.sizeInDp(15), objUtils.sizeInDp(15), objUtils.sizeInDp(15));
        rbOtherReson.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        rbOtherReson.setText(getResources().getString(R.string.lbl_other_reson));
        rbOtherReson.setButtonDrawable(getResources().getDrawable(R.drawable.radio));
        // A click listener runs after the button has toggled, so a tap that selects this option
        // shows the field, focuses it and asks for the soft keyboard.
        rbOtherReson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rbOtherReson.isChecked()) {
                    edtOtherReson.setVisibility(View.VISIBLE);
                    edtOtherReson.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(edtOtherReson, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });
        // Runs when another button in the group takes the check. The keyboard is hidden from
        // whichever view holds focus, and the field is set GONE.
        rbOtherReson.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(
                    CompoundButton buttonView,
                    boolean isChecked) {
                if (!isChecked) {
                    View view = getCurrentFocus();
                    if (view != null) {
                        InputMethodManager imm =
                                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                    edtOtherReson.setVisibility(View.GONE);
                }
            }
        });
        radioGroup.addView(rbOtherReson);

        // The listeners above refer to edtOtherReson, but they only run on later taps, by which
        // time this assignment has happened.
        edtOtherReson = new MyEditText(RejectRequestResonActivity.this);
        LinearLayout.LayoutParams editParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        editParams.setMargins(0, objUtils.sizeInDp(10), objUtils.sizeInDp(20), 0);
        edtOtherReson.setLayoutParams(editParams);
        edtOtherReson.setGravity(Gravity.CENTER_VERTICAL);
        edtOtherReson.setHint(getResources().getString(R.string.lbl_description));
        edtOtherReson.setTextColor(getResources().getColor(R.color.common_text_color));
        // Starts INVISIBLE, so it keeps its space in the group. Once the other option has been
        // unchecked the field becomes GONE and the group shrinks.
        edtOtherReson.setVisibility(View.INVISIBLE);
        // The font is loaded from the app's assets on each call to addView.
        edtOtherReson.setTypeface(Typeface.createFromAsset(getAssets(), "MyriadPro_Light.otf"));
        radioGroup.addView(edtOtherReson);

        scrollView.addView(radioGroup);
        // Once the ScrollView is added, llMain.getChildCount() > 0 is how onClick tells that the
        // reasons loaded.
        llMain.addView(scrollView);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case com.streetcar.partner.R.id.imgLeft:
                onBackPressed();
                break;
            // Submitting needs a network connection and a list that has been built. Before the
            // reasons load, llMain has no children and the tap loads them again.
            case R.id.tvSubmit:
                if (objUtils.isNetworkAvailable()) {
                    if (llMain != null && llMain.getChildCount() > 0) {
                        // The last two children are the "other reason" button and its edit text
                        for (int i = 0; i < ((RadioGroup) ((ScrollView) llMain.getChildAt(0)).getChildAt(0)).getChildCount() - 2; i++) {
                            RadioButton radioButton = (RadioButton) ((RadioGroup) ((ScrollView) llMain.getChildAt(0)).
                                    getChildAt(0)).getChildAt(i);
                            // Group exclusivity means at most one reason is checked, so this loop
                            // sends at most one request. When the other option is checked, no
                            // reason here matches.
                            if (radioButton.isChecked())
                                callRejectRequestAPI(radioButton.getText().toString(), "");
                        }
                        if (rbOtherReson.isChecked()) {
                            // Text that is blank or only whitespace puts an error on the field
                            // instead of sending. Otherwise the option's label is sent as the
                            // reason and the typed text as the comment.
                            if (edtOtherReson.getText().toString().trim().length() > 0)
                                callRejectRequestAPI(rbOtherReson.getText().toString(), edtOtherReson.getText().
                                        toString());
                            else
                                edtOtherReson.setError(getString(R.string.error_description));
                        }
                    } else {
                        getReasons();
                    }
                } else {
                    objUtils.networkNotAvailableDialog(this);
                }
                break;
        }
    }

    /**
     * Listed reasons pass an empty description, and the other option passes the typed text. Each
     * session value and the reason are trimmed before being sent.
     */
    private void callRejectRequestAPI(
            String reason,
            String description) {
        objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
        HashMap<String, String> objHashMap = new HashMap<>();
        objHashMap.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        objHashMap.put(constant.KEY_USER_ID, objSessionManager.getStringDetail(constant.KEY_RIDER_ID).trim());
        objHashMap.put(constant.KEY_REQUEST_ID, objSessionManager.getStringDetail(constant.KEY_REQUEST_ID).trim());
        objHashMap.put(constant.KEY_CAR_ID, objSessionManager.getStringDetail(constant.KEY_CAR_ID).trim());
        objHashMap.put(constant.KEY_REASON, reason.trim());
        // A null description would be stored as a null value in the map.
        objHashMap.put(constant.KEY_COMMENT, description != null ? description.trim() : null);
        LogUtil.e("Request Param callRejectRequestAPI " + objHashMap.toString());
        RetroController.getRetroWS(this).rejectRequest(objHashMap).enqueue(new Callback<StateBean>() {
            @Override
            public void onFailure(Call<StateBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }

            @Override
            public void onResponse(Call<StateBean> call, Response<StateBean> response) {
                objUtils.hideGifProgressDialog();
                if (response != null) {
                    try {
                        // A reply without a body gets the same message as a failed connection.
                        if (response.body() == null) {
                            objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
                            return;
                        }
                        LogUtil.e("<<callRejectRequestAPI>>" + response.body().toString());
                        // Status "1" empties distance covered, hold time, rider id and request id
                        // in the session before closing the screen.
                        if (response.body().responseStatus.equals("1")) {
                            objSessionManager.setStringDetail(constant.KEY_DISTANCE_COVERED, "");
                            objSessionManager.setStringDetail(constant.KEY_HOLD_TIME, "");
                            objSessionManager.setStringDetail(constant.KEY_RIDER_ID, "");
                            objSessionManager.setStringDetail(constant.KEY_REQUEST_ID, "");
                            finish();
                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            objUtils.setAlertMessage(response.body().message, RejectRequestResonActivity.this);
                        } else {
                            // Any other status shows a dialog that cannot be cancelled by back or
                            // an outside touch. Its OK button passes the same body to
                            // checkRequestState.
                            AlertDialog.Builder dialog = new AlertDialog.Builder(
                                    RejectRequestResonActivity.this);
                            dialog.setTitle(R.string.lbl_alert_name);
                            dialog.setCancelable(false);
                            dialog.setMessage(response.body().message);
                            dialog.setPositiveButton(getString(R.string.lbl_ok),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.dismiss();
                                            checkRequestState(response.body());
                                        }
                                    });
                            dialog.show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Four statuses lead to the same steps: stop distance tracking, start MainActivity as the root
     * of a fresh task, and finish. Any other status leaves the user on this screen to choose
     * again. A null status throws inside the try and is caught, with the same result.
     */
    private void checkRequestState(StateBean objStateBean) {
        try {
            String status = objStateBean.responseStatus;
            String message = objStateBean.message;
            if (status.equals(Constant.STATUS_TRIP_REJECTED)) {
                App.getApp().stopDistanceCalculation();
                Intent intent = new Intent(RejectRequestResonActivity.this,
                        MainActivity.class);
                // NEW_TASK combined with CLEAR_TASK removes every activity already in the task, so
                // back from MainActivity cannot return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } else if (status.equals(Constant.STATUS_DRIVER_CANCELLED_THE_TRIP)) {
                App.getApp().stopDistanceCalculation();
                Intent intent = new Intent(RejectRequestResonActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } else if (status.equals(Constant.STATUS_REQUEST_TIME_OUT)) {
                App.getApp().stopDistanceCalculation();
                Intent intent = new Intent(RejectRequestResonActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();

            } else if (status.equals(Constant.STATUS_USER_CANCELLED_THE_TRIP)) {
                App.getApp().stopDistanceCalculation();
                Intent intent = new Intent(RejectRequestResonActivity.this,
                        MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context with the app's locale before any resource lookup, so the strings
        // in onCreate resolve in the chosen language.
        super.attachBaseContext(App.getApp().setLocale(base));
    }

    private void stopServiceCall() {
        // Clears the static updateLocation flag on SocketLocationUpdate.
        SocketLocationUpdate.updateLocation = false;
    }

    @Override
    public boolean stopService(Intent name) {
        // Logs the call and then defers to the platform's stopService.
        LogUtil.e("Location update service call is stopped");
        return super.stopService(name);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Compares each running service's class name with the given class and returns true on the
     * first match. It returns false when no service matches.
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
