/*
 * Maps a JavaScript InvoiceNotification object's subject, note, ccEmails and two send flags onto
 * Java getters and setters. Each call runs on the engine's executor and reads or writes impl by
 * key. String getters give null for an undefined or null key, while the two Boolean getters give
 * false, so an unset flag reads the same as one set to false. toString returns JSON.stringify of
 * the object.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceNotification extends PayPalRetailObject 
{

    /**
     * Creates the JS InvoiceNotification with a null argument list and stores it in impl.
     */
    public InvoiceNotification() {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = PayPalRetailObject.getEngine().createJsObject("InvoiceNotification",null);
            }
        });
    }

    /**
     * Wraps an existing JS object; package-private.
     */
    InvoiceNotification(V8Object jsObject) {
        super(jsObject);
    }

    /**
     * A null or undefined handle gives null instead of a wrapper.
     */
    static InvoiceNotification fromJsObject(V8Object jsObject) {
        if (jsObject != null && !jsObject.isUndefined()) {
            return new InvoiceNotification(jsObject);
        } else {
            return null;
        }
    }

    // subject
    
    
    public String getSubject() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null subject gives null.
                int nativeType = impl.getType("subject");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("subject");
            }
        });
    }
    
    

    
    public void setShouldSendToMerchant(final Boolean value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // value must be non-null because it is unboxed with booleanValue before being
                // stored as a JS boolean.
                impl.add("shouldSendToMerchant", value.booleanValue());
            }
        });
    }
    
    
    
    
    public void setSubject(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The subject is stored as a plain JS string and returned unchanged by getSubject.
                impl.add("subject", value);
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
    
    

    
    public void setShouldSendToPayer(final Boolean value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Like the merchant flag, a null Boolean cannot be passed because it is unboxed
                // first.
                impl.add("shouldSendToPayer", value.booleanValue());
            }
        });
    }
    
    
    
    
    public void setNote(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Written under note, the key getNote reads.
                impl.add("note", value);
            }
        });
    }
    
    
    
    
    // shouldSendToMerchant
    
    
    public Boolean getShouldSendToMerchant() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int nativeType = impl.getType("shouldSendToMerchant");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    // A missing or null flag reads as false, not null, even though the return type
                    // is Boolean; for example, if shouldSendToMerchant was never added and the JS
                    // side never set it, the result is false.
                    return false;
                }
                return impl.getBoolean("shouldSendToMerchant");
            }
        });
    }
    
    

    
    public void setCcEmails(final String value) {
        PayPalRetailObject.getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // ccEmails is one string value, stored and returned without any splitting or
                // checking on the Java side.
                impl.add("ccEmails", value);
            }
        });
    }
    
    
    
    
    // shouldSendToPayer
    
    
    public Boolean getShouldSendToPayer() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int nativeType = impl.getType("shouldSendToPayer");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    // Same false default as the merchant flag when the key is undefined or null.
                    return false;
                }
                return impl.getBoolean("shouldSendToPayer");
            }
        });
    }
    
    

    
    // ccEmails
    
    
    public String getCcEmails() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null ccEmails gives null, not an empty string.
                int nativeType = impl.getType("ccEmails");
                if (nativeType == V8Value.UNDEFINED || nativeType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("ccEmails");
            }
        });
    }
    
    


    @Override
    public String toString() {
        return PayPalRetailObject.getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Reflects the JS object's own keys, including the flags exactly as JS holds them.
                V8Object mJson = PayPalRetailObject.getEngine().getJsObject("JSON");
                V8Object myimpl = impl;
                return mJson.executeStringFunction("stringify", PayPalRetailObject.getEngine().createJsArray().push(myimpl));
            }
        });
    }
    
    


}
