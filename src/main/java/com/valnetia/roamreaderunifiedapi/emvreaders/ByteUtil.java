/*
 * Static helpers that convert between hex text, byte arrays and strings, and trim zero bytes from
 * the ends of a byte array. hexStringToBytes reads the text two characters at a time through
 * hexCharValue and builds a list of Byte values. bytesToHex goes the other way, giving two
 * uppercase hex digits per byte. stripZeroPadding keeps only the span from the first non-zero byte
 * to the last one.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.support.annotation.Nullable;

import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

final class ByteUtil {

    /**
     * Gives 0..15 for a hex digit in either case. The -1 result is a sentinel that
     * hexStringToBytes checks to reject the whole input.
     */
    private static byte hexCharValue(char c) {
        if (c >= '0' && c <= '9') {
            return (byte) (c - '0');
        }
        if (c >= 'a' && c <= 'f') {
            return (byte) (c - 'a' + 10);
        }
        if (c >= 'A' && c <= 'F') {
            return (byte) (c - 'A' + 10);
        }
        return -1;
    }

    static String bytesToAscii(byte[] data) {
        if (data != null && data.length > 0) {
            // Decodes with the platform default charset.
            return new String(data, 0, data.length);
        }
        return null;
    }

    @Nullable
    static List<Byte> hexStringToBytes(String hex) {
        if (hex == null) {
            return null;
        }

        int len = hex.length();
        // An odd length cannot be split into byte pairs, so it is rejected outright rather than
        // padded.
        if (len % 2 != 0) {
            return null;
        }

        List<Byte> list = new ArrayList<>();

        len /= 2;

        for (int i = 0; i < len; ++i) {
            char c0 = hex.charAt(2 * i);
            char c1 = hex.charAt(2 * i + 1);

            byte b0 = hexCharValue(c0);
            byte b1 = hexCharValue(c1);

            // One bad character rejects the whole string; for example "1G" gives null, while "1A"
            // gives 1*16+10 = 26.
            if (b0 < 0 || b1 < 0) {
                return null;
            }

            // The sum runs from 0 to 255; the byte cast wraps values above 127, so "FF" gives 255,
            // stored as -1.
            list.add((byte) (b0 * 16 + b1));
        }

        return list;
    }

    static String bytesToHex(byte[] bytes) {
        StringBuilder result = new StringBuilder();
        String tmp;
        try {
            for (byte aByte : bytes) {
                // The mask makes negative bytes print as 80..ff instead of a sign-extended int. A
                // single digit is padded, so 0x0A becomes "a", then "0a", then "0A" after
                // uppercasing.
                tmp = Integer.toHexString(aByte & 0xFF);
                if (tmp.length() < 2) {
                    tmp = "0" + tmp;
                }
                result.append(tmp);
            }
            return result.toString().toUpperCase();
        } catch (Exception e) {
            LogUtils.write("ByteUtil", e);
        }
        // Reached when the loop throws, such as on a null array; the exception is logged.
        return "";
    }

    /**
     * Inner zeros are kept, so {0,5,0,7,0} gives {5,0,7}. Null, empty and all-zero input all give
     * null.
     */
    static byte[] stripZeroPadding(byte[] bytes) {
        if (bytes == null || bytes.length <= 0) {
            return null;
        }

        byte[] ret = null;
        int endIndex;
        int beginIndex;
        int n = bytes.length - 1;

        // from end to begin
        for (endIndex = n; endIndex >= 0; endIndex--) {
            if (bytes[endIndex] != 0) {
                break;
            }
        }

        // from begin to end
        for (beginIndex = 0; beginIndex <= n; beginIndex++) {
            if (bytes[beginIndex] != 0) {
                break;
            }
        }

        // case of all elements are 0
        if (endIndex < 0 && beginIndex > n) {
            return null;
        }

        if (endIndex < 0) {
            endIndex = n;
        } else if (beginIndex > n) {
            beginIndex = 0;
        }

        // For {0,5,0,7,0}: beginIndex 1 and endIndex 3 give a length of 3.
        n = endIndex - beginIndex + 1;
        ret = new byte[n];
        System.arraycopy(bytes, beginIndex, ret, 0, n);

        return ret;
    }

}
