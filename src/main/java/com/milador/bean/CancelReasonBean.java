/*
 * Carries the cancellation reasons sent under the JSON key CancelFields as a list of label and key
 * pairs, which Gson parses into inner CancelReason objects. toString puts the inherited
 * ResponseBean text first.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CancelReasonBean extends ResponseBean {
    /**
     * Null when CancelFields is absent. Each entry pairs a field_label with a field_key.
     */
    @SerializedName("CancelFields")
    private List<CancelReason> cancelReasonList;

    public List<CancelReason> getCancelReasonList() {
        return cancelReasonList;
    }

    public void setCancelReasonList(List<CancelReason> cancelReasonList) {
        this.cancelReasonList = cancelReasonList;
    }

    @Override
    public String toString() {
        return "CancelReasonBean{" +
                super.toString() +
                " cancelReasonList=" + cancelReasonList +
                '}';
    }

    /**
     * A non-static inner class, so building one in code needs an enclosing bean, as in bean.new
     * CancelReason().
     */
    public class CancelReason {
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
            return "CancelReason{" +
                    "fieldLabel='" + fieldLabel + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    '}';
        }
    }
}
