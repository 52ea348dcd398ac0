/*
 * Holds one date's online hours and trip hours as strings that Gson reads from "date",
 * "day_online_hrs" and "day_trip_hrs", and can be passed between Android components as a
 * Parcelable. The values are kept as the text received; nothing here parses them as numbers or
 * dates.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Days implements Parcelable{


    @SerializedName(value = "date")
    private String date;
    @SerializedName(value = "day_online_hrs")
    private String dayOnlineHrs;
    @SerializedName(value = "day_trip_hrs")
    private String dayTripHrs;

    public Days(){}

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDayOnlineHrs() {
        return dayOnlineHrs;
    }

    public void setDayOnlineHrs(String dayOnlineHrs) {
        this.dayOnlineHrs = dayOnlineHrs;
    }

    public String getDayTripHrs() {
        return dayTripHrs;
    }

    public void setDayTripHrs(String dayTripHrs) {
        this.dayTripHrs = dayTripHrs;
    }

    /**
     * Reads date, dayOnlineHrs and dayTripHrs in the same order writeToParcel writes them;
     * reordering either side swaps the values after a round trip.
     */
    protected Days(Parcel in) {
        date = in.readString();
        dayOnlineHrs = in.readString();
        dayTripHrs = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

        dest.writeString(date);
        dest.writeString(dayOnlineHrs);
        dest.writeString(dayTripHrs);
    }

    public static final Parcelable.Creator<Days> CREATOR = new Parcelable.Creator<Days>() {
        @Override
        public Days createFromParcel(Parcel in) {
            return new Days(in);
        }

        @Override
        public Days[] newArray(int size) {
            return new Days[size];
        }
    };
}
