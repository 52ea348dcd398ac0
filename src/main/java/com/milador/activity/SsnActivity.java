/*
 * Collects a social security number for a background check. A WebView loads the consent page, and
 * the agree button stays dimmed and disabled until that page finishes loading. Tapping agree
 * checks that the field is not empty, then posts the organization key from the session plus the
 * typed number through the Retrofit service. The server's responseStatus picks which dialog is
 * shown, and every handled status ends on LoginActivity; statuses 3 and 4 and HTTP 401 also clear
 * the stored login flag. Back navigation works only when the launching intent carries a
 * "signupbean" extra.
 */
package com.milador.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milador.R;
import com.milador.bean.SignupBean;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SsnActivity extends AppCompatActivity implements View.OnClickListener, HttpStatus {

    private EditText edtSSN;
    private Utils objUtils;
    private Constant constant;
    private SessionManager objSessionManager;
    private LinearLayout llProgress;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the app's locale so the strings and layouts loaded below
        // resolve in the chosen language.
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ssn);
        constant = new Constant();
        objUtils = new Utils(this);
        objSessionManager = new SessionManager(this);
        llProgress = (LinearLayout) findViewById(com.streetcar.partner.R.id.llProgress);
        setToolbar();
        initControl();
    }

    private void initControl() {
        edtSSN = (EditText) findViewById(R.id.edtSsn);
        final TextView tvAgree = (TextView) findViewById(R.id.tvAgree);
        // Starts disabled and at 40% opacity, and only onPageFinished enables it, so the user
        // cannot agree before the terms have been shown.
        tvAgree.setClickable(false);
        tvAgree.setEnabled(false);
        tvAgree.setAlpha((float) 0.4);
        tvAgree.setOnClickListener(this);

        WebView wvSsn = (WebView) findViewById(R.id.wvSsn);
        wvSsn.getSettings().setJavaScriptEnabled(true);
        String url = String.format(Locale.ENGLISH, Constant.SSN, getResources().getString(R.string.lbl_alert_name));
        wvSsn.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                llProgress.setVisibility(View.GONE);
                tvAgree.setClickable(true);
                tvAgree.setEnabled(true);
                tvAgree.setAlpha((float) 1.0);
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Fires again on every navigation inside the WebView, so following a link disables
                // agree until the new page has loaded as well.
                llProgress.setVisibility(View.VISIBLE);
                tvAgree.setClickable(false);
                tvAgree.setEnabled(false);
                tvAgree.setAlpha((float) 0.4);
                super.onPageStarted(view, url, favicon);
            }
        });
        wvSsn.loadUrl("https://admin.example/site/content/orgname/" + getString(R.string.url_ssn));
    }

    @Override
    public void onBackPressed() {
        // Without the extra the press is swallowed, and the toolbar back icon does nothing either,
        // since onClick routes it here.
        if (getIntent().getSerializableExtra("signupbean") != null) {
            super.onBackPressed();
        }
    }

    // check for valid input fields
    private boolean isValid() {
        // Only an empty string fails: a value of spaces such as "   " has length 3 and passes, and
        // the number's format is not checked.
        boolean isValid = true;
        if (edtSSN.getText().toString().length() <= 0) {
            isValid = false;
            edtSSN.setError(getResources().getString(R.string.lbl_ssn_is_required));
        }
        return isValid;
    }

    private void setToolbar() {
        Toolbar toolBar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolBar);
        MyTextView tvTitle = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.title_background_check));
        ImageView imgLeft = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        imgLeft.setImageResource(R.drawable.back_icon);
        imgLeft.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.streetcar.partner.R.id.imgLeft:
                onBackPressed();
                break;
            case R.id.tvAgree:
                if (isValid()) {
                    submitSSN();
                }
                break;
        }
    }

    // submit SSN
    private void submitSSN() {
        Map<String, String> params = new HashMap<>();
        // The organization comes from SessionManager rather than the screen, and both values are
        // sent as the parameters of the service call.
        params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
        params.put(constant.KEY_SSN, edtSSN.getText().toString());
        // only the keys are logged so the SSN itself never reaches the log
        LogUtil.e("<<PARAMS SSN>> " + params.keySet().toString());
        // The dialog is shown before enqueue and hidden first thing in both callbacks, so each
        // network outcome dismisses it.
        objUtils.showGifProgressDialog(getResources().getString(R.string.lbl_loading));
        RetroController.getRetroWS(this).addSsnNumber(params).enqueue(new Callback<SignupBean>() {
            @Override
            public void onResponse(Call<SignupBean> call, Response<SignupBean> response) {
                objUtils.hideGifProgressDialog();
                // Only HTTP 200 reads the body; codes other than 200 and 401 just hide the
                // progress dialog with no message.
                if (response != null && response.code() == 200) {
                    try {
                        LogUtil.e("<<SSN>> " + response.body());
                        // Response statuses other than 1, 2, 3 and 4 show nothing. A null body or
                        // null responseStatus throws here and lands in the catch below, which only
                        // prints the trace.
                        if (response.body().responseStatus.equals("1")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SsnActivity.this);
                            alertDialog.setTitle(R.string.lbl_alert_name);
                            alertDialog.setMessage(response.body().message);
                            // Non-cancelable, so OK is the only way out, and it replaces this
                            // screen with LoginActivity.
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(SsnActivity.this.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SsnActivity.this, LoginActivity.class);
                                    // CLEAR_TOP removes activities above an existing LoginActivity
                                    // in the task, and finish() drops this one too.
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alertDialog.show();

                        } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                            // Statuses 3 and 4 reset the login flag to 0 before sending the user
                            // to log in again.
                            objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SsnActivity.this);
                            alertDialog.setTitle(R.string.lbl_alert_name);
                            alertDialog.setMessage(response.body().message);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(SsnActivity.this.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SsnActivity.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alertDialog.show();
                        } else if (response.body().responseStatus.equals("2")) {
                            AlertDialog.Builder alertDialog = new AlertDialog.Builder(SsnActivity.this);
                            alertDialog.setTitle(R.string.lbl_alert_name);
                            alertDialog.setMessage(response.body().message);
                            alertDialog.setCancelable(false);
                            alertDialog.setPositiveButton(SsnActivity.this.getString(R.string.lbl_ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Intent i = new Intent(SsnActivity.this, LoginActivity.class);
                                    i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(i);
                                    finish();
                                }
                            });
                            alertDialog.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (response.code() == 401) {
                    // A 401 resets the login flag and shows the HTTP reason phrase through Utils,
                    // but stays on this screen.
                    objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                    objUtils.setAlertMessage(response.message(), SsnActivity.this);
                }
            }

            @Override
            public void onFailure(Call<SignupBean> call, Throwable t) {
                objUtils.hideGifProgressDialog();
                // onFailure covers transport errors such as no connection or a timeout; HTTP error
                // codes arrive in onResponse instead.
                objUtils.showOk(getResources().getString(R.string.lbl_server_cant_be_reached));
            }
        });
    }
}
