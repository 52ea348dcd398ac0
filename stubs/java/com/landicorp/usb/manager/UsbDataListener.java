// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.usb.manager;

/** Frames and errors from the USB reader. */
public interface UsbDataListener {
    void onReceive(byte type, int len, byte[] data);

    void onError(int errorCode);
}
