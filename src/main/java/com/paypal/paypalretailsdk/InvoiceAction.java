/*
 * Lists the actions offered on an invoice, each tied to a fixed int code from 0 to 13 that
 * getValue returns and fromInt maps back.
 */
package com.paypal.paypalretailsdk;

public enum InvoiceAction {
    None(0),
    Delete(1),
    Send(2),
    Remind(3),
    RecordPayment(4),
    RecordRefund(5),
    Copy(6),
    Edit(7),
    Call(8),
    Cancel(9),
    More(10),
    Share(11),
    ViewHistory(12),
    ViewInvoice(13);

    /**
     * The code is fixed per constant rather than derived from ordinal(), though the two currently
     * match.
     */
    private final int value;

    private InvoiceAction(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * fromInt reverses getValue, so fromInt(Edit.getValue()) is Edit; codes outside 0 to 13, such
     * as 14, give null.
     */
    public static InvoiceAction fromInt(int value) {
        switch(value) {
            case 0:
                return None;
            case 1:
                return Delete;
            case 2:
                return Send;
            case 3:
                return Remind;
            case 4:
                return RecordPayment;
            case 5:
                return RecordRefund;
            case 6:
                return Copy;
            case 7:
                return Edit;
            case 8:
                return Call;
            case 9:
                return Cancel;
            case 10:
                return More;
            case 11:
                return Share;
            case 12:
                return ViewHistory;
            case 13:
                return ViewInvoice;
            default:
                return null;
        }
    }
}
