// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

/**
 * Each error has a four-hex-digit status value (this stand-in's own numbering, "F001" upwards);
 * getEnum finds an error by that value, and anything unknown is UnknownError.
 */
public enum ErrorCode {
    CardExpired, CardNotYetValid, CardReaderBusy, CardReaderGeneralError, CardReaderNotConnected,
    CertificateFilesVersionInfoNotAvailable, CommandCancelFailedUponReceiptOfACancelWaitCommand,
    CommandCancelledUponReceiptOfACancelWaitCommand, DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED,
    DOWNLOAD_ERROR_DEVICE_NOT_OPEN, DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE, DOWNLOAD_ERROR_FILEPATH_WRONG,
    DOWNLOAD_ERROR_FILE_OPERATE_FAILED, DOWNLOAD_ERROR_HANDSHAKE_FAILED, DOWNLOAD_ERROR_HANDSHAKE_TIMEOUT,
    DOWNLOAD_ERROR_IS_DOWNLOADING_STATE, DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE,
    DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS, DOWNLOAD_ERROR_NO_RESPOND_ACK, DOWNLOAD_ERROR_SUSPEND_FAILED,
    DOWNLOAD_ERROR_SUSPEND_OK, DOWNLOAD_ERROR_UNKNOWN_ERROR, DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR,
    DOWNLOAD_ERROR_WRONG_FRAM, InvalidCommandResponse, InvalidParameters, MISSING_MANDATORY_PARAMETERS,
    NOT_SUPPORTED_BY_READER, PIN_BY_PASS, RSAKeyNotFound, ReaderNotInitialized, ReaderTimeout, RkiModeNotEnabled,
    TRACK_READ_ERROR, TriggerRkiFailed, UnknownError, VasBadLength, VasBadValue, VasParameterNotSet;

    public String getValue() {
        return String.format("F0%02X", ordinal() + 1);
    }

    public static ErrorCode getEnum(String value) {
        for (ErrorCode code : values()) {
            if (code.getValue().equalsIgnoreCase(value)) {
                return code;
            }
        }
        return UnknownError;
    }

    public static ErrorCode getEnum(int value) {
        return getEnum(String.valueOf(value));
    }
}
