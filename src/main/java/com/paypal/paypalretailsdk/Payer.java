/*
 * Read-only view of a JavaScript "Payer" object, exposing customerId, receiptPreferenceToken,
 * maskedEmail and maskedPhone as strings. The class has getters and no setters, so Java code can
 * only read whatever the script object holds. Each getter runs through the engine executor and
 * returns null when its property is undefined or null.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 <p>Information about the payer: customer id, receipt preference token and masked contact details.</p>
 */
public class Payer extends PayPalRetailObject {

    /**
     * Creates a fresh script Payer with a null argument. With no setters here, the properties of
     * such an instance come only from that script constructor.
     */
    public Payer() { 
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("Payer", null);
            }
        });
    }

    /**
     * Wraps a script object that already carries payer data; wrap builds instances through this
     * constructor.
     */
    Payer(V8Object core) {
        super(core);
    }

    /**
     * Returns null for a null reference or an undefined value; otherwise it wraps the object with
     * no type check.
     */
    static Payer wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new Payer(core);
    }

    /**
     * Returns customerId, or null when the property is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getCustomerId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("customerId") == V8Value.UNDEFINED || impl.getType("customerId") == V8Value.NULL))
                    return impl.getString("customerId");
                else
                    return null ;
            }
        });
    }

    /**
     * Returns receiptPreferenceToken using the same null mapping.
     */
    @SuppressWarnings("RedundantThrows")
    public String getReceiptPreferenceToken() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("receiptPreferenceToken") == V8Value.UNDEFINED || impl.getType("receiptPreferenceToken") == V8Value.NULL))
                    return impl.getString("receiptPreferenceToken");
                else
                    return null ;
            }
        });
    }

    /**
     * Returns maskedEmail as stored on the script side; this wrapper does no masking of its own.
     */
    @SuppressWarnings("RedundantThrows")
    public String getMaskedEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("maskedEmail") == V8Value.UNDEFINED || impl.getType("maskedEmail") == V8Value.NULL))
                    return impl.getString("maskedEmail");
                else
                    return null ;
            }
        });
    }

    /**
     * Returns maskedPhone as the script object holds it, or null when absent.
     */
    @SuppressWarnings("RedundantThrows")
    public String getMaskedPhone() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("maskedPhone") == V8Value.UNDEFINED || impl.getType("maskedPhone") == V8Value.NULL))
                    return impl.getString("maskedPhone");
                else
                    return null ;
            }
        });
    }

    /**
     * Serializes impl with JSON.stringify, so all four fields appear with the values the script
     * object holds.
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object jsonObj = getEngine().getJsObject("JSON");
                V8Object obj = impl;
                return jsonObj.executeStringFunction("stringify", getEngine().createJsArray().push(obj));
            }
        });
    }

}
