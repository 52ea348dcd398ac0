// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ResponseType {
    CONTACTLESS_ONLINE_DOL, CONTACTLESS_RESPONSE_DOL, CONTACT_AMOUNT_DOL, CONTACT_ONLINE_DOL, CONTACT_RESPONSE_DOL,
    LIST_OF_AIDS, MAGNETIC_CARD_DATA, UNKNOWN
}
