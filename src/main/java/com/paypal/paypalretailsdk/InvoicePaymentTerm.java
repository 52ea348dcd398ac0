/*
 * Holds a payment term on a JavaScript InvoicePaymentTerm object: a paymentTerms enum stored as an
 * integer, a daysForTerm count and a dueDate string. Getters run on the engine's executor. An
 * undefined or null key becomes 0 for the two numeric fields, with that 0 passed through fromInt
 * for the enum, and null for dueDate.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoicePaymentTerm extends PayPalRetailObject 
{

    /**
     * Creates a JS InvoicePaymentTerm with a null argument list and stores it in impl.
     */
    public InvoicePaymentTerm() {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = PayPalRetailObject.getEngine().createJsObject("InvoicePaymentTerm",null);
            }
        });
    }

    InvoicePaymentTerm(V8Object jsObject) {
        super(jsObject);
    }

    /**
     * A null or undefined handle gives null instead of a wrapper.
     */
    static InvoicePaymentTerm fromJsObject(V8Object jsObject) {
        if (jsObject != null && !jsObject.isUndefined()) {
            return new InvoicePaymentTerm(jsObject);
        } else {
            return null;
        }
    }

    // paymentTerms
    
    
    public InvoicePaymentTermPaymentTerms getPaymentTerms() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<InvoicePaymentTermPaymentTerms>() {
            @Override
            public InvoicePaymentTermPaymentTerms call() {
                // An absent or null paymentTerms is passed to fromInt as 0, so this getter itself
                // never returns null for a missing key.
                int nativeType = impl.getType("paymentTerms");
                return InvoicePaymentTermPaymentTerms.fromInt(
                    nativeType == V8Value.UNDEFINED
                    || nativeType == V8Value.NULL ? 0
                    : impl.getInteger("paymentTerms"));
            }
        });
    }
    
    

    
    public void setPaymentTerms(final InvoicePaymentTermPaymentTerms value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The enum is written as its getValue integer and read back through fromInt, so
                // the two must agree on the numbering; value must be non-null.
                impl.add("paymentTerms", value.getValue());
            }
        });
    }

    // daysForTerm
    
    
    public void setDaysForTerm(final Integer value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // value must be non-null because it is unboxed with intValue before being stored.
                impl.add("daysForTerm", value.intValue());
            }
        });
    }
    
    
    // dueDate
    
    
    public void setDueDate(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // dueDate is kept as a string; no date conversion happens here.
                impl.add("dueDate", value);
            }
        });
    }
    
    
    public String getDueDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An unset dueDate reads as null.
                int nativeType = impl.getType("dueDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("dueDate");
            }
        });
    }
    
    

    
    // daysForTerm
    
    
    public Integer getDaysForTerm() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Integer>() {
            @Override
            public Integer call() {
                // An unset daysForTerm reads as 0, so 0 can mean either never set or set to zero.
                int nativeType = impl.getType("daysForTerm");
                return (nativeType == V8Value.UNDEFINED
                        || nativeType == V8Value.NULL) ? 0 : impl.getInteger("daysForTerm");
            }
        });
    }
    
    

    @Override
    public String toString() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // The text shows paymentTerms as its stored integer, not the Java enum name.
                V8Object mJson = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object myimpl = impl;
                return mJson.executeStringFunction("stringify", PayPalRetailObject.getEngine().createJsArray().push(myimpl));
            }
        });
    }
    
    


}
