/*
 * Lists the ways an invoice payment can be made, each with an int code from 0 to 8; getValue gives
 * the code and fromInt turns it back.
 */
package com.paypal.paypalretailsdk;

public enum InvoicePaymentMethod {
    NONE(0),
    BANK_TRANSFER(1),
    CASH(2),
    CHECK(3),
    CREDIT_CARD(4),
    DEBIT_CARD(5),
    PAYPAL(6),
    WIRE_TRANSFER(7),
    OTHER(8);

    private final int value;

    private InvoicePaymentMethod(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Any code outside 0 to 8, for example 9, returns null, so a caller must handle an unknown
     * method.
     */
    public static InvoicePaymentMethod fromInt(int value) {
        switch(value) {
            case 0:
                return NONE;
            case 1:
                return BANK_TRANSFER;
            case 2:
                return CASH;
            case 3:
                return CHECK;
            case 4:
                return CREDIT_CARD;
            case 5:
                return DEBIT_CARD;
            case 6:
                return PAYPAL;
            case 7:
                return WIRE_TRANSFER;
            case 8:
                return OTHER;
            default:
                return null;
        }
    }
}
