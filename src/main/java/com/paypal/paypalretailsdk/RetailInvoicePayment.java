/*
 * Wraps a JavaScript RetailInvoicePayment object that records how an invoice was paid and the
 * related transaction ID. The payment method is stored as an integer code and mapped back through
 * InvoicePaymentMethod.fromInt, while the transaction ID is a plain string property. Each accessor
 * runs on the engine's executor against impl.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class RetailInvoicePayment extends InvoicePayment {

    public RetailInvoicePayment() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("RetailInvoicePayment", null);
            }
        });
    }

    RetailInvoicePayment(V8Object impl) {
        super(impl);
    }

    static RetailInvoicePayment fromV8Object(V8Object impl) {
        if (impl == null || impl.isUndefined()) {
            return null;
        }
        return new RetailInvoicePayment(impl);
    }

    /**
     * Stores the method's integer code; a null method throws NullPointerException from getValue.
     */
    @Override
    public void setMethod(final InvoicePaymentMethod method) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("method", method.getValue());
            }
        });
    }

    @Override
    public String getTransactionID() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("transactionID");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                String javaValue = impl.getString("transactionID");
                return javaValue;
            }
        });
    }

    /**
     * Writes the transactionID key that getTransactionID reads, despite the differing
     * capitalisation of the two method names.
     */
    public void setTransactionId(final String transactionID) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("transactionID", transactionID);
            }
        });
    }

    /**
     * An undefined or null method falls back to code 0 before fromInt, so a payment with no method
     * set maps to whatever fromInt returns for 0.
     */
    @Override
    public InvoicePaymentMethod getMethod() {
        return getEngine().getExecutor().run(new Callable<InvoicePaymentMethod>() {
            @Override
            public InvoicePaymentMethod call() {
                int valueType = impl.getType("method");
                int method = 0;
                if (valueType != V8Value.UNDEFINED && valueType != V8Value.NULL) {
                    method = impl.getInteger("method");
                }
                return InvoicePaymentMethod.fromInt(method);
            }
        });
    }

    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object self = impl;
                V8Object json = getEngine().getJsObject("JSON");
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(self));
            }
        });
    }

}
