/*
 * Singleton manager for a reader that supports Bluetooth, USB and the audio jack, plus NFC, and
 * that inherits working display and keypad controls from
 * BaseBluetoothDeviceManagerWithKeypadAndDisplay. Because the audio jack is one of its interfaces,
 * supportsRKI can change with the connection: it is false while commChannel is AUDIOJACK and true
 * otherwise.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public final class RP750XDeviceManager extends BaseBluetoothDeviceManagerWithKeypadAndDisplay {

    private static DeviceManager instance = null;

    private RP750XDeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new RP750XDeviceManager();
        }
        return instance;
    }

    @Override
    protected boolean supportsBluetoothInterface() {
        return true;
    }

    @Override
    protected boolean supportsUSBInterface() {
        return true;
    }

    @Override
    protected boolean supportsAudioJackInterface() {
        return true;
    }

    @Override
    protected boolean supportsNFC() {
        return true;
    }

    @Override
    protected boolean supportsRKI() {
        return commChannel != CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP750x;
    }

}
