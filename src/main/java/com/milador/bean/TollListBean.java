/*
 * Holds one toll from the TollList array: Gson fills its id, name and price as strings, and
 * counter is extra string state set through its setter.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TollListBean implements Serializable {

    @Expose
    @SerializedName("toll_id")
    private String tollid;

    @Expose
    @SerializedName("toll_name")
    private String tollname;

    @Expose
    @SerializedName("toll_price")
    private String tollprice;

    private String counter;

    public String getCounter() {
        return counter;
    }

    public void setCounter(String counter) {
        this.counter = counter;
    }

    public String getTollid() {
        return tollid;
    }

    public void setTollid(String tollid) {
        this.tollid = tollid;
    }

    public String getTollname() {
        return tollname;
    }

    public void setTollname(String tollname) {
        this.tollname = tollname;
    }

    public String getTollprice() {
        return tollprice;
    }

    public void setTollprice(String tollprice) {
        this.tollprice = tollprice;
    }
}
