package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The "Gettolllist" answer read as the tolls the driver can pick on ending a trip; TollBean reads
 * the same answer as TollListBean rows.
 */
public class TollData {

    @SerializedName("response_status")
    private String responseStatus;

    @SerializedName("TollList")
    private List<Toll> tollList;

    public String getResponseStatus() {
        return responseStatus;
    }

    public List<Toll> getTollList() {
        return tollList;
    }
}
