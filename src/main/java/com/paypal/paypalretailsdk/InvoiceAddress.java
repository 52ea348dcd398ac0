/*
 * Wraps a JavaScript InvoiceAddress object living in the SDK's embedded V8 engine, so Java code
 * can read and write its fields. Every accessor runs its body through the engine's executor and
 * works on the inherited impl object, so all V8 access in this class goes through that executor.
 * Getters turn a missing or JS-null property into Java null (false for isPrimary), and setters add
 * the property under the same key. hasAnyValue and toString call into JavaScript instead of
 * reading a property. Instances come from the public constructor, which builds a fresh JS object,
 * or from wrap, which adopts one the engine returned.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceAddress extends PayPalRetailObject {

    // This will create a new PayPal-Retail SDK address object.
    // Set its address fields as needed.
    public InvoiceAddress() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Asks the engine to instantiate the JS type named InvoiceAddress with no
                // constructor arguments; the result becomes impl, which every accessor below reads
                // and writes.
                impl = getEngine().createJsObject("InvoiceAddress", null);
            }
        });
    }

    // --------------INTERNAL---------------------

    InvoiceAddress(V8Object impl) {
        // Adopts an existing V8 object as impl instead of creating a new JS instance; wrap is the
        // path that reaches it.
        super(impl);
    }

    // Try to create an InvoiceAddress from a v8 object from the JS engine.
    static InvoiceAddress wrap(V8Object v8Object) {
        // A null reference or a JS undefined value yields null rather than a wrapper, so callers
        // must check the result.
        if ((v8Object != null) && !v8Object.isUndefined()) {
            return new InvoiceAddress(v8Object);
        } else
            return null;
    }

    // --------------INTERNAL---------------------

    // Get the address line 1
    public String getLine1() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Both undefined and JS null are turned into Java null before getString runs; an
                // empty string is not treated as missing and comes back as-is.
                if ((impl.getType("line1") == V8Value.UNDEFINED) || (impl.getType("line1") == V8Value.NULL))
                    return null;

                return impl.getString("line1");
            }
        });
    }

    // Set primary contact info of this address
    public void setPrimary(final Boolean primary) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under the key isPrimary, the same key isPrimary() reads back.
                impl.add("isPrimary", primary);
            }
        });
    }

    public void setLine1(final String line1) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Writes the key line1, which getLine1 reads back; the setters and getters in this
                // class pair up by key name.
                impl.add("line1", line1);
            }
        });
    }

    // Get address line 2
    public String getLine2() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Same undefined-or-null check as getLine1, applied to the line2 key.
                if ((impl.getType("line2") == V8Value.UNDEFINED) || (impl.getType("line2") == V8Value.NULL))
                    return null;

                return impl.getString("line2");
            }
        });
    }

    public void setLine2(final String line2) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under line2, read back by getLine2.
                impl.add("line2", line2);
            }
        });
    }

    // Get the address city.
    public String getCity() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("city") == V8Value.UNDEFINED) || (impl.getType("city") == V8Value.NULL))
                    return null;

                return impl.getString("city");
            }
        });
    }

    public void setCity(final String city) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under city, read back by getCity.
                impl.add("city", city);
            }
        });
    }

    // Get the address state.
    public String getState() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("state") == V8Value.UNDEFINED) || (impl.getType("state") == V8Value.NULL))
                    return null;

                return impl.getString("state");
            }
        });
    }

    public void setState(final String state) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under state, read back by getState.
                impl.add("state", state);
            }
        });
    }

    // Get the postal code of the address.
    public String getPostalCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("postalCode") == V8Value.UNDEFINED) || (impl.getType("postalCode") == V8Value.NULL))
                    return null;

                return impl.getString("postalCode");
            }
        });
    }

    public void setPostalCode(final String postalCode) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under postalCode, read back by getPostalCode.
                impl.add("postalCode", postalCode);
            }
        });
    }

    // Get the country of the address.
    public String getCountry() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("country") == V8Value.UNDEFINED) || (impl.getType("country") == V8Value.NULL))
                    return null;

                return impl.getString("country");
            }
        });
    }

    public void setCountry(final String country) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under country, read back by getCountry.
                impl.add("country", country);
            }
        });
    }

    // Get the phone number of the address.
    public String getPhone() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("phone") == V8Value.UNDEFINED) || (impl.getType("phone") == V8Value.NULL))
                    return null;

                return impl.getString("phone");
            }
        });
    }

    public void setPhone(final String phone) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under phone, read back by getPhone.
                impl.add("phone", phone);
            }
        });
    }

    // Check if this information is the primary contact info
    // @return true if is primary
    public Boolean isPrimary() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                // Unlike the string getters, an unset or null flag reads as false rather than
                // null, so a fresh address reports false until setPrimary(true) is called.
                if ((impl.getType("isPrimary") == V8Value.UNDEFINED) || (impl.getType("isPrimary") == V8Value.NULL))
                    return false;

                return impl.getBoolean("isPrimary");
            }
        });
    }

    // Set the addresse of this address
    public void setAddressee(final String addressee) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under addressee, read back by getAddressee.
                impl.add("addressee", addressee);
            }
        });
    }

    // Get the addresse of this address
    public String getAddressee() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("addressee") == V8Value.UNDEFINED) || (impl.getType("addressee") == V8Value.NULL))
                    return null;

                return impl.getString("addressee");
            }
        });
    }


    // Check if this info contains any value
    // @return true if contains any value
    public Boolean hasAnyValue() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                // The JS hasAnyValue method is called with no arguments, so an empty argument
                // array is passed.
                V8Array params = getEngine().getEmptyArray();
                try {
                    return impl.executeBooleanFunction("hasAnyValue", params);
                } catch (V8ResultUndefined e) {
                    // An undefined JS result comes back as null, not false, so unboxing this
                    // Boolean directly into a boolean would throw a NullPointerException.
                    return null; // Undefined!
                }
            }
        });
    }

    @Override
    public String toString() {
        // Passes a one-element argument array holding impl to JSON.stringify, so the text reflects
        // the JS object's current properties; after setPrimary(true), for example, it contains
        // "isPrimary":true.
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // Use JSON.stringify recursively to convert JS objects inside impl to strings.
                return getEngine().getJsObject("JSON")
                        .executeStringFunction(
                                "stringify",
                                getEngine().createJsArray().push(impl)
                        );
            }
        });
    }
}
