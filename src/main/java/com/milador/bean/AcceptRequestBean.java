package com.milador.bean;

import com.google.gson.annotations.SerializedName;

/**
 * Accept Request and Request Data Bean
 * class with all requestData which has  pick
 * address details and request details.
 */
public class AcceptRequestBean extends ResponseBean {


    @SerializedName("destination_address")
    /**
     * destination address
     */
    public String destinationAddress;


    @SerializedName("pickup_address")
    /**
     * Pick up address
     */
    public String pickupAddress;

    @SerializedName("pickup_latlong")
    /**
     * Pickup address Latlng
     */
    public String pickupLatLong;

    /**
     * A String, so it stays null when the key is absent.
     */
    @SerializedName("destination_latlong")
    /**
     * destination address Lat Lng
     */
    public String destinationLatLong;

    @SerializedName("mobile")
    /**
     * Mobile of Pick up address
     */
    public String mobile;

    /**
     * A String as well, so the JSON value is free text.
     */
    @SerializedName("comment")
    /**
     * Comment about request
     */
    public String comment;


    public String getComment() {
        return comment;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getDestinationLatLong() {
        return destinationLatLong;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupLatLong() {
        return pickupLatLong;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDestinationLatLong(String destinationLatLong) {
        this.destinationLatLong = destinationLatLong;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setPickupLatLong(String pickupLatLong) {
        this.pickupLatLong = pickupLatLong;
    }

    @Override
    public String toString() {
        // super.toString() comes first, so ResponseBean fields print before the fields of this
        // class.
        return "AcceptRequestBean{" +
                super.toString() +
                ", picDate='" + "" + '\'' +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress=" + destinationAddress +
                ", pickupLatLong='" + pickupLatLong + '\'' +
                ", destinationLatLong=" + destinationLatLong +
                ", mobile='" + mobile + '\'' +
                ", comment=" + comment +
                '}';
    }
}
