package com.paypal.paypalretailsdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * A Bluetooth card reader as the JS layer sees it, and the Bluetooth discovery that finds such
 * readers. Each named device the discovery finds is reported through DeviceScanner.onDiscovered.
 */
class IngenicoBluetoothDevice extends PayPalRetailObject {

    private static final String LOG_TAG = "native.ingenico.Device";

    private static BroadcastReceiver sDiscoveryReceiver;

    /**
     * Starts a Bluetooth discovery on the SDK's context. Without a context, an adapter or with
     * Bluetooth off nothing starts.
     */
    static synchronized void ScanForDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (RetailSDK.sContext == null || adapter == null || !adapter.isEnabled()) {
            return;
        }
        if (sDiscoveryReceiver == null) {
            sDiscoveryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && device.getName() != null) {
                        RetailSDK.log(logLevel.debug, LOG_TAG, "Discovered " + device.getName());
                        DeviceScanner.getInstance().onDiscovered(device.getName(), device.getAddress());
                    }
                }
            };
            RetailSDK.sContext.registerReceiver(sDiscoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        }
        adapter.startDiscovery();
    }

    /**
     * Cancels the discovery and stops listening for found devices.
     */
    static synchronized void StopScanningForDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        if (sDiscoveryReceiver != null) {
            RetailSDK.sContext.unregisterReceiver(sDiscoveryReceiver);
            sDiscoveryReceiver = null;
        }
    }

    /**
     * Creates the JS reader object; it must run on the engine executor.
     */
    void createJSReader() {
        impl = getEngine().createJsObject("IngenicoBluetoothDevice", null);
    }
}
