/*
 * Builds the filter for an invoice search as properties on a JavaScript object held in the
 * inherited impl field, so every getter and setter only reads or writes that object. Each accessor
 * runs on the engine's executor before touching impl. Setters that take dates or amounts convert
 * the Java value into its JS form first, and the matching getters convert it back. Unset string,
 * date and amount fields read as null, while unset paging and flag fields read as 0 or false. A
 * request comes either from the public constructor, which creates a fresh JS object, or from wrap,
 * which adopts one the JS side already made.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

/**
 * Setting a field here only records it on impl; no method in this class runs the search itself.
 */
public class InvoiceSearchRequest extends PayPalRetailObject {

    /**
     * Asks the engine for a new JS InvoiceSearchRequest with no constructor arguments, and assigns
     * impl through the same executor that every accessor below uses.
     */
    public InvoiceSearchRequest() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl = getEngine().createJsObject("InvoiceSearchRequest", null);
            }
        });
    }

    /** @hide */
    InvoiceSearchRequest(V8Object value) {
        // Adopts an existing JS object as impl instead of creating one; wrap is the caller.
        super(value);
    }

    /**
     * Maps both a Java null and a JS undefined to a null request, so callers get either null or a
     * wrapper over a defined JS value.
     */
    static InvoiceSearchRequest wrap(V8Object value) {
        return value == null || value.isUndefined() ? null : new InvoiceSearchRequest(value);
    }
    
    /**
     * The type check turns a missing property and a JS null alike into a Java null, and getString
     * is reached only when some other value is stored; every nullable getter below follows this
     * pattern.
     */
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
     * Unlike the other setters, this calls the JS object's addStatus method with the enum's value
     * instead of assigning a property, so no status getter pairs with it here. A null status
     * throws NullPointerException at getValue before anything reaches JS.
     */
    public void setStatus(final InvoiceStatus status) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // The argument array is a native V8 handle, so it is released after the call
                // returns.
                V8Array args = getEngine().createJsArray().push(status.getValue());
                impl.executeVoidFunction("addStatus", args);
                args.release();
            }
        });
    }

    /**
     * Read back by getTotalCountRequired, which reports false when this was never set.
     */
    public void setTotalCountRequired(final Boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("totalCountRequired", value);
            }
        });
    }

    /**
     * Paired with getStartIndex, which returns 0 when unset, so an explicit 0 and no value look
     * the same from Java.
     */
    public void setStartIndex(final Integer value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("startIndex", value);
            }
        });
    }

    /**
     * Stored as a plain string property; getEmail reads the same key.
     */
    public void setEmail(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("email", value);
            }
        });
    }

    /**
     * The amount is stored in the converter's JS decimal form rather than as a plain property
     * value, and getLowerTotalAmount reads it back with getObject and asNativeDecimal.
     */
    public void setLowerTotalAmount(final BigDecimal value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("lowerTotalAmount", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }

    /**
     * Dates are stored through asJsDate; getStartInvoiceDate reads the value with getObject and
     * converts it with asNativeDate, and every date pair below uses the same round trip.
     */
    public void setStartInvoiceDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("startInvoiceDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    public String getRecipientFirstName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("recipientFirstName");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("recipientFirstName");
                }
            }
        });
    }

    /**
     * Read back by getArchived, which reports false when this was never set.
     */
    public void setArchived(final Boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("archived", value);
            }
        });
    }

    /**
     * Read back by getPageSize, which reports 0 when unset.
     */
    public void setPageSize(final Integer value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("pageSize", value);
            }
        });
    }

    public void setRecipientFirstName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("recipientFirstName", value);
            }
        });
    }

    /**
     * Together with lowerTotalAmount this bounds the total; the class does not check that lower is
     * below upper.
     */
    public void setUpperTotalAmount(final BigDecimal value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("upperTotalAmount", getEngine().getConverter().asJsDecimal(value));
            }
        });
    }

    /**
     * No ordering check against startInvoiceDate is made; both values are simply stored.
     */
    public void setEndInvoiceDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("endInvoiceDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    public String getRecipientLastName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("recipientLastName");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("recipientLastName");
                }
            }
        });
    }

    public void setRecipientLastName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("recipientLastName", value);
            }
        });
    }

    /**
     * Start and end due dates are independent properties; either may be set without the other.
     */
    public void setStartDueDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("startDueDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    public String getRecipientBusinessName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("recipientBusinessName");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("recipientBusinessName");
                }
            }
        });
    }

    public void setRecipientBusinessName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("recipientBusinessName", value);
            }
        });
    }

    public void setEndDueDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("endDueDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    /**
     * Returns null when no invoice number is set.
     */
    public String getNumber() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                int type_ = impl.getType("number");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    return impl.getString("number");
                }
            }
        });
    }

    public void setNumber(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("number", value);
            }
        });
    }

    /**
     * Start and end payment dates use the same asJsDate conversion as the invoice and due dates.
     */
    public void setStartPaymentDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("startPaymentDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    /**
     * Returns null when unset; otherwise the stored JS object goes through asNativeDecimal to
     * become a BigDecimal.
     */
    public BigDecimal getLowerTotalAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            public BigDecimal call() {
                int type_ = impl.getType("lowerTotalAmount");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("lowerTotalAmount");
                    return getEngine().getConverter().asNativeDecimal(result);
                }
            }
        });
    }

    public void setEndPaymentDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("endPaymentDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    public BigDecimal getUpperTotalAmount() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            public BigDecimal call() {
                int type_ = impl.getType("upperTotalAmount");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("upperTotalAmount");
                    return getEngine().getConverter().asNativeDecimal(result);
                }
            }
        });
    }

    public void setStartCreationDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("startCreationDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    /**
     * Returns null when unset; otherwise the stored JS object goes through asNativeDate to become
     * a Date.
     */
    public Date getStartInvoiceDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("startInvoiceDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("startInvoiceDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public void setEndCreationDate(final Date value) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                impl.add("endCreationDate", getEngine().getConverter().asJsDate(value));
            }
        });
    }

    public Date getEndInvoiceDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("endInvoiceDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("endInvoiceDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public Date getStartDueDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("startDueDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("startDueDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public Date getEndDueDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("endDueDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("endDueDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public Date getStartPaymentDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("startPaymentDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("startPaymentDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public Date getEndPaymentDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("endPaymentDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("endPaymentDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public Date getStartCreationDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("startCreationDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("startCreationDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    public Date getEndCreationDate() {
        return getEngine().getExecutor().run(new Callable<Date>() {
            public Date call() {
                int type_ = impl.getType("endCreationDate");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return null;
                } else {
                    V8Object result = impl.getObject("endCreationDate");
                    return getEngine().getConverter().asNativeDate(result);
                }
            }
        });
    }

    /**
     * Falls back to 0, not null, when the property is missing or JS null. A fresh request reports
     * startIndex 0 and pageSize 0; after setStartIndex(20) and setPageSize(10) they report 20 and
     * 10.
     */
    public Integer getStartIndex() {
        return getEngine().getExecutor().run(new Callable<Integer>() {
            public Integer call() {
                int type_ = impl.getType("startIndex");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return 0;
                } else {
                    return impl.getInteger("startIndex");
                }
            }
        });
    }

    public Integer getPageSize() {
        return getEngine().getExecutor().run(new Callable<Integer>() {
            public Integer call() {
                int type_ = impl.getType("pageSize");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return 0;
                } else {
                    return impl.getInteger("pageSize");
                }
            }
        });
    }

    /**
     * Defaults to false when unset, like getArchived, so the Boolean returned is never null.
     */
    public Boolean getTotalCountRequired() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                int type_ = impl.getType("totalCountRequired");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return false;
                } else {
                    return impl.getBoolean("totalCountRequired");
                }
            }
        });
    }

    public Boolean getArchived() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                int type_ = impl.getType("archived");
                if (type_ == V8Value.UNDEFINED || type_ == V8Value.NULL) {
                    return false;
                } else {
                    return impl.getBoolean("archived");
                }
            }
        });
    }

    /**
     * Serialises the whole JS object with the global JSON.stringify, so the text shows every
     * property set so far, with dates and amounts in their JS form.
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                V8Object parent = getEngine().getJsObject("JSON");
                V8Array args = getEngine().createJsArray().push(impl);
                try {
                    return parent.executeStringFunction("stringify", args);
                } finally {
                    // The argument array and the JSON handle are both native V8 handles; the
                    // finally block frees them even when stringify throws.
                    args.release();
                    parent.release();
                }
            }
        });
    }

}
