/*
 * Holds a country's name, code and calling code as strings. Each field starts as an empty string
 * rather than null, so a getter returns "" until its setter runs, though a setter can still store
 * null.
 */
package com.milador.bean;

public class CountryListPojo {
    private String country_name="";
    private String country_code="";
    private String country_calling="";

    public String getCountry_calling() {
        return country_calling;
    }

    public String getCountry_code() {
        return country_code;
    }

    public String getCountry_name() {
        return country_name;
    }

    public void setCountry_calling(String country_calling) {
        this.country_calling = country_calling;
    }

    public void setCountry_code(String country_code) {
        this.country_code = country_code;
    }

    public void setCountry_name(String country_name) {
        this.country_name = country_name;
    }
}
