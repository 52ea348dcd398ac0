// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

/** A certification authority public key, identified by RID and key index (hex). */
public class PublicKey {
    private final String rid;
    private final String caPublicKeyIndex;
    private final String modulus;
    private final String exponent;

    public PublicKey(String rid, String caPublicKeyIndex, String modulus, String exponent) {
        this.rid = rid;
        this.caPublicKeyIndex = caPublicKeyIndex;
        this.modulus = modulus;
        this.exponent = exponent;
    }

    public String getRID() {
        return rid;
    }

    public String getCAPublicKeyIndex() {
        return caPublicKeyIndex;
    }

    /** RID, index, then modulus and exponent, each after a one-byte length. */
    public String getFormattedString() {
        return rid + caPublicKeyIndex + String.format("%02X", modulus.length() / 2) + modulus
                + String.format("%02X", exponent.length() / 2) + exponent;
    }
}
