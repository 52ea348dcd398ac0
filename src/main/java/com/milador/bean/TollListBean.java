package com.milador.bean;

import com.google.gson.a.a;
import com.google.gson.a.c;

import java.io.Serializable;

public class TollListBean implements Serializable {

    @a
    @c(a = "toll_id")
    private String tollid;

    @a
    @c(a = "toll_name")
    private String tollname;

    @a
    @c(a = "toll_price")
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
