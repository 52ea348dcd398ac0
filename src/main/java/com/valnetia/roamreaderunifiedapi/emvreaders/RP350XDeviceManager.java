/*
 * Singleton manager for an audio-jack-only reader that extends LandiReader directly, with no
 * Bluetooth, USB, NFC, RKI, display or keypad. initialize registers a headset plug receiver on the
 * application context, raises the volume and installs the AudioJackManager as mCommManager before
 * delegating to the parent. release undoes that registration, and
 * isRegisteredForHeadsetPlugStateUpdates keeps the two calls paired. Commands are built as hex
 * frames and sent through CardReaderCommand with this manager as the reader, and device search
 * reports one fixed audio-jack entry without scanning.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.content.Context;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.ReaderDeviceManager;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.callbacks.DiscoveryListener;
import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.EnumMap;

public final class RP350XDeviceManager extends LandiReader implements ReaderDeviceManager  {

    private static DeviceManager instance = null;

    private RP350XDeviceManager() {
        // Logs the communication library version once, when the singleton is first built.
        LogUtils.write("RP350XDeviceManager", "RP350x API version::" + CommunicationManagerBase.getLibVersion());
    }

    public static DeviceManager getInstance() {
        if (instance == null) {
            instance = new RP350XDeviceManager();
        }
        return instance;
    }

    @Override
    protected boolean supportsBluetoothInterface() {
        return false;
    }

    @Override
    protected boolean supportsUSBInterface() {
        return false;
    }

    @Override
    protected boolean supportsAudioJackInterface() {
        return true;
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
    public DisplayControl getDisplayControl() {
        return getNotSupportedDisplayControl();
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    public void generateBeep(ResponseCallback responseCallback) {
        // The frame comes from the inherited getGenerateBeepCommand, and this manager itself is
        // passed as the reader.
        new CardReaderCommand(Command.GenerateBeep, getGenerateBeepCommand(), mTimeout).
                startCommand(shouldSetupConnection(), this, new CallbackAdapter(responseCallback));
    }

    @Override
    public void getDeviceCapabilities(ResponseCallback responseCallback) {
        new CardReaderCommand(Command.ReadCapabilities, getReadCapabilitiesCommand(), mTimeout).
                startCommand(shouldSetupConnection(), this, new CallbackAdapter(responseCallback));
    }

    @Override
    public void setUserInterfaceOptions(Integer timeout, LanguageCode languageCode,
                                        Byte afterUI, Byte displayCardNumber, ResponseCallback responseCallback) {
        // Timeout is in seconds and must be non-null. In milliseconds it must fit two bytes, so
        // anything above 65 seconds fails: 66 gives 66000, which is greater than 65535.
        // languageCode must be set, and displayCardNumber must be non-null and either 0 or 1;
        // afterUI is not checked.
        if (timeout * 1000 > 65535 ||
                languageCode == null ||
                !(displayCardNumber == 0 || displayCardNumber == 1)) {
            EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
            response.put(Parameter.Command, Command.ConfigureUserInterfaceOptions);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(responseCallback, response);
        } else {
            // The parameters are the timeout in milliseconds as two bytes, the language code hex,
            // then one byte each for afterUI and displayCardNumber; a timeout of 30 starts the
            // data with "7530".
            String parameterData = String.format("%04X%s%02X%02X",
                    timeout * 1000, languageCode.getISO689CodeInHex(), afterUI, displayCardNumber);
            // Unlike the keypad frames, the length here takes two bytes (%04X) and precedes the
            // data and the closing 00.
            String commandString = String.format("%04X%s00", parameterData.length() / 2, parameterData);
            new CardReaderCommand(Command.ConfigureUserInterfaceOptions, "FF810600" + commandString, mTimeout).
                    startCommand(shouldSetupConnection(), this, new CallbackAdapter(responseCallback));
        }
    }

    @Override
    public boolean initialize(Context context, DeviceConnectionListener currentDeviceStatusHandler) {
        LogUtils.write("RP350XDeviceManager", "initialize");
        // A repeat initialize first unregisters the receiver from the previously stored context,
        // so the receiver is not registered twice.
        if (this.context != null && isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        }

        // The application context is kept for the receiver and AudioJackManager, while the parent
        // initialize still receives the context as passed in.
        this.context = context.getApplicationContext();
        this.currentDeviceStatusHandler = currentDeviceStatusHandler;

        raiseVolume();
        mCommManager = AudioJackManager.getInstance(this.context);

        registerAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        // Set after registering, so release knows there is a receiver to remove.
        isRegisteredForHeadsetPlugStateUpdates = true;

        return super.initialize(context, currentDeviceStatusHandler);
    }

    @Override
    public boolean release() {
        LogUtils.write("RP350XDeviceManager", "release");
        // Unregisters only when the flag is set, so a receiver that was never registered is not
        // removed. The flag is cleared either way before the parent release.
        if (isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        }
        isRegisteredForHeadsetPlugStateUpdates = false;
        return super.release();
    }

    @Override
    public void searchDevices(Context context, DiscoveryListener discoveryListener) {
        searchDevices(context, true, discoveryListener);
    }

    @Override
    public void searchDevices(Context context, Boolean searchDevicesWithExtendedAPDUSupport, DiscoveryListener discoveryListener) {
        // No scan happens: one fixed entry of this manager's type over the audio jack is reported,
        // then discovery completes, both on the caller's thread before returning.
        Device _Device = new Device(getType(),
                CommunicationType.AudioJack,
                "RP350x",
                "Audio Jack"
        );

        discoveryListener.onDeviceDiscovered(_Device);
        discoveryListener.onDiscoveryComplete();
    }

    @Override
    public void searchDevices(Context context, Boolean searchDevicesWithExtendedAPDUSupport, Long period, DiscoveryListener discoveryListener) {
        // Period and the extended-APDU flag are ignored, and every overload ends in the same fixed
        // report.
        searchDevices(context, true, discoveryListener);
    }

    @Override
    public void searchDevices(Context context, Boolean searchDevicesWithExtendedAPDUSupport, Long period, Short sinceTimesPeriod, Short timesPeriod, DiscoveryListener discoveryListener) {
        searchDevices(context, true, discoveryListener);
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP350x;
    }
}
