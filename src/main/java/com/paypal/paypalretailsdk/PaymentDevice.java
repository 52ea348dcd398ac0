package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * A card reader the SDK found or connected. Backed by a JS "PaymentDevice" object; the SDK hands
 * it over through the converter, which builds it from that object.
 */
public class PaymentDevice extends PayPalRetailObject {

    PaymentDevice(V8Object impl) {
        super(impl);
    }
}
