/*
 * Singleton manager for a reader reached over Bluetooth or USB but not the audio jack, with no NFC
 * and no RKI support. It extends LandiReaderBase directly instead of the keypad-and-display base,
 * so its display and keypad requests return the inherited not-supported controls. getInstance
 * creates the single instance on first use and keeps it in a static field.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.ReaderDeviceManager;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;

public class MOBY3000DeviceManager extends LandiReaderBase implements ReaderDeviceManager {

    private static DeviceManager instance = null;

    private MOBY3000DeviceManager() {
    }

    /**
     * Returns the one instance, built on the first call. The constructor is private, so this is
     * the only way to obtain it.
     */
    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new MOBY3000DeviceManager();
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
    public DisplayControl getDisplayControl() {
        return getNotSupportedDisplayControl();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    protected boolean supportsNFC() {
        return false;
    }

    @Override
    protected boolean supportsRKI() {
        return false;
    }

    @Override
    public DeviceType getType() {
        return DeviceType.MOBY3000;
    }
}
