/*
 * Enum of tip-capture progress states, each tied to a fixed integer code that fromInt maps back,
 * returning null for unknown codes.
 */
package com.paypal.paypalretailsdk;

/**
 *  TippingState: progress of tip capture (notStarted, inProgress, complete).
 */

public enum TippingState {
    notStarted(0),
    inProgress(1),
    complete(2);

    private final int value;
    private TippingState(int i) { value = i; }
    public int getValue(){ return value; }

    /**
     * Accepts only 0, 1 and 2; any other integer, such as 3 or -1, returns null.
     */
    public static TippingState fromInt(int i) {
        switch(i) {
            case 0: return notStarted;
            case 1: return inProgress;
            case 2: return complete;
        }
        return null;
    }
}
