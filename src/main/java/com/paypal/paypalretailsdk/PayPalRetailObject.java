package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.paypal.manticore.JsBackedObject;

/**
 * Base of the SDK's JS-backed objects. JsBackedObject keeps its handle package-private, so the SDK
 * wrappers read and assign this class's {@code impl} instead; getEngine() is JsBackedObject's
 * shared engine.
 */
public class PayPalRetailObject extends JsBackedObject {

    V8Object impl;

    protected PayPalRetailObject() {
    }

    protected PayPalRetailObject(V8Object impl) {
        super(impl);
        this.impl = impl;
    }
}
