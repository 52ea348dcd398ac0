// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.callbacks;

import com.valnetia.roamreaderunifiedapi.data.Device;

public interface AudioJackPairingListenerWithDevice {
    void confirm();

    void onPairConfirmation(String readerPasskey, String devicePasskey, Device device);

    void onPairSucceeded(Device device);

    void onPairFailed();
}
