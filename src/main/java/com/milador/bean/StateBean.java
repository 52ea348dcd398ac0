/*
 * Holds one trip-state response decoded by Gson: each field takes the JSON key named in its
 * @SerializedName, and the Pickup, Dropoff and bean-list fields take nested objects and arrays.
 * Callers read and overwrite values through plain getters and setters, plus three public fields,
 * with no validation or conversion in between. Coordinates, fares and most flags arrive and stay
 * as strings that callers must parse themselves. Counts, ratings and the due amount are primitives
 * that read 0 or false when their key is missing. Field declarations are spread among the methods;
 * Gson matches by key, not by position.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * State sub model
 */
public class StateBean extends ResponseBean implements Serializable {

    @Expose
    @SerializedName("cut_off")
    private String cutoff;

    /**
     * Kept as text; Gson also accepts a JSON number for a String field and stores its digits, so
     * callers parse this before using it as a coordinate.
     */
    @Expose
    @SerializedName("dest_lat")
    private String destLat;

    @Expose
    @SerializedName("dest_lon")
    private String destLon;

    /**
     * Stays a string flag, with no boolean conversion here, so callers compare its text.
     */
    @Expose
    @SerializedName("is_last_trip")
    private String isLastTrip;

    @SerializedName("organization_name")
    private String organizationName;

    @Expose
    @SerializedName("pick_lat")
    private String pickLat;

    @Expose
    @SerializedName("pick_lon")
    private String pickLon;

    /**
     * Declared as ArrayList rather than List, so the matching setter accepts only an ArrayList; a
     * missing rideshare key leaves it null, not empty.
     */
    @Expose
    @SerializedName("rideshare")
    private ArrayList<RideshareBean> rideshareList;

    @Expose
    @SerializedName("start_trip_verification")
    private String starttripverification;

    /**
     * Each element of the tax_data array becomes a TaxDataBean; a missing key leaves the list
     * null, so loops over getTaxdataList need a null check.
     */
    @SerializedName("tax_data")
    private List<TaxDataBean> taxdataList;

    /**
     * Fare total kept as a string; no arithmetic is done on it in this class.
     */
    @Expose
    @SerializedName("total_riders_fare")
    private String totalRidersFare;

    @Expose
    @SerializedName("action_flag")
    private String actionflag;

    @SerializedName("nearby_validation")
    private String nearbyvalidation;

    @SerializedName("allow_feedbacks")
    private String allowfeedbacks;

    /**
     * The multiple_destination array maps to this list, so the Java name and the key differ;
     * search by key when tracing the server field.
     */
    @SerializedName("multiple_destination")
    private List<PlaceHistoryBean> destinationList;

    /**
     * Related to the mydestinations_status boolean and the my_dest_status and activate_dest_count
     * ints below; all four are separate keys and nothing here keeps them consistent.
     */
    @SerializedName("mydestinations")
    private List<MyDestinationBean> myDestinationList;

    @SerializedName("feedback_reasons")
    private List<FeedbackReasonBean> feedbackreasonsList;

    @SerializedName("call_masking")
    private String callMasking;

    @SerializedName("username")
    private String userName;

    /**
     * profilepic, comment and rating are public, so other code can change them without the
     * setters; they still decode from their keys like the private fields.
     */
    @SerializedName("profilepic")
    public String profilepic;

    /**
     * An int, so a missing key reads 0, and a non-numeric value for comment makes Gson's parse
     * fail rather than storing text.
     */
    @SerializedName("comment")
    public int comment;

    /**
     * A double from rating, distinct from the float driverRatting that reads the ratting key.
     */
    @SerializedName("rating")
    public double rating;

    @SerializedName("trip_way")
    private String tripWay;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("trip_start_time")
    private String tripStartTime;

    /**
     * Amount before tax, kept separate from actual_payment and total_riders_fare; none of them is
     * derived from another here.
     */
    @SerializedName("before_tax")
    private String beforetax;

    @SerializedName("trip_end_time")
    private String tripEndTime;

    @SerializedName("country_currency")
    private String countryCurrency;

    @SerializedName("country_id")
    private String countryId;

    /**
     * A missing mydestinations_status key reads false, the same as an explicit false.
     */
    @SerializedName("mydestinations_status")
    private boolean mydestinationsstatus;

    /**
     * Both my_dest_status and activate_dest_count read 0 when absent, so 0 cannot be told apart
     * from a missing key.
     */
    @SerializedName("my_dest_status")
    private int mydeststatus;

    @SerializedName("activate_dest_count")
    private int activatedestcount;

    /**
     * Unit text kept as received; distance values such as Kilometer are not converted by it here.
     */
    @SerializedName("distance_measurement")
    private String distanceMeasurement;

    @SerializedName("actual_payment")
    private String actualPayment;

    @SerializedName("car_type")
    private String carType;

    @SerializedName("feedback_field_required")
    private String feedbackfieldrequired;

    /**
     * Reads the username key, which is unrelated to rider_name and driver_name below.
     */
    public String getUserName() {
        return userName;
    }

    public String getProfilepic() {
        return profilepic;
    }

    public int getComment() {
        return comment;
    }

    public double getRating() {
        return rating;
    }

    /**
     * Returns the field declared just below, which reads rider_image; getRiderImage reads a
     * different key.
     */
    public String getImage() {
        return image;
    }

    /**
     * Declared between the getters; position does not matter to Gson, which fills it from
     * rider_image.
     */
    @SerializedName("rider_image")
    private String image;

    public String getTripWay() {
        return tripWay;
    }

    public String getMobile() {
        return mobile;
    }

    public String getTripStartTime() {
        return tripStartTime;
    }

    public String getBeforetax() {
        return beforetax;
    }

    public String getTripEndTime() {
        return tripEndTime;
    }

    public String getCountryCurrency() {
        return countryCurrency;
    }

    public List<PlaceHistoryBean> getDestinationList() {
        return destinationList;
    }

    /**
     * Follows the is-prefix form for boolean getters.
     */
    public boolean isMydestinationsstatus() {
        return mydestinationsstatus;
    }

    public int getMydeststatus() {
        return mydeststatus;
    }

    public int getActivatedestcount() {
        return activatedestcount;
    }

    public String getActionflag() {
        return actionflag;
    }

    public String getAllowfeedbacks() {
        return allowfeedbacks;
    }

    public String getCallMasking() {
        return callMasking;
    }

    /**
     * No args constructor for use in serialization
     *
     */
    public StateBean() {
    }

    /**
     *
     * @return
     * The riderImage
     */
    public String getRiderImage() {
        // Reads the user_image key through riderImage, declared near the end, whereas getImage
        // reads rider_image; the two can hold different values.
        return riderImage;
    }

    public String getNearbyvalidation() {
        return nearbyvalidation;
    }

    public String getStarttripverification() {
        return starttripverification;
    }

    /**
     * Cut-off value kept as text from cut_off.
     */
    public String getCutoff() { return cutoff; }

    public void setCutoff(String cutoff) { this.cutoff = cutoff; }

    /**
     *
     * @param riderImage
     * The user_image
     */
    public void setRiderImage(String riderImage) {
        // Overwrites the user_image value only; the rider_image field behind getImage is
        // untouched.
        this.riderImage = riderImage;
    }

    /**
     *
     * @return
     * The dropoffPlaceId
     */
    public String getDropoffPlaceId() {
        // Reads dest_placeid, the place id paired with destination_address.
        return dropoffPlaceId;
    }

    /**
     *
     * @param dropoffPlaceId
     * The dest_placeid
     */
    public void setDropoffPlaceId(String dropoffPlaceId) {
        this.dropoffPlaceId = dropoffPlaceId;
    }

    /**
     *
     * @param tripStartTime
     * The trip_start_time
     */
    public void setTripStartTime(String tripStartTime) {
        this.tripStartTime = tripStartTime;
    }

    /**
     *
     * @return
     * The isappliedMinimumFare
     */
    public String getIsappliedMinimumFare() {
        // Flag from is_applied_minimum_fare, kept as a string.
        return isappliedMinimumFare;
    }

    /**
     *
     * @param isappliedMinimumFare
     * The is_applied_minimum_fare
     */
    public void setIsappliedMinimumFare(String isappliedMinimumFare) {
        this.isappliedMinimumFare = isappliedMinimumFare;
    }

    /**
     *
     * @return
     * The countryId
     */
    public String getCountryId() {
        return countryId;
    }

    /**
     *
     * @param countryId
     * The country_id
     */
    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    /**
     *
     * @param tripEndTime
     * The trip_end_time
     */
    public void setTripEndTime(String tripEndTime) {
        this.tripEndTime = tripEndTime;
    }

    /**
     *
     * @param countryCurrency
     * The country_currency
     */
    public void setCountryCurrency(String countryCurrency) {
        this.countryCurrency = countryCurrency;
    }

    /**
     *
     * @return
     * The polyline
     */
    public String getPolyline() {
        // Returns the polyline text exactly as received; no decoding into points happens in this
        // class.
        return polyline;
    }

    /**
     *
     * @param polyline
     * The polyline
     */
    public void setPolyline(String polyline) {
        this.polyline = polyline;
    }

    /**
     *
     * @return
     * The requestType
     */
    public String getRequestType() {
        return requestType;
    }

    /**
     *
     * @param requestType
     * The request_type
     */
    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    /**
     *
     * @return
     * The destLon
     */
    public String getDestLon() {
        return destLon;
    }

    /**
     *
     * @param destLon
     * The dest_lon
     */
    public void setDestLon(String destLon) {
        this.destLon = destLon;
    }

    /**
     *
     * @return
     * The pickupDate
     */
    public String getPickupDate() {
        return pickupDate;
    }

    /**
     *
     * @param pickupDate
     * The pickup_date
     */
    public void setPickupDate(String pickupDate) {
        this.pickupDate = pickupDate;
    }

    /**
     *
     * @return
     * The tripDuration
     */
    public String getTripDuration() {
        // Reads the lowercase duration key, while getDuration reads capital Duration; for
        // {"duration":"12","Duration":"15"} this returns "12" and getDuration returns "15".
        return tripDuration;
    }

    /**
     *
     * @param tripDuration
     * The duration
     */
    public void setTripDuration(String tripDuration) {
        this.tripDuration = tripDuration;
    }

    /**
     *
     * @return
     * The riderName
     */
    public String getRiderName() {
        return riderName;
    }

    /**
     *
     * @param riderName
     * The rider_name
     */
    public void setRiderName(String riderName) {
        this.riderName = riderName;
    }

    /**
     *
     * @return
     * The promoCodeDescription
     */
    public String getPromoCodeDescription() {
        return promoCodeDescription;
    }

    /**
     *
     * @param promoCodeDescription
     * The promocode_benefit
     */
    public void setPromoCodeDescription(String promoCodeDescription) {
        this.promoCodeDescription = promoCodeDescription;
    }

    /**
     *
     * @return
     * The isPromotion
     */
    public String getIsPromotion() {
        // Raw is_promotion text; the discount amount itself comes from getDeductedAmount.
        return isPromotion;
    }

    public String getTotalRidersFare() {
        return totalRidersFare;
    }
    /**
     *
     * @param isPromotion
     * The is_promotion
     */
    public void setIsPromotion(String isPromotion) {
        this.isPromotion = isPromotion;
    }

    /**
     *
     * @return
     * The dropoff
     */
    public Dropoff getDropoff() {
        // Nested destination_latlong object, null when absent; the separate dest_lat and dest_lon
        // strings are decoded independently and are not kept in step with it.
        return dropoff;
    }

    /**
     *
     * @param dropoff
     * The dropoff
     */
    public void setDropoff(Dropoff dropoff) {
        this.dropoff = dropoff;
    }

    /**
     *
     * @return
     * The driverRatting
     */
    public float getDriverRatting() {
        // A float from the ratting key; a missing key reads 0.0.
        return driverRatting;
    }

    /**
     *
     * @param driverRatting
     * The ratting
     */
    public void setDriverRatting(float driverRatting) {
        this.driverRatting = driverRatting;
    }

    /**
     *
     * @return
     * The driverName
     */
    public String getDriverName() {
        return driverName;
    }

    /**
     *
     * @param driverName
     * The driver_name
     */
    public void setDriverName(String driverName) {
        this.driverName = driverName;
    }

    /**
     *
     * @return
     * The destinationAddress
     */
    public String getDestinationAddress() {
        return destinationAddress;
    }

    /**
     *
     * @param destinationAddress
     * The destination_address
     */
    public void setDestinationAddress(String destinationAddress) {
        this.destinationAddress = destinationAddress;
    }

    /**
     *
     * @return
     * The paymentTypeUniqueId
     */
    public String getPaymentTypeUniqueId() {
        // Value from paymenttype_unique_id, separate from the payment_type text.
        return paymentTypeUniqueId;
    }

    /**
     *
     * @param paymentTypeUniqueId
     * The paymenttype_unique_id
     */
    public void setPaymentTypeUniqueId(String paymentTypeUniqueId) {
        this.paymentTypeUniqueId = paymentTypeUniqueId;
    }

    /**
     *
     * @return
     * The pickupAddress
     */
    public String getPickupAddress() {
        return pickupAddress;
    }

    /**
     *
     * @param pickupAddress
     * The pickup_address
     */
    public void setPickupAddress(String pickupAddress) {
        this.pickupAddress = pickupAddress;
    }

    /**
     *
     * @return
     * The totalTrip
     */
    public int getTotalTrip() {
        // Trip count from total_trip; 0 when absent.
        return totalTrip;
    }

    /**
     *
     * @param totalTrip
     * The total_trip
     */
    public void setTotalTrip(int totalTrip) {
        this.totalTrip = totalTrip;
    }

    /**
     *
     * @return
     * The paymentType
     */
    public String getPaymentType() {
        return paymentType;
    }

    /**
     *
     * @param paymentType
     * The payment_type
     */
    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    /**
     *
     * @return
     * The destLat
     */
    public String getDestLat() {
        return destLat;
    }

    /**
     *
     * @param destLat
     * The dest_lat
     */
    public void setDestLat(String destLat) {
        this.destLat = destLat;
    }

    /**
     *
     * @return
     * The offlineOnlineStatus
     */
    public String getOfflineOnlineStatus() {
        // Reads the key spelled ofline_online_status; the key must match exactly or the value
        // stays null.
        return offlineOnlineStatus;
    }

    /**
     *
     * @param offlineOnlineStatus
     * The ofline_online_status
     */
    public void setOfflineOnlineStatus(String offlineOnlineStatus) {
        this.offlineOnlineStatus = offlineOnlineStatus;
    }

    /**
     *
     * @return
     * The pendingDueAmount
     */
    public double getPendingDueAmount() {
        // A double, so a missing pending_due_amount reads 0.0, the same as no amount due.
        return pendingDueAmount;
    }

    /**
     *
     * @param pendingDueAmount
     * The pending_due_amount
     */
    public void setPendingDueAmount(double pendingDueAmount) {
        this.pendingDueAmount = pendingDueAmount;
    }

    /**
     *
     * @return
     * The pickup
     */
    public Pickup getPickup() {
        // Nested pickup_latlong object, null when absent; pick_lat and pick_lon are separate
        // strings decoded on their own.
        return pickup;
    }

    /**
     *
     * @param pickup
     * The pickup
     */
    public void setPickup(Pickup pickup) {
        this.pickup = pickup;
    }

    /**
     *
     * @return
     * The pickupTime
     */
    public String getPickupTime() {
        return pickupTime;
    }

    /**
     *
     * @param pickupTime
     * The pickup_time
     */
    public void setPickupTime(String pickupTime) {
        this.pickupTime = pickupTime;
    }

    /**
     *
     * @return
     * The pickupPlaceId
     */
    public String getPickupPlaceId() {
        return pickupPlaceId;
    }

    /**
     *
     * @param pickupPlaceId
     * The pick_placeid
     */
    public void setPickupPlaceId(String pickupPlaceId) {
        this.pickupPlaceId = pickupPlaceId;
    }

    /**
     *
     * @return
     * The pickLon
     */
    public String getPickLon() {
        return pickLon;
    }

    /**
     *
     * @param pickLon
     * The pick_lon
     */
    public void setPickLon(String pickLon) {
        this.pickLon = pickLon;
    }

    /**
     *
     * @return
     * The organizationName
     */
    public String getOrganizationName() {
        return organizationName;
    }

    /**
     *
     * @param organizationName
     * The organization_name
     */
    public void setOrganizationName(String organizationName) {
        this.organizationName = organizationName;
    }

    /**
     *
     * @return
     * The pickLat
     */
    public String getPickLat() {
        return pickLat;
    }

    /**
     *
     * @param pickLat
     * The pick_lat
     */
    public void setPickLat(String pickLat) {
        this.pickLat = pickLat;
    }

    /**
     *
     * @return
     * The kilometer
     */
    public String getKilometer() {
        // Reads the capitalised Kilometer key; Gson compares keys case-sensitively.
        return kilometer;
    }

    /**
     *
     * @param kilometer
     * The Kilometer
     */
    public void setKilometer(String kilometer) {
        this.kilometer = kilometer;
    }

    /**
     *
     * @return
     * The duration
     */
    public String getDuration() {
        // Reads capital Duration, not the lowercase duration behind getTripDuration.
        return duration;
    }

    /**
     *
     * @param duration
     * The Duration
     */
    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     *
     * @return
     * The actualPayment
     */
    public String getActualPayment() {
        // Payment value from actual_payment, kept as text.
        return actualPayment;
    }

    /**
     *
     * @param actualPayment
     * The actual_payment
     */
    public void setActualPayment(String actualPayment) {
        this.actualPayment = actualPayment;
    }

    /**
     *
     * @return
     * The rideshareList
     */
    public ArrayList<RideshareBean> getRideshareList() {
        return rideshareList;
    }

    /**
     *
     * @param rideshareList
     * The rideshare
     */
    public void setRideshareList(ArrayList<RideshareBean> rideshareList) {
        this.rideshareList = rideshareList;
    }

    public String getIsLastTrip() {
        // String flag from is_last_trip; callers compare its text.
        return isLastTrip;
    }

    public void setIsLastTrip(String isLastTrip) {
        this.isLastTrip = isLastTrip;
    }

    /**
     *
     * @return
     * The deductedAmount
     */
    public String getDeductedAmount() {
        // Reads the promotion key, not promocode_benefit (getPromoCodeDescription) or is_promotion
        // (getIsPromotion).
        return deductedAmount;
    }

    /**
     *
     * @param deductedAmount
     * The promotion
     */
    public void setDeductedAmount(String deductedAmount) {
        this.deductedAmount = deductedAmount;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by a caller show up in this
     * bean.
     */
    public List<TaxDataBean> getTaxdataList() {
        return taxdataList;
    }

    public List<FeedbackReasonBean> getFeedbackreasonsList() {
        return feedbackreasonsList;
    }

    public String getDistanceMeasurement() {
        return distanceMeasurement;
    }

    public String getCarType() {
        return carType;
    }

    public String getFeedbackfieldrequired() {
        return feedbackfieldrequired;
    }

    public List<MyDestinationBean> getMyDestinationList() {
        return myDestinationList;
    }

    /**
     * The setters from here down only assign the field; none validate or copy, so a list passed in
     * stays shared with the caller.
     */
    public void setActionflag(String actionflag) {
        this.actionflag = actionflag;
    }

    public void setActivatedestcount(int activatedestcount) {
        this.activatedestcount = activatedestcount;
    }

    public void setAllowfeedbacks(String allowfeedbacks) {
        this.allowfeedbacks = allowfeedbacks;
    }

    public void setBeforetax(String beforetax) {
        this.beforetax = beforetax;
    }

    public void setCallMasking(String callMasking) {
        this.callMasking = callMasking;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public void setComment(int comment) {
        this.comment = comment;
    }

    public void setDestinationList(List<PlaceHistoryBean> destinationList) {
        this.destinationList = destinationList;
    }

    public void setDistanceMeasurement(String distanceMeasurement) {
        this.distanceMeasurement = distanceMeasurement;
    }

    public void setFeedbackfieldrequired(String feedbackfieldrequired) {
        this.feedbackfieldrequired = feedbackfieldrequired;
    }

    public void setFeedbackreasonsList(List<FeedbackReasonBean> feedbackreasonsList) {
        this.feedbackreasonsList = feedbackreasonsList;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setMyDestinationList(List<MyDestinationBean> myDestinationList) {
        this.myDestinationList = myDestinationList;
    }

    public void setMydestinationsstatus(boolean mydestinationsstatus) {
        this.mydestinationsstatus = mydestinationsstatus;
    }

    public void setMydeststatus(int mydeststatus) {
        this.mydeststatus = mydeststatus;
    }

    public void setNearbyvalidation(String nearbyvalidation) {
        this.nearbyvalidation = nearbyvalidation;
    }

    public void setProfilepic(String profilepic) {
        this.profilepic = profilepic;
    }

    public void setStarttripverification(String starttripverification) {
        this.starttripverification = starttripverification;
    }

    public void setTaxdataList(List<TaxDataBean> taxdataList) {
        this.taxdataList = taxdataList;
    }

    public void setTripWay(String tripWay) {
        this.tripWay = tripWay;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    /**
     * Capital Kilometer and Duration are distinct from any lowercase keys because Gson matches
     * names case-sensitively.
     */
    @SerializedName("Kilometer")
    private String kilometer;

    @SerializedName("Duration")
    private String duration;

    /**
     * The promotion key lands in deductedAmount, so the field name does not match the key.
     */
    @SerializedName("promotion")
    private String deductedAmount;

    @SerializedName("payment_type")
    private String paymentType;

    @SerializedName("total_trip")
    private int totalTrip;

    @SerializedName("pickup_address")
    private String pickupAddress;

    @SerializedName("destination_address")
    private String destinationAddress;

    @SerializedName("paymenttype_unique_id")
    private String paymentTypeUniqueId;

    @SerializedName("driver_name")
    private String driverName;

    /**
     * Misspelt key ratting is matched literally; rating is a different field.
     */
    @SerializedName("ratting")
    private float driverRatting;

    @SerializedName("pick_placeid")
    private String pickupPlaceId;

    @SerializedName("pickup_time")
    private String pickupTime;

    @SerializedName("pickup_date")
    private String pickupDate;

    @SerializedName("rider_name")
    private String riderName;

    @SerializedName("promocode_benefit")
    private String promoCodeDescription;

    /**
     * user_image backs the riderImage getters, separate from rider_image behind getImage.
     */
    @SerializedName("user_image")
    private String riderImage;

    @SerializedName("is_promotion")
    private String isPromotion;

    @SerializedName("dest_placeid")
    private String dropoffPlaceId;

    @SerializedName("polyline")
    private String polyline;

    @SerializedName("request_type")
    private String requestType;

    /**
     * Lowercase duration goes to tripDuration, while capital Duration goes to duration; renaming
     * either annotation to the other's key would make Gson reject the class for duplicate names.
     */
    @SerializedName("duration")
    private String tripDuration;

    @SerializedName("is_applied_minimum_fare")
    private String isappliedMinimumFare;

    /**
     * Key spelled ofline_online_status must stay as is to match the response.
     */
    @SerializedName("ofline_online_status")
    private String offlineOnlineStatus;

    /**
     * Primitive double, so absence reads 0.0.
     */
    @SerializedName("pending_due_amount")
    private double pendingDueAmount;

    /**
     * Nested objects decode into the inner Pickup and Dropoff classes below.
     */
    @SerializedName("pickup_latlong")
    private Pickup pickup;

    @SerializedName("destination_latlong")
    private Dropoff dropoff;

    /**
     * Assigns the public rating field; direct assignment to it has the same effect.
     */
    public void setRating(double rating) {
        this.rating = rating;
    }

    /**
     * @param totalRidersFare The total_riders_fare
     */
    public void setTotalRidersFare(String totalRidersFare) {
        // Stores the fare text as given, without parsing.
        this.totalRidersFare = totalRidersFare;
    }

    /**
     * Inner class holding the lat and lon strings of destination_latlong; being non-static, code
     * outside StateBean must create it through an instance, as stateBean.new Dropoff().
     */
    public class Dropoff implements Serializable {

        /**
         * Same lat and lon keys as Pickup; only the enclosing key decides which class is filled.
         */
        @SerializedName("lon")
        private String dropoffLongitude;

        @SerializedName("lat")
        private String dropoffLatitude;

        /**
         * @return The dropoffLongitude
         */
        public String getDropoffLongitude() {
            return dropoffLongitude;
        }

        /**
         * @param dropoffLongitude The lon
         */
        public void setDropoffLongitude(String dropoffLongitude) {
            this.dropoffLongitude = dropoffLongitude;
        }

        /**
         * @return The dropoffLatitude
         */
        public String getDropoffLatitude() {
            return dropoffLatitude;
        }

        /**
         * @param dropoffLatitude The lat
         */
        public void setDropoffLatitude(String dropoffLatitude) {
            this.dropoffLatitude = dropoffLatitude;
        }

        @Override
        public String toString() {
            // Lists latitude before longitude, e.g. Dropoff{dropoffLatitude='12.9',
            // dropoffLongitude='77.6'}; an unset field prints as 'null' inside the quotes.
            return "Dropoff{" +
                    "dropoffLatitude='" + dropoffLatitude + '\'' +
                    ", dropoffLongitude='" + dropoffLongitude + '\'' +
                    '}';
        }
    }

    /**
     * Inner class for pickup_latlong with the same lat and lon string layout as Dropoff.
     */
    public class Pickup implements Serializable {

        @SerializedName("lon")
        private String pickupLongitude;

        @SerializedName("lat")
        private String pickupLatitude;

        /**
         * @return The pickupLongitude
         */
        public String getPickupLongitude() {
            return pickupLongitude;
        }

        /**
         * @param pickupLongitude The lon
         */
        public void setPickupLongitude(String pickupLongitude) {
            this.pickupLongitude = pickupLongitude;
        }

        /**
         * @return The pickupLatitude
         */
        public String getPickupLatitude() {
            return pickupLatitude;
        }

        /**
         * @param pickupLatitude The lat
         */
        public void setPickupLatitude(String pickupLatitude) {
            this.pickupLatitude = pickupLatitude;
        }

        @Override
        public String toString() {
            // Same format as Dropoff, latitude first; a missing value prints as 'null'.
            return "Pickup{" +
                    "pickupLatitude='" + pickupLatitude + '\'' +
                    ", pickupLongitude='" + pickupLongitude + '\'' +
                    '}';
        }
    }

}
