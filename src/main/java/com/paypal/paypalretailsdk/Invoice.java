package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.math.BigDecimal;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Invoice backed by a JS "Invoice" object: its total, payments, PayPal id and status.
 * RetailInvoice and InvoiceTemplate extend it for their JS classes.
 */
public class Invoice extends PayPalRetailObject {

    /**
     * Leaves impl unset, for subclasses that create their own JS object.
     */
    protected Invoice() {}

    Invoice(V8Object impl) {
        super(impl);
    }

    /**
     * A missing or null total reads as null.
     */
    public BigDecimal getTotal() {
        return getEngine().getExecutor().run(new Callable<BigDecimal>() {
            @Override
            public BigDecimal call() {
                int valueType = impl.getType("total");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Object javaValue = impl.getObject("total");
                return getEngine().getConverter().asNativeDecimal(javaValue);
            }
        });
    }

    /**
     * A missing payments property reads as null, not as an empty list.
     */
    public List<InvoicePayment> getPayments() {
        return getEngine().getExecutor().run(new Callable<List<InvoicePayment>>() {
            @Override
            public List<InvoicePayment> call() {
                int valueType = impl.getType("payments");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                V8Array javaValue = impl.getArray("payments");
                return getEngine().getConverter().toNativeArray(javaValue, new com.paypal.manticore.a.b<InvoicePayment>() {
                    @Override
                    public InvoicePayment convert(Object o) {
                        return getEngine().getConverter().asNative(o, InvoicePayment.class);
                    }
                });
            }
        });
    }

    public String getPayPalId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int valueType = impl.getType("payPalId");
                if (valueType == V8Value.UNDEFINED || valueType == V8Value.NULL) {
                    return null;
                }
                return impl.getString("payPalId");
            }
        });
    }

    /**
     * A missing or null status is read as 0 and mapped by fromInt like any stored value.
     */
    public InvoiceStatus getStatus() {
        return getEngine().getExecutor().run(new Callable<InvoiceStatus>() {
            @Override
            public InvoiceStatus call() {
                int valueType = impl.getType("status");
                int status = 0;
                if (valueType != V8Value.UNDEFINED && valueType != V8Value.NULL) {
                    status = impl.getInteger("status");
                }
                return InvoiceStatus.fromInt(status);
            }
        });
    }
}
