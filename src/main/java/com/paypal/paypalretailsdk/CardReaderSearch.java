package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.a;

import java.util.List;
import java.util.concurrent.Callable;

public class CardReaderSearch extends PayPalRetailObject {

    /**
     * Asynchronous Callback
     */
    public interface ConnectionCallback {
        /**
         * error and paymentDevice are each null when the JS side passes undefined or omits them.
         * Both may be null at once.
         */
        void connection(RetailSDKException error, PaymentDevice paymentDevice);
    }

    /**
     * Asynchronous Callback
     */
    public interface DevicesListCallback {
        /**
         * The list is null, not empty, when the JS side passes no array.
         */
        void onDevices(List<PaymentDevice> paymentDevice);
    }

    CardReaderSearch(V8Object obj) {
        super(obj);
    }

    /**
     * Returns a CardReaderSearch object from a V8Object
     *
     * @param obj V8Object holding the CardReaderSearch object
     * @return a CardReaderSearch object
     */
    static CardReaderSearch wrap(final V8Object obj) {
        return (obj == null || obj.isUndefined()) ? null : new CardReaderSearch(obj);
    }

    /**
     * Hydrates a native object to an asynchronous JSObject callback (passed to JS as Function).
     * <p>
     * Used for callbacks receiving a list of PaymentDevice.
     *
     * @param callbackBase The Java callback used on completion of a function.
     */
    private static V8Object toV8DevicesListCallback(final DevicesListCallback callbackBase) {
        // The JS function is built on the executor thread, because V8 objects must be created
        // where the runtime is locked.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() {
                V8Object cbObj = getEngine().createJsObject();
                // The Java method is registered under the placeholder key "_" on a throwaway
                // holder. Only the function object stored there is kept.
                cbObj.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object v8Object, V8Array v8Array) {
                        List<PaymentDevice> cardReaders = null;
                        // The length check avoids reading past the arguments when JS calls back
                        // with none. Undefined is treated the same as absent.
                        if (v8Array.length() > 0 && v8Array.getType(0) != V8Value.UNDEFINED) {
                            V8Array v8Array1 = v8Array.getArray(0);
                            cardReaders = getEngine().getConverter().toNativeArray(v8Array1,
                                    new a.b<PaymentDevice>() {
                                        @Override
                                        public PaymentDevice convert(final Object source) {
                                            return getEngine().getConverter().asNative(source, PaymentDevice.class);
                                        }
                                    });
                        }
                        callbackBase.onDevices(cardReaders);
                    }
                }, "_");
                // The function handle is fetched before the holder is released. It is a separate
                // handle, so it stays valid after release.
                V8Object responseCallBackV8Function = cbObj.getObject("_");
                cbObj.release();
                return responseCallBackV8Function;
            }
        });
    }

    /**
     * Hydrates a native object to an asynchronous JSObject callback (passed to JS as Function).
     * <p>
     * Used for TS functions with signature: `callback: (err: RetailSDKException, paymentDevice: PaymentDevice) => void`
     *
     * @param callbackBase The Java callback used on completion of a function.
     */
    private static V8Object toV8ConnectionCallback(final ConnectionCallback callbackBase) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() {
                V8Object cbObj = getEngine().createJsObject();
                cbObj.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object v8Object, V8Array v8Array) {
                        RetailSDKException err = null;
                        PaymentDevice paymentDevice = null;
                        // Argument 0 is the error and argument 1 is the device. Each is converted
                        // only if present and not undefined.
                        if (v8Array.length() > 0 && v8Array.getType(0) != V8Value.UNDEFINED) {
                            V8Object v8Object0 = v8Array.getObject(0);
                            err = getEngine().getConverter().asNative(v8Object0, RetailSDKException.class);
                        }

                        if (v8Array.length() > 1 && v8Array.getType(1) != V8Value.UNDEFINED) {
                            V8Object obj = v8Array.getObject(1);
                            paymentDevice = getEngine().getConverter().asNative(obj, PaymentDevice.class);
                        }
                        callbackBase.connection(err, paymentDevice);
                    }
                }, "_");
                // The function is taken out of the holder before releasing it, so the returned
                // handle outlives cbObj.
                V8Object responseCallBackV8Function = cbObj.getObject("_");
                cbObj.release();
                return responseCallBackV8Function;
            }
        });
    }

    /**
     * Search for payment peripherals and connect to one to be used within the SDK.
     */
    public void searchAndConnectWithoutCallback() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("searchAndConnectWithoutCallback", args);
            }
        });
    }

    /**
     * Set the active reader.
     *
     * @param paymentDevice PaymentDevice
     */
    public void setActiveReader(final PaymentDevice paymentDevice) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The device is converted to its JS form before the push, so the JS side receives
                // the object and not a Java wrapper.
                V8Array args = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(paymentDevice));
                impl.executeVoidFunction("setActiveReader", args);
            }
        });
    }

    /**
     * Search for payment peripherals and connect to one to be used within the SDK.
     *
     * @param completionBase [RetailSDKException] error in the case of any failure during search and connect, [PaymentDevice] Object with device information.
     */
    public void searchAndConnect(final ConnectionCallback completionBase) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // A new JS function is built per call, so each searchAndConnect gets its own
                // callback.
                V8Array args = getEngine().createJsArray().push(toV8ConnectionCallback(completionBase));
                impl.executeVoidFunction("searchAndConnect", args);
            }
        });
    }

    /**
     * Retrieve the paired bluetooth devices list to connect.
     *
     * @param onCompletion A function that accepts an array of pairedDevices.
     */
    public void getPairedBluetoothDevices(final DevicesListCallback onCompletion) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray().push(toV8DevicesListCallback(onCompletion));
                impl.executeVoidFunction("getPairedBluetoothDevices", args);
            }
        });
    }

    /**
     * Search for nearby bluetooth peripherals with a specific reader identifier.
     *
     * @param readerIdentifier The identifier of the reader to connect to.
     * @param completionBase    The callback that handles the response. [RetailSDKException] error in the case of any failure during search and connect, [PaymentDevice] Object with device information.
     */
    public void scanAndAutoConnectToBluetoothReader(final String readerIdentifier, final ConnectionCallback completionBase) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Argument order is fixed: the reader identifier first, then the callback.
                V8Array args = getEngine().createJsArray().push(readerIdentifier).push(toV8ConnectionCallback(completionBase));
                impl.executeVoidFunction("scanAndAutoConnectToBluetoothReader", args);
            }
        });
    }

    /**
     * Returns true if a miura reader is connected to the SDK
     *
     * @return Boolean
     */
    public Boolean isConnectedToMiura() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                V8Array args = getEngine().getEmptyArray();
                V8Object clazz = impl;
                try {
                    // The primitive result is boxed. Undefined becomes null, so callers must
                    // handle three states: true, false or null.
                    boolean result = clazz.executeBooleanFunction("isConnectedToMiura", args);
                    return Boolean.valueOf(result);
                } catch (V8ResultUndefined ignored) {
                    return null;
                }
            }
        });
    }

    /**
     * Connect to the last active reader.
     *
     * @param onCompletion A callback that handles the response.
     */
    public void connectToLastActiveReader(final ConnectionCallback onCompletion) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray().push(toV8ConnectionCallback(onCompletion));
                impl.executeVoidFunction("connectToLastActiveReader", args);
            }
        });
    }

    /**
     * Attempt to return the current active reader object.
     *
     * @return device object or null if it is not available
     */
    public PaymentDevice getActiveReader() {
        return getEngine().getExecutor().run(new Callable<PaymentDevice>() {
            @Override
            public PaymentDevice call() {
                V8Array args = getEngine().getEmptyArray();
                V8Object clazz = impl;
                V8Object object;
                try {
                    // An undefined result means no active reader and gives null.
                    object = clazz.executeObjectFunction("getActiveReader", args);
                } catch (V8ResultUndefined ignored) {
                    return null;
                }
                // The returned JS object is wrapped as a PaymentDevice on the executor thread.
                return getEngine().getConverter().asNative(object, PaymentDevice.class);
            }
        });
    }

    /**
     * Returns the discovered devices.
     *
     * @return list of discovered devices or null if it is not available
     */
    public List<PaymentDevice> getDiscoveredDevices() {
        return getEngine().getExecutor().run(new Callable<List<PaymentDevice>>() {
            @Override
            public List<PaymentDevice> call() {
                V8Array args = getEngine().getEmptyArray();
                V8Object clazz = impl;
                V8Array v8Array;

                try {
                    v8Array = clazz.executeArrayFunction("getDiscoveredDevices", args);
                } catch (V8ResultUndefined e) {
                    // Undefined gives null, not an empty list.
                    return null;
                }
                return getEngine().getConverter().toNativeArray(v8Array,
                        new a.b<PaymentDevice>() {
                            @Override
                            public PaymentDevice convert(final Object source) {
                                return getEngine().getConverter().asNative(source, PaymentDevice.class);
                            }
                        });
            }
        });
    }

    /**
     * Get the last active device id connected.
     *
     * @return last active BLE peripheral identifier
     */
    public String getLastActiveBluetoothReader() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Array args = getEngine().getEmptyArray();
                V8Object clazz = impl;

                try {
                    // An undefined result, such as when no reader has been active, gives null.
                    return clazz.executeStringFunction("getLastActiveBluetoothReader", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }

    /**
     * Call to stop scanning for BLE peripherals.
     */
    public void stopScanningForBluetoothReaders() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().getEmptyArray();
                impl.executeVoidFunction("stopScanningForBluetoothReaders", args);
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
