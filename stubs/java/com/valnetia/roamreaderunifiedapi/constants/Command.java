// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

public enum Command {
    ActivateVasExchangedMessageLog, AddVasMerchant, BatteryInfo, BatteryInfoWithChargingStatus, ClearAIDsList,
    ClearPublicKeys, ClearVasMerchants, CollectKeyedCardData, CollectZipCode, ConfigureAmountDOLData, ConfigureBeep,
    ConfigureContactlessOnlineDOLData, ConfigureContactlessResponseDOLData, ConfigureContactlessTransaction,
    ConfigureOnlineDOLData, ConfigureResponseDOLData, ConfigureUserInterfaceOptions, DeactivateVasExchangedMessageLog,
    DeviceStatistics, DisableContactless, DisplayControl, DisplayText, EMVCompleteTransaction,
    EMVFinalApplicationSelection, EMVStartTransaction, EMVTransactionData, EMVTransactionStop, EnableContactless,
    EnableFirmwareUpdateMode, EnableRkiMode, EnableVasMode, EnableVasModeForMerchant, EnableVasPlseState,
    EncryptedDataStatus, EnergySaverModeTime, GenerateBeep, GetFirmwareChecksumInfo, GetFirmwareVersion,
    GetVasDataForMerchant, GetVasErrorMessage, GetVasExchangedMessageLog, GetVasMerchantCount, GetVasVersion,
    KeyPadControl, LoadSessionKey, RawCommand, ReadCapabilities, ReadCertificateFilesVersion, ReadKeyMappingInfo,
    ReadVersion, ResetDevice, RetrieveKSN, RevokePublicKey, SetFirmwareVersion, SetVasApplicationVersion,
    SetVasUnpredictableNumber, ShutDownModeTime, SubmitAIDsList, SubmitAIDsWithTLVDataList, SubmitContactlessAIDsList,
    SubmitPublicKey, TriggerRki, UpdateFirmware, WaitForCardRemoval, WaitForMagneticCardSwipe
}
