/*
 * Gives read-only Java access to a JavaScript InvoiceMetaData object's createdDate, createdBy,
 * cancelledDate, cancelledBy, lastUpdatedDate, lastUpdatedBy, firstSentDate, lastSentDate,
 * lastSentBy and payerViewURL keys. There are no setters, so values can only be put there by JS
 * code acting on the object. Every getter runs its read as a Callable on the engine's executor and
 * returns null when the key is undefined or null. A string is returned as read, while a JS date
 * object is converted to java.util.Date through the engine's converter. toString returns
 * JSON.stringify of the underlying object.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.Date;
import java.util.concurrent.Callable;

public class InvoiceMetaData extends PayPalRetailObject 
{

    /**
     * Creates a JS InvoiceMetaData with a null argument list; since this class has no setters,
     * whatever that JS object holds is what the getters report.
     */
    public InvoiceMetaData() {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = PayPalRetailObject.getEngine().createJsObject("InvoiceMetaData",null);
            }
        });
    }

    /**
     * Wraps an object already built on the JS side; only package code can use this path.
     */
    InvoiceMetaData(V8Object jsObject) {
        super(jsObject);
    }

    /**
     * null or JS-undefined input gives null instead of a wrapper.
     */
    static InvoiceMetaData fromJsObject(V8Object jsObject) {
        if (jsObject != null && !jsObject.isUndefined()) {
            return new InvoiceMetaData(jsObject);
        } else {
            return null;
        }
    }

    // createdDate
    
    
    public Date getCreatedDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // The type check keeps an unset createdDate from reaching getObject; the result is
                // null, not a default date.
                int nativeType = impl.getType("createdDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("createdDate");
                // asNativeDate turns the JS date object into a java.util.Date; cancelledDate,
                // lastUpdatedDate, firstSentDate and lastSentDate are read the same way.
                Date result = getEngine().getConverter().asNativeDate(myobj);
                return result;
            }
        });
    }    
    
    

    
    // createdBy
    
    
    public String getCreatedBy() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null createdBy gives null.
                int nativeType = impl.getType("createdBy");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                // Strings are read directly with getString, without the converter that the date
                // keys need.
                return impl.getString("createdBy");
            }
        });
    }
    
    

    
    // cancelledDate
    
    
    public Date getCancelledDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // cancelledDate is null both when it is missing and when the JS side holds null.
                int nativeType = impl.getType("cancelledDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("cancelledDate");
                Date result = getEngine().getConverter().asNativeDate(myobj);
                return result;
            }
        });
    }    
    
    

    
    // cancelledBy
    
    
    public String getCancelledBy() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null cancelledBy gives null.
                int nativeType = impl.getType("cancelledBy");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("cancelledBy");
            }
        });
    }
    
    

    
    // lastUpdatedDate
    
    
    public Date getLastUpdatedDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // Same null-then-convert order as createdDate, applied to lastUpdatedDate.
                int nativeType = impl.getType("lastUpdatedDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("lastUpdatedDate");
                Date result = getEngine().getConverter().asNativeDate(myobj);
                return result;
            }
        });
    }    
    
    

    
    // lastUpdatedBy
    
    
    public String getLastUpdatedBy() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An unset lastUpdatedBy reads as null.
                int nativeType = impl.getType("lastUpdatedBy");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("lastUpdatedBy");
            }
        });
    }
    
    

    
    // firstSentDate
    
    
    public Date getFirstSentDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // firstSentDate and lastSentDate are separate keys; reading one never falls back
                // to the other.
                int nativeType = impl.getType("firstSentDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("firstSentDate");
                Date result = getEngine().getConverter().asNativeDate(myobj);
                return result;
            }
        });
    }    
    
    

    
    // lastSentDate
    
    
    public Date getLastSentDate() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Date>() {
            @Override
            public Date call() {
                // lastSentDate is null until the JS side sets it.
                int nativeType = impl.getType("lastSentDate");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                V8Object myobj = impl.getObject("lastSentDate");
                Date result = getEngine().getConverter().asNativeDate(myobj);
                return result;
            }
        });
    }    
    
    

    
    // lastSentBy
    
    
    public String getLastSentBy() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null lastSentBy gives null.
                int nativeType = impl.getType("lastSentBy");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("lastSentBy");
            }
        });
    }
    
    

    
    // payerViewURL
    
    
    public String getPayerViewURL() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // payerViewURL is returned as the raw string, with no parsing or checking on the
                // Java side.
                int nativeType = impl.getType("payerViewURL");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("payerViewURL");
            }
        });
    }
    
    


    @Override
    public String toString() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // The serialised text comes from the JS object, so it can include keys that have
                // no getter here.
                V8Object mJson = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object myimpl = impl;
                return mJson.executeStringFunction("stringify", PayPalRetailObject.getEngine().createJsArray().push(myimpl));
            }
        });
    }
    
    


}
