package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class DeviceStatus extends PayPalRetailObject {

    /**
     * Constructor
     */
    public DeviceStatus() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The JS constructor receives null instead of an argument array.
                DeviceStatus.this.impl = getEngine().createJsObject("DeviceStatus", null);
            }
        });
    }

    DeviceStatus(V8Object obj) {
        super(obj);
    }

    /**
     * Returns a DeviceStatus object from a V8Object
     *
     * @param obj V8Object holding the DeviceStatus object
     * @return a DeviceStatus object
     */
    static DeviceStatus wrap(final V8Object obj) {
        // Null or undefined maps to null instead of a wrapper.
        return (obj == null || obj.isUndefined()) ? null : new DeviceStatus(obj);
    }


    /**
     * Returns whether or not the device is ready for payment.
     *
     * @return whether or not the device is ready for payment.
     */
    public Boolean isReady() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A missing or null isReady reads as false, never null. "Not reported" and "not
                // ready" look the same to callers.
                final int ty = impl.getType("isReady");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? Boolean.FALSE
                        : Boolean.valueOf(impl.getBoolean("isReady"));
            }
        });
    }


    /**
     * The error (if any) associated with the status
     *
     * @return the error (if any) associated with the status
     */
    public RetailSDKException getError() {
        return getEngine().getExecutor().run(new Callable<RetailSDKException>() {
            @Override
            public RetailSDKException call() {
                // Missing or null error gives null. Otherwise the JS error object is converted to
                // a RetailSDKException.
                final int ty = impl.getType("error");
                return (ty == V8Value.UNDEFINED || ty == V8Value.NULL)
                        ? null
                        : getEngine().getConverter().asNative(impl.getObject("error"), RetailSDKException.class);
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
                // JSON.stringify runs on the executor thread, like all V8 access here.
                return engineJson.executeStringFunction("stringify", getEngine().createJsArray().push(implLocal));
            }
        });
    }

}
