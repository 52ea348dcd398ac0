package com.milador.bean;

/**
 * An emergency contact picked or typed on the SOS screens, before it is sent as {"name","mobile"}.
 */
public class SosContactBean {

    private String name;
    private String number;

    public SosContactBean(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
