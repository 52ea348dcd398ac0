package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * A card inserted into the reader, handed to TransactionContext's card-inserted handler. Backed
 * by a JS "CardInsertion" object; the SDK hands it over through the converter, which builds it
 * from that object.
 */
public class CardInsertion extends PayPalRetailObject {

    CardInsertion(V8Object impl) {
        super(impl);
    }
}
