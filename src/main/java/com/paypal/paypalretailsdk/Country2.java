package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class Country2 extends PayPalRetailObject {

    /**
     * This leaves impl unassigned. A subclass using it must set impl before any getter runs.
     */
    protected Country2() {
    }

    Country2(V8Object obj) {
        super(obj);
    }

    /**
     * Constructor
     */
    public Country2(final String code, final String name) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Argument order matters: code first, then name. The JS class created is
                // "Country", not "Country2".
                V8Array args = getEngine().createJsArray().push(code).push(name);
                impl = getEngine().createJsObject("Country", args);
            }
        });
    }

    /**
     * Returns a Country object from a V8Object
     *
     * @param obj V8Object holding the Country object
     * @return a Country object
     */
    static Country2 wrap(final V8Object obj) {
        // Null or undefined maps to null instead of a wrapper.
        return (obj == null || obj.isUndefined()) ? null : new Country2(obj);
    }

    /**
     * Returns the code of the country.
     *
     * @return code of the country.
     */
    public String getCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // The type is checked first, so a missing or null property reads as Java null and
                // getString is only called on a present value.
                final int ty = impl.getType("code");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? null
                        : impl.getString("code");
            }
        });
    }



    /**
     * Returns the name of the country.
     * @return name of the country.
     */
    public String getName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Same rule as getCode: undefined and null both yield null.
                final int ty = impl.getType("name");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? null
                        : impl.getString("name");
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
