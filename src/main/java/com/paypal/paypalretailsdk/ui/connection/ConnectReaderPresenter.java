/*
 * A support Fragment that acts as the presenter for ConnectReaderView. newInstance stores the
 * options and callback in static fields shared by every instance, and stores the bundle as
 * fragment arguments. onAttach keeps the host activity, onCreateView builds the view, and onResume
 * fills the view according to the arguments. Connection results arrive through an observer and are
 * posted to the UI thread. Success closes the host with done; failure swaps in the
 * CONNECTION_ERROR presenter with the reader details.
 */
package com.paypal.paypalretailsdk.ui.connection;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.res.ResourcesCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.PaymentDevice;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;

public class ConnectReaderPresenter extends Fragment implements ConnectReaderContract.Presenter {

    /**
     * Static, so each newInstance call replaces the callback for every instance; dismissActivity
     * skips it when null.
     */
    public static Callback mCallback;
    public static DeviceConnectorOptions mOptions;
    private Context mContext;
    private DeviceConnectionActivity mParentActivity;
    private ConnectReaderView mView;
    /**
     * Results are posted with runOnUiThread before any view is touched. The observer is added in
     * attemptConnectionToLastKnownDevice and removed in onDestroy.
     */
    private DeviceConnectorOptions.OnConnectionResultObserver onConnectionResultObserver = new DeviceConnectorOptions.OnConnectionResultObserver() {
        @Override
        public void onConnectionResult(final RetailSDKException error, PaymentDevice device) {
            mParentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (error == null) {
                        mView.setupViewForSuccessfulConnection();
                    } else {
                        // The keys here match those read in decorateViewAfterSuccessfulConnection,
                        // so the next presenter gets the reader id, description and image resource
                        // name.
                        Bundle extras = new Bundle();
                        extras.putString("DEVICE_NAME", mOptions.getReaderId());
                        extras.putString("DEVICE_DESCRIPTION", mOptions.getReaderDescription());
                        extras.putString("DEV_IMAGE_ID", mOptions.getReaderImgId());
                        mParentActivity.replacePresenter("CONNECTION_ERROR", extras);
                    }

                }
            });
        }
    };

    private void decorateView() {
        mView.setCardReaderImage(getDrawableFromName(mOptions.getReaderImgId()));
        mView.setCardReaderId(mOptions.getReaderId());
        mView.setCardReaderName(mOptions.getReaderDescription());
    }

    /**
     * Takes reader details from the fragment arguments, not mOptions; onResume checks that the
     * arguments are non-null before calling this. The final call makes the view dismiss with done.
     */
    private void decorateViewAfterSuccessfulConnection() {
        mView.setCardReaderName(getArguments().getString("DEVICE_DESCRIPTION"));
        mView.setCardReaderId(getArguments().getString("DEVICE_NAME"));
        mView.setCardReaderImage(getDrawableFromName(getArguments().getString("DEV_IMAGE_ID")));
        mView.setupViewForSuccessfulConnection();
    }

    /**
     * Fills in the reader details, starts connecting, then swaps the buttons for the progress
     * indicator.
     */
    private void decorateViewForAutoConnect() {
        decorateView();
        attemptConnectionToLastKnownDevice();
        mView.showProgress();
    }

    /**
     * Resolves a drawable by resource name in the host package. An unknown name gives identifier
     * 0, for which getDrawable throws Resources.NotFoundException.
     */
    private Drawable getDrawableFromName(String name) {
        Resources resources = getResources();
        int imgId = resources.getIdentifier(name, "drawable", mContext.getPackageName());
        return ResourcesCompat.getDrawable(resources, imgId, null);
    }

    /**
     * args may be null; onResume then only fills in the reader details and waits for a button
     * press.
     */
    public static ConnectReaderPresenter newInstance(DeviceConnectorOptions options, Callback callback, Bundle args) {
        ConnectReaderPresenter presenter = new ConnectReaderPresenter();
        presenter.setArguments(args);
        mCallback = callback;
        mOptions = options;

        return presenter;
    }

    @Override
    public void attemptConnectionToLastKnownDevice() {
        // The observer is registered before connectToLastReader runs, so the result reaches
        // onConnectionResult.
        mOptions.addOnConnectionResultObserver(onConnectionResultObserver);
        mOptions.connectToLastReader();
    }

    @Override
    public void dismissActivity(ConnectReaderContract.Presenter.DismissMode dismissMode) {
        // The callback gets "cancel", "done" or "scan", and the host finishes whether or not a
        // callback is set.
        if (mCallback != null){
            mCallback.doAction(dismissMode.toString());
        }

        mParentActivity.finish();
    }

    @Override
    public void goToScannerView() {
        mParentActivity.replacePresenter("SCAN", null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException unless the host is a DeviceConnectionActivity. The
        // observer, dismissActivity and goToScannerView all depend on it.
        mParentActivity = (DeviceConnectionActivity) activity;
        mContext = activity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The view gets the host activity as its context and this fragment as its presenter.
        mView = new ConnectReaderView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onDestroy() {
        // The static options may never have been set, hence the null check.
        if(mOptions !=null) {
            mOptions.removeOnConnectionResultObserver(onConnectionResultObserver);
        }
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Without options there is no reader to show or connect to, so the host closes with
        // cancel.
        if(mOptions ==null) {
            dismissActivity(ConnectReaderContract.Presenter.DismissMode.cancel);
            return;
        }

        // This runs on every resume. CONNECTED true closes the host with done. CONNECTION_ACTION
        // "ACTION_CONNECT" starts a new attempt each time. Arguments with neither leave the view
        // as built, without reader details.
        if (getArguments() != null) {
            if (getArguments().getBoolean("CONNECTED")) {
                decorateViewAfterSuccessfulConnection();
            } else if ("ACTION_CONNECT".equals(getArguments().getString("CONNECTION_ACTION"))) {
                decorateViewForAutoConnect();
            }
        } else {
            decorateView();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public interface Callback {
        void doAction(String action);
    }

}
