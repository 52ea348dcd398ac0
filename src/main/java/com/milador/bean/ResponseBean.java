/*
 * Holds the common fields of a JSON server reply as plain strings. Gson fills each field from the
 * key in its @SerializedName annotation rather than from the Java field name. The fields are
 * public and are also reachable through matching getters and setters. RevenueBean and ReviewBean
 * extend it, so their replies carry the same envelope fields.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ResponseBean implements Serializable {
    /**
     * The JSON key is contact_num, so the Java field can be renamed freely, but changing this
     * string breaks the mapping.
     */
    @SerializedName("contact_num")
    public String contactNumber;
    @SerializedName("message")
    public String message;
    @SerializedName("data")
    public String responseData;
    @SerializedName("pick_date")
    public String responsePickDate;
    @SerializedName("response_status")
    public String responseStatus;
    @SerializedName("statecode")
    public String stateCode;
    @SerializedName("time_format")
    public String timeformat;

    public String getContactNumber() {
        return this.contactNumber;
    }

    public String getMessage() {
        return this.message;
    }

    public String getResponseData() {
        return this.responseData;
    }

    public String getResponsePickDate() {
        return this.responsePickDate;
    }

    public String getResponseStatus() {
        return this.responseStatus;
    }

    public String getStateCode() {
        return this.stateCode;
    }

    public String getTimeformat() {
        return this.timeformat;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setResponsePickDate(String responsePickDate) {
        this.responsePickDate = responsePickDate;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setTimeformat(String timeformat) {
        this.timeformat = timeformat;
    }

    /**
     * Lists the fields in a different order than they are declared. A field absent from the JSON
     * stays null and prints as the text null.
     */
    public String toString() {
        return "ResponseBean{responseStatus='" + this.responseStatus + '\'' + ", message='" + this.message + '\'' + ", timeformat='" + this.timeformat + '\'' + ", stateCode='" + this.stateCode + '\'' + ", responseData='" + this.responseData + '\'' + ", responsePickDate='" + this.responsePickDate + '\'' + ", contactNumber='" + this.contactNumber + '\'' + '}';
    }
}
