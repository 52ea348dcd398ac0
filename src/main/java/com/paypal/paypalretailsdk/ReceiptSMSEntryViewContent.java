/*
 * Carries the text for an SMS-entry screen: title, placeholder, disclaimer and sendButtonTitle,
 * stored as properties on a JavaScript "ReceiptSMSEntryViewContent" object. Each field has a
 * getter and setter pair, and every one runs its body through getEngine().getExecutor().run.
 * Setters write onto the same script object the getters read, and getters return null for an
 * undefined or null property.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 <p>Content for the screen shown to the customer when SMS is selected from the receipt options screen.</p>
 */
public class ReceiptSMSEntryViewContent extends PayPalRetailObject {

    /**
     * After the implicit super() call, impl is assigned inside the executor to a new script object
     * of this class built with a null argument.
     */
    public ReceiptSMSEntryViewContent() { 
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("ReceiptSMSEntryViewContent", null);
            }
        });
    }

    /**
     * Wraps an already-built script object; wrap builds instances through this constructor.
     */
    ReceiptSMSEntryViewContent(V8Object core) {
        super(core);
    }

    /**
     * Returns null when given a null reference or an undefined value, and otherwise wraps the
     * object.
     */
    static ReceiptSMSEntryViewContent wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new ReceiptSMSEntryViewContent(core);
    }

    /**
     * Returns title, or null when that property is undefined or null.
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
     * Writes title, so setTitle("Text receipt") followed by getTitle() returns "Text receipt".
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
     * Returns placeholder, or null when it is absent or JavaScript null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getPlaceholder() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("placeholder") == V8Value.UNDEFINED || impl.getType("placeholder") == V8Value.NULL))
                    return impl.getString("placeholder");
                else
                    return null ;
            }
        });
    }

    /**
     * Replaces placeholder on impl with the given string.
     */
    @SuppressWarnings("RedundantThrows")
    public void setPlaceholder(final String placeholder ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("placeholder", placeholder);
            }
        });
    }

    /**
     * Returns disclaimer under the same undefined-or-null rule.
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
     * Stores disclaimer onto the object the getters read.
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
     * Returns sendButtonTitle, or null when it is undefined or null.
     */
    @SuppressWarnings("RedundantThrows")
    public String getSendButtonTitle() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                if (!(impl.getType("sendButtonTitle") == V8Value.UNDEFINED || impl.getType("sendButtonTitle") == V8Value.NULL))
                    return impl.getString("sendButtonTitle");
                else
                    return null ;
            }
        });
    }

    /**
     * Writes sendButtonTitle; toString then includes it under that key.
     */
    @SuppressWarnings("RedundantThrows")
    public void setSendButtonTitle(final String sendButtonTitle ) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("sendButtonTitle", sendButtonTitle);
            }
        });
    }

    /**
     * Produces JSON.stringify of impl, leaving out any property whose value is undefined.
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
