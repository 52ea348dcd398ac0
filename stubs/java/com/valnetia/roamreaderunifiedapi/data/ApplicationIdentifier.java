// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

/** An EMV application: its AID (hex), priority indicator (hex) and label. */
public class ApplicationIdentifier {
    private final String aid;
    private final String priority;
    private final String label;

    public ApplicationIdentifier(String aid, String priority, String label) {
        this.aid = aid;
        this.priority = priority;
        this.label = label;
    }

    public String getAID() {
        return aid;
    }

    /** The AID as the reader takes it in an AID list: one length byte, then the AID bytes. */
    public String getFormattedString() {
        return String.format("%02X%s", aid.length() / 2, aid);
    }
}
