/*
 * Declares the screen-switching, drawable lookup and cleanup calls that DeviceConnectionActivity
 * implements.
 */
package com.paypal.paypalretailsdk.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

public interface DeviceConnectionView {
    Drawable getDrawableFromText(String imageTxt);
    void replacePresenter(String presenterTag, Bundle injectableData);
    void cleanUp();
}
