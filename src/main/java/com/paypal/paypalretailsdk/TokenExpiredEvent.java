package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * Raised when the merchant's access token has expired during a transaction. Backed by a JS
 * "TokenExpiredEvent" object; the SDK hands it over through the converter, which builds it from
 * that object.
 */
public class TokenExpiredEvent extends PayPalRetailObject {

    TokenExpiredEvent(V8Object impl) {
        super(impl);
    }
}
