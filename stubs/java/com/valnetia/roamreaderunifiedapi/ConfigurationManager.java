// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareChecksumType;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareComponentType;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.VasMode;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;

import java.util.List;
import java.util.Set;

/** Reader settings, keys, applications, firmware and value-added services. */
public interface ConfigurationManager {
    Boolean activateDevice(Device device);

    void setCommandTimeout(Integer seconds);

    void activateVasExchangedMessageLog(ResponseCallback callback);

    void deactivateVasExchangedMessageLog(ResponseCallback callback);

    void addVasMerchant(VasMode mode, String merchantId, String data1, String data2, ResponseCallback callback);

    void clearAIDSList(ResponseCallback callback);

    void clearPublicKeys(ResponseCallback callback);

    void clearVasMerchants(ResponseCallback callback);

    void configureBeep(Boolean start, Boolean success, Boolean failure, ResponseCallback callback);

    void configureContactlessTransactionOptions(Boolean ctlsInterchangeSupport, Boolean ctlsInterchangeMagnetic,
            Boolean fallbackBit1, Boolean fallbackBit0, Boolean installmentSupport, Boolean surchargeAmountSupport,
            Boolean cashbackSupport, Boolean loyaltySupport, Boolean couponSupport, ResponseCallback callback);

    void configureContactlessTransactionOptions(Boolean ctlsInterchangeSupport, Boolean ctlsInterchangeMagnetic,
            Boolean fallbackBit1, Boolean fallbackBit0, Boolean installmentSupport, Boolean surchargeAmountSupport,
            Boolean cashbackSupport, Boolean loyaltySupport, Boolean couponSupport, Integer contactlessTTQ,
            ResponseCallback callback);

    void configureContactlessTransactionOptions(Boolean ctlsInterchangeSupport, Boolean ctlsInterchangeMagnetic,
            Boolean fallbackBit1, Boolean fallbackBit0, Boolean installmentSupport, Boolean surchargeAmountSupport,
            Boolean cashbackSupport, Boolean loyaltySupport, Boolean couponSupport, Boolean disableCVM,
            Boolean disableOnlineTxnMessages, Integer contactlessTTQ, ResponseCallback callback);

    void disableContactless(ResponseCallback callback);

    void enableContactless(ResponseCallback callback);

    void enableFirmwareUpdateMode(ResponseCallback callback);

    void enableRkiMode(ResponseCallback callback);

    void enableVasMode(VasMode mode, ResponseCallback callback);

    void enableVasModeForMerchant(VasMode mode, String merchantId, ResponseCallback callback);

    void enableVasPlseState(Boolean enablePlse, ResponseCallback callback);

    void generateBeep(ResponseCallback callback);

    void getBatteryLevelWithChargingStatus(ResponseCallback callback);

    void getBatteryStatus(ResponseCallback callback);

    void getDeviceCapabilities(ResponseCallback callback);

    void getDeviceStatistics(ResponseCallback callback);

    void getFirmwareChecksumInfo(FirmwareChecksumType flag, ResponseCallback callback);

    void getFirmwareVersion(FirmwareComponentType flag, ResponseCallback callback);

    void getVasErrorMessage(ResponseCallback callback);

    void getVasExchangedMessageLog(ResponseCallback callback);

    void getVasMerchantCount(ResponseCallback callback);

    void getVasVersion(ResponseCallback callback);

    void readCertificateFilesVersion(ResponseCallback callback);

    void readKeyMappingInfo(ResponseCallback callback);

    void readVersion(ResponseCallback callback);

    void resetDevice(ResponseCallback callback);

    void retrieveKSN(ResponseCallback callback);

    void setAmountDOL(List<Parameter> params, ResponseCallback callback);

    void setOnlineDOL(List<Parameter> params, ResponseCallback callback);

    void setResponseDOL(List<Parameter> params, ResponseCallback callback);

    void setContactlessOnlineDOL(List<Parameter> params, ResponseCallback callback);

    void setContactlessResponseDOL(List<Parameter> params, ResponseCallback callback);

    void setEnergySaverModeTime(Integer time, ResponseCallback callback);

    void setShutDownModeTime(Integer time, ResponseCallback callback);

    void setFirmwareVersion(FirmwareComponentType flag, String version, ResponseCallback callback);

    void setUserInterfaceOptions(ResponseCallback callback);

    void setUserInterfaceOptions(Integer timeout, LanguageCode language, Byte sleepModeFlags, Byte messageType,
                                 ResponseCallback callback);

    void setVasApplicationVersion(String appVersion, ResponseCallback callback);

    void setVasUnpredictableNumber(String upn, ResponseCallback callback);

    void updateFirmware(String filename, ResponseCallback callback);

    void cancelFirmwareUpdate();

    void loadSessionKey(Integer keyType, String encryptionMethod, String ksn, String sessionKey, String checkValue,
                        String maskedUdk, ResponseCallback callback);

    void revokePublicKey(PublicKey key, ResponseCallback callback);

    void submitPublicKey(PublicKey key, ResponseCallback callback);

    void submitAIDList(Set<ApplicationIdentifier> appIdList, ResponseCallback callback);

    void submitAIDWithTLVDataList(Set<ApplicationIdentifier> appIdList, ResponseCallback callback);

    void submitContactlessAIDList(Set<ApplicationIdentifier> appIdList, ResponseCallback callback);

    void triggerRki(String serialNumber, ResponseCallback callback);
}
