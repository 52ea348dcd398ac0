/*
 * Holds one week of driver activity read from JSON through Gson (week number, start and end dates,
 * online and trip hours, and a list of Days) and lets it travel between Android components as a
 * Parcelable. The parcel constructor reads values in exactly the order writeToParcel writes them,
 * five strings then the typed Days list, so both must change together.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Week implements Parcelable {
    /**
     * Required by the Parcelable contract; the platform uses it to rebuild a Week from a parcel
     * and to allocate arrays of them.
     */
    public static final Creator<Week> CREATOR = new Creator<Week>() {
        @Override
        public Week createFromParcel(Parcel in) {
            return new Week(in);
        }

        @Override
        public Week[] newArray(int size) {
            return new Week[size];
        }
    };

    @SerializedName("week_number")
    private String weekNumber;

    @SerializedName("week_start_date")
    private String weekStartDate;

    @SerializedName("week_end_date")
    private String weekEndDate;

    /**
     * Hours arrive as Strings; parse them before summing.
     */
    @SerializedName("week_online_hrs")
    private String weekOnlineHrs;

    @SerializedName("week_trip_hrs")
    private String weekTripHrs;

    @SerializedName("days")
    private List<Days> days;

    /**
     * Reads in write order; swapping the first two reads, for example, would put the start date
     * into weekNumber and shift nothing back.
     */
    protected Week(Parcel in) {
        weekNumber = in.readString();
        weekStartDate = in.readString();
        weekEndDate = in.readString();
        weekOnlineHrs = in.readString();
        weekTripHrs = in.readString();
        // Rebuilds the list with Days.CREATOR, pairing with writeTypedList below; a null list
        // written there comes back null.
        days = in.createTypedArrayList(Days.CREATOR);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    public List<Days> getDays() {
        return days;
    }

    public String getWeekEndDate() {
        return weekEndDate;
    }

    public String getWeekNumber() {
        return weekNumber;
    }

    public String getWeekOnlineHrs() {
        return weekOnlineHrs;
    }

    public String getWeekStartDate() {
        return weekStartDate;
    }

    public String getWeekTripHrs() {
        return weekTripHrs;
    }

    public void setDays(List<Days> days) {
        this.days = days;
    }

    public void setWeekEndDate(String weekEndDate) {
        this.weekEndDate = weekEndDate;
    }

    public void setWeekNumber(String weekNumber) {
        this.weekNumber = weekNumber;
    }

    public void setWeekOnlineHrs(String weekOnlineHrs) {
        this.weekOnlineHrs = weekOnlineHrs;
    }

    public void setWeekStartDate(String weekStartDate) {
        this.weekStartDate = weekStartDate;
    }

    public void setWeekTripHrs(String weekTripHrs) {
        this.weekTripHrs = weekTripHrs;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(weekNumber);
        parcel.writeString(weekStartDate);
        parcel.writeString(weekEndDate);
        parcel.writeString(weekOnlineHrs);
        parcel.writeString(weekTripHrs);
        // Writes each Days through its own writeToParcel, so Days must stay Parcelable.
        parcel.writeTypedList(days);
    }
}
