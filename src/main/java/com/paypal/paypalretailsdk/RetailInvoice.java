/*
 * Wraps a JavaScript RetailInvoice object and exposes its invoice data as Java properties that
 * override or add to the Invoice base type: totals, payments, status, identifying strings, a
 * footer, and cancelled and failed flags. Each accessor runs on the engine's executor and reads or
 * writes a named property of impl, and nothing is cached on the Java side. String getters return
 * null for an undefined or null property, the two flags return false, and getStatus falls back to
 * code 0. Amounts and payment lists pass through the engine's converter in both directions.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

public class RetailInvoice extends Invoice {

    /**
     * Builds no JS object here, leaving impl to the Invoice constructor or to a subclass.
     */
    protected RetailInvoice() {}

    /**
     * Wraps an existing JS invoice without creating or copying anything; fromV8Object uses this.
     */
    RetailInvoice(V8Object impl) {
        super(impl);
    }

    /**
     * Passes the currency code as the single argument to the JS RetailInvoice constructor, so a
     * code of "USD" becomes the argument array ["USD"].
     */
    public RetailInvoice(final String currencyCode) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray().push(currencyCode);
                impl = getEngine().createJsObject("RetailInvoice", args);
            }
        });
    }

    /**
     * A null or undefined value yields null instead of a wrapper around nothing.
     */
    static RetailInvoice fromV8Object(V8Object impl) {
        if (impl == null || impl.isUndefined()) {
            return null;
        }
        return new RetailInvoice(impl);
    }

    /**
     * Reads the total as a JS decimal object and converts it to BigDecimal; an absent total gives
     * null, not zero.
     */
    @Override
    public BigDecimal getTotal() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int valueType = impl.getType("total");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("total");
                return getEngine().getConverter().asNativeDecimal(javaValue);
            }
        });
    }

    /**
     * Converts the JS payments array element by element; a missing or null property returns null
     * rather than an empty list.
     */
    @Override
    public List<InvoicePayment> getPayments() {
        return getEngine().getExecutor().run(new Callable<List<InvoicePayment>>() {
            @Override
            public List<InvoicePayment> call() {
                int valueType = impl.getType("payments");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Array javaValue = impl.getArray("payments");
                // The callback runs once per array element and asks asNative for InvoicePayment,
                // so elements are wrapped as that class, not as RetailInvoicePayment.
                return getEngine().getConverter().toNativeArray(javaValue, new com.paypal.manticore.a.b<InvoicePayment>() {
                    @Override
                    public InvoicePayment convert(Object o) {
                        return getEngine().getConverter().asNative(o, InvoicePayment.class);
                    }
                });
            }
        });
    }

    /**
     * Stores the enum's integer code, not its name, matching getStatus, which reads an integer
     * back through InvoiceStatus.fromInt; a null status throws NullPointerException when getValue
     * is called.
     */
    public void setStatus(final InvoiceStatus status) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("status", status.getValue());
            }
        });
    }

    /**
     * The string getters below share this pattern: check the property type, return null for
     * undefined or null, otherwise read the string as is.
     */
    public String getName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("name");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("name");
                return javaValue;
            }
        });
    }

    public String getTxnHandle() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("txnHandle");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("txnHandle");
                return javaValue;
            }
        });
    }

    public String getCountryCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("countryCode");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("countryCode");
                return javaValue;
            }
        });
    }

    public String getStoreId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("storeId");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("storeId");
                return javaValue;
            }
        });
    }

    public String getTerminalId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("terminalId");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("terminalId");
                return javaValue;
            }
        });
    }

    public String getSellerId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("sellerId");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("sellerId");
                return javaValue;
            }
        });
    }

    public String getDeviceName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("deviceName");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("deviceName");
                return javaValue;
            }
        });
    }

    public String getFooter() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("footer");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("footer");
                return javaValue;
            }
        });
    }

    /**
     * Unlike the string getters, an undefined or null flag reads as false, so this method never
     * returns a null Boolean.
     */
    public Boolean isCancelled() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int valueType = impl.getType("isCancelled");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return false;
                }
                boolean javaValue = impl.getBoolean("isCancelled");
                return javaValue;
            }
        });
    }

    /**
     * Uses the same false default as isCancelled when the property is missing.
     */
    public Boolean isFailed() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int valueType = impl.getType("isFailed");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return false;
                }
                boolean javaValue = impl.getBoolean("isFailed");
                return javaValue;
            }
        });
    }

    @Override
    public String getPayPalId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("payPalId");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("payPalId");
                return javaValue;
            }
        });
    }

    /**
     * Builds a new JS array from the list and then replaces the whole payments property; payments
     * already on the invoice are not merged in.
     */
    public void setPayments(final List<InvoicePayment> payments) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array jsValue = getEngine().getConverter().toJsArray(payments, new com.paypal.manticore.a.a_2<InvoicePayment>() {
                    @Override
                    public void push(V8Array array, InvoicePayment invoicePayment) {
                        // Pushes whatever asJs returns for the payment; under RetailTypeConverter
                        // that is the payment's existing JS object, so the array shares it rather
                        // than a copy.
                        array.push(getEngine().getConverter().asJs(invoicePayment));
                    }
                });
                impl.add("payments", jsValue);
            }
        });
    }

    /**
     * A missing status is read as code 0 and still passed to InvoiceStatus.fromInt, so this method
     * itself never substitutes null; the result is whatever fromInt maps 0 to.
     */
    @Override
    public InvoiceStatus getStatus() {
        return getEngine().getExecutor().run(new Callable<InvoiceStatus>() {
            @Override
            public InvoiceStatus call() {
                int valueType = impl.getType("status");
                int status = 0;
                if (valueType != V8Value.UNDEFINED && valueType != V8Value.NULL) {
                    status = impl.getInteger("status");
                }
                return InvoiceStatus.fromInt(status);
            }
        });
    }

    /**
     * Unboxes the argument before storing, so passing null throws NullPointerException instead of
     * clearing the flag.
     */
    public void setCancelled(final Boolean isCancelled) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("isCancelled", isCancelled.booleanValue());
            }
        });
    }

    /**
     * Uses the same unboxing as setCancelled, so null is not accepted.
     */
    public void setFailed(final Boolean isFailed) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("isFailed", isFailed.booleanValue());
            }
        });
    }

    /**
     * Converts the BigDecimal to the engine's JS decimal form before storing; this is the
     * counterpart of asNativeDecimal in getTotal.
     */
    public void setTotal(final BigDecimal total) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("total", getEngine().getConverter().asJsDecimal(total));
            }
        });
    }

    /**
     * Stores the string as given; the other string setters follow the same pattern and each writes
     * the key its getter reads, so values round-trip.
     */
    public void setName(final String name) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("name", name);
            }
        });
    }

    public void setTxnHandle(final String txnHandle) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("txnHandle", txnHandle);
            }
        });
    }

    public void setCountryCode(final String countryCode) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("countryCode", countryCode);
            }
        });
    }

    public void setStoreId(final String storeId) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("storeId", storeId);
            }
        });
    }

    public void setTerminalId(final String terminalId) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("terminalId", terminalId);
            }
        });
    }

    public void setSellerId(final String sellerId) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("sellerId", sellerId);
            }
        });
    }

    public void setDeviceName(final String deviceName) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("deviceName", deviceName);
            }
        });
    }

    public void setFooter(final String footer) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("footer", footer);
            }
        });
    }

    /**
     * Serialises impl with JSON.stringify, so the output lists the JS properties, including nested
     * payments.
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

    /**
     * Writes the same key that getPayPalId reads.
     */
    public void setPayPalId(final String payPalId) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("payPalId", payPalId);
            }
        });
    }

}
