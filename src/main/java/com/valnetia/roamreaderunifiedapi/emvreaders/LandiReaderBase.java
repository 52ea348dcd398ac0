/*
 * Wraps the Landi communication library for a card reader and handles device discovery, setup,
 * release and firmware updates. A search clears `availableDevices` and stores the caller's
 * `DiscoveryListener`. It then starts a bonded-device query and a library search whose mode is
 * chosen from the supported interfaces. Results from both arrive through `postAvailableDevice`,
 * which deduplicates them and forwards them. `initialize` must run before commands or firmware
 * updates, because it sets the context and `mCommManager` that those paths use. A firmware update
 * reports progress, completion or a mapped error code through `FirmwareDownloadCallback`.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.landicorp.download.download;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.DeviceInfo;
import com.landicorp.bluetooth.comm.api.BluetoothCommParam;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.callbacks.DiscoveryListener;
import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;

abstract class LandiReaderBase extends LandiReader implements CommunicationManagerBase.a {

    private static final String logTag = "a";

    /**
     * Devices found by the current search. It is created or cleared at the start of each search,
     * and then only grows through `postAvailableDevice`.
     */
    protected List<Device> availableDevices;
    /**
     * Set in `initialize` from `getDisplayControl()`, so it is only meaningful after
     * initialization.
     */
    protected DisplayControl mDisplayControl;
    protected KeyPadControl mKeyPadControl;

    /**
     * Listener of the search in progress. `cancelSearch` and `release` set it to null so that late
     * library callbacks reach nobody.
     */
    private DiscoveryListener discoveryListener;

    protected LandiReaderBase() {
        LogUtils.write(logTag, "Landi API version::" + CommunicationManagerBase.getLibVersion());
    }

    @Override
    public void cancelSearch() {
        // The listener is dropped before the library search is stopped. Any callback that fires in
        // between sees null and is ignored.
        discoveryListener = null;
        CommunicationManagerBase.stopSearchDevices();
    }

    @Override
    public void discoverComplete() {
        if (discoveryListener != null)
            discoveryListener.onDiscoveryComplete();
    }

    @Override
    public void discoverOneDevice(DeviceInfo deviceInfo) {
        // Stays null for a Bluetooth result that has no identifier, and `postAvailableDevice`
        // ignores null.
        Device device = null;
        EnumMap<Parameter, Object> deviceExtendedInfo = new EnumMap<Parameter, Object>(Parameter.class);

        // Audio-jack results are accepted only when this reader supports that interface. Otherwise
        // such a result falls through to the USB branch.
        if (supportsAudioJackInterface() && deviceInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK) {
            device = new Device(getType(), CommunicationType.AudioJack, "AUDIOJACK", "AUDIOJACK");
        } else if (deviceInfo.getDevChannel() == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH) {
            if (deviceInfo.getIdentifier() != null) {
                deviceExtendedInfo.put(Parameter.BluetoothDeviceRssi, deviceInfo.getRSSI());
                device = new Device(getType(), CommunicationType.Bluetooth, deviceInfo.getName(), deviceInfo.getIdentifier(), deviceExtendedInfo);
            }
        } else {
            // Any channel other than audio jack or Bluetooth is treated as USB. `getDeviceList()`
            // is keyed by USB device name, so the library's device name is used as the key.
            UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            UsbDevice usbDevice = usbManager.getDeviceList().get(deviceInfo.getName());
            deviceExtendedInfo.put(Parameter.UsbDeviceInfo, usbDevice);

            device = new Device(getType(), CommunicationType.Usb, deviceInfo.getName(), deviceInfo.getIdentifier(), deviceExtendedInfo);
        }

        postAvailableDevice(device);
    }

    @Override
    public void enableFirmwareUpdateMode(ResponseCallback responseCallback) {
        // Wraps the caller's callback and runs the command with the shared timeout. Whether a
        // connection is set up first is left to `shouldSetupConnection()`.
        CommandResponseHandler callback = new CommandResponseHandler(responseCallback);
        CardReaderCommand command = new CardReaderCommand(Command.EnableFirmwareUpdateMode, getEnableFirmwareUpdateCommand(), mTimeout);
        command.startCommand(shouldSetupConnection(), this, callback);
    }

    @Override
    public List<Device> getAvailableDevices() {
        List<Device> devices = new ArrayList<Device>();
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {

                devices.add(new Device(getType(), CommunicationType.Bluetooth, bluetoothDevice.getName(), bluetoothDevice.getAddress()));

            }
        }

        return devices;
    }

    @Override
    public void getDeviceStatistics(ResponseCallback responseCallback) {
        CommandResponseHandler callback = new CommandResponseHandler(responseCallback);
        CardReaderCommand command = new CardReaderCommand(Command.DeviceStatistics, getDeviceStatisticsCommand(), mTimeout);
        command.startCommand(shouldSetupConnection(), this, callback);
    }

    @Override
    public boolean initialize(Context context, DeviceConnectionListener currentDeviceStatusHandler) {
        // Before the context is replaced, the headset receiver registered on the old context is
        // unregistered. Otherwise it would stay registered after this call.
        if (supportsAudioJackInterface() && this.context != null && isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(this.context, mHeadsetPlugStateReceiver);
        }

        // The application context is kept rather than the caller's, so that a short-lived
        // component such as an activity is not held by the reader.
        this.context = context.getApplicationContext();
        this.currentDeviceStatusHandler = currentDeviceStatusHandler;

        LogUtils.write(logTag, "initialize::communicationChannel::" + commChannel.toString());

        // `commChannel` has to be set before this call, because it selects which library manager
        // instance is returned.
        mCommManager = CommunicationManagerBase.getInstance(commChannel, this.context);

        mDisplayControl = getDisplayControl();
        mKeyPadControl = getKeypadControl();

        // Bluetooth and USB TLV readers are opened straight away. For other channels only the
        // headset-plug receiver is registered.
        if (commChannel == CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH || commChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV) {
            startOpenDeviceTask(null);
        } else {
            if (supportsAudioJackInterface()) {
                registerAudioJackListener(this.context, mHeadsetPlugStateReceiver);

                //set to true since we have registered for audio jack updates
                isRegisteredForHeadsetPlugStateUpdates = true;
            }
        }
        return super.initialize(context, currentDeviceStatusHandler);
    }

    @Override
    public boolean initialize(Context context, boolean useBluetoothCommParam, DeviceConnectionListener currentDeviceStatusHandler) {
        if (useBluetoothCommParam) {
            // Only sets the parameter. The two-argument `initialize` does the rest of the setup.
            bluetoothCommParam = new BluetoothCommParam((short) 13);
        }

        return this.initialize(context, currentDeviceStatusHandler);
    }

    protected void postAvailableDevice(Device device) {
        // Duplicates are judged by `Device` equality. This matters because the bonded-device query
        // and the library search can both report the same Bluetooth reader.
        if (device != null && !availableDevices.contains(device)) {
            LogUtils.write(logTag, "postAvailableDevice::" + device.toString());
            availableDevices.add(device);
            if (discoveryListener != null)
                discoveryListener.onDeviceDiscovered(device);
        }
    }

    @Override
    public boolean release() {
        LogUtils.write(logTag, "release::" + commChannel.toString());
        // Unregisters only when `initialize` registered the receiver, and then clears the flag so
        // a second `release` does nothing.
        if (supportsAudioJackInterface() && isRegisteredForHeadsetPlugStateUpdates) {
            unregisterAudioJackListener(context, mHeadsetPlugStateReceiver);
        }

        isRegisteredForHeadsetPlugStateUpdates = false;
        discoveryListener = null;
        return super.release();
    }

    @Override
    public void searchDevices(Context context, DiscoveryListener discoveryListener) {
        // The overloads fill in defaults one step at a time. Bonded devices are queried, the
        // default duration is used, and no USB vendor or product filter is set.
        searchDevices(context, true, discoveryListener);
    }

    @Override
    public void searchDevices(Context context, Boolean queryBondedDevices, DiscoveryListener discoveryListener) {
        searchDevices(context, queryBondedDevices, DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS, discoveryListener);
    }

    @Override
    public void searchDevices(Context context, Boolean queryBondedDevices, Long durationInMilliseconds, DiscoveryListener discoveryListener) {
        searchDevices(context, queryBondedDevices,
                durationInMilliseconds != null ? durationInMilliseconds : DEFAULT_DISCOVERY_DURATION_IN_MILLISECONDS,
                null, null, discoveryListener);
    }

    @Override
    public void searchDevices(Context context, Boolean queryBondedDevices, Long durationInMilliseconds, Short vendorId, Short productId, DiscoveryListener discoveryListener) {
        // `initialize` may not have run yet, so a search can supply the context itself.
        if (this.context == null) {
            this.context = context.getApplicationContext();
        }
        if (availableDevices != null) {
            availableDevices.clear();
        }
        else{
            availableDevices=new ArrayList<>();
        }

        this.discoveryListener = discoveryListener;

        // Paired devices are posted from a background task in parallel with the library search.
        // They can therefore appear before any devices the search finds.
        if (queryBondedDevices) {
            BluetoothDiscoveryTask bluetoothDiscoveryTask = new BluetoothDiscoveryTask();
            bluetoothDiscoveryTask.startDiscovery();
        }

        // pick the search mode matching the interfaces this reader supports
        CommunicationManagerBase.SearchMode discoveryMode = CommunicationManagerBase.SearchMode.AUDIOJACK;
        // Three-interface combinations are checked first, then pairs, then single interfaces, so
        // the widest supported mode wins. For example, a reader with Bluetooth and USB but no
        // audio jack gets `BLUETOOTH_USB`. If no interface is supported, the initial `AUDIOJACK`
        // value remains.
        if (supportsAudioJackInterface() && supportsBluetoothInterface() && supportsUSBInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.AUDIOJACK_BLUETOOTH_USB;

        } else if (supportsAudioJackInterface() && supportsBluetoothInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.AUDIOJACK_BLUETOOTH;

        } else if (supportsAudioJackInterface() && supportsUSBInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.AUDIOJACK_USB;

        } else if (supportsBluetoothInterface() && supportsUSBInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.BLUETOOTH_USB;

        } else if (supportsBluetoothInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.BLUETOOTH;

        } else if (supportsUSBInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.USB;

        } else if (supportsAudioJackInterface()) {
            discoveryMode = CommunicationManagerBase.SearchMode.AUDIOJACK;

        }

        // The vendor/product filter is used only when both IDs are given. If only one is given,
        // the unfiltered search runs.
        if (vendorId != null && productId != null) {
            CommunicationManagerBase.searchDevices(this, discoveryMode, context, durationInMilliseconds.longValue(), vendorId.shortValue(), productId.shortValue());
        } else {
            CommunicationManagerBase.searchDevices(this, discoveryMode, context, durationInMilliseconds.longValue());
        }

    }

    @Override
    public void updateFirmware(final String firmwarePath, final ResponseCallback responseCallback) {
        LogUtils.write(logTag, "Updating firmware via commChannel::" + commChannel);
        // A USB TLV reader is first reopened in USB HID mode. Once it connects, the listener calls
        // `updateFirmware` again, which then takes the thread path below.
        if (commChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV) {
            openDeviceInUsbHidMode(new FirmwareUpdateConnectionListener(firmwarePath,responseCallback));
        } else {
            // The download runs on its own thread. Every result goes back to the caller through
            // the `postXxxOnUiThread` helpers.
            new Thread() {
                @Override
                public void run() {
                    if (mCommManager != null) {
                        // For USB HID the download is handed to the separate `download` helper
                        // with the manager. Other channels download through the manager directly.
                        if (commChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID) {
                            download download = new download();
                            download.downLoad(mCommManager, firmwarePath, new FirmwareDownloadCallback(responseCallback), true);
                        } else {
                            mCommManager.downLoad(firmwarePath, new FirmwareDownloadCallback(responseCallback));
                        }
                    } else {
                        postResponseOnUiThread(responseCallback, createErrorResponseMap(Command.UpdateFirmware, ErrorCode.ReaderNotInitialized));
                    }
                }
            }.start();
        }
    }

    /**
     * Raw `AsyncTask`. `doInBackground` reads the paired devices off the main thread, and
     * `onPostExecute` feeds them into `postAvailableDevice`.
     */
    private class BluetoothDiscoveryTask extends AsyncTask {

        protected List<Device> queryBondedDevices(Void... params) {

            List<Device> devices = new ArrayList<Device>();
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter != null) {
                for (BluetoothDevice bluetoothDevice : bluetoothAdapter.getBondedDevices()) {
                    // Paired devices without an address are skipped.
                    if (bluetoothDevice.getAddress() != null) {
                        devices.add(new Device(getType(), CommunicationType.Bluetooth, bluetoothDevice.getName(), bluetoothDevice.getAddress()));
                    }
                }
            }
            return devices;
        }

        @SuppressLint("NewApi")
        protected void startDiscovery() {
            // Runs on the thread pool rather than the default serial executor, so this query does
            // not wait behind other queued tasks.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        protected void postDiscoveredDevices(List<Device> devices) {
            for (Device device : devices) {
                postAvailableDevice(device);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return queryBondedDevices((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            postDiscoveredDevices((List<Device>) o);
        }
    }

    /**
     * Waits for the USB HID reopen started by `updateFirmware`. It retries the update only if the
     * channel is now USB HID, and otherwise reports an error.
     */
    private class FirmwareUpdateConnectionListener implements DeviceConnectionListener {
        ResponseCallback responseCallback;
        String firmwarePath;

        FirmwareUpdateConnectionListener(String firmwarePath, ResponseCallback responseCallback){
            this.firmwarePath=firmwarePath;
            this.responseCallback=responseCallback;
        }

        @Override
        public void onConnected() {
            if(commChannel== CommunicationManagerBase.DeviceCommunicationChannel.USB_HID){
                updateFirmware(firmwarePath,responseCallback);
            }else{
                postResponseOnUiThread(responseCallback, createErrorResponseMap(Command.UpdateFirmware, ErrorCode.ReaderNotInitialized));
            }
        }

        @Override
        public void onDisconnected() {
            // A disconnect or an error during the reopen is reported to the caller as a
            // not-connected firmware-update failure.
            postResponseOnUiThread(responseCallback, createErrorResponseMap(Command.UpdateFirmware, ErrorCode.CardReaderNotConnected));
        }

        @Override
        public void onError(String s) {
            postResponseOnUiThread(responseCallback, createErrorResponseMap(Command.UpdateFirmware, ErrorCode.CardReaderNotConnected));
        }
    }

    private class FirmwareDownloadCallback implements com.landicorp.emv.comm.api.CommunicationListener {
        private ResponseCallback responseCallback;

        private FirmwareDownloadCallback(ResponseCallback responseCallback) {
            this.responseCallback = responseCallback;
        }

        @Override
        public void onDownloadComplete() {
            LogUtils.write(logTag, "onDownloadComplete");

            EnumMap<Parameter, Object> results = new EnumMap<Parameter, Object>(Parameter.class);
            results.put(Parameter.Command, Command.UpdateFirmware);
            results.put(Parameter.ResponseCode, ResponseCode.Success);

            postResponseOnUiThread(responseCallback, results);
            // The callback is cleared after the final result. Progress reported after completion
            // or error is then posted to null instead of the caller.
            responseCallback = null;
            // Posts a device status of false after a successful download.
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, null);
        }

        @Override
        public void onDownloadError(int i) {
            LogUtils.write(logTag, "onDownloadError::" + i);

            ErrorCode errorCode;

            // Maps the library's negative download codes one-to-one onto `ErrorCode` values. Any
            // value not listed, including zero or a positive number, becomes
            // `DOWNLOAD_ERROR_UNKNOWN_ERROR`.
            switch (i) {
                case -15:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_SUSPEND_FAILED;
                    break;
                case -14:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_SUSPEND_OK;
                    break;
                case -13:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_UNS_FILE_CRC_ERROR;
                    break;
                case -12:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_HANDSHAKE_TIMEOUT;
                    break;
                case -11:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_BLUETOOTH_DISCONNECTED;
                    // Only this code also posts a device status of false, in addition to the error
                    // response.
                    postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, null);
                    break;
                case -10:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_EXCHANGE_ERROR_STATE;
                    break;
                case -9:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_WRONG_FRAM;
                    break;
                case -8:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_NO_RESPOND_ACK;
                    break;
                case -7:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_IS_DOWNLOADING_STATE;
                    break;
                case -6:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_DEVICE_NOT_OPEN;
                    break;
                case -5:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_FILE_OPERATE_FAILED;
                    break;
                case -4:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_FILEPATH_WRONG;
                    break;
                case -3:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_HANDSHAKE_FAILED;
                    break;
                case -2:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE_IN_UNS;
                    break;
                case -1:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_NOT_SURPPORT_FILE_TYPE;
                    break;
                default:
                    errorCode = ErrorCode.DOWNLOAD_ERROR_UNKNOWN_ERROR;
                    break;
            }

            EnumMap<Parameter, Object> results = new EnumMap<Parameter, Object>(Parameter.class);
            results.put(Parameter.Command, Command.UpdateFirmware);
            results.put(Parameter.ResponseCode, ResponseCode.Error);
            results.put(Parameter.ErrorCode, errorCode);

            postResponseOnUiThread(responseCallback, results);
            responseCallback = null;
        }

        @Override
        public void onDownloadProgress(int i, int x) {
            LogUtils.write(logTag, "onDownloadProgress::" + i + "/" + x);
            // Forwards both counters as a "current/total" string. For example, 3 and 10 give
            // "3/10".
            postProgressOnUiThread(responseCallback, ProgressMessage.UpdatingFirmware, i + "/" + x);
        }
    }
}
