/*
 * Holds the saved payment cards returned under the JSON key data, along with a response_status and
 * a message. Gson parses each element into the inner CardList, which carries the last four digits,
 * the expiry month and year, the card id, brand, country, customer and a masked number. CardList
 * also has an isChecked flag with no JSON key annotation and its own setter. The list is a public
 * field with no accessor, so callers read cardLists directly.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CardDetailBean {

    /**
     * Null when data is missing. It has no getter or setter, so code reads and replaces it
     * directly.
     */
    @SerializedName("data")
    public ArrayList<CardList> cardLists;
    @SerializedName("response_status")
    private String responseStatus;
    @SerializedName("message")
    private String message;


    public String getMessage() {
        return message;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    /**
     * Prints only the card list and leaves out responseStatus and message.
     */
    @Override
    public String toString() {
        return "CardDetailBean{" +
                "cardLists=" + cardLists +
                '}';
    }

    public class CardList implements Serializable {
        @SerializedName("last4")
        public String last4;
        /**
         * Declared Integer rather than int, so a missing exp_month or exp_year stays null, and
         * unboxing a null to int throws NullPointerException.
         */
        @SerializedName("exp_month")
        public Integer exp_month;
        @SerializedName("exp_year")
        public Integer exp_year;
        @SerializedName("card_id")
        public String card_id;
        @SerializedName("brand")
        public String brand;
        @SerializedName("country")
        public String country;
        @SerializedName("customer")
        public String customer;
        @SerializedName("masked_number")
        private String maskedNumber;
        /**
         * Under Gson's default naming this would match a JSON key named isChecked. When that key
         * is absent it stays false, the boolean default, until setChecked changes it.
         */
        private boolean isChecked;

        public String getBrand() {
            return brand;
        }

        public String getCard_id() {
            return card_id;
        }

        public String getCountry() {
            return country;
        }

        public String getCustomer() {
            return customer;
        }

        public Integer getExp_month() {
            return exp_month;
        }

        public Integer getExp_year() {
            return exp_year;
        }

        public String getLast4() {
            return last4;
        }

        public String getMaskedNumber() {
            return maskedNumber;
        }

        public boolean isChecked() {
            return isChecked;
        }

        public void setBrand(String brand) {
            this.brand = brand;
        }

        public void setCard_id(String card_id) {
            this.card_id = card_id;
        }

        public void setChecked(boolean checked) {
            isChecked = checked;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCustomer(String customer) {
            this.customer = customer;

        }


        public void setExp_month(Integer exp_month) {
            this.exp_month = exp_month;
        }

        public void setExp_year(Integer exp_year) {
            this.exp_year = exp_year;
        }

        public void setLast4(String last4) {
            this.last4 = last4;
        }

        public void setMaskedNumber(String maskedNumber) {
            this.maskedNumber = maskedNumber;
        }

        /**
         * Leaves out maskedNumber and prints isChecked next to the card data.
         */
        @Override
        public String toString() {
            return "CardList{" +
                    "card_id='" + card_id + '\'' +
                    ", brand='" + brand + '\'' +
                    ", country='" + country + '\'' +
                    ", customer='" + customer + '\'' +
                    ", last4='" + last4 + '\'' +
                    ", exp_month=" + exp_month +
                    ", exp_year=" + exp_year +
                    ", isChecked=" + isChecked +
                    '}';
        }
    }
}
