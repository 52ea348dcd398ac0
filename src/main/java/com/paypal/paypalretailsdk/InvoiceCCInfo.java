/*
 * Wraps a JavaScript InvoiceCCInfo object in the embedded V8 engine, exposing contact fields
 * (email, names, business name, phone, fax, website, additional info) and a nested address. Each
 * accessor runs on the engine's executor against the inherited impl object; string getters map
 * undefined or JS null to Java null, and setters add the value under the matching key. The address
 * is converted with the engine's converter, asJs when stored and asNative when read, the same way
 * InvoiceBillingInfo handles it.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceCCInfo extends PayPalRetailObject {
    // This will create a new PayPal-Retail SDK CC info object.
    // Set its fields as needed.
    public InvoiceCCInfo() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Instantiates the JS type named InvoiceCCInfo with no constructor arguments and
                // keeps it as impl.
                impl = getEngine().createJsObject("InvoiceCCInfo", null);
            }
        });
    }

    // --------------INTERNAL---------------------

    InvoiceCCInfo(V8Object impl) {
        // Adopts an engine-provided V8 object as impl; wrap calls this.
        super(impl);
    }

    // Try to create an InvoiceCCInfo from a v8 object from the JS engine.
    static InvoiceCCInfo wrap(V8Object v8Object) {
        // Null or JS undefined input gives null instead of a wrapper.
        if ((v8Object != null) && !v8Object.isUndefined()) {
            return new InvoiceCCInfo(v8Object);
        } else
            return null;
    }

    // --------------INTERNAL---------------------

    // Get the email.
    public String getEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // A missing or JS-null email becomes Java null; an empty string is returned
                // unchanged.
                if ((impl.getType("email") == V8Value.UNDEFINED) || (impl.getType("email") == V8Value.NULL))
                    return null;

                return impl.getString("email");
            }
        });
    }

    public void setAddress(final InvoiceAddress address) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Converts the Java InvoiceAddress to a JS value before storing it under address;
                // getAddress converts it back with asNative.
                impl.add("address", getEngine().getConverter().asJs(address));
            }
        });
    }

    public void setEmail(final String email) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under email, read by getEmail.
                impl.add("email", email);
            }
        });
    }

    // Get the first name.
    public String getFirstName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("firstName") == V8Value.UNDEFINED) || (impl.getType("firstName") == V8Value.NULL))
                    return null;

                return impl.getString("firstName");
            }
        });
    }

    public void setFirstName(final String firstname) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // The lowercase parameter is written under the camel-case key firstName that
                // getFirstName reads.
                impl.add("firstName", firstname);
            }
        });
    }

    // Get the last name.
    public String getLastName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("lastName") == V8Value.UNDEFINED) || (impl.getType("lastName") == V8Value.NULL))
                    return null;

                return impl.getString("lastName");
            }
        });
    }

    public void setLastName(final String lastname) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Written under lastName, matching getLastName.
                impl.add("lastName", lastname);
            }
        });
    }

    // Get the address.
    public InvoiceAddress getAddress() {
        return getEngine().getExecutor().run(new Callable<InvoiceAddress>() {
            public InvoiceAddress call() {
                // Returns null without touching the converter when no address is set.
                if ((impl.getType("address") == V8Value.UNDEFINED) || (impl.getType("address") == V8Value.NULL))
                    return null;

                V8Object v8address = impl.getObject("address");

                // The nested JS object is handed to the converter, which yields the Java
                // InvoiceAddress wrapper.
                return getEngine().getConverter().asNative(v8address,InvoiceAddress.class);
            }
        });
    }

    // Set the business name.
    public void setBusinessName(final String business) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under businessName, read back by getBusinessName.
                impl.add("businessName", business);
            }
        });
    }

    // Get the business name.
    public String getBusinessName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("businessName") == V8Value.UNDEFINED) || (impl.getType("businessName") == V8Value.NULL))
                    return null;

                return impl.getString("businessName");
            }
        });
    }

    // Set the phone number.
    public void setPhone(final String phone) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under phone as a single string, unlike InvoiceBillingInfo, which splits a
                // number into countryCode and nationalNumber.
                impl.add("phone", phone);
            }
        });
    }

    // Get the phone number.
    public String getPhone() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("phone") == V8Value.UNDEFINED) || (impl.getType("phone") == V8Value.NULL))
                    return null;

                return impl.getString("phone");
            }
        });
    }

    // Set the fax number.
    public void setFax(final String fax) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under fax, read back by getFax.
                impl.add("fax", fax);
            }
        });
    }

    // Get the fax number.
    public String getFax() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("fax") == V8Value.UNDEFINED) || (impl.getType("fax") == V8Value.NULL))
                    return null;

                return impl.getString("fax");
            }
        });
    }

    // Set the website address.
    public void setWebsite(final String website) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under website, read back by getWebsite.
                impl.add("website", website);
            }
        });
    }

    // Get the website address.
    public String getWebsite() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("website") == V8Value.UNDEFINED) || (impl.getType("website") == V8Value.NULL))
                    return null;

                return impl.getString("website");
            }
        });
    }

    // Set additional information.
    public void setAdditionalInfo(final String additionalInfo) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under additionalInfo, read back by getAdditionalInfo.
                impl.add("additionalInfo", additionalInfo);
            }
        });
    }

    // Get additional information.
    public String getAdditionalInfo() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("additionalInfo") == V8Value.UNDEFINED) || (impl.getType("additionalInfo") == V8Value.NULL))
                    return null;

                return impl.getString("additionalInfo");
            }
        });
    }

    @Override
    public String toString() {
        // Serializes impl with JSON.stringify; this class has no hasAnyValue, so toString and the
        // getters are the only ways to inspect its contents.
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
