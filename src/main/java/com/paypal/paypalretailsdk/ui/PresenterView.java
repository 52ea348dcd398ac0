package com.paypal.paypalretailsdk.ui;

/**
 * Implemented by classes that accept a presenter of type {@code PresenterT}.
 */
public interface PresenterView<PresenterT> {
    /**
     * Gives the view the presenter it works with.
     */
    void setPresenter(PresenterT presenter);
}
