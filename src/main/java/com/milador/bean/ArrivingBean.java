/*
 * Holds one ride's details as Gson parses them from a JSON response: the pickup and destination
 * addresses, the rider's name and mobile number, two place identifiers, and each end's coordinates
 * in a nested object. Each field is bound to its JSON key through @SerializedName, so renaming a
 * Java field keeps the mapping, but changing an annotation string breaks it. The coordinates
 * arrive as the nested objects pickup_latlong and destination_latlong, each holding lat and lon
 * strings, and are reached through getPickup() and getDropoff(). A key missing from the JSON
 * leaves its field null.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class ArrivingBean extends ResponseBean {

    @SerializedName("pickup_address")
    private String pickupAddress;
    @SerializedName("destination_address")
    private String destinationAddress;
    @SerializedName("mobile")
    private String mobile;
    @SerializedName("rider_name")
    private String riderName;
    @SerializedName("pickup_latlong")
    private Pickup pickup;
    @SerializedName("destination_latlong")
    private Dropoff dropoff;
    @SerializedName("pick_placeid")
    private String pickupPlaceId;
    @SerializedName("dest_placeid")
    private String dropoffPlaceId;

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public Dropoff getDropoff() {
        return dropoff;
    }

    public String getDropoffPlaceId() {
        return dropoffPlaceId;
    }

    public String getMobile() {
        return mobile;
    }

    public Pickup getPickup() {
        return pickup;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getPickupPlaceId() {
        return pickupPlaceId;
    }

    public String getRiderName() {
        return riderName;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDropoff(Dropoff dropoff) {
        this.dropoff = dropoff;
    }

    public void setDropoffPlaceId(String dropoffPlaceId) {
        this.dropoffPlaceId = dropoffPlaceId;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPickup(Pickup pickup) {
        this.pickup = pickup;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setPickupPlaceId(String pickupPlaceId) {
        this.pickupPlaceId = pickupPlaceId;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    /**
     * This is a non-static inner class, so creating one in code needs an enclosing bean, as in
     * bean.new Pickup(). Latitude and longitude stay strings exactly as sent.
     */
    public class Pickup {
        @SerializedName("lat")
        private String pickupLatitude;
        @SerializedName("lon")
        private String pickupLongitude;

        public String getPickupLatitude() {
            return pickupLatitude;
        }

        public String getPickupLongitude() {
            return pickupLongitude;
        }

        public void setPickupLatitude(String pickupLatitude) {
            this.pickupLatitude = pickupLatitude;
        }

        public void setPickupLongitude(String pickupLongitude) {
            this.pickupLongitude = pickupLongitude;
        }

        @Override
        public String toString() {
            return "Pickup{" +
                    "pickupLatitude='" + pickupLatitude + '\'' +
                    ", pickupLongitude='" + pickupLongitude + '\'' +
                    '}';
        }
    }

    /**
     * Uses the same lat and lon keys as Pickup but is read from destination_latlong. Building one
     * with new needs an enclosing bean.
     */
    public class Dropoff {
        @SerializedName("lat")
        private String dropoffLatitude;
        @SerializedName("lon")
        private String dropoffLongitude;

        public String getDropoffLatitude() {
            return dropoffLatitude;
        }

        public String getDropoffLongitude() {
            return dropoffLongitude;
        }

        public void setDropoffLatitude(String dropoffLatitude) {
            this.dropoffLatitude = dropoffLatitude;
        }

        public void setDropoffLongitude(String dropoffLongitude) {
            this.dropoffLongitude = dropoffLongitude;
        }

        @Override
        public String toString() {
            return "Dropoff{" +
                    "dropoffLatitude='" + dropoffLatitude + '\'' +
                    ", dropoffLongitude='" + dropoffLongitude + '\'' +
                    '}';
        }
    }

    /**
     * The nested pickup and dropoff print through their own toString, and a null one appears as
     * pickup=null through string concatenation. Fields inherited from ResponseBean are not
     * included, because super.toString() is not called.
     */
    @Override
    public String toString() {
        return "ArrivingBean{" +
                "pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", mobile='" + mobile + '\'' +
                ", riderName='" + riderName + '\'' +
                ", pickup=" + pickup +
                ", dropoff=" + dropoff +
                ", pickupPlaceId='" + pickupPlaceId + '\'' +
                ", dropoffPlaceId='" + dropoffPlaceId + '\'' +
                '}';
    }
}
