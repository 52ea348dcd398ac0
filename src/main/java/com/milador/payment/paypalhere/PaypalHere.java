/*
 * Runs a card payment through the PayPal Retail SDK. processPayment stores the transaction,
 * registers this instance on RxBus, shows the shared loader, then initializes the SDK and the
 * merchant. initializeMerchant uses credentials stored for sandbox or live, chosen by a resource
 * flag; if any is missing it opens PaypalHereWebViewActivity, whose posted credential comes back
 * through processPaypalHereResult. Both paths reach processMerchant, whose SDK callback
 * merchantReady either opens ReaderConnectionActivity with the transaction or shows a failure
 * alert. The Context must be an Activity, because it is cast to one for the SDK and the UI thread.
 */
package com.milador.payment.paypalhere;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.paypal.paypalretailsdk.AppInfo;
import com.paypal.paypalretailsdk.Merchant;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.SdkCredential;
import com.milador.R;
import com.milador.payment.PaymentProcessor;
import com.milador.payment.Transaction;

public class PaypalHere implements PaymentProcessor {

    /**
     * The base URL can be overridden by the milador.midtier.url system property; the path selects
     * the live or sandbox mid-tier and asks for the token on the query string.
     */
    private final String MID_TIER_URL_FOR_LIVE = System.getProperty("milador.midtier.url", "https://pph-retail-sdk-sample.herokuapp.com") + "/toPayPal/live?returnTokenOnQueryString=true";
    private final String MID_TIER_URL_FOR_SANDBOX = System.getProperty("milador.midtier.url", "https://pph-retail-sdk-sample.herokuapp.com") + "/toPayPal/sandbox?returnTokenOnQueryString=true";
    private Context context;
    /**
     * Set by processPayment and read later by scanCards, so it must be set before the merchant
     * callback fires.
     */
    private Transaction transaction;
    /**
     * One dialog shared by all steps: it is shown at start and on a bus result, and dismissed
     * before the web view opens, on merchant success or error, or when merchant initialization
     * throws.
     */
    private ProgressDialog loader;

    public PaypalHere(Context context) {
        this.context = context;

        loader = new ProgressDialog(context);
        loader.setIndeterminate(true);
        loader.setCancelable(false);
        loader.setTitle(context.getString(R.string.app_name));
        loader.setMessage(context.getString(R.string.please_wait));
    }

    /**
     * Receives the credential that PaypalHereWebViewActivity posts on this tag; it only arrives
     * while this instance is registered, from processPayment until a successful merchantReady.
     */
    @Subscribe(tags = @Tag("message_paypal_here_result"))
    public void processPaypalHereResult(SdkCredential credential) {
        loader.show();
        processMerchant(credential);
    }

    @Override
    public void processPayment(Transaction transaction) {
        this.transaction = transaction;

        // Re-register so this instance receives the credential result from the web view; each
        // payment needs it, since merchantReady unregisters this instance.
        try {
            RxBus.get().unregister(this);
            RxBus.get().register(this);
        } catch (Exception e) {
            RxBus.get().register(this);
        }

        loader.show();
        // The SDK is initialized before the merchant; failures in initializeSdk are only printed,
        // so initializeMerchant still runs.
        initializeSdk();
        initializeMerchant();
    }

    private void initializeMerchant() {
        SdkCredential credential;
        String accessToken;
        // The resource flag picks the sandbox or live set of stored credentials and the matching
        // mid-tier URL; the two branches differ only in these.
        if (context.getResources().getBoolean(R.bool.is_paypal_here_in_sandbox_environment)) {
            accessToken = LocalPreferences.getSandboxMidtierAccessToken(context);
            String refreshUrl = LocalPreferences.getSandboxMidtierRefreshUrl(context);
            String env = LocalPreferences.getSandboxMidtierEnv(context);
            // If any of the three values is missing, the user is sent to the web login, and the
            // result returns later via processPaypalHereResult.
            if (accessToken == null || refreshUrl == null || env == null) {
                startWebView(MID_TIER_URL_FOR_SANDBOX);
                return;
            } else {
                credential = new SdkCredential(env, accessToken);
                credential.setTokenRefreshCredentials(refreshUrl);
                processMerchant(credential);
            }
        } else {
            accessToken = LocalPreferences.getLiveMidtierAccessToken(context);
            String refreshUrl = LocalPreferences.getLiveMidtierRefreshUrl(context);
            String env = LocalPreferences.getLiveMidtierEnv(context);
            if (accessToken == null || refreshUrl == null || env == null) {
                startWebView(MID_TIER_URL_FOR_LIVE);
                return;
            } else {
                credential = new SdkCredential(env, accessToken);
                credential.setTokenRefreshCredentials(refreshUrl);
                processMerchant(credential);
            }
        }
    }

    /**
     * Hands the credential to the SDK; the result is reported through merchantInitialized, which
     * forwards it to merchantReady.
     */
    private void processMerchant(SdkCredential credential) {
        try {
            // Exceptions are printed and the loader is dismissed; merchantReady is then not reached.
            RetailSDK.initializeMerchant(credential, new RetailSDK.e() {
                @Override
                public void merchantInitialized(RetailSDKException e, Merchant merchant) {
                    merchantReady(e, merchant);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loader.dismiss();
        }
    }

    private void initializeSdk() {
        try {
            AppInfo appInfo = new AppInfo(context.getString(R.string.paypal_here_app_name), "1.0", "01");
            RetailSDK.a callBack = new RetailSDK.a() {
                @Override
                public Activity getCurrentActivity() {
                    // This cast throws unless the Context passed to the constructor is an
                    // Activity.
                    return (Activity) context;
                }

                @Override
                public boolean getIsTabletMode() {
                    return false;
                }
            };
            RetailSDK.initialize(context, callBack, appInfo);
        } catch (RetailSDKException e) {
            e.printStackTrace();
        }
    }

    /**
     * On success it runs on the UI thread, unregisters from the bus so later posts are ignored,
     * dismisses the loader and opens the reader screen. On error it dismisses the loader and shows
     * a non-cancelable alert whose only button closes it, and this instance stays registered.
     */
    private void merchantReady(RetailSDKException e, final Merchant merchant) {
        if (e == null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    merchant.a("PPHSDK_SampleApp_Android");
                    RxBus.get().unregister(PaypalHere.this);
                    loader.dismiss();
                    scanCards();
                }
            });
        } else {
            loader.dismiss();
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
            alertDialog.setTitle("Failed");
            alertDialog.setCancelable(false);
            alertDialog.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
        }
    }

    private void scanCards() {
        Intent intent = new Intent(context, ReaderConnectionActivity.class);
        // With CLEAR_TOP, if ReaderConnectionActivity is already in the task, the activities above
        // it are cleared instead of stacking another copy.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Transaction is Parcelable, which lets it be passed as an extra.
        intent.putExtra("transaction", transaction);
        context.startActivity(intent);
    }

    /**
     * The loader is dismissed because the web activity shows its own; isSandBox and isLive come
     * from the same flag, so they are always opposites here.
     */
    private void startWebView(String url) {
        loader.dismiss();
        Intent intent = new Intent(context, PaypalHereWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isSandBox", context.getResources().getBoolean(R.bool.is_paypal_here_in_sandbox_environment));
        intent.putExtra("isLive", !context.getResources().getBoolean(R.bool.is_paypal_here_in_sandbox_environment));
        context.startActivity(intent);
    }
}
