/*
 * Decodes a trip's pickup and destination details with Gson: addresses and place ids as strings,
 * and the two latlong objects into the inner LatLng class. toString prints every field and nests
 * each LatLng's own toString, for logging.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class TripDetailBean extends ResponseBean {

    @SerializedName("pickup_address")
    private String pickupAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * Nested pickup_latlong object; null when the key is absent, so callers check it before
     * reading the latitude.
     */
    @SerializedName("pickup_latlong")
    private LatLng pickUpLatLng;

    @SerializedName("destination_latlong")
    private LatLng destinationLatLng;

    /**
     * Place ids come from dest_placeid and pick_placeid; the Java names differ from the keys.
     */
    @SerializedName("dest_placeid")
    private String destinationPlaceId;

    @SerializedName("pick_placeid")
    private String pickPlaceId;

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

    public LatLng getPickUpLatLng() {
        return pickUpLatLng;
    }

    public void setPickUpLatLng(LatLng pickUpLatLng) {
        this.pickUpLatLng = pickUpLatLng;
    }

    public LatLng getDestinationLatLng() {
        return destinationLatLng;
    }

    public void setDestinationLatLng(LatLng destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getDestinationPlaceId() {
        return destinationPlaceId;
    }

    public void setDestinationPlaceId(String destinationPlaceId) {
        this.destinationPlaceId = destinationPlaceId;
    }

    public String getPickPlaceId() {
        return pickPlaceId;
    }

    public void setPickPlaceId(String pickPlaceId) {
        this.pickPlaceId = pickPlaceId;
    }

    @Override
    public String toString() {
        // String fields print in quotes and LatLng values unquoted, e.g.
        // pickUpLatLng=LatLng{latitude='12.9', longitude='77.6'}, destinationLatLng=null when that
        // object is missing.
        return "TripDetailBean{" +
                "pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", pickUpLatLng=" + pickUpLatLng +
                ", destinationLatLng=" + destinationLatLng +
                ", destinationPlaceId='" + destinationPlaceId + '\'' +
                ", pickPlaceId='" + pickPlaceId + '\'' +
                '}';
    }

    /**
     * Non-static inner class holding lat and lon as strings; unlike StateBean's Pickup and Dropoff
     * it does not implement Serializable.
     */
    public class LatLng {

        @SerializedName("lat")
        private String latitude;

        @SerializedName("lon")
        private String longitude;

        public String getLatitude() {
            return latitude;
        }

        public void setLatitude(String latitude) {
            this.latitude = latitude;
        }

        public String getLongitude() {
            return longitude;
        }

        public void setLongitude(String longitude) {
            this.longitude = longitude;
        }

        @Override
        public String toString() {
            // Prints latitude first; an unset value shows as 'null'.
            return "LatLng{" +
                    "latitude='" + latitude + '\'' +
                    ", longitude='" + longitude + '\'' +
                    '}';
        }
    }
}
