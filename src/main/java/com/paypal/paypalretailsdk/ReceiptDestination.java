/*
 * Pairs a delivery type with an email string on a JavaScript "ReceiptDestination" object. The type
 * is stored as the enum's integer getValue() and read back through ReceiptDestinationType.fromInt,
 * while email can only be read from Java.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 * Specifies the receipt delivery method and the customer&#39;s email
 * address to send.
 */
public class ReceiptDestination extends PayPalRetailObject {

    /**
     * Creates a new script ReceiptDestination with a null argument inside the executor and assigns
     * it to impl.
     */
    public ReceiptDestination() { 
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("ReceiptDestination", null);
            }
        });
    }

    ReceiptDestination(V8Object core) {
        super(core);
    }

    /**
     * Returns null for a null reference or an undefined value.
     */
    static ReceiptDestination wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new ReceiptDestination(core);
    }

    /**
     * An undefined or null type property is read as 0, so the result is fromInt(0) rather than
     * null. A stored integer 2 yields fromInt(2).
     */
    @SuppressWarnings("RedundantThrows")
    public ReceiptDestinationType getType() {
        return getEngine().getExecutor().run(new Callable<ReceiptDestinationType>() {
            @Override
            public ReceiptDestinationType call() {
                return ReceiptDestinationType.fromInt(
                    (impl.getType("type") == V8Value.UNDEFINED || impl.getType("type") == V8Value.NULL) ?
                        0 : impl.getInteger("type")
                );
            }
        });
    }

    /**
     * type must be non-null because its getValue() is called. Only the integer is stored, so
     * setType(t) then getType() gives fromInt(t.getValue()).
     */
    @SuppressWarnings("RedundantThrows")
    public void setType(final ReceiptDestinationType type ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("type", type.getValue());
            }
        });
    }

    /**
     * Read-only here, since the class has no email setter; returns null when email is undefined or
     * null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("email") == V8Value.UNDEFINED || impl.getType("email") == V8Value.NULL))
                    return impl.getString("email");
                else
                    return null ;
            }
        });
    }

    /**
     * JSON.stringify of impl shows type as its stored integer, not the enum name.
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
