package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.concurrent.Callable;

public class CardInsertedHandler extends PayPalRetailObject {

    /**
     * Constructor
     */
    public CardInsertedHandler() {
        // The backing JS object is built on the engine's executor, like every other member here. A
        // J2V8 runtime may only be used from the thread holding its lock, so V8 calls must not run
        // directly on the caller's thread.
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("CardInsertedHandler", null);
            }
        });
    }

    CardInsertedHandler(V8Object obj) {
        super(obj);
    }

    /**
     * Returns a CardInsertedHandler object from a V8Object
     *
     * @param obj V8Object holding the CardInsertedHandler object
     * @return a CardInsertedHandler object
     */
    static CardInsertedHandler wrap(final V8Object obj) {
        // A missing or undefined JS value becomes a Java null rather than a wrapper around
        // nothing.
        return (obj == null || obj.isUndefined()) ? null : new CardInsertedHandler(obj);
    }

    /**
     * Continue the current workflow with the payment device card data read.
     */
    public void continueWithCardData() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                // The JS-side names differ from the Java method names. Renaming the Java methods
                // does not change which JS function runs.
                impl.executeVoidFunction("continueWithCardDataRead", args);
            }
        });
    }

    /**
     * Dismiss the SDK UI prompt.
     */
    public void dismissPrompt() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("dismissSDKUIPrompt", args);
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
