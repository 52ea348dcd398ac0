package com.paypal.paypalretailsdk;

/**
 * ReceiptDestinationType: how a receipt is delivered (email, text).
 */

public enum ReceiptDestinationType {
    email(0),
    text(1);

    private final int value;
    private ReceiptDestinationType(int i) { value = i; }
    public int getValue(){ return value; }

    /**
     * Inverse of getValue; any value outside 0..1 gives null, not an exception.
     */
    public static ReceiptDestinationType fromInt(int i) {
        switch(i) {
            case 0: return email;
            case 1: return text;
        }
        return null;
    }
}
