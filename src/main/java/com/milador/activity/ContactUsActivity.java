/*
 * Sends a free-text message from the driver to the server and closes the screen when the server
 * accepts it. Tapping submit checks that the text is not blank and calls callContactUsAPI. That
 * method checks the network, posts the trimmed text with the stored organization key and handles
 * the answer. retry from RetryCallback sends the message again with the progress dialog shown.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;

import com.milador.R;
import com.milador.bean.SignupBean;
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
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactUsActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback, HttpStatus {

    /*
    * <h2>ContactUsActivity</h2>
    * <p>
    *     use to send a message about any problem or suggestion the driver has
    * </p>
    * */
    private MyEditText edtContactUs;

    private SessionManager objSessionManager;
    private Constant constant;
    private Utils objUtils;

    /**
     * The network is checked on every call, including failure retries, so a retry with no
     * connection shows the no-network dialog instead of posting.
     */
    private void callContactUsAPI(boolean isShowDialog) {
        objUtils.hideSoftKeyboard(ContactUsActivity.this);
        if (objUtils.isNetworkAvailable()) {
            if (isShowDialog)
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));

            Map<String, String> map = new HashMap<String, String>();
            map.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION).trim());
            map.put(constant.KEY_COMMENT, edtContactUs.getText().toString().trim());

            LogUtil.e("<<Params callContactUsAPI>> " + map.toString());

            RetroController.getRetroWS(ContactUsActivity.this).contactUs(map).enqueue(new Callback<SignupBean>() {
                @Override
                public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                    objUtils.hideGifProgressDialog();
                    // Only HTTP 200 and 401 are handled; any other code just closes the progress
                    // dialog and keeps the typed text.
                    if (response.code() == 200) {
                        if (response != null) {
                            try {
                                LogUtil.e("<<callContactUsAPI>>" + response.body().toString());
                                // Status "1" closes the screen through onBackPressed, so it uses
                                // the same transition as the back icon.
                                if (response.body().responseStatus.equals("1")) {
                                    onBackPressed();
                                } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {

                                    // Statuses "3" and "4" reset the login flag to 0, the same as
                                    // HTTP 401 below.
                                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                    objUtils.setAlertMessage(response.body().message, ContactUsActivity.this);
                                } else {
                                    // Any other status shows the server message and empties the
                                    // field, so the driver must type again before the next submit.
                                    objUtils.showOk(response.body().message, ContactUsActivity.this);
                                    clearData();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(), ContactUsActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<SignupBean> call, Throwable t) {
                    // A failed call is repeated only when checkCause returns true, and the retry
                    // opens no progress dialog.
                    if (objUtils.checkCause(t))
                        callContactUsAPI(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(ContactUsActivity.this);
        }
    }

    private void clearData() {
        edtContactUs.setText("");
    }

    /**
     * Must run before any click or request, because the Utils, Constant and SessionManager fields
     * are created here; onCreate calls it right after setToolbar.
     */
    private void initControl() {
        objUtils = new Utils(ContactUsActivity.this);
        constant = new Constant();
        objSessionManager = new SessionManager(ContactUsActivity.this);

        MyTextView tvSubmit = (MyTextView) findViewById(R.id.tvSubmit);
        tvSubmit.setOnClickListener(this);

        edtContactUs = (MyEditText) findViewById(R.id.edtContactUs);
    }

    /*
   * setToolbar with title
   * */
    private void setToolbar() {
        Toolbar mActionBarToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mActionBarToolbar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        // The title is upper-cased using the device's default locale.
        tvTitle.setText(getResources().getText(R.string.lbl_contact_us).toString().toUpperCase());

        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    /*
    *
    * <p>called when passing control to parent</p>
    * */

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.push_up_in, R.anim.push_down_out);
    }


    /*
    * <h2>setOnClickListener</h2>
    * <p>
    *     click event of the view
    * </p>
    * */

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvSubmit) {
            // The first test catches an empty field and the second a whitespace-only one: "   "
            // has length 3 but trims to 0, so it gets the error and nothing is sent.
            if (edtContactUs.getText().length() > 0 && edtContactUs.getText().toString().trim().length() > 0) {
                callContactUsAPI(true);
            } else {
                edtContactUs.setError(getResources().getString(R.string.lbl_enter_data));
            }
        } else if (id == com.streetcar.partner.R.id.imgLeft) {
            onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_contact_us);
        setToolbar();
        initControl();
    }

    @Override
    public void retry() {
        // A retry shows the progress dialog again, unlike the automatic retry in onFailure.
        callContactUsAPI(true);
    }
}
