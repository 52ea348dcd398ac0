/*
 * Drives a card reader over the audio jack, Bluetooth or USB through the communication library.
 * Most public configuration and transaction calls build a hex command frame, wrap it in a
 * CardReaderCommand and hand the reply to a CommandResponseHandler, which parses the bytes into an
 * EnumMap of Parameter values and posts it to the caller's ResponseCallback. Connection state
 * lives in shared fields: commChannel is set by activateDevice, mCommManager is replaced by the
 * open and close AsyncTasks, and lastInteractionNanos decides whether a command first sets up the
 * connection again. Some replies chain further commands on the same callback: a card result
 * without key data triggers an EncryptedDataStatus request, AID lists go out in batches until
 * pendingAids is empty, and on the RP350x a start-transaction reply can be cached for confirmation
 * or answered by automatically selecting a known AID. Subclasses supply the device type and the
 * supports* flags that gate the NFC and RKI commands.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommParameter;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.landicorp.emv.comm.api.UsbManager_TLV;
import com.landicorp.bluetooth.comm.api.BluetoothCommParam;
import com.landicorp.rkmssrc.RKMSInjection;
import com.valnetia.roamreaderunifiedapi.BaseDeviceManager;
import com.valnetia.roamreaderunifiedapi.ConfigurationManager;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.RoamReaderUnifiedAPI;
import com.valnetia.roamreaderunifiedapi.TransactionManager;
import com.valnetia.roamreaderunifiedapi.callbacks.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callbacks.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callbacks.CalibrationListener;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.callbacks.ReleaseCallback;
import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.callbacks.TurnOnDeviceCallback;
import com.valnetia.roamreaderunifiedapi.constants.CalibrationResult;
import com.valnetia.roamreaderunifiedapi.constants.CardType;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceStatus;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareChecksumType;
import com.valnetia.roamreaderunifiedapi.constants.FirmwareComponentType;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.constants.ResponseType;
import com.valnetia.roamreaderunifiedapi.constants.ValueFormat;
import com.valnetia.roamreaderunifiedapi.constants.VasMode;
import com.valnetia.roamreaderunifiedapi.data.ApplicationIdentifier;
import com.valnetia.roamreaderunifiedapi.data.CalibrationParameters;
import com.valnetia.roamreaderunifiedapi.data.CertificateFilesVersionInfo;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.data.KeyMappingInfo;
import com.valnetia.roamreaderunifiedapi.data.PublicKey;
import com.valnetia.roamreaderunifiedapi.data.ReaderVersionInfo;
import com.valnetia.roamreaderunifiedapi.data.VasData;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class LandiReader extends BaseDeviceManager implements ConfigurationManager, TransactionManager
{
    private static final String TAG = "LandiReader";

    /**
     * AIDs that findKnownAid matches by AID string alone. On the RP350x a list-of-AIDs reply that
     * contains one of them is answered by selecting it automatically, and a single application
     * whose priority asks for confirmation skips the cached confirmation step when its AID is in
     * this set.
     */
    private static final Set<ApplicationIdentifier> KNOWN_AIDS = new HashSet<ApplicationIdentifier>();

    /**
     * Priority and label are null because only the AID string is ever compared.
     */
    static
    {
        KNOWN_AIDS.add(new ApplicationIdentifier("A0000001524010", null, null));
        KNOWN_AIDS.add(new ApplicationIdentifier("A0000000042203", null, null));
        KNOWN_AIDS.add(new ApplicationIdentifier("A0000000980840", null, null));
    }

    /**
     * When set and the activated device uses Bluetooth, openCommDevice wraps it in a CommParameter
     * for the open call; calibration parameters take precedence over it.
     */
    protected BluetoothCommParam bluetoothCommParam;
    /**
     * Calibration result passed to initialize; openCommDevice prefers it over Bluetooth parameters
     * for the next open, and release clears it so a later session starts uncalibrated.
     */
    protected CalibrationParameters calibrationParams;
    /**
     * Receiver for headset plug broadcasts; it keeps headsetPlugged current and starts an open
     * with no callback when the manager is already initialized.
     */
    protected final HeadsetPlugReceiver mHeadsetPlugStateReceiver = new HeadsetPlugReceiver();
    /**
     * The one library callback passed to every open made by openCommDevice; its onError starts the
     * close task and its onReceive refreshes the interaction timestamp.
     */
    protected final ConnectionHandler connectionHandler = new ConnectionHandler();
    /**
     * Caller's callback for turnOnDeviceViaAudioJack; postTurnOnDeviceStatus clears it after the
     * first status it delivers.
     */
    private TurnOnDeviceCallback turnOnCallback;
    /**
     * RP350x only: raw bytes of an EMVStartTransaction reply held back while the caller confirms
     * the single application. sendCommand replays them for a matching
     * EMVFinalApplicationSelection, and EMVTransactionStop drops them.
     */
    private byte[] pendingCommandResponse = null;
    /**
     * AID string that the held reply belongs to; the replay happens only when the requested AID
     * equals this string exactly.
     */
    private String pendingAid;

    /**
     * Time of the last successful reader interaction; used to decide whether the connection
     * has to be set up again.
     */
    private long lastInteractionNanos = -1;

    /**
     * Expected field order of the amount DOL reply. parseDolFields walks these lists in order to
     * cut the reply bytes, so they must match the list configured on the reader.
     */
    protected List<Parameter> amountDOL;
    /**
     * Contact response DOL; on the RP350x setExpectedResponseDOL appends KSN and EncryptedTrack so
     * the two trailing key fields are parsed as well.
     */
    protected List<Parameter> responseDOL;
    /**
     * Contact online DOL; handled like responseDOL, including the two key fields added at the end
     * on the RP350x.
     */
    protected List<Parameter> onlineDOL;
    /**
     * Contactless response DOL; KSN and EncryptedTrack are removed from it on every reader, and
     * parseDolResponse reads a two-byte length before each of its fields.
     */
    protected List<Parameter> contactlessResponseDOL;
    /**
     * Contactless online DOL, kept and parsed the same way as contactlessResponseDOL.
     */
    protected List<Parameter> contactlessOnlineDOL;
    /**
     * Command timeout in seconds given to each new CardReaderCommand; setCommandTimeout replaces
     * it, while waitForCardRemoval passes its own seconds instead.
     */
    protected int mTimeout = 10;
    /**
     * AIDs still to be submitted; takePendingAidBatch removes them from the front and
     * onCommandResponse keeps sending batches while any remain.
     */
    private List<ApplicationIdentifier> pendingAids;

    /**
     * Current library connection used for opening, cancelling, downloads and RKI injection;
     * closeCommManager and closeAudioJack set it to null.
     */
    protected CommunicationManagerBase mCommManager;

    /**
     * Result of the last open. isReady is true only for OPEN_DEVICE_SUCCESS, and the close task
     * puts it back to OPEN_DEVICE_FAILED, which is also the start value.
     */
    protected OpenDeviceStatus deviceStatus = OpenDeviceStatus.OPEN_DEVICE_FAILED;

    /**
     * Separate audio-jack manager used only by turnOnDeviceViaAudioJack and its task, so probing
     * the device leaves mCommManager untouched.
     */
    private CommunicationManagerBase turnOnCommManager;
    /**
     * One open, one close and one RKI task are kept; the start methods reuse a task that has not
     * yet finished instead of starting a second one.
     */
    private OpenDeviceTask openDeviceTask;
    private CloseDeviceTask closeDeviceTask;
    /**
     * Device chosen by activateDevice; its identifier goes into every openDevice call and its
     * connection type decides whether Bluetooth parameters apply.
     */
    private Device activatedDevice;
    /**
     * Transport for the next open; starts at the audio jack, is reset to it by release, and for
     * USB the open task flips it between HID and TLV.
     */
    protected CommunicationManagerBase.DeviceCommunicationChannel commChannel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
    protected boolean isRegisteredForHeadsetPlugStateUpdates;
    /**
     * Updated by HeadsetPlugReceiver and cleared when a Bluetooth device is activated; the close
     * task reports its reason as an error only while this is true.
     */
    private boolean headsetPlugged;
    /**
     * Listener for connection changes; release moves it to internalReleaseHandler and sets this to
     * null so the close result reaches the releasing listener once.
     */
    protected DeviceConnectionListener currentDeviceStatusHandler;
    private DeviceConnectionListener internalReleaseHandler;
    /**
     * Called once by the close task after release(ReleaseCallback), then cleared.
     */
    private ReleaseCallback releaseCallback;
    /**
     * Context used by raiseVolume, by the open task to create a USB manager and by the close task
     * when it initializes again.
     */
    protected Context context;
    /**
     * True between sending a start transaction or swipe wait and the first card event, reply,
     * error or timeout; cancelWait does nothing outside this window.
     */
    protected boolean canCallCancelWait;
    /**
     * Set when a cancel is sent so the cancel-failed error that follows is swallowed instead of
     * reaching the caller.
     */
    private boolean cancelWaitPending;
    /**
     * Parsed ReadCapabilities reply reused by getDeviceCapabilities; cleared on release and on
     * every device status post, so a new connection reads the reader again.
     */
    private EnumMap<Parameter, Object> capabilitiesCache;
    /**
     * Parsed ReadVersion reply reused by readVersion, filled and cleared under the same rules as
     * capabilitiesCache.
     */
    private EnumMap<Parameter, Object> readVersionCache;
    /**
     * KSN and encrypted track of the last card result; later results in the same transaction that
     * lack a KSN borrow them. Reset by EMVStartTransaction and release.
     */
    private EncryptedTrackInfo lastKeyInfo;
    private TriggerRkiTask triggerRkiTask;
    /**
     * Set by a successful EnableRkiMode reply, cleared on its error or timeout and after every RKI
     * attempt; triggerRki refuses to run while it is false.
     */
    protected boolean isRkiModeEnabled;
    /**
     * True while an RP350x automatic EMVFinalApplicationSelection is in flight; it suppresses the
     * CommandSent progress for that command and relabels its reply as EMVStartTransaction.
     */
    private boolean awaitingFinalAidSelection;

    //=================================================
    // Base Methods
    //=================================================

    protected abstract boolean supportsAudioJackInterface();

    protected abstract boolean supportsBluetoothInterface();

    /**
     * Answered by the concrete reader; supportsNFC and supportsRKI gate the contactless and
     * key-injection commands below, which otherwise answer through sendCommandNotSupportedError
     * without sending anything.
     */
    protected abstract boolean supportsNFC();

    protected abstract boolean supportsRKI();

    protected abstract boolean supportsUSBInterface();

    /**
     * Both manager views are this same object, so configuration and transaction calls share all of
     * its state.
     */
    @Override
    public TransactionManager getTransactionManager()
    {
        return this;
    }

    @Override
    public ConfigurationManager getConfigurationManager()
    {
        return this;
    }

    @Override
    public boolean isReady()
    {
        return deviceStatus == OpenDeviceStatus.OPEN_DEVICE_SUCCESS;
    }

    CommunicationManagerBase getCommManager()
    {
        return mCommManager;
    }

    //=================================================
    // Device Management
    //=================================================

    @Override
    public boolean initialize(Context context, DeviceConnectionListener statusHandler)
    {
        // Only marks the manager initialized; neither the context nor the listener is stored here
        // and no device is opened. The headset receiver checks this flag before opening
        // automatically.
        isInitialized = true;
        return true;
    }

    @Override
    public boolean initialize(Context context, DeviceConnectionListener statusHandler,
            CalibrationParameters calibrationParams)
    {
        // Stored before delegating, so openCommDevice hands these calibrated parameters to the
        // next open.
        this.calibrationParams = calibrationParams;
        return initialize(context, statusHandler);
    }

    @Override
    public boolean initialize(Context context, boolean enable, DeviceConnectionListener statusHandler)
    {
        // The enable flag is ignored; this overload behaves exactly like the two-argument form.
        return initialize(context, statusHandler);
    }

    @Override
    public void registerDeviceStatusHandler(DeviceConnectionListener listener)
    {
        // Replaces the listener without opening anything; only status posts made after this call
        // use it.
        currentDeviceStatusHandler = listener;
    }

    @Override
    public void release(ReleaseCallback callback)
    {
        // Saved for the close task, which calls done() after posting the final status.
        this.releaseCallback = callback;

        release();
    }

    @Override
    public boolean release()
    {
        // The listener is handed to the close task and the current one cleared first, so the close
        // result reaches it once and the close task's reinitialize branch is skipped.
        internalReleaseHandler = currentDeviceStatusHandler;
        LogUtils.write(TAG, "release::setting status handler to null");
        currentDeviceStatusHandler = null;
        // Closing runs in the background; the fields below are reset right away, before the close
        // has finished.
        startCloseDeviceTask(null);
        // Back to the default transport, with calibration, key info and cached reads dropped so
        // the next activateDevice and reads start fresh.
        commChannel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
        calibrationParams = null;
        lastKeyInfo = null;
        isInitialized = false;
        clearCachedResponses();

        return true;
    }

    @Override
    public CommunicationType getActiveCommunicationType()
    {
        // Answers only while the last open succeeded; the type comes from the manager's concrete
        // class, so any other manager class yields UNKNOWN.
        if ((getCommManager() != null) && isReady())
        {
            if (getCommManager() instanceof BluetoothManager)
            {
                return CommunicationType.Bluetooth;
            }
            else if (getCommManager() instanceof AudioJackManager)
            {
                return CommunicationType.AudioJack;
            }
            else if (getCommManager() instanceof UsbManager_TLV)
            {
                return CommunicationType.Usb;
            }
        }
        return CommunicationType.UNKNOWN;
    }

    /**
     * Audio-jack pairing needs no user step here, so the listener is confirmed at once on the
     * calling thread.
     */
    @Override
    public void requestPairing(AudioJackPairingListener listener)
    {
        listener.confirm();
    }

    @Override
    public void requestPairing(AudioJackPairingListenerWithDevice listener)
    {
        listener.confirm();
    }

    /**
     * Pairing, search and listing are no-ops: confirmPairing and cancelSearch do nothing,
     * getAvailableDevices returns a new empty list and getStatus reports STATE_IDLE.
     */
    @Override
    public void confirmPairing(Boolean confirm)
    {
    }

    @Override
    public void cancelSearch()
    {
    }

    @Override
    public List<Device> getAvailableDevices()
    {
        return new ArrayList<>();
    }

    @Override
    public DeviceStatus getStatus()
    {
        return DeviceStatus.STATE_IDLE;
    }

    protected void openDeviceInUsbHidMode(DeviceConnectionListener statusHandler)
    {
        // With the channel at USB_TLV the open task closes the current manager and flips the
        // channel, so a reader in TLV mode is reopened in HID mode; from HID it simply opens.
        boolean useUsbTlv = commChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
        // The listener is wrapped so the open result goes to it rather than to
        // currentDeviceStatusHandler.
        startOpenDeviceTask(new StatusHandlerOpenCallback(statusHandler), useUsbTlv);
    }

    boolean isHeadsetPlugged()
    {
        return headsetPlugged;
    }

    /**
     * Calibration uses the audio-jack manager obtained from the application context, independent
     * of mCommManager; the library's result comes back through CalibrationCallback.
     */
    @Override
    public void startCalibration(Context context, CalibrationListener listener)
    {
        CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK,
                context.getApplicationContext()).calibrateCommParameter("", new CalibrationCallback(listener));
    }

    /**
     * Asks the audio-jack manager obtained the same way to stop calibrating; no result is posted
     * from here.
     */
    @Override
    public void stopCalibration(Context context)
    {
        CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK,
                context.getApplicationContext()).stopCalibrate();
    }

    //=================================================
    // EMV Reader methods
    //=================================================

    @Override
    public Boolean activateDevice(final Device device)
    {
        LogUtils.write(TAG, "activateReader::" + device);

        // Only records the device and chooses the channel; nothing is opened here, and the next
        // open uses both.
        activatedDevice = device;

        switch (activatedDevice.getConnectionType())
        {
            case AudioJack:
                commChannel = CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK;
                break;
            case Bluetooth:
                // Activating a Bluetooth device forgets the plugged state until the next plug
                // broadcast, so close reasons are no longer reported as errors.
                if (headsetPlugged)
                {
                    headsetPlugged = false;
                }
                commChannel = CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH;
                break;
            case Usb:
                // The RP450c uses USB HID; every other reader type uses USB TLV.
                if (getType() == DeviceType.RP450c)
                {
                    commChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
                }
                else
                {
                    commChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
                }
                break;
            // Other connection types keep the previous channel, and the method still returns true.
            default:
                break;
        }

        return true;
    }

    protected String getActivatedDeviceIdentifier()
    {
        // Null when no device has been activated; the value is passed as the identifier to
        // openDevice.
        return ((activatedDevice != null) ? activatedDevice.getIdentifier() : null);
    }

    @Override
    public void activateVasExchangedMessageLog(ResponseCallback callback)
    {
        // Most command methods follow this shape: build the frame, wrap it with the command enum
        // and mTimeout, and start it, asking for a connection setup first when the last
        // interaction is old; a fresh CommandResponseHandler bound to the caller's callback
        // handles the reply.
        CardReaderCommand cmd = new CardReaderCommand(Command.ActivateVasExchangedMessageLog,
                buildActivateVasLogCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void deactivateVasExchangedMessageLog(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.DeactivateVasExchangedMessageLog,
                buildDeactivateVasLogCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void addVasMerchant(VasMode mode, String merchantId, String data1, String data2,
            ResponseCallback callback)
    {
        // Sends the frame from buildEnableVasModeForMerchantCommand, which carries both extra
        // strings after the merchant ID.
        CardReaderCommand cmd = new CardReaderCommand(Command.AddVasMerchant,
                buildEnableVasModeForMerchantCommand(mode, merchantId, data1, data2), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    /**
     * Builds a configure-DOL frame: fixed prefix, a P2 byte chosen by the command, a two-byte data
     * length, then tag plus one length byte per parameter, then a trailing 00. With two
     * four-hex-digit tags the data is 3 + 3 = 6 bytes, so the length reads 0006. Any other command
     * returns null.
     */
    protected String getConfigureDOLListCommand(final Command command, final List<Parameter> dolList)
    {
        StringBuilder dolFieldBuilder = new StringBuilder();
        StringBuilder dolBuilder = new StringBuilder();
        String p2;

        dolFieldBuilder.append("FF8107");

        for (Parameter param : dolList)
        {
            dolBuilder.append(param.getTagString());
            // Maximum lengths above 255 cannot fit one byte, so they are sent as FF; e.g. 300
            // becomes FF while 6 becomes 06.
            dolBuilder.append(param.getMaxLength() > 255 ? "FF" : String.format("%02X", param.getMaxLength()));
        }

        switch (command)
        {
            case ConfigureAmountDOLData:
                p2 = "00";
                break;
            case ConfigureOnlineDOLData:
                p2 = "01";
                break;
            case ConfigureResponseDOLData:
                p2 = "02";
                break;
            case ConfigureContactlessResponseDOLData:
                p2 = "03";
                break;
            case ConfigureContactlessOnlineDOLData:
                p2 = "04";
                break;
            default:
                return null;
        }

        dolFieldBuilder.append(p2);
        // dolBuilder holds hex characters, two per byte, so halving gives the byte count.
        dolFieldBuilder.append(String.format("%04X", dolBuilder.length() / 2));
        dolFieldBuilder.append(dolBuilder);
        dolFieldBuilder.append("00");

        LogUtils.write(TAG, "getConfigureDOLListCommand::" + dolFieldBuilder.toString());

        return dolFieldBuilder.toString();
    }

    @Override
    public void clearAIDSList(ResponseCallback callback)
    {
        CardReaderCommand cmd = null;
        cmd = new CardReaderCommand(Command.ClearAIDsList, buildClearAidsCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    /**
     * These fixed frames are protected, so a subclass can return a different frame for its reader.
     */
    protected String getBatteryLevelWithChargingStatusCommand()
    {
        return "FF88000100";
    }

    @Override
    public void clearPublicKeys(ResponseCallback callback)
    {
        CardReaderCommand cmd = null;
        cmd = new CardReaderCommand(Command.ClearPublicKeys, buildClearPublicKeysCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void clearVasMerchants(ResponseCallback callback)
    {
        CardReaderCommand cmd= new CardReaderCommand(Command.ClearVasMerchants, buildClearVasMerchantsCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    protected String getDeviceStatisticsCommand()
    {
        return "FF88010000";
    }

    protected String getEnableFirmwareUpdateCommand() { return "FF89020000"; }

    /**
     * Called on every reply, every error and every successful open; shouldSetupConnection measures
     * idle time from it.
     */
    protected void setLastSuccessfulInteractionTimestamp()
    {
        lastInteractionNanos = System.nanoTime();
    }

    protected boolean shouldSetupConnection()
    {
        // Setup is requested when more than 170 s (170e9 ns) have passed since the last
        // interaction; e.g. 100 s idle reuses the connection, 200 s idle sets it up again.
        long elapsed = System.nanoTime() - lastInteractionNanos;
        return (elapsed > 170000000000L);
    }

    //=================================================
    // Configuration Methods
    //=================================================

    @Override
    public void configureBeep(Boolean start, Boolean success, Boolean failure, ResponseCallback callback)
    {
        CardReaderCommand cmd= new CardReaderCommand(Command.ConfigureBeep, buildConfigureBeepCommand(start, success, failure), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void configureContactlessTransactionOptions(Boolean ctlsInterchangeSupport, Boolean ctlsInterchangeMagnetic, Boolean fallbackBit1, Boolean fallbackBit0, Boolean installmentSupport, Boolean surchargeAmountSupport, Boolean cashbackSupport, Boolean loyaltySupport, Boolean couponSupport, ResponseCallback callback)
    {
        // Passes -1 as TTQ, which makes the full overload send the short form without a TTQ field.
        configureContactlessTransactionOptions(ctlsInterchangeSupport, ctlsInterchangeMagnetic,
                fallbackBit1, fallbackBit0,
                installmentSupport, surchargeAmountSupport, cashbackSupport, loyaltySupport, couponSupport,
                Integer.valueOf(-1), callback);
    }

    @Override
    public void configureContactlessTransactionOptions(Boolean ctlsInterchangeSupport, Boolean ctlsInterchangeMagnetic, Boolean fallbackBit1, Boolean fallbackBit0, Boolean installmentSupport, Boolean surchargeAmountSupport, Boolean cashbackSupport, Boolean loyaltySupport, Boolean couponSupport, Integer contactlessTTQ, ResponseCallback callback)
    {
        // CVM and online-message flags default to off in this overload.
        configureContactlessTransactionOptions(ctlsInterchangeSupport, ctlsInterchangeMagnetic,
                fallbackBit1, fallbackBit0,
                installmentSupport, surchargeAmountSupport, cashbackSupport, loyaltySupport, couponSupport,
                false, false, contactlessTTQ, callback);
    }

    @Override
    public void configureContactlessTransactionOptions(Boolean ctlsInterchangeSupport,
            Boolean ctlsInterchangeMagnetic, Boolean fallbackBit1, Boolean fallbackBit0,
            Boolean installmentSupport, Boolean surchargeAmountSupport, Boolean cashbackSupport,
            Boolean loyaltySupport, Boolean couponSupport, Boolean disableCVM,
            Boolean disableOnlineTxnMessages, Integer contactlessTTQ, ResponseCallback callback)
    {
        // Readers without NFC answer at once with not-supported and send nothing. Every Boolean
        // argument is unboxed below, so none may be null.
        if (!supportsNFC())
        {
            sendCommandNotSupportedError(Command.ConfigureContactlessTransaction, callback);
            return;
        }

        // TTQ must fit two bytes; 65536 or more is rejected with InvalidParameters before any
        // frame is built.
        if (contactlessTTQ > 65535)
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.ConfigureContactlessTransaction);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(callback, response);
            return;
        }

        // Enable byte: interchange 0x40, CVM off 0x10, online messages off 0x08, interchange
        // magnetic 0x04, fallback bits 0x02 and 0x01; e.g. interchange plus fallbackBit0 gives
        // 0x41.
        byte enableFlags = 0x00;

        if(disableCVM)
            enableFlags |= 0x10;

        if(disableOnlineTxnMessages)
            enableFlags |= 0x08;

        if (ctlsInterchangeSupport)
            enableFlags |= 0x40;
        if (ctlsInterchangeMagnetic)
            enableFlags |= 0x04;
        if (fallbackBit1)
            enableFlags |= 0x02;
        if (fallbackBit0)
            enableFlags |= 0x01;

        // Support byte: installment 0x80, surcharge 0x10, cashback 0x08, loyalty 0x04, coupon
        // 0x01; e.g. cashback plus coupon gives 0x09.
        byte supportFlags = 0x00;

        if (installmentSupport)
            supportFlags |= 0x80;
        if (surchargeAmountSupport)
            supportFlags |= 0x10;
        if (cashbackSupport)
            supportFlags |= 0x08;
        if (loyaltySupport)
            supportFlags |= 0x04;
        if (couponSupport)
            supportFlags |= 0x01;

        String command;
        // A TTQ of 0..65535 makes the data four bytes long, two flag bytes plus two TTQ bytes,
        // otherwise two; e.g. flags 41 and 09 with TTQ 0x1234 give FF81240000044109123400.
        if(-1 < contactlessTTQ) {
            command = String.format("FF8124000004%02X%02X%04X00", (int) (enableFlags & 0xFF), (int) (supportFlags & 0xFF), contactlessTTQ);
        } else {
            command = String.format("FF8124000002%02X%02X00", (int) (enableFlags & 0xFF), (int) (supportFlags & 0xFF));
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureContactlessTransaction,
                command, mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void disableContactless(ResponseCallback callback)
    {
        if (!supportsNFC())
        {
            sendCommandNotSupportedError(Command.DisableContactless, callback);
            return;
        }

        // Both contactless toggles share one frame that differs only in the enable byte, 01 or 00.
        CardReaderCommand cmd = new CardReaderCommand(Command.DisableContactless,
                getEnableContactlessCommand(false), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void enableContactless(ResponseCallback callback)
    {
        if (!supportsNFC())
        {
            sendCommandNotSupportedError(Command.EnableContactless, callback);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.EnableContactless,
                getEnableContactlessCommand(true), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void enableFirmwareUpdateMode(ResponseCallback callback)
    {
        // not supported
        EnumMap<Parameter, Object> deviceResults = new EnumMap<Parameter, Object>(Parameter.class);
        deviceResults.put(Parameter.Command, Command.EnableFirmwareUpdateMode);
        deviceResults.put(Parameter.ResponseCode, ResponseCode.Error);
        deviceResults.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);

        // Answered synchronously on the calling thread rather than through postResponseOnUiThread,
        // so the callback runs before this method returns.
        callback.onResponse(deviceResults);
    }

    @Override
    public void enableRkiMode(ResponseCallback callback)
    {
        if (!supportsRKI())
        {
            sendCommandNotSupportedError(Command.EnableRkiMode, callback);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.EnableRkiMode, buildEnableRkiModeCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void enableVasMode(VasMode mode, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.EnableVasMode, buildEnableVasModeCommand(mode), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void enableVasModeForMerchant(VasMode mode, String merchantId, ResponseCallback callback)
    {
        // Sends the frame from buildAddVasMerchantCommand, which carries only the mode byte and
        // the merchant ID.
        CardReaderCommand cmd = new CardReaderCommand(Command.EnableVasModeForMerchant, buildAddVasMerchantCommand(mode, merchantId), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void enableVasPlseState(Boolean enablePlse, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.EnableVasPlseState, buildEnableVasPlseStateCommand(enablePlse), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void generateBeep(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GenerateBeep, getGenerateBeepCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getBatteryLevelWithChargingStatus(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.BatteryInfoWithChargingStatus,
                getBatteryLevelWithChargingStatusCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getBatteryStatus(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.BatteryInfo,
                getBatteryStatusCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    protected String getBatteryStatusCommand()
    {
        return "FF88000000";
    }

    @Override
    public void getDeviceCapabilities(ResponseCallback callback)
    {
        // A cached capabilities reply is answered without reader traffic; the cache is filled only
        // by a ReadCapabilities reply that passed the checks in onCommandResponse.
        if(capabilitiesCache != null)
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.ReadCapabilities);
            response.put(Parameter.ResponseCode, ResponseCode.Success);
            response.putAll(capabilitiesCache);

            postResponseOnUiThread(callback, response);
        }
        else
        {
            CardReaderCommand cmd = new CardReaderCommand(Command.ReadCapabilities,
                    getReadCapabilitiesCommand(), mTimeout);
            cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
        }
    }

    @Override
    public void getDeviceStatistics(ResponseCallback callback)
    {
        // not supported
        EnumMap<Parameter, Object> deviceResults = new EnumMap<Parameter, Object>(Parameter.class);
        deviceResults.put(Parameter.Command, Command.DeviceStatistics);
        deviceResults.put(Parameter.ResponseCode, ResponseCode.Error);
        deviceResults.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);

        // Answered synchronously on the calling thread, like the other not-supported commands in
        // this class.
        callback.onResponse(deviceResults);
    }

    @Override
    public void getFirmwareChecksumInfo(FirmwareChecksumType flag, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GetFirmwareChecksumInfo, buildFirmwareChecksumCommand(flag), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getFirmwareVersion(FirmwareComponentType flag, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GetFirmwareVersion, buildFirmwareInfoCommand(flag) , mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getVasDataForMerchant(Integer merchantIndex, ResponseCallback callback)
    {
        // merchantIndex is unboxed and written as one hex byte by buildGetVasDataCommand.
        CardReaderCommand cmd = new CardReaderCommand(Command.GetVasDataForMerchant,
                buildGetVasDataCommand(merchantIndex), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getVasErrorMessage(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GetVasErrorMessage, buildGetVasErrorMessageCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getVasExchangedMessageLog(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GetVasExchangedMessageLog, buildGetVasExchangedLogCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getVasMerchantCount(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GetVasMerchantCount, buildGetVasMerchantCountCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void getVasVersion(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.GetVasVersion, buildGetVasVersionCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void readCertificateFilesVersion(ResponseCallback callback)
    {
        // RKI-only commands answer not-supported on readers without RKI and send nothing.
        if (!supportsRKI())
        {
            sendCommandNotSupportedError(Command.ReadCertificateFilesVersion, callback);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.ReadCertificateFilesVersion,
                buildReadCertificateFilesVersionCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void readKeyMappingInfo(ResponseCallback callback)
    {
        if (!supportsRKI())
        {
            sendCommandNotSupportedError(Command.ReadKeyMappingInfo, callback);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.ReadKeyMappingInfo,
                buildReadKeyMappingInfoCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void readVersion(ResponseCallback callback)
    {
        // A cached version reply is answered without reader traffic; only a reply that passed the
        // length and hardware-type checks is ever cached.
        if(readVersionCache != null)
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.ReadVersion);
            response.put(Parameter.ResponseCode, ResponseCode.Success);
            response.putAll(readVersionCache);

            postResponseOnUiThread(callback, response);
        }
        else
        {
            CardReaderCommand cmd = new CardReaderCommand(Command.ReadVersion, buildReadVersionCommand(), mTimeout);
            cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
        }
    }

    @Override
    public void resetDevice(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.ResetDevice, buildResetDeviceCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void retrieveKSN(ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.RetrieveKSN, buildRetrieveKsnCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void sendCommand(Map<Parameter, Object> parameters, ResponseCallback callback)
    {
        Parameter missingParameter;
        EnumMap<Parameter, Object> tempResults;
        Command command;

        LogUtils.write(TAG, "sendCommand");

        // Validation comes first: a missing mandatory parameter is reported by name and nothing is
        // sent.
        missingParameter = ParameterValidator.findMissingParameter(parameters);
        // The command is read before the check is acted on, so the error map can name it.
        command = (Command) parameters.get(Parameter.Command);

        tempResults = new EnumMap<Parameter, Object>(Parameter.class);

        if (missingParameter != null)
        {
            tempResults.put(Parameter.Command, command);
            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
            tempResults.put(Parameter.ErrorCode, ErrorCode.MISSING_MANDATORY_PARAMETERS);
            tempResults.put(Parameter.ErrorDetails, "Missing mandatory paramerter " + missingParameter.toString());

            postResponseOnUiThread(callback, tempResults);
            return;
        }
        else
        {
            CardReaderCommand command2 = null;
            switch (command)
            {
                case EMVStartTransaction:
                    // Starting a transaction opens the cancel window and drops the key info of the
                    // previous card, so a new KSN must arrive for this one.
                    canCallCancelWait = true;
                    lastKeyInfo = null;
                    command2 = new CardReaderCommand(command, buildTransactionCommand(parameters), mTimeout);
                    command2.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
                    break;

                case EMVCompleteTransaction:
                    command2 = new CardReaderCommand(command, buildTransactionCommand(parameters), mTimeout);
                    command2.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
                    break;

                case EMVTransactionData:
                    command2 = new CardReaderCommand(command, buildTransactionCommand(parameters), mTimeout);
                    command2.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
                    break;

                case EMVFinalApplicationSelection:

                    // if a response for this AID has been cached, return the cached response.

                    if((getType() == DeviceType.RP350x) && (pendingCommandResponse != null) &&
                        parameters.containsKey(Parameter.ApplicationIdentifier) &&
                        parameters.get(Parameter.ApplicationIdentifier).toString().equals(pendingAid))
                    {
                        // Replays the held start-transaction reply as if the reader had answered:
                        // sending, then selection-completed progress, then the cached bytes, which
                        // onCommandResponse parses as an EMVFinalApplicationSelection reply.
                        CommandResponseHandler handler = new CommandResponseHandler(callback);

                        handler.onCommandSending(command, null);
                        handler.onCommandProgress(Command.EMVFinalApplicationSelection, ProgressMessage.ApplicationSelectionCompleted, "C002");
                        handler.onCommandResponse(Command.EMVFinalApplicationSelection, pendingCommandResponse);

                        // The cache is single use; a second selection for the same AID goes to the
                        // reader.
                        pendingCommandResponse = null;
                        pendingAid = null;

                        return;
                    }
                    else
                    {
                        // Any other selection, and every selection on other readers, sends the AID
                        // to the reader.
                        command2 = new CardReaderCommand(command, buildCommandWithAid(parameters), mTimeout);
                        command2.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
                        break;
                    }

                case EMVTransactionStop:

                    // Clear the cached EMVStartTransaction response

                    if((getType() == DeviceType.RP350x) && (pendingCommandResponse != null))
                    {
                        // Stopping the transaction discards a held reply that was never replayed,
                        // so it cannot answer a selection in the next transaction.
                        pendingCommandResponse = null;
                        pendingAid = null;
                    }

                    command2 = new CardReaderCommand(command, buildTransactionStopCommand(parameters), mTimeout);
                    command2.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
                    break;

                default:
                    // Commands not listed above send no frame and post no answer.
                    return;
            }
        }
    }

    @Override
    public void sendRawcommand(String rawCommand, ResponseCallback callback)
    {
        // The caller's hex string goes out unchanged through RawCommandRequest, with the usual
        // connection-setup check.
        RawCommandRequest cmd = new RawCommandRequest(rawCommand, mTimeout);
        cmd.send(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setAmountDOL(List<Parameter> params, ResponseCallback callback)
    {
        // The expected list is updated before sending, so parsing follows the new order even if
        // the reader rejects the frame. KSN and EncryptedTrack are removed from the caller's list
        // first, so they are never configured on the reader, and the list must be modifiable.
        setExpectedAmountDOL(params);

        String command = getConfigureDOLListCommand(Command.ConfigureAmountDOLData, params);
        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureAmountDOLData, command, mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setEnergySaverModeTime(Integer time, ResponseCallback callback)
    {
        // Accepted range is 0..1800; values above 255 go out as a two-byte field in
        // buildEnergySaverModeCommand.
        if(time < 0 || time > 1800)
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.EnergySaverModeTime);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(callback, response);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.EnergySaverModeTime,
                buildEnergySaverModeCommand(time), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    /**
     * Both cancel entry points share cancelWait, which acts only while canCallCancelWait is set.
     */
    @Override
    public void cancelLastCommand()
    {
        cancelWait();
    }

    @Override
    public void stopWaitingForMagneticCardSwipe()
    {
        cancelWait();
    }

    @Override
    public void setCommandTimeout(Integer seconds)
    {
        // Applies to commands created after this call; a null argument throws on unboxing into the
        // int field.
        mTimeout = seconds;
    }

    @Override
    public void setContactlessOnlineDOL(List<Parameter> params, ResponseCallback callback)
    {
        if (!supportsNFC())
        {
            sendCommandNotSupportedError(Command.ConfigureContactlessOnlineDOLData, callback);
            return;
        }

        setExpectedContactlessOnlineDOL(params);

        String command = getConfigureDOLListCommand(Command.ConfigureContactlessOnlineDOLData, params);
        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureContactlessOnlineDOLData,
                command, mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setContactlessResponseDOL(List<Parameter> params, ResponseCallback callback)
    {
        if (!supportsNFC())
        {
            sendCommandNotSupportedError(Command.ConfigureContactlessResponseDOLData, callback);
            return;
        }

        setExpectedContactlessResponseDOL(params);

        String command = getConfigureDOLListCommand(Command.ConfigureContactlessResponseDOLData, params);
        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureContactlessResponseDOLData,
                command, mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    /**
     * Stores the caller's list itself, not a copy, and strips KSN and EncryptedTrack from it;
     * later changes made by the caller alter how replies are parsed.
     */
    @Override
    public void setExpectedAmountDOL(List<Parameter> params)
    {
        amountDOL = params;
        amountDOL.remove(Parameter.KSN);
        amountDOL.remove(Parameter.EncryptedTrack);
    }

    @Override
    public void setExpectedContactlessOnlineDOL(List<Parameter> params)
    {
        contactlessOnlineDOL = params;
        contactlessOnlineDOL.remove(Parameter.KSN);
        contactlessOnlineDOL.remove(Parameter.EncryptedTrack);
    }

    @Override
    public void setExpectedContactlessResponseDOL(List<Parameter> params)
    {
        contactlessResponseDOL = params;
        contactlessResponseDOL.remove(Parameter.KSN);
        contactlessResponseDOL.remove(Parameter.EncryptedTrack);
    }

    @Override
    public void setExpectedOnlineDOL(List<Parameter> params)
    {
        onlineDOL = params;
        onlineDOL.remove(Parameter.KSN);
        onlineDOL.remove(Parameter.EncryptedTrack);

        // On the RP350x both key fields are added back at the end, so parsing expects them as the
        // last two fields; removing them first keeps each listed once.
        if(DeviceType.RP350x == getType())
        {
            onlineDOL.add(Parameter.KSN);
            onlineDOL.add(Parameter.EncryptedTrack);
        }
    }

    @Override
    public void setExpectedResponseDOL(List<Parameter> params)
    {
        responseDOL = params;
        responseDOL.remove(Parameter.KSN);
        responseDOL.remove(Parameter.EncryptedTrack);

        if(DeviceType.RP350x == getType())
        {
            responseDOL.add(Parameter.KSN);
            responseDOL.add(Parameter.EncryptedTrack);
        }
    }

    @Override
    public void setFirmwareVersion(FirmwareComponentType flag, String version, ResponseCallback callback)
    {
        // Version strings longer than 10 characters are rejected; shorter ones are padded with
        // spaces up to 10 in buildSetFirmwareVersionCommand.
        if ((version != null) && (version.length() > 10))
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.SetFirmwareVersion);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(callback, response);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.SetFirmwareVersion,
                buildSetFirmwareVersionCommand(flag, version), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setOnlineDOL(List<Parameter> params, ResponseCallback callback)
    {
        setExpectedOnlineDOL(params);

        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureOnlineDOLData,
                getConfigureDOLListCommand(Command.ConfigureOnlineDOLData, params), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setResponseDOL(List<Parameter> params, ResponseCallback callback)
    {
        setExpectedResponseDOL(params);

        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureResponseDOLData,
                getConfigureDOLListCommand(Command.ConfigureResponseDOLData, params), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setShutDownModeTime(Integer time, ResponseCallback callback)
    {
        // The time must fit one byte, 0..255.
        if(time < 0 || time > 255)
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.ShutDownModeTime);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(callback, response);
            return;
        }

        CardReaderCommand cmd = new CardReaderCommand(Command.ShutDownModeTime,
                buildShutdownModeCommand(time), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setUserInterfaceOptions(ResponseCallback callback)
    {
        // Sends a fixed preset frame; the overload below builds the same kind of frame from its
        // arguments.
        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureUserInterfaceOptions,
                "FF81060000063A980000000100", mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setUserInterfaceOptions(Integer timeout, LanguageCode language, Byte sleepModeFlags, Byte messageType, ResponseCallback callback)
    {
        // only allow a message type of 00 or 01
        if(((timeout*1000) > 65535) || (language == null) || (messageType != 0 && messageType != 1))
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.DisplayControl);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(callback, response);
            return;
        }

        // Data is the timeout in milliseconds as two bytes, the language code hex, then the sleep
        // and message bytes; e.g. 10 s gives 2710. Timeouts above 65535 ms were refused above.
        String command = String.format("%04X%s%02X%02X",
                (timeout*1000),
                language.getISO689CodeInHex(),
                sleepModeFlags,
                messageType);


        // Prefixes the data with its byte length in four hex digits, then the trailing 00; e.g. a
        // two-byte language code makes 2 + 2 + 1 + 1 = 6 bytes, so 0006.
        command = String.format("%04X%s00", command.length()/2, command);
        command = "FF810600"+command;

        CardReaderCommand cmd = new CardReaderCommand(Command.ConfigureUserInterfaceOptions, command, mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setVasApplicationVersion(String appVersion, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.SetVasApplicationVersion,
                buildSetVasAppVersionCommand(appVersion), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void setVasUnpredictableNumber(String upn, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.SetVasUnpredictableNumber, buildSetVasUnpredictableNumberCommand(upn), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void turnOnDeviceViaAudioJack(Context context, TurnOnDeviceCallback callback)
    {
        // The callback is stored first so the early rejections below can reach it.
        turnOnCallback = callback;
        DeviceType type = getType();

        // Only the RP450c can be turned on this way; other types get onFailure.
        if(DeviceType.RP450c != type)
        {
            postTurnOnDeviceStatusOnUiThread(false, false, null);
            return;
        }

        // Without a wired headset the callback gets onError with a message.
        if(!isWiredHeadsetConnected(context))
        {
            postTurnOnDeviceStatusOnUiThread(true, false, "No audiojack device detected");
            return;
        }

        // A separate manager instance opens the jack. TurnOnCommCallback reports on the first
        // received frame and the task reports the open result; whichever comes first consumes the
        // callback.
        turnOnCommManager = CommunicationManagerBase
                .getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, context);
        TurnOnCommCallback internalCallback = new TurnOnCommCallback();

        TurnOnDeviceTask task = new TurnOnDeviceTask(turnOnCommManager, internalCallback);
        // Runs on the thread pool through the task's own execute overload.
        task.execute();
    }

    @Override
    public void updateFirmware(String filename, ResponseCallback callback)
    {
        // not supported
        EnumMap<Parameter, Object> deviceResults = new EnumMap<Parameter, Object>(Parameter.class);
        deviceResults.put(Parameter.Command, Command.UpdateFirmware);
        deviceResults.put(Parameter.ResponseCode, ResponseCode.Error);
        deviceResults.put(Parameter.ErrorCode, ErrorCode.NOT_SUPPORTED_BY_READER);

        callback.onResponse(deviceResults);
    }

    @Override
    public void waitForCardRemoval(Integer seconds, ResponseCallback callback)
    {
        // Seconds become milliseconds and must fit two bytes, so 1..65 s, while 0 becomes the
        // 65535 ms maximum in buildWaitForCardRemovalCommand. The command timeout is the same
        // seconds value, not mTimeout. Null seconds is rejected.
        if ((seconds != null) && (seconds * 1000 <= 65535))
        {
            CardReaderCommand cmd = new CardReaderCommand(Command.WaitForCardRemoval,
                    buildWaitForCardRemovalCommand(seconds * 1000), seconds);
            cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
            return;
        }

        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(Parameter.Command, Command.WaitForCardRemoval);
        response.put(Parameter.ResponseCode, ResponseCode.Error);
        response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

        postResponseOnUiThread(callback, response);
    }

    @Override
    public void waitForMagneticCardSwipe(ResponseCallback callback)
    {
        LogUtils.write(TAG, "startMagStripeTransaction");
        // Opens the cancel window so stopWaitingForMagneticCardSwipe can abort the wait.
        canCallCancelWait = true;

        CardReaderCommand cmd = new CardReaderCommand(Command.WaitForMagneticCardSwipe,
                getReadMagStripeCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    protected String getEnableContactlessCommand(boolean enable)
    {
        // e.g. enable gives FF88020100 and disable FF88020000.
        return "FF8802"+(enable ? "01" : "00")+"00";
    }

    protected String getGenerateBeepCommand()
    {
        return "FF0A000000";
    }

    @Override
    public void stopInitialization()
    {
        // Interrupts an open in progress; without a manager there is nothing to interrupt.
        if (mCommManager != null)
        {
            mCommManager.breakOpenProcess();
        }
    }

    //=================================================
    // Key Management Methods
    //=================================================

    @Override
    public void cancelFirmwareUpdate()
    {
        // Only cancels a download on the current manager; no reply is posted.
        if (mCommManager != null)
        {
            mCommManager.cancelDownload();
        }
    }

    @Override
    public void loadSessionKey(Integer keyType, String encryptionMethod, String ksn, String sessionKey,
                               String checkValue, String maskedUdk, ResponseCallback callback)
    {
        // Requires method, KSN and session key, keyType 0 or 1, and a check value for type 1;
        // maskedUdk is optional and gets a default inside the builder. keyType is unboxed, so null
        // throws.
        if(TextUtils.isEmpty(encryptionMethod) || (keyType < 0 || keyType > 1) || TextUtils.isEmpty(ksn)
                || TextUtils.isEmpty(sessionKey) || ((keyType == 1) && TextUtils.isEmpty(checkValue)))
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.LoadSessionKey);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

            postResponseOnUiThread(callback, response);
            return;
        }

        // Validation above guarantees keyType is 0 or 1, so the builder always produces data.
        CardReaderCommand cmd = new CardReaderCommand(Command.LoadSessionKey,
                buildLoadSessionKeyCommand(keyType, encryptionMethod, ksn, sessionKey, checkValue, maskedUdk), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }


    @Override
    public void revokePublicKey(PublicKey key, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.RevokePublicKey, buildRevokePublicKeyCommand(key), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }


    @Override
    public void submitAIDList(Set<ApplicationIdentifier> appIdList, ResponseCallback callback)
    {
        // Copies the set into a list in its iteration order so batches can be taken from the
        // front; a new submit replaces any AIDs left from an earlier run.
        pendingAids = new ArrayList<ApplicationIdentifier>(appIdList);
        sendSimpleCommand(Command.SubmitAIDsList, callback);
    }

    @Override
    public void submitAIDWithTLVDataList(Set<ApplicationIdentifier> appIdList, ResponseCallback callback)
    {
        pendingAids = new ArrayList<ApplicationIdentifier>(appIdList);
        sendSimpleCommand(Command.SubmitAIDsWithTLVDataList, callback);
    }

    @Override
    public void submitContactlessAIDList(Set<ApplicationIdentifier> appIdList,
                                         ResponseCallback callback)
    {
        pendingAids = new ArrayList<ApplicationIdentifier>(appIdList);
        sendSimpleCommand(Command.SubmitContactlessAIDsList, callback);
    }

    @Override
    public void submitPublicKey(final PublicKey key, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.SubmitPublicKey, buildSubmitPublicKeyCommand(key), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    @Override
    public void triggerRki(final String serialNumber, final ResponseCallback callback)
    {
        if (!supportsRKI())
        {
            sendCommandNotSupportedError(Command.TriggerRki, callback);
            return;
        }

        // RKI runs only after a successful EnableRkiMode; every attempt clears the mode again, so
        // it has to be enabled before each attempt.
        if(isRkiModeEnabled)
        {
            startTriggerRkiTask(serialNumber, callback);
        }
        else
        {
            EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
            response.put(Parameter.Command, Command.TriggerRki);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.RkiModeNotEnabled);

            postResponseOnUiThread(callback, response);
        }
    }

    /**
     * Exactly one of the three callback methods is called, and the callback is then cleared. Any
     * later status from the open task or from a received frame is only logged.
     */
    protected void postTurnOnDeviceStatus(boolean isAudioJackDevice, boolean    isAvailable, String error)
    {
        if(turnOnCallback == null)
        {
            LogUtils.write(TAG, "null turnOnDeviceCallback cannot post status::error::"+error);
            return;
        }

        if(!isAudioJackDevice)
        {
            turnOnCallback.onFailure();
        }
        else if(isAvailable)
        {
            turnOnCallback.onSuccess();
        }
        else
        {
            turnOnCallback.onError(error);
        }

        turnOnCallback = null;
    }

    protected void postTurnOnDeviceStatusOnUiThread(final boolean isAudioJackDevice, final boolean isAvailable,
                                                    final String error)
    {
        if(turnOnCallback == null)
        {
            LogUtils.write(TAG, "null turnOnDeviceCallback cannot post status::"+turnOnCallback+"::error::"+error);
        }
        else
        {
            // Hops to the UI thread only when the API is set to post there and this is not already
            // the UI thread; otherwise the status is delivered inline.
            if (RoamReaderUnifiedAPI.postResponseOnUIThread() && !isUiThread())
            {
                postRunnableOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        postTurnOnDeviceStatus(isAudioJackDevice, isAvailable, error);
                    }
                });
            }
            else
            {
                postTurnOnDeviceStatus(isAudioJackDevice, isAvailable, error);
            }
        }
    }

    /**
     * Opens the given manager in duplex mode for the activated device's identifier, passing
     * CommParameter when given, and returns the library's status code, or -1 when there is no
     * manager.
     */
    int openDeviceWithParams(CommunicationManagerBase manager, com.landicorp.emv.comm.api.CommunicationCallBack callback,
            CommParameter params)
    {
        if (manager != null)
        {
            if (params != null)
            {
                return manager.openDevice(getActivatedDeviceIdentifier(), params, callback,
                    CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
            }
            else
            {
                return manager.openDevice(getActivatedDeviceIdentifier(), callback,
                    CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
            }
        }

        return -1;
    }

    protected String getReadCapabilitiesCommand()
    {
        return "FF00020000";
    }

    protected String getReadMagStripeCommand()
    {
        return "FF03020003FFFF0000";
    }

    protected void raiseVolume()
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Raises the music stream one step per call until it reaches its maximum; e.g. maximum 15
        // and current 9 gives 6 raises, each with the same flags value.
        int steps = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC) - audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        for (int i = 0; i < steps; i++)
        {
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 16);
        }
    }

    @Override
    protected void postDeviceStatusOnStatusHandler(DeviceConnectionListener statusHandler, boolean success, String error)
    {
        // clear the cached responses
        clearCachedResponses();

        // Clearing first means any connect or disconnect forces the next capabilities and version
        // reads to reach the reader.
        super.postDeviceStatusOnStatusHandler(statusHandler, success, error);
    }

    /**
     * Copies length bytes from startIndex and decodes them as UTF-8; a range past the end of the
     * array throws to the caller. UTF-8 is always available, so the empty fallback is not
     * expected.
     */
    protected String getStringFromByteArrayFromIndexWithLength(byte[] data,  int startIndex, int length)
    {
        byte[] tempArray = new byte[length];

        System.arraycopy(data, startIndex, tempArray, 0, tempArray.length);

        try
        {
            return new String(tempArray, "UTF-8") ;
        }
        catch (UnsupportedEncodingException e)
        {
            return "";
        }
    }

    /**
     * Byte 0 selects the layout: 0x02 carries a KSN and an encrypted track, 0x01 only a KSN, and
     * other values yield an empty map.
     */
    protected EnumMap<Parameter, Object> parseEncryptedDataStatusCommandResponse(byte[] tlv)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);

        try
        {
            // Reads 41 bytes starting at index 2, so the reply needs at least 43 bytes or the copy
            // throws and an empty map comes back.
            byte[] tempArray = new byte[41];

            System.arraycopy(tlv, 2, tempArray, 0, tempArray.length);

            if(tlv[0] == 0x02)
            {
                // The KSN is the first 20 characters of that text.
                tempResults.put(Parameter.KSN, new String(tempArray, "UTF-8").substring(0, 20));

                // The track length byte sits at index 46 and the value starts at 47. A length byte
                // with bit 0x80 set instead counts the length bytes that follow; e.g. 0x82 means
                // two length bytes and a value starting at index 49.
                int offset = 47;
                int length = tlv[offset-1];

                if ((length & 0x80) > 0)
                {
                    byte[] lengthArray = new byte[ (length & 0x7f) ];

                    System.arraycopy(tlv, offset, lengthArray, 0, lengthArray.length);

                    length = HexUtils.bytesToInt(lengthArray);
                    offset += lengthArray.length;
                }

                tempArray = new byte[length];

                System.arraycopy(tlv, offset, tempArray, 0, tempArray.length);

                tempResults.put(Parameter.EncryptedTrack, ByteUtil.bytesToHex(tempArray));
            }
            else if(tlv[0] == 0x01)
            {
                // For 0x01 the whole text is kept apart from non-ASCII characters and surrounding
                // spaces.
                tempResults.put(Parameter.KSN, stripNonAscii(new String(tempArray, "UTF-8")));
            }
        }
        catch (Exception e)
        {
            // Any parse failure is logged and returns whatever was filled so far, without an error
            // code.
            LogUtils.write(TAG, e);
        }

        return tempResults;
    }

    /**
     * Three length-prefixed strings in a row: application name, promotion description and message;
     * e.g. 03 'abc' 00 02 'hi' gives name abc, an empty description and message hi. Lengths are
     * signed bytes, so 0x80 or more throws and marks the map with an error.
     */
    private EnumMap<Parameter, Object> parseVasData(final byte[] response)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);

        try
        {
            int offset = 0, length;
            byte[] tempArray;

            length = response[offset];
            offset += 1;
            tempArray = new byte[length];

            System.arraycopy(response, offset, tempArray, 0, tempArray.length);
            offset += tempArray.length;

            String applicationName = stripNonAscii(new String(tempArray, "UTF-8"));

            length = response[offset];
            offset += 1;
            tempArray = new byte[length];

            System.arraycopy(response, offset, tempArray, 0, tempArray.length);
            offset += tempArray.length;

            String promotionDescription = stripNonAscii(new String(tempArray, "UTF-8"));

            length = response[offset];
            offset += 1;
            tempArray = new byte[length];

            System.arraycopy(response, offset, tempArray, 0, tempArray.length);

            String message = stripNonAscii(new String(tempArray, "UTF-8"));

            tempResults.put(Parameter.VasData, new VasData(applicationName, promotionDescription, message));
        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
        }

        return tempResults;
    }

    /**
     * Finds the first position where target occurs in data; -1 when it is absent or longer than
     * data, because the loop bound is then zero or less.
     */
    private int indexOfBytes(byte[] data, byte[] target)
    {
        for (int i = 0, length = data.length - target.length + 1; i < length; ++i)
        {
            boolean match = true;
            for (int j = 0, tl = target.length; j < tl; ++j)
            {
                if (data[i+j] != target[j])
                {
                    match = false;
                    break;
                }
            }

            if (match)
            {
                return i;
            }
        }
        return -1;
    }

    /**
     * Reads one track entry at offset: a one-byte tag, two marker bytes, a two-byte length and the
     * value. Returns the offset of the next entry, or at least raw.length to stop the caller's
     * loop.
     */
    private int parseTlvParameter(byte[] raw, int offset, EnumMap<Parameter, Object> tempResults)
    {
        try
        {
            int tag = raw[offset++];
            // The two bytes after the tag must both be 00 for the entry to be accepted.
            boolean validTag = raw[offset] == 0x00 && raw[offset + 1] == 0x00;
            offset += 2;

            // Length is big-endian and unsigned; e.g. 01 10 gives 272.
            int length = (raw[offset] & 0xFF) * 256 + (raw[offset + 1] & 0xFF);
            offset += 2;

            // Entries with a bad marker, zero length or a value past the end are skipped.
            if (validTag && length > 0 && (offset + length) <= raw.length)
            {
                byte[] tempArray = new byte[length];

                System.arraycopy(raw, offset, tempArray, 0, tempArray.length);

                switch (tag)
                {
                    case 0x01:
                        tempResults.put(Parameter.Track1Data, ByteUtil.bytesToHex(tempArray));
                        break;
                    case 0x02:
                        tempResults.put(Parameter.Track2Data, ByteUtil.bytesToHex(tempArray));
                        break;
                    case 0x03:
                        tempResults.put(Parameter.Track3Data, ByteUtil.bytesToHex(tempArray));
                        break;
                    case 0x04:
                        tempResults.put(Parameter.VirtualTrackData, ByteUtil.bytesToHex(tempArray));
                        break;
                    case 0x05:
                        tempResults.put(Parameter.VirtualTrack5Data, ByteUtil.bytesToHex(tempArray));
                        // falls through: track 5 ends the track data
                    default:
                        // Tag 5 and unknown tags end the scan; adding the length below keeps
                        // offset at or past raw.length.
                        offset = raw.length;
                        break;
                }

                offset += length;
            }
            else
            {
                // Only tags 1 to 4 let the scan continue after a skipped entry, with the next
                // entry starting right after the length field.
                if (tag < 0x01 || tag > 0x04)
                {
                    offset = raw.length;
                }

            }
        }
        catch (Exception e)
        {
            // Running off the array ends the scan instead of failing the whole parse.
            LogUtils.write("Exception", e.getMessage());

            offset = raw.length;
        }

        return offset;
    }

    private EnumMap<Parameter, Object> parseMagneticTrackResponse(byte[] data)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);

        try
        {
            byte[] tempArray;

            int dataLength = data.length, offset = 1;

            while (offset < dataLength)
            {
                offset = parseTlvParameter(data, offset, tempResults);
            }

            // Entries began at index 1, after the format byte; the KSN block is found by searching
            // for its three-byte tag rather than by offset.
            offset = indexOfBytes(data, new byte[] { (byte) 0xDF, (byte) 0x82, (byte) 0x25 });

            if (-1 != offset)
            {
                offset += 3;

                // One length byte gives the KSN size, and only the first 20 characters are kept.
                int ksnLength = data[offset++];

                tempArray = new byte[ksnLength];
                System.arraycopy(data, offset, tempArray, 0, ksnLength);

                tempResults.put(Parameter.KSN, new String(tempArray, "UTF-8").substring(0, 20));

                // Skips the KSN value and three more bytes to reach the encrypted track's length
                // byte.
                offset += ksnLength + 3;

                int length = data[offset++];
                int nextBlockIndex = offset;

                // Long form as in parseEncryptedDataStatusCommandResponse: bit 0x80 means the low
                // seven bits count the length bytes that follow.
                if ((length & 0x80) > 0)
                {
                    int nbilLength = length & 0x7f;

                    tempArray = new byte[nbilLength];
                    System.arraycopy(data, nextBlockIndex, tempArray, 0, tempArray.length);

                    length = HexUtils.bytesToInt(tempArray);

                    nextBlockIndex += nbilLength;
                }

                tempArray = new byte[length];
                System.arraycopy(data, nextBlockIndex, tempArray, 0, tempArray.length);

                tempResults.put(Parameter.EncryptedTrack, ByteUtil.bytesToHex(tempArray));
            }

            // The card type is set even when no KSN block is found.
            tempResults.put(Parameter.CardType, CardType.MagneticStripe);

            fillCardDataFromTracks(tempResults);
        }
        catch (Exception e)
        {
            // A failure marks the map as an error but keeps the tracks and key fields already
            // parsed.
            LogUtils.write(TAG, e);

            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
        }

        return tempResults;
    }

    /**
     * Splits the hex reply: 16 characters of PIN block, 20 of KSN, and any remainder as MAC data;
     * e.g. 40 characters leave a 4-character MAC. Fewer than 36 is an invalid response.
     */
    private EnumMap<Parameter, Object> parseTdesPinResponse(String pinBlock)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);
        int length = pinBlock.length();

        if(length < 36)
        {
            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
            tempResults.put(Parameter.ErrorCode, ErrorCode.InvalidCommandResponse);
        }
        else
        {
            tempResults.put(Parameter.EncryptedIsoPinBlock, pinBlock.substring(0, 16));
            tempResults.put(Parameter.KSN, pinBlock.substring(16, 36));

            if (length > 36)
            {
                tempResults.put(Parameter.MACData, pinBlock.substring(36));
            }
        }

        return tempResults;
    }

    /**
     * Any reply of at least 16 hex characters is passed through whole as the PIN block.
     */
    private EnumMap<Parameter, Object> parseMasterSessionPin(String pinBlock)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);

        if (pinBlock.length() < 16)
        {
            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
            tempResults.put(Parameter.ErrorCode, ErrorCode.InvalidCommandResponse);
        }
        else
        {
            tempResults.put(Parameter.EncryptedIsoPinBlock, pinBlock);
        }

        return tempResults;
    }

    /**
     * Seven 64-byte version fields sit at 0..447 and four more at 448..703. Replies of 448 bytes
     * or fewer are reported as not available; a reply between 449 and 703 bytes throws while
     * reading and comes back without version info.
     */
    private EnumMap<Parameter, Object> parseCertificateFilesVersion(byte[] response)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);
        final CertificateFilesVersionInfo.Builder builder = new CertificateFilesVersionInfo.Builder();

        try
        {
            boolean isNewVersion = response.length > 448;

            if(!isNewVersion)
            {
                tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                tempResults.put(Parameter.ErrorCode, ErrorCode.CertificateFilesVersionInfoNotAvailable);
                return tempResults;
            }

            CertificateFilesVersionInfo.Builder baseBuilder = builder
                    .flrcVersion(getStringFromByteArrayFromIndexWithLength(response, 0, 64))
                    .fsrcVersion(getStringFromByteArrayFromIndexWithLength(response, 64, 64))
                    .alrcVersion(getStringFromByteArrayFromIndexWithLength(response, 128, 64))
                    .asrcVersion(getStringFromByteArrayFromIndexWithLength(response, 192, 64))
                    .brcVersion(getStringFromByteArrayFromIndexWithLength(response, 256, 64))
                    .ercVersion(getStringFromByteArrayFromIndexWithLength(response, 320, 64))
                    .tarcVersion(getStringFromByteArrayFromIndexWithLength(response, 384, 64));

            CertificateFilesVersionInfo.Builder fullBuilder = isNewVersion
                    ? baseBuilder
                            .imsRootCa(stripNonAscii(getStringFromByteArrayFromIndexWithLength(response, 448, 64)))
                            .rkmsSigningCertificate(stripNonAscii(getStringFromByteArrayFromIndexWithLength(response, 512, 64)))
                            .rkmsEncryptionCertificate(stripNonAscii(getStringFromByteArrayFromIndexWithLength(response, 576, 64)))
                            .customerCertificate(stripNonAscii(getStringFromByteArrayFromIndexWithLength(response, 640, 64)))
                    : baseBuilder;

            tempResults.put(Parameter.CertificateFilesVersionInfo, fullBuilder.build());
        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
        }

        return tempResults;
    }

    private EnumMap<Parameter, Object> parseKeyedCardData(final byte[] response)
    {
        EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);

        // Keyed data always carries format ID 77, which packEncryptedTrack puts between the dollar
        // signs.
        tempResults.put(Parameter.FormatID, "77");

        if(response != null)
        {
            // a three-byte tag plus a one-byte length must fit
            int maxIndex = response.length - 3 - 1;

            if (maxIndex >= 0)
            {
                int offset = 0;
                int length = 0;

                byte[] tag = new byte[4];
                byte[] lengthArray = new byte[4];
                byte[] value;

                while(offset <= maxIndex)
                {
                    // The tag goes into the low three bytes of a four-byte array with a zero high
                    // byte, so BigInteger yields a non-negative int; e.g. bytes 9F 1E 05 give
                    // 0x9F1E05.
                    System.arraycopy(response, offset, tag, 1, 3);

                    offset += 3;

                    int tagInt = new BigInteger(tag).intValue();

                    System.arraycopy(response, offset, lengthArray, 3, 1);

                    offset += 1;

                    // The length byte sits at the bottom of four bytes, so 0x80 reads as 128, not
                    // -128.
                    length = new BigInteger(lengthArray).intValue();

                    value = new byte[length];

                    System.arraycopy(response, offset, value, 0, value.length);

                    offset += value.length;

                    try
                    {
                        // Each tag is matched against the Parameter tags; unmatched entries are
                        // skipped but their value is still stepped over.
                        if(Parameter.RoamEncryptedEMVdata.getTag() == tagInt)
                        {
                            tempResults.put(Parameter.RoamEncryptedEMVdata, ByteUtil.bytesToHex(value));
                        }
                        else if(Parameter.KSN.getTag() == tagInt)
                        {
                            tempResults.put(Parameter.KSN, new String(value, "UTF-8"));
                        }
                        else if(Parameter.ManuallyEnteredPAN.getTag() == tagInt)
                        {
                            tempResults.put(Parameter.ManuallyEnteredPAN, new String(value, "UTF-8"));
                        }
                        else if(Parameter.ManuallyEnteredExpiryDate.getTag() == tagInt)
                        {
                            tempResults.put(Parameter.ManuallyEnteredExpiryDate, new String(value, "UTF-8"));
                        }
                    }
                    catch (UnsupportedEncodingException e)
                    {
                        LogUtils.write(TAG, e);
                    }
                }

                // When the encrypted EMV blob is present it is packed with format ID 77 into
                // PackedEncryptedTrack.
                if(tempResults.containsKey(Parameter.RoamEncryptedEMVdata))
                {
                    packEncryptedTrack(tempResults);
                }
            }
        }

        return tempResults;
    }

    //=================================================
    // Handler methods
    //=================================================

    interface OpenDeviceCallback
    {
        /**
         * Receives the status of an open started by startOpenDeviceTask; without such a callback
         * the task posts to currentDeviceStatusHandler itself.
         */
        void onDeviceStatus(OpenDeviceStatus deviceStatus);
    }

    /**
     * Each instance serves one caller callback and sets it to null once a final answer is posted,
     * so later events for that command pass a null callback to the post helpers. Chained steps
     * such as the encrypted data status request get a new handler with the same callback.
     */
    class CommandResponseHandler implements CommandCallback
    {
        /**
         * For an EncryptedDataStatus follow-up: the results of the original command, merged into
         * the status reply.
         */
        private EnumMap<Parameter, Object> pendingCommandParams = null;
        private ResponseCallback responseCallback;
        /**
         * The original command whose answer the follow-up completes; null for ordinary handlers.
         */
        private final Command commandType;

        CommandResponseHandler(ResponseCallback callback)
        {
            this(null, null, callback);
        }

        private CommandResponseHandler(Command command, EnumMap<Parameter, Object> pendingCommandParams, ResponseCallback callback)
        {
            this.responseCallback = callback;
            this.commandType = command;
            this.pendingCommandParams = pendingCommandParams;
        }

        /**
         * Makes sure a card result carries key data before it reaches the caller. A result with a
         * KSN becomes lastKeyInfo; one without gets the stored key info copied in, or, if none
         * exists yet, the reader is asked through EncryptedDataStatus and that follow-up answers.
         */
        private void handleEncryptedDataResult(Command command, EnumMap<Parameter, Object> results)
        {
            if(hasKsn(results))
            {
                lastKeyInfo = buildKeyInfo(results);

                if(lastKeyInfo.hasEncryptedTrack())
                {
                    packEncryptedTrack(results);
                }

                postResponseOnUiThread(responseCallback, results);
            }
            else
            {
                if(lastKeyInfo == null)
                {
                    // ask the reader for the KSN and encrypted track; the callback stays in use
                    sendCommandWithData(command, results, responseCallback);
                    return;
                }

                // Borrowing keeps every result of one transaction under the same KSN and track.
                results.put(Parameter.KSN, lastKeyInfo.getKsn());

                if (lastKeyInfo.hasEncryptedTrack())
                {
                    results.put(Parameter.EncryptedTrack, lastKeyInfo.getEncryptedTrack());
                    packEncryptedTrack(results);
                }

                postResponseOnUiThread(responseCallback, results);
            }

            // Cleared after both posting branches; the early return above leaves it for the
            // follow-up.
            responseCallback = null;
        }

        /**
         * A cancel error is final and posted directly. Any other error on a card command still
         * asks the reader for the encrypted data status, whose handler merges these error results,
         * so the caller gets the error code together with any KSN.
         */
        private void handleErrorWithData(EnumMap<Parameter, Object> results, ErrorCode errorCode, String message, Command command)
        {
            if(errorCode == ErrorCode.CommandCancelledUponReceiptOfACancelWaitCommand)
            {
                postResponseOnUiThread(responseCallback, results);
                responseCallback = null;
            }
            else
            {
                sendCommandWithData(command, results, responseCallback);
            }
        }

        /**
         * A timeout is final: it clears RKI mode for EnableRkiMode, ends any automatic selection
         * and the cancel window, and answers ReaderTimeout. It does not refresh the interaction
         * timestamp, so the next command may set up the connection again.
         */
        @Override
        public void onCommandTimeout(Command command, String message)
        {
            LogUtils.write(TAG, "LandiCommandHandler::onCaseTimeout::Command::"+command.toString()+"::message::"+message);

            if(command.equals(Command.EnableRkiMode))
            {
                isRkiModeEnabled = false;
            }

            if(command == Command.EMVFinalApplicationSelection)
            {
                awaitingFinalAidSelection = false;
            }

            canCallCancelWait = false;

            EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);

            tempResults.put(Parameter.Command, command);
            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
            tempResults.put(Parameter.ErrorCode, ErrorCode.ReaderTimeout);

            postResponseOnUiThread(responseCallback, tempResults);

            responseCallback = null;
        }

        /**
         * Posts only progress, one message per command type, and none for an automatic RP350x
         * selection so the caller sees just its original start transaction.
         */
        @Override
        public void onCommandSending(Command command, String message)
        {
            LogUtils.write(TAG, "LandiCommandHandler::onCaseSent::Command::"+command.toString()+"::message::"+message);

            if (responseCallback != null)
            {
                switch (command)
                {
                    case WaitForMagneticCardSwipe:
                        postProgressOnUiThread(responseCallback, ProgressMessage.WaitingforCardSwipe, " Command "
                                + command.toString()
                                + " sent. Please swipe the card.");
                        break;

                    case EMVStartTransaction:
                        postProgressOnUiThread(responseCallback, ProgressMessage.PleaseInsertCard, " Command "
                                + command.toString()
                                + " sent. Please Insert Card after beep.");
                        break;

                    case WaitForCardRemoval:
                        postProgressOnUiThread(responseCallback, ProgressMessage.PleaseRemoveCard, " Command "
                                + command.toString()
                                + " sent. Please remove Card after beep.");
                        break;

                    case EMVFinalApplicationSelection:
                        if(!awaitingFinalAidSelection)
                            postProgressOnUiThread(responseCallback, ProgressMessage.CommandSent, " Command "
                                + command.toString()
                                + " sent. Waiting for response.");
                        break;

                    default:
                        postProgressOnUiThread(responseCallback, ProgressMessage.CommandSent, " Command "
                                + command.toString()
                                + " sent. Waiting for response.");
                }
            }
        }

        @Override
        public void onCommandError(Command command, final ErrorCode errorCode, String message, byte[] response)
        {
            EnumMap<Parameter, Object> tempResults;

            // After cancelWait the cancel-failed error it provokes is swallowed once; other errors
            // in that state go on normally and leave the flag set.
            if(cancelWaitPending)
            {
                if(errorCode == ErrorCode.CommandCancelFailedUponReceiptOfACancelWaitCommand)
                {
                    cancelWaitPending = false;
                    LogUtils.write(TAG, "Ignoring cancelWait error::"+errorCode);
                    return;
                }
            }

            if(LogUtils.isEnabled())
            {
                if(response != null && response.length > 0)
                {
                    LogUtils.write(TAG,
                            "LandiCommandHandler::onError::Command::"+command.toString()+"::errorCode::"
                                    +errorCode+"::message::"+message+"::response::"+ByteUtil.bytesToHex(response));
                }
                else
                {
                    LogUtils.write(TAG,
                            "LandiCommandHandler::onError::Command::"+command.toString()+"::errorCode::"
                                    +errorCode+"::message::"+message);
                }
            }

            canCallCancelWait = false;

            if(command == Command.EMVFinalApplicationSelection)
            {
                awaitingFinalAidSelection = false;
            }

            // An error reply still shows the link works, so it refreshes the timestamp.
            setLastSuccessfulInteractionTimestamp();

            tempResults = new EnumMap<Parameter, Object>(Parameter.class);

            // A follow-up that failed answers under the original command with the original
            // results.
            if ((Command.EncryptedDataStatus == command) && (pendingCommandParams != null))
            {
                // respond with the command that was sent originally,
                // not with the EncryptedDataStatus command.

                tempResults.put(Parameter.Command, commandType);
                tempResults.putAll(pendingCommandParams);
            }

            // For the follow-up itself the merged map keeps the original command's response and
            // error codes instead of overwriting them with EncryptedDataStatus.
            if (Command.EncryptedDataStatus != command)
            {
                tempResults.put(Parameter.Command, command);
                tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                tempResults.put(Parameter.ErrorCode, errorCode);
            }

            // A lost connection answers the caller, then closes the device in the background with
            // the message as the close reason.
            if(ErrorCode.CardReaderNotConnected == errorCode)
            {
                postResponseOnUiThread(responseCallback, tempResults);
                responseCallback = null;
                startCloseDeviceTask(message);
                return;
            }

            switch (command)
            {
                case EnableRkiMode:
                    isRkiModeEnabled = false;
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                // Card commands may carry partial data in an error reply; it is parsed when
                // possible, and the key data is then requested before answering, except for
                // cancellations.
                case EMVStartTransaction:
                case EMVFinalApplicationSelection:
                case EMVTransactionData:
                case EMVCompleteTransaction:
                    try
                    {
                        tempResults.putAll(parseCommandResponse(command, amountDOL, responseDOL, onlineDOL, contactlessResponseDOL, contactlessOnlineDOL, response));
                    }
                    catch (Exception e)
                    {
                        LogUtils.write(TAG, e);
                    }
                    handleErrorWithData(tempResults, errorCode, message, command);
                    return;

                // Swipe errors likewise carry whatever tracks were read; a null reply only adds an
                // error code.
                case WaitForMagneticCardSwipe:
                    tempResults.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);

                    tempResults.putAll(parseReadMagneticCardDataCommandResponse(response));

                    handleErrorWithData(tempResults, errorCode, message, command);
                    return;

                case RawCommand:
                    if(response != null && response.length > 0)
                    {
                        tempResults.put(Parameter.RawResponse, ByteUtil.bytesToHex(response));
                        // The raw error form appends the error code's value to the reply hex.
                        tempResults.put(Parameter.RawResponseWithResponseCode, ByteUtil.bytesToHex(response)+errorCode.getValue());
                    }
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                default:
                    postResponseOnUiThread(responseCallback, tempResults);
            }

            responseCallback = null;
        }

        /**
         * Every answer starts as a success for the replying command; the cases below add fields,
         * downgrade it to an error or chain another command.
         */
        @SuppressWarnings("unchecked")
        @Override
        public void onCommandResponse(Command command, byte[] data)
        {
            if(LogUtils.isEnabled())
            {
                if(data != null && data.length > 0)
                {
                    LogUtils.write(TAG,
                            "LandiCommandHandler::onSuccess::Command::"+command.toString()+"::message::"+ByteUtil.bytesToHex(data));
                }
                else
                {
                    LogUtils.write(TAG, "LandiCommandHandler::onSuccess::Command::"+command.toString());
                }
            }

            // Any reply closes the cancel window.
            canCallCancelWait = false;

            setLastSuccessfulInteractionTimestamp();

            EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);
            tempResults.put(Parameter.Command, command);
            tempResults.put(Parameter.ResponseCode, ResponseCode.Success);

            switch (command)
            {
                case SubmitAIDsList:
                case SubmitContactlessAIDsList:
                case SubmitAIDsWithTLVDataList:

                    // send the next batch of AIDs; indicate success once all are submitted.

                    if(hasPendingAids())
                    {
                        // Sends the next batch with a new handler on the same callback; only the
                        // reply to the last batch reaches the caller.
                        sendSimpleCommand(command, responseCallback);
                        return;
                    }
                    else
                    {
                        postResponseOnUiThread(responseCallback, tempResults);
                    }
                    break;

                case EMVStartTransaction:
                case EMVFinalApplicationSelection:

                    // Any answer to an automatic selection ends it, so the flag is cleared here.
                    boolean autoSelection = (command == Command.EMVFinalApplicationSelection) && awaitingFinalAidSelection;
                    if(command == Command.EMVFinalApplicationSelection)
                    {
                        awaitingFinalAidSelection = false;
                    }

                    // The reply's first byte selects the result type; see parseCommandResponse.
                    tempResults.putAll(parseCommandResponse(command, amountDOL, responseDOL, onlineDOL, contactlessResponseDOL, contactlessOnlineDOL, data));

                    if(tempResults.containsKey(Parameter.ResponseType))
                    {
                        ResponseType response = (ResponseType) tempResults.get(Parameter.ResponseType);

                        switch (response)
                        {
                            case CONTACTLESS_ONLINE_DOL:
                            case CONTACTLESS_RESPONSE_DOL:

                                // Contactless results report a tap before the key data step.
                                postProgressOnUiThread(responseCallback, ProgressMessage.TapDetected, null);
                                handleEncryptedDataResult(command, tempResults);
                                return;

                            case CONTACT_ONLINE_DOL:
                            case CONTACT_RESPONSE_DOL:

                                handleEncryptedDataResult(command, tempResults);
                                return;

                            case MAGNETIC_CARD_DATA:

                                postProgressOnUiThread(responseCallback, ProgressMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");
                                handleEncryptedDataResult(command, tempResults);
                                return;

                            case LIST_OF_AIDS:

                                // Looks for an AID from KNOWN_AIDS in the reader's list; the
                                // unchecked cast relies on parseCommandResponse storing a List
                                // there.
                                String aid = findKnownAid((List<ApplicationIdentifier>) tempResults.get(Parameter.ListOfApplicationIdentifiers));

                                // on the RP350x a known AID is selected right away

                                if((getType() == DeviceType.RP350x) && (aid != null))
                                {
                                    // Set before sending so onCommandSending suppresses the
                                    // progress and the reply is relabelled as EMVStartTransaction.
                                    awaitingFinalAidSelection = true;

                                    Map<Parameter, Object> parameters = new HashMap<Parameter, Object>();
                                    parameters.put(Parameter.Command, Command.EMVFinalApplicationSelection);
                                    parameters.put(Parameter.ApplicationIdentifier, aid);

                                    // Goes through sendCommand, so it also passes validation and
                                    // the cache check; the caller's callback goes on to serve the
                                    // selection.
                                    sendCommand(parameters, responseCallback);

                                    return;
                                }

                                postResponseOnUiThread(responseCallback, tempResults);
                                break;

                            case CONTACT_AMOUNT_DOL:

                                if(getType() == DeviceType.RP350x)
                                {
                                    switch (command)
                                    {
                                        case EMVStartTransaction:

                                            // A single application arrived together with its
                                            // amount DOL data.
                                            if (tempResults.containsKey(Parameter.ApplicationIdentifier)
                                                    && tempResults.containsKey(Parameter.ApplicationLabel)
                                                    && tempResults.containsKey(Parameter.ApplicationPriorityIndicator))
                                            {
                                                byte[] priorityIndicator = HexUtils.hexToBytes(tempResults.get(Parameter.ApplicationPriorityIndicator).toString());
                                                List<ApplicationIdentifier> aidList = new ArrayList<ApplicationIdentifier>();
                                                aidList.add(new ApplicationIdentifier(tempResults.get(Parameter.ApplicationIdentifier).toString(), tempResults.get(Parameter.ApplicationPriorityIndicator).toString(), tempResults.get(Parameter.ApplicationLabel).toString()));

                                                // bit 8 is set if the application needs to be confirmed

                                                if (((priorityIndicator[0] & 0x80) > 0) && (findKnownAid(aidList) == null))
                                                {
                                                    // Instead of the amount data the caller is shown a
                                                    // one-entry AID list, and the real reply waits until
                                                    // the caller selects this AID; e.g. priority 81 with
                                                    // an unknown AID takes this path, priority 01 does
                                                    // not.
                                                    pendingAid = tempResults.get(Parameter.ApplicationIdentifier).toString();
                                                    // The raw bytes are kept, not the parsed map,
                                                    // because onCommandResponse re-parses them when the final
                                                    // selection is replayed.
                                                    pendingCommandResponse = data;  // cached; returned on the final application selection

                                                    tempResults.clear();
                                                    tempResults.put(Parameter.Command, Command.EMVStartTransaction);
                                                    tempResults.put(Parameter.ResponseCode, ResponseCode.Success);
                                                    tempResults.put(Parameter.ResponseType, ResponseType.LIST_OF_AIDS);
                                                    tempResults.put(Parameter.CardType, CardType.ContactEMV);
                                                    tempResults.put(Parameter.ListOfApplicationIdentifiers, aidList);

                                                    // C001 marks the start of selection; the replay in
                                                    // sendCommand sends C002 to close it.
                                                    onCommandProgress(Command.EMVStartTransaction, ProgressMessage.ApplicationSelectionStarted, "C001");
                                                }
                                            }
                                            break;

                                        case EMVFinalApplicationSelection:

                                            // Reached only through the automatic selection above.
                                            // Relabelling the command hides the internal
                                            // EMVFinalApplicationSelection from the caller. The
                                            // flag is reset above so that a later selection
                                            // requested by the caller reports under its own name.
                                            if(autoSelection)
                                            {
                                                tempResults.put(Parameter.Command, Command.EMVStartTransaction);
                                                awaitingFinalAidSelection = false;
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                }

                                // Replies that need no confirmation, and every reply on other
                                // readers, pass the amount data on as parsed.
                                postResponseOnUiThread(responseCallback, tempResults);
                                break;

                            default:
                                postResponseOnUiThread(responseCallback, tempResults);
                        }
                    }
                    else
                    {
                        postResponseOnUiThread(responseCallback, tempResults);
                    }
                    break;

                case EMVCompleteTransaction:
                case EMVTransactionData:
                    // Outcome results always go through the key data step.
                    tempResults.putAll(parseCommandResponse(command, amountDOL, responseDOL, onlineDOL, contactlessResponseDOL, contactlessOnlineDOL, data));
                    handleEncryptedDataResult(command, tempResults);
                    return;

                case WaitForMagneticCardSwipe:
                    // A swipe result is never final by itself: the encrypted data status follow-up
                    // merges the tracks with KSN and track data and answers the caller.
                    tempResults.put(Parameter.ResponseType, ResponseType.MAGNETIC_CARD_DATA);

                    tempResults.putAll(parseReadMagneticCardDataCommandResponse(data));

                    postProgressOnUiThread(responseCallback, ProgressMessage.SwipeDetected, "Card swipe detected. Sending encrypted data status command...");

                    sendCommandWithData(command, tempResults, responseCallback);

                    // the callback stays in use for the encrypted data status command
                    return;

                case RawCommand:
                    if(data != null && data.length > 0)
                    {
                        tempResults.put(Parameter.RawResponse, ByteUtil.bytesToHex(data));
                        // Success data carries no status word, so 9000 is appended for the
                        // response-code form.
                        tempResults.put(Parameter.RawResponseWithResponseCode, ByteUtil.bytesToHex(data) + "9000");
                    }
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case ReadVersion:

                    // The cache keeps only replies of at least 190 bytes with a hardware type;
                    // anything else answers UnknownError and clears it.
                    readVersionCache = parseReaderVersion(data);
                    ReaderVersionInfo actual = (ReaderVersionInfo) readVersionCache.get(Parameter.ReaderVersionInfo);

                    if((data.length < 190) || (actual == null) || TextUtils.isEmpty(actual.getHardwareType())){
                        readVersionCache = null;
                        postResponseOnUiThread(responseCallback, createErrorResponseMap(Command.ReadVersion, ErrorCode.UnknownError));
                    } else {
                        tempResults.putAll(readVersionCache);
                        postResponseOnUiThread(responseCallback, tempResults);
                    }
                    break;

                case ReadKeyMappingInfo:
                    tempResults.putAll(parseKeyMappingInfo(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case ReadCertificateFilesVersion:

                    tempResults.putAll(parseCertificateFilesVersion(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case EncryptedDataStatus:
                    // Answers under the original command, then layers the saved results and the
                    // parsed KSN and track on top.
                    tempResults.put(Parameter.Command, commandType);

                    if(pendingCommandParams != null)
                    {
                        tempResults.putAll(pendingCommandParams);
                    }

                    tempResults.putAll(parseEncryptedDataStatusCommandResponse(data));

                    // The new key info is stored for later results in the same transaction, even
                    // when the reply held no KSN.
                    lastKeyInfo = buildKeyInfo(tempResults);

                    if(lastKeyInfo.hasEncryptedTrack())
                    {
                        packEncryptedTrack(tempResults);
                    }

                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case ReadCapabilities:

                    // Needs at least 31 bytes plus both serial number and capabilities; otherwise
                    // UnknownError is answered and nothing is cached.
                    capabilitiesCache = parseReaderCapabilities(data);
                    if((data.length < 31) || !capabilitiesCache.containsKey(Parameter.InterfaceDeviceSerialNumber) || !capabilitiesCache.containsKey(Parameter.TerminalCapabilities)){
                        capabilitiesCache = null;
                        postResponseOnUiThread(responseCallback, createErrorResponseMap(Command.ReadCapabilities, ErrorCode.UnknownError));
                    } else {
                        tempResults.putAll(capabilitiesCache);
                        postResponseOnUiThread(responseCallback, tempResults);
                    }
                    break;

                case RetrieveKSN:

                    // The KSN is the reply hex unchanged.
                    tempResults.put(Parameter.KSN, ByteUtil.bytesToHex(data));

                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case CollectKeyedCardData:

                    tempResults.putAll(parseKeyedCardData(data));
                    postResponseOnUiThread(responseCallback, tempResults);

                    break;

                case KeyPadControl:

                    // An empty keypad reply means the PIN was bypassed and is reported as an
                    // error.
                    if(data == null || data.length == 0)
                    {
                        tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                        tempResults.put(Parameter.ErrorCode, ErrorCode.PIN_BY_PASS);
                    }
                    else
                    {
                        // The PIN reply layout follows the keypad control's PIN type; without a
                        // keypad control the map stays a bare success.
                        if((getKeypadControl() != null) && (getKeypadControl().getPinType() == KeyPadControl.PIN_TYPE.TDES_BLOCK_PIN))
                        {
                            tempResults.putAll(parseTdesPinResponse(ByteUtil.bytesToHex(data)));
                        }
                        if((getKeypadControl() != null) && (getKeypadControl().getPinType() == KeyPadControl.PIN_TYPE.MASTER_SESSION_PIN))
                        {
                            tempResults.putAll(parseMasterSessionPin(ByteUtil.bytesToHex(data)));
                        }
                    }
                    postResponseOnUiThread(responseCallback, tempResults);

                    break;

                case BatteryInfo:
                case BatteryInfoWithChargingStatus:
                    // The whole reply is read as one integer; 255 means charging and is reported
                    // as level -1, any other value as the level itself.
                    int batteryInfo = HexUtils.bytesToInt(data);
                    int batteryLevelOver100 = 255;

                    if(batteryInfo == batteryLevelOver100)
                    {
                        tempResults.put(Parameter.IsDeviceCharging, true);
                        batteryInfo = -1;
                    }
                    else
                    {
                        tempResults.put(Parameter.IsDeviceCharging, false);
                    }

                    tempResults.put(Parameter.BatteryLevel, batteryInfo);

                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case DeviceStatistics:
                    tempResults.putAll(parseDeviceStatistics(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case EnableRkiMode:
                    isRkiModeEnabled = true;
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetVasVersion:
                    // The reply's first byte is the text length; see parseStringResponse.
                    tempResults.putAll(parseStringResponse(data, Parameter.VasVersion));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetVasMerchantCount:
                    // The whole reply is read as one integer count.
                    tempResults.put(Parameter.VasMerchantCount, HexUtils.bytesToInt(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetVasErrorMessage:
                    tempResults.putAll(parseStringResponse(data, Parameter.LastVasErrorMessage));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetVasExchangedMessageLog:
                    tempResults.putAll(parseStringResponse(data, Parameter.VasExchangedMessageLog));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case SetVasApplicationVersion:
                case SetVasUnpredictableNumber:
                    // VAS setters answer with a status byte: 00 success, 03 bad length; any other
                    // value leaves the success in place.
                    switch (data[0])
                    {
                        case 0x00:      // success
                            break;

                        case 0x03:      // error
                            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                            tempResults.put(Parameter.ErrorCode, ErrorCode.VasBadLength);
                            break;

                        default:
                            break;
                    }
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case EnableVasMode:
                case EnableVasPlseState:
                    // 00 success, 02 bad value; other bytes leave the success in place.
                    switch (data[0])
                    {
                        case 0x00:      // success
                            break;

                        case 0x02:      // error
                            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                            tempResults.put(Parameter.ErrorCode, ErrorCode.VasBadValue);
                            break;

                        default:
                            break;
                    }
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetFirmwareChecksumInfo:

                    tempResults.put(Parameter.FirmwareChecksum, ByteUtil.bytesToAscii(data));

                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetFirmwareVersion:

                    tempResults.putAll(parseFirmwareVersion(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case GetVasDataForMerchant:
                    tempResults.putAll(parseVasData(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case EnableVasModeForMerchant:
                    // 00 success, 02 bad value, 20 parameter not set.
                    switch (data[0])
                    {
                        case 0x00:      // success
                            break;

                        case 0x02:      // error
                            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                            tempResults.put(Parameter.ErrorCode, ErrorCode.VasBadValue);
                            break;

                        case 0x20:      // error
                            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                            tempResults.put(Parameter.ErrorCode, ErrorCode.VasParameterNotSet);
                            break;

                        default:
                            break;
                    }
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case AddVasMerchant:
                    // Same status bytes as EnableVasModeForMerchant.
                    switch (data[0])
                    {
                        case 0x00:      // success
                            break;

                        case 0x02:      // error
                            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                            tempResults.put(Parameter.ErrorCode, ErrorCode.VasBadValue);
                            break;

                        case 0x20:      // error
                            tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                            tempResults.put(Parameter.ErrorCode, ErrorCode.VasParameterNotSet);
                            break;

                        default:
                            break;
                    }
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                case CollectZipCode:
                    // The zip code is the reply read as ASCII.
                    tempResults.put(Parameter.ZipCode, ByteUtil.bytesToAscii(data));
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;

                default:
                    postResponseOnUiThread(responseCallback, tempResults);
                    break;
            }

            // Every branch that did not return has given its final answer, so the callback is
            // released.
            responseCallback = null;
        }

        @Override
        public void onCommandProgress(Command command, ProgressMessage messageType, String message)
        {
            // Once a card is swiped, inserted or tapped, cancelling is no longer allowed.
            if(ProgressMessage.SwipeDetected == messageType || ProgressMessage.CardInserted == messageType
                || ProgressMessage.TapDetected == messageType)
            {
                canCallCancelWait = false;
            }
            LogUtils.write(TAG, "LandiCommandHandler::onProgress::Command::"+command.toString()+"::message::"+message);

            postProgressOnUiThread(responseCallback, messageType, message);
        }
    }

    /**
     * Handler for the display and keypad controls; their results go to the caller's
     * ResponseCallback through the same cases as every other command.
     */
    class CallbackAdapter extends CommandResponseHandler
    {
        CallbackAdapter(ResponseCallback callback)
        {
            super(callback);
        }
    }

    /**
     * Callback for the connection opened by openCommDevice; frames received here are only logged
     * apart from refreshing the interaction timestamp, and a connection error starts the close
     * task with the error message as reason.
     */
    private class ConnectionHandler implements com.landicorp.emv.comm.api.CommunicationCallBack
    {
        @Override
        public void onError(int errorCode, String message)
        {
            LogUtils.write(TAG, "LandiReaderConnectionHandler::onError::"+ErrorCode.getEnum(errorCode)+"::message::"+message);
            startCloseDeviceTask(message);
        }

        @Override
        public void onProgress(byte[] msg)
        {
            String result = ByteUtil.bytesToHex(msg);
            LogUtils.write(TAG, "LandiReaderConnectionHandler::onProgress::"+result);
        }

        @Override
        public void onReceive(byte[] msg)
        {
            LogUtils.write(TAG, "LandiReaderConnectionHandler::onReceive::");

            setLastSuccessfulInteractionTimestamp();

            try
            {
                // The frame is parsed only for logging; a parse failure is logged and ignored.
                ReaderResponse r = new ReaderResponse(msg);

                if (r.isSuccess())
                {
                    LogUtils.write(TAG, "LandiReaderConnectionHandler::onReceive::" + r.getDataHex());
                }
                else
                {
                    LogUtils.write(TAG, "LandiReaderConnectionHandler::onReceive::" + r.getStatusWord());
                }
            }
            catch (Exception e)
            {
                LogUtils.write(TAG, e);
            }
        }

        @Override
        public void onSendOK()
        {
            LogUtils.write(TAG, "LandiReaderConnectionHandler::onSendOK::");
        }

        @Override
        public void onTimeout()
        {
            LogUtils.write(TAG, "LandiReaderConnectionHandler::onTimeout::");
        }
    }

    /**
     * Callback for the turn-on probe: a received frame decides the outcome, success when its
     * status is good and an error carrying the status word otherwise.
     */
    private class TurnOnCommCallback implements com.landicorp.emv.comm.api.CommunicationCallBack
    {
        @Override
        public void onError(int errorCode, String message)
        {
            LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onError::"+ErrorCode.getEnum(errorCode)+"::message::"+message);
            postTurnOnDeviceStatusOnUiThread(true, false, message);
        }

        @Override
        public void onProgress(byte[] msg)
        {
            String result = ByteUtil.bytesToHex(msg);
            LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onProgress::"+result);
        }

        @Override
        public void onReceive(byte[] msg)
        {
            LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onReceive::");

            try
            {
                // A frame that cannot be parsed reports nothing, leaving the outcome to the task's
                // open result.
                ReaderResponse r = new ReaderResponse(msg);

                if (r.isSuccess())
                {
                    postTurnOnDeviceStatusOnUiThread(true, true, null);
                    LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onReceive::" + r.getDataHex());
                }
                else
                {
                    postTurnOnDeviceStatusOnUiThread(true, false, r.getStatusWord());
                    LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onReceive::" + r.getStatusWord());
                }
            }
            catch (Exception e)
            {
                LogUtils.write(TAG, e);
            }
        }

        @Override
        public void onSendOK()
        {
            LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onSendOK::");
        }

        @Override
        public void onTimeout()
        {
            LogUtils.write(TAG, "TurnOnDeviceCommunicationCallback::onTimeout::");
        }
    }

    /**
     * Sends an open result to the given listener instead of currentDeviceStatusHandler; a
     * successful open refreshes the interaction timestamp first.
     */
    private class StatusHandlerOpenCallback implements OpenDeviceCallback
    {
        private final DeviceConnectionListener statusHandler;

        StatusHandlerOpenCallback(DeviceConnectionListener statusHandler)
        {
            this.statusHandler = statusHandler;
        }

        @Override
        public void onDeviceStatus(OpenDeviceStatus status)
        {
            boolean isReady;
            String error;

            if (status == OpenDeviceStatus.OPEN_DEVICE_SUCCESS)
            {
                setLastSuccessfulInteractionTimestamp();
                LogUtils.write(TAG, "Open device in "+commChannel.toString()+" success");
                isReady = true;
                error = null;
            }
            else
            {
                error = "Landi OpenDevice Error::" + status.toString();
                isReady = false;
            }

            // Without a listener the result goes nowhere, although the task has already updated
            // deviceStatus.
            if (statusHandler != null)
            {
                postDeviceStatusOnStatusHandler(statusHandler, isReady, error);
            }
        }
    }

    //=================================================
    // Async Tasks
    //=================================================

    private class HeadsetPlugReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()))
            {
                // The broadcast's state extra is 0 for unplugged and 1 for plugged; other values,
                // including a missing extra read as -1, are ignored.
                int state = intent.getIntExtra("state", -1);
                switch (state)
                {
                    case 0:
                        LogUtils.write(TAG, "Headset is unplugged");
                        headsetPlugged = false;
                        break;
                    case 1:
                        LogUtils.write(TAG, "Headset is plugged");
                        headsetPlugged = true;

                        // device is already initialized, open device automatically
                        if(isInitialized)
                        {
                            // A plug while initialized starts an open with no callback, so the
                            // task posts to currentDeviceStatusHandler.
                            startOpenDeviceTask(null);
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Raw AsyncTask: doInBackground runs openInBackground on a pool thread and onPostExecute hands
     * the code to onOpenResult on the UI thread.
     */
    private class OpenDeviceTask extends AsyncTask
    {
        private final OpenDeviceCallback openCallback;
        /**
         * When true, the current manager is closed and the USB mode flipped before opening; see
         * openDeviceInUsbHidMode.
         */
        private boolean useUsbTlv;

        private OpenDeviceTask(OpenDeviceCallback openCallback, boolean useUsbTlv)
        {
            this.openCallback = openCallback;
            this.useUsbTlv = useUsbTlv;
        }

        protected Integer openInBackground(Void... voids)
        {
            if(useUsbTlv)
            {
                // The old manager is closed before the channel changes, so the reader is never
                // held in both modes.
                closeCommManager();

                if(commChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID)
                {
                    LogUtils.write(TAG, "Close device in HID mode");
                    commChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_TLV;
                }
                else
                {
                    LogUtils.write(TAG, "Close device in TLV mode");
                    commChannel = CommunicationManagerBase.DeviceCommunicationChannel.USB_HID;
                }
                // A manager for the flipped channel replaces the closed one.
                mCommManager = CommunicationManagerBase.getInstance(commChannel, context);

            }

            // Opens whatever mCommManager holds; a null manager gives -1 from
            // openDeviceWithParams.
            return openCommDevice();
        }

        @SuppressLint("NewApi")
        public void execute()
        {
            // Runs on the thread pool rather than the default serial executor, so an open is not
            // queued behind another running task.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        protected void onOpenResult(Integer resultCode)
        {
            // deviceStatus changes on the UI thread when the result arrives, so isReady turns true
            // only then.
            deviceStatus = OpenDeviceStatus.fromCode(resultCode);

            LogUtils.write(TAG, "OpenDeviceTask:onPostExecute::deviceStatus::"+deviceStatus.toString());

            // A given callback gets the raw status. Otherwise failures carry an error string,
            // success refreshes the timestamp, and any other status posts not-ready without an
            // error.
            if (openCallback != null)
            {
                openCallback.onDeviceStatus(deviceStatus);
            }
            else
            {
                boolean isReady = false;
                String error = null;

                switch (deviceStatus)
                {
                    case OPEN_DEVICE_AUDIO_RECORDFAILED:
                    case OPEN_DEVICE_AUDIO_TRACK_FAILED:
                    case OPEN_DEVICE_FAILED:
                    case OPEN_DEVICE_FAILED_2:
                    case OPEN_DEVICE_FAILED_3:
                    case OPEN_DEVICE_SHAKE_FAILED:
                        error = "Landi OpenDevice Error::" + deviceStatus.toString();
                        break;

                    case OPEN_DEVICE_SUCCESS:
                        setLastSuccessfulInteractionTimestamp();
                        isReady = true;
                        LogUtils.write(TAG, "Open device in "+commChannel.toString()+" success");
                        break;

                    default:
                        break;
                }

                postDeviceStatusOnUiThread(currentDeviceStatusHandler, isReady, error);
            }
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return openInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onOpenResult((Integer) result);
        }
    }

    private class TurnOnDeviceTask extends AsyncTask
    {
        final CommunicationManagerBase commManager;
        final com.landicorp.emv.comm.api.CommunicationCallBack turnOnCallbackHandler;

        public TurnOnDeviceTask(CommunicationManagerBase commManager, com.landicorp.emv.comm.api.CommunicationCallBack turnOnCallbackHandler)
        {
            this.commManager = commManager;
            this.turnOnCallbackHandler = turnOnCallbackHandler;
        }

        protected Integer openInBackground(Void... voids)
        {
            // Opens turnOnCommManager with the turn-on callback and no parameters; deviceStatus
            // and mCommManager are left alone.
            return openDeviceWithParams(turnOnCommManager, turnOnCallbackHandler, null);
        }

        @SuppressLint("NewApi")
        public void execute()
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        protected void onOpenResult(Integer resultCode)
        {
            OpenDeviceStatus deviceStatus = OpenDeviceStatus.fromCode(resultCode);

            LogUtils.write(TAG, "OpenDeviceTask:onPostExecute::deviceStatus::"+deviceStatus.toString());

            boolean isReady = false;
            String error = null;

            switch (deviceStatus)
            {
                case OPEN_DEVICE_AUDIO_RECORDFAILED:
                case OPEN_DEVICE_AUDIO_TRACK_FAILED:
                case OPEN_DEVICE_FAILED:
                case OPEN_DEVICE_FAILED_2:
                case OPEN_DEVICE_FAILED_3:
                case OPEN_DEVICE_SHAKE_FAILED:
                    error = "Landi OpenDevice Error::" + deviceStatus.toString();
                    break;

                case OPEN_DEVICE_SUCCESS:
                    isReady = true;
                    break;

                default:
                    break;
            }

            // Success reports success; if a frame has already reported, the callback is gone and
            // this is only logged.
            postTurnOnDeviceStatusOnUiThread(true, isReady, error);
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return openInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onOpenResult((Integer) result);
        }
    }

    private class CloseDeviceTask extends AsyncTask
    {
        private String reason = null;

        private CloseDeviceTask(String reason)
        {
            this.reason = reason;
        }

        protected Boolean closeInBackground(Void... voids)
        {
            // For the audio jack the manager is restored after closeDevice so closeAudioJack can
            // also release its audio resources and then drop it.
            CommunicationManagerBase manager = mCommManager;
            closeCommManager();

            if(getCommChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK)
            {
                mCommManager = manager;
                closeAudioJack();
            }

            // Set on the background thread, so isReady turns false before the status is posted.
            deviceStatus = OpenDeviceStatus.OPEN_DEVICE_FAILED;

            LogUtils.write(TAG, "CloseDeviceTask::doInBackground::deviceStatus::"+deviceStatus);

            return true;
        }

        @SuppressLint("NewApi")
        public void execute()
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        protected void onCloseResult(Boolean result)
        {
            LogUtils.write(TAG, "CloseDeviceTask::onPostExecute::isHeadsetPluggedIn::"+headsetPlugged);

            // A release sends the final status to the listener it detached; otherwise the current
            // listener hears of the disconnect.
            if(internalReleaseHandler != null)
            {
                LogUtils.write(TAG, "CloseDeviceTask::onPostExecute::posting status on internal release handler");
                // The reason is passed as the error only while a headset is plugged; otherwise the
                // status is posted without an error.
                postDeviceStatusOnUiThread(internalReleaseHandler, false, headsetPlugged ? reason : null);
                internalReleaseHandler = null;
            }
            else if(currentDeviceStatusHandler != null)
            {
                postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, headsetPlugged ? reason : null);

                // An audio-jack disconnect with a reason, such as a connection error, calls
                // initialize again with the current listener.
                if(reason != null && getCommChannel() == CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK)
                {
                    initialize(context, currentDeviceStatusHandler);
                }
            }

            // release(ReleaseCallback) completes only after the status post.
            if(releaseCallback != null)
            {
                releaseCallback.done();
                releaseCallback = null;
            }

        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return closeInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onCloseResult((Boolean) result);
        }
    }

    /**
     * Runs the key injection job on the current manager off the UI thread; result byte 0 is
     * success, and any other byte is reported as TriggerRkiFailed with the code in hex, e.g. '0x1A
     * '.
     */
    private class TriggerRkiTask extends AsyncTask
    {
        RKMSInjection injector = new RKMSInjection();
        ResponseCallback callback;
        String rkiParam;

        TriggerRkiTask(String serialNumber, ResponseCallback callback)
        {
            this.callback = callback;
            rkiParam = serialNumber;
        }

        protected Byte triggerInBackground(Void... voids)
        {
            return injector.InjectionJob(mCommManager, rkiParam, null);
        }

        @SuppressLint("NewApi")
        public void execute()
        {
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        protected void onRkiResult(Byte resultCode)
        {
            EnumMap<Parameter, Object> tempResults = new EnumMap<Parameter, Object>(Parameter.class);
            tempResults.put(Parameter.Command, Command.TriggerRki);

            if (resultCode.byteValue() == 0)
            {
                tempResults.put(Parameter.ResponseCode, ResponseCode.Success);
            }
            else
            {
                tempResults.put(Parameter.ResponseCode, ResponseCode.Error);
                tempResults.put(Parameter.ErrorCode, ErrorCode.TriggerRkiFailed);
                tempResults.put(Parameter.ErrorDetails, String.format("0x%02X ", resultCode));
                LogUtils.write(TAG, "RKI failed with error::"+String.format("0x%02X ", resultCode));
            }

            // RKI mode is cleared after each attempt, whatever the result.
            isRkiModeEnabled = false;

            // Delivered directly from onPostExecute, which already runs on the UI thread.
            callback.onResponse(tempResults);
        }

        @Override
        protected Object doInBackground(Object[] objects)
        {
            return triggerInBackground((Void[]) objects);
        }

        @Override
        protected void onPostExecute(Object result)
        {
            onRkiResult((Byte) result);
        }
    }

    private static class CalibrationCallback implements com.landicorp.emv.comm.api.CalibrationCallBack
    {
        private final CalibrationListener callback;

        CalibrationCallback(CalibrationListener callback)
        {
            this.callback = callback;
        }

        @Override
        public void onComplete(int resultCode, CommParameter parameter)
        {
            callback.onComplete(
                toCalibrationResult(resultCode),
                new CalibrationParameters(parameter)
            );
        }

        @Override
        public void onInformation(String info)
        {
            callback.onInformation(info);
        }

        @Override
        public void onProgress(double progress)
        {
            callback.onProgress(progress);
        }

        /**
         * Codes 0, -1 and -2 map to succeeded, failed and interrupted; any other code counts as
         * failed.
         */
        private CalibrationResult toCalibrationResult(int resultCode)
        {
            switch (resultCode)
            {
                case -2:
                    return CalibrationResult.Interrupted;
                case -1:
                    return CalibrationResult.Failed;
                case 0:
                    return CalibrationResult.Succeeded;
                default:
                    return CalibrationResult.Failed;
            }
        }
    }

    //=================================================
    // Command builders
    //=================================================

    private String buildSubmitPublicKeyCommand(PublicKey key)
    {
        // Frame: prefix, 00, two-byte byte count of the key hex, the key hex and 00; e.g. a
        // 256-character key hex gives length 0080.
        final String keyHex = key.getFormattedString();

        return "FF8102" + "00" + String.format("%04X", keyHex.length() / 2) + keyHex+"00";
    }

    private String buildEnableVasPlseStateCommand(Boolean enablePlse)
    {
        // One data byte, 01 when enabling and 00 otherwise.
        return String.format("FF900A000001%02X00", enablePlse?1:0);
    }

    private String buildConfigureBeepCommand( Boolean start, Boolean success, Boolean failure)
    {
        // Bit flags: start 0x08, success 0x04, failure 0x02; e.g. start plus failure gives 0A, so
        // the frame ends 0A00.
        int beep = 0;

        if(start)
        {
            beep |= 0x08;
        }
        if(success)
        {
            beep |= 0x04;
        }
        if(failure)
        {
            beep |= 0x02;
        }

        return "FF88070001"
                .concat(String.format("%02X", beep))
                .concat("00");
    }

    /**
     * Data: method, four zero bytes, KSN, four zero bytes, session key, the check value for type
     * 1, then the masked UDK, which becomes four zero bytes when empty.
     */
    private String buildLoadSessionKeyCommand(int keyType, String encryptionMethod, String ksn, String sessionKey, String checkValue, String maskedUdk)
    {
        String commandData;
        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("FF8701");

        if(TextUtils.isEmpty(maskedUdk))
        {
            maskedUdk = "00000000";
        }

        if(keyType == 0)
        {
            commandData = String.format("%s00000000%s00000000%s%s", encryptionMethod, ksn, sessionKey, maskedUdk);
        }
        else if(keyType == 1)
        {
            commandData = String.format("%s00000000%s00000000%s%s%s", encryptionMethod, ksn, sessionKey, checkValue, maskedUdk);
        }
        else
        {
            commandData = null;
        }

        // Header is the key type byte and the data length in bytes; e.g. type 1 with 60 hex
        // characters of data gives 01001E before the data.
        commandBuilder.append(String.format("%02X%04X%s00", keyType, commandData.length()/2, commandData));

        return commandBuilder.toString();
    }

    /**
     * Frame: prefix, a P2 byte by list kind (02 contactless, 03 with TLV data, 00 otherwise),
     * two-byte length, then a count byte, each AID's formatted hex and 00; e.g. three AIDs give
     * count 03.
     */
    private String buildSubmitAidsCommand(Command cmd, List<ApplicationIdentifier> aids)
    {
        String aidFieldCountLength;
        StringBuilder dataBuilder = new StringBuilder();
        StringBuilder commandBuilder = new StringBuilder();

        commandBuilder.append("FF8100");

        switch (cmd)
        {
            case SubmitContactlessAIDsList:
                aidFieldCountLength = "02";
                break;

            case SubmitAIDsWithTLVDataList:
                aidFieldCountLength = "03";
                break;

            default:
                aidFieldCountLength = "00";
                break;
        }

        commandBuilder.append(aidFieldCountLength);

        dataBuilder.append(String.format("%02X", aids.size()));

        for (ApplicationIdentifier aid : aids)
        {
            dataBuilder.append(aid.getFormattedString());
        }

        commandBuilder.append(String.format("%04X", dataBuilder.length() / 2));
        commandBuilder.append(dataBuilder);
        commandBuilder.append("00");

        return commandBuilder.toString();
    }

    private String buildFirmwareChecksumCommand(FirmwareChecksumType checksumType)
    {
        // Static software uses P2 06; every other value, null included, uses 07.
        return (checksumType == FirmwareChecksumType.StaticSoftware)?"FF88090600":"FF88090700";
    }

    /**
     * P2 is 03, 04 or 05 by component; an unlisted component leaves P2 out, giving a shorter
     * frame.
     */
    private String buildFirmwareInfoCommand(FirmwareComponentType firmwareComponentType)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("FF8809");

        switch(firmwareComponentType)
        {
            case Overall:
                builder.append("03");
                break;

            case StaticSoftware:
                builder.append("04");
                break;

            case DynamicConfiguration:
                builder.append("05");
                break;

            default:
                break;
        }

        builder.append("00");

        return builder.toString();
    }

    private String buildSetFirmwareVersionCommand(FirmwareComponentType firmwareComponentType, String version)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("FF8809");

        switch(firmwareComponentType)
        {
            case Overall:
                builder.append("00");
                break;

            case StaticSoftware:
                builder.append("01");
                break;

            case DynamicConfiguration:
                builder.append("02");
                break;

            default:
                break;
        }

        // Data length is fixed at 0A, ten bytes: the version's hex followed by 20 padding bytes;
        // e.g. a 3-character version gets seven padding bytes.
        builder.append("0A");
        builder.append(HexUtils.stringToHex(version));

        // append 0x20 to pad to 10 bytes

        int padLength = 10 - version.length();
        for (int i = 0; i < padLength; ++i)
        {
            builder.append("20");
        }

        builder.append("00");

        return builder.toString();
    }

    private String buildEnableVasModeCommand(VasMode mode)
    {
        // Mode byte 00 to 04 in the order VASOnly, DualMode, PayOnly, SignUp, Single; an unlisted
        // mode leaves the byte out.
        StringBuilder commandBuilder = new StringBuilder("FF9001000001");

        switch (mode)
        {
            case VASOnly:
                commandBuilder.append( "00" );
                break;

            case DualMode:
                commandBuilder.append( "01" );
                break;

            case PayOnly:
                commandBuilder.append( "02" );
                break;

            case SignUp:
                commandBuilder.append( "03" );
                break;

            case Single:
                commandBuilder.append( "04" );
                break;

            default:
                break;
        }

        commandBuilder.append( "00" );

        return commandBuilder.toString();
    }

    private String buildAddVasMerchantCommand(VasMode mode, String merchantId)
    {
        StringBuilder commandBuilder = new StringBuilder("FF900300");

        // The merchant ID is an ascii string, convert to hex and calculate the number of bytes
        String merchantIdHex = HexUtils.stringToHex(merchantId);
        // Declared length is the ID bytes plus the mode byte and the ID length byte; e.g. a 5-byte
        // ID gives 0007, the mode, then 05 and the ID.
        int merchantIdByteLength = merchantIdHex.length() / 2; // hex chars = bytes * 2

        // Append the length for the command parameter
        commandBuilder.append(String.format("%04X", merchantIdByteLength+2));

        // Add the VAS mode
        switch (mode)
        {
            case VASOnly:
                commandBuilder.append( "00" );
                break;

            case DualMode:
                commandBuilder.append( "01" );
                break;

            case PayOnly:
                commandBuilder.append( "02" );
                break;

            case SignUp:
                commandBuilder.append( "03" );
                break;

            case Single:
                commandBuilder.append( "04" );
                break;

            default:
                break;
        }

        // Add the length and value of the merchant ID
        commandBuilder.append(String.format("%02X", merchantIdByteLength)).append(merchantIdHex);

        commandBuilder.append( "00" );

        return commandBuilder.toString();
    }

    private String buildEnableVasModeForMerchantCommand(VasMode mode, String merchantId, String cardName, String cardNumber)
    {
        StringBuilder commandBuilder = new StringBuilder("FF900400");

        // The three values are ascii strings, convert to hex and calculate the number of bytes
        String merchantIdHex = HexUtils.stringToHex(merchantId);
        String cardNameHex = HexUtils.stringToHex(cardName);
        String cardNumberHex = HexUtils.stringToHex(cardNumber);
        int merchantIdBytes = merchantIdHex.length() / 2;   // hex chars = bytes * 2
        int cardNameBytes = cardNameHex.length() / 2;       // hex chars = bytes * 2
        // Length adds the mode byte and three length bytes to the three values; e.g. 5, 4 and 16
        // bytes give 5 + 2 + 1 + 4 + 1 + 16 = 29, written 001D.
        int cardNumberBytes = cardNumberHex.length() / 2;   // hex chars = bytes * 2

        // Append the length for the command parameter
        commandBuilder.append(String.format("%04X", merchantIdBytes + 2 + 1 + cardNameBytes + 1 + cardNumberBytes));

        // Add the VAS mode
        switch (mode)
        {
            case VASOnly:
                commandBuilder.append( "00" );
                break;

            case DualMode:
                commandBuilder.append( "01" );
                break;

            case PayOnly:
                commandBuilder.append( "02" );
                break;

            case SignUp:
                commandBuilder.append( "03" );
                break;

            case Single:
                commandBuilder.append( "04" );
                break;

            default:
                break;
        }

        // Add the length and value of each string
        commandBuilder.append(String.format("%02X", merchantIdBytes)).append(merchantIdHex);

        commandBuilder.append(String.format("%02X", cardNameBytes)).append(cardNameHex);

        commandBuilder.append(String.format("%02X", cardNumberBytes)).append(cardNumberHex);

        commandBuilder.append( "00" );

        return commandBuilder.toString();
    }

    private String buildSetVasAppVersionCommand(String appVersion)
    {
        StringBuilder builder = new StringBuilder("FF900C00");

        // The version number is an ascii string, convert to hex and calculate the number of bytes
        String appVersionHex = HexUtils.stringToHex(appVersion);
        // Length is the value bytes plus their own length byte; e.g. a 6-byte version gives 0007,
        // then 06 and the value.
        int appVersionLength = appVersionHex.length() / 2; // hex chars = bytes * 2

        // the command data holds a length byte plus the value
        builder.append(String.format("%04X", appVersionLength+1));

        builder.append(String.format("%02X", appVersionLength)).append(appVersionHex);

        builder.append("00");

        return builder.toString();
    }

    private String buildSetVasUnpredictableNumberCommand(String upn)
    {
        StringBuilder builder = new StringBuilder("FF900B00");

        // The upn is an ascii string, convert to hex and calculate the number of bytes
        String upnHex = HexUtils.stringToHex(upn);
        // Same layout as the version command; e.g. an 8-byte value gives 0009, then 08 and the
        // value.
        int upnLength = upnHex.length() / 2; // hex chars = bytes * 2

        // the command data holds a length byte plus the value
        builder.append(String.format("%04X", upnLength+1));

        builder.append(String.format("%02X", upnLength)).append(upnHex);

        builder.append("00");

        return builder.toString();
    }

    /**
     * Returns the AID of the first list entry, in list order, that appears in KNOWN_AIDS, or null;
     * the list must not be null.
     */
    private String findKnownAid(final List<ApplicationIdentifier> list)
    {
        for(ApplicationIdentifier candidate : list)
        {
            for(ApplicationIdentifier known : KNOWN_AIDS)
            {
                // compare AIDs instead of objects in case the priority and label are different

                if(known.getAID().equals(candidate.getAID()))
                {
                    return known.getAID();
                }
            }
        }

        return null;
    }

    /**
     * The AID hex goes in as given with its byte length; e.g. 14 hex characters give 0007.
     */
    private String buildCommandWithAid(Map<Parameter, Object> parameters)
    {
        String aid = (String) parameters.get(Parameter.ApplicationIdentifier);

        return "FF811200" + String.format("%04X", aid.length() / 2) + aid+"00";
    }

    /**
     * Byte 0 of the reply is a result kind, read per command. Unknown kinds leave ResponseType
     * UNKNOWN with card type ContactEMV; empty data and exceptions give ResponseCode Error, and
     * unhandled commands give an empty map.
     */
    private EnumMap<Parameter, Object> parseCommandResponse(Command command, final List<Parameter> amountDOL, final List<Parameter> responseDOL, final List<Parameter> onlineDOL, final  List<Parameter> contactlessResponeDOL, final List<Parameter> contactlessOnlineDOL, final byte[] data)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);

        try
        {
            ResponseType responseType = ResponseType.UNKNOWN;
            CardType cardType = CardType.ContactEMV;

            if ((data != null) && (data.length > 0))
            {
                switch (command)
                {
                    case EMVStartTransaction:

                        if(data[0] == 0x00)
                        {
                            responseType = ResponseType.CONTACT_AMOUNT_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(amountDOL, data));
                        }
                        else if(data[0] == 0x01)
                        {
                            responseType = ResponseType.LIST_OF_AIDS;
                            response.put(Parameter.ListOfApplicationIdentifiers, parseAidList(data));
                        }
                        else if (data[0] == 0x02)
                        {
                            responseType = ResponseType.MAGNETIC_CARD_DATA;
                            cardType = CardType.MagneticStripe;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseMagneticTrackResponse(data));
                        }
                        else if (data[0] == 0x03)
                        {
                            responseType = ResponseType.CONTACTLESS_RESPONSE_DOL;
                            cardType = CardType.ContactlessEMV;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponse(contactlessResponeDOL, data));
                        }
                        else if (data[0] == 0x04)
                        {
                            responseType = ResponseType.CONTACTLESS_ONLINE_DOL;
                            cardType = CardType.ContactlessEMV;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponse(contactlessOnlineDOL, data));
                        }
                        else if (data[0] == 0x06)
                        {
                            responseType = ResponseType.CONTACT_RESPONSE_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(responseDOL, data));
                        }

                        response.put(Parameter.ResponseType, responseType);
                        response.put(Parameter.CardType, cardType);
                        break;

                    case EMVFinalApplicationSelection:

                        // Selection replies know only 00 amount DOL, 01 AID list and 02 swipe.
                        if(data[0] == 0x00)
                        {
                            responseType = ResponseType.CONTACT_AMOUNT_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(amountDOL, data));
                        }
                        else if(data[0] == 0x01)
                        {
                            responseType = ResponseType.LIST_OF_AIDS;
                            response.put(Parameter.ListOfApplicationIdentifiers, parseAidList(data));
                        }
                        else if (data[0] == 0x02)
                        {
                            responseType = ResponseType.MAGNETIC_CARD_DATA;
                            cardType = CardType.MagneticStripe;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseMagneticTrackResponse(data));
                        }

                        response.put(Parameter.ResponseType, responseType);
                        response.put(Parameter.CardType, cardType);
                        break;

                    case EMVTransactionData:

                        // Transaction data: 00 and 02 parse the response DOL, 01 the online DOL,
                        // all as contact.
                        if(data[0] == 0x00)
                        {
                            responseType = ResponseType.CONTACT_RESPONSE_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(responseDOL, data));
                        }
                        else if(data[0] == 0x01)
                        {
                            responseType = ResponseType.CONTACT_ONLINE_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(onlineDOL, data));
                        }
                        else if (data[0] == 0x02)
                        {
                            responseType = ResponseType.CONTACT_RESPONSE_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(responseDOL, data));
                        }

                        response.put(Parameter.ResponseType, responseType);
                        response.put(Parameter.CardType,  cardType);
                        break;

                    case EMVCompleteTransaction:

                        // Completion: 00 is the contact response DOL, 01 the contactless response
                        // DOL.
                        if(data[0] == 0x00)
                        {
                            responseType = ResponseType.CONTACT_RESPONSE_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponseStrict(responseDOL, data));
                        }
                        else if(data[0] == 0x01)
                        {
                            cardType = CardType.ContactlessEMV;
                            responseType = ResponseType.CONTACTLESS_RESPONSE_DOL;
                            response.put(Parameter.FormatID, "77");
                            response.putAll(parseDolResponse(contactlessResponeDOL, data));
                        }

                        response.put(Parameter.ResponseType, responseType);
                        response.put(Parameter.CardType,  cardType);
                        break;

                    default:
                        return response;
                }
            }
            else
            {
                LogUtils.write(TAG, "empty response");
                response.put(Parameter.ResponseCode, ResponseCode.Error);
            }

        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
        }

        return response;
    }

    /**
     * Dynamic parsing reads a two-byte length before every field; strict parsing does so only for
     * proprietary or variable-length binary fields and otherwise takes each field's maximum
     * length.
     */
    private EnumMap<Parameter, Object> parseDolResponse(List<Parameter> dolList, byte[] data)
    {
        return parseDolFields(dolList, data, true);
    }

    private EnumMap<Parameter, Object> parseDolResponseStrict(List<Parameter> dolList, byte[] data)
    {
        return parseDolFields(dolList, data, false);
    }

    /**
     * Walks dolList over the reply from byte 1, storing each value and building EMVTLVData from
     * the non-proprietary ones. Running off the end counts as an error unless the list holds KSN
     * and EncryptedTrack and every other field was read.
     */
    private EnumMap<Parameter, Object> parseDolFields(List<Parameter> dolList, byte[] data, boolean dynamic)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        int fieldLength;
        StringBuilder tlvBuilder = new StringBuilder();
        String displayValue;
        String hexValue;
        byte[] tempArray;

        int offset = 1;	// skip the format id

        try
        {
            for (Parameter p : dolList)
            {
                LogUtils.write("LandiReader", "parsing param "+p.toString());
                // Each field's length decides how far the offset moves, so a wrong list shifts
                // every later field.
                if (dynamic || p.isProprietary() || (p.isVariableLength() && p.getTagValueFormat() == ValueFormat.BINARY))
                {
                    // the value is preceded by a two-byte length

                    fieldLength = ((data[offset] << 8) | (data[offset+1] &0xFF)) ;
                    offset += 2;
                    // The high byte keeps its sign: 00 2A gives 42, while a high byte of 0x80 or
                    // more gives a negative length that the test below treats as empty.
                    // Out-of-range lengths are only logged.
                    LogUtils.write("LandiReader", fieldLength == 0 || ((fieldLength >= p.getMinLength()) && (fieldLength <= p.getMaxLength())) ? "param variableLength:: "+fieldLength:"param length is inconsistent");
                }
                else
                {
                    fieldLength =  p.getMaxLength();
                    LogUtils.write("LandiReader", "param isFixedLength:: "+fieldLength);
                }

                // The value is read with the length found even when it was logged as inconsistent.
                if (fieldLength > 0)
                {
                    tempArray = new byte[fieldLength];
                    System.arraycopy(data, offset, tempArray, 0, tempArray.length);

                    if(p.getTagValueFormat() == ValueFormat.ALPHABETIC
                            || p.getTagValueFormat() == ValueFormat.ALPHANUMERIC
                            || p.getTagValueFormat() == ValueFormat.ALPHANUMERIC_SPECIALCHARACTERS)
                    {
                        // Text fields are cut at zero padding; when stripZeroPadding returns null,
                        // the display value is empty and the hex keeps the padded bytes.
                        byte[] trimmedArray = ByteUtil.stripZeroPadding(tempArray);

                        if(trimmedArray != null)
                        {
                            displayValue = stripNonAscii(new String(trimmedArray, "UTF-8"));
                            hexValue = ByteUtil.bytesToHex(trimmedArray);
                        }
                        else
                        {
                            hexValue = ByteUtil.bytesToHex(tempArray);
                            displayValue = "";
                        }
                    }
                    else
                    {
                        hexValue = displayValue = ByteUtil.bytesToHex(tempArray);
                    }

                    LogUtils.write(TAG, "tag-"+p.toString()+"::value-"+displayValue);

                    // A PAN sequence number of F digits only is left out of both the map and the
                    // TLV.
                    if(isValidField(p, hexValue))
                    {
                        response.put(p, displayValue);
                    }

                    offset += fieldLength;

                    if (!p.isProprietary() && isValidField(p, hexValue))
                    {
                        // The length form follows fieldLength, not the value length: two bytes
                        // above 255, one otherwise; e.g. an 8-byte value appends the tag, 08 and
                        // 16 hex characters.
                        if(fieldLength > 255)
                        {
                            tlvBuilder.append(String.format("%s%04X%s", p.getTagString(), (hexValue.length() / 2), hexValue));
                        }
                        else
                        {
                            tlvBuilder.append(String.format("%s%02X%s", p.getTagString(), (hexValue.length() / 2), hexValue));
                        }
                    }
                }
                else
                {
                    // Zero-length fields are stored as empty strings and add nothing to the TLV.
                    response.put(p, "");
                }
            }

            // Reached only when the whole list was read without an exception.
            response.put(Parameter.EMVTLVData, tlvBuilder.toString());

            LogUtils.write("LandiReader", "input length"+data.length+" currIndex "+offset);
        }
        catch (Exception e)
        {
            // A reply that stops before the trailing key fields still counts as complete; the key
            // data is fetched later by handleEncryptedDataResult.
            if(!hasAllDolFields(dolList, response))
            {
                LogUtils.write(TAG, e);
                response.put(Parameter.ResponseCode, ResponseCode.Error);
                response.put(Parameter.ErrorCode, ErrorCode.InvalidCommandResponse);
            }
        }

        // Runs even after an error, so track data already read still fills PAN, name and expiry
        // fields.
        fillCardDataFromTracks(response);

        return response;
    }

    private boolean isValidField(Parameter parameter, String hexDisplayValue)
    {
        boolean isValid;

        switch(parameter)
        {
            case PANSequenceNumber:

                // a PAN sequence number made of F only is ignored

                String pattern = "^[F]*$";
                isValid = !hexDisplayValue.matches(pattern);
                break;

            default:
                isValid = true;
        }

        return isValid;
    }

    private boolean hasKsn(EnumMap<Parameter, Object> response)
    {
        return response.containsKey(Parameter.KSN);
    }

    /**
     * True only when the list includes both KSN and EncryptedTrack and every other listed
     * parameter was parsed.
     */
    private boolean hasAllDolFields(List<Parameter> dolList, EnumMap<Parameter, Object> response)
    {
        if(dolList.contains(Parameter.KSN) && dolList.contains(Parameter.EncryptedTrack))
        {
            boolean hasAll = true;
            for(Parameter parameter : dolList)
            {
                if(Parameter.KSN == parameter || Parameter.EncryptedTrack == parameter)
                {
                    continue;
                }
                if(!response.containsKey(parameter))
                {
                    hasAll = false;
                    break;
                }
            }

            return hasAll;
        }

        return false;
    }

    /**
     * Either value is null when the map lacks it.
     */
    private EncryptedTrackInfo buildKeyInfo(EnumMap<Parameter, Object> response)
    {
        return new EncryptedTrackInfo((String) response.get(Parameter.KSN), (String) response.get(Parameter.EncryptedTrack));
    }

    /**
     * One data byte; setShutDownModeTime has already limited it to 0..255.
     */
    private String buildShutdownModeCommand(int time)
    {
        return String.format("FF88040101%02X00", time);
    }

    /**
     * e.g. index 3 gives FF900800000103 followed by 00.
     */
    private String buildGetVasDataCommand(int merchantIndex)
    {
        return String.format("FF9008000001%02X00", merchantIndex);
    }

    private String buildEnergySaverModeCommand(int time)
    {
        // Up to 255 the time is one byte with length 01, above it two bytes with length 02; e.g.
        // 600 gives FF88040002025800.
        if(time > 255)
        {
            return String.format("FF88040002%04X00", time);
        }
        return String.format("FF88040001%02X00", time);
    }

    private String buildWaitForCardRemovalCommand(int timeoutMillis)
    {
        // 0 ms is replaced by 65535, the largest two-byte value; e.g. 5000 ms gives 1388.
        if (timeoutMillis != 0)
        {
            return String.format("FF01020002%04X00", timeoutMillis);
        }
        return String.format("FF01020002%04X00", 65535);
    }

    private String buildEnableRkiModeCommand()
    {
        return "FF89000000";
    }

    private String buildGetVasVersionCommand()
    {
        return "FF900000000000";
    }

    private String buildGetVasMerchantCountCommand()
    {
        return "FF900200000000";
    }

    private String buildGetVasErrorMessageCommand()
    {
        return "FF900900000000";
    }

    private String buildActivateVasLogCommand()
    {
        return "FF900D00000000";
    }

    private String buildDeactivateVasLogCommand()
    {
        return "FF900E00000000";
    }

    private String buildGetVasExchangedLogCommand()
    {
        return "FF900F00000000";
    }

    private String buildReadKeyMappingInfoCommand()
    {
        return "FF870000000330303000";
    }

    /**
     * TLV data comes from the validator's required-parameter rules: tag, byte length (two bytes
     * above 127) and value hex; the command itself and null values are skipped.
     */
    private String buildTransactionStopCommand(Map<Parameter, Object> parameters)
    {
        StringBuilder commandBuilder = new StringBuilder();
        StringBuilder dataBuilder = new StringBuilder();
        Parameter parameter;
        Object value;

        Command command = (Command) parameters.get(Parameter.Command);

        commandBuilder.append("FF811600");

        for (ParameterRule rule : ParameterValidator.getRequiredParameters(command))
        {
            parameter = rule.getParameter();
            value = parameters.get(parameter);

            if ((parameter == null) || (parameter == Parameter.Command) || (value == null))
            {
                // the command itself is not sent as a TLV

                continue;
            }

            dataBuilder.append(parameter.getTagString());

            int valueLength = value.toString().length() / 2;    // length is populated as number of bytes, two chars per byte

            if (valueLength > 0x7F)
            {
                dataBuilder.append(String.format("%04X", valueLength));
            }
            else
            {
                dataBuilder.append(String.format("%02X", valueLength));
            }

            dataBuilder.append(value);
        }

        // populate the two-byte outer length

        commandBuilder.append(String.format("%04X", dataBuilder.length() / 2));

        // With no data the length reads 0000 and only the trailing 00 follows.
        if(dataBuilder.length() > 0)
        {
            commandBuilder.append(dataBuilder);
        }

        commandBuilder.append("00");

        LogUtils.write(TAG, "getTransactionStopCommand::"+commandBuilder.toString());

        return commandBuilder.toString();
    }

    private String buildTransactionCommand(Map<Parameter, Object> parameters)
    {
        StringBuilder commandBuilder = new StringBuilder();
        StringBuilder dataBuilder = new StringBuilder();
        Parameter parameter;
        Object value;

        Command command = (Command) parameters.get(Parameter.Command);

        // Only parameters named by these rules are encoded, in the rule set's iteration order;
        // other map entries are ignored.
        Set<ParameterRule> rules = ParameterValidator.getRequiredParameters(command);

        // P2 defaults to 00 unless a value is given

        String p2Field = "00";

        // P2Field is used verbatim as two hex characters, defaulting to 00, and only the start
        // transaction uses it.
        if(parameters.containsKey(Parameter.P2Field)) {
            if(parameters.get(Parameter.P2Field) != null)
                p2Field = parameters.get(Parameter.P2Field).toString();
        }

        switch(command)
        {
            case EMVStartTransaction:
                commandBuilder.append("FF8110");
                commandBuilder.append(p2Field);
                break;
            case EMVCompleteTransaction:
                commandBuilder.append("FF811500");

                // RP350x only: an online result of 01 without an authorization code gets a fixed
                // code written into the caller's map before encoding.
                if((getType() == DeviceType.RP350x)
                        && parameters.containsKey(Parameter.ResultofOnlineProcess)
                        && parameters.get(Parameter.ResultofOnlineProcess).equals("01")
                        && !parameters.containsKey(Parameter.AuthorizationCode))
                {
                    parameters.put(Parameter.AuthorizationCode, "123456");
                }

                // RP350x only: a response code of 3130 is rewritten to 3030 in the caller's map
                // before encoding.
                if((getType() == DeviceType.RP350x)
                        && parameters.containsKey(Parameter.AuthorizationResponseCode)
                        && parameters.get(Parameter.AuthorizationResponseCode).equals("3130"))
                {
                    parameters.put(Parameter.AuthorizationResponseCode, "3030");
                }

                break;

            case EMVTransactionData:
                commandBuilder.append("FF811300");
                break;

            default:
                return null;
        }

        for (ParameterRule rule : rules)
        {
            parameter = rule.getParameter();
            value = parameters.get(parameter);

            if ((parameter == null) || (parameter == Parameter.Command) || (parameter == Parameter.P2Field) || (value == null))
            {
                // the command and P2 are not sent as TLVs

                continue;
            }

            dataBuilder.append(parameter.getTagString());

            // Value length assumes a hex string, two characters per byte; an odd length rounds
            // down.
            int valueLength = value.toString().length() / 2;    // length is populated as number of bytes, two chars per byte

            // Unlike the stop command, the inner length switches to two bytes only above 255.
            if (valueLength > 0xFF)
            {
                dataBuilder.append(String.format("%04X", valueLength));
            }
            else
            {
                dataBuilder.append(String.format("%02X", valueLength));
            }

            dataBuilder.append(value);
        }

        // populate the two-byte outer length

        commandBuilder.append(String.format("%04X", dataBuilder.length() / 2));
        commandBuilder.append(dataBuilder);

        commandBuilder.append("00");

        LogUtils.write(TAG, "getTransactionCommand::"+command.toString()+"::"+commandBuilder.toString());

        return commandBuilder.toString();
    }

    private String buildReadVersionCommand()
    {
        return "FF00010000";
    }

    private String buildReadCertificateFilesVersionCommand()
    {
        return "FF88050000";
    }

    private String buildRetrieveKsnCommand()
    {
        return "FF8500050008000000010000000000";
    }

    private String buildResetDeviceCommand()
    {
        return "FF00000000";
    }

    private String buildClearPublicKeysCommand()
    {
        return "FF810400000000";
    }

    private String buildClearAidsCommand()
    {
        return "FF810100000000";
    }

    private String buildClearVasMerchantsCommand()
    {
        return "FF900500000000";
    }

    private String buildEncryptedDataStatusCommand()
    {
        return "FF84000000";
    }

    private String buildRevokePublicKeyCommand(PublicKey key)
    {
        // Data is the RID followed by the key index, both taken as hex.
        final String keyDataHex = key.getRID() + key.getCAPublicKeyIndex();

        return "FF8103" + "00" + String.format("%04X", keyDataHex.length() / 2) + keyDataHex+"00";
    }

    /**
     * Removes every character above 0x7F, then trims leading and trailing spaces and control
     * characters; null stays null.
     */
    private String stripNonAscii(String source)
    {
        if(source == null)
        {
            return null;
        }

        return source.replaceAll("[^\\x00-\\x7F]", "").trim();
    }

    /**
     * Reads the reply as JSON text, takes the first key the iterator returns, parses its value as
     * a nested object and decodes its name field from hex, dropping trailing spaces. A JSON
     * problem leaves the version empty.
     */
    private EnumMap<Parameter, Object> parseFirmwareVersion(byte[] data)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);

        try
        {
            String firmwareVersion = "";
            try
            {
                String stringResponse = ByteUtil.bytesToAscii(data);
                JSONObject object = new JSONObject(stringResponse);
                Iterator<String> iterator = object.keys();

                if (iterator.hasNext())
                {
                    String nextString = iterator.next();
                    object = new JSONObject(object.getString(nextString));
                    firmwareVersion = object.getString("name");
                    firmwareVersion = HexUtils.hexToString(firmwareVersion);
                    firmwareVersion = firmwareVersion.replaceAll(" +$", "");
                }
            }
            catch (JSONException e)
            {
                LogUtils.write(TAG, e);
            }

            response.put(Parameter.FirmwareVersion, firmwareVersion);
            response.put(Parameter.Command, Command.GetFirmwareVersion);

        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
        }

        return response;
    }

    //=================================================
    // Generic Methods
    //=================================================

    private void sendSimpleCommand(final Command command, final ResponseCallback callback)
    {
        // Each call sends one batch taken from pendingAids, so pendingAids must be set first;
        // onCommandResponse calls this again while AIDs remain.
        CardReaderCommand cmd = new CardReaderCommand(command, buildSubmitAidsCommand(command, takePendingAidBatch(command)), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(callback));
    }

    /**
     * Splits pendingAids into batches that fit one reader command: 10 AIDs with TLV data, 5
     * contactless AIDs, 25 plain AIDs. For example, 27 plain AIDs go out as 25 and then 2. The
     * list is consumed from the front, so the AIDs keep their submission order. onCommandResponse sends
     * the next batch until the list is empty, and only then answers the caller. A failure on any
     * batch ends the run with an error, and the remaining AIDs stay in pendingAids until the next
     * submit replaces them.
     */
    private List<ApplicationIdentifier> takePendingAidBatch(Command command)
    {
        int aidBatchSize;

        switch(command)
        {
            case SubmitAIDsWithTLVDataList:
                aidBatchSize = 10;
                break;

            case SubmitContactlessAIDsList:
                aidBatchSize = 5;
                break;

            default:
                aidBatchSize = 25;
        }

        List<ApplicationIdentifier> activeAids;

        if (pendingAids.size() <= aidBatchSize)
        {
            activeAids = new ArrayList<ApplicationIdentifier>(pendingAids);
            pendingAids.clear();
        }
        else
        {
            // take the next aidBatchSize AIDs from the list

            activeAids = new ArrayList<ApplicationIdentifier>(aidBatchSize);
            for(int i = 0; i < aidBatchSize; ++i)
            {
                activeAids.add(pendingAids.remove(0));
            }
        }
        return activeAids;
    }

    private void clearCachedResponses()
    {
        capabilitiesCache = null;
        readVersionCache = null;
    }

    /**
     * Sends the encrypted data status command with a handler that remembers the original command
     * and its results, so the reply answers as that command with KSN and track merged in.
     */
    private void sendCommandWithData(final Command command, EnumMap<Parameter, Object> commandParams, ResponseCallback callback)
    {
        CardReaderCommand cmd = new CardReaderCommand(Command.EncryptedDataStatus, buildEncryptedDataStatusCommand(), mTimeout);
        cmd.startCommand(shouldSetupConnection(), this, new CommandResponseHandler(command, commandParams, callback));
    }

    /**
     * Fills a field only when it is absent and the track gives a non-empty value, so the first
     * track applied wins.
     */
    private void fillCardData(Track1Data trackData, EnumMap<Parameter, Object> response)
    {
        if(!response.containsKey(Parameter.Last4PANDigits) && !TextUtils.isEmpty((trackData.getLastFour())))
            response.put(Parameter.Last4PANDigits, trackData.getLastFour());
        if(!response.containsKey(Parameter.PAN) && !TextUtils.isEmpty((trackData.getAccountNumber())))
            response.put(Parameter.PAN, trackData.getAccountNumber());
        if(!response.containsKey(Parameter.RedactedCardNumber) && !TextUtils.isEmpty((trackData.getMaskedAccountNumber())))
            response.put(Parameter.RedactedCardNumber, trackData.getMaskedAccountNumber());
        if(!response.containsKey(Parameter.CardHolderName) && !TextUtils.isEmpty((trackData.getCardholderName())))
            response.put(Parameter.CardHolderName, trackData.getCardholderName());
        if(!response.containsKey(Parameter.CardExpDate) && !TextUtils.isEmpty((trackData.getExpirationDate())))
            response.put(Parameter.CardExpDate, trackData.getExpirationDate());
    }

    private boolean hasPendingAids()
    {
        return pendingAids != null && pendingAids.size() > 0;
    }

    protected void startOpenDeviceTask(OpenDeviceCallback statusHandler)
    {
        startOpenDeviceTask(statusHandler, false);
    }


    /**
     * A new task is made only when none exists or the last one finished; while one runs, the new
     * request, its callback and mode included, is only logged.
     */
    protected void startOpenDeviceTask(OpenDeviceCallback statusHandler, boolean useUsbTlv)
    {
        if (openDeviceTask == null || openDeviceTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            openDeviceTask = new OpenDeviceTask(statusHandler, useUsbTlv);
        }
        if (openDeviceTask.getStatus() == AsyncTask.Status.PENDING)
        {
            LogUtils.write(TAG, "OpenDeviceTask started");
            openDeviceTask.execute();
        }
        else
        {
            LogUtils.write(TAG, "OpenDeviceTask is already running");
        }
    }

    /**
     * A running RKI task absorbs the new request, and its callback gets no answer from here.
     */
    protected void startTriggerRkiTask(String serialNumber, ResponseCallback callback)
    {
        if (triggerRkiTask == null || triggerRkiTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            triggerRkiTask = new TriggerRkiTask(serialNumber, callback);
        }
        if (triggerRkiTask.getStatus() == AsyncTask.Status.PENDING)
        {
            LogUtils.write(TAG, "CloseDeviceTask started");
            triggerRkiTask.execute();
        }
        else
        {
            LogUtils.write(TAG, "CloseDeviceTask is already running");
        }
    }

    /**
     * A close already running absorbs the new request, including its reason.
     */
    protected void startCloseDeviceTask(String reason)
    {
        if (closeDeviceTask == null || closeDeviceTask.getStatus() == AsyncTask.Status.FINISHED)
        {
            closeDeviceTask = new CloseDeviceTask(reason);
        }
        if (closeDeviceTask.getStatus() == AsyncTask.Status.PENDING)
        {
            LogUtils.write(TAG, "CloseDeviceTask started");
            closeDeviceTask.execute();
        }
        else
        {
            LogUtils.write(TAG, "CloseDeviceTask is already running");
        }
    }

    /**
     * False without a context; the check covers wired headsets only.
     */
    boolean isWiredHeadsetConnected(Context context)
    {
        AudioManager audioManager = (context != null) ? (AudioManager) context.getSystemService(Context.AUDIO_SERVICE) : null;

        if (audioManager != null)
        {
            return audioManager.isWiredHeadsetOn();
        }

        return false;
    }

    int openCommDevice()
    {
        CommParameter commParam = null;
        CommunicationManagerBase commMan = mCommManager;
        ConnectionHandler commCallback = connectionHandler;

        // Calibration parameters win; Bluetooth parameters apply only to an activated Bluetooth
        // device, and otherwise the manager opens with its defaults and connectionHandler as
        // callback.
        if(calibrationParams != null)
        {
            commParam = calibrationParams.getParams();
        }
        else if(bluetoothCommParam != null && activatedDevice != null && CommunicationType.Bluetooth == activatedDevice.getConnectionType())
        {
            commParam = new CommParameter(bluetoothCommParam, CommParameter.CommParamType.TYPE_BLUETOOTH);
        }

        return openDeviceWithParams(commMan, commCallback, commParam);
    }

    //=====================================================
    //          Support Methods
    //=====================================================

    private EnumMap<Parameter, Object> parseStringResponse(byte[] data, Parameter paramter)
    {
        // Byte 0 is the length of the text that follows; a length of 0x80 or more is negative and
        // throws out of this method.
        EnumMap<Parameter, Object> response = new EnumMap<>(Parameter.class);
        response.put(paramter, getStringFromByteArrayFromIndexWithLength(data, 1, data[0]));
        return response;
    }

    private List<ApplicationIdentifier> parseAidList(byte[] data)
    {
        List<ApplicationIdentifier> aidList = new ArrayList<ApplicationIdentifier>();

        try
        {
            byte[] tempArray;

            int aidLength;
            String aidValue, priority, label;

            int index = 2; //skip 1st 2 bytes
            // Byte 1 is the entry count; each entry is an AID length and AID bytes, a label length
            // and label, then one priority byte, e.g. a count of 1 gives a one-entry list. A
            // truncated list keeps the entries read before the failure.
            int listLength = data[1];

            for (int x = 0; x < listLength; x++)
            {
                aidLength = data[index++];
                tempArray = new byte[aidLength];

                System.arraycopy(data, index, tempArray, 0, tempArray.length);
                aidValue = ByteUtil.bytesToHex(tempArray);
                index += tempArray.length;

                // the label is prefaced with its length

                int labelLength = data[index++];
                tempArray = new byte[labelLength];

                System.arraycopy(data, index, tempArray, 0, tempArray.length);
                label = new String(tempArray, "UTF-8");
                index += tempArray.length;

                // Priority is kept as two hex digits, which the RP350x check later turns back into
                // a byte.
                priority = String.format("%02X", (int) (data[index++] & 0XFF));

                aidList.add(new ApplicationIdentifier(aidValue, priority, label));
            }
        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
        }

        return aidList;
    }

    private void fillCardDataFromTracks(EnumMap<Parameter, Object> response)
    {
        String t1 = (response.get(Parameter.Track1Data) != null)?response.get(Parameter.Track1Data).toString():null;
        String t2 = (response.get(Parameter.Track2Data) != null)?response.get(Parameter.Track2Data).toString():null;
        String t2e = (response.get(Parameter.Track2EquivalentData) != null)?response.get(Parameter.Track2EquivalentData).toString():null;
        String t5 = (response.containsKey(Parameter.VirtualTrack5Data))?response.get(Parameter.VirtualTrack5Data).toString():null;

        Track1Data2 track1Data = Track1Data2.parse(t1);
        Track2Data track2Data = Track2Data.parse(t2);
        Track2EquivalentData track2EData = Track2EquivalentData.parse(t2e);

        // Track 2, then track 1, then the track 2 equivalent fill PAN, name and expiry, each only
        // into empty fields; track 5 is consulted only when PAN is still missing.
        if (track2Data != null)
        {
            fillCardData(track2Data, response);
        }
        if (track1Data != null)
        {
            fillCardData(track1Data, response);
        }
        if (track2EData != null)
        {
            fillCardData(track2EData, response);
        }

        if((t5 != null) && ((response.get(Parameter.PAN) == null) || response.get(Parameter.PAN).toString().isEmpty()))
        {
            // Track 5 data consists of the PAN, the service code and the card holder name

            if(t5.length() >= 12)
            {
                // Fixed split of the track 5 hex: characters 0-11 for the PAN, 12-17 for the
                // service code, the rest for the name, each decoded from hex; e.g. a 30-character
                // value yields a 6-character PAN.
                response.put(Parameter.PAN, HexUtils.hexToString(t5.substring(0, 12)));
            }
            if(t5.length() >= 18)
            {
                response.put(Parameter.ServiceCode, HexUtils.hexToString(t5.substring(12, 18)));
            }
            if(t5.length() > 18)
            {
                response.put(Parameter.CardHolderName, HexUtils.hexToString(t5.substring(18)));
            }
        }
    }

    private CommunicationManagerBase.DeviceCommunicationChannel getCommChannel()
    {
        return commChannel;
    }

    /**
     * The whole reply becomes the capabilities hex; the serial number is the text from byte 13 (15
     * on the RP750x) to the end, cut at zero padding and stripped of non-ASCII characters.
     */
    private EnumMap<Parameter, Object> parseReaderCapabilities(final byte[] capabilities)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        byte[] temp;
        int serialNumberOffset = 13;

        try
        {
            if (getType() == DeviceType.RP750x)
            {
                serialNumberOffset = 15;
            }

            // e.g. a 31-byte reply on a reader other than the RP750x gives an 18-byte serial
            // field.
            int serialNumberLength = capabilities.length - serialNumberOffset;

            response.put(Parameter.TerminalCapabilities, ByteUtil.bytesToHex(capabilities));

            if (serialNumberLength > 0)
            {
                temp = new byte[serialNumberLength];
                System.arraycopy(capabilities, serialNumberOffset, temp, 0, temp.length);
                temp = ByteUtil.stripZeroPadding(temp);
                response.put(Parameter.Command, Command.ReadCapabilities);
                response.put(Parameter.InterfaceDeviceSerialNumber, stripNonAscii(new String(temp, "UTF-8")));
            }
            else
            {
                LogUtils.write("parseReaderCapabilities", "corrupt data");
            }
        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
        }


        return response;
    }

    /**
     * The version text must be at least 22 characters, since index 21 decides.
     */
    private boolean isParameterFileVersion(String versionString)
    {
        char token = versionString.charAt(21);

        // parameter file versions carry a 'P' or 'p' at this position

        return ((token == 'P') || (token == 'p'));
    }

    /**
     * Short format (190 bytes or fewer): a 16-byte hardware type, three 48-byte file versions and
     * three 10-byte versions, 16 + 144 + 30 = 190. The extended format uses 64-byte file versions
     * and adds a font version, four more files, a 32-byte serial and a 19-byte Bluetooth address:
     * 16 + 192 + 30 + 64 + 256 + 51 = 609 bytes. A shorter extended response throws inside and
     * comes back without ReaderVersionInfo, which onCommandResponse reports as an error.
     */
    private EnumMap<Parameter, Object> parseReaderVersion(byte[] data)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
        List<String> userFileVersions = new ArrayList<String>();
        List<String> parameterFileVersions = new ArrayList<String>();

        try
        {
            // longer responses use 64-byte file version fields and carry additional data
            boolean isExtended = data.length > 190;

            // The whole reply is also kept as one text value under ReaderVersion.
            response.put(Parameter.ReaderVersion, new String(data, "UTF-8"));

            ReaderVersionInfo.Builder builder = new ReaderVersionInfo.Builder(
                    getStringFromByteArrayFromIndexWithLength(data, 0, 16).trim());

            int offset = 16;
            // The first three file versions are 48 bytes in the short format and 64 in the
            // extended one.
            int fileVersionLength = isExtended ? 64 : 48;

            builder = builder.bootFileVersion(getStringFromByteArrayFromIndexWithLength(data, offset, fileVersionLength));
            offset += fileVersionLength;

            builder = builder.controlFileVersion(getStringFromByteArrayFromIndexWithLength(data, offset, fileVersionLength));
            offset += fileVersionLength;

            userFileVersions.add(getStringFromByteArrayFromIndexWithLength(data, offset, fileVersionLength));
            offset += fileVersionLength;

            builder = builder.emvKernelVersion(getStringFromByteArrayFromIndexWithLength(data, offset, 10).trim());
            offset += 10;

            builder = builder.keyVersion(getStringFromByteArrayFromIndexWithLength(data, offset, 10));
            offset += 10;

            builder = builder.pedVersion(getStringFromByteArrayFromIndexWithLength(data, offset, 10));
            offset += 10;

            if (isExtended)
            {
                builder = builder.fontFileVersion(getStringFromByteArrayFromIndexWithLength(data, offset, 64));
                offset += 64;

                // Each of the four extra files is sorted into parameter or user versions by
                // isParameterFileVersion.
                for (int i = 0; i < 4; i++)
                {
                    String fileVersion = getStringFromByteArrayFromIndexWithLength(data, offset, 64);

                    if (isParameterFileVersion(fileVersion))
                    {
                        parameterFileVersions.add(fileVersion);
                    }
                    else
                    {
                        userFileVersions.add(fileVersion);
                    }

                    offset += 64;
                }

                // Serial at offset 558 and Bluetooth address at 590, ending at 609.
                builder = builder.productSerialNumber(stripNonAscii(getStringFromByteArrayFromIndexWithLength(data, offset, 32)))
                        .bluetoothMacAddress(stripNonAscii(getStringFromByteArrayFromIndexWithLength(data, offset + 32, 19)));
            }

            builder = builder.userFileVersions(userFileVersions).parameterFileVersions(parameterFileVersions);

            response.put(Parameter.ReaderVersionInfo, builder.build());
        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);
        }

        return response;
    }

    /**
     * KeyMappingInfo decodes the raw bytes itself.
     */
    private EnumMap<Parameter, Object> parseKeyMappingInfo(byte[] data)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);

        response.put(Parameter.KeyMappingInfo, new KeyMappingInfo(data));

        return response;
    }

    /**
     * Eighteen consecutive four-byte counters from offset 0 to 71, each read with
     * HexUtils.bytesToInt; a reply shorter than 72 bytes marks the map as an error and keeps the
     * counters already read.
     */
    private EnumMap<Parameter, Object> parseDeviceStatistics(byte[] data)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);

        byte[] temp = new byte[4];

        try
        {
            System.arraycopy(data, 0, temp, 0, temp.length);
            response.put(Parameter.SystemCountPowerON, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 4, temp, 0, temp.length);
            response.put(Parameter.SystemCountKeyHit, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 8, temp, 0, temp.length);
            response.put(Parameter.SystemCountTotalSwipes, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 12, temp, 0, temp.length);
            response.put(Parameter.SystemCountAudioJackInsertions, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 16, temp, 0, temp.length);
            response.put(Parameter.SystemCountUSBEvent, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 20, temp, 0, temp.length);
            response.put(Parameter.SystemCountBadSwipes, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 24, temp, 0, temp.length);
            response.put(Parameter.SystemCountFallbackSwipes, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 28, temp, 0, temp.length);
            response.put(Parameter.SystemCountChipInsertions, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 32, temp, 0, temp.length);
            response.put(Parameter.SystemCountPowerOnFailForChipCards, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 36, temp, 0, temp.length);
            response.put(Parameter.SystemCountAPDUFailForChipCards, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 40, temp, 0, temp.length);
            response.put(Parameter.SystemCountRFWupa, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 44, temp, 0, temp.length);
            response.put(Parameter.SystemCountClessActivateFail, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 48, temp, 0, temp.length);
            response.put(Parameter.SystemCountClessAPDUFail, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 52, temp, 0, temp.length);
            response.put(Parameter.SystemCountCharges, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 56, temp, 0, temp.length);
            response.put(Parameter.SystemCountBluetoothConnectionsLost, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 60, temp, 0, temp.length);
            response.put(Parameter.SystemCountOutOfBattery, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 64, temp, 0, temp.length);
            response.put(Parameter.SystemCountCompleteCharge, HexUtils.bytesToInt(temp));

            System.arraycopy(data, 68, temp, 0, temp.length);
            response.put(Parameter.SystemCountCommands, HexUtils.bytesToInt(temp));
        }
        catch (Exception e)
        {
            LogUtils.write("parseDeviceStatistics", e);
            response.put(Parameter.ResponseCode, ResponseCode.Error);
            response.put(Parameter.ErrorCode, ErrorCode.InvalidCommandResponse);
        }

        return response;
    }

    /**
     * Asks the manager to cancel the exchange only inside the cancel window; the cancel-failed
     * error that follows is then ignored once by onCommandError.
     */
    private void cancelWait()
    {
        LogUtils.write(TAG, "cancelWait");
        if (canCallCancelWait)
        {
            if (mCommManager != null)
            {
                mCommManager.cancelExchange();
                cancelWaitPending = true;
            }
        }
        else
        {
            LogUtils.write(TAG, "Cannot cancel at this point");
        }
    }

    private void packEncryptedTrack(EnumMap<Parameter, Object> response)
    {
        byte[] encryptedData;

        if (response.containsKey(Parameter.EncryptedTrack))
        {
            encryptedData = HexUtils.hexToBytes(response.get(Parameter.EncryptedTrack).toString());
        }
        else if (!response.containsKey(Parameter.RoamEncryptedEMVdata))
        {
            encryptedData = null;
        }
        else
        {
            encryptedData = HexUtils.hexToBytes(response.get(Parameter.RoamEncryptedEMVdata).toString());
        }

        if (encryptedData != null)
        {
            // Builds $formatId$base64 from EncryptedTrack, or from RoamEncryptedEMVdata when no
            // track is present; e.g. FormatID 77 and bytes 01 02 03 give $77$AQID. Without either
            // field nothing is added.
            String packed = String.format("$%s$%s", response.get(Parameter.FormatID), Base64.encodeToString(encryptedData, Base64.NO_WRAP));
            response.put(Parameter.PackedEncryptedTrack, packed);
        }
    }

    /**
     * Byte 0 must be 00. Tracks follow, each with a 00 status byte, a two-byte length and
     * characters stored as offsets from a base value, and each next track is read only when the
     * previous one was; a virtual track may follow track 3.
     */
    protected EnumMap<Parameter, Object> parseReadMagneticCardDataCommandResponse(byte[] data)
    {
        EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);

        byte[] temp;

        try
        {
            int i = 0, dataLength = data.length;
            int cardDataOffset = 1, trackLength;

            if (data[0] == 0x00)
            {
                // parse track1

                trackLength = (data[1] * 256) + data[2];
                temp = new byte[trackLength];

                for (i = 0; i < trackLength; i++)
                {
                    temp[i] = (byte) (data[cardDataOffset + 2 + i] + 0x20);
                }

                response.put(Parameter.Track1Data, ByteUtil.bytesToHex(temp));

                cardDataOffset += 2 + trackLength;

                // parse track2

                if (((cardDataOffset < dataLength) && data[cardDataOffset] == 0x00))
                {
                    // Track 2 and 3 characters are offset by 0x30, so 0x01 becomes 0x31.
                    trackLength = (data[cardDataOffset + 1] * 256) + data[cardDataOffset + 2];

                    cardDataOffset += 2;
                    temp = new byte[trackLength];
                    for (i = 0; i < trackLength; i++)
                    {
                        temp[i] = (byte) (data[cardDataOffset + 1 + i] + 0x30);
                    }

                    response.put(Parameter.Track2Data, ByteUtil.bytesToHex(temp));

                    cardDataOffset += 1 + trackLength;

                    // parse track3

                    if ((cardDataOffset < dataLength) && (data[cardDataOffset] == 0x00))
                    {
                        trackLength = (data[cardDataOffset + 1] * 256) + data[cardDataOffset + 2];

                        cardDataOffset += 2;
                        temp = new byte[trackLength];

                        for (i = 0; i < trackLength; i++)
                        {
                            temp[i] = (byte) (data[cardDataOffset + 1 + i] + 0x30);
                        }

                        response.put(Parameter.Track3Data, ByteUtil.bytesToHex(temp));

                        cardDataOffset += 1 + trackLength;

                        if ((cardDataOffset < dataLength) && (data[cardDataOffset] == 0x00))
                        {
                            // Virtual Track

                            trackLength = (data[cardDataOffset + 1] * 256) + data[cardDataOffset + 2];
                            temp = new byte[trackLength];
                            // The virtual track is copied raw, without a base offset.
                            System.arraycopy(data, cardDataOffset + 3, temp, 0, temp.length);

                            response.put(Parameter.VirtualTrackData, ByteUtil.bytesToHex(temp));
                        }
                    }
                }
            }
            else
            {
                response.put(Parameter.ResponseCode, ResponseCode.Error);
                response.put(Parameter.ErrorCode, ErrorCode.TRACK_READ_ERROR);
            }

            // Swipe results use format ID 97, unlike the 77 set for EMV results.
            response.put(Parameter.FormatID, "97");
            response.put(Parameter.CardType, CardType.MagneticStripe);

            fillCardDataFromTracks(response);
        }
        catch (Exception e)
        {
            LogUtils.write(TAG, e);

            response.put(Parameter.ResponseCode, ResponseCode.Error);
        }

        return response;
    }

    /**
     * Releases the audio resources of the current manager, which must be an AudioJackManager; a
     * failed release or cast is logged, and the manager is dropped either way.
     */
    private void closeAudioJack()
    {
        if (mCommManager != null)
        {
            try
            {
                ((AudioJackManager) mCommManager).closeAudioResource();
            }
            catch (Exception e)
            {
                LogUtils.write(TAG, e);
            }
            mCommManager = null;
        }
    }

    /**
     * Closes and forgets the current manager; a second call finds null and does nothing.
     */
    private void closeCommManager()
    {
        LogUtils.write(TAG, "closeDevice");
        if (mCommManager != null)
        {
            mCommManager.closeDevice();
            mCommManager = null;
        }
    }
}
