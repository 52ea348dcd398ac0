package com.valnetia.roamreaderunifiedapi.emvreaders;

/**
 * The KSN and encrypted track of the current transaction, kept so that later results of the same
 * transaction can carry them without asking the reader again.
 */
final class EncryptedTrackInfo {

    private final String ksn;
    private final String encryptedTrack;

    EncryptedTrackInfo(String ksn, String encryptedTrack) {
        this.ksn = ksn;
        this.encryptedTrack = encryptedTrack;
    }

    String getKsn() {
        return ksn;
    }

    String getEncryptedTrack() {
        return encryptedTrack;
    }

    boolean hasEncryptedTrack() {
        return encryptedTrack != null && !encryptedTrack.isEmpty();
    }
}
