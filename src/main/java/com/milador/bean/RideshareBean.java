/*
 * Maps one rider entry of a shared ride from JSON: the rider's name, user id and phone, pickup and
 * destination coordinates and addresses, the two index values, the trip status, the passenger
 * count and the bid amount. Every field except bidAmount is a string, so callers must parse
 * coordinates and counts themselves. The class implements Serializable, so instances can go
 * through Java serialization.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RideshareBean implements Serializable {
    /**
     * A double with default 0.0, so a reply without bid_amount looks the same as a zero bid.
     */
    @SerializedName("bid_amount")
    private double bidAmount;
    @SerializedName("dest_lat")
    private String destLat;
    @SerializedName("dest_lon")
    private String destLon;
    @SerializedName("destination_address")
    private String destinationAddress;
    @Expose
    @SerializedName("destination_index")
    private String destinationIndex;
    @Expose
    @SerializedName("mobile")
    private String mobile;
    /**
     * The passenger count is a string, so code that compares or sums it must convert it first.
     */
    @SerializedName("passengers")
    private String passengers;
    /**
     * Pickup and destination coordinates are stored as text exactly as received, for example
     * "12.34", and need Double.parseDouble before numeric use. A null there throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    @SerializedName("pick_lat")
    private String pickLat;
    @SerializedName("pick_lon")
    private String pickLon;
    @SerializedName("pickup_address")
    private String pickupAddress;
    @Expose
    @SerializedName("pickup_index")
    private String pickupIndex;
    @SerializedName("ride_share_id")
    private String rideShareId;
    /**
     * The Java name matches the JSON key rider_name, and the accessors follow that spelling as
     * getRider_name and setRider_name.
     */
    @SerializedName("rider_name")
    private String rider_name;
    @SerializedName("trip_status")
    private String tripStatus;
    @SerializedName("user_id")
    private String userId;

    public double getBidAmount() {
        return this.bidAmount;
    }

    public String getDestLat() {
        return this.destLat;
    }

    public String getDestLon() {
        return this.destLon;
    }

    public String getDestinationAddress() {
        return this.destinationAddress;
    }

    public String getDestinationIndex() {
        return this.destinationIndex;
    }

    public String getMobile() {
        return this.mobile;
    }

    public String getPassengers() {
        return this.passengers;
    }

    public String getPickLat() {
        return this.pickLat;
    }

    public String getPickLon() {
        return this.pickLon;
    }

    public String getPickupAddress() {
        return this.pickupAddress;
    }

    public String getPickupIndex() {
        return this.pickupIndex;
    }

    public String getRideShareId() {
        return this.rideShareId;
    }

    public String getRider_name() {
        return this.rider_name;
    }

    public String getTripStatus() {
        return this.tripStatus;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setBidAmount(double bidAmount) {
        this.bidAmount = bidAmount;
    }

    public void setDestLat(String destLat) {
        this.destLat = destLat;
    }

    public void setDestLon(String destLon) {
        this.destLon = destLon;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDestinationIndex(String destinationIndex) {
        this.destinationIndex = destinationIndex;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPassengers(String passengers) {
        this.passengers = passengers;
    }

    public void setPickLat(String pickLat) {
        this.pickLat = pickLat;
    }

    public void setPickLon(String pickLon) {
        this.pickLon = pickLon;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setPickupIndex(String pickupIndex) {
        this.pickupIndex = pickupIndex;
    }

    public void setRideShareId(String rideShareId) {
        this.rideShareId = rideShareId;
    }

    public void setRider_name(String rider_name) {
        this.rider_name = rider_name;
    }

    public void setTripStatus(String tripStatus) {
        this.tripStatus = tripStatus;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Prints every field, including the mobile number, so any log of this string carries the
     * rider's contact details.
     */
    public String toString() {
        return "RideshareBean{rider_name='" + this.rider_name + '\'' + ", userId='" + this.userId + '\'' + ", pickLat='" + this.pickLat + '\'' + ", pickLon='" + this.pickLon + '\'' + ", destLat='" + this.destLat + '\'' + ", destLon='" + this.destLon + '\'' + ", pickupAddress='" + this.pickupAddress + '\'' + ", destinationAddress='" + this.destinationAddress + '\'' + ", rideShareId='" + this.rideShareId + '\'' + ", pickupIndex='" + this.pickupIndex + '\'' + ", destinationIndex='" + this.destinationIndex + '\'' + ", mobile='" + this.mobile + '\'' + ", tripStatus='" + this.tripStatus + '\'' + ", passengers='" + this.passengers + '\'' + ", bidAmount=" + this.bidAmount + '}';
    }
}
