/*
 * Gson target for a trip-schedule response that holds a status string, a time-format string and a
 * list of Schedule entries. It does not extend ResponseBean, so it declares its own
 * response_status mapping.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ScheduleTripBean {

    @SerializedName("response_status")
    private String responseStatus;

    /**
     * Null when the "schedule" key is missing from the JSON.
     */
    @SerializedName("schedule")
    private List<Schedule> schedule;

    @SerializedName("time_format")
    private String timeFormat;

    public String getResponseStatus() {
        return responseStatus;
    }

    public List<Schedule> getSchedule() {
        return schedule;
    }

    public String getTimeFormat() {
        return timeFormat;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setSchedule(List<Schedule> schedule) {
        this.schedule = schedule;
    }

    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }
}
