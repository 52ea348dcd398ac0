package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * The settings of an invoice template. Backed by a JS "InvoiceTemplateSettings" object; the SDK
 * hands it over through the converter, which builds it from that object.
 */
public class InvoiceTemplateSettings extends PayPalRetailObject {

    InvoiceTemplateSettings(V8Object impl) {
        super(impl);
    }
}
