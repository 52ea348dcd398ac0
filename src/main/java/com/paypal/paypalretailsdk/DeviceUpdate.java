/*
 * Exposes a JavaScript-side device update object to Java. Most public methods hop onto the
 * engine's executor and either read or write a property on impl, or call a JS function on it. The
 * two wrapJavaFn overloads turn Java callbacks and observers into JS functions and decode the JS
 * arguments back into Java values. One-shot callbacks for begin and offer are released right after
 * the JS call. Reconnect observers are kept in a map so the same JS function can later be passed
 * to removeListener and then released.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

public class DeviceUpdate extends PayPalRetailObject {
    /**
     * Maps each registered observer to the JS function given to the JS on call; it is created
     * lazily on the first add and lets removal pass that very function to removeListener.
     */
    private Map<DeviceUpdate.ReconnectReaderObserver, V8Object> reconnectReaderHandlers;

    protected DeviceUpdate() {
    }

    DeviceUpdate(V8Object object) {
        super(object);
    }

    /**
     * Returns null when the JS value is null or undefined, so callers can treat a missing update
     * as no object.
     */
    static DeviceUpdate nativeInstanceForObject(V8Object jsObject) {
        return jsObject == null || jsObject.isUndefined() ? null : new DeviceUpdate(jsObject);
    }

    /**
     * Builds a JS function that forwards to callback: a Java method is registered under the name
     * "_" on a scratch object and read back as a value, then the scratch object is released,
     * leaving the caller owning the returned handle.
     */
    private static V8Object wrapJavaFn(DeviceUpdate.UpdateCallback callback) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() {
                V8Object jsFn = PayPalRetailObject.getEngine().createJsObject();
                jsFn.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object object, V8Array parameters) {
                        RetailSDKException error = null;
                        // The first argument is the error; if it is missing or undefined, error
                        // stays null, otherwise the JS object is converted to RetailSDKException.
                        if (parameters.length() > 0) {
                            int type = parameters.getType(0);
                            if (type != V8Value.UNDEFINED) {
                                V8Object errObj = parameters.getObject(0);
                                error = PayPalRetailObject.getEngine().getConverter().asNative(errObj, RetailSDKException.class);
                            }
                        }

                        // The second argument defaults to false, so a JS call of (undefined, true)
                        // reaches completed(null, true) and a call with no arguments reaches
                        // completed(null, false).
                        Boolean didUpdate = false;
                        if (parameters.length() > 1) {
                            int type = parameters.getType(1);
                            if (type != V8Value.UNDEFINED) {
                                didUpdate = parameters.getBoolean(1);
                            }
                        }

                        callback.completed(error, didUpdate);
                    }
                }, "_");
                V8Object temp = jsFn.getObject("_");
                jsFn.release();
                return temp;
            }
        });
    }

    private static V8Object wrapJavaFn(DeviceUpdate.ReconnectReaderObserver observer) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() {
                V8Object jsFn = PayPalRetailObject.getEngine().createJsObject();
                jsFn.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(V8Object object, V8Array parameters) {
                        // Status defaults to 0 when the JS side passes no first argument or passes
                        // undefined.
                        Integer status = 0;
                        if (parameters.length() > 0) {
                            int type = parameters.getType(0);
                            if (type != V8Value.UNDEFINED) {
                                status = parameters.getInteger(0);
                            }
                        }

                        observer.onReconnectStatus(status);
                    }
                }, "_");
                V8Object temp = jsFn.getObject("_");
                jsFn.release();
                return temp;
            }
        });
    }

    public void addReconnectReaderObserver(DeviceUpdate.ReconnectReaderObserver observer) {
        // Re-adding an observer first unsubscribes and releases its old wrapper, so one observer
        // never has two JS listeners and the map keeps a single entry per observer.
        if (this.reconnectReaderHandlers == null) {
            this.reconnectReaderHandlers = new HashMap<>();
        } else if (this.reconnectReaderHandlers.containsKey(observer)) {
            this.removeReconnectReaderObserver(observer);
        }

        // Not released here: the handle stays registered through on until
        // removeReconnectReaderObserver hands it to removeListener and releases it.
        final V8Object wrapped = wrapJavaFn(observer);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array param = PayPalRetailObject.getEngine().createJsArray().push("reconnectReader").push(wrapped);
                DeviceUpdate.this.impl.executeVoidFunction("on", param);
            }
        });
        this.reconnectReaderHandlers.put(observer, wrapped);
    }

    public void begin(DeviceUpdate.UpdateCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // The wrapper is one-shot here: it is released once the JS begin call returns and
                // is never stored, so there is nothing to remove later.
                V8Object wrapped = DeviceUpdate.wrapJavaFn(callback);
                V8Array param = PayPalRetailObject.getEngine().createJsArray().push(wrapped);
                DeviceUpdate.this.impl.executeVoidFunction("begin", param);
                wrapped.release();
            }
        });
    }

    /**
     * Same as begin(callback), but calls the JS beginWithTag with udid placed before the callback.
     */
    public void begin(final String udid, final DeviceUpdate.UpdateCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Object wrapped = DeviceUpdate.wrapJavaFn(callback);
                V8Array param = PayPalRetailObject.getEngine().createJsArray().push(udid).push(wrapped);
                DeviceUpdate.this.impl.executeVoidFunction("beginWithTag", param);
                wrapped.release();
            }
        });
    }

    public Boolean getIsRequired() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                Boolean out = false;
                // An undefined or null isRequired reads as false instead of failing on the boolean
                // read; the other two getters follow the same rule.
                int type = DeviceUpdate.this.impl.getType("isRequired");
                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    out = DeviceUpdate.this.impl.getBoolean("isRequired");
                }

                return out;
            }
        });
    }

    public Boolean getUpdateInProgress() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                Boolean out = false;
                int type = DeviceUpdate.this.impl.getType("updateInProgress");
                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    out = DeviceUpdate.this.impl.getBoolean("updateInProgress");
                }

                return out;
            }
        });
    }

    public Boolean getWasInstalled() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                Boolean out = false;
                int type = DeviceUpdate.this.impl.getType("wasInstalled");
                if (type != V8Value.UNDEFINED && type != V8Value.NULL) {
                    out = DeviceUpdate.this.impl.getBoolean("wasInstalled");
                }

                return out;
            }
        });
    }

    /**
     * Offers the update through the JS offer function; as in begin, the callback wrapper is
     * released after the call.
     */
    public void offer(DeviceUpdate.UpdateCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Object wrapped = DeviceUpdate.wrapJavaFn(callback);
                V8Array param = PayPalRetailObject.getEngine().createJsArray().push(wrapped);
                DeviceUpdate.this.impl.executeVoidFunction("offer", param);
                wrapped.release();
            }
        });
    }

    /**
     * Like offer(callback), but routes to offerWithTag with tag as the first argument.
     */
    public void offer(final String tag, final DeviceUpdate.UpdateCallback callback) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Object wrapped = DeviceUpdate.wrapJavaFn(callback);
                V8Array param = PayPalRetailObject.getEngine().createJsArray().push(tag).push(wrapped);
                DeviceUpdate.this.impl.executeVoidFunction("offerWithTag", param);
                wrapped.release();
            }
        });
    }

    public void removeReconnectReaderObserver(DeviceUpdate.ReconnectReaderObserver observer) {
        // Does nothing when no observer was ever added or when this one is not registered.
        if (this.reconnectReaderHandlers != null) {
            if (this.reconnectReaderHandlers.containsKey(observer)) {
                final V8Object wrapped = this.reconnectReaderHandlers.get(observer);
                getEngine().getExecutor().run(new Runnable() {
                    public void run() {
                        V8Array param = PayPalRetailObject.getEngine().createJsArray().push("reconnectReader").push(wrapped);
                        DeviceUpdate.this.impl.executeVoidFunction("removeListener", param);
                        // Released only after removeListener has been handed the same function
                        // that was given to on.
                        wrapped.release();
                    }
                });
                this.reconnectReaderHandlers.remove(observer);
            }

        }
    }

    public void setIsRequired(final Boolean isRequired) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // isRequired must not be null, because unboxing a null Boolean throws
                // NullPointerException; setWasInstalled has the same precondition.
                DeviceUpdate.this.impl.add("isRequired", isRequired.booleanValue());
            }
        });
    }

    public void setWasInstalled(final Boolean wasInstalled) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                DeviceUpdate.this.impl.add("wasInstalled", wasInstalled.booleanValue());
            }
        });
    }

    @Override
    public String toString() {
        // Serializes the JS object with the engine's JSON.stringify, so the text reflects JS-side
        // properties rather than Java fields.
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object JSON = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object impl = DeviceUpdate.this.impl;
                V8Array params = PayPalRetailObject.getEngine().createJsArray().push(impl);
                return JSON.executeStringFunction("stringify", params);
            }
        });
    }

    public void validateUpdateEligibility() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Calls the JS function with no arguments, using the engine's shared empty array.
                V8Array empty = PayPalRetailObject.getEngine().getEmptyArray();
                DeviceUpdate.this.impl.executeVoidFunction("validateUpdateEligibility", empty);
            }
        });
    }

    /**
     * completed gets a null error when JS passed none, and updateOccurred is false unless JS
     * passed a defined second argument.
     */
    public interface UpdateCallback {
        void completed(RetailSDKException error, Boolean updateOccurred);
    }

    /**
     * onReconnectStatus receives 0 when JS supplied no status.
     */
    public interface ReconnectReaderObserver {
        void onReconnectStatus(Integer status);
    }
}
