/*
 * Lists the three invoice payment types with int codes 0 to 2; getValue gives the code and fromInt
 * maps it back, returning null for anything else, such as 3.
 */
package com.paypal.paypalretailsdk;

public enum InvoicePaymentType {
    NONE(0),
    EXTERNAL(1),
    PAYPAL(2);

    private final int value;

    private InvoicePaymentType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static InvoicePaymentType fromInt(int value) {
        switch(value) {
            case 0:
                return NONE;
            case 1:
                return EXTERNAL;
            case 2:
                return PAYPAL;
            default:
                return null;
        }
    }
}
