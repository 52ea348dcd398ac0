/*
 * Holds one user's profile as Gson parses it from JSON, with a plain getter and setter for each
 * field and a toString for printing. Every value is kept as text except totalTrip, which is an
 * Integer.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserData implements Serializable {
   @SerializedName("car_number")
   @Expose
   private String carNumber;
   @SerializedName("email")
   @Expose
   private String email;
   @SerializedName("gender")
   private String gender;
   @SerializedName("is_carry_box")
   private String isCarryBox;
   @SerializedName("mobile")
   @Expose
   private String mobile;
   @SerializedName("name")
   @Expose
   private String name;
   /**
    * The key "ofline_online_status" is matched exactly as spelled. The field name can differ, but
    * the annotation string must not change.
    */
   @SerializedName("ofline_online_status")
   @Expose
   private String offlineOnlineStatus;
   @SerializedName("phone_code")
   @Expose
   private String phoneCode;
   @SerializedName("profilepic")
   @Expose
   private String profilepic;
   @SerializedName("ratting")
   @Expose
   private String ratting;
   /**
    * A boxed Integer, so a missing key leaves null instead of 0. Unboxing it into an int, for
    * example in arithmetic, would throw NullPointerException.
    */
   @SerializedName("total_trip")
   @Expose
   private Integer totalTrip;
   @SerializedName("working_days")
   private String workingDays;

   public String getCarNumber() {
      return carNumber;
   }

   public String getEmail() {
      return email;
   }

   public String getGender() {
      return gender;
   }

   public String getIsCarryBox() {
      return isCarryBox;
   }

   public String getMobile() {
      return mobile;
   }

   public String getName() {
      return name;
   }

   public String getOfflineOnlineStatus() {
      return offlineOnlineStatus;
   }

   public String getPhoneCode() {
      return phoneCode;
   }

   public String getProfilepic() {
      return profilepic;
   }

   public String getRatting() {
      return ratting;
   }

   /**
    * Returns the boxed value, which may be null.
    */
   public Integer getTotalTrip() {
      return totalTrip;
   }

   public String getWorkingDays() {
      return workingDays;
   }

   /**
    * Setters store the argument unchanged, with no null check or validation.
    */
   public void setCarNumber(String carNumber) {
      this.carNumber = carNumber;
   }

   public void setEmail(String email) {
      this.email = email;
   }

   public void setGender(String gender) {
      this.gender = gender;
   }

   public void setIsCarryBox(String isCarryBox) {
      this.isCarryBox = isCarryBox;
   }

   public void setMobile(String mobile) {
      this.mobile = mobile;
   }

   public void setName(String name) {
      this.name = name;
   }

   public void setOfflineOnlineStatus(String offlineOnlineStatus) {
      this.offlineOnlineStatus = offlineOnlineStatus;
   }

   public void setPhoneCode(String phoneCode) {
      this.phoneCode = phoneCode;
   }

   public void setProfilepic(String profilepic) {
      this.profilepic = profilepic;
   }

   public void setRatting(String ratting) {
      this.ratting = ratting;
   }

   public void setTotalTrip(Integer totalTrip) {
      this.totalTrip = totalTrip;
   }

   public void setWorkingDays(String workingDays) {
      this.workingDays = workingDays;
   }

   @Override
   public String toString() {
      // Prints all twelve fields in a fixed order. Strings appear in single quotes and totalTrip
      // unquoted, and a null field prints as null.
      return "UserData{" +
              "name='" + name + '\'' +
              ", mobile='" + mobile + '\'' +
              ", email='" + email + '\'' +
              ", profilepic='" + profilepic + '\'' +
              ", phoneCode='" + phoneCode + '\'' +
              ", ratting='" + ratting + '\'' +
              ", totalTrip=" + totalTrip +
              ", offlineOnlineStatus='" + offlineOnlineStatus + '\'' +
              ", isCarryBox='" + isCarryBox + '\'' +
              ", workingDays='" + workingDays + '\'' +
              ", gender='" + gender + '\'' +
              ", carNumber='" + carNumber + '\'' +
              '}';
   }
}
