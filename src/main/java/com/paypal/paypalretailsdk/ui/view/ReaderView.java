/*
 * Declares progress and error display, an active check and dismissal, with errors passed as an int
 * id.
 */
package com.paypal.paypalretailsdk.ui.view;

public interface ReaderView {
    void showProgress();
    void showError(int errorId);
    void hideProgress();
    boolean isActive();
    void dismiss();
}
