/*
 * Parses a response that holds two reason lists, CancelFields and RejectFields, each made of label
 * and key pairs, together with a count for each list, a message and a response_status. Gson fills
 * the lists with the inner CancelFields and RejectFields objects, which have the same shape but
 * are separate types. The counts arrive as strings and are stored apart from the lists, and
 * nothing here checks that a count matches its list's size. toString prints the status, the
 * message and the counts, but not the lists.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckUpgradeBean {

    /**
     * Uses the same JSON key, CancelFields, that CancelReasonBean uses, but reads it into this
     * class's own CancelFields type. Null when the key is absent.
     */
    @SerializedName("CancelFields")
    private List<CancelFields> cancelFieldList;
    @SerializedName("RejectFields")
    private List<RejectFields> rejectFieldList;
    /**
     * Held as text, such as "3", so getting a number needs Integer.parseInt, which throws
     * NumberFormatException on a null or non-numeric value.
     */
    @SerializedName("reject_field_count")
    public String reject_field_count;
    @SerializedName("cancel_field_count")
    public String cancel_field_count;
    @SerializedName("message")
    @Expose
    public String message;
    @SerializedName("response_status")
    @Expose
    public String responseStatus;

    public List<CancelFields> getCancelFieldList() {
        return cancelFieldList;
    }

    public String getCancel_field_count() {
        return cancel_field_count;
    }

    public String getMessage() {
        return message;
    }

    public List<RejectFields> getRejectFieldList() {
        return rejectFieldList;
    }

    public String getReject_field_count() {
        return reject_field_count;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setCancelFieldList(List<CancelFields> cancelFieldList) {
        this.cancelFieldList = cancelFieldList;
    }

    public void setCancel_field_count(String cancel_field_count) {
        this.cancel_field_count = cancel_field_count;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setRejectFieldList(List<RejectFields> rejectFieldList) {
        this.rejectFieldList = rejectFieldList;
    }

    public void setReject_field_count(String reject_field_count) {
        this.reject_field_count = reject_field_count;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    @Override
    public String toString() {
        return "CheckUpgradeBean{" +
                "responseStatus='" + responseStatus + '\'' +
                ", message='" + message + '\'' +
                ", reject_field_count='" + reject_field_count + '\'' +
                ", cancel_field_count='" + cancel_field_count + '\'' +
                '}';
    }

    /**
     * A non-static inner class, so building one in code needs an enclosing CheckUpgradeBean, as in
     * bean.new CancelFields().
     */
    public class CancelFields {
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
            return "CancelFields{" +
                    "fieldLabel='" + fieldLabel + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    '}';
        }
    }

    /**
     * Uses the same keys as CancelFields but is a separate type, so neither list can hold the
     * other's entries.
     */
    public class RejectFields {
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
            return "RejectFields{" +
                    "fieldLabel='" + fieldLabel + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    '}';
        }
    }
}
