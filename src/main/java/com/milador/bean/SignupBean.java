/*
 * Gson model for sign-up and account responses, in which each annotated field takes the JSON key
 * named in its @SerializedName. The app can also fill the same object through its setters. Getters
 * and setters pass values straight through and never convert, default or validate anything, so any
 * key missing from the response leaves its field null. Implementing Serializable lets Java
 * serialization write the object, but at runtime that also needs the referenced list elements and
 * userData to be serializable.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SignupBean implements Serializable {

    @SerializedName("response_status")
    public String responseStatus;

    @SerializedName("message")
    public String message;

    @SerializedName("statecode")
    public String stateCode;

    /**
     * The element type comes from DocumentsBean, and Gson builds one element per array item. The
     * list stays null when the key is missing.
     */
    @SerializedName("display_register_documents")
    private List<DocumentsBean.DocumentData> documentDataList;

    @SerializedName("data")
    public String responseData;

    @SerializedName("pick_date")
    public String responsePickDate;

    @SerializedName("contact_num")
    public String contactNumber;

    /**
     * Holds the "userid" key. The upper-case field name is used as is by the getID and setID pair.
     */
    @SerializedName("userid")
    public String ID;

    @SerializedName("user_organization_key")
    public String organizationKey;

    @SerializedName("country_currency")
    public String countryCurrency;

    @SerializedName("sub_driver_status")
    public String subDriverStatus;

    @SerializedName("driver_parent_id")
    public String driverParentId;

    @SerializedName("mobile")
    public String mobile;

    /**
     * Private, unlike the fields around it, so outside code reaches it only through getPhoneCode
     * and setPhoneCode. Gson still fills it through reflection.
     */
    @SerializedName("phone_code")
    private String phoneCode;

    @SerializedName("email")
    public String emailAddress;

    @SerializedName("securetoken")
    public String securetoken;

    @Expose
    @SerializedName("carpool_id")
    public String carpoolId;

    @SerializedName("request_id")
    public String requestId;

    @Expose
    @SerializedName("user_data")
    private UserData userData;

    /**
     * The JSON key is the capitalised "TripParams", unlike the snake_case keys around it. Gson
     * matches names case-sensitively, so a lower-case "tripparams" key would leave this null.
     */
    @SerializedName("TripParams")
    private List<TripParameterBean> tripParameterList;

    public String fullName;

    public String phoneNumber;

    public String password;

    public String getCarpoolId() {
        return carpoolId;
    }

    public String getContactNumber() {
        return contactNumber;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    /**
     * Returns the stored list reference itself, not a copy, so any change a caller makes to the
     * list shows up in this bean.
     */
    public List<DocumentsBean.DocumentData> getDocumentDataList() {
        return documentDataList;
    }

    public String getDriverParentId() {
        return driverParentId;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getFullName() {
        return fullName;
    }

    public String getID() {
        return ID;
    }

    public String getMessage() {
        return message;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOrganizationKey() {
        return organizationKey;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getResponseData() {
        return responseData;
    }

    public String getResponsePickDate() {
        return responsePickDate;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getSecuretoken() {
        return securetoken;
    }

    public String getStateCode() {
        return stateCode;
    }

    public String getSubDriverStatus() {
        return subDriverStatus;
    }

    public List<TripParameterBean> getTripParameterList() {
        return tripParameterList;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setCarpoolId(String carpoolId) {
        this.carpoolId = carpoolId;
    }

    public void setContactNumber(String contactNumber) {
        this.contactNumber = contactNumber;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    public void setDocumentDataList(List<DocumentsBean.DocumentData> documentDataList) {
        this.documentDataList = documentDataList;
    }

    public void setDriverParentId(String driverParentId) {
        this.driverParentId = driverParentId;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setOrganizationKey(String organizationKey) {
        this.organizationKey = organizationKey;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhoneCode(String phoneCode) {
        this.phoneCode = phoneCode;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setResponseData(String responseData) {
        this.responseData = responseData;
    }

    public void setResponsePickDate(String responsePickDate) {
        this.responsePickDate = responsePickDate;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setSecuretoken(String securetoken) {
        this.securetoken = securetoken;
    }

    public void setStateCode(String stateCode) {
        this.stateCode = stateCode;
    }

    public void setSubDriverStatus(String subDriverStatus) {
        this.subDriverStatus = subDriverStatus;
    }

    public void setTripParameterList(List<TripParameterBean> tripParameterList) {
        this.tripParameterList = tripParameterList;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    @Override
    public String toString() {
        // Concatenates every field, with userData and tripParameterList placed last rather than in
        // declaration order. String values are wrapped in quotes, so a null prints as 'null' and
        // looks the same as the literal text "null". Lists and userData use their own toString.
        // For example, a bean with only message "ok" set begins "SignupBean{responseStatus='null',
        // message='ok', stateCode='null'".
        return "SignupBean{" +
                "responseStatus='" + responseStatus + '\'' +
                ", message='" + message + '\'' +
                ", stateCode='" + stateCode + '\'' +
                ", documentDataList=" + documentDataList +
                ", responseData='" + responseData + '\'' +
                ", responsePickDate='" + responsePickDate + '\'' +
                ", contactNumber='" + contactNumber + '\'' +
                ", ID='" + ID + '\'' +
                ", organizationKey='" + organizationKey + '\'' +
                ", countryCurrency='" + countryCurrency + '\'' +
                ", subDriverStatus='" + subDriverStatus + '\'' +
                ", driverParentId='" + driverParentId + '\'' +
                ", mobile='" + mobile + '\'' +
                ", phoneCode='" + phoneCode + '\'' +
                ", emailAddress='" + emailAddress + '\'' +
                ", securetoken='" + securetoken + '\'' +
                ", carpoolId='" + carpoolId + '\'' +
                ", requestId='" + requestId + '\'' +
                ", fullName='" + fullName + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", password='" + password + '\'' +
                ", userData=" + userData +
                ", tripParameterList=" + tripParameterList +
                '}';
    }
}
