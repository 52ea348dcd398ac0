/*
 * Carries the end-of-trip summary that Gson parses from a server response: pickup and destination
 * addresses, end time, duration, distance, amount paid with its currency, payment type, the
 * rider's name and image, and promotion details. Every field is a String, so numbers such as the
 * distance or the payment stay as the text received, and any arithmetic is left to the caller. It
 * overlaps FareSummaryBean, which maps several of the same keys but reads "actual_payment" as a
 * Double.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class EndTripBean extends ResponseBean {
    @SerializedName(value = "pickup_address")
    private String pickUpAddress;
    @SerializedName(value = "destination_address")
    private String destinationAddress;
    @SerializedName(value = "trip_end_time")
    private String tripEndTime;
    /**
     * Gson matches keys case-sensitively, so "Duration" and "Kilometer" must keep their capital
     * first letters.
     */
    @SerializedName(value = "Duration")
    private String duration;
    @SerializedName(value = "Kilometer")
    private String kilometer;
    @SerializedName(value = "actual_payment")
    private String actualPayment;
    @SerializedName(value = "country_currency")
    private String countryCurrency;
    @SerializedName(value = "payment_type")
    private String paymentType;
    @SerializedName(value = "user_image")
    private String riderImage;
    @SerializedName(value = "username")
    private String riderName;
    /**
     * isPromotion is held as text, not a boolean, so callers compare its string value themselves.
     */
    @SerializedName(value = "is_promotion")
    private String isPromotion;
    @SerializedName(value = "promotion")
    private String deductedAmount;
    @SerializedName(value = "promocode_benefit")
    private String promoCodeDescription;

    public String getPickUpAddress() {

        return pickUpAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public String getDuration() {
        return duration;
    }

    public String getKilometer() {
        return kilometer;
    }

    /**
     * Returned as the text received, for example "12.50", whereas FareSummaryBean stores the same
     * key as a Double.
     */
    public String getActualPayment() {
        return actualPayment;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public String getRiderImage() {
        return riderImage;
    }

    public String getRiderName() {
        return riderName;
    }

    public String getIsPromotion() {
        return isPromotion;
    }

    public String getDeductedAmount() {
        return deductedAmount;
    }


    public String getPromoCodeDescription() {
        return promoCodeDescription;
    }

    public void setPickUpAddress(String pickUpAddress) {
        this.pickUpAddress = pickUpAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setKilometer(String kilometer) {
        this.kilometer = kilometer;
    }

    public void setActualPayment(String actualPayment) {
        this.actualPayment = actualPayment;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setRiderImage(String riderImage) {
        this.riderImage = riderImage;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public void setIsPromotion(String isPromotion) {
        this.isPromotion = isPromotion;
    }

    public void setDeductedAmount(String deductedAmount) {
        this.deductedAmount = deductedAmount;
    }


    public void setPromoCodeDescription(String promoCodeDescription) {
        this.promoCodeDescription = promoCodeDescription;
    }

    /**
     * Lists every field of this class but, unlike DriverDetailBean and DocumentsBean, does not
     * include super.toString(), so inherited response fields are left out of the output.
     */
    @Override
    public String toString() {
        return "EndTripBean{" +
                "pickUpAddress='" + pickUpAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", tripEndTime='" + tripEndTime + '\'' +
                ", duration='" + duration + '\'' +
                ", kilometer='" + kilometer + '\'' +
                ", actualPayment='" + actualPayment + '\'' +
                ", countryCurrency='" + countryCurrency + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", riderImage='" + riderImage + '\'' +
                ", riderName='" + riderName + '\'' +
                ", isPromotion='" + isPromotion + '\'' +
                ", deductedAmount='" + deductedAmount + '\'' +
                ", promoCodeDescription='" + promoCodeDescription + '\'' +
                '}';
    }
}
