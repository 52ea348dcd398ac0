/*
 * Adapts a USB link driven by UsbManagerAPI to the CommunicationManagerBase interface, using HID
 * framing. A caller gets the shared object through getInstance and opens it with one of the
 * openDevice overloads. Every overload ends in the four-argument form, which then calls the
 * protected openDevice. Data is sent with exchangeData, which goes through the overridable
 * WriteDevice. Replies and errors arrive later through the UsbDataListener methods onReceive and
 * onError, which pass them to the stored CommunicationCallBack. The fields mOpenFlag and
 * mbIsconnected are set together on open and cleared together on close, and exchangeData and
 * cancelExchange run only when both are true.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbDataListener;
import com.landicorp.usb.manager.UsbManagerAPI;
import com.landicorp.usb.parser.ParserThread;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class UsbManager_HID extends CommunicationManagerBase implements UsbDataListener {

	/**
	 * Cached object returned by both getInstance overloads; UsbManager_TLV keeps its own separate
	 * field, so the two classes hold independent objects.
	 */
	private static UsbManager_HID instance = null;

	private static String version="1.1.7.0815";

    private static final String TAG = "UsbManager_HID";

    /**
     * Codes compared in onError, which turns the negative ones it recognises into a text message
     * for the callback; cancelExchange reports CANCEL_SUCCESS through the same onError callback.
     */
    public static final int FRAME_SUCCESS = 0;
    public static final int FRAME_STX_ERROR = -1;
    public static final int FRAME_VERSION_ERROR = -2;
    public static final int FRAME_LENGTH_ERROR = -3;
    public static final int FRAME_LRC_ERROR = -4;
    public static final int FRAME_ETX_ERROR = -5;
    public static final int FRAME_DATA_LENGTH_ERROR = -6;
    public static final int FRAME_USB_UNPLUG_ERROR = -10;
    public static final int FRAME_LOST_PACKAGE = -11;
    public static final int CANCEL_SUCCESS = 12;

    public static final int MAX_SEND_LENGTH = 2048;
    /**
     * Timeout passed to every USB write in this class and in UsbManager_TLV.
     */
    public static final int TIME_OUT = 3000;

    /**
     * Static, so this class and UsbManager_TLV share it; constructing either one replaces the
     * value, and openDevice and startDiscovery read it to get UsbManagerAPI.
     */
    protected static Context mContext;

    // 传送模式，是否需要返回结果
    protected CommunicationMode mCommMode = CommunicationMode.MODE_DUPLEX;
    // 传送数据的回调
    protected CommunicationCallBack mCallBack = null;
    // USB连连接
    protected UsbManagerAPI mUsbManager = null;
    // 设备连接是否打开
    protected boolean mOpenFlag = false;
    /**
     * Mirrors mOpenFlag: set only by a successful protected openDevice, cleared only by
     * closeDevice, and reported by isConnected.
     */
    protected boolean mbIsconnected = false;

    /**
     * 构造函数.
     */
    protected UsbManager_HID(Context context) {
        mContext = context;
    }

    /**
     * 获取USB通道CommunicationManagerBase实例.
     * 
     * @param context
     *            上下文
     * @return 通信对象
     */

    public static synchronized UsbManager_HID getInstance(Context context) {
		Log.d(TAG, "UsbManager_HID version=" + version);

        // Once an object exists it is returned as is and the passed context is ignored; with no
        // cached object, a null context returns null and creates nothing.
        UsbManager_HID usbIns = instance;
		if (null != usbIns) {
			return usbIns;
		}
		if (context != null) {
			instance = new UsbManager_HID(context);
			return instance;
		}
		return null;
	}

    /**
     * 获取USB通道CommunicationManagerBase实例.
     *
     * @return 通信对象
     */
    public static synchronized UsbManager_HID getInstance() {
        // Never creates an object; returns null until getInstance(Context) has succeeded.
        UsbManager_HID instanceTemp = instance;
        if (null != instanceTemp) {
            return instanceTemp;
        }
        return null;
    }
    
    public static String getLibVersion() {
        return version;
    }

    /**
     * 打开USB通道.
     * 
     * @param callBack
     *            传送回调
     * @param commMode
     *            传送模式(双向或者单向)
     * @return 结果
     */
    protected int openDevice(CommunicationCallBack callBack,
            CommunicationMode commMode) {
        // Opens the USB link in HID mode with this object as the data listener, so incoming frames
        // reach onReceive and onError; state changes only when the call returns 0, and any other
        // code is passed back unchanged.
        int ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_HID);
        if (ret == 0) {
            mOpenFlag = true;
            mCallBack = callBack;
            mCommMode = commMode;
            Log.d(TAG, "HID OpenDevice: success");
            mbIsconnected = true;
            return 0;
        } else {
            Log.e(TAG, "HID OpenDevice: fail, ret=" + ret);
            return ret;
        }
    }

    @Override
    public CommunicationCallBack getCallBack() {
        return mCallBack;
    }

    @Override
    public void setCallBack(CommunicationCallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public int getCommunicationMode() {
        // Returns 1 for duplex and 0 otherwise; the public openDevice rejects other modes, so
        // after a successful open this gives 1.
        if (mCommMode == CommunicationMode.MODE_DUPLEX) {
            return 1;
        } else {
            Log.e(TAG, "getCommunicationMode: the communication mode is not duplex");
            return 0;
        }
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.USB_HID;
    }

    @Override
    public synchronized void closeResource() {
        // Needn't to do anything here.
    }

    @Override
    public int openDevice(String deviceName, CommParameter commParam, CommunicationCallBack callBack, CommunicationMode commMode) {
        Log.d(TAG, "OpenDevice");
        // A second open returns 0 without touching the callback or mode, so a callback passed here
        // is ignored until closeDevice runs; setCallBack or exchangeData can still replace it.
        if (mOpenFlag) {
            Log.e(TAG, "OpenDevice: already open");
            return 0;
        }
        // Only duplex is accepted; -5 reports a rejected mode before any USB access.
        if (commMode != CommunicationMode.MODE_DUPLEX) {
            Log.e(TAG, "OpenDevice: fail, the communication mode is not duplex");
            return -5;
        }
        // The manager is fetched on each open using the shared static context; the protected
        // openDevice is then dispatched dynamically, so on a UsbManager_TLV object it opens in TLV
        // mode.
        this.mUsbManager = UsbManagerAPI.getInstance(mContext);
        return openDevice(callBack, commMode);
    }

    @Override
    public int openDevice(String deviceName, CommunicationCallBack callBack, CommunicationMode commMode) {
        return openDevice(deviceName, null, callBack, commMode);
    }

    @Override
    public int openDevice(String deviceName, CommParameter commParam) {
        // Opens in duplex with no callback, so exchangeData must later supply one.
        return openDevice(deviceName, commParam, null, CommunicationMode.MODE_DUPLEX);
    }

    @Override
    public synchronized int openDevice(String deviceAddr, CommunicationCallBack callBack){

        return openDevice(deviceAddr, null, callBack, CommunicationMode.MODE_DUPLEX);
    }

    @Override
    public int openDevice(String deviceAddr){
        return openDevice(deviceAddr, (CommParameter) null);
     }

    
    @Override
    public synchronized int openDeviceWithSetpin(String address, String pin,
        CommunicationCallBack callback, CommunicationMode mode) {
        return 0;
    }


    @Override
    public synchronized int openDeviceWithSetpin(String address, String pin,
        CommunicationCallBack callback) {
        return 0;
    }

    
     @Override
     public synchronized void closeDevice(){
        // Does nothing when not open; otherwise it closes the USB link and clears both flags,
        // after which exchangeData and cancelExchange return -1.
        if (mOpenFlag) {
            mUsbManager.closeDevice();
            mOpenFlag = false;

            Log.d(TAG, "closeDevice: success");
            mbIsconnected = false;
        }
    }

     
     @Override
     public synchronized boolean isConnected() {
        return this.mbIsconnected;
    }

    /* 手动校准 */
    @Override
    public synchronized boolean calibrateCommParameter(String address, CalibrationCallBack calBack) {
        return true;
    }

    /* 结束校准 */
    @Override
    public synchronized void stopCalibrate() {
    }

    @Override
    public ArrayList<DeviceInfo> getBondedDevices(){
        return null;
    }
    
    @Override
    public void newDownload(String address, CommunicationListener communicationListener){
    }
    
    @Override
    public void downLoad(String address, CommunicationListener communicationListener){
    }


    @Override
    public void cancelDownload(){
    }

    @Override
    public void breakOpenProcess(){
    }

    @Override
    public void onReceive(byte type, int len, byte[] data) {
        Log.i(TAG, "HID onReceive: suceess! " + "type:[" + type + "]len:["
                + len + "]data:[" + data + "]");

        // With no callback set, the incoming data is dropped.
        if (mCallBack == null) {
            Log.e(TAG, "HID onReceive: fail, CallBack is null");
            return;
        }
        // In HID mode the payload goes to the callback whole and type and len are not looked at;
        // UsbManager_TLV overrides this to split on type.
        byte[] recvData = data;
        mCallBack.onReceive(recvData);
        Log.i(TAG, "HID onReceive recvData=" + recvData);
    }

    @Override
    public void onError(int errorCode) {
        Log.d(TAG, "onError! " + errorCode);
        if (mCallBack == null) {
            Log.e(TAG, "onError: fail, CallBack is null");
            return;
        }
        // An unplug closes the device before reporting, so isConnected is already false when the
        // callback runs. Codes not matched below, such as FRAME_DATA_LENGTH_ERROR, are only logged
        // and never reach the callback.
        if (errorCode == FRAME_USB_UNPLUG_ERROR) {
            closeDevice();
            mCallBack.onError(errorCode, "usb device unpluged");
            Log.d(TAG, "onError: code[" + errorCode + "] usb device unpluged");
        } else if (errorCode == FRAME_STX_ERROR) {
            mCallBack.onError(errorCode, "protocol stx error");
            Log.d(TAG, "onError: code[" + errorCode + "] protocol stx error");
        } else if (errorCode == FRAME_VERSION_ERROR) {
            mCallBack.onError(errorCode, "protocol version error");
            Log.d(TAG, "onError: code[" + errorCode + "] protocol version error");
        } else if (errorCode == FRAME_LENGTH_ERROR) {
            mCallBack.onError(errorCode, "protocol length error");
            Log.d(TAG, "onError: code[" + errorCode + "] protocol length error");
        } else if (errorCode == FRAME_LRC_ERROR) {
            mCallBack.onError(errorCode, "protocol lrc error");
            Log.d(TAG, "onError: code[" + errorCode + "] protocol lrc error");
        } else if (errorCode == FRAME_ETX_ERROR) {
            mCallBack.onError(errorCode, "protocol etx error");
            Log.d(TAG, "onError: code[" + errorCode + "] protocol etx error");
        } else if (errorCode == FRAME_LOST_PACKAGE) {
            mCallBack.onError(errorCode, "package lost");
            Log.d(TAG, "onError: code[" + errorCode + "] package lost");
        }

    }

    @Override
    public synchronized int exchangeData(List<Byte> data, long timeout) {
        return exchangeData(data, timeout, mCallBack);
    }

    @Override
    public synchronized int exchangeData(List<Byte> dataIn, long timeout, CommunicationCallBack callback) {
        Log.d(TAG, "exchangeData data:" + dataIn + ", timeout:" + timeout);
        // Returns -1 when not connected or not open, and -2 when the mode is not duplex or no
        // callback is given; nothing is sent in these cases.
        if (!mbIsconnected) {
			Log.e(TAG, "usb device is not connected!");
			return -1;
		}
        if (false == mOpenFlag) {
            Log.e(TAG, "exchangeData: fail, is not open");
            return -1;
        }

        if (CommunicationMode.MODE_DUPLEX != mCommMode || callback == null) {
            Log.e(TAG, "exchangeData: fail, the communication mode is not duplex, or the CallBack parameter is null");
            return -2;
        }
        // The given callback replaces the stored one, so it also receives later onReceive and
        // onError events, not just this send's result.
        mCallBack = callback;
        // Unboxes each Byte into a new array; a list holding 0x02 and 0x30 becomes a two-byte
        // array, and a null element would throw NullPointerException.
        byte[] sendData = new byte[dataIn.size()];
        for (int i = 0; i < sendData.length; i++) {
            sendData[i] = dataIn.get(i).byteValue();
        }
        // WriteDevice is overridable; UsbManager_TLV replaces it to wrap the data in a typed
        // frame.
        return WriteDevice(sendData);
    }

    protected int WriteDevice(byte[] data) {
        // Negative driver results are returned unchanged. Any non-negative result counts as sent,
        // calls onSendOK and becomes 0. mCallBack is non-null when this is reached from
        // exchangeData, which sets it first.
        int ret = mUsbManager.writeDevice_hid(data, TIME_OUT);
        if (ret < 0) {
            Log.e(TAG, "HID exchangeData: fail, ret=" + ret);
            return ret;
        } else {
            Log.d(TAG, "HID exchangeData: success");
            mCallBack.onSendOK();
            return 0;
        }
    }

    @Override
    public synchronized int cancelExchange() {
        Log.d(TAG, "cancelExchange()");

        if (!mbIsconnected) {
            Log.e(TAG, "cancelExchange: usb device is not connected!");
            return -1;
        }
        if (false == mOpenFlag) {
            Log.e(TAG, "cancelExchange: fail, is not open");
            return -1;
        }
        if (CommunicationMode.MODE_DUPLEX != mCommMode) {
            Log.e(TAG, "cancelExchange: fail, the communication mode is not duplex");
            return -2;
        }

        // Sends a frame of type 0x16 with no payload through the generic writeDevice rather than
        // writeDevice_hid. Success is then reported to the callback as onError with CANCEL_SUCCESS
        // (12), not as a data event.
        int ret = mUsbManager.writeDevice((byte)0x16, 0, null,
                TIME_OUT);
        if (ret < 0) {
            Log.e(TAG, "cancelExchange: send fail, ret=" + ret);
            return ret;
        }
        Log.d(TAG, "cancelExchange: success");
        if (mCallBack != null) {
            mCallBack.onError(CANCEL_SUCCESS, "Cancel success.");
        }

        // Returns the driver's non-negative result as is, unlike WriteDevice, which turns it into
        // 0.
        return ret;
    }

    public synchronized Map<String, String> startDiscovery(Context context) {
        Log.d(TAG, "USB startDiscovery...");
		// Gets the manager from the stored static context when none exists yet, so discovery can
		// run before any openDevice.
		if (null == mUsbManager) {
			mUsbManager = UsbManagerAPI.getInstance(mContext);
		}
        return mUsbManager.StartDiscovery();
    }

}
