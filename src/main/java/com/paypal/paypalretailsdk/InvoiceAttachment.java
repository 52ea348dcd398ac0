/*
 * Wraps a JavaScript InvoiceAttachment object in the embedded V8 engine, exposing its name and url
 * properties plus a computed usable URL. Each accessor runs on the engine's executor against the
 * inherited impl object, and wrap adopts objects the engine hands back.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceAttachment extends PayPalRetailObject {
    // Create a new PayPal-Retail SDK attachment object.
    // Set its attachment information fields as needed.
    public InvoiceAttachment() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Creates a new JS InvoiceAttachment with no constructor arguments and keeps it as
                // impl.
                impl = getEngine().createJsObject("InvoiceAttachment", null);
            }
        });
    }

    // --------------INTERNAL---------------------

    InvoiceAttachment(V8Object impl) {
        super(impl);
    }

    // Try to create an InvoiceAttachment from a v8 object from the JS engine.
    static InvoiceAttachment wrap(V8Object v8Object) {
        // Null or JS undefined input gives null instead of a wrapper.
        if ((v8Object != null) && !v8Object.isUndefined()) {
            return new InvoiceAttachment(v8Object);
        } else
            return null;
    }

    // --------------INTERNAL---------------------

    // Get the attachment file name.
    public String getName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // A missing or JS-null name becomes Java null before getString is reached.
                if ((impl.getType("name") == V8Value.UNDEFINED) || (impl.getType("name") == V8Value.NULL))
                    return null;

                return impl.getString("name");
            }
        });
    }

    public void setName(final String name) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under the name key that getName reads.
                impl.add("name", name);
            }
        });
    }

    // Get the attachment file URL.
    public String getUrl() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("url") == V8Value.UNDEFINED) || (impl.getType("url") == V8Value.NULL))
                    return null;

                return impl.getString("url");
            }
        });
    }

    public void setUrl(final String url) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stores the raw value under url; getUsableUrl does not read this key directly but
                // asks JavaScript for its own result.
                impl.add("url", url);
            }
        });
    }

    // Returns a usable attachment file URL.
    public String getUsableUrl() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Array params = getEngine().getEmptyArray();
                try {
                    // Calls the JS method usableURL with no arguments, so its result can differ
                    // from the plain url property returned by getUrl.
                    return impl.executeStringFunction("usableURL", params);
                } catch (V8ResultUndefined e) {
                    // An undefined JS result is reported as Java null.
                    return null; // Undefined!
                }
            }
        });
    }

    @Override
    public String toString() {
        // Serializes impl through JSON.stringify, passing it as the only argument.
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Use JSON.stringify recursively to convert JS objects inside impl to strings.
                return getEngine().getJsObject("JSON")
                        .executeStringFunction(
                                "stringify",
                                getEngine().createJsArray().push(impl)
                        );
            }
        });
    }
}
