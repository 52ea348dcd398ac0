/*
 * Fragment that runs one reader connection attempt after a scan. newInstance stores the options
 * and scan callback in static fields and the device details as arguments. onCreateView shows those
 * details and asks the options to connect to the named reader. A status observer, added in onStart
 * and removed in onDestroy, handles the outcome: success reports "done" to the callback and
 * finishes the host activity, and failure tells the host to show the "SCAN_CONNECT_ERROR" screen.
 */
package com.paypal.paypalretailsdk.ui.connection.retryAfterScan;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class ConnectRetryReaderPresenter extends Fragment implements ConnectRetryReaderContract.Presenter {

    private DeviceConnectionActivity mParentActivity;
    private ConnectRetryReaderView mView;
    /**
     * These are static, so the latest newInstance call sets them for every instance, and the error
     * path passes them on to the next screen.
     */
    public static ScanReadersPresenter.ScanCallback mCallback;
    public static CardReaderScanAndDiscoverOptions mOptions;

    private CardReaderScanAndDiscoverOptions.ConnectionStatusObserver onConnectionStatusObserver = new CardReaderScanAndDiscoverOptions.ConnectionStatusObserver() {
        @Override
        public void onConnectionStatus(final RetailSDKException error, final DiscoveredCardReader discoveredCardReader) {
            // The status may arrive off the main thread, and both outcomes touch the activity, so
            // the handling is posted to the UI thread.
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == null){
                        dismissActivity(ConnectRetryReaderContract.Presenter.DismissMode.done);
                    }
                    else {
                        // A new bundle carries only the three device keys, so the error screen can
                        // show the same reader name, description and image.
                        Bundle bundle = new Bundle();
                        bundle.putString("DEVICE_NAME", getArguments().getString("DEVICE_NAME"));
                        bundle.putString("DEVICE_DESCRIPTION", getArguments().getString("DEVICE_DESCRIPTION"));
                        bundle.putString("DEV_IMAGE_ID", getArguments().getString("DEV_IMAGE_ID"));
                        DeviceConnectionActivity.setScanErrorJsInterfaces(mOptions, mCallback);
                        mParentActivity.replacePresenter("SCAN_CONNECT_ERROR",bundle);
                    }
                }
            });

        }
    };

    private void decorateView() {
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        mView.setCardReaderImage(mParentActivity.getDrawableFromText(getArguments().getString("DEV_IMAGE_ID")));
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
    }

    public static ConnectRetryReaderPresenter newInstance(CardReaderScanAndDiscoverOptions options, ScanReadersPresenter.ScanCallback callback,  Bundle bundle) {
        ConnectRetryReaderPresenter fragment = new ConnectRetryReaderPresenter();
        fragment.setArguments(bundle);
        ConnectRetryReaderPresenter.mCallback = callback;
        ConnectRetryReaderPresenter.mOptions = options;
        return fragment;
    }

    @Override
    public void dismissActivity(ConnectRetryReaderContract.Presenter.DismissMode mode) {
        // The callback gets the mode's string, "done" or "cancel", and the activity finishes even
        // when no callback was given.
        if (mCallback != null) {
            mCallback.doAction(mode.toString());
        }
        mParentActivity.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the observer, decorateView and dismissActivity; a host of any other type fails
        // this cast.
        mParentActivity = (DeviceConnectionActivity) activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        mView = new ConnectRetryReaderView(mParentActivity, this);

        decorateView();

        String name = getArguments().getString("DEVICE_NAME");

        // Starts the connection with the DEVICE_NAME argument, the same value shown as the reader
        // id.
        mOptions.connectToCardReader(name);

        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mOptions.removeOnConnectionStatusObserver(onConnectionStatusObserver);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Paired with the removal in onDestroy, so the options stop calling into this fragment
        // once it is destroyed.
        mOptions.addOnConnectionStatusObserver(onConnectionStatusObserver);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

}
