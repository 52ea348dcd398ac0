package com.milador.bean;

import com.google.gson.a.c;

import java.io.Serializable;

/**
 * label, rate and aftertaxcharge are all strings, so rate must be parsed before any arithmetic and
 * may be null.
 */
public class TaxDataBean implements Serializable {

    @c(a = "after_tax_charge")
    private String aftertaxcharge;

    @c(a = "label")
    private String label;

    @c(a = "rate")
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
