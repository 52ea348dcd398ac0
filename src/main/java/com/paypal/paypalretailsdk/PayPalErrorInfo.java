/*
 * Holds the details used to build an error (message, domain, code, debugId and developerMessage),
 * each stored as a property on a JavaScript object of the "PayPalErrorInfo" class. Unlike the
 * error wrapper it has a public constructor, so callers can fill one in with the setters and pass
 * it to PayPalError.makeError as the details argument. Every getter and setter runs through
 * getEngine().getExecutor().run, and getters turn an undefined or null property into Java null.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 <p>Describes the details of an error.</p>
 */
public class PayPalErrorInfo extends PayPalRetailObject {

    /**
     * After the implicit super() call, impl is assigned inside the executor to a new script
     * PayPalErrorInfo built with a null argument. The getters and setters below act on that
     * object.
     */
    public PayPalErrorInfo() { 
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("PayPalErrorInfo", null);
            }
        });
    }

    /**
     * Wraps an existing script object instead of creating one; wrap builds instances through this
     * constructor.
     */
    PayPalErrorInfo(V8Object core) {
        super(core);
    }

    /**
     * Returns null for a null reference or an undefined value, so a missing details object on the
     * script side becomes null in Java.
     */
    static PayPalErrorInfo wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new PayPalErrorInfo(core);
    }

    /**
     * An undefined or null message yields null; other values go through getString.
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
     * Writes message onto impl, so getMessage then returns the same string.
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
     * Returns domain, or null when that property is undefined or null.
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
     * Stores domain on the script object that makeError would receive as details.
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
     * A code holding JavaScript null reads back as Java null, the same as an absent one.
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
     * Replaces the code property; toString output then shows it under "code".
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
     * Returns debugId, or null when it is undefined or null.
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
     * Writes debugId onto impl for later reads and for serialization.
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
     * Stores developerMessage on the same object that getDeveloperMessage reads.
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
     * Returns JSON.stringify of impl. Properties holding undefined are omitted, so only the set
     * fields appear in the text.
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
