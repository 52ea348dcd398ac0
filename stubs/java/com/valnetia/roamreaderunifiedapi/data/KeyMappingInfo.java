// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

/** The reader's raw key-mapping record. */
public class KeyMappingInfo {
    private final byte[] data;

    public KeyMappingInfo(byte[] data) {
        this.data = data;
    }
}
