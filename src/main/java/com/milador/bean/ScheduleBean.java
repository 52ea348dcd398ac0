/*
 * Holds a schedule response decoded by Gson. The JSON "detail" array becomes a list of
 * ScheduleArrayBean entries, and each entry carries one scheduled ride's names, addresses,
 * coordinates and times exactly as the server sent them. Gson fills fields by reflection, so it
 * reads the private coordinate fields as readily as the public ones. The getters and setters pass
 * values straight through, with no conversion or checks. The status fields come from ResponseBean.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class ScheduleBean extends ResponseBean {

    /**
     * Null when the response has no "detail" key or sends a JSON null, and an empty list for an
     * empty array, so code that loops over it has to handle null first.
     */
    @SerializedName("detail")
    public ArrayList<ScheduleArrayBean> scheduleList;


    //region class " ScheduleArrayBean "
    public  class ScheduleArrayBean implements Serializable {

        @SerializedName("car_name")
        public String carName;

        /**
         * Coordinates stay as the strings the server sent, not numbers. Callers must parse them,
         * for example with Double.parseDouble, and handle null or malformed text themselves.
         */
        @SerializedName("dest_lat")
        private String destLat;

        @SerializedName("dest_lon")
        private String destLong;

        @SerializedName("destination_address")
        public String destinationAddress;

        @SerializedName("pick_lat")
        private String picLat;

        @SerializedName("pick_lon")
        private String picLong;

        @SerializedName("pickup_address")
        public String pickupAddress;

        @SerializedName("pickup_time")
        public String pickupTime;

        @SerializedName("request_id")
        public String requestId;

        @SerializedName("rider_name")
        public String riderName;

        @SerializedName("time")
        public String time;

        /**
         * A boxed Long, so it stays null when the key is missing. Unboxing it into a primitive
         * long then throws NullPointerException.
         */
        @SerializedName("timestamp")
        public Long timeStamp;

        @SerializedName("userid")
        public String userId;

        public String getCarName() {
            return carName;
        }

        public String getDestLat() {
            return destLat;
        }

        public String getDestLong() {
            return destLong;
        }

        public String getDestinationAddress() {
            return destinationAddress;
        }

        public String getPicLat() {
            return picLat;
        }

        public String getPicLong() {
            return picLong;
        }

        public String getPickupAddress() {
            return pickupAddress;
        }

        public String getPickupTime() {
            return pickupTime;
        }

        public String getRequestId() {
            return requestId;
        }

        public String getRiderName() {
            return riderName;
        }

        public String getTime() {
            return time;
        }

        public Long getTimeStamp() {
            return timeStamp;
        }

        public String getUserId() {
            return userId;
        }

        public void setCarName(String carName) {
            this.carName = carName;
        }

        public void setDestLat(String destLat) {
            this.destLat = destLat;
        }

        public void setDestLong(String destLong) {
            this.destLong = destLong;
        }

        public void setDestinationAddress(String destinationAddress) {
            this.destinationAddress = destinationAddress;
        }

        /**
         * Stores the text unchanged and accepts any string, including null or non-numeric text.
         * Because nothing is parsed here, a bad value only fails later, where it is parsed.
         */
        public void setPicLat(String picLat) {
            this.picLat = picLat;
        }

        public void setPicLong(String picLong) {
            this.picLong = picLong;
        }

        public void setPickupAddress(String pickupAddress) {
            this.pickupAddress = pickupAddress;
        }

        public void setPickupTime(String pickupTime) {
            this.pickupTime = pickupTime;
        }

        public void setRequestId(String requestId) {
            this.requestId = requestId;
        }

        public void setRiderName(String riderName) {
            this.riderName = riderName;
        }

        public void setTime(String time) {
            this.time = time;
        }

        public void setTimeStamp(Long timeStamp) {
            this.timeStamp = timeStamp;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
    //endregion

}
