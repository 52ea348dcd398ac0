/*
 * Wraps a JS signature-receiver object. It forwards signature actions such as acquire, cancel and
 * continue with a base64 JPEG to JS functions of the same names on the engine's executor. It also
 * reads the JS context property as a TransactionContext. Java cancel listeners are turned into JS
 * functions, registered under the "cancelled" event, and kept in a map so removal can pass the
 * same function to "removeListener" and release it.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Obtains signature after the transaction is processed
 */
public class SignatureReceiver extends PayPalRetailObject {

    /**
     * Maps each cancel listener to the JS function registered for it. The map is null until the
     * first add.
     */
    private Map<CancelledListener, V8Object> cancelledHandlers;

    /*package*/  SignatureReceiver(V8Object obj) {
        super(obj);
    }

    /*package*/  static SignatureReceiver nativeInstanceForObject(V8Object obj) {
        // A null or undefined JS value yields null instead of a wrapper.
        return (obj != null && !obj.isUndefined()) ? new SignatureReceiver(obj) : null;
    }

    public void acquireSignature() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().getEmptyArray();
                impl.executeVoidFunction("acquireSignature", params);
            }
        });
    }

    public void cancel() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().getEmptyArray();
                impl.executeVoidFunction("cancel", params);
            }
        });
    }

    /**
     * Forwards the signature string unchanged as the only argument; no encoding or checking
     * happens on the Java side.
     */
    public void continueWithSignature(final String base64JpegSignature) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push(base64JpegSignature);
                impl.executeVoidFunction("continueWithSignature", params);
            }
        });
    }

    /**
     * Reads the JS "context" property directly instead of calling a function. A null or undefined
     * property gives null; any other value is converted to a TransactionContext.
     */
    public TransactionContext getContext() {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
                V8Object result;
                int type = impl.getType("context");
                // 99 is the V8 type code for undefined, 0 for null
                if (type != 99 && type != 0) {
                    result = impl.getObject("context");
                } else {
                    return null;
                }

                return getEngine().getConverter().asNative(result, TransactionContext.class);
            }
        });
    }

    /**
     * Registers a listener for the JS "cancelled" event. A listener already in the map is removed
     * first, so its old function is unregistered and released before the new one is added.
     */
    public void addCancelledObserver(CancelledListener listener) {
        if (cancelledHandlers == null)
            cancelledHandlers = new HashMap();
        else if (cancelledHandlers.containsKey(listener))
            removeCancelledObserver(listener);

        final V8Object wrapped = wrapJavaFn(listener);

        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push("cancelled").push(wrapped);
                impl.executeVoidFunction("on", params);
            }
        });

        cancelledHandlers.put(listener, wrapped);
    }

    /**
     * Does nothing for an unknown listener. Otherwise it calls removeListener with the stored
     * function, then releases that handle and drops the map entry.
     */
    public void removeCancelledObserver(CancelledListener listener) {
        if (cancelledHandlers != null && cancelledHandlers.containsKey(listener)) {
            final V8Object handler = cancelledHandlers.get(listener);

            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    V8Array params;
                    params = getEngine().createJsArray().push("cancelled").push(handler);
                    impl.executeVoidFunction("removeListener", params);
                    handler.release();
                }
            });

            cancelledHandlers.remove(listener);
        }
    }


    /**
     * A function to be called when the process is cancelled.
     */
    public interface CancelledListener {
        /**
         * The signature request was cancelled.
         */
        public void cancelled();
    }


    /**
     * The callback ignores any JS arguments and simply calls cancelled(). Reading "_" back from
     * the temporary holder gives a standalone function handle, which the caller owns and must
     * release after use.
     */
    private static V8Object wrapJavaFn(final CancelledListener javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                V8Object context = PayPalRetailObject.getEngine().createJsObject();
                JavaVoidCallback callback = new JavaVoidCallback() {
                    public void invoke(V8Object receiver, V8Array parameters) {
                        javaInterface.cancelled();
                    }
                };
                context.registerJavaMethod(callback, "_");
                V8Object functionObject = context.getObject("_");
                context.release();
                return functionObject;
            }
        });
    }

    /**
     * Serializes the wrapped JS object with JSON.stringify.
     */
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object json = getEngine().getJsObject("JSON");
                V8Object $this = impl;
                return json.executeStringFunction("stringify", getEngine().createJsArray().push($this));
            }
        });
    }
}
