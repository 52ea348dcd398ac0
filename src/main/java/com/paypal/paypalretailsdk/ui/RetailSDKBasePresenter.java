package com.paypal.paypalretailsdk.ui;

import android.app.Activity;

/**
 * Presenter of a BaseActivity2 screen, told once the activity has built its components.
 */
public interface RetailSDKBasePresenter {

    void onLayoutInitialized(Activity activity);
}
