/*
 * Groups three pieces of receipt screen content as properties of a JavaScript object: options,
 * email entry and SMS entry, each exposed as a typed Java wrapper. Getters read the property
 * inside the engine's executor and turn the JS object into the requested wrapper class through the
 * converter's asNative. Setters pass the wrapper through asJs and store the result on impl.
 * Undefined or null properties come back as null. Instances are either made fresh by the public
 * constructor or wrap an existing JS object via fromV8Object.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class ReceiptViewContent extends PayPalRetailObject {

    /**
     * Asks the engine to build a new ReceiptViewContent JS object with no arguments and keeps it
     * as impl.
     */
    public ReceiptViewContent() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("ReceiptViewContent", null);
            }
        });
    }

    ReceiptViewContent(V8Object impl) {
        super(impl);
    }

    /**
     * A null or undefined value gives a null wrapper, so a missing nested object does not become
     * an empty Java object.
     */
    static ReceiptViewContent fromV8Object(V8Object impl) {
        if (impl == null || impl.isUndefined()) {
            return null;
        }
        return new ReceiptViewContent(impl);
    }

    /**
     * The returned Java object comes from the converter, so it need not be the same Java instance
     * that was passed to the setter, even when both refer to the same JS object.
     */
    public ReceiptOptionsViewContent getReceiptOptionsViewContent() {
        return getEngine().getExecutor().run(new Callable<ReceiptOptionsViewContent>() {
            @Override
            public ReceiptOptionsViewContent call() {
                int valueType = impl.getType("receiptOptionsViewContent");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("receiptOptionsViewContent");
                return getEngine().getConverter().asNative(javaValue, ReceiptOptionsViewContent.class);
            }
        });
    }

    /**
     * Stores the converter's JS form of the wrapper; under RetailTypeConverter that is the
     * wrapper's own impl, so later changes through either the wrapper or this property are seen by
     * both.
     */
    public void setReceiptEmailEntryViewContent(final ReceiptEmailEntryViewContent receiptEmailEntryViewContent) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("receiptEmailEntryViewContent", getEngine().getConverter().asJs(receiptEmailEntryViewContent));
            }
        });
    }

    public void setReceiptOptionsViewContent(final ReceiptOptionsViewContent receiptOptionsViewContent) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("receiptOptionsViewContent", getEngine().getConverter().asJs(receiptOptionsViewContent));
            }
        });
    }

    public void setReceiptSMSEntryViewContent(final ReceiptSMSEntryViewContent receiptSMSEntryViewContent) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("receiptSMSEntryViewContent", getEngine().getConverter().asJs(receiptSMSEntryViewContent));
            }
        });
    }

    public ReceiptEmailEntryViewContent getReceiptEmailEntryViewContent() {
        return getEngine().getExecutor().run(new Callable<ReceiptEmailEntryViewContent>() {
            @Override
            public ReceiptEmailEntryViewContent call() {
                int valueType = impl.getType("receiptEmailEntryViewContent");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("receiptEmailEntryViewContent");
                return getEngine().getConverter().asNative(javaValue, ReceiptEmailEntryViewContent.class);
            }
        });
    }

    public ReceiptSMSEntryViewContent getReceiptSMSEntryViewContent() {
        return getEngine().getExecutor().run(new Callable<ReceiptSMSEntryViewContent>() {
            @Override
            public ReceiptSMSEntryViewContent call() {
                int valueType = impl.getType("receiptSMSEntryViewContent");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("receiptSMSEntryViewContent");
                return getEngine().getConverter().asNative(javaValue, ReceiptSMSEntryViewContent.class);
            }
        });
    }

    /**
     * Uses the same JSON.stringify serialisation as the other wrappers; nested content objects
     * appear inline in the output.
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object self = impl;
                V8Object json = getEngine().getJsObject("JSON");
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(self));
            }
        });
    }

}
