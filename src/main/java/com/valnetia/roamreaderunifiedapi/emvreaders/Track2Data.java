/*
 * Parses track 2 given as hex-encoded text. parse applies replaceZeroPairs with "30", decodes the
 * hex to characters and matches the result against the ";PAN=YYMM service-code discretionary ?"
 * pattern. The fields come from the capture groups, and the cardholder name is always empty. When
 * nothing matches, every field and the original data are empty strings; null or empty input
 * returns null.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.utils.HexUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Track 2 Data format
 * <p>
 * ;<primary account number>=<YYMM><service code><discretionary data>?
 */
final class Track2Data extends Track1Data {

    private static final Pattern TRACK2_PATTERN;

    static {
        // The PAN has 1 to 19 digits, the expiry 4 and the service code 3; the greedy group 5 runs
        // to the last '?'. For example ";1234567890=25121010000?" gives PAN 1234567890, expiry
        // 2512, service code 101 and discretionary data 0000.
        TRACK2_PATTERN = Pattern.compile(".*[\\t\\n\\r ]?(;([0-9]{1,19})=([0-9]{4})([0-9]{3})(.*)\\?).*");
    }

    private Track2Data(String originalData, Matcher matcher) {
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

    static Track2Data parse(String track2DataHex) {
        if (TextUtils.isEmpty(track2DataHex)) return null;

        String track2Data = replaceZeroPairs(track2DataHex, "30");
        track2Data = HexUtils.hexToString(track2Data);

        Matcher matcher = TRACK2_PATTERN.matcher(track2Data);

        String originalData = "";

        if (matcher.matches()) {
            originalData = getGroup(matcher, 1);
        }

        return new Track2Data(originalData, matcher);
    }

}
