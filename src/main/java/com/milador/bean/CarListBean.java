package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One car in CarBean's list. It has only String fields, so Java serialization needs nothing more.
 */
public class CarListBean implements Serializable{

	/**
	 * The sub_car_id key maps to carListId. The blank line below does not detach the annotations
	 * from the field.
	 */
	@SerializedName("sub_car_id")
	@Expose

	private String carListId;
	@SerializedName("car_type_id")
	@Expose
	private String carTypeId;
	@SerializedName("car_make")
	@Expose
	private String carMake;
	@SerializedName("car_model")
	@Expose
	private String carModel;
	/**
	 * The year arrives as a String and is not validated here.
	 */
	@SerializedName("car_year")
	@Expose
	private String carYear;
	@SerializedName("car_number")
	@Expose
	private String carNumber;

	/**
	 * 
	 * @return The carListId
	 */
	public String getCarListId() {
		return carListId;
	}

	/**
	 * 
	 * @param carListId
	 *            The sub_car_id
	 */
	public void setCarListId(String carListId) {
		this.carListId = carListId;
	}

	/**
	 * 
	 * @return The carTypeId
	 */
	public String getCarTypeId() {
		return carTypeId;
	}

	/**
	 * 
	 * @param carTypeId
	 *            The car_type_id
	 */
	public void setCarTypeId(String carTypeId) {
		this.carTypeId = carTypeId;
	}

	/**
	 * 
	 * @return The carMake
	 */
	public String getCarMake() {
		return carMake;
	}

	/**
	 * 
	 * @param carMake
	 *            The car_make
	 */
	public void setCarMake(String carMake) {
		this.carMake = carMake;
	}

	/**
	 * 
	 * @return The carModel
	 */
	public String getCarModel() {
		return carModel;
	}

	/**
	 * 
	 * @param carModel
	 *            The car_model
	 */
	public void setCarModel(String carModel) {
		this.carModel = carModel;
	}

	/**
	 * 
	 * @return The carYear
	 */
	public String getCarYear() {
		return carYear;
	}

	/**
	 * 
	 * @param carYear
	 *            The car_year
	 */
	public void setCarYear(String carYear) {
		this.carYear = carYear;
	}

	/**
	 * 
	 * @return The carNumber
	 */
	public String getCarNumber() {
		return carNumber;
	}

	/**
	 * 
	 * @param carNumber
	 *            The car_number
	 */
	public void setCarNumber(String carNumber) {
		this.carNumber = carNumber;
	}

}
