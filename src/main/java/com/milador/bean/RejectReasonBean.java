/*
 * Maps a response that lists rejection fields. On top of what ResponseBean maps, the RejectFields
 * array becomes a list of RejectReason objects, each pairing a label with a key. Gson fills both
 * levels through the SerializedName keys.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class RejectReasonBean extends ResponseBean {

    /**
     * The JSON key RejectFields is in PascalCase and must match exactly; a missing key leaves the
     * list null.
     */
    @SerializedName("RejectFields")
    private List<RejectReason> rejectReasonList;

    public List<RejectReason> getRejectReasonList() {
        return rejectReasonList;
    }

    public void setRejectReasonList(List<RejectReason> rejectReasonList) {
        this.rejectReasonList = rejectReasonList;
    }

    @Override
    public String toString() {
        // ResponseBean's toString output is placed ahead of the list, and each RejectReason is
        // rendered by its own toString.
        return "RejectReasonBean{" +
                super.toString() + " rejectReasonList=" + rejectReasonList +
                '}';
    }

    /**
     * A non-static inner class without the Serializable marker; field_label fills fieldLabel and
     * field_key fills fieldKey.
     */
    public class RejectReason {
        @SerializedName("field_label")
        private String fieldLabel;

        @SerializedName("field_key")
        private String fieldKey;


        public String getFieldKey() {
            return fieldKey;
        }

        public String getFieldLabel() {
            return fieldLabel;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        @Override
        public String toString() {
            return "RejectReason{" +
                    "fieldLabel='" + fieldLabel + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    '}';
        }
    }
}
