/*
 * Exposes the JavaScript SDK object to Java. Most public methods switch to the engine's executor,
 * convert their arguments with the engine's converter, and call the function of the same name on
 * the wrapped JS object impl. Any result is converted back to a native type, and an undefined JS
 * return becomes null. Java listeners are turned into JS functions by the wrapJavaFn overloads;
 * each function converts its JS arguments to native types before calling the listener. The
 * add-observer methods register such a function through the JS "on" function and keep it in a
 * per-event map keyed by listener, so the matching remove method can pass that same function to
 * "removeListener" and then release it.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Wraps the JavaScript SDK object.  It contains the global functions and setup for
 * processing payments and managing other SDK objects.
 */
class SDK extends PayPalRetailObject {
    /**
     * A function to be called when the SDK finds a device.
     */
    public interface DeviceDiscoveredListener {
        /**
         * A payment device has been discovered.
         *
         * @param device The discovered device, or null if none was passed.
         */
        public void deviceDiscovered(PaymentDevice device);
    }

    /**
     * A function to be called while processing network requests.
     */
    public interface NetworkInterceptor {
        /**
         * A NetworkRequest is ready to be executed.
         *
         * @param request A NetworkRequest object containing the information about this request.
         */
        public void intercept(NetworkRequest request);
    }

    /**
     * A function to be called when a page is viewed.
     */
    public interface PageViewedListener {
        /**
         * A page was viewed.
         *
         * @param error An SDK error object if something is wrong, or null if everything is normal.
         * @param pageView A PageView object with information about the current page.
         */
        public void pageViewed(RetailSDKException error, PageView pageView);
    }

    /**
     * A function to be called when there is an untrusted network.
     */
    public interface UntrustedNetworkListener {
        /**
         * An untrusted network was detected.
         *
         * @param error An SDK error object if something is wrong, or null if everything is normal.
         */
        public void untrustedNetwork(RetailSDKException error);
    }

    /**
     * Maps each registered device listener to the JS function that was handed to "on" for it. The
     * map is null until the first add, and each remove looks its entry up here to unregister and
     * release that exact function.
     */
    private Map<DeviceDiscoveredListener, V8Object> deviceDiscoveredHandlers;
    /**
     * Holds the same listener-to-function mapping for "pageViewed" events, created lazily by
     * addPageViewedObserver.
     */
    private Map<PageViewedListener, V8Object> pageViewedHandlers;
    /**
     * Holds the same listener-to-function mapping for "untrustedNetwork" events, created lazily by
     * addUntrustedNetworkObserver.
     */
    private Map<UntrustedNetworkListener, V8Object> untrustedNetworkHandlers;

    /*package*/  SDK(V8Object obj) {
        // Wraps a JS SDK object that already exists, so impl is set directly and no new JS object
        // is created.
        super(obj);
    }

    public SDK() {
        // Constructs a fresh JS "SDK" object on the engine's executor and stores it in impl, which
        // every other method reads.
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("SDK", null);
            }
        });
    }

    /*package*/  static SDK nativeInstanceForObject(V8Object obj) {
        // A null or undefined JS value yields null rather than a wrapper whose impl would be
        // unusable.
        return (obj != null && !obj.isUndefined()) ? new SDK(obj) : null;
    }

    /**
     * Builds a JS function that forwards device discovery to the listener. The returned handle
     * belongs to the caller, who must release it once JS no longer needs it;
     * removeDeviceDiscoveredObserver does this.
     */
    private static V8Object wrapJavaFn(final DeviceDiscoveredListener javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                // Creates a temporary JS object only to hold the callback, since
                // registerJavaMethod attaches a Java callback as a named method of an object.
                V8Object context = PayPalRetailObject.getEngine().createJsObject();
                JavaVoidCallback callback = new JavaVoidCallback() {
                    public void invoke(V8Object receiver, V8Array parameters) {
                        PaymentDevice device = null;
                        // 99 is the V8 type code for undefined
                        if (parameters.length() > 0 && parameters.getType(0) != 99) {
                            V8Object deviceJs = parameters.getObject(0);
                            // Converts the JS device into a PaymentDevice; if the argument is
                            // missing or undefined, the listener receives null instead.
                            device = PayPalRetailObject.getEngine().getConverter().asNative(deviceJs, PaymentDevice.class);
                        }
                        javaInterface.deviceDiscovered(device);
                    }
                };
                // Registers the callback as method "_" and then reads it back, which yields a
                // standalone JS function handle that can be passed to "on".
                context.registerJavaMethod(callback, "_");
                V8Object functionObject = context.getObject("_");
                // Releases only the temporary holder. The function handle read out of it is a
                // separate handle and stays with the caller.
                context.release();
                return functionObject;
            }
        });
    }

    /**
     * Same wrapping pattern as for device discovery, but the single argument is converted to a
     * NetworkRequest before intercept is called.
     */
    private static V8Object wrapJavaFn(final NetworkInterceptor javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                V8Object context = PayPalRetailObject.getEngine().createJsObject();
                JavaVoidCallback callback = new JavaVoidCallback() {
                    public void invoke(V8Object receiver, V8Array parameters) {
                        NetworkRequest request = null;
                        if (parameters.length() > 0 && parameters.getType(0) != 99) {
                            V8Object requestJs = parameters.getObject(0);
                            request = PayPalRetailObject.getEngine().getConverter().asNative(requestJs, NetworkRequest.class);
                        }
                        javaInterface.intercept(request);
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
     * Wraps a two-argument JS callback, error first and page view second. Each argument is checked
     * on its own, so a call like (undefined, view) gives the listener a null error and a converted
     * PageView.
     */
    private static V8Object wrapJavaFn(final PageViewedListener javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                V8Object context = PayPalRetailObject.getEngine().createJsObject();
                JavaVoidCallback callback = new JavaVoidCallback() {
                    public void invoke(V8Object receiver, V8Array parameters) {
                        RetailSDKException e = null;
                        if (parameters.length() > 0 && parameters.getType(0) != 99) {
                            V8Object js = parameters.getObject(0);
                            e = PayPalRetailObject.getEngine().getConverter().asNative(js, RetailSDKException.class);
                        }

                        PageView view = null;
                        // Index 1 is read only when at least two arguments arrived; a one-argument
                        // call leaves view as null.
                        if (parameters.length() > 1 && parameters.getType(1) != 99) {
                            V8Object js = parameters.getObject(1);
                            view = PayPalRetailObject.getEngine().getConverter().asNative(js, PageView.class);
                        }

                        javaInterface.pageViewed(e, view);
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
     * Wraps a one-argument callback whose argument is converted to a RetailSDKException, or left
     * as null when it is missing or undefined.
     */
    private static V8Object wrapJavaFn(final UntrustedNetworkListener javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                V8Object context = PayPalRetailObject.getEngine().createJsObject();
                JavaVoidCallback callback = new JavaVoidCallback() {
                    public void invoke(V8Object receiver, V8Array parameters) {
                        RetailSDKException e = null;
                        if (parameters.length() > 0 && parameters.getType(0) != 99) {
                            V8Object js = parameters.getObject(0);
                            e = PayPalRetailObject.getEngine().getConverter().asNative(js, RetailSDKException.class);
                        }
                        javaInterface.untrustedNetwork(e);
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
     * Registers a Java listener for the JS "deviceDiscovered" event. Adding a listener that is
     * already present first removes its old registration, so JS never holds two functions for it
     * and the old handle is released.
     */
    public void addDeviceDiscoveredObserver(DeviceDiscoveredListener listener) {
        if (deviceDiscoveredHandlers == null)
            deviceDiscoveredHandlers = new HashMap();
        else if (deviceDiscoveredHandlers.containsKey(listener))
            removeDeviceDiscoveredObserver(listener);

        // The wrapper is built before the registration runnable so that the same handle is both
        // passed to "on" and stored in the map.
        final V8Object wrapped = wrapJavaFn(listener);

        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push("deviceDiscovered").push(wrapped);
                // Calls impl.on("deviceDiscovered", fn) on the JS side.
                impl.executeVoidFunction("on", params);
            }
        });

        // The map entry is what later lets removeDeviceDiscoveredObserver find this exact
        // function.
        deviceDiscoveredHandlers.put(listener, wrapped);
    }

    /**
     * Works like addDeviceDiscoveredObserver but for the "pageViewed" event and its own map.
     */
    public void addPageViewedObserver(PageViewedListener listener) {
        if (pageViewedHandlers == null)
            pageViewedHandlers = new HashMap();
        else if (pageViewedHandlers.containsKey(listener))
            removePageViewedObserver(listener);

        final V8Object wrapped = wrapJavaFn(listener);

        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push("pageViewed").push(wrapped);
                impl.executeVoidFunction("on", params);
            }
        });

        pageViewedHandlers.put(listener, wrapped);
    }

    /**
     * Works like addDeviceDiscoveredObserver but for the "untrustedNetwork" event and its own map.
     */
    public void addUntrustedNetworkObserver(UntrustedNetworkListener listener) {
        if (untrustedNetworkHandlers == null)
            untrustedNetworkHandlers = new HashMap();
        else if (untrustedNetworkHandlers.containsKey(listener))
            removeUntrustedNetworkObserver(listener);

        final V8Object wrapped = wrapJavaFn(listener);

        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push("untrustedNetwork").push(wrapped);
                impl.executeVoidFunction("on", params);
            }
        });

        untrustedNetworkHandlers.put(listener, wrapped);
    }

    /**
     * Converts the invoice to JS, calls createTransaction, and wraps the returned JS object as a
     * TransactionContext. If the JS function returns undefined, the caller gets null.
     */
    public TransactionContext createTransaction(final Invoice invoice) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
                V8Array params;
                params = getEngine().createJsArray().push(getEngine().getConverter().asJs(invoice));
                V8Object result;
                try {
                    result = impl.executeObjectFunction("createTransaction", params);
                } catch (final V8ResultUndefined e) {
                    return null;
                }

                return getEngine().getConverter().asNative(result, TransactionContext.class);
            }
        });
    }

    /**
     * Lets Java report a device to the JS SDK. The device is converted with asJs and passed as the
     * only argument.
     */
    public void discoveredPaymentDevice(final PaymentDevice device) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push(getEngine().getConverter().asJs(device));
                impl.executeVoidFunction("discoveredPaymentDevice", params);
            }
        });
    }

    /**
     * Fetches the JS device manager and wraps it as a CardReaderSearch; an undefined result gives
     * null.
     */
    public CardReaderSearch getDeviceManager() {
        return getEngine().getExecutor().run(new Callable<CardReaderSearch>() {
            public CardReaderSearch call() {
                V8Array params;
                // The engine's shared empty array is used for calls that take no arguments.
                params = getEngine().getEmptyArray();
                V8Object result;
                try {
                    result = impl.executeObjectFunction("getDeviceManager", params);
                } catch (final V8ResultUndefined e) {
                    return null;
                }

                return getEngine().getConverter().asNative(result, CardReaderSearch.class);
            }
        });
    }

    /**
     * Returns the JS merchant wrapped as a Merchant, or null if the JS function returns undefined.
     */
    public Merchant getMerchant() {
        return getEngine().getExecutor().run(new Callable<Merchant>() {
            public Merchant call() {
                V8Array params;
                params = getEngine().getEmptyArray();
                V8Object result;
                try {
                    result = impl.executeObjectFunction("getMerchant", params);
                } catch (final V8ResultUndefined e) {
                    return null;
                }

                return getEngine().getConverter().asNative(result, Merchant.class);
            }
        });
    }

    /**
     * Returns the string from the JS getSdkVersion function unchanged, or null if that function
     * returns undefined.
     */
    public String getSdkVersion() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Array params;
                params = getEngine().getEmptyArray();
                String result;
                try {
                    result = impl.executeStringFunction("getSdkVersion", params);
                } catch (final V8ResultUndefined e) {
                    return null;
                }

                return result;
            }
        });
    }

    /**
     * Returns the JS transaction manager wrapped as a TransactionManager, or null if the JS
     * function returns undefined.
     */
    public TransactionManager getTransactionManager() {
        return getEngine().getExecutor().run(new Callable<TransactionManager>() {
            public TransactionManager call() {
                V8Array params;
                params = getEngine().getEmptyArray();
                V8Object result;
                try {
                    result = impl.executeObjectFunction("getTransactionManager", params);
                } catch (final V8ResultUndefined e) {
                    return null;
                }

                return getEngine().getConverter().asNative(result, TransactionManager.class);
            }
        });
    }

    /**
     * Forwards a log entry to the JS logger as four arguments in this order: level, component,
     * message, then extraData converted into a JS object.
     */
    public void logViaJs(final String level, final String component, final String message, final Map<String, ? super Object> extraData) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push(level).push(component).push(message).push(getEngine().getConverter().asJsObject(extraData));
                impl.executeVoidFunction("logViaJs", params);
            }
        });
    }

    public void logout() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().getEmptyArray();
                impl.executeVoidFunction("logout", params);
            }
        });
    }

    public void refreshLogglyLogLevel() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().getEmptyArray();
                impl.executeVoidFunction("refreshLogglyLogLevel", params);
            }
        });
    }

    /**
     * Does nothing if the listener was never added. Otherwise it unregisters the stored function
     * from JS, releases its handle and drops the map entry.
     */
    public void removeDeviceDiscoveredObserver(DeviceDiscoveredListener listener) {
        if (deviceDiscoveredHandlers != null && deviceDiscoveredHandlers.containsKey(listener)) {
            final V8Object handler = deviceDiscoveredHandlers.get(listener);

            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    V8Array params;
                    params = getEngine().createJsArray().push("deviceDiscovered").push(handler);
                    impl.executeVoidFunction("removeListener", params);
                    // The handle is released only after removeListener has used it, because JS
                    // needs that same function object to find the listener to remove.
                    handler.release();
                }
            });

            deviceDiscoveredHandlers.remove(listener);
        }
    }

    /**
     * Works like removeDeviceDiscoveredObserver but for "pageViewed".
     */
    public void removePageViewedObserver(PageViewedListener listener) {
        if (pageViewedHandlers != null && pageViewedHandlers.containsKey(listener)) {
            final V8Object handler = pageViewedHandlers.get(listener);

            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    V8Array params;
                    params = getEngine().createJsArray().push("pageViewed").push(handler);
                    impl.executeVoidFunction("removeListener", params);
                    handler.release();
                }
            });

            pageViewedHandlers.remove(listener);
        }
    }

    /**
     * Works like removeDeviceDiscoveredObserver but for "untrustedNetwork".
     */
    public void removeUntrustedNetworkObserver(UntrustedNetworkListener listener) {
        if (untrustedNetworkHandlers != null && untrustedNetworkHandlers.containsKey(listener)) {
            final V8Object handler = untrustedNetworkHandlers.get(listener);

            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    V8Array params;
                    params = getEngine().createJsArray().push("untrustedNetwork").push(handler);
                    impl.executeVoidFunction("removeListener", params);
                    handler.release();
                }
            });

            untrustedNetworkHandlers.remove(listener);
        }
    }

    /**
     * Passes environment details to the JS SDK after converting them with asJs.
     */
    public void setExecutingEnvironment(final SdkEnvInfo sdkEnvInfo) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push(getEngine().getConverter().asJs(sdkEnvInfo));
                impl.executeVoidFunction("setExecutingEnvironment", params);
            }
        });
    }

    /**
     * Sends the numeric value of the level enum, since JS receives the integer code and not the
     * Java enum.
     */
    public void setLogLevel(final logLevel logLevel) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                params = getEngine().createJsArray().push(logLevel.getValue());
                impl.executeVoidFunction("setLogLevel", params);
            }
        });
    }

    /**
     * Installs one interceptor through the JS setNetworkInterceptor function. Unlike the
     * observers, the wrapper is not kept in any map, so this class cannot remove it later.
     */
    public void setNetworkInterceptor(final NetworkInterceptor interceptor) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array params;
                V8Object wrapped = wrapJavaFn(interceptor);
                params = getEngine().createJsArray().push(wrapped);
                impl.executeVoidFunction("setNetworkInterceptor", params);
                // The Java handle is released once the JS call returns.
                wrapped.release();
            }
        });
    }

    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Serializes the wrapped JS object with the global JSON.stringify, so the string
                // shows the JS state and not any Java fields.
                V8Object json = getEngine().getJsObject("JSON");
                V8Object $this = impl;
                return json.executeStringFunction("stringify", getEngine().createJsArray().push($this));
            }
        });
    }
}
