// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.callbacks;

public interface DeviceConnectionListener {
    void onConnected();

    void onDisconnected();

    void onError(String message);
}
