/*
 * Extends the default converter so the package's wrapper objects cross between Java and JavaScript
 * as their underlying V8 objects. On the way out, wrappers become their impl. On the way in,
 * wrapper classes and RetailSDKException are built around the V8 object, and other types go to the
 * default converter.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.paypal.manticore.DefaultTypeConverter;
import com.paypal.manticore.ManticoreEngine;

class RetailTypeConverter extends DefaultTypeConverter {

    public RetailTypeConverter(ManticoreEngine engine) {
        super(engine);
    }

    @Override
    public V8Object asJs(Object javaObject) {
        if (javaObject instanceof PayPalRetailObject) {
            return ((PayPalRetailObject) javaObject).impl;
        }
        return super.asJs(javaObject);
    }

    @Override
    public <T> T asNative(Object javaObject, Class<T> nativeClass) {
        if (javaObject == null) {
            return null;
        }
        if (javaObject instanceof V8Object && ((V8Object) javaObject).isUndefined()) {
            return null;
        }
        Object result = null;
        if (PayPalRetailObject.class.isAssignableFrom(nativeClass)) {
            PayPalRetailObject obj = null;
            try {
                // getDeclaredConstructor finds the (V8Object) constructor even though it is
                // package-private.
                result = obj = (PayPalRetailObject) nativeClass.getDeclaredConstructor(V8Object.class).newInstance(javaObject);
            } catch (Exception e) {
                e.printStackTrace();
            }
            obj.impl = (V8Object) javaObject;
        } else if (nativeClass == RetailSDKException.class) {
            result = new RetailSDKException((V8Object) javaObject);
        } else {
            return super.asNative(javaObject, nativeClass);
        }
        return nativeClass.cast(result);
    }

}
