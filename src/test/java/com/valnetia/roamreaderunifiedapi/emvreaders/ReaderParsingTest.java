/*
 * Unit tests of the reader code's pure helpers, run without Robolectric and without any reader or
 * link. The hex helper here is also used by LandiReaderTest to build scripted ASCII replies.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import org.junit.Test;

/** The reader code's own parsers: bytes and hex, status words, progress codes, request rules and card tracks. */
public class ReaderParsingTest {

    /**
     * Example: "%B" gives "2542".
     */
    static String hex(String ascii) {
        return ByteUtil.bytesToHex(ascii.getBytes(StandardCharsets.US_ASCII));
    }

    @Test
    public void hexConversionAndZeroPadding() {
        // Mixed case is accepted; an odd length or a non-hex digit gives null instead of throwing.
        assertEquals(Arrays.asList((byte) 0x1A, (byte) 0xFF), ByteUtil.hexStringToBytes("1aFF"));
        assertNull(ByteUtil.hexStringToBytes("1aF"));
        assertNull(ByteUtil.hexStringToBytes("1G"));
        // Bytes print as unsigned, two uppercase digits each, so -1 gives "FF".
        assertEquals("00FF7F", ByteUtil.bytesToHex(new byte[] {0, -1, 127}));
        // Only leading and trailing zeros go and inner ones stay; all zeros give null, not an
        // empty array.
        assertArrayEquals(new byte[] {5, 0, 7}, ByteUtil.stripZeroPadding(new byte[] {0, 5, 0, 7, 0}));
        assertNull(ByteUtil.stripZeroPadding(new byte[] {0, 0}));
    }

    @Test
    public void readerResponseSplitsStatusWord() throws Exception {
        // The last two bytes are the status word, and only 90 00 counts as success; the bytes
        // before it are the data.
        ReaderResponse response = new ReaderResponse(new byte[] {0x12, (byte) 0x90, 0x00});
        assertTrue(response.isSuccess());
        assertEquals("12", response.getDataHex());

        ReaderResponse failed = new ReaderResponse(new byte[] {0x6A, (byte) 0x82});
        assertEquals("6A82", failed.getStatusWord());
        // With only a status word, the data is null rather than empty.
        assertNull(failed.getData());
        assertFalse(failed.isSuccess());
    }

    @Test(expected = DataParseException.class)
    public void readerResponseNeedsAStatusWord() throws Exception {
        // A single byte cannot hold a status word.
        new ReaderResponse(new byte[] {(byte) 0x90});
    }

    @Test
    public void progressCodesIgnoreCaseAndUnknownCodesAreUnknown() {
        // An empty anonymous subclass is enough to get an instance.
        ProgressMessageParser parser = new ProgressMessageParser() {
        };
        assertEquals(ProgressMessage.ICCErrorSwipeCard, parser.parseProgressMessage("C00A"));
        assertEquals(ProgressMessage.CardRemoved, parser.parseProgressMessage("c0fb"));
        // "C00A" and "c0fb" map whatever their case, while an unmapped code gives Unknown.
        assertEquals(ProgressMessage.Unknown, parser.parseProgressMessage("c019"));
    }

    @Test
    public void missingParameterIsTheFirstRequiredOneAbsent() {
        Map<Parameter, Object> request = new EnumMap<>(Parameter.class);
        assertEquals(Parameter.Command, ParameterValidator.findMissingParameter(request));

        request.put(Parameter.Command, Command.EMVStartTransaction);
        request.put(Parameter.TransactionCurrencyCode, "0840");
        request.put(Parameter.TransactionType, "00");
        // The required set depends on the command: with currency and type present, the date is the
        // one reported.
        assertEquals(Parameter.TransactionDate, ParameterValidator.findMissingParameter(request));

        request.put(Parameter.TransactionDate, "250101");
        assertNull(ParameterValidator.findMissingParameter(request));

        request.put(Parameter.Command, Command.ReadVersion);
        // ReadVersion needs nothing beyond Command, and the leftover transaction entries do not
        // matter.
        assertNull(ParameterValidator.findMissingParameter(request));
    }

    @Test
    public void track1FormatB() {
        // Fields split at "^"; after the second one, "15011011326940300***900000?" gives expiry
        // 1501, service code 101, and the rest without the end sentinel as discretionary data.
        Track1Data2 track = Track1Data2.parse(hex("%B4785510200001235^TestCard/ChipMPA^15011011326940300***900000?"));
        assertEquals("4785510200001235", track.getAccountNumber());
        assertEquals("TestCard/ChipMPA", track.getCardholderName());
        assertEquals("1501", track.getExpirationDate());
        assertEquals("101", track.getServiceCode());
        assertEquals("1326940300***900000", track.discretionaryData);
        // The first six and last four digits stay, and the six between are starred.
        assertEquals("478551******1235", track.getMaskedAccountNumber());
    }

    @Test
    public void track2AndItsEquivalent() {
        // After "=", "15011011326940300" splits as 1501, 101 and "1326940300".
        Track2Data track = Track2Data.parse(hex(";4785510200001235=15011011326940300?"));
        assertEquals("4785510200001235", track.getAccountNumber());
        assertEquals("1501", track.getExpirationDate());
        assertEquals("101", track.getServiceCode());
        assertEquals("1326940300", track.discretionaryData);

        // Plain text with "D" as separator and no ASCII encoding: after "D",
        // "13011011234567892512" splits as 1301, 101 and "1234567892512".
        Track2EquivalentData equivalent = Track2EquivalentData.parse("1234576139870123D13011011234567892512");
        assertEquals("1234576139870123", equivalent.getAccountNumber());
        assertEquals("1301", equivalent.getExpirationDate());
        assertEquals("101", equivalent.getServiceCode());
        assertEquals("1234567892512", equivalent.discretionaryData);
    }

    @Test
    public void unreadableTrackGivesEmptyFields() {
        // Unparseable track 2 text gives empty strings, while an empty string given to
        // Track1Data2.parse gives null.
        Track2Data track = Track2Data.parse(hex("no track here"));
        assertEquals("", track.getAccountNumber());
        assertEquals("", track.getLastFour());
        assertNull(Track1Data2.parse(""));
    }
}
