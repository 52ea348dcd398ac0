/*
 * Parses track 2 equivalent data given as plain digit text with 'D' as the separator; no hex
 * decoding is done, whatever the parameter name suggests. The whole string must match. Fields come
 * from the capture groups and the cardholder name stays empty. A failed match leaves every field
 * empty, and null or empty input returns null.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Equivalent Track 2 data
 * <p>
 * <primary account number> D <YYMM> <service code> <discretionary data>
 * Example: 1234576139870123D13011011234567892512
 */
final class Track2EquivalentData extends Track1Data {

    private static final Pattern DATA_PATTERN;
    static {
        // "1234576139870123D13011011234567892512" gives PAN 1234576139870123, expiry 1301, service
        // code 101 and discretionary data 1234567892512. A lowercase 'd' does not match.
        DATA_PATTERN = Pattern.compile("(([0-9]{1,19})D([0-9]{4})([0-9]{3})(.*))");
    }

    private Track2EquivalentData(String originalData, Matcher matcher) {
        super(originalData);

        if (matcher.matches()) {
            this.cardholderName = "";
            this.accountNumber = getGroup(matcher, 2);
            this.expirationDate = getGroup(matcher, 3);
            this.serviceCode = getGroup(matcher, 4);
            this.discretionaryData = getGroup(matcher, 5);
        } else {
            cardholderName = accountNumber = expirationDate = serviceCode = discretionaryData = "";
        }
    }

    static Track2EquivalentData parse(String track2DataHex) {
        if (TextUtils.isEmpty(track2DataHex)) return null;

        Matcher matcher = DATA_PATTERN.matcher(track2DataHex);

        String originalData = "";

        if (matcher.matches()) {
            originalData = getGroup(matcher, 1);
        }

        return new Track2EquivalentData(originalData, matcher);
    }

}
