// Stand-in for the card-payment service (billing): its error.
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

/**
 * Stand-in for the card-payment service's error (part of the billing stand-in, see RetailSDK): a
 * code and a message, either the billing stand-in's own or read off a JS error object of the
 * SDK's engine.
 */
public class RetailSDKException extends Exception {

    private final String code;

    RetailSDKException(String code, String message) {
        super(message);
        this.code = code;
    }

    /** Reads "code" and "message" of the JS error; missing ones read as null. */
    RetailSDKException(V8Object error) {
        this(property(error, "code"), property(error, "message"));
    }

    private static String property(V8Object error, String name) {
        int type = error.getType(name);
        if (type == V8Value.UNDEFINED || type == V8Value.NULL) {
            return null;
        }
        return String.valueOf(error.get(name));
    }

    public String getCode() {
        return code;
    }
}
