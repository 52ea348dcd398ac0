/*
 * Carries the text and options for a screen where the customer picks how to receive a receipt,
 * stored on a JavaScript "ReceiptOptionsViewContent" object. Most fields are plain strings: title,
 * message, titleIconFilename, maskedEmail, maskedPhone, disclaimer and the email, SMS and
 * no-thanks button titles. Each is read and written through a getter and setter pair that runs in
 * getEngine().getExecutor().run. additionalReceiptOptions is a list of strings, converted element
 * by element into a script array when set and back into a Java list when read. Getters return null
 * when a property is undefined or null, including the list.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.a;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Content for the screen shown to the customer when selecting a
 * receipt delivery method.
 */
public class ReceiptOptionsViewContent extends PayPalRetailObject {

    /**
     * impl is created inside the executor as a new script object of this class with a null
     * argument, and all accessors below act on it.
     */
    public ReceiptOptionsViewContent() { 
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("ReceiptOptionsViewContent", null);
            }
        });
    }

    /**
     * Wraps an existing script object instead of creating one; wrap builds instances through this
     * constructor.
     */
    ReceiptOptionsViewContent(V8Object core) {
        super(core);
    }

    /**
     * Returns null for a null reference or an undefined value, and otherwise wraps the object with
     * no type check.
     */
    static ReceiptOptionsViewContent wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new ReceiptOptionsViewContent(core);
    }

    /**
     * Returns title, or null when the property is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("title") == V8Value.UNDEFINED || impl.getType("title") == V8Value.NULL))
                    return impl.getString("title");
                else
                    return null ;
            }
        });
    }

    /**
     * Writes title onto impl, so getTitle returns the same string afterwards.
     */
    @SuppressWarnings("RedundantThrows")
    public void setTitle(final String title ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("title", title);
            }
        });
    }

    /**
     * Converts the Java list into a new script array with toJsArray and stores it on
     * additionalReceiptOptions, replacing any earlier array. Each element is added in list order,
     * so ["Print", "None"] becomes a two-element array in that order.
     */
    @SuppressWarnings("RedundantThrows")
    public void setAdditionalReceiptOptions(final List<String> additionalReceiptOptions ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The anonymous callback pushes each string unchanged, so element order and values
                // match the Java list.
                impl.add("additionalReceiptOptions",
                    getEngine().getConverter().toJsArray(additionalReceiptOptions, new a.a_2<String>() {
                        @Override
                        public void push(V8Array arr, String item) {
                            arr.push(item);
                        }
                    }));
            }
        });
    }

    /**
     * Returns message, or null when it is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getMessage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("message") == V8Value.UNDEFINED || impl.getType("message") == V8Value.NULL))
                    return impl.getString("message");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores message onto impl, replacing any earlier value.
     */
    @SuppressWarnings("RedundantThrows")
    public void setMessage(final String message ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("message", message);
            }
        });
    }

    /**
     * Returns titleIconFilename as stored; no file lookup happens here.
     */
    @SuppressWarnings("RedundantThrows")
    public String getTitleIconFilename() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("titleIconFilename") == V8Value.UNDEFINED || impl.getType("titleIconFilename") == V8Value.NULL))
                    return impl.getString("titleIconFilename");
                else
                    return null ;
            }
        });
    }

    /**
     * Writes titleIconFilename onto impl as a plain string.
     */
    @SuppressWarnings("RedundantThrows")
    public void setTitleIconFilename(final String titleIconFilename ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("titleIconFilename", titleIconFilename);
            }
        });
    }

    /**
     * Returns maskedEmail as the script object holds it; this class does no masking.
     */
    @SuppressWarnings("RedundantThrows")
    public String getMaskedEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("maskedEmail") == V8Value.UNDEFINED || impl.getType("maskedEmail") == V8Value.NULL))
                    return impl.getString("maskedEmail");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores the given text as maskedEmail unchanged, so masking is up to the caller.
     */
    @SuppressWarnings("RedundantThrows")
    public void setMaskedEmail(final String maskedEmail ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("maskedEmail", maskedEmail);
            }
        });
    }

    /**
     * Returns maskedPhone, or null when it is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getMaskedPhone() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("maskedPhone") == V8Value.UNDEFINED || impl.getType("maskedPhone") == V8Value.NULL))
                    return impl.getString("maskedPhone");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores maskedPhone unchanged onto impl.
     */
    @SuppressWarnings("RedundantThrows")
    public void setMaskedPhone(final String maskedPhone ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("maskedPhone", maskedPhone);
            }
        });
    }

    /**
     * Returns disclaimer under the same undefined-or-null rule as the other getters.
     */
    @SuppressWarnings("RedundantThrows")
    public String getDisclaimer() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("disclaimer") == V8Value.UNDEFINED || impl.getType("disclaimer") == V8Value.NULL))
                    return impl.getString("disclaimer");
                else
                    return null ;
            }
        });
    }

    /**
     * Writes disclaimer onto impl, so getDisclaimer then returns it.
     */
    @SuppressWarnings("RedundantThrows")
    public void setDisclaimer(final String disclaimer ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("disclaimer", disclaimer);
            }
        });
    }

    /**
     * Returns emailButtonTitle, or null when absent.
     */
    @SuppressWarnings("RedundantThrows")
    public String getEmailButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("emailButtonTitle") == V8Value.UNDEFINED || impl.getType("emailButtonTitle") == V8Value.NULL))
                    return impl.getString("emailButtonTitle");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores emailButtonTitle onto impl.
     */
    @SuppressWarnings("RedundantThrows")
    public void setEmailButtonTitle(final String emailButtonTitle ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("emailButtonTitle", emailButtonTitle);
            }
        });
    }

    /**
     * Returns smsButtonTitle, or null when it is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getSmsButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("smsButtonTitle") == V8Value.UNDEFINED || impl.getType("smsButtonTitle") == V8Value.NULL))
                    return impl.getString("smsButtonTitle");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores smsButtonTitle onto impl.
     */
    @SuppressWarnings("RedundantThrows")
    public void setSmsButtonTitle(final String smsButtonTitle ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("smsButtonTitle", smsButtonTitle);
            }
        });
    }

    /**
     * Returns noThanksButtonTitle, or null when absent.
     */
    @SuppressWarnings("RedundantThrows")
    public String getNoThanksButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("noThanksButtonTitle") == V8Value.UNDEFINED || impl.getType("noThanksButtonTitle") == V8Value.NULL))
                    return impl.getString("noThanksButtonTitle");
                else
                    return null ;
            }
        });
    }

    /**
     * Stores noThanksButtonTitle onto impl.
     */
    @SuppressWarnings("RedundantThrows")
    public void setNoThanksButtonTitle(final String noThanksButtonTitle ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("noThanksButtonTitle", noThanksButtonTitle);
            }
        });
    }

    /**
     * Reads the script array back into a Java list. An unset or null property gives null, not an
     * empty list.
     */
    @SuppressWarnings("RedundantThrows")
    public List<String> getAdditionalReceiptOptions() {
        return getEngine().getExecutor().run(new Callable<List<String>>() {
            @Override
            public List<String> call() {
                if (!(impl.getType("additionalReceiptOptions") == V8Value.UNDEFINED || impl.getType("additionalReceiptOptions") == V8Value.NULL)) {
                    // getArray is reached only after the undefined-or-null check, so the property
                    // is expected to hold an array here.
                    V8Array array = impl.getArray("additionalReceiptOptions");
                    // toNativeArray turns each script element into a list entry through the
                    // callback below, keeping the array order.
                    return getEngine().getConverter().toNativeArray(array, new a.b<String>() {
                        @Override
                        public String convert(Object item) {
                            // Each element is cast to String, so an array holding a number or
                            // object makes this cast throw ClassCastException.
                            return (String) item;
                        }
                    });
                } else {
                    return null ;
				}
            }
        });
    }

    /**
     * Serializes impl with JSON.stringify. The additionalReceiptOptions array appears as a JSON
     * array, such as ["Print"] after setting a one-item list.
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object jsonObj = getEngine().getJsObject("JSON");
                V8Object obj = impl;
                return jsonObj.executeStringFunction("stringify", getEngine().createJsArray().push(obj));
            }
        });
    }

}
