package com.paypal.paypalretailsdk.ui.errors.connectafterscan;

import android.graphics.drawable.Drawable;

import com.paypal.paypalretailsdk.ui.ConnectionMarker;
import com.paypal.paypalretailsdk.ui.PresenterView;

/**
 * Contract between the error screen shown when connecting after a scan fails and its view.
 */
public interface ScanConnectErrorContract {

  /**
   * Button actions forwarded by the view. retryConnection reuses the reader details from the
   * presenter's arguments.
   */
  public interface Presenter extends ConnectionMarker {

    void cancelClicked();

    void dismissActivity();

    void retryConnection();
  }

  public interface View2 extends PresenterView<Presenter> {

    /**
     * Set card reader Image
     *
     * @param image
     */
    void setCardReaderImage(Drawable image);

    /**
     * Set Card Reader ID
     *
     * @param name
     */
    void setCardReaderId(String name);

    /**
     * Set the card Reader name
     *
     * @param cardReaderName
     */
    void setCardReaderName(String cardReaderName);
  }

}
