/*
 * Describes one month of online-hours data: a month-year label, online and trip hour strings and a
 * list of Week entries, filled by Gson through the SerializedName keys. It implements Parcelable
 * so it can be passed between Android components. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order, or values land in the wrong fields when read back.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Month implements Parcelable {
    @SerializedName("month_year")
    private String monthYear;
    @SerializedName("online_hrs")
    private String onlineHrs;
    @SerializedName("trip_hrs")
    private String tripHrs;
    @SerializedName("week")
    private List<Week> week;


    /**
     * Reads fields in exactly the order writeToParcel writes them: three strings, then the typed
     * Week list. Adding a field means changing both methods at the same position.
     */
    protected Month(Parcel in) {
        monthYear = in.readString();
        onlineHrs = in.readString();
        tripHrs = in.readString();
        // Builds the list with Week.CREATOR, so Week must itself be Parcelable; a null list
        // written by writeTypedList comes back as null.
        week = in.createTypedArrayList(Week.CREATOR);
    }

    /**
     * Android looks up this public static field by the name CREATOR to rebuild Month objects from
     * a Parcel.
     */
    public static final Creator<Month> CREATOR = new Creator<Month>() {
        @Override
        public Month createFromParcel(Parcel in) {
            return new Month(in);
        }

        @Override
        public Month[] newArray(int size) {
            return new Month[size];
        }
    };

    public String getMonthYear() {
        return monthYear;
    }

    public String getOnlineHrs() {
        return onlineHrs;
    }

    public String getTripHrs() {
        return tripHrs;
    }

    public List<Week> getWeek() {
        return week;
    }

    public void setMonthYear(String monthYear) {
        this.monthYear = monthYear;
    }

    public void setOnlineHrs(String onlineHrs) {
        this.onlineHrs = onlineHrs;
    }

    public void setTripHrs(String tripHrs) {
        this.tripHrs = tripHrs;
    }

    public void setWeek(List<Week> week) {
        this.week = week;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(monthYear);
        dest.writeString(onlineHrs);
        dest.writeString(tripHrs);
        dest.writeTypedList(week);
    }
}
