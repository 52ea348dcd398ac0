/*
 * Holds a payment amount and a transaction id, and lets them travel between Android components as
 * a Parcel, as when PaypalHere puts one into an Intent extra.
 */
package com.milador.payment;

import android.os.Parcel;
import android.os.Parcelable;

public class Transaction implements Parcelable {

    /**
     * Rebuilds instances from a Parcel through the protected constructor.
     */
    public static final Creator<Transaction> CREATOR = new Creator<Transaction>() {
        @Override
        public Transaction createFromParcel(Parcel source) {
            return new Transaction(source);
        }

        @Override
        public Transaction[] newArray(int size) {
            return new Transaction[size];
        }
    };
    private double amount;
    private String transcationId;

    /**
     * Reads the fields in the order writeToParcel writes them, amount first and then id; changing
     * one order without the other corrupts both values.
     */
    protected Transaction(Parcel in) {
        amount = in.readDouble();
        transcationId = in.readString();
    }

    public Transaction() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getAmount() {
        return amount;
    }

    public String getTranscationId() {
        return transcationId;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setTranscationId(String transcationId) {
        this.transcationId = transcationId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(this.amount);
        dest.writeString(this.transcationId);
    }
}
