package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.paypal.manticore.a;

import java.util.List;
import java.util.concurrent.Callable;

public class Countries extends PayPalRetailObject {

    /**
     * Constructor
     */
    public Countries() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The JS constructor receives null instead of an argument array.
                Countries.this.impl = getEngine().createJsObject("Countries", null);
            }
        });
    }

    Countries(V8Object obj) {
        super(obj);
    }

    /**
     * Returns a Countries object from a V8Object
     *
     * @param obj V8Object holding the Countries object
     * @return a Countries object
     */
    static Countries wrap(final V8Object obj) {
        // Null or undefined maps to null, so callers never hold a wrapper over an undefined value.
        return (obj == null || obj.isUndefined()) ? null : new Countries(obj);
    }

    /**
     * Returns name associated with the country code
     *
     * @param code The code to fetch the country name for.
     * @return The name associated with the code.
     */
    public static String countryForCode(final String code) {
        // This is static: it calls the function on the JS class itself, so no Countries instance
        // is needed.
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Array args = getEngine().createJsArray().push(code);
                V8Object clazz = getEngine().getJSClass("Countries");
                try {
                    return clazz.executeStringFunction("countryForCountryCode", args);
                } catch (V8ResultUndefined e) {
                    return null;
                }
            }
        });
    }

    /**
     * Returns the entire list of countries.
     *
     * @return list of countries.
     */
    public static List<Country2> getCountries() {
        return getEngine().getExecutor().run(new Callable<List<Country2>>() {
            @Override
            public List<Country2> call() {
                V8Array args = getEngine().getEmptyArray();
                V8Object clazz = getEngine().getJSClass("Countries");

                V8Array v8Array;
                try {
                    v8Array = clazz.executeArrayFunction("countries", args);
                } catch (V8ResultUndefined e) {
                    // Undefined gives null, not an empty list. Callers must tell "no result" apart
                    // from "no countries".
                    return null;
                }
                // Each element is converted on its own into a Country2 wrapper while still on the
                // executor thread.
                return getEngine().getConverter().toNativeArray(v8Array,
                        new a.b<Country2>() {
                            @Override
                            public Country2 convert(final Object source) {
                                return getEngine().getConverter().asNative(source, Country2.class);
                            }
                        });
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
