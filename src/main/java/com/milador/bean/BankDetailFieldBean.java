/*
 * Describes the bank form fields sent under the JSON key BankFields, where each entry has a key, a
 * label, a current value, a mandatory flag, a customer care number and a website. Gson fills the
 * list with inner BankField objects in JSON order, and toString puts the inherited ResponseBean
 * text first.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class BankDetailFieldBean extends ResponseBean {
    /**
     * Null rather than empty when BankFields is missing from the response, so iterate only after a
     * null check.
     */
    @SerializedName("BankFields")
    private List<BankField> bankFieldList;

    public List<BankField> getBankFieldList() {
        return bankFieldList;
    }

    public void setBankFieldList(List<BankField> bankFieldList) {
        this.bankFieldList = bankFieldList;
    }

    @Override
    public String toString() {
        return "BankDetailFieldBean{" +
                super.toString() +
                " bankFieldList=" + bankFieldList +
                '}';
    }

    public class BankField {

        @SerializedName("field_key")
        private String fieldKey;
        @SerializedName("field_label")
        private String fieldLabel;
        @SerializedName("field_value")
        private String fieldValue;
        /**
         * Kept as the raw string from the response with no conversion to boolean here, so callers
         * compare the text themselves.
         */
        @SerializedName("is_mandatory")
        private String isMandatory;
        /**
         * Sent on each field entry rather than once per response, so every BankField holds its own
         * value for it.
         */
        @SerializedName("customer_care_number")
        private String customerCareNumber;
        @SerializedName("website")
        private String website;

        public String getFieldKey() {
            return fieldKey;
        }

        public String getFieldLabel() {
            return fieldLabel;
        }

        public String getFieldValue() {
            return fieldValue;
        }

        public String getIsMandatory() {
            return isMandatory;
        }

        public String getWebsite() {
            return website;
        }

        public String getcustomerCareNumber() {
            return customerCareNumber;
        }

        public void setFieldKey(String fieldKey) {
            this.fieldKey = fieldKey;
        }

        public void setFieldLabel(String fieldLabel) {
            this.fieldLabel = fieldLabel;
        }

        public void setFieldValue(String fieldValue) {
            this.fieldValue = fieldValue;
        }

        public void setIsMandatory(String isMandatory) {
            this.isMandatory = isMandatory;
        }

        public void setWebsite(String website) {
            this.website = website;
        }

        public void setcustomerCareNumber(String customerCareNumber) {
            this.customerCareNumber = customerCareNumber;
        }

        /**
         * Prints fieldLabel before fieldKey, the reverse of the declaration order.
         */
        @Override
        public String toString() {
            return "BankField{" +
                    "fieldLabel='" + fieldLabel + '\'' +
                    ", fieldKey='" + fieldKey + '\'' +
                    ", fieldValue='" + fieldValue + '\'' +
                    ", isMandatory='" + isMandatory + '\'' +
                    ", customerCareNumber='" + customerCareNumber + '\'' +
                    ", website='" + website + '\'' +
                    '}';
        }
    }

}
