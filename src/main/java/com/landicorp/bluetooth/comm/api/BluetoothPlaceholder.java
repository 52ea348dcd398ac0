/*
 * Declares an empty public class with no fields or methods.
 */
package com.landicorp.bluetooth.comm.api;

public class BluetoothPlaceholder {}
