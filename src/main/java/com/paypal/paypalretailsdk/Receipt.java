package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * The receipt of a completed transaction. Backed by a JS "Receipt" object; the SDK hands it over
 * through the converter, which builds it from that object.
 */
public class Receipt extends PayPalRetailObject {

    Receipt(V8Object impl) {
        super(impl);
    }
}
