// Stand-in for the card-payment service (billing): its merchant.
package com.paypal.paypalretailsdk;

/**
 * Stand-in for the card-payment service's merchant (part of the billing stand-in, see RetailSDK):
 * the merchant signed in with a credential, and the referrer code the app reports its payments
 * under ({@link #a(String)}).
 */
public class Merchant {

    final SdkCredential credential;
    String referrerCode;

    Merchant(SdkCredential credential) {
        this.credential = credential;
    }

    /** Sets the referrer code. */
    public void a(String referrerCode) {
        this.referrerCode = referrerCode;
    }
}
