package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * A network request the SDK is about to run, handed to the network interceptor. Backed by a JS
 * "NetworkRequest" object; the SDK hands it over through the converter, which builds it from that
 * object.
 */
public class NetworkRequest extends PayPalRetailObject {

    NetworkRequest(V8Object impl) {
        super(impl);
    }
}
