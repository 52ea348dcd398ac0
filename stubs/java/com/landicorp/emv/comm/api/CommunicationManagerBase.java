// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * A link to a reader over one channel. The stand-in's own links (audio jack, Bluetooth) reach no
 * reader: searches end with nothing found after their duration, opens fail with -1, exchanges fail
 * with -2 (not connected), calibration fails and downloads end with -6 (device not open). The USB
 * links are the project's UsbManager_HID and UsbManager_TLV.
 */
public abstract class CommunicationManagerBase {

    public enum DeviceCommunicationChannel { AUDIOJACK, BLUETOOTH, USB_HID, USB_TLV }

    public enum CommunicationMode { MODE_DUPLEX }

    public enum SearchMode {
        AUDIOJACK, BLUETOOTH, USB, AUDIOJACK_BLUETOOTH, AUDIOJACK_USB, BLUETOOTH_USB, AUDIOJACK_BLUETOOTH_USB
    }

    /** Receives search results. */
    public interface a {
        void discoverOneDevice(DeviceInfo deviceInfo);

        void discoverComplete();
    }

    private static final int OPEN_FAILED = -1;
    private static final int NOT_CONNECTED = -2;
    private static final int DOWNLOAD_DEVICE_NOT_OPEN = -6;

    private static Runnable pendingCompletion;

    private CommunicationCallBack callBack;

    public static CommunicationManagerBase getInstance(DeviceCommunicationChannel channel, Context context) {
        switch (channel) {
            case AUDIOJACK:
                return AudioJackManager.getInstance(context);
            case BLUETOOTH:
                return BluetoothManager.getInstance(context);
            case USB_HID:
                return UsbManager_HID.getInstance(context);
            default:
                return UsbManager_TLV.getInstance(context);
        }
    }

    /**
     * This gives a fixed text, not the vendor library's version.
     */
    public static String getLibVersion() {
        return "stand-in";
    }

    /** The search runs for its duration, finds nothing and then reports completion on the main thread. */
    public static synchronized void searchDevices(a listener, SearchMode mode, Context context,
                                                  long durationInMilliseconds) {
        stopSearchDevices();
        pendingCompletion = listener::discoverComplete;
        new Handler(Looper.getMainLooper()).postDelayed(pendingCompletion, durationInMilliseconds);
    }

    public static void searchDevices(a listener, SearchMode mode, Context context, long durationInMilliseconds,
                                     short vendorId, short productId) {
        searchDevices(listener, mode, context, durationInMilliseconds);
    }

    public static synchronized void stopSearchDevices() {
        if (pendingCompletion != null) {
            new Handler(Looper.getMainLooper()).removeCallbacks(pendingCompletion);
            pendingCompletion = null;
        }
    }

    public abstract DeviceCommunicationChannel getDeviceCommunicationChannel();

    public CommunicationCallBack getCallBack() {
        return callBack;
    }

    public void setCallBack(CommunicationCallBack callBack) {
        this.callBack = callBack;
    }

    public int getCommunicationMode() {
        return 1;
    }

    public int openDevice(String deviceName, CommParameter commParam, CommunicationCallBack callBack,
                          CommunicationMode commMode) {
        return OPEN_FAILED;
    }

    public int openDevice(String deviceName, CommunicationCallBack callBack, CommunicationMode commMode) {
        return OPEN_FAILED;
    }

    public int openDevice(String deviceName, CommParameter commParam) {
        return OPEN_FAILED;
    }

    public int openDevice(String deviceAddr, CommunicationCallBack callBack) {
        return OPEN_FAILED;
    }

    public int openDevice(String deviceAddr) {
        return OPEN_FAILED;
    }

    public int openDeviceWithSetpin(String address, String pin, CommunicationCallBack callback,
                                    CommunicationMode mode) {
        return OPEN_FAILED;
    }

    public int openDeviceWithSetpin(String address, String pin, CommunicationCallBack callback) {
        return OPEN_FAILED;
    }

    public boolean isConnected() {
        return false;
    }

    public void closeDevice() {
    }

    public void closeResource() {
    }

    public void breakOpenProcess() {
    }

    public int exchangeData(List<Byte> data, long timeout) {
        return NOT_CONNECTED;
    }

    public int exchangeData(List<Byte> data, long timeout, CommunicationCallBack callback) {
        return NOT_CONNECTED;
    }

    public int cancelExchange() {
        return NOT_CONNECTED;
    }

    public boolean calibrateCommParameter(String address, CalibrationCallBack calBack) {
        calBack.onComplete(-1, null);
        return false;
    }

    public void stopCalibrate() {
    }

    public ArrayList<DeviceInfo> getBondedDevices() {
        return new ArrayList<>();
    }

    public void newDownload(String address, CommunicationListener communicationListener) {
        communicationListener.onDownloadError(DOWNLOAD_DEVICE_NOT_OPEN);
    }

    public void downLoad(String address, CommunicationListener communicationListener) {
        communicationListener.onDownloadError(DOWNLOAD_DEVICE_NOT_OPEN);
    }

    public void cancelDownload() {
    }
}
