package com.milador.bean;

/**
 * Element type of OnTripFragment's unused rideindex list; RideshareIndex holds the stop order.
 */
public class Rideindex {
}
