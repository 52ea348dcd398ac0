package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.utils.HexUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Format B (Financial Cards)
 * <p>
 * %<format code=B><primary account number>^<name>^<YYMM or ^
 * ><service code or ^><discretionary data or ^>? Example: %B4785510200001235^TestCard/ChipMPA^15011011326940300***900000?
 *
 * Extracted information: - % start sentinel - B format code= “financial card” - 4785510200001235 PAN: primary account number
 * (1 – 19 digits) - TestCard/ChipMPA cardholder name - 1501 Expiration date - 101 service code - 1326940300***900000 discretionary
 * data
 *
 * If a field no information is available, it is shown as ^^
 */
final class Track1Data2 extends Track1Data {

    private static final Pattern TRACK1_PATTERN;
    static {
        // Group 1 is the track without trailing whitespace. Then come the format letter, a PAN of
        // 1–19 digits or spaces, a name of 2–26 chars, then YYMM or '^'. An optional three-digit
        // service code and the discretionary data follow.
        TRACK1_PATTERN = Pattern.compile("(%?([A-Z ])([0-9 ]{1,19})\\^([^\\^]{2,26})\\^([0-9]{4}|\\^)([0-9]{3}|\\^)?([^\\?]+)?\\??)[\t\n\r ]{0,2}.*");
    }

    private Track1Data2(String originalData, Matcher matcher) {
        super(originalData);

        if (matcher.matches()) {
            this.cardholderName = getGroup(matcher, 4);
            this.accountNumber = getGroup(matcher, 3);
            this.expirationDate = getGroup(matcher, 5);
            this.serviceCode = getGroup(matcher, 6);
            this.discretionaryData = getGroup(matcher, 7);
        } else {
            // On no match every field is the empty string, never null.
            cardholderName = accountNumber = expirationDate = serviceCode = discretionaryData = "";
        }
    }

    /**
     * Null for null or empty input; otherwise it always returns an object, even if the decoded
     * text does not match.
     */
    static Track1Data2 parse(String track2DataHex) {
        if (TextUtils.isEmpty(track2DataHex)) return null;

        String track1Data = replaceZeroPairs(track2DataHex, "20");
        track1Data = HexUtils.hexToString(track1Data);

        Matcher matcher = TRACK1_PATTERN.matcher(track1Data);

        String originalData = "";

        // originalData stays "" when the decoded text does not match.
        if (matcher.matches()) {
            originalData = getGroup(matcher, 1);
        }

        return new Track1Data2(originalData, matcher);
    }

}
