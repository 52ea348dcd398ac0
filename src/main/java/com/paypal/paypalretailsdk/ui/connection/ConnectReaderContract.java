/*
 * Defines the contract for the connect-reader dialog. The view shows a reader's id, name and
 * image, switches between attempt, failure and success modes, and shows either buttons or
 * progress. The presenter starts a connection, opens the scanner or closes the host with a dismiss
 * mode.
 */
package com.paypal.paypalretailsdk.ui.connection;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import com.paypal.paypalretailsdk.ui.ConnectionMarker;
import com.paypal.paypalretailsdk.ui.PresenterView;

public interface ConnectReaderContract {

    interface View2 extends PresenterView<Presenter> {

        void setCardReaderId(String id);

        void setCardReaderImage(Drawable image);

        void setCardReaderName(String label);

        void setupViewForConnectionAttempt();

        void setupViewForFailedConnection();

        void setupViewForSuccessfulConnection();

        void showButtons();

        void showProgress();

    }

    interface Presenter extends ConnectionMarker {

        void attemptConnectionToLastKnownDevice();

        void dismissActivity(Presenter.DismissMode dismissMode);

        void goToScannerView();

        /**
         * Each constant holds a lowercase string that toString returns, so callbacks receive
         * values like "scan".
         */
        enum DismissMode {
            cancel("cancel"),
            done("done"),
            scan("scan");

            private final String name;

            DismissMode(String s) {
                name = s;
            }

            /**
             * The comparison is case-sensitive, and a null argument gives false.
             */
            public boolean equalsName(String otherName) {
                return name.equals(otherName);
            }

            @Override
            public String toString() {
                return this.name;
            }
        }

    }

    interface ResultListener {

        void onAction(String action, Bundle extras);

        void onComplete();

    }

}
