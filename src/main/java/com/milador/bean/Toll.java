/*
 * Holds one toll: Gson fills its id, name and price from toll_id, toll_name and toll_price as
 * strings, while the total price, checked state and count are set through setters.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class Toll {

    @SerializedName("toll_id")
    private String tollId;

    @SerializedName("toll_name")
    private String tollName;

    @SerializedName("toll_price")
    private String tollPrice;

    /**
     * These three fields carry no annotation, so with Gson's default naming they map to keys
     * totalPrice, isChecked and count, and read 0 or false when absent.
     */
    private double totalPrice;

    private boolean isChecked;

    private int count;

    public String getTollId() {
        return tollId;
    }

    public void setTollId(String tollId) {
        this.tollId = tollId;
    }

    public String getTollName() {
        return tollName;
    }

    public void setTollName(String tollName) {
        this.tollName = tollName;
    }

    public String getTollPrice() {
        return tollPrice;
    }

    public void setTollPrice(String tollPrice) {
        this.tollPrice = tollPrice;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(double totalPrice) {
        this.totalPrice = totalPrice;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
