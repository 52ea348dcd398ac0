/*
 * Unchecked exception with just a message, so throwing it needs no throws clause.
 */
package com.paypal.paypalretailsdk.errors;

public class SdkException extends RuntimeException {
    /** Constructor. */
    public SdkException(String message) {
        super(message);
    }
}
