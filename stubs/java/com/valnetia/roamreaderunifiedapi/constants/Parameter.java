// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

import static com.valnetia.roamreaderunifiedapi.constants.ValueFormat.*;

/**
 * Request and response keys. EMV data elements carry their tag, length range and format from the
 * EMV specification; reader-specific elements carry a proprietary tag (KSN's DF8225 is the marker
 * the reader code searches for, the other DF71xx tags are this stand-in's own); plain result keys
 * have no tag.
 */
public enum Parameter {
    AcquirerExclusionList(0xDF7101), AcquirerIdentifier(0x9F01, 6, 6, NUMERIC),
    AdditionalTerminalCapabilities(0x9F40, 5, 5, BINARY), AlternateMessageForRemoveCardPrompt(0xDF7102),
    AmountAuthorizedBinary(0x81, 4, 4, BINARY), AmountAuthorizedNumeric(0x9F02, 6, 6, NUMERIC),
    AmountOfLasttransactionWithSameCard(0xDF7103), AmountOtherBinary(0x9F04, 4, 4, BINARY),
    AmountOtherNumeric(0x9F03, 6, 6, NUMERIC), AmountReferenceCurrency(0x9F3A, 4, 4, BINARY),
    ApplicationIdentifier(0x4F, 5, 16, BINARY), ApplicationLabel(0x50, 1, 16, ALPHANUMERIC_SPECIALCHARACTERS),
    ApplicationPriorityIndicator(0x87, 1, 1, BINARY), AuthorizationCode(0x89, 6, 6, ALPHANUMERIC),
    AuthorizationResponseCode(0x8A, 2, 2, ALPHANUMERIC), AuthorizationResponseCodeList(0xDF7104),
    BatteryLevel, BluetoothDeviceRssi, CardExpDate(0x5F24, 3, 3, NUMERIC),
    CardHolderName(0x5F20, 2, 26, ALPHANUMERIC_SPECIALCHARACTERS), CardIsInTheHotlist(0xDF7105), CardType,
    CertificateFilesVersionInfo, Command, ContactlessSignatureCheckResult(0xDF7106), DefaultValueForDDOL(0xDF7107),
    DefaultValueForTDOL(0xDF7108), EMVTLVData, EnableContactlessPINBypass(0xDF7109), EnableUSQuickChipMode(0xDF710A),
    EncryptedIsoPinBlock, EncryptedTrack(0xDF710B), ErrorCode, ErrorDetails, ExtraProgressMessageFlag(0xDF710C),
    FirmwareChecksum, FirmwareVersion, ForceOnlinePIN(0xDF710D), FormatID, GenerateACControl(0xDF710E),
    InterfaceDeviceSerialNumber(0x9F1E, 8, 8, ALPHANUMERIC), IsDeviceCharging,
    IssuerAuthenticationData(0x91, 8, 16, BINARY), IssuerScript1(0x71, 0, 255, BINARY),
    IssuerScript2(0x72, 0, 255, BINARY), KSN(0xDF8225), KeyMappingInfo, Last4PANDigits, LastVasErrorMessage,
    ListOfApplicationIdentifiers, MACData, ManuallyEnteredExpiryDate(0xDF710F), ManuallyEnteredPAN(0xDF7110),
    MasterSessionKeyLocator(0xDF7111), Maximumtargetpercentage(0xDF7112), MerchantCategoryCode(0x9F15, 2, 2, NUMERIC),
    MerchantIdentifier(0x9F16, 15, 15, ALPHANUMERIC_SPECIALCHARACTERS), OnlinePINBlockFormat(0xDF7113),
    OnlinePINBlockKeyLocator(0xDF7114), OverallContactlessTransactionLimit(0xDF7115), P2Field,
    PAN(0x5A, 0, 10, NUMERIC), PANSequenceNumber(0x5F34, 1, 1, NUMERIC), PINEntryDisplayPromptString(0xDF7116),
    POSEntryMode(0x9F39, 1, 1, NUMERIC), PackedEncryptedTrack, RawResponse, RawResponseWithResponseCode,
    ReaderVersion, ReaderVersionInfo, RedactedCardNumber, ResponseCode, ResponseType, ResultofOnlineProcess(0xDF7117),
    RetryConfigurationFlag(0xDF7118), RoamEncryptedEMVdata(0xDF7119), ServiceCode(0x5F30, 2, 2, NUMERIC),
    SystemCountAPDUFailForChipCards, SystemCountAudioJackInsertions, SystemCountBadSwipes,
    SystemCountBluetoothConnectionsLost, SystemCountCharges, SystemCountChipInsertions, SystemCountClessAPDUFail,
    SystemCountClessActivateFail, SystemCountCommands, SystemCountCompleteCharge, SystemCountFallbackSwipes,
    SystemCountKeyHit, SystemCountOutOfBattery, SystemCountPowerON, SystemCountPowerOnFailForChipCards,
    SystemCountRFWupa, SystemCountTotalSwipes, SystemCountUSBEvent, TargetPercentage(0xDF711A),
    TerminalActionCodeDefault(0xDF711B), TerminalActionCodeDenial(0xDF711C), TerminalActionCodeOnline(0xDF711D),
    TerminalApplicationVersionNumber(0x9F09, 2, 2, BINARY), TerminalCapabilities(0x9F33, 3, 3, BINARY),
    TerminalConfiguration(0xDF711E), TerminalCountryCode(0x9F1A, 2, 2, NUMERIC),
    TerminalFloorLimit(0x9F1B, 4, 4, BINARY), TerminalIdentification(0x9F1C, 8, 8, ALPHANUMERIC),
    TerminalRiskManagementData(0x9F1D, 1, 8, BINARY), TerminalType(0x9F35, 1, 1, NUMERIC),
    ThresholdValue(0xDF711F), Track1Data(0xDF7120), Track2Data(0xDF7121), Track2EquivalentData(0x57, 0, 19, BINARY),
    Track3Data(0xDF7122), TransactionCategoryCode(0x9F53, 1, 1, ALPHANUMERIC), TransactionClass(0xDF7123),
    TransactionCurrencyCode(0x5F2A, 2, 2, NUMERIC), TransactionCurrencyExponent(0x5F36, 1, 1, NUMERIC),
    TransactionDate(0x9A, 3, 3, NUMERIC), TransactionForcedOnline(0xDF7124),
    TransactionReferenceCurrency(0x9F3C, 2, 2, NUMERIC), TransactionReferenceCurrencyExponent(0x9F3D, 1, 1, NUMERIC),
    TransactionSequenceCounter(0x9F41, 2, 4, NUMERIC), TransactionTime(0x9F21, 3, 3, NUMERIC),
    TransactionType(0x9C, 1, 1, NUMERIC), UsbDeviceInfo, VasData, VasExchangedMessageLog, VasMerchantCount, VasVersion,
    VerificationonlyTransactionFlag(0xDF7125), VirtualTrack5Data(0xDF7126), VirtualTrackData(0xDF7127),
    WrapperforIssuerScriptTagWithIncorrectLength(0xDF7128), ZipCode;

    private final int tag;
    private final int minLength;
    private final int maxLength;
    private final ValueFormat format;
    private final boolean proprietary;

    Parameter() {
        this(0, 0, 0, null, true);
    }

    Parameter(int tag) {
        this(tag, 0, 255, BINARY, true);
    }

    Parameter(int tag, int minLength, int maxLength, ValueFormat format) {
        this(tag, minLength, maxLength, format, false);
    }

    Parameter(int tag, int minLength, int maxLength, ValueFormat format, boolean proprietary) {
        this.tag = tag;
        this.minLength = minLength;
        this.maxLength = maxLength;
        this.format = format;
        this.proprietary = proprietary;
    }

    public int getTag() {
        return tag;
    }

    public String getTagString() {
        return String.format("%X", tag);
    }

    public int getMinLength() {
        return minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public boolean isProprietary() {
        return proprietary;
    }

    public boolean isVariableLength() {
        return minLength != maxLength;
    }

    public ValueFormat getTagValueFormat() {
        return format;
    }
}
