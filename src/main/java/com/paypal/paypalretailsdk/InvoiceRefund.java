/*
 * Wraps a JavaScript InvoiceRefund object with setters for note, amount, date and currency, and
 * getters for those plus type and transactionID. Every access runs on the engine's executor, and
 * getters return null when a key is undefined or null. Amounts and dates go through the
 * converter's decimal and date methods in both directions, while strings are stored as they are.
 * Here type is a plain string, and fromJsObject always builds an InvoiceRefund without reading any
 * tag. toString gives the JS JSON.stringify text.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.Date;
import java.util.concurrent.Callable;

public class InvoiceRefund extends PayPalRetailObject 
{

    /**
     * Creates a JS InvoiceRefund with a null argument list and stores it in impl.
     */
    public InvoiceRefund() {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = PayPalRetailObject.getEngine().createJsObject("InvoiceRefund",null);
            }
        });
    }

    InvoiceRefund(V8Object jsObject) {
        super(jsObject);
    }

    /**
     * Unlike InvoicePayment, no _native check is made; any defined object becomes an
     * InvoiceRefund, and null or undefined gives null.
     */
    static InvoiceRefund fromJsObject(V8Object jsObject) {
        if (jsObject != null && !jsObject.isUndefined()) {
            return new InvoiceRefund(jsObject);
        } else {
            return null;
        }
    }

    // type
    
    
    public String getType() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // impl.getType is the V8 type lookup, while this class's own getType returns the
                // string stored under type.
                int nativeType = impl.getType("type");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("type");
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

    
    public void setAmount(final BigDecimal value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The amount is converted to a JS object with asJsDecimal, and getAmount reverses
                // it.
                impl.add("amount", PayPalRetailObject.getEngine().getConverter().asJsDecimal(value));
            }
        });
    }

    public void setDate(final Date value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The date is converted with asJsDate, and getDate reverses it with asNativeDate.
                impl.add("date", PayPalRetailObject.getEngine().getConverter().asJsDate(value));
            }
        });
    }
    
    
    // date
    
    
    public Date getDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // An undefined or null date returns null before conversion.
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
    
    

    
    public void setCurrency(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The currency string is stored unchanged.
                impl.add("currency", value);
            }
        });
    }
    
    
    // note
    
    
    public String getNote() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An unset note reads as null.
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
                // Read as an object because the amount is held in converted form, not as a JS
                // number.
                V8Object myobj = impl.getObject("amount");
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
                // An undefined or null currency gives null.
                int nativeType = impl.getType("currency");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("currency");
            }
        });
    }
    
    

    
    // transactionID
    
    
    public String getTransactionID() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // transactionID has no setter, so it only holds a value if the JS side sets it.
                int nativeType = impl.getType("transactionID");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("transactionID");
            }
        });
    }
    
    


    @Override
    public String toString() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Serialises impl, so keys without Java accessors also appear in the text.
                V8Object mJson = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object myimpl = impl;
                return mJson.executeStringFunction("stringify", PayPalRetailObject.getEngine().createJsArray().push(myimpl));
            }
        });
    }
    
    


}
