package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class DiscoveredCardReader extends PayPalRetailObject {

    /**
     * Constructor
     */
    public DiscoveredCardReader() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                V8Array args = getEngine().createJsArray();
                // Unlike most constructors here, this one passes an empty argument array rather
                // than null.
                try {
                    DiscoveredCardReader.this.impl = getEngine().createJsObject("DiscoveredCardReader", args);
                } finally {
                    args.release();
                }
            }
        });
    }
    DiscoveredCardReader(V8Object obj){ super(obj); }

    /**
     * Returns a DiscoveredCardReader object from a V8Object
     *
     * @param obj V8Object holding the DiscoveredCardReader object
     * @return a DiscoveredCardReader object
     */
    static DiscoveredCardReader wrap(final V8Object obj){
        // Null or undefined maps to null instead of a wrapper.
        return (obj == null || obj.isUndefined()) ? null : new DiscoveredCardReader(obj);
    }

    /**
     * Returns reader id.
     *
     * @return The readerId associated with your credit card reader.
     */
    public String getReaderId() {
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                // The type is checked first, so an unset or null readerId reads as null rather
                // than reaching getString.
                final int ty = impl.getType("readerId");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? null
                        : impl.getString("readerId");
            }
        });
    }

    /**
     * Sets whether the reader is connected.
     * @param val whether the reader is connected
     */
    public void setConnected(final Boolean val) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // val must not be null: unboxing a null Boolean throws NullPointerException on the
                // executor thread.
                impl.add("isConnected", val.booleanValue());
            }
        });
    }

    /**
     * Sets the reader id.
     * @param val the reader id
     */
    public void setReaderId(final String val) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // add overwrites any existing readerId property on the JS object.
                impl.add("readerId", val);
            }
        });
    }


    /**
     * Returns the custom description for your card reader.
     *
     * @return the custom description for your card reader.
     */
    public String getReaderDescription() {
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int ty = impl.getType("readerDescription");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? null
                        : impl.getString("readerDescription");
            }
        });
    }

    /**
     *  Include a description of the connected card reader.
     * @param val  Include a description of the connected card reader.
     */
    public void setReaderDescription(final String val) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // add overwrites any earlier description on the JS object.
                impl.add("readerDescription", val);
            }
        });
    }


    /**
     * Returns the reader image id.
     *
     * @return the reader image id.
     */
    public String getReaderImgId() {
        return getEngine().getExecutor().run(new Callable<String>(){
            @Override
            public String call() {
                final int ty = impl.getType("readerImgId");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? null
                        : impl.getString("readerImgId");
            }
        });
    }

    /**
     * Sets the reader image id.
     *
     * @param val  the reader image id.
     */
    public void setReaderImgId(final String val) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // add overwrites any earlier image id on the JS object.
                impl.add("readerImgId", val);
            }
        });
    }

    /**
     * Returns whether the reader is connected.
     * @return whether the reader is connected, false if not set
     */
    public Boolean isConnected() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // An unset or null isConnected reads as false, so a reader never marked connected
                // reports false.
                final int ty = impl.getType("isConnected");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? Boolean.FALSE
                        : Boolean.valueOf(impl.getBoolean("isConnected"));
            }
        });
    }


    /**
     * @return a JSON string representation of the receiver object
     */
    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object engineJson = getEngine().getJsObject("JSON");
                V8Object implLocal = impl;
                V8Array args = getEngine().createJsArray().push(implLocal);
                try {
                    return engineJson.executeStringFunction("stringify", args);
                } finally {
                    args.release();
                    engineJson.release();
                }
            }
        });
    }

}
