package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Object;

/**
 * Describes the environment the SDK runs in, passed to SDK.setExecutingEnvironment. Backed by a
 * JS "SdkEnvInfo" object; the SDK hands it over through the converter, which builds it from that
 * object.
 */
public class SdkEnvInfo extends PayPalRetailObject {

    SdkEnvInfo(V8Object impl) {
        super(impl);
    }
}
