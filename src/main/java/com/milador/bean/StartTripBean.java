/*
 * Response model for starting a trip. Besides the status fields it inherits from ResponseBean,
 * Gson fills the pickup and destination addresses, mobile, start time, country id and distance
 * measurement from the matching snake_case keys. Every value is kept as a string, so the start
 * time and measurement pass through untouched and callers do any parsing themselves.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class StartTripBean extends ResponseBean {

    @SerializedName("pickup_address")
    private String pickupAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    @SerializedName("mobile")
    private String mobile;

    /**
     * Kept as the raw "trip_start_time" string. No date parsing happens here, so a malformed value
     * is only noticed where it is parsed.
     */
    @SerializedName("trip_start_time")
    private String tripStartTime;

    @SerializedName("country_id")
    private String countryId;

    @SerializedName("distance_measurement")
    private String distanceMeasurement;

    public String getCountryId() {
        return countryId;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getDistanceMeasurement() {
        return distanceMeasurement;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getTripStartTime() {
        return tripStartTime;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDistanceMeasurement(String distanceMeasurement) {
        this.distanceMeasurement = distanceMeasurement;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    @Override
    public String toString() {
        // The output starts with ResponseBean's own toString, then a space and this class's
        // fields, so the exact text depends on the parent. Missing values print as 'null'.
        return "StartTripBean{" +
                super.toString() +
                " pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", mobile='" + mobile + '\'' +
                ", tripStartTime='" + tripStartTime + '\'' +
                ", countryId='" + countryId + '\'' +
                ", distanceMeasurement='" + distanceMeasurement + '\'' +
                '}';
    }
}
