/*
 * Holds one carpool trip as Gson reads it: its id, its route id, the pickup and destination
 * addresses, and the pickup and destination coordinates as four flat string fields rather than
 * nested objects. It implements Serializable so it can pass through Java serialization, and every
 * field is a String, which is itself Serializable. Missing keys leave fields null.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarPoolData implements Serializable {

    @SerializedName("carpool_id")
    private String carpoolId;
    @SerializedName("pickup_address")
    private String pickupAddress;
    @SerializedName("destination_address")
    private String destinationAddress;
    /**
     * Coordinates come as text, such as a pick_lat of "12.97". Converting with Double.parseDouble
     * throws NumberFormatException on non-numeric text and NullPointerException on null.
     */
    @SerializedName("pick_lat")
    private String pickLat;
    @SerializedName("pick_lon")
    private String pickLon;
    @SerializedName("dest_lat")
    private String destLat;
    @SerializedName("dest_lon")
    private String destLon;
    @SerializedName("route_id")
    private String routeId;

    public String getCarpoolId() {
        return carpoolId;
    }

    public String getDestLat() {
        return destLat;
    }

    public String getDestLon() {
        return destLon;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getPickLat() {
        return pickLat;
    }

    public String getPickLon() {
        return pickLon;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getRouteId() {
        return routeId;
    }

    public void setCarpoolId(String carpoolId) {
        this.carpoolId = carpoolId;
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

    public void setPickLat(String pickLat) {
        this.pickLat = pickLat;
    }

    public void setPickLon(String pickLon) {
        this.pickLon = pickLon;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setRouteId(String routeId) {
        this.routeId = routeId;
    }

    /**
     * Prints every field, including the coordinates, and a null field appears as the text null in
     * quotes, as in routeId='null'.
     */
    @Override
    public String toString() {
        return "CarPoolData{" +
                "carpoolId='" + carpoolId + '\'' +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", pickLat='" + pickLat + '\'' +
                ", pickLon='" + pickLon + '\'' +
                ", destLat='" + destLat + '\'' +
                ", destLon='" + destLon + '\'' +
                ", routeId='" + routeId + '\'' +
                '}';
    }
}
