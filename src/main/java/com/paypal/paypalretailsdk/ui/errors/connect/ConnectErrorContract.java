package com.paypal.paypalretailsdk.ui.errors.connect;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.ConnectionMarker;
import com.paypal.paypalretailsdk.ui.PresenterView;

/**
 * Contract between the presenter that displays an error while connecting to a card reader and
 * its view.
 */
public interface ConnectErrorContract {

  /**
   * Actions the view forwards from its buttons, plus closing the host screen.
   */
  interface Presenter extends ConnectionMarker {

    void cancelClicked();

    void dismissActivity();

    void tryConnectingAgain();
  }

  /**
   * Setters for the reader details shown on the error screen.
   */
  public interface View2 extends PresenterView<Presenter> {

    void setCardReaderId(String cardReaderId);

    void setCardReaderImage(Drawable image);

    void setCardReaderName(String cardReaderName);
  }

}
