package com.paypal.paypalretailsdk.ui.scan;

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
import android.widget.Toast;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.RetailSDK;
import com.paypal.paypalretailsdk.RetailSDKException;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * ScanReadersPresenter is presenter for the view to support the purpose of scanning and discovering
 * available card reader devices. It will manage device connection against selected card reader.
 *
 * Upon successful device connection and notification from device connection object ScanCallBack
 * will be raised with state "done".
 */
public class ScanReadersPresenter extends Fragment implements ScanReadersContract.Presenter {

    /**
     * Class name
     */
    private final String LOG_TAG = ScanReadersPresenter.class.getSimpleName();

    /**
     * Presenter context
     */
    private Context mContext;

    /**
     * a callback reference for device connection
     */
    public static ScanCallback mScanCallBack;

    /**
     * Device dis-cover object. This object will manage card reader scan and dis-cover.
     */
    public static CardReaderScanAndDiscoverOptions mScanOptions;

    /**
     * Parent Activity context
     */
    private DeviceConnectionActivity mParentActivity;

    /**
     * View associated with this presenter
     */
    private ScanReadersView mView;

    /**
     * A list of discovered readers
     */
    public static List<DiscoveredCardReader> mDiscoveredReaders;

    /**
     * Selected card reader from list
     */
    public DiscoveredCardReader mSelectedCardReaderFromList;

    /**
     * Card reader dis-coverer callback
     */
    private CardReaderScanAndDiscoverOptions.CardReaderDiscoveredObserver onCardReaderDiscoveredObserver = new CardReaderScanAndDiscoverOptions.CardReaderDiscoveredObserver() {
        // Every SDK observer below posts its work to the UI thread, so that the views and the
        // reader list are only touched there.
        @Override
        public void onCardReaderDiscovered(final DiscoveredCardReader device) {
            ((DeviceConnectionActivity) mParentActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Null devices are dropped, so neither the list nor the view ever holds a null
                    // entry.
                    if (device != null){
                        mDiscoveredReaders.add(device);
                        mView.onPaymentDeviceFound(device);
                    }
                }
            });
        }
    };

    /**
     * Call back for scan complete
     */
    private CardReaderScanAndDiscoverOptions.ScanCompleteObserver onScanCompleteObserver = new CardReaderScanAndDiscoverOptions.ScanCompleteObserver() {
        @Override
        public void onScanComplete(final RetailSDKException error) {
            ((DeviceConnectionActivity) mParentActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The spinner stops and refresh is offered whether the scan ended with an
                    // error or not.
                    mView.showScanComplete();
                    mView.activateRefresh();
                    if (error != null) {
                        // Error code "8" only shows the bluetooth_disabled toast and keeps this
                        // screen. Any other error switches to the no-device screen.
                        if(error.getCode().equalsIgnoreCase("8")){
                            Toast.makeText(mContext, R.string.bluetooth_disabled, Toast.LENGTH_LONG).show();
                        }
                        else{
                            // The static options and callback are handed over before the screen is
                            // replaced.
                            DeviceConnectionActivity.setScanErrorJsInterfaces(mScanOptions,mScanCallBack);
                            mParentActivity.replacePresenter("SCAN_NO_DEVICE_FOUND",null);
                        }
                    }
                }
            });
        }
    };

    /**
     * Connection status callback
     */
    private CardReaderScanAndDiscoverOptions.ConnectionStatusObserver connectionStatusObserver = new CardReaderScanAndDiscoverOptions.ConnectionStatusObserver() {
        @Override
        public void onConnectionStatus(final RetailSDKException error, DiscoveredCardReader device) {
            ((DeviceConnectionActivity) mParentActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // On success the activity finishes first, and then the callback receives
                    // "done".
                    if (error == null ){
                        mParentActivity.finish();
                        if (mScanCallBack != null) {
                            mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.done.toString());
                        }
                    } else{
                        // A failed connection with no reader selected changes nothing on screen.
                        if (mSelectedCardReaderFromList != null) {
                            // if a card reader is selected but connection failed pass the failed card reader data to the error screen
                            Bundle bundle = new Bundle();
                            bundle.putString("DEVICE_NAME", mSelectedCardReaderFromList.getReaderId());
                            bundle.putString("DEVICE_DESCRIPTION", mSelectedCardReaderFromList.getReaderDescription());
                            bundle.putString("DEV_IMAGE_ID", mSelectedCardReaderFromList.getReaderImgId());
                            DeviceConnectionActivity.setScanErrorJsInterfaces(mScanOptions, mScanCallBack);
                            mParentActivity.replacePresenter("SCAN_CONNECT_ERROR", bundle);
                        }
                    }
                }
            });
        }
    };

    /**
     * Return a instance of this presenter
     * @param scanOptions - Card reader dis-coverer object
     * @param scanCallBack - This object will handle device connection scan and dis-coverer
     * @return ScanReadersPresenter instance
     */
    public static ScanReadersPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions, ScanCallback scanCallBack) {
        // These fields are static. Each call to newInstance overwrites the options and callback
        // seen by every instance of this presenter.
        ScanReadersPresenter.mScanOptions = scanOptions;
        ScanReadersPresenter.mScanCallBack = scanCallBack;
        ScanReadersPresenter fragment = new ScanReadersPresenter();
        return fragment;
    }

    /**
     * Call to SDK to connect to the discovered and selected card reader
     * @param readerToConnect - A card reader to connect
     */
    @Override
    public void connectToReader(DiscoveredCardReader readerToConnect){
        RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_CONNECT_CLICKED), null);
        // The reader is recorded before connecting, so that a failed connection status can pass
        // its id, description and image id to the error screen.
        mSelectedCardReaderFromList = readerToConnect;
        mScanOptions.connectToCardReader(readerToConnect.getReaderId());
    }

    /**
     * Dismiss this fragment
     * @param status - A transaction status done or cancelled.
     */
    @Override
    public void dismissActivity(ScanMode status){
        // The callback is optional. The activity finishes whether or not it is set.
        if(mScanCallBack != null){
            mScanCallBack.doAction(status.toString());
        }
        mParentActivity.finish();
    }

    /**
     * Obtain a Drawable object associated with an resource ID
     * @param imageName - resource image name
     */
    @Override
    public Drawable getDrawableForImage(String imageName) {
        final Resources resources = this.getResources();
        // getIdentifier returns 0 when this package has no drawable with that name, so imageName
        // must match an existing drawable.
        final int resourceId = resources.getIdentifier(imageName, "drawable", mContext.getPackageName());

        return ResourcesCompat.getDrawable(resources, resourceId, null);
    }

    /**
     * This is a native android life cycle method it will be called when the fragment is attached to its activity
     * @param context Activity the fragment is attached to
     */
    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        // The host must be a DeviceConnectionActivity. Any other activity makes this cast throw.
        mParentActivity = (DeviceConnectionActivity) context;
        mContext = context;
    }

    /**
     * Set the view associated with this fragment
     * @param inflater Layout inflater
     * @param container ViewGroup
     * @param savedInstanceState Fragment bundled
     * @return Associated view
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // A new view is built on every call and is given this presenter for its user actions.
        mView = new ScanReadersView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // These observers are the same instances that onStart registered.
        if (mScanOptions != null) {
            mScanOptions.removeOnCardReaderDiscoveredObserver(onCardReaderDiscoveredObserver);
            mScanOptions.removeOnScanCompleteObserver(onScanCompleteObserver);
            mScanOptions.removeOnConnectionStatusObserver(connectionStatusObserver);
        }
        if (mDiscoveredReaders != null) {
            mDiscoveredReaders.clear();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
    }

    @Override
    public void onStart(){
        super.onStart();
        if(mScanOptions != null){
            // The reader list starts empty on each start, and the three observers are registered
            // before the scan view is shown.
            mDiscoveredReaders = new ArrayList();
            mScanOptions.addOnCardReaderDiscoveredObserver(onCardReaderDiscoveredObserver);
            mScanOptions.addOnScanCompleteObserver(onScanCompleteObserver);
            mScanOptions.addOnConnectionStatusObserver(connectionStatusObserver);
            mScanOptions.onAddedObserver();
            scanForDevices();
        }
        else{
            // Without scan options, this starts a device-manager scan and swaps in the "SCAN"
            // presenter.
            RetailSDK.getDeviceManager().startReaderScan();
            mParentActivity.replacePresenter("SCAN",null);
        }
    }

    @Override
    public void onStop(){
        super.onStop();
    }

    /**
     * scan for available card reader
     */
    @Override
    public void scanForDevices(){
        // This only shows the spinner. Discovery results come through the registered observers.
        mView.showScanInProgress();
    }

    /**
     * Scan again for available card reader
     */
    @Override
    public void redoScan() {
        RetailSDK.getTrackingRouter().logEvent(getResources().getString(R.string.READER_FIND_REFRESH_CLICKED),null);
        // The current activity finishes before a new reader scan is started through the device
        // manager.
        mParentActivity.finish();
        RetailSDK.getDeviceManager().startReaderScan();
    }

    /**
     * Device scan callback
     */
    public interface ScanCallback{
        /**
         * Receives the ScanMode string: "done" after a successful connection, or whatever mode was
         * passed to dismissActivity.
         */
        void doAction(String transactionStatus);
    }
}
