// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.callbacks;

public interface TurnOnDeviceCallback {
    void onSuccess();

    void onFailure();

    void onError(String message);
}
