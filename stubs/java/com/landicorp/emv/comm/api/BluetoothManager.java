// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

import android.content.Context;

/** The Bluetooth link; no reader is ever in range, so no passkey is ever asked for. */
public class BluetoothManager extends CommunicationManagerBase {

    /** Hears the passkey of a pairing that the Bluetooth open starts. */
    public interface m {
        void onPasskey(int passkey);
    }

    private static BluetoothManager instance;
    private static m passkeyCallback;

    public static synchronized BluetoothManager getInstance(Context context) {
        if (instance == null) {
            instance = new BluetoothManager();
        }
        return instance;
    }

    public static void setPasskeyCallback(m callback) {
        passkeyCallback = callback;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.BLUETOOTH;
    }
}
