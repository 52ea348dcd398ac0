// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.bluetooth.comm.api;

import android.util.Log;

public final class BluetoothLog {

    private BluetoothLog() {
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }
}
