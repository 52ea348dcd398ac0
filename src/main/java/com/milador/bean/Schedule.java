/*
 * Describes one scheduled ride request: pickup and destination coordinates, place ids and
 * addresses, pickup date and time, car, fare and rate, rider details, request status and threshold
 * values. Gson fills it from JSON, and it can be flattened into an Android Parcel. writeToParcel
 * and the protected Parcel constructor are a pair that must stay in step: 27 strings are written
 * and read in the same fixed order, followed by one byte for isDisabled. CREATOR is the hook
 * Android uses to rebuild instances from a parcel and to allocate typed arrays of them.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class Schedule implements Parcelable {
    /**
     * Android looks up this public static final field by the name CREATOR when unparcelling. It is
     * declared with the raw Creator type, so createFromParcel and newArray return Object and
     * delegate to the typed helpers parseParcel and newScheduleArray.
     */
    public static final Creator<Schedule> CREATOR = new Creator() {
        public Schedule parseParcel(Parcel source) {
            return new Schedule(source);
        }

        public Schedule[] newScheduleArray(int size) {
            return new Schedule[size];
        }

        // Called with a parcel positioned at the start of this object's data. The protected
        // constructor then reads exactly the values that writeToParcel produced.
        public Object createFromParcel(Parcel source) {
            return parseParcel(source);
        }

        // Allocates a Schedule[] of the requested length whose elements are null until filled; a
        // size of 0 gives an empty array.
        public Object[] newArray(int size) {
            return newScheduleArray(size);
        }
    };
    @SerializedName("car_id")
    private String carId;
    @SerializedName("car_icon")
    private String carIcon;
    @SerializedName("car_type")
    private String carType;
    @SerializedName("country_id")
    private String countryId;
    @SerializedName("dest_lat")
    private String destLat;
    @SerializedName("dest_lon")
    private String destLon;
    @SerializedName("dest_placeid")
    private String destPlaceid;
    @SerializedName("destination_address")
    private String destinationAddress;
    @SerializedName("estimate_fare")
    private String estimateFare;
    private boolean isDisabled;
    @SerializedName("pick_lat")
    private String pickLat;
    @SerializedName("pick_lon")
    private String pickLon;
    @SerializedName("pick_placeid")
    private String pickPlaceid;
    @SerializedName("pickup_address")
    private String pickupAddress;
    /**
     * Pickup date and time arrive as separate strings with no format check here. The GMT trip
     * start and end fields are likewise kept as text.
     */
    @SerializedName("pickup_date")
    private String pickupDate;
    @SerializedName("pickup_time")
    private String pickupTime;
    @SerializedName("preferred_threshold_time")
    private String preferredThresholdTime;
    @SerializedName("rate")
    private String rate;
    @SerializedName("rider_name")
    private String riderName;
    @SerializedName("rider_number")
    private String riderNumber;
    @SerializedName("schedule_request_id")
    private String scheduleRequestId;
    @SerializedName("schedule_request_status")
    private String scheduleRequestStatus;
    /**
     * Threshold date, threshold time, preferred threshold time and after-threshold access are
     * opaque strings to this class, which only stores and parcels them.
     */
    @SerializedName("threshold_date")
    private String thresholdDate;
    @SerializedName("threshold_time")
    private String thresholdTime;
    @SerializedName("after_threshold_access")
    private String afterThresholdAccess;
    @SerializedName("trip_city")
    private String tripCity;
    @SerializedName("trip_end_date_gmt")
    private String tripEndDateGmt;
    @SerializedName("trip_start_date_gmt")
    private String tripStartDateGmt;

    /**
     * Returns 0 because no field is a file descriptor, the only content flag Parcelable defines.
     */
    public int describeContents() {
        return 0;
    }

    public String getAfterThresholdAccess() {
        return this.afterThresholdAccess;
    }

    public String getCarIcon() {
        return this.carIcon;
    }

    public String getCarId() {
        return this.carId;
    }

    public String getCarType() {
        return this.carType;
    }

    public String getCountryId() {
        return this.countryId;
    }

    public String getDestLat() {
        return this.destLat;
    }

    public String getDestLon() {
        return this.destLon;
    }

    public String getDestPlaceid() {
        return this.destPlaceid;
    }

    public String getDestinationAddress() {
        return this.destinationAddress;
    }

    public String getEstimateFare() {
        return this.estimateFare;
    }

    public String getPickLat() {
        return this.pickLat;
    }

    public String getPickLon() {
        return this.pickLon;
    }

    public String getPickPlaceid() {
        return this.pickPlaceid;
    }

    public String getPickupAddress() {
        return this.pickupAddress;
    }

    public String getPickupDate() {
        return this.pickupDate;
    }

    public String getPickupTime() {
        return this.pickupTime;
    }

    public String getPreferredThresholdTime() {
        return this.preferredThresholdTime;
    }

    public String getRate() {
        return this.rate;
    }

    public String getRiderName() {
        return this.riderName;
    }

    public String getRiderNumber() {
        return this.riderNumber;
    }

    public String getScheduleRequestId() {
        return this.scheduleRequestId;
    }

    public String getScheduleRequestStatus() {
        return this.scheduleRequestStatus;
    }

    public String getThresholdDate() {
        return this.thresholdDate;
    }

    public String getThresholdTime() {
        return this.thresholdTime;
    }

    public String getTripCity() {
        return this.tripCity;
    }

    public String getTripEndDateGmt() {
        return this.tripEndDateGmt;
    }

    public String getTripStartDateGmt() {
        return this.tripStartDateGmt;
    }

    /**
     * The accessor for isDisabled is itself named isDisabled, with setDisabled as its setter; Java
     * allows a method and a field to share a name.
     */
    public boolean isDisabled() {
        return this.isDisabled;
    }

    public void setAfterThresholdAccess(String afterThresholdAccess) {
        this.afterThresholdAccess = afterThresholdAccess;
    }

    public void setCarIcon(String carIcon) {
        this.carIcon = carIcon;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public void setDestLat(String destLat) {
        this.destLat = destLat;
    }

    public void setDestLon(String destLon) {
        this.destLon = destLon;
    }

    public void setDestPlaceid(String destPlaceid) {
        this.destPlaceid = destPlaceid;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setDisabled(boolean disabled) {
        this.isDisabled = disabled;
    }

    public void setEstimateFare(String estimateFare) {
        this.estimateFare = estimateFare;
    }

    public void setPickLat(String pickLat) {
        this.pickLat = pickLat;
    }

    public void setPickLon(String pickLon) {
        this.pickLon = pickLon;
    }

    public void setPickPlaceid(String pickPlaceid) {
        this.pickPlaceid = pickPlaceid;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    public void setPreferredThresholdTime(String preferredThresholdTime) {
        this.preferredThresholdTime = preferredThresholdTime;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    public void setRiderNumber(String riderNumber) {
        this.riderNumber = riderNumber;
    }

    public void setScheduleRequestId(String scheduleRequestId) {
        this.scheduleRequestId = scheduleRequestId;
    }

    public void setScheduleRequestStatus(String scheduleRequestStatus) {
        this.scheduleRequestStatus = scheduleRequestStatus;
    }

    public void setThresholdDate(String thresholdDate) {
        this.thresholdDate = thresholdDate;
    }

    public void setThresholdTime(String thresholdTime) {
        this.thresholdTime = thresholdTime;
    }

    public void setTripCity(String tripCity) {
        this.tripCity = tripCity;
    }

    public void setTripEndDateGmt(String tripEndDateGmt) {
        this.tripEndDateGmt = tripEndDateGmt;
    }

    public void setTripStartDateGmt(String tripStartDateGmt) {
        this.tripStartDateGmt = tripStartDateGmt;
    }

    /**
     * The order of these writes is the parcel layout. A new field must be written here and read at
     * the same position in Schedule(Parcel), or every later value shifts onto the wrong field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        // writeString accepts null, so any field Gson left unset round-trips as null.
        dest.writeString(this.carId);
        dest.writeString(this.pickLat);
        dest.writeString(this.pickLon);
        dest.writeString(this.pickPlaceid);
        dest.writeString(this.destLat);
        dest.writeString(this.destLon);
        dest.writeString(this.destPlaceid);
        dest.writeString(this.countryId);
        dest.writeString(this.tripCity);
        dest.writeString(this.pickupDate);
        dest.writeString(this.scheduleRequestId);
        dest.writeString(this.pickupAddress);
        dest.writeString(this.destinationAddress);
        dest.writeString(this.pickupTime);
        dest.writeString(this.carType);
        dest.writeString(this.carIcon);
        dest.writeString(this.estimateFare);
        dest.writeString(this.rate);
        dest.writeString(this.tripStartDateGmt);
        dest.writeString(this.tripEndDateGmt);
        dest.writeString(this.riderName);
        dest.writeString(this.riderNumber);
        dest.writeString(this.scheduleRequestStatus);
        dest.writeString(this.preferredThresholdTime);
        dest.writeString(this.thresholdDate);
        dest.writeString(this.thresholdTime);
        dest.writeString(this.afterThresholdAccess);
        // The boolean is encoded as one byte, 1 for true and 0 for false. It must stay last
        // because the constructor reads it after the 27th string.
        dest.writeByte((byte) (this.isDisabled ? 1 : 0));
    }

    /**
     * The only declared constructor, so Java supplies no no-argument one. It rebuilds an instance
     * by reading the parcel in exactly the order writeToParcel wrote it.
     */
    protected Schedule(Parcel in) {
        // Worked case: if the pickLat read were removed, pickLat would receive the pickLon value
        // and pickLon the pickPlaceid value. The shift would carry on to the end, with the final
        // readByte reading from where the last string sits.
        this.carId = in.readString();
        this.pickLat = in.readString();
        this.pickLon = in.readString();
        this.pickPlaceid = in.readString();
        this.destLat = in.readString();
        this.destLon = in.readString();
        this.destPlaceid = in.readString();
        this.countryId = in.readString();
        this.tripCity = in.readString();
        this.pickupDate = in.readString();
        this.scheduleRequestId = in.readString();
        this.pickupAddress = in.readString();
        this.destinationAddress = in.readString();
        this.pickupTime = in.readString();
        this.carType = in.readString();
        this.carIcon = in.readString();
        this.estimateFare = in.readString();
        this.rate = in.readString();
        this.tripStartDateGmt = in.readString();
        this.tripEndDateGmt = in.readString();
        this.riderName = in.readString();
        this.riderNumber = in.readString();
        this.scheduleRequestStatus = in.readString();
        this.preferredThresholdTime = in.readString();
        this.thresholdDate = in.readString();
        this.thresholdTime = in.readString();
        this.afterThresholdAccess = in.readString();
        // Any nonzero byte reads as true. writeToParcel writes only 1 or 0, so the value
        // round-trips exactly.
        this.isDisabled = in.readByte() != (byte) 0;
    }
}
