/*
 * Holds the reader device and the library's DeviceManager for one Bluetooth Ingenico connection,
 * and runs each library call on the current activity's UI thread. Construction builds the Device
 * on the UI thread; then, on the JS engine's executor, it creates the JS reader and reports it to
 * the supplied callback. Each later method likewise posts its manager call to the UI thread and
 * returns without waiting for it.
 */
package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.V8Function;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;

class IngenicoDeviceConnectionManager {

	private static final String LOG_TAG = "native.ingenico.Manager";

	/**
	 * A twin of the constructor's callback, so it outlives the caller's handle; it is called once
	 * and then released.
	 */
	private final V8Function mCallback;

	private Device ingenicoDevice = null;

	private DeviceManager ingenicoDeviceManager;

	private IngenicoBluetoothDevice ingenicoBtDevice;

	IngenicoDeviceConnectionManager(IngenicoBluetoothDevice btDevice,
									String deviceName,
									String deviceAddress,
									DeviceManager ingenicoDeviceManager, V8Function cb){

		RetailSDK.log(logLevel.debug, LOG_TAG, "IngenicoDeviceConnectionManager create");
		this.ingenicoBtDevice = btDevice;
		this.ingenicoDeviceManager = ingenicoDeviceManager;
		mCallback = cb.twin();

		createIngenicoDevice(deviceName, deviceAddress);
	}


	private void createIngenicoDevice(final String dName, final String dAddr){
		RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A null manager argument is replaced here with the RP450c manager from
				// RoamReaderUnifiedAPI.
				if (getIngenicoDeviceManager() == null) {
					// no manager was supplied, fetch the RP450c one
					ingenicoDeviceManager = RoamReaderUnifiedAPI.getDeviceManager(DeviceType.RP450c);
				}

				ingenicoDevice = new Device(DeviceType.RP450c, CommunicationType.Bluetooth, dName, dAddr);
				RetailSDK.log(logLevel.debug, LOG_TAG, "Creating new IngenicoBluetoothDevice. Name= " + getIngenicoDevice().getName() + ", Address= " + dAddr);

				PayPalRetailObject.getEngine().getExecutor().runNoWait(new Runnable() {
					@Override
					public void run() {

						// The JS reader is created before the callback so its impl exists; the
						// callback gets null as the error argument and the reader's impl second.
						ingenicoBtDevice.createJSReader();

						// invoke the callback
						mCallback.call(null, RetailSDK.jsArgs()
								.pushNull()
								.push(ingenicoBtDevice.impl));
						mCallback.release();

					}
				});
			}
		});
	}


	void connectToDevice(final com.valnetia.roamreaderunifiedapi.a.e statusHandler)
	{
		RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The device is activated on the configuration manager first, and then initialize
				// is handed the SDK context and the status handler.
				getIngenicoDeviceManager().getConfigurationManager().activateDevice(getIngenicoDevice());
				getIngenicoDeviceManager().initialize(RetailSDK.sContext, statusHandler);
			}
		});
	}

	Device getIngenicoDevice(){
		return ingenicoDevice;
	}

	DeviceManager getIngenicoDeviceManager(){
		return ingenicoDeviceManager;
	}

	void registerProgressHandler(final com.valnetia.roamreaderunifiedapi.a.g handler)
	{
		RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RetailSDK.log(logLevel.debug, LOG_TAG, "getIngenicoDeviceManager().registerProgressHandler");
				getIngenicoDeviceManager().registerProgressHandler(handler);
			}
		});

	}

	/**
	 * Releases the manager through the library, passing releaseHandler along; like the other
	 * methods, it returns before the UI thread runs the call.
	 */
	void releaseDevice(final com.valnetia.roamreaderunifiedapi.a.h releaseHandler)
	{
		RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RetailSDK.log(logLevel.debug, LOG_TAG, "getIngenicoDeviceManager().release");
				getIngenicoDeviceManager().release(releaseHandler);
			}
		});
	}

	void unregisterProgressHandler(final com.valnetia.roamreaderunifiedapi.a.g handler)
	{
		RetailSDK.getAppState().getCurrentActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RetailSDK.log(logLevel.debug, LOG_TAG, "getIngenicoDeviceManager().unregisterProgressHandler");
				getIngenicoDeviceManager().unregisterProgressHandler(handler);
			}
		});
	}

}
