package com.milador.bean;

import com.google.gson.a.a;
import com.google.gson.a.c;

import java.io.Serializable;

/**
 * Profile values, all held as Strings except totalTrip. Callers must parse the rating and the
 * flags themselves.
 */
public class UserData implements Serializable {
   @c(a = "car_number")
   @a
   private String carNumber;
   @c(a = "email")
   @a
   private String email;
   @c(a = "gender")
   private String gender;
   @c(a = "is_carry_box")
   private String isCarryBox;
   @c(a = "mobile")
   @a
   private String mobile;
   @c(a = "name")
   @a
   private String name;
   @c(a = "ofline_online_status")
   @a
   private String offlineOnlineStatus;
   @c(a = "phone_code")
   @a
   private String phoneCode;
   @c(a = "profilepic")
   @a
   private String profilepic;
   @c(a = "ratting")
   @a
   private String ratting;
   /**
    * Integer rather than int, so it stays null when never set. Unboxing it into an int then throws
    * NullPointerException.
    */
   @c(a = "total_trip")
   @a
   private Integer totalTrip;
   @c(a = "working_days")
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
    * May return null; check it before using it as an int.
    */
   public Integer getTotalTrip() {
      return totalTrip;
   }

   public String getWorkingDays() {
      return workingDays;
   }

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

   /**
    * Includes name, mobile and email alongside the other fields, so anything that logs this object
    * carries those values.
    */
   @Override
   public String toString() {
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
