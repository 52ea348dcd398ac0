/*
 * Wraps a JavaScript error object held in a V8 runtime and exposes its domain, code, message,
 * debugId and developerMessage properties as Java strings. Every method except the constructor and
 * wrap hands its work to getEngine().getExecutor().run, so reads and writes of impl happen inside
 * that executor rather than directly on the caller's thread. Getters map an undefined or null
 * property to Java null, and setters write onto the same script object the getters read, so a set
 * value comes straight back. New instances come from the static makeError, which calls the script
 * class and converts its result back into this wrapper.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 <p>Describes an error object.</p>
 */
public class PayPalError extends PayPalRetailObject {

    /**
     * Package-private, and the class declares no public constructor, so code outside the package
     * gets instances from makeError rather than through new.
     */
    PayPalError(V8Object core) {
        super(core);
    }

    /**
     * Returns null for a null reference or an undefined V8 value; any other object is wrapped with
     * no check of its script type.
     */
    static PayPalError wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new PayPalError(core);
    }

    /**
     * Sends parentError as the first argument and details as the second, each converted with asJs,
     * to the makeError function of the script class. A V8ResultUndefined thrown by that call is
     * caught and turned into a null return; any object result goes through asNative to become an
     * error wrapper.
     */
    public static PayPalError makeError(PayPalError parentError, PayPalErrorInfo details) {
        return getEngine().getExecutor().run(new Callable<PayPalError>() {
            @Override
            public PayPalError call() {
                V8Array params = getEngine().createJsArray()
                            .push(getEngine().getConverter().asJs(parentError))
                            .push(getEngine().getConverter().asJs(details))
                        ;
                V8Object res;
                // The class is looked up by its script name on every call, so this string must
                // match the class name on the script side.
                final V8Object cls = getEngine().getJSClass("PayPalError");
                try {
                    res = cls.executeObjectFunction("makeError", params);
                } catch (V8ResultUndefined undefined) {
                    return null;
                }
                return getEngine().getConverter().asNative(res, PayPalError.class);
            }
        });
    }

    /**
     * An undefined or null domain returns null before getString is reached; any other value is
     * read with getString.
     */
    @SuppressWarnings("RedundantThrows")
    public String getDomain() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("domain") == V8Value.UNDEFINED || impl.getType("domain") == V8Value.NULL))
                    return impl.getString("domain");
                else
                    return null ;
            }
        });
    }

    /**
     * Passes the other error, converted with asJs and with no null check, to the script object's
     * equals function. executeVoidFunction discards whatever equals returns, so this method hands
     * nothing back.
     */
    public void equalTo(final PayPalError paypalError) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
            V8Array params = getEngine().createJsArray()
                    .push(getEngine().getConverter().asJs(paypalError));
          impl.executeVoidFunction("equals", params);
                }
        });
    }

    /**
     * Writes onto the property getDomain reads, so setDomain("net") followed by getDomain()
     * returns "net".
     */
    @SuppressWarnings("RedundantThrows")
    public void setDomain(final String domain ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("domain", domain);
            }
        });
    }

    /**
     * A code property holding JavaScript null comes back as Java null, the same as one that is
     * absent.
     */
    @SuppressWarnings("RedundantThrows")
    public String getCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("code") == V8Value.UNDEFINED || impl.getType("code") == V8Value.NULL))
                    return impl.getString("code");
                else
                    return null ;
            }
        });
    }

    /**
     * After this call, toString output includes the new value as a "code" entry.
     */
    @SuppressWarnings("RedundantThrows")
    public void setCode(final String code ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("code", code);
            }
        });
    }

    /**
     * Uses the same undefined-or-null check as the other getters, here for message.
     */
    @SuppressWarnings("RedundantThrows")
    public String getMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("message") == V8Value.UNDEFINED || impl.getType("message") == V8Value.NULL))
                    return impl.getString("message");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores message on impl; passing a value replaces whatever message the script object held.
     */
    @SuppressWarnings("RedundantThrows")
    public void setMessage(final String message ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("message", message);
            }
        });
    }

    /**
     * Returns the debugId property, or null when it is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getDebugId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("debugId") == V8Value.UNDEFINED || impl.getType("debugId") == V8Value.NULL))
                    return impl.getString("debugId");
                else
                    return null ;
            }
        });
    }

    /**
     * Writes debugId onto the same script object that getDebugId reads.
     */
    @SuppressWarnings("RedundantThrows")
    public void setDebugId(final String debugId ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("debugId", debugId);
            }
        });
    }

    /**
     * Returns developerMessage, or null when that property is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getDeveloperMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("developerMessage") == V8Value.UNDEFINED || impl.getType("developerMessage") == V8Value.NULL))
                    return impl.getString("developerMessage");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores developerMessage; it shows up in toString output under that key.
     */
    @SuppressWarnings("RedundantThrows")
    public void setDeveloperMessage(final String developerMessage ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("developerMessage", developerMessage);
            }
        });
    }

    /**
     * Serializes impl with the runtime's global JSON.stringify. Properties holding undefined are
     * left out of the text, so an error with only code set to "E1" yields JSON whose code entry
     * reads "E1".
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object jsonObj = getEngine().getJsObject("JSON");
                V8Object obj = impl;
                return jsonObj.executeStringFunction("stringify", getEngine().createJsArray().push(obj));
            }
        });
    }

}
