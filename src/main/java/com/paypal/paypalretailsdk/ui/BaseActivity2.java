/*
 * Applies an optional theme overlay, hands view setup to the subclass, then gives this activity to
 * the subclass's presenter. initComponents always runs before getPresenter is called.
 */
package com.paypal.paypalretailsdk.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;

import com.paypal.paypalretailsdk.NativeInterface;
import com.paypal.paypalretailsdk.R;

/**
 * Base Activity that initializes its components and then notifies its
 * {@link RetailSDKBasePresenter} that the layout is ready.
 */
public abstract class BaseActivity2 extends Activity {
    public abstract void initComponents(Bundle savedInstanceState);

    protected abstract RetailSDKBasePresenter getPresenter();

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (NativeInterface.getSwitchToLightTheme()){
            // The overlay is applied before initComponents so views inflated there pick up its
            // colours; passing true lets its values override the theme's existing ones.
            this.getTheme().applyStyle(R.style.OverlayPrimaryColors, true);
        }

        initComponents(savedInstanceState);
        getPresenter().onLayoutInitialized(this);
    }
}
