/*
 * Describes one car type that Gson reads from car_type_id, name and description, with each value
 * kept as a String alongside what ResponseBean supplies.
 */
package com.milador.bean;

import com.google.gson.annotations.SerializedName;

public class CarTypeBean extends ResponseBean{
	/**
	 * These fields are package-private, so other classes in com.milador.bean can reach them
	 * directly.
	 */
	@SerializedName("car_type_id")
	String carTypeId;
	@SerializedName("name")
	String carName;
	@SerializedName("description")
	String carDescription;
	
	public String getCarDescription() {
		return carDescription;
	}
	public String getCarName() {
		return carName;
	}
	public String getCarTypeId() {
		return carTypeId;
	}
	
	public void setCarDescription(String carDescription) {
		this.carDescription = carDescription;
	}
	
	public void setCarName(String carName) {
		this.carName = carName;
	}
	
	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}
	
	
}
