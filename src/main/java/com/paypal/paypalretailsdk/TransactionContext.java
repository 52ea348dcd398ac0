/*
 * Exposes a JavaScript transaction object held in an embedded V8 engine as a Java class. Each Java
 * call is forwarded to a JS function or property on the wrapped impl object, with arguments and
 * results converted by the engine's converter. Every V8 access goes through
 * getEngine().getExecutor().run: a Callable when a value must come back, a Runnable otherwise.
 * Callbacks travel the other way: each wrapJavaFn overload turns a Java listener or handler into a
 * JS function that unpacks its JS arguments into Java values before calling the interface method.
 * Event listeners are subscribed with the JS "on" function and remembered per event in a map, so
 * the matching remove method can pass the same function to "removeListener" and release it;
 * handlers given to the set... methods are wrapped anew on each call and not kept.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaVoidCallback;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Keeps no transaction data of its own beyond the six observer maps; everything else lives on the
 * JS object handed to the superclass and used here as impl. Two wrappers around the same JS object
 * therefore see the same transaction but keep separate observer maps, and a listener added through
 * one can't be removed through the other.
 */
public class TransactionContext extends PayPalRetailObject {

    /**
     * Called with no arguments when the JS object emits its "contactlessReaderActivated" event;
     * any arguments the event carries are ignored by the wrapper.
     */
    public interface ContactlessReaderActivatedListener {
        public void onActivated();
    }
    /**
     * Maps each added listener to the JS function built for it, so removal can hand the identical
     * function to removeListener. Stays null until the first add and is keyed by the listener's
     * equals and hashCode, so one listener has at most one entry.
     */
    private Map<ContactlessReaderActivatedListener, V8Object> contactlessReaderActivatedHandlers;

    public interface ContactlessReaderDeactivatedListener {
        public void onDeactivated();
    }
    /**
     * Same role as the activated map, for "contactlessReaderDeactivated" subscriptions; null until
     * the first add.
     */
    private Map<ContactlessReaderDeactivatedListener, V8Object> contactlessReaderDeactivatedHandlers;

    public interface DidCompleteSignatureListener {
        /**
         * error is null when the JS event supplies no first argument or supplies undefined.
         */
        public void onSignatureCompleted(RetailSDKException error);
    }
    /**
     * Listener-to-function map for "didCompleteSignature" subscriptions; created lazily by the add
     * method.
     */
    private Map<DidCompleteSignatureListener, V8Object> didCompleteSignatureHandlers;

    public interface PinEntryListener {
        /**
         * The wrapper fills any missing or undefined argument with false, false, 0 and false
         * respectively, so a minLength of 0 may mean the JS side sent none.
         */
        public void onPinEntry(Boolean cancelable, Boolean interruptable, Integer minLength, Boolean manual);
    }
    /**
     * Listener-to-function map for "pinEntry" subscriptions; created lazily by the add method.
     */
    private Map<PinEntryListener, V8Object> pinEntryHandlers;

    public interface ReaderTippingCompletedListener {
        /**
         * newTotal is rebuilt from a JS object with asNativeDecimal and is null when the event
         * passes no first argument or undefined.
         */
        public void onTippingCompleted(BigDecimal newTotal);
    }
    /**
     * Listener-to-function map for "readerTippingCompleted" subscriptions; created lazily by the
     * add method.
     */
    private Map<ReaderTippingCompletedListener, V8Object> readerTippingCompletedHandlers;

    public interface WillPresentSignatureListener {
        public void onWillPresentSignature();
    }
    /**
     * Listener-to-function map for "willPresentSignature" subscriptions; created lazily by the add
     * method.
     */
    private Map<WillPresentSignatureListener, V8Object> willPresentSignatureHandlers;

    /**
     * From here on the interfaces are installed through set... methods or passed into single
     * calls; no map tracks them and there is no remove method for them.
     */
    public interface CardInsertedHandler {
        public void onCardInserted(CardInsertion insertion);
    }

    public interface CardPresentedHandler {
        public void onCardPresented(Card card);
    }

    /**
     * Passed to clear and deactivateFormFactors; error stays null when the JS side calls back with
     * nothing or undefined.
     */
    public interface CompletionCallback {
        public void onResult(RetailSDKException error);
    }

    public interface CaptureHandler {
        /**
         * Each of the three arguments is unpacked on its own, so any of them can be null
         * independently of the others.
         */
        public void onCapture(RetailSDKException error, TransactionRecord record, Receipt receipt);
    }

    public interface ReceiptHandler {
        /**
         * optionIndex falls back to 0 when absent, which can't be told apart from a real index of
         * 0; optionName and receipt fall back to null.
         */
        public void onReceipt(Integer optionIndex, String optionName, Receipt receipt);
    }

    public interface SignatureCollector {
        public void onSignature(SignatureReceiver signatureReceiver);
    }

    public interface TokenExpiredHandler {
        public void onTokenExpired(TokenExpiredEvent event);
    }

    public interface CompletedHandler {
        public void transactionCompleted(RetailSDKException error, Receipt receipt);
    }

    /**
     * Passes no JS object to the superclass, unlike the package-private constructor below that
     * every factory path here uses.
     */
    protected TransactionContext() {
    }

    TransactionContext(V8Object impl_) {
        super(impl_);
    }

    /**
     * Maps a Java null or a JS undefined to null so a missing JS value needs no special case at
     * call sites. Otherwise it builds a new wrapper on every call, so two results for the same JS
     * object are never == to each other and don't share observer maps.
     */
    static TransactionContext nativeInstanceForObject(V8Object impl) {
        if (impl == null || impl.isUndefined()) return null;
        return new TransactionContext(impl);
    }

    // Each wrapper registers the Java callback on a temporary JS object under "_" and returns that JS function.
    private static V8Object wrapJavaFn(final CardInsertedHandler javaInterface) {
        // The holder creation, registration and read-back all touch V8, so the whole build runs as
        // one executor task whose return value is the function handle.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                // registerJavaMethod attaches a callback only as a named property of some object,
                // so a scratch holder receives the function under "_" and it is read off again
                // below.
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        com.paypal.paypalretailsdk.CardInsertion param0 = null;
                        // The length check comes first because JS may call with fewer arguments
                        // than expected; a missing or undefined first argument leaves param0 null
                        // and getObject is never called on it.
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            // The converter builds the Java CardInsertion from the JS object
                            // handed to the callback.
                            param0 = getEngine().getConverter().asNative(nativeValue_0, CardInsertion.class);
                        }
                        javaInterface.onCardInserted(param0);
                    }
                }, "_");
                // getObject returns a separate handle to the function, which stays usable after
                // the holder's handle is released; ownership of this returned handle passes to the
                // caller, and the observer remove methods release theirs.
                V8Object toReturn = __javaInterface.getObject("_");
                // Only the holder's handle is released here; the function itself is still
                // referenced through toReturn.
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final CardPresentedHandler javaInterface) {
        // Same construction as the card-inserted wrapper, passing the first argument on as a
        // converted Card, or null when it is missing or undefined.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        com.paypal.paypalretailsdk.Card param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, Card.class);
                        }
                        javaInterface.onCardPresented(param0);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final CompletionCallback javaInterface) {
        // Converts the first argument into a RetailSDKException with the same missing-or-undefined
        // rule, so a JS call with no arguments reaches onResult(null).
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        RetailSDKException param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, RetailSDKException.class);
                        }
                        javaInterface.onResult(param0);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final ContactlessReaderActivatedListener javaInterface) {
        // No argument unpacking: whatever the JS event passes, onActivated is called with nothing.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        javaInterface.onActivated();
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final ContactlessReaderDeactivatedListener javaInterface) {
        // Like the activated wrapper, this ignores the event's arguments and calls onDeactivated
        // with none.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        javaInterface.onDeactivated();
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final DidCompleteSignatureListener javaInterface) {
        // Converts the event's first argument into a RetailSDKException, or null, before calling
        // onSignatureCompleted.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        RetailSDKException param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, RetailSDKException.class);
                        }
                        javaInterface.onSignatureCompleted(param0);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final CaptureHandler javaInterface) {
        // Unpacks up to three positional arguments, each guarded separately. Example: a JS call
        // (undefined, record) gives param0 null, param1 a converted TransactionRecord, and param2
        // null because index 2 doesn't exist.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        RetailSDKException param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, RetailSDKException.class);
                        }
                        com.paypal.paypalretailsdk.TransactionRecord param1 = null;
                        if (parameters.length() > 1 && parameters.getType(1) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_1 = parameters.getObject(1);
                            param1 = getEngine().getConverter().asNative(nativeValue_1, TransactionRecord.class);
                        }
                        Receipt param2 = null;
                        if (parameters.length() > 2 && parameters.getType(2) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_2 = parameters.getObject(2);
                            param2 = getEngine().getConverter().asNative(nativeValue_2, Receipt.class);
                        }
                        javaInterface.onCapture(param0, param1, param2);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final PinEntryListener javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        // Primitive arguments are read directly instead of through the converter,
                        // and each has a non-null default. Example: a JS call with just (true)
                        // gives cancelable true, interruptable false, minLength 0 and manual
                        // false.
                        Boolean param0 = false;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final boolean nativeValue_0 = parameters.getBoolean(0);
                            param0 = nativeValue_0;
                        }
                        Boolean param1 = false;
                        if (parameters.length() > 1 && parameters.getType(1) != V8Value.UNDEFINED) {
                            final boolean nativeValue_1 = parameters.getBoolean(1);
                            param1 = nativeValue_1;
                        }
                        Integer param2 = 0;
                        if (parameters.length() > 2 && parameters.getType(2) != V8Value.UNDEFINED) {
                            // getInteger reads the JS number at index 2 as an int before boxing it
                            // into param2.
                            final int nativeValue_2 = parameters.getInteger(2);
                            param2 = nativeValue_2;
                        }
                        Boolean param3 = false;
                        if (parameters.length() > 3 && parameters.getType(3) != V8Value.UNDEFINED) {
                            final boolean nativeValue_3 = parameters.getBoolean(3);
                            param3 = nativeValue_3;
                        }
                        javaInterface.onPinEntry(param0, param1, param2, param3);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final ReaderTippingCompletedListener javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        BigDecimal param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            // The amount arrives as a JS object and is rebuilt as a BigDecimal by
                            // asNativeDecimal, the counterpart of asJsDecimal used when
                            // beginRefund sends an amount.
                            param0 = getEngine().getConverter().asNativeDecimal(nativeValue_0);
                        }
                        javaInterface.onTippingCompleted(param0);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final ReceiptHandler javaInterface) {
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        // Starts at 0 rather than null, so onReceipt always receives a non-null
                        // index even when the JS side sent none.
                        Integer param0 = 0;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final int nativeValue_0 = parameters.getInteger(0);
                            param0 = nativeValue_0;
                        }
                        String param1 = null;
                        if (parameters.length() > 1 && parameters.getType(1) != V8Value.UNDEFINED) {
                            // Strings are read as is with getString; no converter is involved.
                            final String nativeValue_1 = parameters.getString(1);
                            param1 = nativeValue_1;
                        }
                        Receipt param2 = null;
                        if (parameters.length() > 2 && parameters.getType(2) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_2 = parameters.getObject(2);
                            param2 = getEngine().getConverter().asNative(nativeValue_2, Receipt.class);
                        }
                        javaInterface.onReceipt(param0, param1, param2);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final SignatureCollector javaInterface) {
        // Hands onSignature a SignatureReceiver converted from the first JS argument, or null when
        // none is given.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        SignatureReceiver param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, SignatureReceiver.class);
                        }
                        javaInterface.onSignature(param0);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final TokenExpiredHandler javaInterface) {
        // Converts the first argument into a TokenExpiredEvent, with null for a missing or
        // undefined value.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        TokenExpiredEvent param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, TokenExpiredEvent.class);
                        }
                        javaInterface.onTokenExpired(param0);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final CompletedHandler javaInterface) {
        // Unpacks an error at index 0 and a receipt at index 1, each null when absent, and passes
        // both to transactionCompleted.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        RetailSDKException param0 = null;
                        if (parameters.length() > 0 && parameters.getType(0) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_0 = parameters.getObject(0);
                            param0 = getEngine().getConverter().asNative(nativeValue_0, RetailSDKException.class);
                        }
                        Receipt param1 = null;
                        if (parameters.length() > 1 && parameters.getType(1) != V8Value.UNDEFINED) {
                            final V8Object nativeValue_1 = parameters.getObject(1);
                            param1 = getEngine().getConverter().asNative(nativeValue_1, Receipt.class);
                        }
                        javaInterface.transactionCompleted(param0, param1);
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    private static V8Object wrapJavaFn(final WillPresentSignatureListener javaInterface) {
        // Like the other no-argument listeners, this ignores the event's arguments entirely.
        return getEngine().getExecutor().run(new Callable<V8Object>() {
            public V8Object call() {
                final V8Object __javaInterface = getEngine().createJsObject();
                __javaInterface.registerJavaMethod(new JavaVoidCallback() {
                    public void invoke(final V8Object receiver, final V8Array parameters) {
                        javaInterface.onWillPresentSignature();
                    }
                }, "_");
                V8Object toReturn = __javaInterface.getObject("_");
                __javaInterface.release();
                return toReturn;
            }
        });
    }

    /**
     * Keeps at most one subscription per listener: an earlier registration of the same listener is
     * removed first, which also releases its JS function; then a new wrapper is built, subscribed
     * through the JS "on" function for "contactlessReaderActivated", and stored. Adding the same
     * listener twice therefore ends with one map entry and one function handle.
     */
    public void addContactlessReaderActivatedObserver(final ContactlessReaderActivatedListener callback) {
        // A null map is created here and, being empty, can't contain the listener, which is why
        // the removal branch sits in the else.
        if (contactlessReaderActivatedHandlers == null) {
            contactlessReaderActivatedHandlers = new HashMap<ContactlessReaderActivatedListener, V8Object>();
        } else if (contactlessReaderActivatedHandlers.containsKey(callback)) {
            removeContactlessReaderActivatedObserver(callback);
        }

        // Built before the Runnable below; wrapJavaFn runs its own executor task and returns the
        // function handle used for both subscribing and storing.
        final V8Object wrapped = wrapJavaFn(callback);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("contactlessReaderActivated")
                        .push(wrapped));
            }
        });
        // Stored only after the "on" call returns, so an exception from that call leaves no map
        // entry for a function that was never subscribed.
        contactlessReaderActivatedHandlers.put(callback, wrapped);
    }

    /**
     * Same remove-then-subscribe-then-store sequence as the activated observer, for the
     * "contactlessReaderDeactivated" event.
     */
    public void addContactlessReaderDeactivatedObserver(final ContactlessReaderDeactivatedListener callback) {
        if (contactlessReaderDeactivatedHandlers == null) {
            contactlessReaderDeactivatedHandlers = new HashMap<ContactlessReaderDeactivatedListener, V8Object>();
        } else if (contactlessReaderDeactivatedHandlers.containsKey(callback)) {
            removeContactlessReaderDeactivatedObserver(callback);
        }

        final V8Object wrapped = wrapJavaFn(callback);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("contactlessReaderDeactivated")
                        .push(wrapped));
            }
        });
        contactlessReaderDeactivatedHandlers.put(callback, wrapped);
    }

    /**
     * Same register-once sequence, for "didCompleteSignature"; the stored function is what
     * removeDidCompleteSignatureObserver later passes to removeListener.
     */
    public void addDidCompleteSignatureObserver(final DidCompleteSignatureListener callback) {
        if (didCompleteSignatureHandlers == null) {
            didCompleteSignatureHandlers = new HashMap<DidCompleteSignatureListener, V8Object>();
        } else if (didCompleteSignatureHandlers.containsKey(callback)) {
            removeDidCompleteSignatureObserver(callback);
        }

        final V8Object wrapped = wrapJavaFn(callback);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("didCompleteSignature")
                        .push(wrapped));
            }
        });
        didCompleteSignatureHandlers.put(callback, wrapped);
    }

    /**
     * Same register-once sequence, for "pinEntry"; the wrapper supplies default values for any
     * argument the event leaves out.
     */
    public void addPinEntryObserver(final PinEntryListener callback) {
        if (pinEntryHandlers == null) {
            pinEntryHandlers = new HashMap<PinEntryListener, V8Object>();
        } else if (pinEntryHandlers.containsKey(callback)) {
            removePinEntryObserver(callback);
        }

        final V8Object wrapped = wrapJavaFn(callback);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("pinEntry")
                        .push(wrapped));
            }
        });
        pinEntryHandlers.put(callback, wrapped);
    }

    /**
     * Same register-once sequence, for "readerTippingCompleted".
     */
    public void addReaderTippingCompletedObserver(final ReaderTippingCompletedListener callback) {
        if (readerTippingCompletedHandlers == null) {
            readerTippingCompletedHandlers = new HashMap<ReaderTippingCompletedListener, V8Object>();
        } else if (readerTippingCompletedHandlers.containsKey(callback)) {
            removeReaderTippingCompletedObserver(callback);
        }

        final V8Object wrapped = wrapJavaFn(callback);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("readerTippingCompleted")
                        .push(wrapped));
            }
        });
        readerTippingCompletedHandlers.put(callback, wrapped);
    }

    /**
     * Same register-once sequence, for "willPresentSignature".
     */
    public void addWillPresentSignatureObserver(final WillPresentSignatureListener callback) {
        if (willPresentSignatureHandlers == null) {
            willPresentSignatureHandlers = new HashMap<WillPresentSignatureListener, V8Object>();
        } else if (willPresentSignatureHandlers.containsKey(callback)) {
            removeWillPresentSignatureObserver(callback);
        }

        final V8Object wrapped = wrapJavaFn(callback);
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.executeVoidFunction("on", getEngine().createJsArray()
                        .push("willPresentSignature")
                        .push(wrapped));
            }
        });
        willPresentSignatureHandlers.put(callback, wrapped);
    }

    /**
     * Converts options with asJs, calls JS beginPayment, and wraps the returned object as a new
     * TransactionContext; callers get null when the JS function returns undefined.
     */
    public TransactionContext beginPayment(final PaymentOptions options) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
                V8Array parameters = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(options));
                V8Object result = null;
                try {
                    // executeObjectFunction signals an undefined JS result by throwing
                    // V8ResultUndefined rather than returning, and the catch turns that into a
                    // null result.
                    result = impl.executeObjectFunction("beginPayment", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return getEngine().getConverter().asNative(result, TransactionContext.class);
            }
        });
    }

    /**
     * promptForCardOptions is pushed as a boxed Boolean and amount goes through asJsDecimal before
     * JS beginRefund is called; an undefined result again yields null.
     */
    public TransactionContext beginRefund(final Boolean promptForCardOptions, final BigDecimal amount) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
                V8Array parameters = getEngine().createJsArray()
                        .push(promptForCardOptions)
                        .push(getEngine().getConverter().asJsDecimal(amount));
                V8Object result = null;
                try {
                    result = impl.executeObjectFunction("beginRefund", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return getEngine().getConverter().asNative(result, TransactionContext.class);
            }
        });
    }

    /**
     * The tagged overload calls a separately named JS function, beginRefundWithTag, with refundTag
     * as the third argument rather than adding it to beginRefund.
     */
    public TransactionContext beginRefund(final Boolean promptForCardOptions,
                final BigDecimal amount, final String refundTag) {
        return getEngine().getExecutor().run(new Callable<TransactionContext>() {
            public TransactionContext call() {
                V8Array parameters = getEngine().createJsArray()
                        .push(promptForCardOptions)
                        .push(getEngine().getConverter().asJsDecimal(amount))
                        .push(refundTag);
                V8Object result = null;
                try {
                    result = impl.executeObjectFunction("beginRefundWithTag", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return getEngine().getConverter().asNative(result, TransactionContext.class);
            }
        });
    }

    /**
     * onComplete is wrapped anew inside the task on each call and not stored, so every clear call
     * creates its own JS function.
     */
    public void clear(final CompletionCallback onComplete) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(onComplete));
                impl.executeVoidFunction("clear", parameters);
            }
        });
    }

    /**
     * Takes no arguments, so it passes the engine's empty array to JS clearOnReaderTip.
     */
    public void clearOnReaderTip() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().getEmptyArray();
                impl.executeVoidFunction("clearOnReaderTip", parameters);
            }
        });
    }

    /**
     * The card is converted back to its JS form with asJs before JS continueWithCard receives it.
     */
    public void continueWithCard(final com.paypal.paypalretailsdk.Card card) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(card));
                impl.executeVoidFunction("continueWithCard", parameters);
            }
        });
    }

    /**
     * The tagged variant calls JS continueWithCardAndTag instead of passing an extra argument to
     * continueWithCard.
     */
    public void continueWithCard(final com.paypal.paypalretailsdk.Card card, final String tag) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(card))
                        .push(tag);
                impl.executeVoidFunction("continueWithCardAndTag", parameters);
            }
        });
    }

    /**
     * Calls JS continueWithCash with no arguments.
     */
    public void continueWithCash() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().getEmptyArray();
                impl.executeVoidFunction("continueWithCash", parameters);
            }
        });
    }

    /**
     * Tagged variant; calls JS continueWithCashAndTag with the tag as its only argument.
     */
    public void continueWithCash(final String tag) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(tag);
                impl.executeVoidFunction("continueWithCashAndTag", parameters);
            }
        });
    }

    /**
     * Calls JS continueWithCheck with no arguments.
     */
    public void continueWithCheck() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().getEmptyArray();
                impl.executeVoidFunction("continueWithCheck", parameters);
            }
        });
    }

    /**
     * Tagged variant; calls JS continueWithCheckAndTag with the tag as its only argument.
     */
    public void continueWithCheck(final String tag) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(tag);
                impl.executeVoidFunction("continueWithCheckAndTag", parameters);
            }
        });
    }

    /**
     * Sends the given list as the first argument of JS deactivateFormFactors, in list order,
     * followed by a freshly wrapped completion callback.
     */
    public void deactivateFormFactors(final java.util.List<FormFactor> activeFormFactors, final CompletionCallback onComplete) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(getEngine().getConverter().toJsArray(activeFormFactors, new com.paypal.manticore.a.a_2<FormFactor>() {
                            public void push(V8Array array, FormFactor item) {
                                array.push(item.getValue());
                            }
                        }))
                        .push(wrapJavaFn(onComplete));
                impl.executeVoidFunction("deactivateFormFactors", parameters);
            }
        });
    }

    /**
     * Converts the card with asJs and passes it to JS discardPresentedCard.
     */
    public void discardPresentedCard(final com.paypal.paypalretailsdk.Card card) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(getEngine().getConverter().asJs(card));
                impl.executeVoidFunction("discardPresentedCard", parameters);
            }
        });
    }

    /**
     * Calls JS dropHandlers only; the six observer maps here are left untouched, so their entries
     * and function handles stay until the matching remove methods run.
     */
    public void dropHandlers() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().getEmptyArray();
                impl.executeVoidFunction("dropHandlers", parameters);
            }
        });
    }

    /**
     * Checks the property type before reading, so an undefined or JS null invoice returns null
     * without calling getObject; any other value is converted to an Invoice.
     */
    public com.paypal.paypalretailsdk.Invoice getInvoice() {
        return getEngine().getExecutor().run(new Callable<com.paypal.paypalretailsdk.Invoice>() {
            public com.paypal.paypalretailsdk.Invoice call() {
                int __propertyType = impl.getType("invoice");
                if (__propertyType == V8Value.UNDEFINED || __propertyType == V8Value.NULL) {
                    return null;
                } else {
                    V8Object nativeValue = impl.getObject("invoice");
                    return getEngine().getConverter().asNative(nativeValue, com.paypal.paypalretailsdk.Invoice.class);
                }
            }
        });
    }

    /**
     * An absent or null isSignatureRequired reads as false rather than null, so callers can't
     * distinguish an unset property from an explicit false.
     */
    public Boolean getIsSignatureRequired() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                int __propertyType = impl.getType("isSignatureRequired");
                if (__propertyType == V8Value.UNDEFINED || __propertyType == V8Value.NULL) {
                    return false;
                } else {
                    return impl.getBoolean("isSignatureRequired");
                }
            }
        });
    }

    /**
     * Calls JS getPaymentState and maps the integer with PaymentState.fromInt; an undefined result
     * returns null straight from the catch, so fromInt never sees the initial 0.
     */
    public PaymentState getPaymentState() {
        return getEngine().getExecutor().run(new Callable<PaymentState>() {
            public PaymentState call() {
                V8Array parameters = getEngine().getEmptyArray();
                int result = 0;
                try {
                    result = impl.executeIntegerFunction("getPaymentState", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return PaymentState.fromInt(result);
            }
        });
    }

    /**
     * Same pattern as getPaymentState: JS getTippingState's integer goes through
     * TippingState.fromInt, and an undefined result becomes null.
     */
    public TippingState getTippingState() {
        return getEngine().getExecutor().run(new Callable<TippingState>() {
            public TippingState call() {
                V8Array parameters = getEngine().getEmptyArray();
                int result = 0;
                try {
                    result = impl.executeIntegerFunction("getTippingState", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return TippingState.fromInt(result);
            }
        });
    }

    /**
     * Returns null for an undefined or null totalDisplayFooter, otherwise the string stored on the
     * JS object, for example by setTotalDisplayFooter.
     */
    public String getTotalDisplayFooter() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int __propertyType = impl.getType("totalDisplayFooter");
                if (__propertyType == V8Value.UNDEFINED || __propertyType == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("totalDisplayFooter");
                }
            }
        });
    }

    /**
     * Unlike the state getters, a missing or null type is not mapped to null: nativeValue stays 0
     * and goes through TransactionType.fromInt, so the result is whatever fromInt returns for 0.
     */
    public TransactionType getType() {
        return getEngine().getExecutor().run(new Callable<TransactionType>() {
            public TransactionType call() {
                int __propertyType = impl.getType("type");
                int nativeValue = 0;
                if (__propertyType == V8Value.UNDEFINED || __propertyType == V8Value.NULL) {
                    nativeValue = 0;
                } else {
                    nativeValue = impl.getInteger("type");
                }
                return TransactionType.fromInt(nativeValue);
            }
        });
    }

    /**
     * Returns the JS boolean, or null when JS returns undefined; assigning the result to a
     * primitive boolean would then throw NullPointerException on unboxing.
     */
    public Boolean isPaymentInRetryOrProgress() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                V8Array parameters = getEngine().getEmptyArray();
                Boolean result = null;
                try {
                    result = impl.executeBooleanFunction("isPaymentInRetryOrProgress", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return result;
            }
        });
    }

    /**
     * Same contract as isPaymentInRetryOrProgress: the JS isRefund result passed through, or null
     * for undefined.
     */
    public Boolean isRefund() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                V8Array parameters = getEngine().getEmptyArray();
                Boolean result = null;
                try {
                    result = impl.executeBooleanFunction("isRefund", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return result;
            }
        });
    }

    /**
     * Does nothing unless the listener was added through the matching add method and not removed
     * since. Otherwise it unsubscribes the stored function with JS removeListener, releases that
     * handle in the same executor task, and finally drops the map entry so the listener can be
     * added again with a new wrapper.
     */
    public void removeContactlessReaderActivatedObserver(final ContactlessReaderActivatedListener callback) {
        if (contactlessReaderActivatedHandlers != null && contactlessReaderActivatedHandlers.containsKey(callback)) {
            final V8Object wrapped = contactlessReaderActivatedHandlers.get(callback);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                            .push("contactlessReaderActivated")
                            .push(wrapped));
                    // Release must follow removeListener, because the handle has to be live when
                    // it is pushed into the argument array; after this the stored handle is
                    // unusable, which is why the map entry is removed next.
                    wrapped.release();
                }
            });
            contactlessReaderActivatedHandlers.remove(callback);
        }
    }

    /**
     * Same guarded unsubscribe, release and map removal as the activated observer, for
     * "contactlessReaderDeactivated".
     */
    public void removeContactlessReaderDeactivatedObserver(final ContactlessReaderDeactivatedListener callback) {
        if (contactlessReaderDeactivatedHandlers != null && contactlessReaderDeactivatedHandlers.containsKey(callback)) {
            final V8Object wrapped = contactlessReaderDeactivatedHandlers.get(callback);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                            .push("contactlessReaderDeactivated")
                            .push(wrapped));
                    wrapped.release();
                }
            });
            contactlessReaderDeactivatedHandlers.remove(callback);
        }
    }

    /**
     * Same guarded unsubscribe, release and map removal, for "didCompleteSignature".
     */
    public void removeDidCompleteSignatureObserver(final DidCompleteSignatureListener callback) {
        if (didCompleteSignatureHandlers != null && didCompleteSignatureHandlers.containsKey(callback)) {
            final V8Object wrapped = didCompleteSignatureHandlers.get(callback);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                            .push("didCompleteSignature")
                            .push(wrapped));
                    wrapped.release();
                }
            });
            didCompleteSignatureHandlers.remove(callback);
        }
    }

    /**
     * Same guarded unsubscribe, release and map removal, for "pinEntry".
     */
    public void removePinEntryObserver(final PinEntryListener callback) {
        if (pinEntryHandlers != null && pinEntryHandlers.containsKey(callback)) {
            final V8Object wrapped = pinEntryHandlers.get(callback);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                            .push("pinEntry")
                            .push(wrapped));
                    wrapped.release();
                }
            });
            pinEntryHandlers.remove(callback);
        }
    }

    /**
     * Same guarded unsubscribe, release and map removal, for "readerTippingCompleted".
     */
    public void removeReaderTippingCompletedObserver(final ReaderTippingCompletedListener callback) {
        if (readerTippingCompletedHandlers != null && readerTippingCompletedHandlers.containsKey(callback)) {
            final V8Object wrapped = readerTippingCompletedHandlers.get(callback);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                            .push("readerTippingCompleted")
                            .push(wrapped));
                    wrapped.release();
                }
            });
            readerTippingCompletedHandlers.remove(callback);
        }
    }

    /**
     * Same guarded unsubscribe, release and map removal, for "willPresentSignature".
     */
    public void removeWillPresentSignatureObserver(final WillPresentSignatureListener callback) {
        if (willPresentSignatureHandlers != null && willPresentSignatureHandlers.containsKey(callback)) {
            final V8Object wrapped = willPresentSignatureHandlers.get(callback);
            getEngine().getExecutor().run(new Runnable() {
                public void run() {
                    impl.executeVoidFunction("removeListener", getEngine().createJsArray()
                            .push("willPresentSignature")
                            .push(wrapped));
                    wrapped.release();
                }
            });
            willPresentSignatureHandlers.remove(callback);
        }
    }

    /**
     * Returns the boolean produced by JS requestPaymentCancellation unchanged, or null when that
     * function returns undefined.
     */
    public Boolean requestPaymentCancellation() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                V8Array parameters = getEngine().getEmptyArray();
                Boolean result = null;
                try {
                    result = impl.executeBooleanFunction("requestPaymentCancellation", parameters);
                } catch(V8ResultUndefined e) {
                    return null;
                }
                return result;
            }
        });
    }

    /**
     * Each option string is pushed unchanged in list order, and onReceipt is wrapped anew; neither
     * is kept on the Java side after the call.
     */
    public void setAdditionalReceiptOptions(final java.util.List<String> additionalReceiptOptions, final ReceiptHandler onReceipt) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(getEngine().getConverter().toJsArray(additionalReceiptOptions, new com.paypal.manticore.a.a_2<String>() {
                            public void push(V8Array array, String item) {
                                array.push(item);
                            }
                        }))
                        .push(wrapJavaFn(onReceipt));
                impl.executeVoidFunction("setAdditionalReceiptOptions", parameters);
            }
        });
    }

    /**
     * Passes a freshly wrapped function to JS setCaptureHandler; nothing is stored here, so a
     * second call simply hands JS another new function and there is no Java-side remove for it.
     */
    public void setCaptureHandler(final CaptureHandler onCaptureTransaction) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(onCaptureTransaction));
                impl.executeVoidFunction("setCaptureHandler", parameters);
            }
        });
    }

    /**
     * Installs the card-inserted handler the same way: wrapped per call, passed to JS
     * setCardInsertedHandler, not kept.
     */
    public void setCardInsertedHandler(final CardInsertedHandler cardInsertedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(cardInsertedHandler));
                impl.executeVoidFunction("setCardInsertedHandler", parameters);
            }
        });
    }

    /**
     * Installs the card-presented handler: wrapped per call, passed to JS setCardPresentedHandler,
     * not kept.
     */
    public void setCardPresentedHandler(final CardPresentedHandler cardPresentedHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(cardPresentedHandler));
                impl.executeVoidFunction("setCardPresentedHandler", parameters);
            }
        });
    }

    /**
     * Installs the completion handler: wrapped per call, passed to JS setCompletedHandler, not
     * kept.
     */
    public void setCompletedHandler(final CompletedHandler onCompletedTransaction) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(onCompletedTransaction));
                impl.executeVoidFunction("setCompletedHandler", parameters);
            }
        });
    }

    /**
     * Installs the signature collector: wrapped per call, passed to JS setSignatureCollector, not
     * kept.
     */
    public void setSignatureCollector(final SignatureCollector onCustomerSigned) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(onCustomerSigned));
                impl.executeVoidFunction("setSignatureCollector", parameters);
            }
        });
    }

    /**
     * Installs the token-expired handler: wrapped per call, passed to JS setTokenExpiredHandler,
     * not kept.
     */
    public void setTokenExpiredHandler(final TokenExpiredHandler tokenExpiredHandler) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().createJsArray()
                        .push(wrapJavaFn(tokenExpiredHandler));
                impl.executeVoidFunction("setTokenExpiredHandler", parameters);
            }
        });
    }

    /**
     * Writes the property directly with impl.add instead of calling a JS setter function;
     * getTotalDisplayFooter reads the same property back.
     */
    public void setTotalDisplayFooter(final String totalDisplayFooter) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("totalDisplayFooter", totalDisplayFooter);
            }
        });
    }

    /**
     * Stores type.getValue() in the JS type property, the value getType later reads with
     * getInteger and passes back through TransactionType.fromInt; a null type throws
     * NullPointerException inside the executor task.
     */
    public void setType(final TransactionType type) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("type", type.getValue());
            }
        });
    }

    /**
     * Calls JS startInvoiceSync with no arguments; any syncing it starts runs on the JS side.
     */
    public void startInvoiceSync() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().getEmptyArray();
                impl.executeVoidFunction("startInvoiceSync", parameters);
            }
        });
    }

    /**
     * Calls JS syncInvoiceOnce with no arguments.
     */
    public void syncInvoiceOnce() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array parameters = getEngine().getEmptyArray();
                impl.executeVoidFunction("syncInvoiceOnce", parameters);
            }
        });
    }

    /**
     * Serializes the wrapped object with the JS global JSON.stringify, so the text reflects its
     * current JS properties; selfCopy is the same impl handle, not a copy.
     */
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object json = getEngine().getJsObject("JSON");
                V8Object selfCopy = impl;
                return json.executeStringFunction("stringify",
                        getEngine().createJsArray().push(selfCopy));
            }
        });
    }

}
