/*
 * Collects a driver's registration details: name, email, password, mobile number and country code,
 * car type and number, address parts, coordinates, an organization key, a driver id and a list of
 * TripParameterBean entries. Unlike the response beans, it has no SerializedName keys. Values are
 * set one by one through setters and read back through getters, with no validation at any point.
 * Being Serializable lets the whole object, list included, be written as one serialized value.
 */
package com.milador.bean;

import java.io.Serializable;
import java.util.List;

public class RegistrationBean implements Serializable{

    /**
     * Kept separately from driverMobileNumber; nothing in this class joins the two.
     */
    private String driverCountryCode;
    private String driverName;
    private String driverEmail;
    /**
     * Stored as plain text in this object, like every other field.
     */
    private String driverPassword;
    private String driverMobileNumber;
    private String carTypeId;
    private String carNumber;
    private String driverAddress;
    private String driverCity;
    private String driverState;
    private String driverCountry;
    /**
     * Latitude and longitude are strings; nothing here parses them or checks their range.
     */
    private String driverLat;
    private String driverLng;
    /**
     * The organization key and driver id get no default, so each stays null until a caller sets
     * it.
     */
    private String organizationKey;
    private String driverID;
    /**
     * Java serialization writes each TripParameterBean in this list as well, so those elements
     * must be serializable or writing the bean fails with NotSerializableException.
     */
    private List<TripParameterBean> tripParameterList;

    /**
     * Explicit no-argument constructor; every field starts null and is filled later through the
     * setters.
     */
    public RegistrationBean(){
        super();
    }

    public String getCarNumber() {
        return carNumber;
    }

    public String getCarTypeId() {
        return carTypeId;
    }

    public String getDriverAddress() {
        return driverAddress;
    }

    public String getDriverCity() {
        return driverCity;
    }

    public String getDriverCountry() {
        return driverCountry;
    }

    public String getDriverCountryCode() {
        return driverCountryCode;
    }

    public String getDriverEmail() {
        return driverEmail;
    }

    public String getDriverID() {
        return driverID;
    }

    public String getDriverLat() {
        return driverLat;
    }

    public String getDriverLng() {
        return driverLng;
    }

    public String getDriverMobileNumber() {
        return driverMobileNumber;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getDriverPassword() {
        return driverPassword;
    }

    public String getDriverState() {
        return driverState;
    }

    public String getOrganizationKey() {
        return organizationKey;
    }

    public List<TripParameterBean> getTripParameterList() {
        return tripParameterList;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    public void setCarTypeId(String carTypeId) {
        this.carTypeId = carTypeId;
    }

    public void setDriverAddress(String driverAddress) {
        this.driverAddress = driverAddress;
    }

    public void setDriverCity(String driverCity) {
        this.driverCity = driverCity;
    }

    public void setDriverCountry(String driverCountry) {
        this.driverCountry = driverCountry;
    }

    public void setDriverCountryCode(String driverCountryCode) {
        this.driverCountryCode = driverCountryCode;
    }

    public void setDriverEmail(String driverEmail) {
        this.driverEmail = driverEmail;
    }

    public void setDriverID(String driverID) {
        this.driverID = driverID;
    }

    public void setDriverLat(String driverLat) {
        this.driverLat = driverLat;
    }

    public void setDriverLng(String driverLng) {
        this.driverLng = driverLng;
    }

    public void setDriverMobileNumber(String driverMobileNumber) {
        this.driverMobileNumber = driverMobileNumber;
    }

    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    public void setDriverPassword(String driverPassword) {
        this.driverPassword = driverPassword;
    }

    public void setDriverState(String driverState) {
        this.driverState = driverState;
    }

    public void setOrganizationKey(String organizationKey) {
        this.organizationKey = organizationKey;
    }

    public void setTripParameterList(List<TripParameterBean> tripParameterList) {
        this.tripParameterList = tripParameterList;
    }

    @Override
    public String toString() {
        // Lists every field; the order differs from the declaration order, with driverCountryCode
        // placed after driverCountry.
        return "RegistrationBean{" +
                "driverName='" + driverName + '\'' +
                ", driverEmail='" + driverEmail + '\'' +
                ", driverPassword='" + driverPassword + '\'' +
                ", driverMobileNumber='" + driverMobileNumber + '\'' +
                ", carTypeId='" + carTypeId + '\'' +
                ", carNumber='" + carNumber + '\'' +
                ", driverAddress='" + driverAddress + '\'' +
                ", driverCity='" + driverCity + '\'' +
                ", driverState='" + driverState + '\'' +
                ", driverCountry='" + driverCountry + '\'' +
                ", driverCountryCode='" + driverCountryCode + '\'' +
                ", driverLat='" + driverLat + '\'' +
                ", driverLng='" + driverLng + '\'' +
                ", organizationKey='" + organizationKey + '\'' +
                ", driverID='" + driverID + '\'' +
                ", tripParameterList=" + tripParameterList +
                '}';
    }


}
