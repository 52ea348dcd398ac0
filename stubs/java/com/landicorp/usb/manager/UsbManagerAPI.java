// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.usb.manager;

import android.content.Context;

import com.landicorp.usb.parser.ParserThread;

import java.util.HashMap;
import java.util.Map;

/** The USB driver; no reader is ever attached, so discovery finds nothing and opens and writes fail with -1. */
public class UsbManagerAPI {

    private static UsbManagerAPI instance;

    public static synchronized UsbManagerAPI getInstance(Context context) {
        if (instance == null) {
            instance = new UsbManagerAPI();
        }
        return instance;
    }

    public int openDevice(UsbDataListener listener, ParserThread.UsbMode mode) {
        return -1;
    }

    public void closeDevice() {
    }

    public int writeDevice_hid(byte[] data, int timeout) {
        return -1;
    }

    public int writeDevice(byte type, int len, byte[] data, int timeout) {
        return -1;
    }

    public Map<String, String> StartDiscovery() {
        return new HashMap<>();
    }
}
