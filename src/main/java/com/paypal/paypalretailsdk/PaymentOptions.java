package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * Options of a payment, passed to TransactionContext.beginPayment. Backed by a JS
 * "PaymentOptions" object; the SDK hands it over through the converter, which builds it from that
 * object.
 */
public class PaymentOptions extends PayPalRetailObject {

    PaymentOptions(V8Object impl) {
        super(impl);
    }
}
