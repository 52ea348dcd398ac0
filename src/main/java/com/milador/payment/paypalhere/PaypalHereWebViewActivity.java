/*
 * Shows the mid-tier login page in a WebView and watches each URL load for the redirect that
 * carries OAuth credentials. When it sees one, it stores the credentials for the sandbox or live
 * environment and posts them on the RxBus tag that PaypalHere listens to, then finishes. A
 * progress dialog is shown while each page loads. The back button is ignored, so the user leaves
 * this screen through the login flow.
 */
package com.milador.payment.paypalhere;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.hwangjr.rxbus.RxBus;
import com.paypal.paypalretailsdk.SdkCredential;
import com.milador.R;
import com.milador.util.App;

import java.util.Set;

public class PaypalHereWebViewActivity extends AppCompatActivity {

    private ProgressDialog loader;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(App.getApp().setLocale(newBase));
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paypalhere_webview);
        loader = new ProgressDialog(this);
        loader.setIndeterminate(true);
        loader.setTitle(getString(R.string.app_name));
        loader.setMessage(getString(R.string.please_wait));
        loader.setCancelable(false);
        // If the extras are missing, sandbox defaults to false and live to true, so a bare intent
        // is treated as live.
        startWebView(getIntent().getStringExtra("url"), getIntent().getBooleanExtra("isSandBox", false), getIntent().getBooleanExtra("isLive", true));
    }

    private void startWebView(String url, boolean isSandBox, boolean isLive) {
        WebView webView = (WebView) findViewById(R.id.wvPaypalHere);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.requestFocus(View.FOCUS_DOWN);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                loader.dismiss();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loader.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri url2 = Uri.parse(url);
                Set<String> params = url2.getQueryParameterNames();
                for (String key : params) {
                    String param = url2.getQueryParameter(key);
                }
                // The mid-tier redirects to this scheme with the OAuth credentials as query parameters
                if (url != null && url.startsWith("retailsdksampleapp://oauth?access_token=")
                        && params.contains("access_token")
                        && params.contains("refresh_url")
                        && params.contains("env")) {
                    String accessToken = url2.getQueryParameter("access_token");
                    String refreshUrl = url2.getQueryParameter("refresh_url");
                    String env = url2.getQueryParameter("env");
                    SdkCredential credential = new SdkCredential(env, accessToken);
                    credential.setTokenRefreshCredentials(refreshUrl);
                    // The credentials are saved under the environment PaypalHere asked for, so its
                    // next initializeMerchant finds them and skips this screen. If neither flag is
                    // set, nothing is stored or posted, but the WebView is still hidden.
                    if (isSandBox) {
                        LocalPreferences.storeSandboxMidTierCredentials(PaypalHereWebViewActivity.this, accessToken, refreshUrl, env);
                        sendResult(credential);
                    } else if (isLive) {
                        LocalPreferences.storeLiveMidTierCredentials(PaypalHereWebViewActivity.this, accessToken, refreshUrl, env);
                        sendResult(credential);
                    }
                    webView.setVisibility(View.GONE);
                    return true;
                }
                return false;
            }
        });

        // Loading starts only after the client is set, so even the first redirect goes through the
        // checks above.
        webView.loadUrl(url);
    }

    private void sendResult(SdkCredential credential) {
        // Posts on the tag PaypalHere subscribes to; the credential is delivered only if a
        // PaypalHere instance is still registered, and finish then returns to the calling screen.
        RxBus.get().post("message_paypal_here_result", credential);
        finish();
    }

    /**
     * Left empty so the back button cannot leave the login screen.
     */
    @Override
    public void onBackPressed() {

    }
}
