/*
 * Holds magnetic-stripe track 1 fields that subclasses parse from the raw string, and exposes them
 * along with masked and last-four views of the account number. Two static helpers support parsing:
 * one replaces "00" pairs and one reads optional regex groups.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.regex.Matcher;

abstract class Track1Data implements Serializable {
    protected String accountNumber;
    protected String cardholderName;
    protected String expirationDate;
    protected String discretionaryData;
    protected String serviceCode;

    private final String rawData;
    protected Track1Data(String rawData){
        this.rawData=rawData;
    }

    // walks the string two characters at a time and substitutes every "00" pair with zeroString
    protected static String replaceZeroPairs(String value, String zeroString) {
        if (TextUtils.isEmpty(value))
            return null;

        StringBuilder builder = new StringBuilder();
        // Stepping by two while `i` is below `length - 1` visits only whole pairs. For example,
        // "12003" becomes "12" + zeroString, and the odd trailing "3" is not copied.
        int endIndex = value.length() - 1;
        int i;

        for (i=0; i<endIndex; i+=2) {
            String twos = value.substring(i, i+2);
            if (twos.equals("00"))
                builder.append(zeroString);
            else
                builder.append(twos);
        }

        return builder.toString();
    }

    protected static String getGroup(Matcher matcher, int group) {
        String s = null;
        // `group` is read only when it is no greater than `groupCount()`. A larger index gives
        // null instead of an exception.
        if (matcher.groupCount() > group - 1)
            s = matcher.group(group);

        return s;
    }

    public String getCardholderName() {
        return cardholderName;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getLastFour() {
        String lastFour;

        // The length must be greater than four. A number of exactly four characters gives "".
        if (accountNumber != null && accountNumber.length() > 4)
            lastFour = accountNumber.substring(accountNumber.length() - 4);
        else
            lastFour = "";

        return lastFour;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public String getServiceCode() {
        return serviceCode;
    }

    public String getMaskedAccountNumber() {
        String maskedPan;
        // Keeps the first six and last four characters and replaces the rest with `*`. A 16-digit
        // number gives six digits, six stars and four digits. A number of ten characters or fewer
        // gives "".
        if (accountNumber != null && accountNumber.length() > 10) {
            StringBuilder sb = new StringBuilder();
            sb.append(accountNumber.substring(0, 6));

            for (int i = 0; i < accountNumber.length() - 10; i++) {
                sb.append("*");
            }
            sb.append(accountNumber.substring(accountNumber.length() - 4));
            maskedPan = sb.toString();
        } else
            maskedPan = "";

        return maskedPan;
    }

    public String getRawData() {
        return rawData;
    }

    @Override
    public String toString() {
        // Joins the raw data, name, expiry, account number and service code with ":". A null field
        // appears as "null".
        StringBuilder builder = new StringBuilder();
        builder.append("Track1Data");
        builder.append(":");
        builder.append(getRawData());
        builder.append(":");
        builder.append(getCardholderName());
        builder.append(":");
        builder.append(getExpirationDate());
        builder.append(":");
        builder.append(getAccountNumber());
        builder.append(":");
        builder.append(getServiceCode());
        return builder.toString();
    }
}
