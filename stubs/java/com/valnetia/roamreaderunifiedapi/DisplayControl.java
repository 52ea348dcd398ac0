// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;

/** The reader's display. */
public interface DisplayControl {
    void clearDisplay(ResponseCallback callback);

    void enableBackLight(boolean backLight, ResponseCallback callback);

    void writeText(Integer line, Integer col, DisplayTextCharset charset, String text, ResponseCallback callback);
}
