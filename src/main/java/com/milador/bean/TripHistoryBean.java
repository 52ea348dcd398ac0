/*
 * Holds a parsed trip-history response. Gson fills the JSON array under "detail" into triplist,
 * with one TripHistoryArrayBean per trip, and each inner bean carries that trip's fares, places,
 * people and status as raw text plus nested lists. Readers use the getters, which return stored
 * values unchanged except getRiderName, which upper-cases on the way out. Gson assigns the fields
 * before any getter is read, and nothing else here depends on call order.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 行程历史响应bean的封装
 */
public class TripHistoryBean extends ResponseBean {
   /**
    * Public ArrayList bound to the JSON key "detail". When the key is absent Gson leaves it null,
    * so code that iterates it needs a null check rather than expecting an empty list.
    */
   @SerializedName("detail")
   public ArrayList<TripHistoryArrayBean> triplist;

   /**
    * Gives Gson a no-argument constructor to call before it assigns the fields by reflection.
    */
   public TripHistoryBean() {
   }

   @Override
   public String toString() {
      // Puts the parent's own toString text first, then the trip list, which prints each element
      // through TripHistoryArrayBean.toString.
      return "TripHistoryBean{" +
              super.toString() +
              " triplist=" + triplist +
              '}';
   }

   /**
    * One trip record. Every scalar value, including amounts, coordinates and flags, is kept as the
    * string the JSON supplied, so any arithmetic or comparison must parse it first and must handle
    * null or non-numeric text.
    */
   public class TripHistoryArrayBean implements Serializable {
      @SerializedName("actual_payment")
      private String actualPayment;
      @SerializedName("additional_fare")
      private List<Fare> additionalFares;
      @SerializedName("base_fare")
      private String baseFare;
      /**
       * Flags such as before_tax, is_promotion, is_applied_minimum_fare and is_tax_enable stay as
       * text. Nothing in this class interprets them, so callers compare the strings themselves.
       */
      @SerializedName("before_tax")
      private String beforetax;
      @SerializedName("cancellation_charge")
      private String cancellationCharge;
      @SerializedName("car_name")
      private String car_name;
      @SerializedName("car_number")
      private String car_number;
      @Expose
      @SerializedName("carpooling_riders")
      private List<CarpoolingRiders> carpoolingRidersList;
      /**
       * The currency is stored apart from the amounts, which carry no unit of their own.
       */
      @SerializedName("country_currency")
      private String countryCurrency;
      @SerializedName("cut_off")
      private String cut_off;
      /**
       * Filled from the JSON key "promotion", not from a key matching its name, so
       * getDeductedAmount returns the promotion value.
       */
      @SerializedName("promotion")
      private String deductedAmount;
      @SerializedName("dest_lat")
      private String destLat;
      @SerializedName("dest_lon")
      private String destLong;
      @SerializedName("destination_address")
      private String destinationAddress;
      /**
       * "multiple_destination" maps to a list of PlaceHistoryBean. The single destinationAddress
       * and destLat/destLong fields are filled separately, and nothing here keeps the two in step.
       */
      @SerializedName("multiple_destination")
      private List<PlaceHistoryBean> destinationList;
      @SerializedName("other_discount")
      private List<Discount> discountList;
      /**
       * distanceKm is stored exactly as given. The separate distanceMeasurement string travels
       * with it, and no unit conversion happens in this class.
       */
      @SerializedName("distance_km")
      private String distanceKm;
      @SerializedName("distance_measurement")
      private String distanceMeasurement;
      @SerializedName("duration")
      private String duration;
      @SerializedName("hold_charge")
      private String holdCharge;
      @SerializedName("hold_time")
      private String holdTime;
      @SerializedName("is_promotion")
      private String isPromotion;
      @SerializedName("is_applied_minimum_fare")
      private String isappliedMinimumFare;
      @SerializedName("is_tax_enable")
      private String istaxenable;
      @SerializedName("km_price")
      private String kmPrice;
      @SerializedName("mnt_price")
      private String mntPrice;
      @SerializedName("path_image")
      private String pathImage;
      @SerializedName("payment_type")
      private String paymentType;
      @Expose
      @SerializedName("pending_due_amount")
      private String pendingDueAmount;
      @SerializedName("pick_lat")
      private String picLat;
      @SerializedName("pick_lon")
      private String picLong;
      @SerializedName("pickup_address")
      private String pickupAddress;
      /**
       * pickupTime and time are plain strings. No date parsing happens here, so their format is
       * whatever the JSON holds.
       */
      @SerializedName("pickup_time")
      private String pickupTime;
      @SerializedName("profilepic")
      private String profilepic;
      @SerializedName("promocode")
      private String promoCode;

      @SerializedName("promocode_benefit")
      private String promocodeBenefit;
      /**
       * The JSON key is spelled "ratting" and must stay so for the value to be read.
       */
      @SerializedName("ratting")
      private String ratting;
      /**
       * The trip's request id comes from the key "user_appaxi_request_id".
       */
      @SerializedName("user_appaxi_request_id")
      private String requestId;
      @SerializedName("rider_image")
      private String riderImage;
      @SerializedName("rider_name")
      private String riderName;
      @SerializedName("sub_total")
      private String subTotal;
      @SerializedName("tax_data")
      private List<TaxDataBean> taxdataList;
      @SerializedName("time")
      private String time;
      @SerializedName("tip_price")
      private String tipPrice;
      @SerializedName("toll_price")
      private String tollPrice;
      @SerializedName("trip_status")
      private String tripStatus;
      @SerializedName("userid")
      private String userId;


      public String getActualPayment() {
         return actualPayment;
      }

      /**
       * List getters return the stored list itself, not a copy, so a caller that edits the
       * returned list changes this bean.
       */
      public List<Fare> getAdditionalFares() {
         return additionalFares;
      }

      public String getBaseFare() {
         return baseFare;
      }

      public String getBeforetax() {
         return beforetax;
      }

      public String getCancellationCharge() {
         return cancellationCharge;
      }

      public String getCar_name() {
         return car_name;
      }

      public String getCar_number() {
         return car_number;
      }

      public List<CarpoolingRiders> getCarpoolingRidersList() {
         return carpoolingRidersList;
      }

      public String getCountryCurrency() {
         return countryCurrency;
      }

      public String getCut_off() {
         return cut_off;
      }

      public String getDeductedAmount() {
         return deductedAmount;
      }

      public String getDestLat() {
         return destLat;
      }

      public String getDestLong() {
         return destLong;
      }

      public String getDestinationAddress() {
         return destinationAddress;
      }

      public List<PlaceHistoryBean> getDestinationList() {
         return destinationList;
      }

      public List<Discount> getDiscountList() {
         return discountList;
      }

      public String getDistanceKm() {
         return distanceKm;
      }

      public String getDistanceMeasurement() {
         return distanceMeasurement;
      }

      public String getDuration() {
         return duration;
      }

      /**
       * Reads baseFare, the same field as getBaseFare, so the two getters always agree.
       */
      public String getFare() {
         return baseFare;
      }

      public String getHoldCharge() {
         return holdCharge;
      }

      public String getHoldTime() {
         return holdTime;
      }

      public String getIsPromotion() {
         return isPromotion;
      }

      public String getIsappliedMinimumFare() {
         return isappliedMinimumFare;
      }

      public String getIstaxenable() {
         return istaxenable;
      }

      public String getKmPrice() {
         return kmPrice;
      }

      public String getMntPrice() {
         return mntPrice;
      }

      public String getPathImage() {
         return pathImage;
      }

      public String getPaymentType() {
         return paymentType;
      }

      public String getPendingDueAmount() {
         return pendingDueAmount;
      }

      public String getPicLat() {
         return picLat;
      }

      public String getPicLong() {
         return picLong;
      }

      public String getPickupAddress() {
         return pickupAddress;
      }

      public String getPickupTime() {
         return pickupTime;
      }

      public String getProfilepic() {
         return profilepic;
      }

      public String getPromoCode() {
         return promoCode;
      }

      public String getPromocodeBenefit() {
         return promocodeBenefit;
      }

      public String getRatting() {
         return ratting;
      }

      public String getRequestId() {
         return requestId;
      }

      public String getRiderImage() {
         return riderImage;
      }

      /**
       * Upper-cases on every read, and a null field passes through as null. Gson writes riderName
       * directly and skips setRiderName, so parsed text keeps its original case in the field. For
       * example, "anna k" is stored as is and returned here as "ANNA K". toUpperCase uses the
       * default locale, so the result can vary with the device locale.
       */
      public String getRiderName() {
         if (riderName != null)
            return riderName.toUpperCase();
         return riderName;
      }

      public String getSubTotal() {
         return subTotal;
      }

      public List<TaxDataBean> getTaxdataList() {
         return taxdataList;
      }

      public String getTime() {
         return time;
      }

      public String getTipPrice() {
         return tipPrice;
      }

      public String getTollPrice() {
         return tollPrice;
      }

      public String getTripStatus() {
         return tripStatus;
      }

      public String getUserId() {
         return userId;
      }

      /**
       * Setters store the argument as given, with no null check or trimming. Only setRiderName
       * alters its input.
       */
      public void setActualPayment(String actualPayment) {
         this.actualPayment = actualPayment;
      }

      public void setAdditionalFares(List<Fare> additionalFares) {
         this.additionalFares = additionalFares;
      }

      public void setBaseFare(String baseFare) {
         this.baseFare = baseFare;
      }

      public void setBeforetax(String beforetax) {
         this.beforetax = beforetax;
      }

      public void setCancellationCharge(String cancellationCharge) {
         this.cancellationCharge = cancellationCharge;
      }

      public void setCar_name(String car_name) {
         this.car_name = car_name;
      }

      public void setCar_number(String car_number) {
         this.car_number = car_number;
      }

      public void setCarpoolingRidersList(List<CarpoolingRiders> carpoolingRidersList) {
         this.carpoolingRidersList = carpoolingRidersList;
      }

      public void setCountryCurrency(String countryCurrency) {
         this.countryCurrency = countryCurrency;
      }

      public void setCut_off(String cut_off) {
         this.cut_off = cut_off;
      }

      public void setDeductedAmount(String deductedAmount) {
         this.deductedAmount = deductedAmount;
      }

      public void setDestLat(String destLat) {
         this.destLat = destLat;
      }

      public void setDestLong(String destLong) {
         this.destLong = destLong;
      }

      public void setDestinationAddress(String destinationAddress) {
         this.destinationAddress = destinationAddress;
      }

      public void setDestinationList(List<PlaceHistoryBean> destinationList) {
         this.destinationList = destinationList;
      }

      public void setDiscountList(List<Discount> discountList) {
         this.discountList = discountList;
      }

      public void setDistanceKm(String distanceKm) {
         this.distanceKm = distanceKm;
      }

      public void setDistanceMeasurement(String distanceMeasurement) {
         this.distanceMeasurement = distanceMeasurement;
      }

      public void setDuration(String duration) {
         this.duration = duration;
      }

      /**
       * Writes baseFare, so it has exactly the effect of setBaseFare.
       */
      public void setFare(String baseFare) {
         this.baseFare = baseFare;
      }

      public void setHoldCharge(String holdCharge) {
         this.holdCharge = holdCharge;
      }

      public void setHoldTime(String holdTime) {
         this.holdTime = holdTime;
      }

      public void setIsPromotion(String isPromotion) {
         this.isPromotion = isPromotion;
      }

      public void setIsappliedMinimumFare(String isappliedMinimumFare) {
         this.isappliedMinimumFare = isappliedMinimumFare;
      }

      public void setIstaxenable(String istaxenable) {
         this.istaxenable = istaxenable;
      }

      public void setKmPrice(String kmPrice) {
         this.kmPrice = kmPrice;
      }

      public void setMntPrice(String mntPrice) {
         this.mntPrice = mntPrice;
      }

      public void setPathImage(String pathImage) {
         this.pathImage = pathImage;
      }

      public void setPaymentType(String paymentType) {
         this.paymentType = paymentType;
      }

      public void setPendingDueAmount(String pendingDueAmount) {
         this.pendingDueAmount = pendingDueAmount;
      }

      public void setPicLat(String picLat) {
         this.picLat = picLat;
      }

      public void setPicLong(String picLong) {
         this.picLong = picLong;
      }

      public void setPickupAddress(String pickupAddress) {
         this.pickupAddress = pickupAddress;
      }

      public void setPickupTime(String pickupTime) {
         this.pickupTime = pickupTime;
      }

      public void setProfilepic(String profilepic) {
         this.profilepic = profilepic;
      }

      public void setPromoCode(String promoCode) {
         this.promoCode = promoCode;
      }

      public void setPromocodeBenefit(String promocodeBenefit) {
         this.promocodeBenefit = promocodeBenefit;
      }

      public void setRatting(String ratting) {
         this.ratting = ratting;
      }

      public void setRequestId(String requestId) {
         this.requestId = requestId;
      }

      public void setRiderImage(String riderImage) {
         this.riderImage = riderImage;
      }

      /**
       * Calls toUpperCase with no null test, so passing null throws NullPointerException and
       * callers must supply a non-null name. Because the getter upper-cases again, a name set here
       * reads back unchanged, e.g. "Li" is stored and returned as "LI".
       */
      public void setRiderName(String riderName) {
         riderName = riderName.toUpperCase();
         this.riderName = riderName;
      }

      public void setSubTotal(String subTotal) {
         this.subTotal = subTotal;
      }

      public void setTaxdataList(List<TaxDataBean> taxdataList) {
         this.taxdataList = taxdataList;
      }

      public void setTime(String time) {
         this.time = time;
      }

      public void setTipPrice(String tipPrice) {
         this.tipPrice = tipPrice;
      }

      public void setTollPrice(String tollPrice) {
         this.tollPrice = tollPrice;
      }

      public void setTripStatus(String tripStatus) {
         this.tripStatus = tripStatus;
      }

      public void setUserId(String userId) {
         this.userId = userId;
      }

      @Override
      public String toString() {
         // Prints all 47 fields from their raw values, so riderName appears in its stored case,
         // which for Gson-filled beans may not be upper-case as getRiderName returns it. String
         // fields are wrapped in single quotes and a null one prints as 'null'. Lists print
         // unquoted through their own toString.
         return "TripHistoryArrayBean{" +
                 "holdTime='" + holdTime + '\'' +
                 ", countryCurrency='" + countryCurrency + '\'' +
                 ", riderName='" + riderName + '\'' +
                 ", riderImage='" + riderImage + '\'' +
                 ", userId='" + userId + '\'' +
                 ", requestId='" + requestId + '\'' +
                 ", ratting='" + ratting + '\'' +
                 ", profilepic='" + profilepic + '\'' +
                 ", pickupTime='" + pickupTime + '\'' +
                 ", time='" + time + '\'' +
                 ", tripStatus='" + tripStatus + '\'' +
                 ", picLat='" + picLat + '\'' +
                 ", picLong='" + picLong + '\'' +
                 ", destLat='" + destLat + '\'' +
                 ", destLong='" + destLong + '\'' +
                 ", pickupAddress='" + pickupAddress + '\'' +
                 ", destinationAddress='" + destinationAddress + '\'' +
                 ", car_name='" + car_name + '\'' +
                 ", car_number='" + car_number + '\'' +
                 ", duration='" + duration + '\'' +
                 ", distanceKm='" + distanceKm + '\'' +
                 ", baseFare='" + baseFare + '\'' +
                 ", kmPrice='" + kmPrice + '\'' +
                 ", mntPrice='" + mntPrice + '\'' +
                 ", subTotal='" + subTotal + '\'' +
                 ", holdCharge='" + holdCharge + '\'' +
                 ", isPromotion='" + isPromotion + '\'' +
                 ", promocodeBenefit='" + promocodeBenefit + '\'' +
                 ", paymentType='" + paymentType + '\'' +
                 ", actualPayment='" + actualPayment + '\'' +
                 ", isappliedMinimumFare='" + isappliedMinimumFare + '\'' +
                 ", promoCode='" + promoCode + '\'' +
                 ", deductedAmount='" + deductedAmount + '\'' +
                 ", pathImage='" + pathImage + '\'' +
                 ", tollPrice='" + tollPrice + '\'' +
                 ", tipPrice='" + tipPrice + '\'' +
                 ", distanceMeasurement='" + distanceMeasurement + '\'' +
                 ", cancellationCharge='" + cancellationCharge + '\'' +
                 ", cut_off='" + cut_off + '\'' +
                 ", beforetax='" + beforetax + '\'' +
                 ", istaxenable='" + istaxenable + '\'' +
                 ", taxdataList=" + taxdataList +
                 ", destinationList=" + destinationList +
                 ", pendingDueAmount='" + pendingDueAmount + '\'' +
                 ", discountList=" + discountList +
                 ", additionalFares=" + additionalFares +
                 ", carpoolingRidersList=" + carpoolingRidersList +
                 '}';
      }
   }
}
