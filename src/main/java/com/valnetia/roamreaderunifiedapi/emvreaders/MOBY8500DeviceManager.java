/*
 * Singleton manager for a reader that connects over Bluetooth or USB and supports NFC. It inherits
 * the working display and keypad controls from BaseBluetoothDeviceManagerWithKeypadAndDisplay. RKI
 * is read from the inherited commChannel each time it is asked, and is false only when that
 * channel is AUDIOJACK.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public final class MOBY8500DeviceManager extends BaseBluetoothDeviceManagerWithKeypadAndDisplay {

    private static DeviceManager instance = null;

    private MOBY8500DeviceManager() {
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new MOBY8500DeviceManager();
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
        return false;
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
        return DeviceType.MOBY8500;
    }
}
