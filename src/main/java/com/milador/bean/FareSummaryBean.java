/*
 * Holds the fare summary that Gson parses from a server response: amount paid and its currency,
 * pickup and destination, end time, payment type and promotion details. Unlike EndTripBean, which
 * maps many of the same keys, it reads "actual_payment" as a number, while the promotion fields
 * stay as text.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class FareSummaryBean extends ResponseBean {

    /**
     * This is a boxed Double. It is null when the key is missing or the JSON value is null, and
     * unboxing it into a double then throws NullPointerException, so check for null first. A JSON
     * value of 12.5 is stored as 12.5.
     */
    @SerializedName(value = "actual_payment")
    private Double actualPayment;

    @SerializedName(value = "country_currency")
    private String countryCurrency;

    @SerializedName(value = "pickup_address")
    private String pickupAddress;

    @SerializedName(value = "destination_address")
    private String destinationAddress;

    @SerializedName(value = "trip_end_time")
    private String tripEndTime;

    @SerializedName(value = "payment_type")
    private String paymentType;

    @SerializedName(value = "is_promotion")
    private String isPromotion;

    /**
     * deductedAmount is read from the key "promotion" and isPromotion from "is_promotion"; both
     * stay strings, so callers parse or compare their text themselves.
     */
    @SerializedName(value = "promotion")
    private String deductedAmount;

    @SerializedName(value = "promocode_benefit")
    private String promoCodeDescription;

    /**
     * Returns the boxed value itself, so the result can be null as well.
     */
    public Double getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(Double actualPayment) {
        this.actualPayment = actualPayment;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(String isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getDeductedAmount() {
        return deductedAmount;
    }

    public void setDeductedAmount(String deductedAmount) {
        this.deductedAmount = deductedAmount;
    }

    public String getPromoCodeDescription() {
        return promoCodeDescription;
    }

    public void setPromoCodeDescription(String promoCodeDescription) {
        this.promoCodeDescription = promoCodeDescription;
    }

    /**
     * Prints every field of this class but not super.toString(), so inherited response fields do
     * not appear in the output.
     */
    @Override
    public String toString() {
        return "FareSummaryBean{" +
                "actualPayment=" + actualPayment +
                ", countryCurrency='" + countryCurrency + '\'' +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", tripEndTime='" + tripEndTime + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", isPromotion='" + isPromotion + '\'' +
                ", deductedAmount='" + deductedAmount + '\'' +
                ", promoCodeDescription='" + promoCodeDescription + '\'' +
                '}';
    }
}
