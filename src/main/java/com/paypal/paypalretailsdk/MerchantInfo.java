/*
 * Exposes a JavaScript InvoiceMerchantInfo object to Java as contact and business fields: names,
 * email, phone, fax, website, tax id, a labelled extra note and an address. Each accessor runs
 * inside the engine's executor and touches only the shared impl handle, using the camelCase
 * JavaScript property name for its field. String getters return null when the property is
 * undefined or null and otherwise read it as a string. The address instead passes through the
 * engine converter, becoming an InvoiceAddress on the way out and a JavaScript object on the way
 * in. Setters replace the property each time they run, so the last call for a field wins.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;
import com.eclipsesource.v8.V8Value;

import java.util.concurrent.Callable;

/**
 * Wrapper around the JavaScript InvoiceMerchantInfo object.
 **/
public class MerchantInfo extends PayPalRetailObject {
    /**
     * Creates a new JavaScript InvoiceMerchantInfo with no constructor argument and keeps it as
     * impl for all later accessors.
     */
    public MerchantInfo() {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                impl = getEngine().createJsObject("InvoiceMerchantInfo", null);
            }
        });
    }


    /**
     * Adopts an existing JavaScript object as impl; wrap reaches the class through this
     * constructor.
     */
    MerchantInfo(V8Object impl) {
        super(impl);
    }

    /**
     * Null and JavaScript undefined both map to a Java null, so callers test one value for an
     * absent merchant.
     */
    static MerchantInfo wrap(V8Object impl) {
        if(impl == null || impl.isUndefined()) return null;
        return new MerchantInfo(impl);
    }



    /**
     * email
     *  Getter for Email
     * @return String
     */
    public  String getEmail() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // The type check comes first so an absent email is reported as null instead of
                // being read with getString.
                int t = impl.getType("email");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("email");
                }
            }
        });
    }

    /**
     * address
     *  Setter for Address
     * @param value InvoiceAddress
     */
    public void setAddress(final InvoiceAddress value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The InvoiceAddress is turned into its JavaScript form by the converter before
                // being stored under address.
                impl.add("address", getEngine().getConverter().asJs(value));
            }
        });
    }
    /**
     * email
     *  Setter for Email
     * @param value String
     */
    public void setEmail(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The string is stored under email, the same property that getEmail reads.
                impl.add("email", value);
            }
        });
    }




    /**
     * first_name
     *  Getter for FirstName
     * @return String
     */
    public  String getFirstName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Same null mapping as getEmail, applied to the firstName property.
                int t = impl.getType("firstName");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("firstName");
                }
            }
        });
    }

    /**
     * first_name
     *  Setter for FirstName
     * @param value String
     */
    public void setFirstName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Writes firstName, the property getFirstName reads back.
                impl.add("firstName", value);
            }
        });
    }

    /**
     * last_name
     *  Getter for LastName
     * @return String
     */
    public  String getLastName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An undefined or null lastName gives null; any other value is read as a string.
                int t = impl.getType("lastName");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("lastName");
                }
            }
        });
    }

    /**
     * last_name
     *  Setter for LastName
     * @param value String
     */
    public void setLastName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Overwrites lastName; calling twice keeps only the second value.
                impl.add("lastName", value);
            }
        });
    }

    /**
     * address
     *  Getter for Address
     * @return InvoiceAddress
     */
    public  InvoiceAddress getAddress() {
        return getEngine().getExecutor().run(new Callable<InvoiceAddress>() {
            @Override
            public InvoiceAddress call() {
                // An absent address yields null before any object is fetched, so the converter
                // only sees a real JavaScript object.
                int t = impl.getType("address");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {

                    V8Object value = impl.getObject("address");
                    // asNative maps the JavaScript address object to an InvoiceAddress, mirroring
                    // the asJs step in setAddress.
                    return getEngine().getConverter().asNative(value, InvoiceAddress.class);
                }
            }
        });
    }

    /**
     * business_name
     *  Setter for BusinessName
     * @param value String
     */
    public void setBusinessName(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // Stored under businessName, the camelCase form of the business_name field.
                impl.add("businessName", value);
            }
        });
    }

    /**
     * business_name
     *  Getter for BusinessName
     * @return String
     */
    public  String getBusinessName() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Returns null for an undefined or null businessName.
                int t = impl.getType("businessName");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("businessName");
                }
            }
        });
    }

    /**
     * phone
     *  Setter for Phone
     * @param value String
     */
    public void setPhone(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The phone number is stored as plain text; no format is checked here.
                impl.add("phone", value);
            }
        });
    }

    /**
     * phone
     *  Getter for Phone
     * @return String
     */
    public  String getPhone() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // The null mapping for phone matches the other string getters.
                int t = impl.getType("phone");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("phone");
                }
            }
        });
    }

    /**
     * fax
     *  Setter for Fax
     * @param value String
     */
    public void setFax(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // fax is written without any check, as with the other string setters.
                impl.add("fax", value);
            }
        });
    }

    /**
     * fax
     *  Getter for Fax
     * @return String
     */
    public  String getFax() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int t = impl.getType("fax");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("fax");
                }
            }
        });
    }

    /**
     * website
     *  Setter for Website
     * @param value String
     */
    public void setWebsite(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // The website string is kept as given, with no URL check in this method.
                impl.add("website", value);
            }
        });
    }

    /**
     * website
     *  Getter for Website
     * @return String
     */
    public  String getWebsite() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int t = impl.getType("website");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("website");
                }
            }
        });
    }

    /**
     * tax_id
     *  Setter for TaxId
     * @param value String
     */
    public void setTaxId(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // taxId holds whatever string is passed; no validation happens here.
                impl.add("taxId", value);
            }
        });
    }

    /**
     * tax_id
     *  Getter for TaxId
     * @return String
     */
    public  String getTaxId() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // An unset or null taxId reads back as null.
                int t = impl.getType("taxId");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("taxId");
                }
            }
        });
    }

    /**
     * additional_info_label
     *  Setter for AdditionalInfoLabel
     * @param value String
     */
    public void setAdditionalInfoLabel(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // additionalInfoLabel is stored apart from additionalInfo, and each has its own
                // setter and getter.
                impl.add("additionalInfoLabel", value);
            }
        });
    }

    /**
     * additional_info_label
     *  Getter for AdditionalInfoLabel
     * @return String
     */
    public  String getAdditionalInfoLabel() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                int t = impl.getType("additionalInfoLabel");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("additionalInfoLabel");
                }
            }
        });
    }

    /**
     * additional_info
     *  Setter for AdditionalInfo
     * @param value String
     */
    public void setAdditionalInfo(final String value) {
        getEngine().getExecutor().run(new Runnable() {
            @Override
            public void run() {
                // additionalInfo holds the text itself, separate from its label in
                // additionalInfoLabel.
                impl.add("additionalInfo", value);
            }
        });
    }

    /**
     * additional_info
     *  Getter for AdditionalInfo
     * @return String
     */
    public  String getAdditionalInfo() {
        return getEngine().getExecutor().run(new Callable<String>() {
            @Override
            public String call() {
                // Returns null when additionalInfo is undefined or null.
                int t = impl.getType("additionalInfo");
                if(t == V8Value.UNDEFINED || t == V8Value.NULL) {
                    return null;
                } else {
                    return (String)impl.getString("additionalInfo");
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
                // JSON.stringify is called on the engine's JSON object with impl as its only
                // argument, giving the JSON text of the whole JavaScript object.
                return json.executeStringFunction("stringify", getEngine().createJsArray().push(impl));
            }
        });
    }
}
