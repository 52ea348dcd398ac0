/*
 * Wraps a JavaScript InvoiceBillingInfo object in the embedded V8 engine: the payer's name, email,
 * business name, language, notification channel, phone parts and a nested address. Each accessor
 * runs on the engine's executor and reads or writes a property of the inherited impl object,
 * turning undefined or JS null into Java null on read. The nested address crosses the boundary
 * through the engine's converter, asJs on the way in and asNative on the way out, so the Java
 * InvoiceAddress and the JS object stored here are linked only through that converter. hasAnyValue
 * and toString call into JavaScript rather than reading a property.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8ResultUndefined;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

public class InvoiceBillingInfo extends PayPalRetailObject {
    // This will create a new PayPal-Retail SDK billing info object.
    // Set its fields as needed.
    public InvoiceBillingInfo() {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Instantiates the JS type named InvoiceBillingInfo with no constructor arguments
                // and keeps it as impl.
                impl = getEngine().createJsObject("InvoiceBillingInfo", null);
            }
        });
    }

    // --------------INTERNAL---------------------

    InvoiceBillingInfo(V8Object impl) {
        // Adopts an engine-provided V8 object as impl; reached through wrap.
        super(impl);
    }

    // Try to create an InvoiceBillingInfo from a v8 object from the JS engine.
    static InvoiceBillingInfo wrap(V8Object v8Object) {
        // Null or JS undefined input yields null, so a missing billing info from the engine
        // surfaces as a null reference.
        if ((v8Object != null) && !v8Object.isUndefined()) {
            return new InvoiceBillingInfo(v8Object);
        } else
            return null;
    }

    // --------------INTERNAL---------------------

    // Get the billing email of the payer.
    public String getEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                // A missing or JS-null email is returned as Java null; an empty string is returned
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
                // The InvoiceAddress is turned into a JS value by the engine's converter before
                // being stored, since the JS object needs a V8 value rather than the Java wrapper;
                // getAddress reverses this with asNative.
                impl.add("address", getEngine().getConverter().asJs(address));
            }
        });
    }

    public void setEmail(final String email) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under email, the key getEmail reads.
                impl.add("email", email);
            }
        });
    }

    // Get the first name of the payer.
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
                // The lowercase parameter is written under the camel-case key firstName, which is
                // the key getFirstName reads.
                impl.add("firstName", firstname);
            }
        });
    }

    // Get the last name of the payer.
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

    // Get the business name of the payer.
    public String getBusinessName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("businessName") == V8Value.UNDEFINED) || (impl.getType("businessName") == V8Value.NULL))
                    return null;

                return impl.getString("businessName");
            }
        });
    }

    public void setBusinessName(final String business) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Written under businessName, matching getBusinessName.
                impl.add("businessName", business);
            }
        });
    }

    // Get the billing address of the payer.
    public InvoiceAddress getAddress() {
        return getEngine().getExecutor().run(new Callable<InvoiceAddress>() {
            public InvoiceAddress call() {
                // An absent or null address yields null before any object is fetched, so asNative
                // is only called with a real V8 object.
                if ((impl.getType("address") == V8Value.UNDEFINED) || (impl.getType("address") == V8Value.NULL))
                    return null;

                V8Object v8address = impl.getObject("address");

                // The converter builds the Java InvoiceAddress from the nested JS object, so edits
                // made through the returned wrapper act on whatever object the converter hands
                // back.
                return getEngine().getConverter().asNative(v8address,InvoiceAddress.class);
            }
        });
    }

    // Set the payer's preferred language.
    public void setLanguage(final String language) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under language, the key getLanguage reads.
                impl.add("language", language);
            }
        });
    }

    // Get the payer's preferred language.
    public String getLanguage() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("language") == V8Value.UNDEFINED) || (impl.getType("language") == V8Value.NULL))
                    return null;

                return impl.getString("language");
            }
        });
    }

    // Set additional information about the payer.
    public void setAdditionalInfo(final String additionalInfo) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under additionalInfo, read back by getAdditionalInfo.
                impl.add("additionalInfo", additionalInfo);
            }
        });
    }

    // Get additional information about the payer.
    public String getAdditionalInfo() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("additionalInfo") == V8Value.UNDEFINED) || (impl.getType("additionalInfo") == V8Value.NULL))
                    return null;

                return impl.getString("additionalInfo");
            }
        });
    }

    // Set preferred channel to receive notifications.
    public void setNotificationChannel(final String notificationChannel) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under notificationChannel, read back by getNotificationChannel.
                impl.add("notificationChannel", notificationChannel);
            }
        });
    }

    // Get preferred channel to receive notifications.
    public String getNotificationChannel() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("notificationChannel") == V8Value.UNDEFINED) || (impl.getType("notificationChannel") == V8Value.NULL))
                    return null;

                return impl.getString("notificationChannel");
            }
        });
    }

    // Set the billing phone's country code.
    public void setCountryCode(final String countryCode) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // The phone number is kept as two separate string keys, countryCode here and
                // nationalNumber below, each with its own getter.
                impl.add("countryCode", countryCode);
            }
        });
    }

    // Get the billing phone's country code.
    public String getCountryCode() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("countryCode") == V8Value.UNDEFINED) || (impl.getType("countryCode") == V8Value.NULL))
                    return null;

                return impl.getString("countryCode");
            }
        });
    }

    // Set the billing phone number's national number.
    public void setNationalNumber(final String nationalNumber) {
        getEngine().getExecutor().run(new Runnable() {
            public void run() {
                // Stored under nationalNumber, read back by getNationalNumber.
                impl.add("nationalNumber", nationalNumber);
            }
        });
    }

    // Get the billing phone number's national number.
    public String getNationalNumber() {
        return getEngine().getExecutor().run(new Callable<String>() {
            public String call() {
                if ((impl.getType("nationalNumber") == V8Value.UNDEFINED) || (impl.getType("nationalNumber") == V8Value.NULL))
                    return null;

                return impl.getString("nationalNumber");
            }
        });
    }

    // Check if this info contains any value
    // @return true if contains any value
    public Boolean hasAnyValue() {
        return getEngine().getExecutor().run(new Callable<Boolean>() {
            public Boolean call() {
                // Calls the JS hasAnyValue method with an empty argument list.
                V8Array params = getEngine().getEmptyArray();
                try {
                    return impl.executeBooleanFunction("hasAnyValue", params);
                } catch (V8ResultUndefined e) {
                    // An undefined JS result becomes null rather than false, so callers must
                    // null-check before unboxing.
                    return null; // Undefined!
                }
            }
        });
    }

    @Override
    public String toString() {
        // Runs JSON.stringify on impl, so the nested address appears inline as JSON rather than as
        // a Java toString.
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
