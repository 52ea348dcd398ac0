package com.paypal.paypalretailsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Function;
import com.eclipsesource.v8.V8Object;
import com.paypal.paypalretailsdk.readers.common.AudioJackManager;

import java.util.Set;

/**
 * Singleton bridge that exposes Bluetooth device listing and scanning to the JS layer through a
 * native object whose methods the JS DeviceScanner calls.
 */
class DeviceScanner extends PayPalRetailObject {

	private static final String LOG_TAG;

	static {
		LOG_TAG = "DeviceScanner";
	}

	private static final String LOG_SCAN_TAG = "native.devicescanner";

	private static DeviceScanner sInstance = null;

	private static final String LOG_COMPONENT = "native.deviceScanner";

	private static final String BLUETOOTH_ADAPTER_NULL = "bluetoothAdapterNull";

	private static final String BLUETOOTH_DISABLED = "bluetoothDisabled";

	private static volatile boolean mScanInProgress;

	private V8Object mNativeReader;

	private V8Function mScanCompleteCallback;

	private DeviceScanner() {

	}

	/**
	 * Returns the shared scanner, creating it on first call.
	 */
	public static DeviceScanner getInstance() {
		if (sInstance == null) {
			sInstance = new DeviceScanner();
		}
		return sInstance;
	}

	/**
	 * Writes the volatile flag under the class lock; stop() reads it without taking the lock.
	 */
	private static synchronized void setScanInProgress(boolean value) {
		mScanInProgress = value;
	}

	/**
	 * Runs on the engine executor. It registers getBTList, start and stop on a native object, then
	 * passes that object to the JS DeviceScanner constructor. impl is set only once this has run.
	 */
	public void createJSScanner() {

		RetailSDK.log(logLevel.debug, LOG_TAG, " createJSScanner for : ");
		getEngine().getExecutor().run(new Runnable() {
			@Override
			public void run() {

				mNativeReader = getEngine().createJsObject();

				mNativeReader.registerJavaMethod(DeviceScanner.this,
						"getBTList", "getBTList",
						new Class<?>[] { V8Function.class });

				mNativeReader.registerJavaMethod(DeviceScanner.this,
						"start", "start",
						new Class<?>[] { V8Function.class });

				mNativeReader.registerJavaMethod(DeviceScanner.this,
						"stop", "stop", null);

				// create a scanner instance on the JS side
				V8Array args = getEngine().createJsArray().push(mNativeReader);
				impl = getEngine().createJsObject("DeviceScanner", args);

				RetailSDK.log(logLevel.debug, LOG_SCAN_TAG,
						"createJSScanner created the DeviceScanner");
			}
		});

	}

	/**
	 * Answers through the callback with one {id, address} entry for each bonded device that has a
	 * name. With no adapter, Bluetooth off, or no bonded set, the callback still fires, with an
	 * empty list rather than an error.
	 */
	public void getBTList(V8Function cb) {
		// keep a handle to the callback beyond this call
		final V8Function callback = cb.twin();

		// fetch the default adapter on the calling thread; the bonded devices
		// are listed on the engine's executor
		final BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();	try {
			getEngine().getExecutor().runNoWait(new Runnable() {
				@Override
				public void run() {
					V8Array list = RetailSDK.jsArgs();

					if (bluetoothAdapter != null) {
						if (bluetoothAdapter.isEnabled()) {
							Set<BluetoothDevice> pairedDevices = bluetoothAdapter
									.getBondedDevices();

							if (pairedDevices != null) {
								for (BluetoothDevice btDevice : pairedDevices) {
									if (btDevice.getName() != null) {
										RetailSDK.log(logLevel.debug,
												LOG_COMPONENT,
												"Found reader device "
														+ btDevice.getName());
										V8Object d = getEngine()
												.createJsObject();
										d.add("id", btDevice.getName());
										d.add("address",
												btDevice.getAddress());
										list.push(d);
									}
								}
							}
						}
					}
					// The list is passed as the single argument, in its own argument array.
					V8Array args = RetailSDK.jsArgs();
					args.push(list);
					// invoke the callback
					callback.call(mNativeReader, args);
					callback.release();
				}
			});
		}catch (Exception ex) {
			RetailSDK.log(logLevel.debug, LOG_TAG, "getBTList -> Error from invoking JS callback: " + ex.toString());
		}

	}

	/**
	 * Posts each device to the JS onDiscovered without waiting. Errors from the JS call are logged
	 * and dropped.
	 */
	public void onDiscovered(final String readerName,
			final String macAddress) {
		// go invoke the JS layer about the new device
		getEngine().getExecutor().runNoWait(new Runnable() {
			@Override
			public void run() {
				try {
					RetailSDK.log(logLevel.debug, LOG_COMPONENT,
							"discovered device " + readerName + "-" + macAddress + " to be listed");

					V8Object d = getEngine().createJsObject();
					d.add("id", readerName);
					d.add("address", macAddress);

					V8Array args = RetailSDK.jsArgs().push(d);
					// invoke the callback
					impl.executeVoidFunction("onDiscovered", args);
				}catch (Exception ex) {
					RetailSDK.log(logLevel.debug, LOG_TAG, "Error from invoking JS onDiscovered: " + ex.toString());
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread. It reports bonded devices first, then an audio jack reader,
	 * then starts the IngenicoBluetoothDevice scan. A missing adapter or disabled Bluetooth ends
	 * the scan at once with an error through scanComplete.
	 */
	void scan() {

		// go fetch the default bluetooth adapter
		BluetoothAdapter bluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();

		if (bluetoothAdapter == null) {
			// device doesn't support bluetooth, clean up
			// clean up reference to callback
			scanComplete(BLUETOOTH_ADAPTER_NULL, "Bluetooth adapter null");
			return;
		}

		if (!bluetoothAdapter.isEnabled()) {
			// bluetooth not enabled on device, clean up
			scanComplete(BLUETOOTH_DISABLED, "Bluetooth disabled");
			return;
		}

		// fetch the list of bonded bluetooth devices and report every
		// device that has a name
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();

		if (pairedDevices != null) {
			for (BluetoothDevice btDevice : pairedDevices) {
				if (btDevice.getName() != null) {
					RetailSDK.log(logLevel.debug, LOG_COMPONENT,
							"Found reader device " + btDevice.getName());
					onDiscovered(btDevice.getName(), btDevice.getAddress());
				}
			}
		}

		// scan for Roam Devices.
		scanRoamSwiper();

		// scan for Ingenico reader devices
		IngenicoBluetoothDevice.ScanForDevices();
	}

	/**
	 * Fires the pending start callback at most once. With a null message it receives undefined,
	 * otherwise a JS error built from the message and type. The callback is cleared after the
	 * call, so later calls do nothing. The in-progress flag is cleared immediately, before the
	 * posted task runs.
	 */
	public void scanComplete(final String errorType, final String errorMessage) {
		// clean up
		// set the scan callback to null
		// set the scan in progress to false
		RetailSDK.log(logLevel.debug, LOG_TAG, "DeviceScanner scanComplete");
		
		getEngine().getExecutor().runNoWait(new Runnable() {
			@Override
			public void run() {
				// clean up reference to callback
				if(mScanCompleteCallback != null) {
					RetailSDK.log(logLevel.debug, LOG_TAG, " DeviceScanner scanComplete callback with error: " + errorMessage);
					
					V8Array args = errorMessage == null ? RetailSDK.jsArgs().pushUndefined() : RetailSDK.jsArgs().push(getEngine().asJsError(errorMessage, errorType, ""));
					
					mScanCompleteCallback.call(mNativeReader, args);
					
					mScanCompleteCallback.release();
					mScanCompleteCallback = null;
				}
			}
		
		});
		setScanInProgress(false);
	}
	
	public void scanRoamSwiper() {
		AudioJackManager audioJackManager = AudioJackManager.getInstance();
		if (audioJackManager.doesRoamPluggedIn()){
			RetailSDK.log(logLevel.debug,
					LOG_COMPONENT,
					"Found ROAM reader device");
			// The audio jack reader has no Bluetooth address, so a fixed name and address pair
			// identify it to JS.
			onDiscovered("PayPal Audio Reader", "RoamSwiper");
		}
	}
	
	/**
	 * The callback is twinned so it outlives this call. scanComplete clears it after invoking it.
	 */
	public void start(V8Function callback) {
		RetailSDK.log(logLevel.debug, LOG_TAG, " DeviceScanner started");
		
		mScanCompleteCallback = callback.twin();
		
		setScanInProgress(true);
		
		// kick off the scan
		scan();
		
	}

	/**
	 * Does nothing unless a scan is in progress. Otherwise it stops the Bluetooth device scan and
	 * completes with no error, so the start callback receives undefined.
	 */
	public void stop() {
		RetailSDK.log(logLevel.debug, LOG_TAG, " DeviceScanner stop");
		// stop scanning for Ingenico devices
		// invoke complete callback with null param list
		if(mScanInProgress == true){
			RetailSDK.log(logLevel.debug, LOG_TAG, " DeviceScanner stopped");
			IngenicoBluetoothDevice.StopScanningForDevices();
			scanComplete(null, null);
		}
	}

}
