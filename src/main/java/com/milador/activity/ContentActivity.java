/*
 * Shows a static page fetched from the server in a WebView, titled from the launching intent's
 * extras. onCreate builds the helpers, then the toolbar and WebView, and then requests the page.
 * getContent sends the organization key, the page id from the "PageId" extra and a fixed user
 * type, then either loads the returned HTML or reacts to a session-ending status. The same request
 * is sent again from retry() with a loading dialog, or without one after a recoverable network
 * failure.
 */
package com.milador.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.milador.R;
import com.milador.bean.StaticPageBean;
import com.milador.callback.RetryCallback;
import com.milador.custom.MyTextView;
import com.milador.retro.RetroController;
import com.milador.util.App;
import com.milador.util.Constant;
import com.milador.util.HttpStatus;
import com.milador.util.LogUtil;
import com.milador.util.SessionManager;
import com.milador.util.Utils;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContentActivity extends AppCompatActivity implements View.OnClickListener, RetryCallback,
        HttpStatus {

    private SessionManager objSessionManager;
    private Utils objUtils;
    private WebView wvContent;
    private Constant constant;


    /**
     * flag chooses whether the loading dialog is shown; the automatic resend after a failure
     * passes false so no second dialog opens. Without a network only the no-network dialog appears
     * and nothing is sent.
     */
    private void getContent(boolean flag) {
        if (objUtils.isNetworkAvailable()) {
            if (flag) {
                objUtils.showGifProgressDialog(getString(R.string.lbl_loading));
            }
            Map<String, String> params = new HashMap<>();
            // The organization key resource wins when it is non-empty; otherwise the key stored in
            // the session is sent.
            if (getResources().getString(R.string.organization_key) != null && getResources().getString(R.string.organization_key).length() > 0) {
                params.put(constant.KEY_USER_ORGANIZATION_KEY, getResources().getString(R.string.organization_key));
            } else {
                params.put(constant.KEY_USER_ORGANIZATION_KEY, objSessionManager.getStringDetail(constant.KEY_ORGANIZATION));
            }
            params.put(constant.KEY_PAGE_ID, getIntent().getStringExtra("PageId"));

            params.put(constant.KEY_USER_TYPE, "2");

            LogUtil.e("Request Param callStaticPageAPI" + params.toString());
            RetroController.getRetroWS(ContentActivity.this).getStaticPages(params).enqueue(new Callback<StaticPageBean>() {
                @Override
                public void onResponse(Call<StaticPageBean> call, Response<StaticPageBean> response) {
                    LogUtil.e("Response Param callStaticPageAPI" + response.body());
                    objUtils.hideGifProgressDialog();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        if (response != null && response.body() != null) {
                            // Status "1" loads the page HTML; "3" or "4" clear the stored login
                            // flag and show the server message as an alert; any other status shows
                            // the message in an OK dialog.
                            if (response.body().responseStatus.equals("1")) {
                                wvContent.loadData((response.body().getStaticPage().getContent()), "text/html", "UTF-8");

                            } else if (response.body().responseStatus.equals("3") || response.body().responseStatus.equals("4")) {
                                objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                                objUtils.setAlertMessage(
                                        response.body().message, ContentActivity.this);

                            } else {
                                objUtils.showOk(response.body().message);
                            }
                        }
                    } else if (response.code() == 401) {
                        objSessionManager.setIntDetail(constant.KEY_LOGIN, 0);
                        objUtils.setAlertMessage(response.message(),
                                ContentActivity.this);
                    }
                }

                @Override
                public void onFailure(Call<StaticPageBean> call, Throwable t) {
                    // When checkCause accepts the throwable the request is resent without a
                    // dialog; otherwise nothing further happens here.
                    if (objUtils.checkCause(t))
                        getContent(false);
                }
            });
        } else {
            objUtils.networkNotAvailableDialog(this);
        }
    }


    private void initControl() {
        wvContent = (WebView) findViewById(R.id.wvContent);
        wvContent.getSettings().setJavaScriptEnabled(true);
    }

    private void setToolbar() {
        Toolbar objToolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(objToolbar);
        MyTextView objTextView = (MyTextView) findViewById(com.streetcar.partner.R.id.tvTitle);
        Bundle objBundle = getIntent().getExtras();
        if (objBundle != null){
            // Concatenating with "" makes a missing title extra show as the text "null".
            objTextView.setText(objBundle.getString(constant.KEY_TITLE) + "");
        }
        ImageView objImageView = (ImageView) findViewById(com.streetcar.partner.R.id.imgLeft);
        objImageView.setImageResource(R.drawable.back_icon);
        objImageView.setOnClickListener(this);
    }

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is replaced by the one setLocale returns, so this activity's resources
        // resolve in that locale.
        super.attachBaseContext(App.getApp().setLocale(base));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slide animation is set after super.onBackPressed() finishes the activity, replacing
        // the default exit transition.
        overridePendingTransition(R.anim.slide_in_right_new, R.anim.slide_out_right_new);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.streetcar.partner.R.id.imgLeft:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spaxi_app_static_page);
        // Constant, Utils and SessionManager must exist before setToolbar and getContent, which
        // both read them.
        constant = new Constant();
        objUtils = new Utils(this);
        objSessionManager = new SessionManager(this);
        setToolbar();
        initControl();
        getContent(true);
    }

    @Override
    public void retry() {
        // Called through RetryCallback; resends the request with the loading dialog shown.
        getContent(true);
    }
}
