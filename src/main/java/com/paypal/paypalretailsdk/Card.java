package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * A card presented to the reader during a payment. Backed by a JS "Card" object; the SDK hands it
 * over through the converter, which builds it from that object.
 */
public class Card extends PayPalRetailObject {

    Card(V8Object impl) {
        super(impl);
    }
}
