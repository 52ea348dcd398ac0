// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import android.content.Context;

import com.valnetia.roamreaderunifiedapi.callbacks.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callbacks.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callbacks.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.callbacks.DiscoveryListener;
import com.valnetia.roamreaderunifiedapi.callbacks.ReleaseCallback;
import com.valnetia.roamreaderunifiedapi.callbacks.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.Device;

import java.util.List;

/** One kind of reader: finding it, connecting to it and reaching its configuration and transactions. */
public interface DeviceManager {
    DeviceType getType();

    ConfigurationManager getConfigurationManager();

    TransactionManager getTransactionManager();

    DisplayControl getDisplayControl();

    KeyPadControl getKeypadControl();

    boolean isReady();

    boolean initialize(Context context, DeviceConnectionListener statusHandler);

    boolean initialize(Context context, DeviceConnectionListener statusHandler, CalibrationParameters calibrationParams);

    boolean initialize(Context context, boolean useBluetoothCommParam, DeviceConnectionListener statusHandler);

    void stopInitialization();

    void registerDeviceStatusHandler(DeviceConnectionListener listener);

    void registerProgressHandler(com.valnetia.roamreaderunifiedapi.a.g handler);

    void unregisterProgressHandler(com.valnetia.roamreaderunifiedapi.a.g handler);

    void release(ReleaseCallback callback);

    boolean release();

    CommunicationType getActiveCommunicationType();

    DeviceStatus getStatus();

    void searchDevices(Context context, DiscoveryListener listener);

    void searchDevices(Context context, Boolean queryBondedDevices, DiscoveryListener listener);

    void searchDevices(Context context, Boolean queryBondedDevices, Long durationInMilliseconds, DiscoveryListener listener);

    void searchDevices(Context context, Boolean queryBondedDevices, Long durationInMilliseconds, Short vendorId,
                       Short productId, DiscoveryListener listener);

    void cancelSearch();

    List<Device> getAvailableDevices();

    void requestPairing(AudioJackPairingListener listener);

    void requestPairing(AudioJackPairingListenerWithDevice listener);

    void confirmPairing(Boolean confirm);

    void startCalibration(Context context, CalibrationListener listener);

    void stopCalibration(Context context);

    void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback);
}
