/*
 * Names seven log levels ranked 1 (debug) to 7 (quiet). getValue gives a level's number, and
 * fromInt maps a number back to its level.
 */
package com.paypal.paypalretailsdk;

/**
 * Possible log levels
 */
public enum logLevel {
    debug(1),
    developer(2),
    info(3),
    track(4),
    warn(5),
    error(6),
    quiet(7);

    private final int value;
    private logLevel(int value) {
        this.value = value;
    }

    public static logLevel fromInt(int i) {
        switch (i) {
            case 1:
                return debug;
            case 2:
                return developer;
            case 3:
                return info;
            case 4:
                return track;
            case 5:
                return warn;
            case 6:
                return error;
            case 7:
                return quiet;
            default:
                // Any number outside 1–7, such as 0 or 8, returns null rather than throwing, so
                // callers must check the result.
                return null;
        }
    }

    public int getValue() { return value; }
}
