/*
 * Holds a shipping recipient's first and last name, business name, email and address as properties
 * on a JavaScript object in the inherited impl field. Each Java getter and setter runs on the
 * engine's executor and reads or writes one property. The address is the one nested value:
 * setAddress converts an InvoiceAddress with asJs, and getAddress converts the stored JS object
 * back with asNative. hasAnyValue leaves the emptiness check to the JS object's own method, and
 * toString serialises the object with JSON.stringify.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceShippingInfo extends PayPalRetailObject {

    /**
     * Creates a fresh JS InvoiceShippingInfo with no constructor arguments.
     */
    public InvoiceShippingInfo() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl = getEngine().createJsObject("InvoiceShippingInfo", null);
            }
        });
    }

    /** @hide */
    InvoiceShippingInfo(V8Object value) {
        super(value);
    }

    /**
     * Maps both a Java null and a JS undefined to a null result.
     */
    static InvoiceShippingInfo wrap(V8Object value) {
        return value == null || value.isUndefined() ? null : new InvoiceShippingInfo(value);
    }
    
    public String getEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("email");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("email");
                }
            }
        });
    }

    /**
     * The address is stored in its JS form; getAddress reads it with getObject and converts it
     * back with asNative.
     */
    public void setAddress(final InvoiceAddress value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("address", getEngine().getConverter().asJs(value));
            }
        });
    }

    public void setEmail(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("email", value);
            }
        });
    }

    /**
     * Returns null when the property is missing or JS null; each string getter here uses the same
     * check.
     */
    public String getFirstName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("firstName");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("firstName");
                }
            }
        });
    }

    public void setFirstName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("firstName", value);
            }
        });
    }

    public String getLastName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("lastName");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("lastName");
                }
            }
        });
    }

    public void setLastName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("lastName", value);
            }
        });
    }

    public InvoiceAddress getAddress() {
        return getEngine().getExecutor().run(new Callable<InvoiceAddress>() {
            public InvoiceAddress call() {
                int type_ = impl.getType("address");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("address");
                    return getEngine().getConverter().asNative(result, InvoiceAddress.class);
                }
            }
        });
    }

    public void setBusinessName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("businessName", value);
            }
        });
    }

    public String getBusinessName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("businessName");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("businessName");
                }
            }
        });
    }

    /**
     * @return null if the returned value from the JS side is undefined.
     */
    public Boolean hasAnyValue() {
        // The check runs in JS with the engine's empty argument array; the Boolean return type
        // lets an undefined JS result surface as null.
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                V8Array args = getEngine().getEmptyArray();
                try {
                    return impl.executeBooleanFunction("hasAnyValue", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }

    @Override
    public String toString() {
        // Serialises the whole JS object with JSON.stringify; the argument array is released in
        // the finally block even if stringify throws.
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object parent = getEngine().getJsObject("JSON");
                V8Array args = getEngine().createJsArray().push(impl);
                try {
                    return parent.executeStringFunction("stringify", args);
                } finally {
                    args.release();
                }
            }
        });
    }

}
