// Stand-in for the card-payment service (billing): its merchant credential.
package com.paypal.paypalretailsdk;

/**
 * Stand-in for the card-payment service's merchant credential (part of the billing stand-in, see
 * RetailSDK): the environment and access token from the mid-tier sign-in, and the URL that renews
 * the token.
 */
public class SdkCredential {

    final String environment;
    final String accessToken;
    String refreshUrl;

    public SdkCredential(String environment, String accessToken) {
        this.environment = environment;
        this.accessToken = accessToken;
    }

    public void setTokenRefreshCredentials(String refreshUrl) {
        this.refreshUrl = refreshUrl;
    }
}
