// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.callbacks;

public interface AudioJackPairingListener {
    void confirm();

    void onPairConfirmation(String readerPasskey, String devicePasskey);

    void onPairSucceeded();

    void onPairFailed();
}
