/*
 * Lists invoice payment terms with int codes 0 to 7; the code is a position, not the day count, so
 * Net30 is 4, not 30.
 */
package com.paypal.paypalretailsdk;

public enum InvoicePaymentTermPaymentTerms {
    NoPaymentTerms(0),
    DueOnReceipt(1),
    Net10(2),
    Net15(3),
    Net30(4),
    Net45(5),
    Net60(6),
    Net90(7);

    private final int value;

    private InvoicePaymentTermPaymentTerms(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * fromInt(30) therefore returns null, as does any value outside 0 to 7.
     */
    public static InvoicePaymentTermPaymentTerms fromInt(int value) {
        switch(value) {
            case 0:
                return NoPaymentTerms;
            case 1:
                return DueOnReceipt;
            case 2:
                return Net10;
            case 3:
                return Net15;
            case 4:
                return Net30;
            case 5:
                return Net45;
            case 6:
                return Net60;
            case 7:
                return Net90;
            default:
                return null;
        }
    }
}
