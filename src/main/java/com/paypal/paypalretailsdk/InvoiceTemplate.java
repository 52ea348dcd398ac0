/*
 * Extends Invoice with template metadata: a name, a unit of measure, default and custom flags, and
 * a nested settings object. All of these are stored as properties on the JS object in impl and
 * accessed through the engine's executor. A template is either built from a currency code, which
 * becomes the sole argument to the JS InvoiceTemplate constructor, or adopted from an existing JS
 * object by wrap. createInvoice hands an Invoice to the JS side and converts whatever invoice
 * object comes back.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceTemplate extends Invoice {

    /** @hide */
    protected InvoiceTemplate() {
    }

    /** @hide */
    InvoiceTemplate(V8Object value) {
        // Adopts an existing JS object as impl; wrap is the caller.
        super(value);
    }

    /**
     * The currency code is the only argument passed to the JS constructor; for example, new
     * InvoiceTemplate("USD") builds the JS object with the argument list ["USD"].
     */
    public InvoiceTemplate(final String currencyCode) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                V8Array args = getEngine().createJsArray().push(currencyCode);
                impl = getEngine().createJsObject("InvoiceTemplate", args);
            }
        });
    }

    /**
     * Maps both a Java null and a JS undefined to a null template.
     */
    static InvoiceTemplate wrap(V8Object value) {
        return value == null || value.isUndefined() ? null : new InvoiceTemplate(value);
    }
    
    /**
     * Stored in its JS form via asJs; getSettings converts it back with asNative.
     */
    public void setSettings(final InvoiceTemplateSettings value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("settings", getEngine().getConverter().asJs(value));
            }
        });
    }

    /**
     * Returns false when the flag is missing or JS null; because getBoolean yields a primitive,
     * the result is never null.
     */
    public Boolean isDefault() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                int type_ = impl.getType("isDefault");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return false;
                } else {
                    return impl.getBoolean("isDefault");
                }
            }
        });
    }

    /**
     * Same default-to-false rule as isDefault, on the isCustom key.
     */
    public Boolean isCustom() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                int type_ = impl.getType("isCustom");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return false;
                } else {
                    return impl.getBoolean("isCustom");
                }
            }
        });
    }

    public String getName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("name");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("name");
                }
            }
        });
    }

    public String getUnitOfMeasure() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("unitOfMeasure");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("unitOfMeasure");
                }
            }
        });
    }

    public InvoiceTemplateSettings getSettings() {
        return getEngine().getExecutor().run(new Callable<InvoiceTemplateSettings>() {
            public InvoiceTemplateSettings call() {
                int type_ = impl.getType("settings");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("settings");
                    return getEngine().getConverter().asNative(result, InvoiceTemplateSettings.class);
                }
            }
        });
    }

    /**
     * Converts the given invoice to JS and passes it to the template's invoiceFromInvoice. An
     * undefined result is mapped to null, and any other object is converted back to an Invoice.
     */
    public Invoice createInvoice(final Invoice invoice) {
        return getEngine().getExecutor().run(new Callable<Invoice>() {
            public Invoice call() {
                V8Array args = getEngine().createJsArray().push(getEngine().getConverter().asJs(invoice));
                V8Object result;
                try {
                    result = impl.executeObjectFunction("invoiceFromInvoice", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
                return getEngine().getConverter().asNative(result, Invoice.class);
            }
        });
    }

    /**
     * Writes the property that isDefault reads; the Java name drops the is prefix, but the JS key
     * keeps it.
     */
    public void setDefault(final Boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("isDefault", value);
            }
        });
    }

    /**
     * Writes the isCustom key read by isCustom.
     */
    public void setCustom(final Boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("isCustom", value);
            }
        });
    }

    public void setName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("name", value);
            }
        });
    }

    public void setUnitOfMeasure(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("unitOfMeasure", value);
            }
        });
    }

    /**
     * Serialises impl with JSON.stringify in a single call, passing a freshly built one-element
     * argument array.
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object parent = getEngine().getJsObject("JSON");
                return parent.executeStringFunction("stringify", getEngine().createJsArray().push(impl));
            }
        });
    }

}
