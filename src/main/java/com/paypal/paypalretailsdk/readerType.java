/*
 * Maps reader types to fixed int codes, which getValue returns and fromInt reverses.
 */
package com.paypal.paypalretailsdk;

public enum readerType {
    Unknown(0),
    Magstripe(1),
    Emv(2),
    ;

    private final int value;

    readerType(int val)
    {
        value = val;
    }

    public static readerType fromInt(int value) {
        switch (value) {
            case 0: return Unknown;
            case 1: return Magstripe;
            case 2: return Emv;
       }
        // Codes outside 0 to 2, such as 5, give null.
        return null;
    }

    public int getValue() {
        return value;
    }

}
