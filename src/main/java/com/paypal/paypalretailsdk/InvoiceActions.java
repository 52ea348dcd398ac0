/*
 * Exposes the JavaScript InvoiceActions class to Java, running each call on the engine's executor.
 * The static getAvailableActions converts an invoice to its JS form, calls the class-level
 * availableActions function, and turns each returned number into an InvoiceAction. toString
 * serializes the wrapped object with JSON.stringify.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.paypal.manticore.a;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Available Invoice Actions
 */
public class InvoiceActions extends PayPalRetailObject {

    /**
     * Constructor
     */
    public InvoiceActions() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                InvoiceActions.this.impl = getEngine().createJsObject("InvoiceActions", null);
            }
        });
    }

    InvoiceActions(V8Object obj) {
        super(obj);
    }

    /**
     * Returns a InvoiceActions object from a V8Object
     *
     * @param obj V8Object holding the InvoiceActions object
     * @return a InvoiceActions object
     */
    static InvoiceActions wrap(final V8Object obj) {
        // A null reference or a JS undefined value yields null instead of a wrapper around
        // nothing.
        return (obj == null || obj.isUndefined()) ? null : new InvoiceActions(obj);
    }


    /**
     * Returns the available action types for an invoice.
     *
     * @return list of availableActions
     */
    public static List<InvoiceAction> getAvailableActions(final Invoice invoice) {
        return getEngine().getExecutor().run(new Callable<List<InvoiceAction>>() {
            @Override
            public List<InvoiceAction> call() {
                V8Array args = getEngine().createJsArray().push(getEngine().getConverter().asJs(invoice));
                // The function is looked up on the JS class rather than on an instance's impl, so
                // no InvoiceActions instance is needed to call it.
                V8Object clazz = getEngine().getJSClass("InvoiceActions");
                V8Array v8Array;

                try {
                    // When the JS function returns undefined, J2V8 throws V8ResultUndefined, which
                    // becomes a null list; the finally block releases args on both paths.
                    v8Array = clazz.executeArrayFunction("availableActions", args);
                } catch (V8ResultUndefined e) {
                    return null;
                } finally {
                    args.release();
                }
                try {
                    return getEngine().getConverter().toNativeArray(v8Array,
                            new a.b<InvoiceAction>() {
                                @Override
                                public InvoiceAction convert(final Object source) {
                                    // Each array element must arrive as an Integer, since any
                                    // other type makes this cast throw ClassCastException.
                                    return InvoiceAction.fromInt((Integer) source);
                                }
                            });
                } finally {
                    // Released even if conversion throws. On the undefined path this block is
                    // never reached, because the method has already returned.
                    v8Array.release();
                }
            }
        });
    }

    /**
     * @return a JSON string representation of the receiver object
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object engineJson = getEngine().getJsObject("JSON");
                V8Object implLocal = impl;
                return engineJson.executeStringFunction("stringify", getEngine().createJsArray().push(implLocal));
            }
        });
    }

}
