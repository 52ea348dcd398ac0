// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;

import java.util.List;
import java.util.Map;

/** Card transactions: EMV commands, swipes and raw commands. */
public interface TransactionManager {
    void sendCommand(Map<Parameter, Object> parameters, ResponseCallback callback);

    void sendRawcommand(String rawCommand, ResponseCallback callback);

    void cancelLastCommand();

    void waitForMagneticCardSwipe(ResponseCallback callback);

    void stopWaitingForMagneticCardSwipe();

    void waitForCardRemoval(Integer seconds, ResponseCallback callback);

    void getVasDataForMerchant(Integer merchantIndex, ResponseCallback callback);

    void setExpectedAmountDOL(List<Parameter> params);

    void setExpectedOnlineDOL(List<Parameter> params);

    void setExpectedResponseDOL(List<Parameter> params);

    void setExpectedContactlessOnlineDOL(List<Parameter> params);

    void setExpectedContactlessResponseDOL(List<Parameter> params);
}
