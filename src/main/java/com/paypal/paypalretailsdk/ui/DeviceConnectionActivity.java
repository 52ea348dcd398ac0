/*
 * Hosts the reader scan and connect screens as fragments in one container and swaps them on
 * request. Callers store options and callbacks in static fields through the set...JsInterfaces
 * methods before the activity starts, and each presenter is built from those fields. onStart opens
 * the first presenter named by the starting intent, replacePresenter moves between screens, and
 * onDestroy clears the connect and scan fields.
 */
package com.paypal.paypalretailsdk.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.res.ResourcesCompat;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;
import com.paypal.paypalretailsdk.ui.connection.retryAfterScan.ConnectRetryReaderPresenter;
import com.paypal.paypalretailsdk.ui.errors.connect.ConnectErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.connectafterscan.ScanConnectErrorPresenter;
import com.paypal.paypalretailsdk.ui.errors.scan.ScanErrorPresenter;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class DeviceConnectionActivity extends FragmentActivity implements DeviceConnectionView {

    private static final String LOG_TAG = "DeviceConnectionActivity";
    /**
     * These fields are static, so values set before launch reach every instance and outlive
     * recreation of the activity until cleanUp or a setter replaces them.
     */
    private static CardReaderScanAndDiscoverOptions mScanReaderAttributesObj;
    private static DeviceConnectorOptions mCardReaderAttributesObj;
    private static ConnectReaderPresenter.Callback mConnectCallBack;
    private static ScanReadersPresenter.ScanCallback mScanCallBack;
    /**
     * The scan-error pair feeds the no-device, retry and scan-connect-error presenters and is kept
     * apart from the plain scan pair.
     */
    private static ScanReadersPresenter.ScanCallback mScanErrorCallBack;
    private static CardReaderScanAndDiscoverOptions mScanErrorAttributesObj;

    /**
     * Stores the options and callback used by the connect presenters.
     */
    public static void setConnectJsInterfaces(DeviceConnectorOptions cardReaderAttrObj, ConnectReaderPresenter.Callback connectCallBack) {
        mCardReaderAttributesObj = cardReaderAttrObj;
        mConnectCallBack = connectCallBack;
    }

    /**
     * Stores the options and callback used by the scan error, retry and scan-connect-error
     * presenters built in replacePresenter.
     */
    public static void setScanErrorJsInterfaces(CardReaderScanAndDiscoverOptions scanReaderAttributesObj, ScanReadersPresenter.ScanCallback scanCallBack) {
        mScanErrorAttributesObj = scanReaderAttributesObj;
        mScanErrorCallBack = scanCallBack;
    }

    public static void setScanJsInterfaces(CardReaderScanAndDiscoverOptions scanReaderAttributesObj, ScanReadersPresenter.ScanCallback scanCallBack) {
        mScanReaderAttributesObj = scanReaderAttributesObj;
        mScanCallBack = scanCallBack;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain fragment_container, the slot every presenter fragment is placed
        // in.
        setContentView(R.layout.retail_sdk_activity_transparent);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // This runs on every start, but a presenter is opened from the intent only while the
        // container holds no fragment yet.
        if (getSupportFragmentManager().findFragmentById(R.id.fragment_container) == null) {
            attachPresenter(getIntent());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared fields on every destroy, including one caused by recreation, so later
        // presenters see null connect and scan options unless the setters run again.
        cleanUp();
    }

    public void attachPresenter(Intent startingIntent) {
        // The intent must carry this extra: a missing one gives null, and switching on a null
        // String throws NullPointerException.
        String presenterTag = startingIntent.getStringExtra("PRESENTER_TO_OPEN");
        if(isFinishing()) {
            return;
        }
        // An unknown tag attaches nothing. CONNECT_READER adds its fragment, while SCAN replaces
        // whatever the container holds.
        switch (presenterTag) {
            case "CONNECT_READER":
                // Logs the connection prompt to the tracking router before the screen is shown.
                RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_CONNECTION_ASK), null);
                ConnectReaderPresenter connectReaderPresenter = ConnectReaderPresenter.newInstance(mCardReaderAttributesObj, mConnectCallBack, null);
                FragmentNavigator.addFragment(getSupportFragmentManager(), connectReaderPresenter);
                break;
            case "SCAN":
                ScanReadersPresenter scanReadersPresenter = ScanReadersPresenter.newInstance(mScanReaderAttributesObj, mScanCallBack);
                FragmentNavigator.replaceFragment(getSupportFragmentManager(), scanReadersPresenter);
                break;
        }
    }

    @Override
    public void replacePresenter(String presenterTag, Bundle datapayload) {
        if(isFinishing()) {
            return;
        }
        Fragment finalPresenter = null;
        switch (presenterTag) {
            case "CONNECT_READER":
                // CONNECT_READER with a payload adds a new fragment on top of the current one
                // instead of replacing it. Without a payload nothing changes, and both paths
                // return before the replace step.
                if(datapayload != null) {
                    ConnectReaderPresenter connectReaderPresenter = ConnectReaderPresenter.newInstance(mCardReaderAttributesObj, mConnectCallBack, datapayload);
                    FragmentNavigator.addFragment(getSupportFragmentManager(), connectReaderPresenter);
                }
                return;
            case "CONNECTION_ERROR":
                finalPresenter = ConnectErrorPresenter.newInstance(mCardReaderAttributesObj, mConnectCallBack, datapayload);
                break;
            case "SCAN":
                finalPresenter = ScanReadersPresenter.newInstance(mScanReaderAttributesObj, mScanCallBack);
                break;
            case "SCAN_NO_DEVICE_FOUND":
                finalPresenter = ScanErrorPresenter.newInstance(mScanErrorAttributesObj, mScanErrorCallBack);
                break;
            case "SCAN_RETRY_CONNECTION_AFTER_ERROR":
                finalPresenter = ConnectRetryReaderPresenter.newInstance(mScanErrorAttributesObj, mScanErrorCallBack, datapayload);
                break;
            case "SCAN_CONNECT_ERROR":
                finalPresenter = ScanConnectErrorPresenter.newInstance(mScanErrorAttributesObj, mScanErrorCallBack, datapayload);
                break;
        }
        FragmentNavigator.replaceFragment(getSupportFragmentManager(), finalPresenter);
    }


    /**
     * Both helpers skip a null presenter and commit with commitAllowingStateLoss. That call does
     * not throw after the activity's state has been saved, but the change can be lost if that
     * state is later restored.
     */
    static class FragmentNavigator {

        public static void addFragment(FragmentManager fragmentManager, Fragment presenter) {
            if(presenter != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // add keeps existing fragments in the container, so each call stacks another one.
                fragmentTransaction.add(R.id.fragment_container, presenter);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }

        public static void replaceFragment(FragmentManager fragmentManager, Fragment presenter) {
            if(presenter != null) {
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // replace removes every fragment in the container before adding this one.
                fragmentTransaction.replace(R.id.fragment_container, presenter);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Clears the stored connect and scan options and callbacks.
     */
    @Override
    public void cleanUp() {
        mCardReaderAttributesObj = null;
        mScanReaderAttributesObj = null;
        mConnectCallBack = null;
        mScanCallBack = null;
    }

    /**
     * Retrieve drawable based on txt provided
     */
    @Override
    public Drawable getDrawableFromText(String imageTxt) {
        Resources res = getResources();
        Drawable drawable;
        String packName = getPackageName();

        // getIdentifier looks up the name under the drawable type in this app's package and
        // returns 0 when no such resource exists; getDrawable then throws
        // Resources.NotFoundException for that 0 id.
        int drawableKey = res.getIdentifier(imageTxt, "drawable", packName);
        drawable = ResourcesCompat.getDrawable(res, drawableKey, null);

        return drawable;
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onBackPressed() {
        // Back navigation is ignored while this activity is shown
    }
}
