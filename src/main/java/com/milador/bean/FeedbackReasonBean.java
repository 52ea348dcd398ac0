/*
 * Holds one feedback reason as an id and a name that Gson reads from "reason_id" and
 * "reason_name", and is Serializable so it can be passed as a whole.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class FeedbackReasonBean implements Serializable{

    /**
     * The id is kept as a string, so any numeric comparison needs the caller to parse it.
     */
    @SerializedName(value = "reason_id")
    private String reasonid;


    @SerializedName(value = "reason_name")
    private String reasonname;

    public String getReasonid() {
        return reasonid;
    }

    public void setReasonid(String reasonid) {
        this.reasonid = reasonid;
    }

    public String getReasonname() {
        return reasonname;
    }

    public void setReasonname(String reasonname) {
        this.reasonname = reasonname;
    }

    @Override
    public String toString() {
        return "FeedbackReasonBean{" +
                "reasonid='" + reasonid + '\'' +
                ", reasonname='" + reasonname + '\'' +
                '}';
    }
}
