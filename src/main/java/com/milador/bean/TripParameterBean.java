/*
 * Carries one trip parameter, made of a label, a key and an enabled flag. Gson fills it from JSON,
 * and Android can pass it between components as a Parcelable or a Serializable. The Parcel
 * constructor must read the three strings in the same order that writeToParcel writes them.
 */
package com.milador.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class TripParameterBean implements Parcelable, Serializable {
   /**
    * Android finds this static CREATOR field by name to rebuild instances from a Parcel.
    */
   public static final Creator<TripParameterBean> CREATOR = new Creator<TripParameterBean>() {
      @Override
      public TripParameterBean createFromParcel(Parcel in) {
         return new TripParameterBean(in);
      }

      @Override
      public TripParameterBean[] newArray(int size) {
         return new TripParameterBean[size];
      }
   };
   @SerializedName("field_label")
   private String parameterLabel;
   @SerializedName("field_key")
   private String parameterKey;
   @SerializedName("is_enabled")
   private String isEnabled;

   public TripParameterBean() {
   }

   protected TripParameterBean(Parcel in) {
      // Reads the label, then the key, then the enabled flag. Swapping any line here or in
      // writeToParcel puts values into the wrong fields without an error.
      parameterLabel = in.readString();
      parameterKey = in.readString();
      isEnabled = in.readString();
   }


   @Override
   public int describeContents() {
      // Zero means the parcel holds no file descriptors.
      return 0;
   }

   public String getIsEnabled() {
      return isEnabled;
   }

   public String getParameterKey() {
      return parameterKey;
   }

   public String getParameterLabel() {
      return parameterLabel;
   }

   public void setIsEnabled(String isEnabled) {
      this.isEnabled = isEnabled;
   }

   public void setParameterKey(String parameterKey) {
      this.parameterKey = parameterKey;
   }

   public void setParameterLabel(String parameterLabel) {
      this.parameterLabel = parameterLabel;
   }

   @Override
   public String toString() {
      return "TripParameterBean{" +
              "parameterLabel='" + parameterLabel + '\'' +
              ", parameterKey='" + parameterKey + '\'' +
              ", isEnabled='" + isEnabled + '\'' +
              '}';
   }

   @Override
   public void writeToParcel(Parcel dest, int flags) {
      // The write order must mirror the read order in TripParameterBean(Parcel).
      dest.writeString(parameterLabel);
      dest.writeString(parameterKey);
      dest.writeString(isEnabled);
   }
}
