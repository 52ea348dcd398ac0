/*
 * Unchecked exception carrying only a message, so callers need not declare it.
 */
package com.paypal.paypalretailsdk.errors;

public class SdkConversionException extends RuntimeException {
    /** Constructor. */
    public SdkConversionException(String message) {
        super(message);
    }
}
