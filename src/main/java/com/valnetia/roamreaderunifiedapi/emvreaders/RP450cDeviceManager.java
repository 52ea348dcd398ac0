/*
 * Manages the RP450c reader as a single shared instance on top of LandiReaderBase, and adds
 * Bluetooth pairing that is helped along over the audio jack. requestPairing stores one listener
 * and starts a PairTask on the thread pool. That task asks the reader over audio for its Bluetooth
 * MAC and name, then opens a Bluetooth connection with a passkey callback. When a passkey arrives,
 * the task reads the reader's passkey text over audio and waits for the app to answer through
 * confirmPairing. The pairing thread, the passkey callback and the main thread share
 * pairingListener, passkeyConfirmCondition, passkeysMatch and notifyFailedCondition. Results are
 * posted to the main looper, which clears the listener so a new pairing can be requested.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.Looper;

import com.landicorp.emv.comm.api.AudioJackManager;
import com.landicorp.emv.comm.api.BluetoothManager;
import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.DeviceManager;
import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callbacks.AudioJackPairingListener;
import com.valnetia.roamreaderunifiedapi.callbacks.AudioJackPairingListenerWithDevice;
import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;
import com.valnetia.roamreaderunifiedapi.constants.CommunicationType;
import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.data.Device;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public final class RP450cDeviceManager extends LandiReaderBase {

    private final static String TAG = RP450cDeviceManager.class.getSimpleName();
    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static DeviceManager instance;

    /**
     * Non-null only while a pairing request is in flight; both requestPairing overloads ignore new
     * requests until a posted success or failure callback clears it.
     */
    private Object pairingListener; // either AudioJackPairingListener or AudioJackPairingListenerWithDevice
    /**
     * Created at the start of each runPairing and opened at the end of pairFromAudio, so
     * runPairing can wait for the audio passkey step to finish before it reports failure.
     */
    private ConditionVariable notifyFailedCondition;
    /**
     * Created by startPairing and opened by confirmPairing; pairFromAudio waits on it for up to 30
     * s. It is nulled after the audio step or on failure, after which confirmPairing only forces
     * passkeysMatch to false.
     */
    private ConditionVariable passkeyConfirmCondition;
    /**
     * Written by confirmPairing on the caller's thread and read by the pairing thread once the
     * condition wait returns; reset to false at the end of pairFromAudio.
     */
    private boolean passkeysMatch;

    private RP450cDeviceManager() {
    }

    /**
     * Turns the asynchronous audio-jack manager into blocking request/response calls. exchangeData
     * sends bytes and then blocks on dataCondition, which the callback opens. Received bytes build
     * up in receivedBytes under dataLock until readData drains them.
     */
    private class AudioChannel {
        private AudioJackManager audioManager = null;
        private ConditionVariable dataCondition = null;
        /**
         * 0 means no problem, 1 is set by onError and 2 by onTimeout; it is reset at the start of
         * open and of each exchange.
         */
        private int exchangeStatus;
        private final List<Byte> receivedBytes = new ArrayList<Byte>();
        private Lock dataLock = null;

        public AudioChannel() {
            // context is the outer field set during initialize; if no manager is returned, open
            // reports -999 and the other calls need a non-null manager.
            audioManager = (AudioJackManager) CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK, context);
            dataCondition = new ConditionVariable();
            exchangeStatus = 0;
            dataLock = new ReentrantLock();
            receivedBytes.clear();
        }

        /**
         * Returns 0 if the jack is already connected or if opening succeeds, -999 without a
         * manager, and the manager's code otherwise. Buffered bytes are dropped first so stale
         * data never reaches the next read.
         */
        public int open() {
            if (audioManager == null)
                return -999;
            exchangeStatus = 0;
            dataLock.lock();
            receivedBytes.clear();
            dataLock.unlock();
            if (audioManager.isConnected())
                return 0;

            int ret = audioManager.openDevice("", callback, CommunicationManagerBase.CommunicationMode.MODE_DUPLEX);
            if (ret == 0) {
                LogUtils.write(TAG, "AudioJackManagerUtil::audio open successful!");
            } else {
                LogUtils.write(TAG, "AudioJackManagerUtil::audio open failed,ret=" + ret);
            }
            return ret;
        }

        /**
         * The List<Byte> form is what the manager's exchange call takes. Result precedence: the
         * manager's code, then -1 if no callback fired within timeout ms, then exchangeStatus if
         * it is nonzero. For example, an onTimeout before the wait expires wakes the block, and 2
         * is returned.
         */
        public int exchangeData(byte[] sendData, int timeout) {
            List<Byte> commands = new ArrayList<Byte>();
            exchangeStatus = 0;
            for (byte b : sendData) {
                commands.add(b);
            }
            int ret = audioManager.exchangeData(commands, timeout, callback);
            if (!dataCondition.block(timeout))
                ret = -1;
            // Re-arms the condition so the next exchange waits for its own callback; left open, a
            // later block would return at once.
            dataCondition.close();
            if (exchangeStatus != 0)
                ret = exchangeStatus; //cancel,error callback, timeout
            return ret;
        }

        /**
         * Returns min(length, buffered) bytes in arrival order. For example, with 5 bytes
         * buffered, length 3 removes the first three and leaves two, while length 8 returns all
         * five and empties the buffer.
         */
        public byte[] readData(int length) {
            dataLock.lock();
            byte[] result;
            if (length > receivedBytes.size()) {
                result = new byte[receivedBytes.size()];
                for (int i = 0; i < receivedBytes.size(); i++) {
                    result[i] = receivedBytes.get(i);
                }
                receivedBytes.clear();
            } else {
                result = new byte[length];
                for (int i = 0; i < length; i++) {
                    result[i] = receivedBytes.remove(0);
                }
            }
            dataLock.unlock();
            return result;
        }

        public int cancelAudioExchange() {
            return audioManager.cancelExchange();
        }

        public void closeAudio() {
            if (audioManager != null) {
                audioManager.closeResource();
                LogUtils.write(TAG, "AudioJackManagerUtil::audio close successful!");
            }
        }

        public int receivedCount() {
            dataLock.lock();
            int count = receivedBytes.size();
            dataLock.unlock();
            return count;
        }

        public void clearReceived() {
            dataLock.lock();
            receivedBytes.clear();
            dataLock.unlock();
        }

        /**
         * One callback object shared by open and every exchange. onError, onTimeout and onReceive
         * each open dataCondition to wake a waiting exchangeData.
         */
        final com.landicorp.emv.comm.api.CommunicationCallBack callback = new com.landicorp.emv.comm.api.CommunicationCallBack() {
            private final String tag = "audioCommunicationCallback";

            @Override
            public void onError(int code, String s) {
                LogUtils.write(tag, "onError--code=" + code + ", description:" + s);
                // Error codes 14 through 17 also start the base class's close-device task with the
                // description, on top of failing the exchange.
                if ((17 == code) || (16 == code) || (15 == code) || (14 == code)) {
                    startCloseDeviceTask(s);
                }
                // Set before opening the condition, so the woken thread reads the failure status.
                exchangeStatus = 1;
                dataCondition.open();
            }

            @Override
            public void onProgress(byte[] arg0) {
                LogUtils.write(tag, "onProgress--data len=" + arg0.length);
                LogUtils.write(tag, "onProgress--data=" + ByteUtil.bytesToHex(arg0));
            }

            @Override
            public void onReceive(byte[] buffer) {
                LogUtils.write(tag, "audioUtil::onReceive--rcv data len=" + buffer.length);
                LogUtils.write(tag, "audioUtil::onReceive--rcv data=" + ByteUtil.bytesToHex(buffer));
                // The lock guards against readData and receivedCount running on the pairing thread
                // at the same time.
                dataLock.lock();
                for (byte b : buffer) {
                    receivedBytes.add(b);
                }
                dataLock.unlock();
                // The first chunk wakes the waiter; later chunks are still appended and show up in
                // receivedCount.
                dataCondition.open();
            }

            @Override
            public void onSendOK() {
                LogUtils.write(tag, "onSendOK");
            }

            @Override
            public void onTimeout() {
                LogUtils.write(tag, "onTimeout");
                exchangeStatus = 2;
                dataCondition.open();
            }
        };
    }

    /**
     * Pairing job run on the AsyncTask thread pool. It also serves as the passkey callback
     * (BluetoothManager.m), whose onPasskey runs pairFromAudio. runPairing does the audio MAC/name
     * query, the Bluetooth open, the optional wait for the audio step, and then the success or
     * failure notice.
     */
    private class PairTask extends AsyncTask implements BluetoothManager.m {

        private CommunicationManagerBase commManager = null;
        private String btName;
        private String btMac;
        private boolean paired;
        /**
         * Stays 0 unless onPasskey sets it; a nonzero value marks passkey pairing both in
         * setupBluetoothConnection's result and in runPairing's failure wait.
         */
        private int passkey = 0;
        private String passkeyText = "";
        private String paddedPasskey = "";
        /**
         * One channel per task, shared by pairFromAudio and notifyPairFailed;
         * enableBluetoothViaAudio opens its own separate channel.
         */
        AudioChannel audioChannel = new AudioChannel();

        /**
         * Reads the reader's passkey text over audio, asks the app to compare it with the
         * Bluetooth passkey, and sends a closing message when the app confirms. Whatever happens,
         * it ends by clearing the confirm condition, resetting passkeysMatch and opening
         * notifyFailedCondition.
         */
        private void pairFromAudio(AudioChannel audioChannel) {
            LogUtils.write(TAG, "pairFromAudio::started");
            // open audio
            int ret;
            byte[] rcvData;
            ret = audioChannel.open();
            if (ret != 0) {
                LogUtils.write(TAG, "pairFromAudio::cannot open audio channel, ret: " + ret);
            } else {
                LogUtils.write(TAG, "pairFromAudio::audio open successful!");
                audioChannel.clearReceived();

                // pair over audio
                byte[] sendData = new byte[]{0x23, 0x32};
                // Waits up to 10 s; the reply bytes are taken whole as the passkey text shown to
                // the user.
                ret = audioChannel.exchangeData(sendData, 10000);
                if (ret != 0) {
                    LogUtils.write(TAG, "pairFromAudio::audio exchangeData failed, ret:" + ret);
                } else {
                    LogUtils.write(TAG, "pairFromAudio::audio exchangeData successful!");
                    int count = audioChannel.receivedCount();
                    if (count == 0) {
                        LogUtils.write(TAG, "pairFromAudio::no data received");
                    } else {
                        rcvData = audioChannel.readData(count);
                        LogUtils.write(TAG, "pairFromAudio::rcvData: " + ByteUtil.bytesToHex(rcvData) + " = " + ByteUtil.bytesToAscii(rcvData));
                        passkeyText = new String(rcvData, 0, rcvData.length);
                        // The width is the text length, so text of 6 characters and passkey 12345
                        // gives format %06d and the result "012345"; a passkey with more digits
                        // than the width is not cut.
                        paddedPasskey = String.format("%0" + passkeyText.length() + "d", passkey); // appropriate number of zeros

                        // have user confirm the passkey received over audio against the bluetooth passkey
                        notifyPairConfirmation(passkeyText, paddedPasskey, btName, btMac);
                        // If notifyPairFailed has already nulled the condition, the wait is
                        // skipped and the current passkeysMatch is used. A 30 s timeout counts as
                        // a mismatch.
                        if (passkeyConfirmCondition != null && !passkeyConfirmCondition.block(30000)) { // 30 seconds timeout
                            passkeysMatch = false;
                            LogUtils.write(TAG, "pairFromAudio::passkeyConfirmCondition.block timeout");
                        } else if (passkeysMatch) LogUtils.write(TAG, "pairFromAudio::passkeys match");
                        else LogUtils.write(TAG, "pairFromAudio::passkeys DON'T match");

                        if(passkeyConfirmCondition != null) {
                            // Closing re-arms it so an earlier open cannot satisfy a later wait.
                            passkeyConfirmCondition.close();
                        }

                        // Drops leftover bytes so the next exchange's count covers only its own
                        // reply.
                        audioChannel.clearReceived();

                        if (!passkeysMatch) {
                            LogUtils.write(TAG, "pairFromAudio::passkeys do not match");
                        } else {
                            int timeout = 5000;
                            // Same first two bytes as the message notifyPairFailed sends; only the
                            // last byte differs (1 here, 0 there).
                            byte[] endData = new byte[]{0x23, 0x33, 0x1};
                            ret = audioChannel.exchangeData(endData, timeout);
                            if (ret != 0) {
                                LogUtils.write(TAG, "pairFromAudio::audio exchangeData failed, ret: " + ret);
                                LogUtils.write(TAG, "pairFromAudio::cannot exchange data over audio channel");
                            } else {
                                LogUtils.write(TAG, "pairFromAudio::audio exchangeData successful!");
                                count = audioChannel.receivedCount();
                                // Both outcomes mark success: with no reply, and with any reply,
                                // because passkeysMatch is already true in this branch.
                                if (count == 0) {
                                    LogUtils.write(TAG, "pairFromAudio::no data receive::pairingSuccessful");
                                    paired = true;
                                } else {
                                    rcvData = audioChannel.readData(count);
                                    LogUtils.write(TAG, "pairFromAudio::rcvData=" + ByteUtil.bytesToHex(rcvData) +
                                            " = " + ByteUtil.bytesToAscii(rcvData));
                                    LogUtils.write(TAG, "pairFromAudio::audio help bt pair finish");
                                    if (passkeysMatch) {
                                        LogUtils.write(TAG, "pairFromAudio::passkeyMatch::pairingSuccessful");
                                        paired = true;
                                    }
                                }
                            }
                        }
                    }
                }
            }

            // Cleared so a late confirmPairing cannot affect this pairing; it only forces
            // passkeysMatch to false.
            passkeyConfirmCondition = null;
            passkeysMatch = false;

            LogUtils.write(TAG, "pairFromAudio:: call notifyPairFailedCondition.open()");
            // Releases runPairing's 30 s wait. Without a passkey callback nothing opens it, so
            // runPairing skips the wait.
            notifyFailedCondition.open();

            LogUtils.write(TAG, "pairFromAudio:: ended");
        }

        /**
         * paired ends up set from setupBluetoothConnection's result: 0 or 1 means success, 2 means
         * failure. It stays false if the audio query fails. The audio channel from the passkey
         * step is closed only on the failure path, inside notifyPairFailed.
         */
        protected Void runPairing(Void... arg0) {

            LogUtils.write(TAG, "PairTask.doInBackground entered");
            // A fresh condition per run, so an open left over from an earlier task cannot cut this
            // task's wait short.
            notifyFailedCondition = new ConditionVariable();

            boolean isBluetoothOn = enableBluetoothViaAudio();
            LogUtils.write(TAG, "isBluetoothOn::" + isBluetoothOn);
            if (isBluetoothOn) {
                // Discovery is started before opening by MAC and cancelled afterwards; both go
                // through the default adapter and ignore any exception.
                startDiscovery2();
                int ret = setupBluetoothConnection();
                LogUtils.write(TAG, "setupConnectionViaBluetooth::" + ret);
                if (ret == 0) {
                    LogUtils.write(TAG, "setupConnectionViaBluetooth::Pairing Success");
                    paired = true;
                } else if (1 != ret) {
                    LogUtils.write(TAG, "setupConnectionViaBluetooth::Pairing Failed");
                    paired = false;
                } else {
                    LogUtils.write(TAG, "setupConnectionViaBluetooth::Already Paired");
                    paired = true;
                }
                // The Bluetooth link is used only to pair here, and it is closed whatever the
                // result.
                cancelDiscovery2();
                closeBluetoothConnection();
                if (commManager != null) commManager.closeDevice();
            }

            // Runs on both outcomes, before the listener is notified.
            if (isHeadsetPlugged()) {
                LogUtils.write(TAG, "Call openDevice so that landi reader can continue"
                    + "monitoring the connection state changes");
                startOpenDeviceTask(null);
            }

            if (paired) {
                notifyPairSuccess(btName, btMac);
            } else {
                LogUtils.write(TAG, "PairTask.doInBackground block on notifyPairFailedCondition");
                // Waits only when a passkey arrived, because only then does pairFromAudio run and
                // open this condition. Without a passkey the wait would simply use up the 30 s.
                if (passkey != 0) notifyFailedCondition.block(30000); // 30 seconds timeout
                // Sends the closing audio message, closes the channel and posts onPairFailed.
                notifyPairFailed(audioChannel);
                if (!(isHeadsetPlugged()) && isReady()) {
                    LogUtils.write(TAG, "Call to startCloseDeviceTask to make ensure that"
                            + "onDisconnected is invoked when headset is not plugged in");
                    startCloseDeviceTask(null);
                }
            }
            notifyFailedCondition = null;
            LogUtils.write(TAG, "PairTask.doInBackground exited");
            return null;
        }

        @SuppressLint("NewApi")
        protected void executeTask() {
            // The thread-pool executor lets pairing run next to other AsyncTasks instead of
            // queuing on the serial executor.
            executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }

        @Override
        protected Object doInBackground(Object[] arg0) {
            return runPairing((Void[])arg0);
        }

        @Override
        public void onPasskey(int passkey) {
            this.passkey = passkey;
            LogUtils.write(TAG, "onPassKey:: " + passkey + ", now sleep for 3000ms");
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            pairFromAudio(audioChannel);
        }

        private void startDiscovery2() {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.startDiscovery();
            } catch (Exception e) { }
        }

        private void cancelDiscovery2() {
            try {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                bluetoothAdapter.cancelDiscovery();
            } catch (Exception e) { }
        }

        // this is based on turnConnectedDeviceBluetoothON
        private boolean enableBluetoothViaAudio() {
            AudioChannel channel = new AudioChannel();

            int ret = channel.open();
            if (ret != 0) {
                LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--audio open failed,ret=" + ret);
                return false;
            } else {
                LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--audio open successful!");

                channel.clearReceived();
                byte[] sendData = new byte[]{0x23, 0x31};
                ret = channel.exchangeData(sendData, 10000);
                if (ret != 0) {
                    LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--audio exchangeData failed,ret=" + ret);
                    channel.closeAudio();
                    return false;
                }
                LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--audio exchangeData successful!");
                int count = channel.receivedCount();
                if (count == 0) {
                    LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--no data receive");
                    channel.closeAudio();
                    return false;
                }

                byte[] rcvData = channel.readData(count);
                LogUtils.write(TAG, "rcvData=" + ByteUtil.bytesToHex(rcvData) + " = " + ByteUtil.bytesToAscii(rcvData));

                // response layout: [macLen][mac bytes][nameLen][name bytes]
                int macLen = rcvData[0] & 0xFF;
                LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--macLen=" + macLen);

                // Rejects a reply too short to hold macLen MAC bytes after the length byte.
                if (macLen + 1 > rcvData.length) {
                    LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--macLen+1>rcvData.length");
                    channel.closeAudio();
                    return false;
                }
                byte[] macBytes = new byte[macLen];
                int j = 1;
                for (int i = 0; i < macBytes.length; i++, j++) {
                    macBytes[i] = rcvData[j];
                }
                // j is now macLen + 1, the position of the name-length byte.
                int nameLen = rcvData[j] & 0xFF;
                LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--macLen=" + macLen);
                // The bytes remaining after the MAC (length - macLen - 1) include the name-length
                // byte itself, hence nameLen + 1.
                if (nameLen + 1 > rcvData.length - macLen - 1) {
                    LogUtils.write(TAG, "turnConnectedDeviceBluetoothON--nameLen+1>rcvData.length-macLen-1");
                    channel.closeAudio();
                    return false;
                }
                byte[] nameBytes = new byte[nameLen];
                // The first name byte comes after the MAC length byte, the MAC and the name-length
                // byte.
                j = rcvData[0] + 1 + 1;
                for (int i = 0; i < nameBytes.length; i++, j++) {
                    nameBytes[i] = rcvData[j];
                }

                // Decoded with the platform default charset.
                btMac = new String(macBytes, 0, macBytes.length);
                btName = new String(nameBytes, 0, nameBytes.length);
                LogUtils.write(TAG, "turnConnectedDeviceBluetoothON ok");
                LogUtils.write(TAG, "btNameStr=" + btName + ",btMacStr=" + btMac);
                channel.closeAudio();
                return true;
            }
        }

        // this is based on setupConnectionViaBluetooth
        // returns 0 when paired, 1 when already paired, 2 on failure
        private int setupBluetoothConnection() {
            LogUtils.write(TAG, "setupConnectionViaBluetooth::setPasskeyCallback to " + this);
            BluetoothManager.setPasskeyCallback(this);
            commManager = CommunicationManagerBase.getInstance(CommunicationManagerBase.DeviceCommunicationChannel.BLUETOOTH, context);
            int result = 2;
            if (commManager != null) {
                long startTime = System.currentTimeMillis();
                if (commManager.openDevice(btMac) == 0) {
                    LogUtils.write(TAG, "openTime=" + (System.currentTimeMillis() - startTime));
                    // A passkey still at 0 means no passkey callback set one before openDevice
                    // returned, so the link is treated as already paired.
                    if (this.passkey == 0) {
                        this.paired = true;
                        result = 1;
                    } else {
                        result = 0;
                    }
                }
            }
            LogUtils.write(TAG, "setupConnectionViaBluetooth::setPasskeyCallback to NULL");
            BluetoothManager.setPasskeyCallback(null);
            return result;
        }

        /**
         * Returns 0 when a manager existed and 1 otherwise; runPairing ignores the value.
         */
        private int closeBluetoothConnection() {
            if (commManager != null) {
                commManager.closeResource();
                return 0;
            }
            return 1;
        }
    }

    /**
     * Posted to the main looper with a 100 ms delay. The with-device listener type is checked
     * first and receives a Bluetooth Device built from the name and MAC. Clearing the listener
     * there allows a new requestPairing.
     */
    private void notifyPairSuccess(final String btNameToReturn, final String btMacToReturn) {

        LogUtils.write(TAG, "notifyPairSuccess");
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (pairingListener instanceof AudioJackPairingListenerWithDevice) {
                    ((AudioJackPairingListenerWithDevice) pairingListener).onPairSucceeded(createDevice(btNameToReturn, btMacToReturn));
                }
                else if (pairingListener instanceof AudioJackPairingListener) {
                    ((AudioJackPairingListener) pairingListener).onPairSucceeded();
                }
                pairingListener = null;
            }
        }, 100);
    }

    /**
     * Nulls the confirm condition first, so pairFromAudio skips its wait and later confirmPairing
     * calls only force a mismatch. With a channel it cancels any exchange, sends a closing message
     * with a 5 s wait, and closes the audio. It then posts onPairFailed; when no listener is set
     * it returns without clearing anything.
     */
    private void notifyPairFailed(AudioChannel audioChannel) {

        LogUtils.write(TAG, "notifyPairFailed");
        passkeyConfirmCondition = null;
        if (audioChannel != null) {
            // disconnect audio
            byte[] sendData = new byte[]{0x23, 0x33, 0x0};
            int ret = audioChannel.cancelAudioExchange();
            LogUtils.write(TAG, "notifyPairFailed::cancelExchange, ret: " + ret);
            ret = audioChannel.exchangeData(sendData, 5000);
            LogUtils.write(TAG, "notifyPairFailed::exchangeData, ret: " + ret);
            audioChannel.closeAudio();
            LogUtils.write(TAG, "notifyPairFailed::close ");
        }

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                if (pairingListener instanceof AudioJackPairingListenerWithDevice) {
                    LogUtils.write(TAG, "notifyPairConfirmation with AudioJackPairingListenerWithDevice");
                    ((AudioJackPairingListenerWithDevice) pairingListener).onPairFailed();
                }
                else if (pairingListener instanceof AudioJackPairingListener) {
                    LogUtils.write(TAG, "notifyPairConfirmation with AudioJackPairingListener");
                    ((AudioJackPairingListener) pairingListener).onPairFailed();
                }
                else {
                    LogUtils.write(TAG, "No pairingListener to call for onPairFailed");
                    return;
                }
                pairingListener = null;
            }
        }, 100);
    }

    /**
     * Posts the passkey text and the zero-padded Bluetooth passkey to the listener; the app
     * answers through confirmPairing. The listener is kept because pairing continues after this.
     */
    private void notifyPairConfirmation(String passkeyText,
                                        String paddedPasskey, final String btNameToReturn,
                                        final String btMacToReturn) {

        final String passkeyTextToReturn = passkeyText;
        final String paddedPasskeyToReturn = paddedPasskey;

        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            public void run() {
                LogUtils.write(TAG, "notifyPairConfirmation");

                if (pairingListener instanceof AudioJackPairingListenerWithDevice) {
                    ((AudioJackPairingListenerWithDevice) pairingListener).onPairConfirmation(passkeyTextToReturn,
                            paddedPasskeyToReturn, createDevice(btNameToReturn, btMacToReturn));
                }
                else if (pairingListener instanceof AudioJackPairingListener) {
                    ((AudioJackPairingListener) pairingListener).onPairConfirmation(passkeyTextToReturn, paddedPasskeyToReturn);
                }
            }
        }, 100);
    }

    /**
     * Always describes an RP450c reached over Bluetooth, with the MAC as the device id.
     */
    private Device createDevice(String deviceName,
                                                         String deviceId) {
        return new Device(
                DeviceType.RP450c,
                CommunicationType.Bluetooth,
                deviceName,
                deviceId);
    }

    @Override
    public DeviceType getType() {
        return DeviceType.RP450c;
    }

    /**
     * Returns the base result. When the base picked the USB HID channel, it also opens the device
     * with a ConnectionListener that sends a boot command once connected.
     */
    @Override
    public boolean initialize(Context context, DeviceConnectionListener deviceConnectionListener) {

        boolean ret = super.initialize(context, deviceConnectionListener);

        if (commChannel == CommunicationManagerBase.DeviceCommunicationChannel.USB_HID) {
            openDeviceInUsbHidMode(new ConnectionListener());
        }

        return ret;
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
    protected boolean supportsBluetoothInterface() {
        return true;
    }

    /**
     * Remote key injection is reported as unsupported only on the audio-jack channel.
     */
    @Override
    protected boolean supportsRKI() {
        return (commChannel != CommunicationManagerBase.DeviceCommunicationChannel.AUDIOJACK);
    }

    @Override
    protected boolean supportsNFC() {
        return true;
    }

    /**
     * Used only for the USB HID open. Disconnects and errors are posted as status through the base
     * handler, and a connect starts the boot sequence.
     */
    private class ConnectionListener implements DeviceConnectionListener {
        @Override
        public void onDisconnected() {
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, null);
        }

        @Override
        public void onConnected() {
            // Fixed command bytes; the exchange runs on a new thread with a 10 s timeout and its
            // result is not checked. The open task starts only after the exchange returns.
            List<Byte> bootCommand = ByteUtil.hexStringToBytes(
                    "F6000A8044DD5AA500FF0000001903");
            new Thread() {
                public void run() {
                    mCommManager.exchangeData(bootCommand, 10000);

                    LogUtils.write(TAG, "Sent boot command to force the reader to enter the user mode");
                    startOpenDeviceTask(null, true);
                }
            }.start();
        }

        @Override
        public void onError(String errorMessage) {
            postDeviceStatusOnUiThread(currentDeviceStatusHandler, false, errorMessage);
        }
    }

    public static DeviceManager getInstance() {
        if (instance == null)
            instance = new RP450cDeviceManager();
        return instance;
    }

    @Override
    public KeyPadControl getKeypadControl() {
        return getNotSupportedKeyPadControl();
    }

    @Override
    public DisplayControl getDisplayControl() {
        return getNotSupportedDisplayControl();
    }

    @Override
    public void confirmPairing(Boolean confirmed) {
        if (passkeyConfirmCondition != null) {
            passkeysMatch = confirmed;
            passkeyConfirmCondition.open();
        } else {
            passkeysMatch = false;
        }
    }

    @Override
    public void requestPairing(AudioJackPairingListener listener) {
        if (pairingListener == null) {
            pairingListener = listener;
            startPairing();
        }
    }

    @Override
    public void requestPairing(AudioJackPairingListenerWithDevice listener) {
        if (pairingListener == null) {
            pairingListener = listener;
            startPairing();
        }
    }

    /**
     * The confirm condition is created before the task starts so confirmPairing can reach it.
     * Without a context (initialize not yet called), pairing fails at once, and the posted
     * onPairFailed clears the listener.
     */
    private void startPairing() {
        if (context != null) {
            passkeyConfirmCondition = new ConditionVariable();
            new PairTask().executeTask();
        } else {
            LogUtils.write(TAG, "notifyPairFailed::request pairing failed");
            notifyPairFailed(null);
        }
    }
}
