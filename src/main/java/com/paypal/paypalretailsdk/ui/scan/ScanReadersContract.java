/*
 * Defines the view-presenter pair for the reader scan screen. The presenter drives the view
 * through ScanView calls for scan progress, found readers and refresh state. The view sends user
 * actions back through Presenter calls to connect, rescan, dismiss or load a drawable.
 */
package com.paypal.paypalretailsdk.ui.scan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.DiscoveredCardReader;
import com.paypal.paypalretailsdk.ui.ConnectionMarker;
import com.paypal.paypalretailsdk.ui.PresenterView;

public interface ScanReadersContract {

    /**
     * This is the "View" element within an MVP pattern
     *
     */
    interface ScanView extends PresenterView<Presenter> {

        void showScanInProgress();

        void showScanComplete();

        void showScanFailed();

        void onPaymentDeviceFound(DiscoveredCardReader cardReader);

        void activateRefresh();

        void deactiveRefresh();
    }

    /**
     * This is the "Presenter" element within an MVP pattern
     *
     */
    interface Presenter extends ConnectionMarker {

        void scanForDevices();

        void connectToReader(DiscoveredCardReader cardReader);

        void redoScan();

        /**
         * Each constant carries the lowercase string that toString returns, so cancel yields
         * "cancel" and done yields "done".
         */
        enum ScanMode {
            cancel("cancel"),
            done("done");

            private final String name;

            ScanMode(String s) {
                name = s;
            }

            /**
             * Returns false for null. Otherwise it is a case-sensitive match against the stored
             * string, so "Done" does not match done.
             */
            public boolean equalsName(String otherName) {
                return (otherName == null) ? false : name.equals(otherName);
            }

            public String toString() {
                return this.name;
            }
        }
        void dismissActivity(ScanMode mode);

        Drawable getDrawableForImage(String imageName);
    }
}
