/*
 * Enumerates card-entry form factors, each paired with a fixed int code from 0 to 5; getValue and
 * fromInt convert between the two.
 */
package com.paypal.paypalretailsdk;

public enum FormFactor {
    None(0),
    MagneticCardSwipe(1),
    Chip(2),
    EmvCertifiedContactless(3),
    SecureManualEntry(4),
    ManualCardEntry(5);

    private final int value;

    private FormFactor(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Unknown codes such as 6 or -1 return null rather than throwing, so callers must null-check.
     */
    public static FormFactor fromInt(int value) {
        switch(value) {
            case 0:
                return None;
            case 1:
                return MagneticCardSwipe;
            case 2:
                return Chip;
            case 3:
                return EmvCertifiedContactless;
            case 4:
                return SecureManualEntry;
            case 5:
                return ManualCardEntry;
            default:
                return null;
        }
    }
}
