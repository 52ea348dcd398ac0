/*
 * Maps reader connection types to fixed int codes, which getValue returns and fromInt reverses.
 */
package com.paypal.paypalretailsdk;

public enum readerConnectionType {
    Unknown(0),
    AudioJack(1),
    Bluetooth(2),
    DockPort(3),
    ;

    private final int value;

    readerConnectionType(int val)
    {
        value = val;
    }

    public static readerConnectionType fromInt(int value) {
        switch (value) {
            case 0: return Unknown;
            case 1: return AudioJack;
            case 2: return Bluetooth;
            case 3: return DockPort;
       }
        // Any code other than 0 to 3, such as 7, gives null.
        return null;
    }

    public int getValue() {
        return value;
    }

}
