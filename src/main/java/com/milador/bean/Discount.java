/*
 * Holds one discount as three strings that Gson reads from "discount_name", "discount_detail" and
 * "discount_value", and is Serializable so it can be passed as a whole.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Discount implements Serializable {


    @SerializedName(value = "discount_detail")
    private String discountDetail;
    @SerializedName(value = "discount_name")
    private String discountName;
    /**
     * The value is kept as the string received, so any arithmetic on it needs the caller to parse
     * it first.
     */
    @SerializedName(value = "discount_value")
    private String discountValue;

    public String getDiscountDetail() {
        return discountDetail;
    }

    public void setDiscountDetail(String discountDetail) {
        this.discountDetail = discountDetail;
    }

    public String getDiscountName() {
        return discountName;
    }

    public void setDiscountName(String discountName) {
        this.discountName = discountName;
    }

    public String getDiscountValue() {
        return discountValue;
    }

    public void setDiscountValue(String discountValue) {
        this.discountValue = discountValue;
    }

    /**
     * Builds a readable dump of all three fields for logging; fields that were never set print as
     * null.
     */
    @Override
    public String toString() {
        return "Discount{" +
                "discountName='" + discountName + '\'' +
                ", discountDetail='" + discountDetail + '\'' +
                ", discountValue='" + discountValue + '\'' +
                '}';
    }
}
