/*
 * Holds a car list response as Gson reads it: the cars under car_list as CarListBean entries, plus
 * a response_status and a message.
 */
package com.milador.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class CarBean implements Serializable {

	/**
	 * Starts as an empty list, so when the key is absent and Gson builds the object through the
	 * no-arg constructor, getCarList() returns an empty list rather than null.
	 */
	@SerializedName("car_list")
	@Expose
	private ArrayList<CarListBean> carList = new ArrayList<CarListBean>();
	@SerializedName("response_status")
	@Expose
	private String responseStatus;
	@SerializedName("message")
	@Expose
	private String message;

	/**
	 * 
	 * @return The carList
	 */
	public ArrayList<CarListBean> getCarList() {
		return carList;
	}

	/**
	 * 
	 * @param carList
	 *            The car_list
	 */
	public void setCarList(ArrayList<CarListBean> carList) {
		this.carList = carList;
	}

	/**
	 * 
	 * @return The responseStatus
	 */
	public String getResponseStatus() {
		return responseStatus;
	}

	/**
	 * 
	 * @param responseStatus
	 *            The response_status
	 */
	public void setResponseStatus(String responseStatus) {
		this.responseStatus = responseStatus;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

}
