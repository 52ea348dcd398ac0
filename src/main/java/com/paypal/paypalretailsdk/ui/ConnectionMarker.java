/*
 * Declares an empty interface with no methods, usable only as a type.
 */
package com.paypal.paypalretailsdk.ui;

public interface ConnectionMarker {
}
