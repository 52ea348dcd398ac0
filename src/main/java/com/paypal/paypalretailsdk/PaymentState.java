package com.paypal.paypalretailsdk;

/**
 * PaymentState: progress of a payment in a TransactionContext (idle, inProgress, retry,
 * complete).
 */

public enum PaymentState {
    idle(0),
    inProgress(1),
    retry(2),
    complete(3);

    private final int value;
    private PaymentState(int i) { value = i; }
    public int getValue(){ return value; }

    /**
     * Inverse of getValue; any value outside 0..3 gives null, not an exception.
     */
    public static PaymentState fromInt(int i) {
        switch(i) {
            case 0: return idle;
            case 1: return inProgress;
            case 2: return retry;
            case 3: return complete;
        }
        return null;
    }
}
