/*
 * Holds four decimal totals, a count and three amounts, as properties of a JavaScript object
 * created in the engine, and exposes them to Java as BigDecimal getters and setters. Each getter,
 * setter and toString hands its work to the engine's executor and reads or writes the wrapped V8
 * object impl, so the class keeps no Java-side copy of any value. Getters turn a missing or null
 * property into a Java null, and both directions go through the engine's converter. The public
 * constructor makes a fresh JS object, while the package-private one and fromV8Object wrap one
 * that already exists.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

public class AccountSummarySection extends PayPalRetailObject {

    /**
     * Creates the JS-side instance through the engine with no constructor arguments; impl is
     * assigned inside the executor task rather than directly in the constructor body.
     */
    public AccountSummarySection() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("AccountSummarySection", null);
            }
        });
    }

    AccountSummarySection(V8Object impl) {
        super(impl);
    }

    /**
     * Returns null for a null or undefined JS value instead of wrapping it, so callers get a Java
     * null where the script has no object.
     */
    static AccountSummarySection fromV8Object(V8Object impl) {
        if (impl == null || impl.isUndefined()) {
            return null;
        }
        return new AccountSummarySection(impl);
    }

    /**
     * Checks the property type first: undefined or null yields null, otherwise the JS decimal
     * object is read and converted, so an absent totalCount comes back as null rather than zero.
     */
    public BigDecimal getTotalCount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int valueType = impl.getType("totalCount");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("totalCount");
                return getEngine().getConverter().asNativeDecimal(javaValue);
            }
        });
    }

    /**
     * Overwrites the totalCount property with the converter's JS form of the decimal; the other
     * three setters follow the same pattern with their own keys.
     */
    public void setTotalCount(final BigDecimal totalCount) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("totalCount", getEngine().getConverter().asJsDecimal(totalCount));
            }
        });
    }

    public BigDecimal getTotalAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int valueType = impl.getType("totalAmount");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("totalAmount");
                return getEngine().getConverter().asNativeDecimal(javaValue);
            }
        });
    }

    public void setTotalAmount(final BigDecimal totalAmount) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("totalAmount", getEngine().getConverter().asJsDecimal(totalAmount));
            }
        });
    }

    public BigDecimal getPaidAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int valueType = impl.getType("paidAmount");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("paidAmount");
                return getEngine().getConverter().asNativeDecimal(javaValue);
            }
        });
    }

    public void setPaidAmount(final BigDecimal paidAmount) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("paidAmount", getEngine().getConverter().asJsDecimal(paidAmount));
            }
        });
    }

    public BigDecimal getRefundedAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int valueType = impl.getType("refundedAmount");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("refundedAmount");
                return getEngine().getConverter().asNativeDecimal(javaValue);
            }
        });
    }

    public void setRefundedAmount(final BigDecimal refundedAmount) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("refundedAmount", getEngine().getConverter().asJsDecimal(refundedAmount));
            }
        });
    }

    /**
     * Serialises the wrapped object by calling the engine's global JSON.stringify with impl as its
     * only argument, so the text shows the JS-side properties, not Java fields.
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object self = impl;
                V8Object json = getEngine().getJsObject("JSON");
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(self));
            }
        });
    }

}
