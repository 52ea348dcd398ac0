package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * The record of a captured transaction, handed to the capture handler. Backed by a JS
 * "TransactionRecord" object; the SDK hands it over through the converter, which builds it from
 * that object.
 */
public class TransactionRecord extends PayPalRetailObject {

    TransactionRecord(V8Object impl) {
        super(impl);
    }
}
