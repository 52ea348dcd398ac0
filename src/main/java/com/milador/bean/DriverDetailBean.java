/*
 * Holds a driver's summary as parsed by Gson: name, rating, trip count, organization, picture and
 * online status. The driver and organization names come back in upper case from their getters.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class DriverDetailBean extends ResponseBean {
    /**
     * profilepic is public, unlike the other fields, so it can be read or written without its
     * accessor.
     */
    @SerializedName(value = "profilepic")
    public String profilepic;
    @SerializedName(value = "driver_name")
    private String driverName;
    @SerializedName(value = "ratting")
    private float driverRatting;
    @SerializedName(value = "total_trip")
    private int totalTrip;
    @SerializedName(value = "organization_name")
    private String organizationName;
    @SerializedName(value = "ofline_online_status")
    private String offlineOnlineStatus;

    /**
     * Upper-cases on every read because Gson fills fields directly by reflection and skips
     * setDriverName, so a parsed "john doe" reaches the field unchanged and is returned as "JOHN
     * DOE". A null driverName throws NullPointerException here. toUpperCase() with no argument
     * uses the device's default locale.
     */
    public String getDriverName() {
        return driverName.toUpperCase();
    }

    /**
     * Also upper-cases on write, so a null argument throws NullPointerException.
     */
    public void setDriverName(String driverName) {
        this.driverName =driverName.toUpperCase();
    }

    public float getDriverRatting() {
        return driverRatting;
    }

    public void setDriverRatting(float driverRatting) {
        this.driverRatting = driverRatting;
    }

    public int getTotalTrip() {
        return totalTrip;
    }

    public void setTotalTrip(int totalTrip) {
        this.totalTrip = totalTrip;
    }

    public String getOrganizationName() {
        return organizationName.toUpperCase();
    }

    /**
     * Stores the name as given; only getOrganizationName upper-cases it, and a stored null throws
     * there.
     */
    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public String getOfflineOnlineStatus() {
        return offlineOnlineStatus;
    }

    public void setOfflineOnlineStatus(String offlineOnlineStatus) {
        this.offlineOnlineStatus = offlineOnlineStatus;
    }

    @Override
    public String toString() {
        return "DriverDetailBean{" +
                super.toString()+
                ", profilepic='" + profilepic + '\'' +
                ", driverName='" + driverName + '\'' +
                ", driverRatting=" + driverRatting +
                ", totalTrip=" + totalTrip +
                ", organizationName='" + organizationName + '\'' +
                ", offlineOnlineStatus='" + offlineOnlineStatus + '\'' +
                '}';
    }
}
