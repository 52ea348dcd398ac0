/*
 * Shows the card reader that failed to connect and lets the user cancel or retry. newInstance
 * stores the connector options and callback in static fields and puts the reader details in the
 * fragment arguments. onAttach keeps the host DeviceConnectionActivity, and onCreateView builds a
 * ConnectErrorView and fills it from the arguments. Cancel reports a cancel mode to the callback
 * and finishes the activity. Retry rebuilds arguments from the stored options and asks the
 * activity to swap in the connect-reader presenter.
 */
package com.paypal.paypalretailsdk.ui.errors.connect;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.paypal.paypalretailsdk.DeviceConnectorOptions;
import com.paypal.paypalretailsdk.R;
import com.paypal.paypalretailsdk.ui.DeviceConnectionActivity;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderContract;
import com.paypal.paypalretailsdk.ui.connection.ConnectReaderPresenter;

/**
 * Error presenter is shown when there is an error while connecting to a card reader.
 */
public class ConnectErrorPresenter extends Fragment implements ConnectErrorContract.Presenter {

  private DeviceConnectionActivity mParentActivity;
  private ConnectErrorView         mView;
  /**
   * Both fields are static, so the most recent newInstance call sets them for every instance;
   * tryConnectingAgain reads mOptions and cancelClicked reads mCallback.
   */
  public static DeviceConnectorOptions mOptions;
  public static ConnectReaderPresenter.Callback mCallback;

  /**
   * Fills the view with the card reader details taken from the arguments.
   */
  private void decorateCardReaderInfo() {
    // Needs the arguments from newInstance and mParentActivity from onAttach. The "DEVICE_NAME"
    // value fills the id field, "DEVICE_DESCRIPTION" fills the name field, and the activity turns
    // the "DEV_IMAGE_ID" text into a drawable.
    mView.setCardReaderId(this.getArguments().getString("DEVICE_NAME"));
    mView.setCardReaderImage(mParentActivity.getDrawableFromText(this.getArguments().getString
                                                                     ("DEV_IMAGE_ID")));
    mView.setCardReaderName(this.getArguments().getString("DEVICE_DESCRIPTION"));
  }

  /**
   * New Instance of connect error presenter.
   *
   * @return ConnectErrorPresenter
   */
  public static ConnectErrorPresenter newInstance(DeviceConnectorOptions options,
                                                  ConnectReaderPresenter.Callback
                                                      callback,
                                                  Bundle args) {
    ConnectErrorPresenter fragment = new ConnectErrorPresenter();
    mCallback = callback;
    mOptions = options;
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * Action when user cancels the operation to connect to reader.
   */
  @Override
  public void cancelClicked() {
    if (mCallback != null) {
      // The callback is told before the activity finishes; with a null callback the activity still
      // finishes.
      mCallback.doAction(ConnectReaderContract.Presenter.DismissMode.cancel.toString());
    }
    mParentActivity.finish();
  }

  /**
   * Dismiss the current presenter.
   */
  @Override
  public void dismissActivity() {
    mParentActivity.finish();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host is not a DeviceConnectionActivity; the click handlers
    // and onCreateView depend on this field.
    mParentActivity = (DeviceConnectionActivity) activity;
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
      savedInstanceState) {
    mView = new ConnectErrorView(mParentActivity, this);
    // Must follow the view's creation because decorateCardReaderInfo writes into mView.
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

  /**
   * Action while user clicks to try connecting to card reader again.
   */
  @Override
  public void tryConnectingAgain() {
    // Without options there is no reader to reconnect to, so a short cannot-connect toast is shown
    // and the activity closes.
    if (mOptions == null) {
      Toast.makeText(mParentActivity, mParentActivity.getString(R.string.sdk_label_cannot_connect)
          , Toast.LENGTH_SHORT).show();
      dismissActivity();
      return;
    }
    Bundle args = new Bundle();
    // The reader details come from the stored options, not from this fragment's arguments. The
    // activity then replaces this presenter with the one registered as "CONNECT_READER".
    args.putString("CONNECTION_ACTION", "ACTION_CONNECT");
    args.putString("DEVICE_NAME", mOptions.getReaderId());
    args.putString("DEVICE_DESCRIPTION", mOptions.getReaderDescription());
    args.putString("DEV_IMAGE_ID", mOptions.getReaderImgId());
    mParentActivity.replacePresenter("CONNECT_READER", args);
  }
}
