// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.data;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The versions a reader reports, collected through the Builder. */
public class ReaderVersionInfo {
    private final String hardwareType;
    /**
     * Only the hardware type can be read back in this stub. The versions land in this private map
     * with no getter, unlike the library class.
     */
    private final Map<String, Object> versions;

    private ReaderVersionInfo(Builder builder) {
        hardwareType = builder.hardwareType;
        versions = builder.versions;
    }

    public String getHardwareType() {
        return hardwareType;
    }

    public static class Builder {
        private final String hardwareType;
        private final Map<String, Object> versions = new LinkedHashMap<>();

        public Builder(String hardwareType) {
            this.hardwareType = hardwareType;
        }

        private Builder put(String key, Object value) {
            versions.put(key, value);
            return this;
        }

        public Builder bootFileVersion(String v) { return put("bootFile", v); }

        public Builder controlFileVersion(String v) { return put("controlFile", v); }

        public Builder emvKernelVersion(String v) { return put("emvKernel", v); }

        public Builder keyVersion(String v) { return put("key", v); }

        public Builder pedVersion(String v) { return put("ped", v); }

        public Builder fontFileVersion(String v) { return put("fontFile", v); }

        public Builder productSerialNumber(String v) { return put("productSerialNumber", v); }

        public Builder bluetoothMacAddress(String v) { return put("bluetoothMacAddress", v); }

        public Builder userFileVersions(List<String> v) { return put("userFiles", v); }

        public Builder parameterFileVersions(List<String> v) { return put("parameterFiles", v); }

        public ReaderVersionInfo build() {
            return new ReaderVersionInfo(this);
        }
    }
}
