/*
 * Wraps a JavaScript AccountSummary object held in impl and exposes its outstanding amount and
 * four AccountSummarySection fields (past due, awaiting payment, draft, paid) as Java getters and
 * setters. Every access to impl is packaged as a Runnable or Callable and passed to the engine's
 * executor, so the JS object is only touched inside that executor's run. Getters first read a
 * key's V8 type and return null when it is undefined or null. Otherwise they convert the value
 * through the engine's converter, and setters convert the Java value to its JS form and add it
 * under the same key. toString serialises the whole object with the JS JSON.stringify.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.concurrent.Callable;

public class AccountSummary extends PayPalRetailObject 
{

    /**
     * Builds a new JS AccountSummary with a null argument list and assigns it to impl, the
     * inherited handle that every accessor below reads and writes.
     */
    public AccountSummary() {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = PayPalRetailObject.getEngine().createJsObject("AccountSummary",null);
            }
        });
    }

    /**
     * Wraps an existing JS object instead of creating one; because this constructor is
     * package-private, code outside the package can only use the public constructor.
     */
    AccountSummary(V8Object jsObject) {
        super(jsObject);
    }

    /**
     * A null handle or a JS-undefined value yields null rather than a wrapper around nothing, so
     * callers must null-check the result.
     */
    static AccountSummary fromJsObject(V8Object jsObject) {
        if (jsObject != null && !jsObject.isUndefined()) {
            return new AccountSummary(jsObject);
        } else {
            return null;
        }
    }

    // outstandingAmount
    
    
    public BigDecimal getOutstandingAmount() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                // The V8 type is checked before reading, so an unset or explicitly null
                // outstandingAmount returns null instead of reaching getObject.
                int nativeType = impl.getType("outstandingAmount");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("outstandingAmount");
                // On the JS side the amount is an object, not a number; asNativeDecimal turns it
                // into a BigDecimal, and asJsDecimal in the setter is the reverse step.
                BigDecimal result = getEngine().getConverter().asNativeDecimal(myobj);
                return result;
            }
        });
    }    
    
    public void setOutstandingAmount(final BigDecimal value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // add writes under the same key the getter reads, replacing any earlier
                // outstandingAmount on impl.
                impl.add("outstandingAmount", PayPalRetailObject.getEngine().getConverter().asJsDecimal(value));
            }
        });
    }
        
    

    // past due section
    
    
    public void setPastDueSection(final AccountSummarySection value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Sections go through the generic asJs rather than a typed converter, and
                // getPastDueSection reads the same key back through asNative.
                impl.add("pastDueSection", PayPalRetailObject.getEngine().getConverter().asJs(value));
            }
        });
    }
    
    
    public AccountSummarySection getPastDueSection() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<AccountSummarySection>() {
            @Override
            public AccountSummarySection call() {
                int nativeType = impl.getType("pastDueSection");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("pastDueSection");
                // The target class is passed so the converter knows to build an
                // AccountSummarySection from the raw V8 object.
                AccountSummarySection result = getEngine().getConverter().asNative(myobj, AccountSummarySection.class);
                return result;
            }
        });
    }
    
    
    // awaiting payment section
    
    
    public void setAwaitingPaymentSection(final AccountSummarySection value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The setter and getAwaitingPaymentSection must use the identical key string, or a
                // value set from Java would never be read back.
                impl.add("awaitingPaymentSection", PayPalRetailObject.getEngine().getConverter().asJs(value));
            }
        });
    }
    
    
    public AccountSummarySection getAwaitingPaymentSection() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<AccountSummarySection>() {
            @Override
            public AccountSummarySection call() {
                // Absent and null are treated alike, so Java cannot tell whether this section was
                // never set or was set to JS null.
                int nativeType = impl.getType("awaitingPaymentSection");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("awaitingPaymentSection");
                AccountSummarySection result = getEngine().getConverter().asNative(myobj, AccountSummarySection.class);
                return result;
            }
        });
    }
    
    
    // draft section
    
    
    public void setDraftSection(final AccountSummarySection value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Stored under draftSection, the key getDraftSection reads.
                impl.add("draftSection", PayPalRetailObject.getEngine().getConverter().asJs(value));
            }
        });
    }
    
    
    public AccountSummarySection getDraftSection() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<AccountSummarySection>() {
            @Override
            public AccountSummarySection call() {
                // An undefined or null draftSection returns null before any conversion is
                // attempted.
                int nativeType = impl.getType("draftSection");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("draftSection");
                AccountSummarySection result = getEngine().getConverter().asNative(myobj, AccountSummarySection.class);
                return result;
            }
        });
    }
    
    
    // paid section
    
    
    public void setPaidSection(final AccountSummarySection value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Stored under paidSection; like the other section setters, the wrapper is
                // converted with asJs before being added.
                impl.add("paidSection", PayPalRetailObject.getEngine().getConverter().asJs(value));
            }
        });
    }
    
    
    public AccountSummarySection getPaidSection() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<AccountSummarySection>() {
            @Override
            public AccountSummarySection call() {
                // An undefined or null paidSection returns null rather than an empty section.
                int nativeType = impl.getType("paidSection");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("paidSection");
                AccountSummarySection result = getEngine().getConverter().asNative(myobj, AccountSummarySection.class);
                return result;
            }
        });
    }
    

    @Override
    public String toString() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Uses the engine's global JSON object, so the text reflects impl's JS properties,
                // including nested sections, rather than any Java-side fields.
                V8Object mJson = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object myimpl = impl;
                // push returns the same array, so the one-element argument list holding impl can
                // be passed straight to executeStringFunction.
                return mJson.executeStringFunction("stringify", PayPalRetailObject.getEngine().createJsArray().push(myimpl));
            }
        });
    }
    
    


}
