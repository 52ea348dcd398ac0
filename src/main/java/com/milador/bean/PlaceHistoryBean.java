package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One place: a search-history entry kept by SessionManager as JSON, and one stop of a trip's
 * "multiple_destination" list, which has the shape {"lat","lon","address"} of the rows
 * MultipleDestinationDBHelper writes. A JSON coordinate given as text ("12.5") is read as a number.
 */
public class PlaceHistoryBean implements Serializable {

    private String placeID;

    @SerializedName("address")
    private String addressLine1;

    private String addressLine2;

    @SerializedName("lat")
    private Double latitude;

    @SerializedName("lon")
    private Double longitude;

    public String getPlaceID() {
        return placeID;
    }

    public void setPlaceID(String placeID) {
        this.placeID = placeID;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
