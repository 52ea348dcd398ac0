/*
 * Exposes a JavaScript InvoiceListResponse object to Java as a list of invoices, a total count and
 * a more-results flag. Every constructor body, accessor and toString runs its work through the
 * engine's executor and touches only the shared impl handle. Getters check a property's JavaScript
 * type first and map undefined or null to a default. Setters overwrite the property with a
 * converted value. Invoice elements cross between Java and JavaScript through the engine converter
 * in both directions.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;
import com.paypal.manticore.a;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * Wrapper around the JavaScript InvoiceListResponse object.
 **/
public class InvoiceList extends PayPalRetailObject {
    /**
     * Builds a fresh JavaScript InvoiceListResponse with no constructor argument and stores it in
     * impl, the handle every other method reads and writes.
     */
    public InvoiceList() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("InvoiceListResponse", null);
            }
        });
    }


    /**
     * Adopts an existing JavaScript object as impl instead of creating one; wrap reaches the class
     * through this constructor.
     */
    InvoiceList(V8Object impl) {
        super(impl);
    }

    /**
     * Returns null for a null handle or a JavaScript undefined value, so a missing response never
     * yields a wrapper around undefined.
     */
    static InvoiceList wrap(V8Object impl) {
        if(impl == null || impl.isUndefined()) return null;
        return new InvoiceList(impl);
    }



    /**
     * invoices
     *  Getter for Invoices
     * @return List<Invoice>
     */
    public  List<Invoice> getInvoices() {
        return getEngine().getExecutor().run(new Callable<List<Invoice>>() {
            @Override
            public List<Invoice> call() {
                // Reading the type first lets an absent or null invoices property come back as a
                // Java null instead of being fetched as an array.
                int t = impl.getType("invoices");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {

                    V8Array value = impl.getArray("invoices");
                    // Each array element is handed to the callback, which converts it with
                    // asNative into an Invoice for the returned list.
                    return getEngine().getConverter().toNativeArray(value, new a.b<Invoice>() {
                        @Override
                        public Invoice convert(Object res) {
                            return getEngine().getConverter().asNative(res, Invoice.class);
                        }
                    });
                }
            }
        });
    }

    /**
     * hasMore
     *  Setter for HasMore
     * @param value Boolean
     */
    public void setHasMore(final Boolean value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("hasMore", value.booleanValue());
            }
        });
    }
    /**
     * total_count
     *  Setter for TotalCount
     * @param value Integer
     */
    public void setTotalCount(final Integer value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl.add("totalCount", value.intValue());
            }
        });
    }
    /**
     * invoices
     *  Setter for Invoices
     * @param value List<Invoice>
     */
    public void setInvoices(final  List<Invoice> value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {


                // The list is rebuilt as a new JavaScript array: each Invoice is converted with
                // asJs and pushed, then the array replaces the invoices property.
                impl.add("invoices", getEngine().getConverter().toJsArray(value, new a.a_2<Invoice>() {
                    @Override
                    public void push(V8Array array, Invoice obj) {
                        array.push(getEngine().getConverter().asJs(obj));
                    }
                }));
            }
        });
    }


    /**
     * total_count
     *  Getter for TotalCount
     * @return Integer
     */
    public  Integer getTotalCount() {
        return getEngine().getExecutor().run(new Callable<Integer>() {
            @Override
            public Integer call() {
                int t = impl.getType("totalCount");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    // Unlike getInvoices, a missing count reads as 0 rather than null, so an unset
                    // count and a count of zero look the same to callers.
                    return 0;
                } else {
                    return (Integer)impl.getInteger("totalCount");
                }
            }
        });
    }

    /**
     * hasMore
     *  Getter for HasMore
     * @return Boolean
     */
    public  Boolean getHasMore() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int t = impl.getType("hasMore");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    // A missing flag reads as false, so callers get a non-null Boolean whether or
                    // not hasMore was ever set.
                    return false;
                } else {
                    return (Boolean)impl.getBoolean("hasMore");
                }
            }
        });
    }



    @Override
    public String toString() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                V8Object json = getEngine().getJsObject("JSON");
                // The argument list is a one-element JavaScript array holding impl, so this
                // amounts to JSON.stringify(impl) evaluated in the engine.
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(impl));
            }
        });
    }
}
