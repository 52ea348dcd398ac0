// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.utils;

import java.nio.charset.StandardCharsets;

public final class HexUtils {

    private HexUtils() {
    }

    /** "4142" gives {0x41, 0x42}; either case is accepted. */
    public static byte[] hexToBytes(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /** The hex decoded to bytes and read as ISO-8859-1 text: "4142" gives "AB". */
    public static String hexToString(String hex) {
        return new String(hexToBytes(hex), StandardCharsets.ISO_8859_1);
    }

    /** The text's ISO-8859-1 bytes in uppercase hex: "AB" gives "4142". */
    public static String stringToHex(String text) {
        StringBuilder builder = new StringBuilder();
        for (byte b : text.getBytes(StandardCharsets.ISO_8859_1)) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }

    /** Big-endian and unsigned: {0x01, 0x00} gives 256, {0xFF} gives 255. */
    public static int bytesToInt(byte[] bytes) {
        int value = 0;
        for (byte b : bytes) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }
}
