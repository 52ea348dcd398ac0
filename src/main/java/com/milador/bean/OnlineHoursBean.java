/*
 * Carries an online-hours report: total online and trip hours as strings, a message and status, a
 * total trip count, and an Onlinedata object. Onlinedata nests a list of Month entries, each with
 * its own Week list. Gson fills the fields through the SerializedName keys. As a Parcelable, it
 * writes and reads only the five scalar fields, in the same order both ways, so the nested month
 * data does not travel through a Parcel.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class OnlineHoursBean implements Parcelable {
    @SerializedName("total_online_hrs")
    private String totalOnlineHrs;

    @SerializedName("total_trip_hrs")
    private String totalTripHrs;

    @SerializedName("message")
    private String message;

    @SerializedName("response_status")
    private String responseStatus;

    @SerializedName("total_trips")
    private int totalTrips;

    /**
     * The key onlineData is camelCase in the JSON, unlike the other keys here, and must match
     * exactly for Gson to fill it.
     */
    @SerializedName("onlineData")
    private Onlinedata onlinedata;


    /**
     * Reads the four strings and then the int in the order writeToParcel writes them. onlinedata
     * is not read, so an instance rebuilt from a Parcel has it null.
     */
    protected OnlineHoursBean(Parcel in) {
        totalOnlineHrs = in.readString();
        totalTripHrs = in.readString();
        message = in.readString();
        responseStatus = in.readString();
        totalTrips = in.readInt();
    }

    /**
     * Android finds this static field by the name CREATOR when unparceling.
     */
    public static final Creator<OnlineHoursBean> CREATOR = new Creator<OnlineHoursBean>() {
        @Override
        public OnlineHoursBean createFromParcel(Parcel in) {
            return new OnlineHoursBean(in);
        }

        @Override
        public OnlineHoursBean[] newArray(int size) {
            return new OnlineHoursBean[size];
        }
    };

    public String getMessage() {
        return message;
    }


    public Onlinedata getOnlinedata() {
        return onlinedata;
    }

    public String getResponseStatus() {
        return responseStatus;
    }


    public String getTotalOnlineHrs() {
        return totalOnlineHrs;
    }

    public String getTotalTripHrs() {
        return totalTripHrs;
    }

    public int getTotalTrips() {
        return totalTrips;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOnlinedata(Onlinedata onlinedata) {
        this.onlinedata = onlinedata;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setTotalOnlineHrs(String totalOnlineHrs) {
        this.totalOnlineHrs = totalOnlineHrs;
    }

    public void setTotalTripHrs(String totalTripHrs) {
        this.totalTripHrs = totalTripHrs;
    }

    public void setTotalTrips(int totalTrips) {
        this.totalTrips = totalTrips;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order here must mirror the Parcel constructor exactly; swapping the first two writes,
     * for example, would make a restored object report its trip hours as online hours.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(totalOnlineHrs);
        dest.writeString(totalTripHrs);
        dest.writeString(message);
        dest.writeString(responseStatus);
        dest.writeInt(totalTrips);
    }

    /**
     * Holds the list read from the month key; it implements neither Parcelable nor Serializable,
     * so it cannot be written to a Parcel as it stands.
     */
    public class Onlinedata {
        @SerializedName("month")
        private List<Month> month;

        public List<Month> getMonth() {
            return month;
        }

        public void setMonth(List<Month> month) {
            this.month = month;
        }
    }
}
