/*
 * Stores one entry of the tax_data array decoded by Gson: a label, a rate and the charge after
 * tax, all kept as strings that callers parse.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TaxDataBean implements Serializable {

    @SerializedName("after_tax_charge")
    private String aftertaxcharge;

    @SerializedName("label")
    private String label;

    /**
     * Rate text as received; no percent or decimal form is assumed here.
     */
    @SerializedName("rate")
    private String rate;

    public String getAftertaxcharge() {
        return aftertaxcharge;
    }

    public void setAftertaxcharge(String aftertaxcharge) {
        this.aftertaxcharge = aftertaxcharge;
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
