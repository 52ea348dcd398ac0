package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * The SDK's manager of past transactions. Backed by a JS "TransactionManager" object; the SDK
 * hands it over through the converter, which builds it from that object.
 */
public class TransactionManager extends PayPalRetailObject {

    TransactionManager(V8Object impl) {
        super(impl);
    }
}
