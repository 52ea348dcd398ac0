/*
 * Specialises the HID manager for TLV framing. It reuses the open, exchange, cancel and close
 * paths of UsbManager_HID, but opens the USB link in TLV mode and wraps outgoing data in a type
 * 0x11 frame. Incoming frames are split by type into data and progress events. It keeps its own
 * cached object and version string, separate from the parent's.
 */
package com.landicorp.emv.comm.api;

import android.content.Context;
import android.util.Log;

import com.landicorp.usb.manager.UsbDataListener;
import com.landicorp.usb.parser.ParserThread;

public class UsbManager_TLV extends UsbManager_HID implements UsbDataListener {

    private static final String TAG = "UsbManager_TLV";

    /**
     * Separate from UsbManager_HID's private instance, so getInstance on each class returns an
     * object of that class.
     */
    private static UsbManager_TLV instance = null;

    protected UsbManager_TLV(Context context) {
        super(context);
    }

    /**
     * 获取USB通道CommunicationManagerBase实例.
     * 
     * @param context
     *            上下文
     * @return 通信对象
     */
    public static synchronized UsbManager_TLV getInstance(Context context) {
        Log.d("UsbManager_TLV", "UsbManager_TLV version=" + version);
        if (null != instance) {
            return instance;
        }
        if (context != null) {
            instance = new UsbManager_TLV(context);
            return instance;
        }
        return null;
    }

    /**
     * 获取USB通道CommunicationManagerBase实例.
     *
     * @return 通信对象
     */
    public static synchronized UsbManager_TLV getInstance() {
        if (null != instance) {
            return instance;
        }
        return null;
    }
    
    public static String getLibVersion () {
        return version;
    }
    
    @Override
    protected int openDevice(CommunicationCallBack callBack, CommunicationMode commMode) {
        // Reached from the parent's public openDevice by dynamic dispatch; it differs from the
        // parent only in using MODE_TLV.
        int  ret = mUsbManager.openDevice(this, ParserThread.UsbMode.MODE_TLV);
        if (ret == 0) {
            mOpenFlag = true;
            mCallBack = callBack;
            mCommMode = commMode;
            Log.d("UsbManager_TLV", "TLV OpenDevice: success");
            mbIsconnected= true;
            return 0;
        } else {
            Log.e("UsbManager_TLV", "TLV OpenDevice: fail, ret=" + ret);
            return ret;
        }
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.USB_TLV;
    }

    @Override
    public void onReceive(byte type, int len, byte[] data) {
        Log.d(TAG, "TLV onReceive: suceess! " + "type:[" + type + "]len:["
                + len + "]data:[" + data + "]");

        if (mCallBack == null) {
            Log.e(TAG, "TLV onReceive: fail, CallBack is null");
            return;
        }

        // Type 0x11 carries reply data and 0x12 carries progress data; other types are dropped.
        // Only the first len bytes are copied, so len 3 with a 5-byte buffer gives the callback 3
        // bytes, and a len larger than the buffer throws ArrayIndexOutOfBoundsException.
        if (type == (byte)0x11) {
            byte[] recvData = new byte[len];
            for (int i = 0; i < len; i++) {
                recvData[i] = data[i];
            }
            mCallBack.onReceive(recvData);
            Log.d(TAG, "TLV onReceive recvData=" + recvData);
        } else if (type == (byte)0x12) {
            byte[] recvData = new byte[len];
            for (int i = 0; i < len; i++) {
                recvData[i] = data[i];
            }
            mCallBack.onProgress(recvData);
            Log.d(TAG, "TLV onProgress recvData=" + recvData);
        }

    }

    @Override
    protected int WriteDevice(byte[] data) {
        // Sends the whole array as a type 0x11 frame with its length; the result is handled the
        // same way as in the parent.
        int ret = mUsbManager.writeDevice((byte) 0x11, data.length, data,
                TIME_OUT);
        if (ret < 0) {
            Log.e(TAG, "TLV exchangeData: fail, ret=" + ret);
            return ret;
        } else {
            Log.d(TAG, "TLV exchangeData: success");
            mCallBack.onSendOK();
            return 0;
        }
    }

    /**
     * Returned by this class's getLibVersion and logged by its getInstance(Context); the parent's
     * field is private and is not visible here.
     */
    private static String version="1.1.6.1008";

}
