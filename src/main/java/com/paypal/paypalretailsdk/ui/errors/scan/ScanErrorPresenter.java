/*
 * Fragment that runs the scan-error screen inside a DeviceConnectionActivity. newInstance keeps
 * the scan options and callback in static fields, onAttach captures the host activity, and
 * onCreateView builds the view with this fragment as its presenter. Cancel reports a cancel action
 * and closes the activity. Rescan hands the options back to the activity and switches to the scan
 * presenter.
 */
package com.paypal.paypalretailsdk.ui.errors.scan;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.paypal.paypalretailsdk.CardReaderScanAndDiscoverOptions;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersContract;
import com.paypal.paypalretailsdk.ui.scan.ScanReadersPresenter;

public class ScanErrorPresenter extends Fragment implements ScanErrorContract.Presenter {

    /**
     * Static, so the values set by the latest newInstance are shared by every instance and last
     * until some instance's onDestroy clears them.
     */
    public static ScanReadersPresenter.ScanCallback mScanCallBack;
    public static CardReaderScanAndDiscoverOptions mScanOptions;
    private ScanErrorView mView;
    private DeviceConnectionActivity mParentActivity;
    private Context mContext;

    /**
     * The fragment itself holds no arguments; only the static fields carry the options and
     * callback.
     */
    public static ScanErrorPresenter newInstance(CardReaderScanAndDiscoverOptions scanOptions, ScanReadersPresenter.ScanCallback scanCallBack) {
        ScanErrorPresenter presenter = new ScanErrorPresenter();
        mScanCallBack = scanCallBack;
        mScanOptions = scanOptions;
        return presenter;
    }


    @Override
    public void cancelClicked() {
        // The callback may be absent, for example after onDestroy has nulled it, so the cancel
        // action is reported only when it is set.
        if(mScanCallBack != null)
            mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.cancel.toString());
        // Finishing runs even without a callback, and it needs onAttach to have run first, or
        // mParentActivity is null.
        mParentActivity.finish();
    }

    @Override
    public void dismissActivity() {
        mParentActivity.finish();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity is not a
        // DeviceConnectionActivity.
        mParentActivity = (DeviceConnectionActivity) activity;
        mContext = activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is built with the host activity as its context.
        mView = new ScanErrorView(mParentActivity, this);
        return mView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mScanOptions = null;
        mScanCallBack = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void scanForMoreReaders() {
        // Hands the stored options and callback, which may be null, to the activity before
        // switching to the presenter keyed "SCAN".
        DeviceConnectionActivity.setScanJsInterfaces(mScanOptions, mScanCallBack);
        mParentActivity.replacePresenter("SCAN", null);

    }
}
