// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

/** A display language, sent to the reader as its ISO 639-1 letters in hex. */
public enum LanguageCode {
    ENGLISH("en");

    private final String iso639Code;

    LanguageCode(String iso639Code) {
        this.iso639Code = iso639Code;
    }

    public String getISO689CodeInHex() {
        return String.format("%02X%02X", (int) iso639Code.charAt(0), (int) iso639Code.charAt(1));
    }
}
