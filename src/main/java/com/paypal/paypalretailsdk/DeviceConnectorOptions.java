package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The JS connector handed to the connect screens: the last reader's id, description and image
 * name, a reconnect to that reader, and its result through the "connectionResult" event.
 */
public class DeviceConnectorOptions extends PayPalRetailObject {

    public interface OnConnectionResultObserver {
        /**
         * @param error null when the reader connected.
         */
        void onConnectionResult(RetailSDKException error, PaymentDevice device);
    }

    /**
     * Ties each Java observer to the JS function registered for it, so that exact handle can be
     * passed to removeListener and released.
     */
    private Map<OnConnectionResultObserver, V8Object> connectionResultHandlers;

    DeviceConnectorOptions(V8Object impl) {
        super(impl);
    }

    /**
     * A missing or undefined argument converts to null.
     */
    private static <T> T argument(V8Array parameters, int index, Class<T> type) {
        if (parameters.length() > index && parameters.getType(index) != V8Value.UNDEFINED) {
            return getEngine().getConverter().asNative(parameters.getObject(index), type);
        }
        return null;
    }

    /**
     * Adding an observer that is already registered first removes its old JS handler. The
     * callback is registered as "_" on a throwaway object and that JS function is kept.
     */
    public void addOnConnectionResultObserver(final OnConnectionResultObserver observer) {
        if (connectionResultHandlers == null)
            connectionResultHandlers = new HashMap<>();
        else if (connectionResultHandlers.containsKey(observer))
            removeOnConnectionResultObserver(observer);

        final V8Object wrapped = getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() {
                V8Object context = getEngine().createJsObject();
                context.registerJavaMethod(new JavaVoidCallback() {
                    @Override
                    public void invoke(V8Object receiver, V8Array parameters) {
                        observer.onConnectionResult(argument(parameters, 0, RetailSDKException.class),
                                argument(parameters, 1, PaymentDevice.class));
                    }
                }, "_");
                V8Object functionObject = context.getObject("_");
                context.release();
                return functionObject;
            }
        });
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray().push("connectionResult").push(wrapped));
            }
        });
        connectionResultHandlers.put(observer, wrapped);
    }

    public void removeOnConnectionResultObserver(OnConnectionResultObserver observer) {
        if (connectionResultHandlers != null && connectionResultHandlers.containsKey(observer)) {
            final V8Object handler = connectionResultHandlers.remove(observer);
            getEngine().getExecutor().run(new Runnable() {
                @Override
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray().push("connectionResult").push(handler));
                    handler.release();
                }
            });
        }
    }

    /**
     * The result arrives through the connection result observers.
     */
    public void connectToLastReader() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("connectToLastReader", getEngine().getEmptyArray());
            }
        });
    }

    public String getReaderId() {
        return getString("readerId");
    }

    public String getReaderDescription() {
        return getString("readerDescription");
    }

    /**
     * The name of the reader's drawable.
     */
    public String getReaderImgId() {
        return getString("readerImgId");
    }

    /**
     * A missing or null property reads as null.
     */
    private String getString(final String name) {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType(name);
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                return impl.getString(name);
            }
        });
    }
}
