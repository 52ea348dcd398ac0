package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * A page of the SDK's flow that was shown, handed to page-viewed listeners. Backed by a JS
 * "PageView" object; the SDK hands it over through the converter, which builds it from that
 * object.
 */
public class PageView extends PayPalRetailObject {

    PageView(V8Object impl) {
        super(impl);
    }
}
