/*
 * Holds one fare line that Gson reads from "label", "description" and "rate", and is Serializable
 * so it can be passed as a whole.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Fare implements Serializable {

    @SerializedName(value = "description")
    private String description;

    @SerializedName(value = "label")
    private String label;

    /**
     * rate stays the string received, so callers parse it before computing with it.
     */
    @SerializedName(value = "rate")
    private String rate;
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getRate() {
        return rate;
    }

    public void setRate(String rate) {
        this.rate = rate;
    }

}
