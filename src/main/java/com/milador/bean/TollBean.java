/*
 * Wraps a toll list response: Gson fills the status and message strings and the TollList array,
 * each entry becoming a TollListBean.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class TollBean implements Serializable {

    @Expose
    @SerializedName("response_status")
    private String responseStatus;

    @Expose
    @SerializedName("message")
    private String message;

    /**
     * Starts as an empty list, so getTollList is non-null when the key is missing; an explicit
     * JSON null or setTollList(null) still makes it null. Key TollList is case-sensitive.
     */
    @Expose
    @SerializedName("TollList")
    private ArrayList<TollListBean> tollList = new ArrayList<>();

    public String getResponseStatus() {
        return responseStatus;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public ArrayList<TollListBean> getTollList() {
        return tollList;
    }

    public void setTollList(ArrayList<TollListBean> tollList) {
        this.tollList = tollList;
    }

}
