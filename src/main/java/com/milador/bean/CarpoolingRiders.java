/*
 * Holds one carpool rider as Gson reads it, with the name, pickup and destination addresses,
 * payment type and total fare all as strings. It is Serializable so it can pass through Java
 * serialization.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CarpoolingRiders  implements Serializable {

	@SerializedName("rider_name")
	private String riderName;
	@SerializedName("pickup_address")
	private String pickupAddress;
	/**
	 * Bound to destination_address, while the getter and setter keep the Java field's spelling.
	 */
	@SerializedName("destination_address")
	private String destinationAaddress;
	@SerializedName("payment_type")
	private String paymentType;
	/**
	 * The fare is text as sent, so any arithmetic needs parsing first, and a missing value stays
	 * null.
	 */
	@SerializedName("total_fare")
	private String totalFare;

	public String getDestinationAaddress() {
		return destinationAaddress;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getPickupAddress() {
		return pickupAddress;
	}

	public String getRiderName() {
		return riderName;
	}

	public String getTotalFare() {
		return totalFare;
	}

	public void setDestinationAaddress(String destinationAaddress) {
		this.destinationAaddress = destinationAaddress;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	public void setPickupAddress(String pickupAddress) {
		this.pickupAddress = pickupAddress;
	}

	public void setRiderName(String riderName) {
		this.riderName = riderName;
	}

	public void setTotalFare(String totalFare) {
		this.totalFare = totalFare;
	}

	@Override
	public String toString() {
		return "CarpoolingRiders{" +
				"riderName='" + riderName + '\'' +
				", pickupAddress='" + pickupAddress + '\'' +
				", destinationAaddress='" + destinationAaddress + '\'' +
				", paymentType='" + paymentType + '\'' +
				", totalFare='" + totalFare + '\'' +
				'}';
	}
}
