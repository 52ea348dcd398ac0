/*
 * Defines the scan-error screen's presenter actions (cancel, dismiss, rescan) and a view type that
 * receives that presenter.
 */
package com.paypal.paypalretailsdk.ui.errors.scan;

import com.paypal.paypalretailsdk.ui.ConnectionMarker;
import com.paypal.paypalretailsdk.ui.PresenterView;

public interface ScanErrorContract {

    interface Presenter extends ConnectionMarker{

        void cancelClicked();

        void dismissActivity();

        void scanForMoreReaders();

    }

    interface View2 extends PresenterView<ScanErrorContract.Presenter> {

    }
}
