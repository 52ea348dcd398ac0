// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

import java.util.LinkedHashMap;
import java.util.Map;

/** The versions of the certificate files in the reader, collected through the Builder. */
public class CertificateFilesVersionInfo {
    /**
     * Unlike the library class, this stub has no getters: the versions sit in this private map
     * under the stub's own keys and cannot be read back.
     */
    private final Map<String, String> versions;

    private CertificateFilesVersionInfo(Map<String, String> versions) {
        this.versions = versions;
    }

    public static class Builder {
        private final Map<String, String> versions = new LinkedHashMap<>();

        private Builder put(String key, String value) {
            versions.put(key, value);
            return this;
        }

        public Builder flrcVersion(String v) { return put("flrc", v); }

        public Builder fsrcVersion(String v) { return put("fsrc", v); }

        public Builder alrcVersion(String v) { return put("alrc", v); }

        public Builder asrcVersion(String v) { return put("asrc", v); }

        public Builder brcVersion(String v) { return put("brc", v); }

        public Builder ercVersion(String v) { return put("erc", v); }

        public Builder tarcVersion(String v) { return put("tarc", v); }

        public Builder imsRootCa(String v) { return put("imsRootCa", v); }

        public Builder rkmsSigningCertificate(String v) { return put("rkmsSigning", v); }

        public Builder rkmsEncryptionCertificate(String v) { return put("rkmsEncryption", v); }

        public Builder customerCertificate(String v) { return put("customer", v); }

        public CertificateFilesVersionInfo build() {
            return new CertificateFilesVersionInfo(versions);
        }
    }
}
