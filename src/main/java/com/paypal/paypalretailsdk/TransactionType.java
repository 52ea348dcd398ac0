/*
 * Enum of transaction kinds, each paired with a fixed integer code. fromInt reverses that mapping
 * and returns null for any code it does not know.
 */
package com.paypal.paypalretailsdk;

/**
 * TransactionType enumeration
 * Types of transactions that the SDK can process.
 */
public enum TransactionType {
    Sale(0),
    Auth(1),
    Refund(2),
    PartialRefund(3);

    private final int value;

    private TransactionType(int value) {
        this.value = value;
    }

    /**
     * Maps 0 through 3 to their constants; any other value, such as 4, returns null, so callers
     * must handle null.
     */
    public static TransactionType fromInt(int i) {
        switch(i) {
            case 0: return Sale;
            case 1: return Auth;
            case 2: return Refund;
            case 3: return PartialRefund;
        }
        return null;
    }

    public int getValue() {
        return value;
    }

};
