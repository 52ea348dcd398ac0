/*
 * Shows the card reader that failed to connect after a scan and lets the user cancel or retry.
 * newInstance stores the scan options and scan callback in static fields and puts the reader
 * details in the fragment arguments. onAttach keeps the host DeviceConnectionActivity, and
 * onCreateView builds a ScanConnectErrorView filled from those arguments. Cancel reports a cancel
 * scan mode to the callback and finishes the activity. Retry passes the same reader details to the
 * activity's "SCAN_RETRY_CONNECTION_AFTER_ERROR" presenter.
 */
package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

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

/***
 * Scan Connect presenter gets displayed when there is an error while connecting after scanning
 */
public class ScanConnectErrorPresenter extends Fragment implements ScanConnectErrorContract
    .Presenter {

  private DeviceConnectionActivity         mParentActivity;
  private Context                          mContext;
  private ScanConnectErrorView             mView;
  /**
   * Both fields are static, so the latest newInstance call sets them for every instance;
   * cancelClicked reads mScanCallBack.
   */
  public static CardReaderScanAndDiscoverOptions mScanOptions;
  public static ScanReadersPresenter.ScanCallback mScanCallBack;

  /**
   * Fills the view with the card reader details taken from the arguments.
   */
  private void decorateCardReaderInfo() {
    // Requires the arguments from newInstance and mParentActivity from onAttach. "DEVICE_NAME"
    // fills the id, "DEVICE_DESCRIPTION" fills the name, and the activity resolves the
    // "DEV_IMAGE_ID" text to a drawable.
    mView.setCardReaderId(this.getArguments().getString("DEVICE_NAME"));
    mView.setCardReaderImage(mParentActivity.getDrawableFromText(this.getArguments().getString
                                                                     ("DEV_IMAGE_ID")));
    mView.setCardReaderName(this.getArguments().getString("DEVICE_DESCRIPTION"));
  }

  /**
   * Creates new instance of scan connect error presenter.
   *
   * @return ScanConnectErrorPresenter
   */
  public static ScanConnectErrorPresenter newInstance(CardReaderScanAndDiscoverOptions options,
                                                      ScanReadersPresenter.ScanCallback callback,
                                                      Bundle
                                                          args) {
    ScanConnectErrorPresenter fragment = new ScanConnectErrorPresenter();
    mScanOptions = options;
    mScanCallBack = callback;
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void cancelClicked() {
    // The callback hears about the cancel first and then the activity finishes; a null callback
    // only skips the notification.
    if (mScanCallBack != null) {
      mScanCallBack.doAction(ScanReadersContract.Presenter.ScanMode.cancel.toString());
    }
    mParentActivity.finish();
  }

  @Override
  public void dismissActivity() {
    mParentActivity.finish();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity is not a DeviceConnectionActivity.
    mParentActivity = (DeviceConnectionActivity) activity;
    mContext = activity;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
      savedInstanceState) {
    mView = new ScanConnectErrorView(mParentActivity, this);
    // Runs after mView is assigned because decorateCardReaderInfo writes into it.
    decorateCardReaderInfo();
    return mView;
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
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
  public void retryConnection() {
    Bundle args = new Bundle();
    // The reader details are copied from this fragment's own arguments, so retrying does not
    // depend on any stored options. The same three keys are handed on, so the next presenter can
    // show the same reader.
    args.putString("DEVICE_NAME", this.getArguments().getString("DEVICE_NAME"));
    args.putString("DEVICE_DESCRIPTION", this.getArguments().getString("DEVICE_DESCRIPTION"));
    args.putString("DEV_IMAGE_ID", this.getArguments().getString("DEV_IMAGE_ID"));
    mParentActivity.replacePresenter("SCAN_RETRY_CONNECTION_AFTER_ERROR", args);
  }
}
