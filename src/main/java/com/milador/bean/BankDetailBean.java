/*
 * Wraps the bank account record that the response carries under the JSON key bankdata, which Gson
 * parses into the inner BankData object. The outer bean adds only that one field to what it
 * inherits from ResponseBean, and its toString puts the inherited super.toString() text first.
 * BankData keeps every value, including the account number and the bank codes, as a String, so
 * leading zeros survive and nothing is parsed or validated here. An absent key leaves the matching
 * field null.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class BankDetailBean extends ResponseBean {

    /**
     * Null when the response carries no bankdata object, so callers must check it before calling
     * getters on it.
     */
    @SerializedName("bankdata")
    private BankData bankData;

    public BankData getBankData() {
        return bankData;
    }

    public void setBankData(BankData bankData) {
        this.bankData = bankData;
    }

    /**
     * Output looks like BankDetailBean{<parent text> bankData=BankData{...}}, with bankData=null
     * when the object is absent.
     */
    @Override
    public String toString() {
        return "BankDetailBean{" +
                super.toString() +
                " bankData=" + bankData +
                '}';
    }

    /**
     * A non-static inner class with package-private fields, so other classes in com.milador.bean
     * can read the fields without the getters. A new instance built in code needs an enclosing
     * BankDetailBean.
     */
    public class BankData {
        @SerializedName("account_holder_name")
        String accountHolderName;
        @SerializedName("account_number")
        String accountNumber;
        @SerializedName("bank_name")
        String bankName;
        @SerializedName("bank_address")
        String bankAddress;
        /**
         * Routing number, SWIFT/BIC code, IFSC code and routing code are separate fields, each
         * with its own key. Any of them the response leaves out stays null.
         */
        @SerializedName("routing_number")
        String routingNumber;
        @SerializedName("swift_bic_code")
        String swiftBicCode;
        @SerializedName("ifsc_code")
        String ifscCode;
        @SerializedName("routing_code")
        String routingCode;
        @SerializedName("driver_id")
        String driverId;
        @SerializedName("uniquekey")
        String uniqueKey;

        public String getAccountHolderName() {
            return accountHolderName;
        }

        public String getAccountNumber() {
            return accountNumber;
        }

        public String getBankAddress() {
            return bankAddress;
        }

        public String getBankName() {
            return bankName;
        }

        public String getDriverId() {
            return driverId;
        }

        public String getIfscCode() {
            return ifscCode;
        }

        public String getRoutingCode() {
            return routingCode;
        }

        public String getRoutingNumber() {
            return routingNumber;
        }

        public String getSwiftBicCode() {
            return swiftBicCode;
        }

        public String getUniqueKey() {
            return uniqueKey;
        }

        public void setAccountHolderName(String accountHolderName) {
            this.accountHolderName = accountHolderName;
        }

        public void setAccountNumber(String accountNumber) {
            this.accountNumber = accountNumber;
        }

        public void setBankAddress(String bankAddress) {
            this.bankAddress = bankAddress;
        }

        public void setBankName(String bankName) {
            this.bankName = bankName;
        }

        public void setDriverId(String driverId) {
            this.driverId = driverId;
        }

        public void setIfscCode(String ifscCode) {
            this.ifscCode = ifscCode;
        }

        public void setRoutingCode(String routingCode) {
            this.routingCode = routingCode;
        }

        public void setRoutingNumber(String routingNumber) {
            this.routingNumber = routingNumber;
        }

        public void setSwiftBicCode(String swiftBicCode) {
            this.swiftBicCode = swiftBicCode;
        }

        public void setUniqueKey(String uniqueKey) {
            this.uniqueKey = uniqueKey;
        }

        /**
         * Prints every field in full, including accountNumber, and a null field prints as null.
         */
        @Override
        public String toString() {
            return "BankData{" +
                    "accountHolderName='" + accountHolderName + '\'' +
                    ", accountNumber='" + accountNumber + '\'' +
                    ", bankName='" + bankName + '\'' +
                    ", bankAddress='" + bankAddress + '\'' +
                    ", routingNumber='" + routingNumber + '\'' +
                    ", swiftBicCode='" + swiftBicCode + '\'' +
                    ", ifscCode='" + ifscCode + '\'' +
                    ", routingCode='" + routingCode + '\'' +
                    ", driverId='" + driverId + '\'' +
                    ", uniqueKey='" + uniqueKey + '\'' +
                    '}';
        }
    }
}
