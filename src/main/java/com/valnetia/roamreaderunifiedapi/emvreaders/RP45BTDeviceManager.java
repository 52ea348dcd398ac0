/*
 * Singleton manager for a reader reached over Bluetooth or USB, with NFC, and with RKI unless the
 * inherited commChannel is AUDIOJACK. It extends LandiReaderBase without a display or keypad. Both
 * control getters return null instead of a not-supported control, so callers must check for null
 * before using them.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public final class RP45BTDeviceManager extends LandiReaderBase {

    private static DeviceManager instance = null;

    private RP45BTDeviceManager() {
    }

    /**
     * Builds the instance on the first call and returns the same one afterwards; the constructor
     * is private.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new RP45BTDeviceManager();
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
    public DisplayControl getDisplayControl() {
        return null;
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return null;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP45BT;
    }
}
