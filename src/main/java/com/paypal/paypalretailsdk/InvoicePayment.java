/*
 * Wraps a JavaScript InvoicePayment object, exposing its type, method, amount, currency, date,
 * formatted date, note, transaction ID and transaction type. fromJsObject picks the Java class
 * from the object's _native key, so a JS object tagged as RetailInvoicePayment comes back as that
 * subclass. Accessors run on the engine's executor. Enum fields travel as integers through fromInt
 * and getValue, amounts and dates go through the engine's converter, and plain strings are read
 * and written directly. type, transactionID and transactionType have getters only.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

public class InvoicePayment extends PayPalRetailObject 
{

    /**
     * Creates a JS InvoicePayment with a null argument list and stores it in impl.
     */
    public InvoicePayment() {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = PayPalRetailObject.getEngine().createJsObject("InvoicePayment",null);
            }
        });
    }

    /**
     * Wraps an existing JS object; RetailInvoicePayment instances are created through this same
     * kind of handle in fromJsObject.
     */
    InvoicePayment(V8Object jsObject) {
        super(jsObject);
    }

    static InvoicePayment fromJsObject(V8Object jsObject) {
        if (jsObject != null && !jsObject.isUndefined()) {
            // _native carries the JS-side class tag that decides which Java wrapper is built.
            Object rkeyobj = jsObject.get("_native");
            // Only a string tag is compared; a missing key or a non-string value falls through to
            // a plain InvoicePayment.
            if (rkeyobj != null && rkeyobj instanceof String) {
                // For example, a _native of "RetailInvoicePayment" yields a RetailInvoicePayment,
                // while "Other" or no _native yields InvoicePayment; either way the caller sees
                // the static type InvoicePayment.
                if ("RetailInvoicePayment".equals(rkeyobj)) {
                    return new RetailInvoicePayment(jsObject);
                } else {
                    return new InvoicePayment(jsObject);
                }
            } else {
                return new InvoicePayment(jsObject);
            }
        } else {
            // null or undefined input gives null, and this is checked before _native is read, so
            // get is never called on a missing handle.
            return null;
        }
    }

    // type
    
    
    public InvoicePaymentType getType() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<InvoicePaymentType>() {
            @Override
            public InvoicePaymentType call() {
                // This getType(String) is the V8Object method on impl that returns the key's V8
                // type, not this class's enum-returning getType.
                int nativeType = impl.getType("type");
                // An absent or null type is mapped to 0 before fromInt, so the result is whatever
                // fromInt returns for 0 rather than null.
                return InvoicePaymentType.fromInt(
                    nativeType == V8Value.UNDEFINED
                    || nativeType == V8Value.NULL ? 0
                    : impl.getInteger("type"));
            }
        });
    }
    
    


        
    
    
    public void setMethod(final InvoicePaymentMethod value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The enum is stored as its integer getValue, and getMethod reverses this with
                // fromInt; value must be non-null.
                impl.add("method", value.getValue());
            }
        });
    }

    // formattedDate
    
    
    public void setFormattedDate(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // formattedDate is its own string key, and setDate does not touch it.
                impl.add("formattedDate", value);
            }
        });
    }
    
    
    public String getFormattedDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An unset formattedDate reads as null.
                int nativeType = impl.getType("formattedDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("formattedDate");
            }
        });
    }
    
    

    
    // method
    
    
    public InvoicePaymentMethod getMethod() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<InvoicePaymentMethod>() {
            @Override
            public InvoicePaymentMethod call() {
                // As with type, an undefined or null method is passed to fromInt as 0.
                int nativeType = impl.getType("method");
                return InvoicePaymentMethod.fromInt(
                    nativeType == V8Value.UNDEFINED
                    || nativeType == V8Value.NULL ? 0
                    : impl.getInteger("method"));
            }
        });
    }
    
    

    
    public void setAmount(final BigDecimal value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The BigDecimal is converted to a JS object before being stored, and getAmount
                // reverses this with asNativeDecimal.
                impl.add("amount", PayPalRetailObject.getEngine().getConverter().asJsDecimal(value));
            }
        });
    }

    public void setDate(final Date value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The Date is converted with asJsDate, and getDate reverses this with
                // asNativeDate.
                impl.add("date", PayPalRetailObject.getEngine().getConverter().asJsDate(value));
            }
        });
    }
    
    
    // note
    
    
    public void setNote(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Stored as a plain string under note.
                impl.add("note", value);
            }
        });
    }
    
    
    public String getNote() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null note gives null.
                int nativeType = impl.getType("note");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("note");
            }
        });
    }
    
    

    
    // amount
    
    
    public BigDecimal getAmount() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int nativeType = impl.getType("amount");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("amount");
                // Converted only after the null check, so asNativeDecimal never sees an absent
                // amount.
                BigDecimal result = getEngine().getConverter().asNativeDecimal(myobj);
                return result;
            }
        });
    }    
    
    

    
    // currency
    
    
    public String getCurrency() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An unset currency reads as null; no default currency is applied here.
                int nativeType = impl.getType("currency");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("currency");
            }
        });
    }
    
    
    
    
    public void setCurrency(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The currency string is stored unchanged, with no format check on the Java side.
                impl.add("currency", value);
            }
        });
    }


    // transactionID
    
    
    public String getTransactionID() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // transactionID has no setter here, so it only holds a value if the JS side sets
                // it.
                int nativeType = impl.getType("transactionID");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("transactionID");
            }
        });
    }
    
    

    
    // transactionType
    
    
    public String getTransactionType() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // transactionType is a plain string, unlike the enum-typed type key.
                int nativeType = impl.getType("transactionType");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("transactionType");
            }
        });
    }
    
    

    
    // date
    
    
    public Date getDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // An undefined or null date returns null before any conversion.
                int nativeType = impl.getType("date");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("date");
                Date result = getEngine().getConverter().asNativeDate(myobj);
                return result;
            }
        });
    }    
    
    

    

    @Override
    public String toString() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // The JSON reflects the JS object, so the method and type keys appear as their
                // stored integers.
                V8Object mJson = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object myimpl = impl;
                return mJson.executeStringFunction("stringify", PayPalRetailObject.getEngine().createJsArray().push(myimpl));
            }
        });
    }
    

}
