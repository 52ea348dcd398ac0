// Stand-in for the card-payment service (billing): its app description.
package com.paypal.paypalretailsdk;

/**
 * Stand-in for the card-payment service's app description (part of the billing stand-in, see
 * RetailSDK): the app's name, version and build as the app hands them to RetailSDK.initialize.
 */
public class AppInfo {

    final String name;
    final String version;
    final String build;

    public AppInfo(String name, String version, String build) {
        this.name = name;
        this.version = version;
        this.build = build;
    }
}
