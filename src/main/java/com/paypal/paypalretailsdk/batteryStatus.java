/*
 * Names five battery states by the integer codes 0 to 4; getValue gives a state's code, and
 * fromInt maps a code back, returning null for any code outside 0 to 4.
 */
package com.paypal.paypalretailsdk;

public enum batteryStatus {

    unknown(0),
    draining(1),
    drained(2),
    charging(3),
    charged(4);

    private final int value;

    private batteryStatus(int value) {
        this.value = value;
    }

    public static batteryStatus fromInt(int value) {
        switch (value) {
            case 0: return unknown;
            case 1: return draining;
            case 2: return drained;
            case 3: return charging;
            case 4: return charged;
            default: return null;
        }
    }

    public int getValue() {
        return value;
    }

}
