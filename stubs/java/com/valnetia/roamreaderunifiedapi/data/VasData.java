// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

/** Value-added-service data read for a merchant. */
public class VasData {
    private final String applicationName;
    private final String promotionDescription;
    private final String message;

    public VasData(String applicationName, String promotionDescription, String message) {
        this.applicationName = applicationName;
        this.promotionDescription = promotionDescription;
        this.message = message;
    }
}
