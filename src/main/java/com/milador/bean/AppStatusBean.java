/*
 * Holds one app-status response as fields tied by @SerializedName to fixed JSON keys, with plain
 * getters and setters and a toString. When Gson parses JSON into it, fields are filled by
 * reflection, so setters play no part and Java field names may change while the annotation values
 * stay. Most flags, ids and some amounts are String, the main amounts Double, and a few counters
 * int, double or boolean, which decides whether an absent key leaves null, 0, 0.0 or false. Nested
 * objects and lists are built as the types named in the declarations.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * Class for App Status
 */

public class AppStatusBean implements Serializable {

    @Expose
    @SerializedName("toll_price")
    /**
     * attribute toll price
     */
    private String tollPrice;

    /**
     * The id stays a String even when the server sends digits, so comparing it with another id
     * needs equals, not ==.
     */
    @Expose
    @SerializedName("request_id")
    /**
     * attribute request ID
     */
    private String requestId;

    @Expose
    @SerializedName("socket_host")
    /**
     * attribute socket host
     */
    private String socketHost;

    /**
     * The port arrives as text; a caller needing a number must parse it, and a non-numeric value
     * fails only at that parse.
     */
    @Expose
    @SerializedName("socket_port")
    /**
     * attribute socket port
     */
    private String socketPort;


    @Expose
    @SerializedName("user_id")
    /**
     * attribute user id
     */
    private String userId;

    @Expose
    @SerializedName("username")

    /**
     * attribute user name
     */
    private String username;

    @Expose
    @SerializedName("user_image")
    /**
     * attribute user image
     */
    private String userImage;

    @SerializedName("banner_url")
    private String bannerUrl;


    /**
     * A flag kept as String rather than boolean, so the server's text is stored as sent and
     * callers compare it as text; an absent key leaves null.
     */
    @Expose
    @SerializedName("is_tax_enable")
    private String istaxenable;


    @Expose
    @SerializedName("car_id")
    private String carId;

    @Expose
    @SerializedName("statecode")
    private String statecode;

    /**
     * Only address text is held for pickup and destination; this class keeps no coordinates for
     * them.
     */
    @Expose
    @SerializedName("pickup_address")
    private String pickupAddress;

    @Expose
    @SerializedName("destination_address")
    private String destinationAddress;

    /**
     * Raw text; this class does no date or time parsing, so any format handling lies with the
     * caller.
     */
    @Expose
    @SerializedName("trip_end_time")
    private String tripEndTime;


    @Expose
    @SerializedName("payment_type")
    private String paymentType;


    @Expose
    @SerializedName("is_promotion")
    private String isPromotion;


    /**
     * The benefit is text while the amounts below are Double, so the two cannot be combined
     * arithmetically without parsing first.
     */
    @Expose
    @SerializedName("promocode_benefit")
    private String promocodeBenefit;

    /**
     * Boxed Double, as are promotion, actualPayment and beforeTax: an absent or JSON-null key
     * leaves null, and unboxing such a getter result into a double throws NullPointerException.
     */
    @Expose
    @SerializedName("sub_total")
    private Double subTotal;

    @Expose
    @SerializedName("promotion")
    private Double promotion;

    @Expose
    @SerializedName("promocode")
    private String promocode;


    @Expose
    @SerializedName("actual_payment")
    private Double actualPayment;


    @Expose
    @SerializedName("before_tax")
    private Double beforeTax;


    @Expose
    @SerializedName("cut_off")
    private String cutoff;


    /**
     * Gson builds the user_data object as UserData; Java serialization of this bean writes it too,
     * so UserData has to be Serializable or writeObject fails with NotSerializableException.
     */
    @Expose
    @SerializedName("user_data")
    private UserData userData;


    @Expose
    @SerializedName("car_number")
    private String carNumber;

    @Expose
    @SerializedName("car_model")
    private String carModel;

    /**
     * Text status, null when the key is missing, so checks on it need equals and a null guard.
     */
    @Expose
    @SerializedName("response_status")
    private String responseStatus;

    @Expose
    @SerializedName("message")
    private String message;

    @SerializedName("is_from_admin")
    private String isFromAdmin;


    /**
     * Primitive int: an absent my_dest_status leaves 0, which reads the same as a sent 0.
     */
    @SerializedName("my_dest_status")
    private int mydeststatus;

    /**
     * Primitive boolean, so a missing key reads as false; the similarly named mydeststatus above
     * is a separate int bound to a different key.
     */
    @SerializedName("mydestinations_status")
    private boolean mydestinationsstatus;

    @SerializedName("hold_time")
    private String holdTime;


    @SerializedName("car_type")
    private String carType;

    @SerializedName("is_applied_minimum_fare")
    private String isappliedMinimumFare;


    /**
     * The accessors use the name timeDuration, so a search for the JSON key driver_time_duration
     * finds only this annotation.
     */
    @SerializedName("driver_time_duration")
    private int timeDuration;


    @SerializedName("allow_feedbacks")
    private String allowfeedbacks;

    @SerializedName("feedback_field_required")
    private String feedbackfieldrequired;


    /**
     * Gson uses the declared element type to build FeedbackReasonBean items; an absent key leaves
     * null rather than an empty list, so loops over getFeedbackreasonsList need a null check.
     */
    @SerializedName("feedback_reasons")
    private List<FeedbackReasonBean> feedbackreasonsList;

    @Expose
    @SerializedName("car_color")
    private String carColor;

    @SerializedName("start_trip_verification")
    private String starttripverification;

    @Expose
    @SerializedName("activate_dest_count")
    private int activatedestcount;

    @SerializedName("distance_measurement")
    private String distanceMeasurement;

    /**
     * The currency is its own text field; none of the amount fields carries a currency.
     */
    @Expose
    @SerializedName("country_currency")
    private String countryCurrency;

    /**
     * Bound to the capitalised key TripParams; Gson matches names exactly, so a key spelled
     * tripparams would leave this null.
     */
    @SerializedName("TripParams")
    private List<TripParameterBean> tripParameterList;

    @SerializedName("show_driver_incentive")
    private String showdriverincentive;

    /**
     * Primitive double, unlike the Double amounts above, so a missing key gives 0.0 instead of
     * null and getPendingDueAmount never needs a null check.
     */
    @SerializedName("pending_due_amount")
    private double pendingDueAmount;

    @SerializedName("paymenttype_unique_id")
    private String paymentTypeUniqueId;

    @SerializedName("car_share_type")
    private String carShareType;

    /**
     * Elements are built as MyDestinationBean; the field is null, not empty, when mydestinations
     * is absent.
     */
    @SerializedName("mydestinations")
    private List<MyDestinationBean> myDestinationList;

    @SerializedName("carpool_data")
    private List<CarPoolData> CarPoolList;

    /**
     * Two separate keys: rideshare_rider is kept as text, while rideshare below is parsed into a
     * list of RideshareBean.
     */
    @SerializedName("rideshare_rider")
    private String rideShareRider;

    @SerializedName("rideshare")
    private List<RideshareBean> rideshareList;

    @SerializedName("is_preferred_scheduled")
    private String isPreferredSchedule;

    @SerializedName("is_display_credit")
    private String isToDisplayCredit;

    /**
     * The credit is kept as text, unlike the numeric due amount; its display flag is the separate
     * is_display_credit string above.
     */
    @SerializedName("credits")
    private String credit;

    @SerializedName("request_type")
    private String requestType;

    /**
     * Returns 0 when driver_time_duration was not in the response.
     */
    public int getTimeDuration() {
        return timeDuration;
    }

    public void setTimeDuration(int timeDuration) {
        this.timeDuration = timeDuration;
    }

    public String getResponseStatus() {
        return responseStatus;
    }

    public String getMessage() {
        return message;
    }

    public String getTollPrice() {
        return tollPrice;
    }

    public String getSocketHost() {
        return socketHost;
    }

    public String getSocketPort() {
        return socketPort;
    }

    /**
     * Returns the stored UserData itself, so changes made through the returned object show up in
     * this bean.
     */
    public UserData getUserData() {
        return userData;
    }

    public String getUsername() {
        return username;
    }

    public String getRequestId() {
        return requestId;
    }

    public String getUserImage() {
        return userImage;
    }

    public String getUserId() {
        return userId;
    }

    public String getBannerUrl() {
        return bannerUrl;
    }

    public String getIstaxenable() {
        return istaxenable;
    }

    public String getCarId() {
        return carId;
    }


    public String getStatecode() {
        return statecode;
    }

    /**
     * Setters only assign, with no checks; Gson writes the fields directly by reflection and does
     * not call them while parsing.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    public void setResponseStatus(String responseStatus) {
        this.responseStatus = responseStatus;
    }

    public void setTollPrice(String tollPrice) {
        this.tollPrice = tollPrice;
    }

    public void setSocketHost(String socketHost) {
        this.socketHost = socketHost;
    }

    public void setSocketPort(String socketPort) {
        this.socketPort = socketPort;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBannerUrl(String bannerUrl) {
        this.bannerUrl = bannerUrl;
    }

    public void setIstaxenable(String istaxenable) {
        this.istaxenable = istaxenable;
    }

    public void setCarId(String carId) {
        this.carId = carId;
    }

    public void setStatecode(String statecode) {
        this.statecode = statecode;
    }

    public String getPickupAddress() {
        return pickupAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    public String getPaymentType() {
        return paymentType;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public String getIsPromotion() {
        return isPromotion;
    }

    public void setIsPromotion(String isPromotion) {
        this.isPromotion = isPromotion;
    }

    public String getPromocodeBenefit() {
        return promocodeBenefit;
    }

    public void setPromocodeBenefit(String promocodeBenefit) {
        this.promocodeBenefit = promocodeBenefit;
    }

    public Double getSubTotal() {
        return subTotal;
    }

    public void setSubTotal(Double subTotal) {
        this.subTotal = subTotal;
    }

    public Double getPromotion() {
        return promotion;
    }

    public void setPromotion(Double promotion) {
        this.promotion = promotion;
    }

    public String getPromocode() {
        return promocode;
    }

    public void setPromocode(String promocode) {
        this.promocode = promocode;
    }


    public Double getActualPayment() {
        return actualPayment;
    }

    public void setActualPayment(Double actualPayment) {
        this.actualPayment = actualPayment;
    }

    public Double getBeforeTax() {
        return beforeTax;
    }

    public void setBeforeTax(Double beforeTax) {
        this.beforeTax = beforeTax;
    }


    public String getCutoff() {
        return cutoff;
    }

    public void setCutoff(String cutoff) {
        this.cutoff = cutoff;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarNumber() {
        return carNumber;
    }

    public void setCarNumber(String carNumber) {
        this.carNumber = carNumber;
    }

    /**
     * Uses the boolean is prefix, unlike the String flags such as getIsPromotion, which return
     * text.
     */
    public boolean isMydestinationsstatus() {
        return mydestinationsstatus;
    }

    public void setMydestinationsstatus(boolean mydestinationsstatus) {
        this.mydestinationsstatus = mydestinationsstatus;
    }

    public int getMydeststatus() {
        return mydeststatus;
    }

    public void setMydeststatus(int mydeststatus) {
        this.mydeststatus = mydeststatus;
    }


    public String getIsFromAdmin() {
        return isFromAdmin;
    }

    public void setIsFromAdmin(String isFromAdmin) {
        this.isFromAdmin = isFromAdmin;
    }


    public String getHoldTime() {
        return holdTime;
    }

    public void setHoldTime(String holdTime) {
        this.holdTime = holdTime;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getDistanceMeasurement() {
        return distanceMeasurement;
    }

    public void setDistanceMeasurement(String distanceMeasurement) {
        this.distanceMeasurement = distanceMeasurement;
    }

    public String getStarttripverification() {
        return starttripverification;
    }

    public void setStarttripverification(String starttripverification) {
        this.starttripverification = starttripverification;
    }


    public String getIsappliedMinimumFare() {
        return isappliedMinimumFare;
    }

    /**
     * The parameter is named appliedMinimumFare, but the value lands in isappliedMinimumFare, the
     * field bound to is_applied_minimum_fare.
     */
    public void setIsappliedMinimumFare(String appliedMinimumFare) {
        this.isappliedMinimumFare = appliedMinimumFare;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }


    /**
     * Returns the held list, not a copy, so adding or removing items through it changes this bean.
     */
    public List<TripParameterBean> getTripParameterList() {
        return tripParameterList;
    }

    public void setTripParameterList(List<TripParameterBean> tripParameterList) {
        this.tripParameterList = tripParameterList;
    }

    public String getAllowfeedbacks() {
        return allowfeedbacks;
    }

    public void setAllowfeedbacks(String allowfeedbacks) {
        this.allowfeedbacks = allowfeedbacks;
    }

    public List<FeedbackReasonBean> getFeedbackreasonsList() {
        return feedbackreasonsList;
    }

    public void setFeedbackreasonsList(List<FeedbackReasonBean> feedbackreasonsList) {
        this.feedbackreasonsList = feedbackreasonsList;
    }

    public String getFeedbackfieldrequired() {
        return feedbackfieldrequired;
    }

    public void setFeedbackfieldrequired(String feedbackfieldrequired) {
        this.feedbackfieldrequired = feedbackfieldrequired;
    }

    public String getShowdriverincentive() {
        return showdriverincentive;
    }

    public void setShowdriverincentive(String showdriverincentive) {
        this.showdriverincentive = showdriverincentive;
    }

    public double getPendingDueAmount() {
        return pendingDueAmount;
    }

    public void setPendingDueAmount(double pendingDueAmount) {
        this.pendingDueAmount = pendingDueAmount;
    }


    public String getCountryCurrency() {
        return countryCurrency;
    }

    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }


    public String getPaymentTypeUniqueId() {
        return paymentTypeUniqueId;
    }

    public void setPaymentTypeUniqueId(String paymentTypeUniqueId) {
        this.paymentTypeUniqueId = paymentTypeUniqueId;
    }

    public int getActivatedestcount() {
        return activatedestcount;
    }

    public void setActivatedestcount(int activatedestcount) {
        this.activatedestcount = activatedestcount;
    }


    public String getCarShareType() {
        return carShareType;
    }

    public void setCarShareType(String carShareType) {
        this.carShareType = carShareType;
    }


    public List<MyDestinationBean> getMyDestinationList() {
        return myDestinationList;
    }

    public void setMyDestinationList(List<MyDestinationBean> myDestinationList) {
        this.myDestinationList = myDestinationList;
    }


    public List<CarPoolData> getCarPoolList() {
        return CarPoolList;
    }

    /**
     * Assigns without this because the field CarPoolList and the parameter carPoolList differ in
     * case.
     */
    public void setCarPoolList(List<CarPoolData> carPoolList) {
        CarPoolList = carPoolList;
    }

    public String getRideShareRider() {
        return rideShareRider;
    }

    public void setRideShareRider(String rideShareRider) {
        this.rideShareRider = rideShareRider;
    }

    public List<RideshareBean> getRideshareList() {
        return rideshareList;
    }

    public void setRideshareList(List<RideshareBean> rideshareList) {
        this.rideshareList = rideshareList;
    }


    public String getIsPreferredSchedule() {
        return isPreferredSchedule;
    }

    public void setIsPreferredSchedule(String isPreferredSchedule) {
        this.isPreferredSchedule = isPreferredSchedule;
    }

    public String getIsToDisplayCredit() {
        return isToDisplayCredit;
    }

    public void setIsToDisplayCredit(String isToDisplayCredit) {
        this.isToDisplayCredit = isToDisplayCredit;
    }


    /**
     * Returns the text as sent, so a caller that wants a number has to parse it.
     */
    public String getCredit() {
        return credit;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    /**
     * Returns null when request_type was not in the response.
     */
    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }


    /**
     * Builds key=value text in an order of its own, not declaration order. String fields are
     * wrapped in single quotes, while numbers, booleans, userData and lists are not, and the lists
     * and userData print through their own toString. A null prints as the word null, so a missing
     * message gives message='null'. A new field shows up only after it is added here.
     */
    @Override
    public String toString() {
        return "AppStatusBean{" +
                "timeDuration=" + timeDuration +
                ", responseStatus='" + responseStatus + '\'' +
                ", message='" + message + '\'' +
                ", socketHost='" + socketHost + '\'' +
                ", socketPort='" + socketPort + '\'' +
                ", userData=" + userData +
                ", username='" + username + '\'' +
                ", requestId='" + requestId + '\'' +
                ", userImage='" + userImage + '\'' +
                ", userId='" + userId + '\'' +
                ", bannerUrl='" + bannerUrl + '\'' +
                ", istaxenable='" + istaxenable + '\'' +
                ", carId='" + carId + '\'' +
                ", statecode='" + statecode + '\'' +
                ", countryCurrency='" + countryCurrency + '\'' +
                ", pickupAddress='" + pickupAddress + '\'' +
                ", destinationAddress='" + destinationAddress + '\'' +
                ", tripEndTime='" + tripEndTime + '\'' +
                ", paymentType='" + paymentType + '\'' +
                ", isPromotion='" + isPromotion + '\'' +
                ", promocodeBenefit='" + promocodeBenefit + '\'' +
                ", subTotal=" + subTotal +
                ", promotion=" + promotion +
                ", promocode='" + promocode + '\'' +
                ", actualPayment=" + actualPayment +
                ", beforeTax=" + beforeTax +
                ", cutoff='" + cutoff + '\'' +
                ", carNumber='" + carNumber + '\'' +
                ", carModel='" + carModel + '\'' +
                ", mydestinationsstatus=" + mydestinationsstatus +
                ", mydeststatus=" + mydeststatus +
                ", activatedestcount=" + activatedestcount +
                ", carColor='" + carColor + '\'' +
                ", tollPrice='" + tollPrice + '\'' +
                ", holdTime='" + holdTime + '\'' +
                ", distanceMeasurement='" + distanceMeasurement + '\'' +
                ", starttripverification='" + starttripverification + '\'' +
                ", isFromAdmin='" + isFromAdmin + '\'' +
                ", isappliedMinimumFare='" + isappliedMinimumFare + '\'' +
                ", carType='" + carType + '\'' +
                ", tripParameterList=" + tripParameterList +
                ", allowfeedbacks='" + allowfeedbacks + '\'' +
                ", feedbackfieldrequired='" + feedbackfieldrequired + '\'' +
                ", showdriverincentive='" + showdriverincentive + '\'' +
                ", feedbackreasonsList=" + feedbackreasonsList +
                ", pendingDueAmount=" + pendingDueAmount +
                ", carShareType='" + carShareType + '\'' +
                ", myDestinationList=" + myDestinationList +
                ", CarPoolList=" + CarPoolList +
                ", rideShareRider='" + rideShareRider + '\'' +
                ", rideshareList=" + rideshareList +
                ", isPreferredSchedule='" + isPreferredSchedule + '\'' +
                ", isToDisplayCredit='" + isToDisplayCredit + '\'' +
                ", credit='" + credit + '\'' +
                ", requestType='" + requestType + '\'' +
                '}';
    }
}
