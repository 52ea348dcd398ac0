// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;

/** The reader's keypad: PIN, zip code and keyed card entry. The PIN type says how the last PIN is encrypted. */
public abstract class KeyPadControl {

    public enum PIN_TYPE { TDES_BLOCK_PIN, MASTER_SESSION_PIN }

    private PIN_TYPE pinType;

    public PIN_TYPE getPinType() {
        return pinType;
    }

    public void setPinType(PIN_TYPE pinType) {
        this.pinType = pinType;
    }

    public abstract void collectKeyedCardData(ResponseCallback callback);

    public abstract void collectZipCode(ResponseCallback callback);

    public abstract void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode languageCode, String id, String keyId,
            String amount, Boolean systemSecured, Integer pinLength, ResponseCallback callback);

    public abstract void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String id, String keyId,
            String amount, String dukpt, Boolean systemSecured, Integer pinLength, ResponseCallback callback);
}
