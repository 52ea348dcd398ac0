package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * The JS reader scan handed to the scan screens: it reports each discovered reader, the end of the
 * scan and the status of a connection attempt through the "cardReaderDiscovered", "scanComplete"
 * and "connectionStatus" events, and connects to a reader chosen by id.
 */
public class CardReaderScanAndDiscoverOptions extends PayPalRetailObject {

    public interface CardReaderDiscoveredObserver {
        void onCardReaderDiscovered(DiscoveredCardReader device);
    }

    public interface ScanCompleteObserver {
        /**
         * @param error null when the scan ended normally.
         */
        void onScanComplete(RetailSDKException error);
    }

    public interface ConnectionStatusObserver {
        /**
         * @param error null when the reader connected.
         */
        void onConnectionStatus(RetailSDKException error, DiscoveredCardReader device);
    }

    /**
     * Each map ties a Java observer to the JS function registered for it, so that exact handle can
     * be passed to removeListener and released.
     */
    private Map<CardReaderDiscoveredObserver, V8Object> cardReaderDiscoveredHandlers;
    private Map<ScanCompleteObserver, V8Object> scanCompleteHandlers;
    private Map<ConnectionStatusObserver, V8Object> connectionStatusHandlers;

    CardReaderScanAndDiscoverOptions(V8Object impl) {
        super(impl);
    }

    /**
     * Registers the callback as "_" on a throwaway object and returns that JS function.
     */
    private static V8Object wrapJavaFn(final JavaVoidCallback callback) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            @Override
            public V8Object call() {
                V8Object context = getEngine().createJsObject();
                context.registerJavaMethod(callback, "_");
                V8Object functionObject = context.getObject("_");
                context.release();
                return functionObject;
            }
        });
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

    private void on(final String event, final V8Object handler) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray().push(event).push(handler));
            }
        });
    }

    private void removeListener(final String event, final V8Object handler) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("removeListener", getEngine().createJsArray().push(event).push(handler));
                handler.release();
            }
        });
    }

    /**
     * Adding an observer that is already registered first removes its old JS handler.
     */
    public void addOnCardReaderDiscoveredObserver(final CardReaderDiscoveredObserver observer) {
        if (cardReaderDiscoveredHandlers == null)
            cardReaderDiscoveredHandlers = new HashMap<>();
        else if (cardReaderDiscoveredHandlers.containsKey(observer))
            removeOnCardReaderDiscoveredObserver(observer);

        V8Object wrapped = wrapJavaFn(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                observer.onCardReaderDiscovered(argument(parameters, 0, DiscoveredCardReader.class));
            }
        });
        on("cardReaderDiscovered", wrapped);
        cardReaderDiscoveredHandlers.put(observer, wrapped);
    }

    public void removeOnCardReaderDiscoveredObserver(CardReaderDiscoveredObserver observer) {
        if (cardReaderDiscoveredHandlers != null && cardReaderDiscoveredHandlers.containsKey(observer)) {
            removeListener("cardReaderDiscovered", cardReaderDiscoveredHandlers.remove(observer));
        }
    }

    public void addOnScanCompleteObserver(final ScanCompleteObserver observer) {
        if (scanCompleteHandlers == null)
            scanCompleteHandlers = new HashMap<>();
        else if (scanCompleteHandlers.containsKey(observer))
            removeOnScanCompleteObserver(observer);

        V8Object wrapped = wrapJavaFn(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                observer.onScanComplete(argument(parameters, 0, RetailSDKException.class));
            }
        });
        on("scanComplete", wrapped);
        scanCompleteHandlers.put(observer, wrapped);
    }

    public void removeOnScanCompleteObserver(ScanCompleteObserver observer) {
        if (scanCompleteHandlers != null && scanCompleteHandlers.containsKey(observer)) {
            removeListener("scanComplete", scanCompleteHandlers.remove(observer));
        }
    }

    public void addOnConnectionStatusObserver(final ConnectionStatusObserver observer) {
        if (connectionStatusHandlers == null)
            connectionStatusHandlers = new HashMap<>();
        else if (connectionStatusHandlers.containsKey(observer))
            removeOnConnectionStatusObserver(observer);

        V8Object wrapped = wrapJavaFn(new JavaVoidCallback() {
            @Override
            public void invoke(V8Object receiver, V8Array parameters) {
                observer.onConnectionStatus(argument(parameters, 0, RetailSDKException.class),
                        argument(parameters, 1, DiscoveredCardReader.class));
            }
        });
        on("connectionStatus", wrapped);
        connectionStatusHandlers.put(observer, wrapped);
    }

    public void removeOnConnectionStatusObserver(ConnectionStatusObserver observer) {
        if (connectionStatusHandlers != null && connectionStatusHandlers.containsKey(observer)) {
            removeListener("connectionStatus", connectionStatusHandlers.remove(observer));
        }
    }

    /**
     * Tells JS that the screen's observers are in place, so it can report readers it already
     * found.
     */
    public void onAddedObserver() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("onAddedObserver", getEngine().getEmptyArray());
            }
        });
    }

    /**
     * The result arrives through the connection status observers.
     */
    public void connectToCardReader(final String readerId) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.executeVoidFunction("connectToCardReader", getEngine().createJsArray().push(readerId));
            }
        });
    }
}
