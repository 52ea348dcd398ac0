/*
 * Carries the text for an email-entry screen: title, placeholder, disclaimer and sendButtonTitle,
 * stored as properties on a JavaScript "ReceiptEmailEntryViewContent" object. Each field has a
 * getter and setter pair, each running through getEngine().getExecutor().run, and setters write
 * onto the same object the getters read. Getters return null when a property is undefined or null.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 <p>Content for the screen shown to the customer when email is selected from the receipt options screen.</p>
 */
public class ReceiptEmailEntryViewContent extends PayPalRetailObject {

    /**
     * impl is created inside the executor as a new script object of this class with a null
     * argument.
     */
    public ReceiptEmailEntryViewContent() { 
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("ReceiptEmailEntryViewContent", null);
            }
        });
    }

    /**
     * Wraps an existing script object; wrap builds instances through this constructor.
     */
    ReceiptEmailEntryViewContent(V8Object core) {
        super(core);
    }

    /**
     * Returns null for a null reference or an undefined value, and otherwise wraps the object.
     */
    static ReceiptEmailEntryViewContent wrap(V8Object core) {
        if (core == null || core.isUndefined()) {
            return null;
        }
        return new ReceiptEmailEntryViewContent(core);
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
     * Writes title, so setTitle("Email receipt") followed by getTitle() returns "Email receipt".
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
     * Returns placeholder under the same undefined-or-null rule.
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
     * Stores placeholder onto impl, replacing any earlier value.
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
     * Returns disclaimer, or null when it is absent or JavaScript null.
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
     * Writes disclaimer onto the same object the screen content is read from.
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
     * Stores sendButtonTitle; toString then includes it under that key.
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
     * Serializes impl with the runtime's JSON.stringify; properties holding undefined are omitted
     * from the text.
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
