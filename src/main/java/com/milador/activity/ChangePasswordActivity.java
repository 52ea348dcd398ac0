/*
 * Lets a signed-in driver replace the current password with a new one. A tap on the submit text
 * first validates the three fields with isValidPassword, then calls callGoOfflineAPI with status 2
 * and isFromFirst true. Only when that request answers responseStatus "1" does
 * callChangePasswordAPI send the current and new password. A successful change clears the session
 * and restarts at LoginActivity with a cleared task, while other answers show the server message
 * and call callGoOfflineAPI again with status 1. The Utils, SessionManager and Constant fields are
 * created in initControl and are used by every other method, so initControl must run first.
 */
package com.milador.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.milador.R;
import com.milador.bean.DriverDetailBean;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePasswordActivity extends AppCompatActivity implements View.OnClickListener, View.OnFocusChangeListener, HttpStatus {


    /*
    * <h>change password</h>
    * <p>
    *     in this class 3 field will display to change
    *     your current password to new password
    *
    * </p>
    * */
    private CheckBox cbShowPassword;
    /**
     * The three inputs. All checks and the request body use their text after trim(), so leading or
     * trailing spaces never count toward the six-character minimum.
     */
    private EditText edtCurrentPassword, edtNewPassword, edtRetypePassword;

    /**
     * Read for the organization key and driver id sent with each request, and written to reset the
     * login flag to 0 on status "3", "4" or HTTP 401.
     */
    private SessionManager objSessionManager;
    private Utils objUtils;
    private Constant constant;


    /**
     * Posts the trimmed current and new password with the stored organization key. It is called
     * only from a successful callGoOfflineAPI that has isFromFirst set, or from its own failure
     * retry, where isProgressDialog is false so no second progress dialog opens.
     */
    private void callChangePasswordAPI(boolean isProgressDialog) {
        objUtils.hideSoftKeyboard(ChangePasswordActivity.this);
        if (isProgressDialog)
            objUtils.showGifProgressDialog(getString(R.string.lbl_loading));

        Map<String, String> param = new HashMap<String, String>();
        param.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        param.put(constant.KEY_CURRENT_PASSWORD, edtCurrentPassword.getText().toString().trim());
        param.put(constant.KEY_NEW_PASSWORD, edtNewPassword.getText().toString().trim());
        // only the keys are logged, the values hold the passwords
        LogUtil.e("Request Param callChangePasswordAPI " + param.keySet().toString());

        // The request runs asynchronously, and Retrofit on Android delivers these callbacks on the
        // main thread, so they can change views and start activities directly.
        RetroController.getRetroWS(ChangePasswordActivity.this).changePassword(param).enqueue(new Callback<SignupBean>() {
            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();

                // Only HTTP 200 and 401 are handled; any other code just closes the progress
                // dialog and leaves the fields as they are.
                if (response.code() == 200) {
                    if (response != null) {
                        // Any exception while reading the body or its status is caught and
                        // printed, so the screen stays open without a message.
                        try {
                            LogUtil.e("<<callChangePasswordAPI>>" + response.body().toString());
                            // Status "1" means the password changed; the driver has to sign in
                            // again with the new one.
                            if (response.body().responseStatus.equals("1")) {

                                Intent loginActivity = new Intent(ChangePasswordActivity.this, LoginActivity.class);
                                // These flags clear the whole task, so Back from the login screen
                                // cannot return to this or any earlier signed-in screen.
                                loginActivity.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK
                                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                // The session is cleared before the login screen starts, so it
                                // opens signed out.
                                objUtils.clearSession();
                                startActivity(loginActivity);
                                finish();
                                overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);

                            } else if (response.body().responseStatus.equals("3")||response.body().responseStatus.equals("4")) {

                                // Statuses "3" and "4" are handled like HTTP 401: the login flag
                                // drops to 0 before the server message is shown through
                                // setAlertMessage.
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, ChangePasswordActivity.this);
                            } else {
                                // Any other status shows the server message and sends
                                // callGoOfflineAPI with status 1 and isFromFirst false. Its
                                // success therefore does not call back into this method, so the
                                // two cannot loop.
                                objUtils.showOk(response.body().message, ChangePasswordActivity.this);
                                callGoOfflineAPI(1, false,true);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), ChangePasswordActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                // A failed call is repeated only when checkCause returns true; the retry passes
                // false so it does not open another progress dialog.
                if (objUtils.checkCause(t))
                    callChangePasswordAPI(false);
            }
        });
    }


    /**
     * Posts the organization key, the stored driver id and the given status. isFromFirst decides
     * whether a success chains into callChangePasswordAPI: onClick passes status 2 with true, and
     * the non-success branch of callChangePasswordAPI passes status 1 with false.
     */
    private void callGoOfflineAPI(final int status, final boolean isFromFirst, final boolean isProgressDialog) {

        if (isProgressDialog)
            objUtils.showGifProgressDialog((String) getText(R.string.lbl_loading));

        Map<String, String> param = new HashMap<>();
        param.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
        param.put(constant.KEY_DRIVER_USER_ID, objSessionManager.getStringDetail(constant.KEY_DRIVER_ID).trim());
        // The status is sent as its decimal text, so 2 becomes "2".
        param.put(constant.KEY_STATUS, status + "");

        LogUtil.e("Request Param callGoOfflineAPI" + param.toString());

        RetroController.getRetroWS(ChangePasswordActivity.this).goOffline(param).enqueue(new Callback<DriverDetailBean>() {
            @Override
            public void onResponse(Call<DriverDetailBean> call, Response<DriverDetailBean> response) {
                objUtils.hideGifProgressDialog();

                if (response.code() == 200) {
                    if (response != null) {
                        try {
                            LogUtil.e("<<callGo Offline & Online API>>" + response.body().toString());
                            if (response.body().responseStatus.equals("1")) {
                                // Only the submit path has isFromFirst true. The progress dialog
                                // was closed above, and callChangePasswordAPI(true) opens a new
                                // one for the second request.
                                if (isFromFirst)
                                    callChangePasswordAPI(true);
                            } else if (response.body().responseStatus.equals("3")||response.body().responseStatus.equals("4")) {

                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(response.body().message, ChangePasswordActivity.this);
                            } else {
                                objUtils.showOk(response.body().message, ChangePasswordActivity.this);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else if (response.code() == 401) {
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), ChangePasswordActivity.this);
                }
            }

            @Override
            public void onFailure(Call<DriverDetailBean> call, Throwable t) {
                // The retry keeps the same status and isFromFirst, so a retried first call still
                // chains into the password change.
                if (objUtils.checkCause(t))
                    callGoOfflineAPI(status, isFromFirst, false);
            }
        });
    }


    /**
     * Must run after setContentView, since every view here is looked up in that layout.
     */
    private void initControl() {
        constant = new Constant();
        objUtils = new Utils(this);
        objSessionManager = new SessionManager(this);

        setToolbar();

        MyTextView tvChangePassword = (MyTextView) findViewById(R.id.tvChangePassword);
        tvChangePassword.setOnClickListener(this);

        edtCurrentPassword = (EditText) findViewById(R.id.edtCurrentPassword);
        edtCurrentPassword.setOnFocusChangeListener(this);
        edtNewPassword = (EditText) findViewById(R.id.edtNewPassword);
        edtNewPassword.setOnFocusChangeListener(this);
        edtRetypePassword = (EditText) findViewById(R.id.edtRetypePassword);
        edtRetypePassword.setOnFocusChangeListener(this);

        cbShowPassword = (CheckBox) findViewById(R.id.cbShowPassword);
        // The show-password box switches all three fields together between plain and masked text.
        cbShowPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // A null transformation shows the characters as typed, while
                    // PasswordTransformationMethod masks them. Each setSelection puts the cursor
                    // back at the end of the text after the transformation is swapped.
                    edtCurrentPassword.setTransformationMethod(null);
                    edtCurrentPassword.setSelection(edtCurrentPassword.getText().length());
                    edtNewPassword.setTransformationMethod(null);
                    edtNewPassword.setSelection(edtNewPassword.getText().length());
                    edtRetypePassword.setTransformationMethod(null);
                } else {
                    edtCurrentPassword.setTransformationMethod(new PasswordTransformationMethod());
                    edtCurrentPassword.setSelection(edtCurrentPassword.getText().length());
                    edtNewPassword.setTransformationMethod(new PasswordTransformationMethod());
                    edtNewPassword.setSelection(edtNewPassword.getText().length());
                    edtRetypePassword.setTransformationMethod(new PasswordTransformationMethod());

                }
                // The retype field's cursor is moved here once, for both the checked and the
                // unchecked branch.
                edtRetypePassword.setSelection(edtRetypePassword.getText().length());
            }
        });
    }

    /**
     * Checks all three fields, sets an error on each one that fails and returns false if any
     * fails. isFocusAttach records whether focus has already moved, so only the first failing
     * field in check order takes focus; onClick passes false. Example: current "abc", new
     * "abcdef", retype "abcdeg": current gets the length error and focus, retype gets the mismatch
     * error, and the result is false.
     */
    private boolean isValidPassword(Boolean isFocusAttach) {
        boolean isValid = true;

        // Each field follows the same rule: empty after trim gets its required message, 1 to 5
        // characters get the length message, and 6 or more pass.
        if (edtCurrentPassword.getText().toString().trim().length() > 0) {
            if (edtCurrentPassword.getText().toString().trim().length() < 6) {
                edtCurrentPassword.setError(getString(R.string.error_pass_length));
                if (!isFocusAttach) {
                    edtCurrentPassword.requestFocus();
                    isFocusAttach = true;
                }
                isValid = false;
            }
        } else {
            edtCurrentPassword.setError(getString(R.string.lbl_current_password_is_required));
            if (!isFocusAttach) {
                edtCurrentPassword.requestFocus();
                isFocusAttach = true;
            }
            isValid = false;
        }

        if (edtNewPassword.getText().toString().trim().length() > 0) {
            if (edtNewPassword.getText().toString().trim().length() < 6) {
                edtNewPassword.setError(getString(R.string.error_pass_length));
                if (!isFocusAttach) {
                    edtNewPassword.requestFocus();
                    isFocusAttach = true;
                }
                isValid = false;
            }

        } else {
            edtNewPassword.setError(getString(R.string.lbl_new_password_is_required));
            if (!isFocusAttach) {
                edtNewPassword.requestFocus();
                isFocusAttach = true;
            }
            isValid = false;
        }
        LogUtil.e("password length"+edtRetypePassword.getText().toString().trim().length());
        if (edtRetypePassword.getText().toString().trim().length() > 0) {
            if (edtRetypePassword.getText().toString().trim().length() < 6) {
                edtRetypePassword.setError(getString(R.string.error_pass_length));
                if (!isFocusAttach) {
                    edtRetypePassword.requestFocus();
                    isFocusAttach = true;
                }
                isValid = false;
            }

        } else {
            edtRetypePassword.setError(getString(R.string.lbl_confirm_password_is_required));
            if (!isFocusAttach) {
                edtRetypePassword.requestFocus();
                isFocusAttach = true;
            }
            isValid = false;
        }

        // This runs even when the checks above failed. setError on the retype field replaces any
        // message already on it, so with new "abcdef" and retype "abc" the field ends up showing
        // the mismatch message rather than the length one.
        if (!edtNewPassword.getText().toString().trim().equals(edtRetypePassword.getText().toString().trim())) {
            edtRetypePassword.setError(getString(R.string.error_pass_mismatch));
            edtRetypePassword.setSelection(edtRetypePassword.getText().length());
            if (!isFocusAttach) {
                edtRetypePassword.requestFocus();
                isFocusAttach = true;
            }
            isValid = false;
        }

        // Rejects a new password equal to the current one. The two length guards stop two empty
        // fields from matching here, and this message replaces any length error already set on the
        // current field.
        if (edtCurrentPassword.getText().toString().trim().equals(edtNewPassword.getText().toString().trim()) && edtCurrentPassword.getText().toString().trim().length() > 0 && edtNewPassword.getText().toString().trim().length() > 0) {
            edtCurrentPassword.setError(getString(R.string.error_recent));
            if (!isFocusAttach) {
                edtCurrentPassword.requestFocus();
                isFocusAttach = true;
            }
            isValid = false;
        }
        return isValid;
    }


    /*
    * <h2>Tool bar</h2>
    * <p>
    *     tool bar show in the activity
    * </p>
    * */

    private void setToolbar() {
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mActionBarToolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getText(R.string.lbl_change_password));

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        // The back icon goes to onClick, which calls onBackPressed.
        imgLeft.setOnClickListener(this);

    }

    @Override
    public void onBackPressed() {
        // The activity finishes first; then the keyboard is hidden and the push animation replaces
        // the default exit transition.
        super.onBackPressed();

        objUtils.hideSoftKeyboard(ChangePasswordActivity.this);
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }


    /*
    * <h2>setOnClickListener</h2>
    * <p>
    *     click event of the view
    * </p>
    * */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tvChangePassword) {
            // The network is checked only after validation passes. Submit always starts with
            // callGoOfflineAPI and never calls the password change directly.
            if (isValidPassword(false)) {
                if (objUtils.isNetworkAvailable())
                    callGoOfflineAPI(2, true, true);
                else
                    objUtils.networkNotAvailableDialog(ChangePasswordActivity.this);
            }
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }


    /*
    * Request Focus in on edittext
    * */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_change_password);

        initControl();

        // The Handler is created on the main thread, so after 510 ms the runnable focuses the
        // current password field and opens the keyboard there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        edtCurrentPassword.requestFocus();
                        objUtils.showKeyBord(edtCurrentPassword);
                    }
                });
            }
        }, 510);

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // An error is set only when a non-empty field loses focus with fewer than 6 trimmed
        // characters. Empty fields are left for isValidPassword on submit, and gaining focus
        // neither sets nor clears an error.
        switch (v.getId()) {
            case R.id.edtCurrentPassword:

                if (edtCurrentPassword.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtCurrentPassword.getText().toString().trim().length() < 6) {
                            edtCurrentPassword.setError(getString(R.string.error_pass_length));
                        }
                    }
                }
                break;

            case R.id.edtNewPassword:

                if (edtNewPassword.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtNewPassword.getText().toString().trim().length() < 6) {
                            edtNewPassword.setError(getString(R.string.error_pass_length));
                        }
                    }
                }
                break;

            case R.id.edtRetypePassword:

                if (edtRetypePassword.getText().toString().trim().length() > 0) {
                    if (!hasFocus) {
                        if (edtRetypePassword.getText().toString().trim().length() < 6) {
                            edtRetypePassword.setError(getString(R.string.error_pass_length));
                        }
                    }
                }

                break;
        }
    }
}
