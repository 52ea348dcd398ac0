/*
 * Wraps one reader command, namely its hex text, the Command it is reported under and a timeout,
 * and translates the Landi communication callbacks into CommandCallback events. startCommand
 * checks the hex and the connection, can open the device first, and then hands off to sendCommand.
 * sendCommand parses the hex, reports that it is sending, stores the callback and calls
 * exchangeData with this object as the listener. Replies then arrive through onReceive, onError,
 * onProgress or onTimeout, and each of these reads the stored callback field, so that field must
 * be set before the exchange begins.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.landicorp.emv.comm.api.CommunicationManagerBase;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

import java.util.List;

class CardReaderCommand extends ProgressMessageParser implements com.landicorp.emv.comm.api.CommunicationCallBack {

    private static final String LOG_TAG = "g";

    private final Command command;
    private final String commandHex;
    private final int timeoutMs;
    /**
     * Assigned only in sendCommand, just before exchangeData; the listener methods below rely on
     * it being set by then.
     */
    protected CommandCallback callback;

    CardReaderCommand(Command cmd, String commandHex, int timeoutSeconds) {
        this.command = cmd;
        this.commandHex = commandHex;
        // Converts seconds to milliseconds, for example 30 to 30000.
        this.timeoutMs = timeoutSeconds * 1000;
    }

    @Override
    public void onError(int errorCode, String errorMessage) {
        LogUtils.write(LOG_TAG, "onError::msgInt::" + errorCode + "::msg::" + errorMessage);

        // Mapped first and then replaced below for codes that mean a lost reader.
        ErrorCode errorEnum = ErrorCode.getEnum(errorCode);
        // error 12 is ignored
        if (12 == errorCode) {
            return;
        }

        // communication errors that mean the reader is gone
        if (20 == errorCode
                || 17 == errorCode
                || 16 == errorCode
                || 15 == errorCode
                || 14 == errorCode
                || (-10 == errorCode && errorMessage.equals("usb device unpluged"))) {
            errorEnum = ErrorCode.CardReaderNotConnected;
        }

        // Library errors carry no response data, so null is passed.
        this.callback.onCommandError(getCommand(), errorEnum, errorMessage, null);
    }

    @Override
    public void onProgress(byte[] data) {
        String message = ByteUtil.bytesToHex(data);
        LogUtils.write(LOG_TAG, "onProgress: " + message);
        // The inherited parseProgressMessage maps the hex to a ProgressMessage; the raw hex is
        // passed along as well.
        callback.onCommandProgress(command, parseProgressMessage(message), message);
    }

    @Override
    public void onReceive(byte[] data) {
        LogUtils.write(LOG_TAG, "onReceive::data::" + ByteUtil.bytesToHex(data));

        try {
            // Splits off the trailing two-byte status word and throws for fewer than two bytes,
            // which the catch below turns into InvalidCommandResponse.
            ReaderResponse response = new ReaderResponse(data);
            ErrorCode errorCode = response.getErrorCode();
            // These three status-word errors are delivered as responses with their data instead of
            // as errors.
            if (response.isSuccess() || errorCode == ErrorCode.CardNotYetValid || errorCode == ErrorCode.RSAKeyNotFound || errorCode == ErrorCode.CardExpired) {
                callback.onCommandResponse(getCommand(), response.getData());
            } else {
                // For example, status bytes 0x6A 0x82 give "Error Message: 6A82", and any data
                // bytes are passed along too.
                callback.onCommandError(getCommand(), response.getErrorCode(), "Error Message: " + response.getStatusWord(), response.getData());
            }
        } catch (Exception e) {
            LogUtils.write(LOG_TAG, e);
            callback.onCommandError(getCommand(), ErrorCode.InvalidCommandResponse, "received empty response", null);
        }
    }

    @Override
    public void onSendOK() {
        LogUtils.write(LOG_TAG, "Send OK");
    }

    @Override
    public void onTimeout() {
        LogUtils.write(LOG_TAG, "onTimeout");
        callback.onCommandTimeout(this.getCommand(), "Timeout exceeded");
    }

    public Command getCommand() {
        return command;
    }

    public String getCommandHex() {
        return commandHex;
    }

    /**
     * The command parameter is the hex text and hides the field of the same name.
     */
    private void sendCommand(String command, CommunicationManagerBase commManager, CommandCallback callback) {
        if (commManager == null) {
            callback.onCommandError(getCommand(), ErrorCode.CardReaderNotConnected, "", null);
            return;
        }

        // Only spaces are removed, so "FF 88 09" parses; tabs or other separators make parsing
        // fail.
        List<Byte> list = ByteUtil.hexStringToBytes(command.replaceAll(" ", ""));

        // A null list means odd-length or non-hex text; an empty list means there was nothing to
        // send.
        if (list == null || list.size() <= 0) {
            callback.onCommandError(getCommand(), ErrorCode.InvalidParameters, "", null);
            return;
        }

        callback.onCommandSending(getCommand(), command);
        this.callback = callback;

        LogUtils.write(LOG_TAG, "sendCmd::timeout" + timeoutMs);

        // A return of -2 means the reader is not connected, 0 means the request was accepted and
        // the result will come through the callbacks, and any other value is reported as busy.
        int retCode = commManager.exchangeData(list, timeoutMs, this);

        switch (retCode) {
            case -2:
                callback.onCommandError(getCommand(), ErrorCode.CardReaderNotConnected, "", null);
                break;
            case 0:
                // this will be handled in callbacks
                break;
            default:
                this.callback.onCommandProgress(this.command, ProgressMessage.DeviceBusy, null);
                callback.onCommandError(getCommand(), ErrorCode.CardReaderBusy, "", null);
                break;
        }
    }

    /**
     * With openDevice set, the send waits for the device-open result, and any status other than
     * success is reported as not connected. Without it, the send happens right away.
     */
    void startCommand(boolean openDevice, LandiReader reader, final CommandCallback callback) {
        if (commandHex == null) {
            callback.onCommandError(getCommand(), ErrorCode.InvalidParameters, "", null);
            return;
        }

        // Reads the reader's communication manager field directly; a null reader falls through to
        // the not-connected error.
        final CommunicationManagerBase commManager = reader == null ? null : reader.mCommManager;

        if (commManager == null || !commManager.isConnected()) {
            callback.onCommandError(getCommand(), ErrorCode.CardReaderNotConnected, "", null);
            return;
        }

        if (openDevice) {
            LogUtils.write(LOG_TAG, "openDevice::" + openDevice);
            reader.startOpenDeviceTask(new LandiReader.OpenDeviceCallback() {
                @Override
                public void onDeviceStatus(OpenDeviceStatus status) {
                    switch (status) {
                        case OPEN_DEVICE_SUCCESS:
                            sendCommand(commandHex, commManager, callback);
                            break;
                        default:
                            callback.onCommandError(getCommand(), ErrorCode.CardReaderNotConnected, "", null);
                            break;
                    }
                }
            });
        } else {
            sendCommand(commandHex, commManager, callback);
        }
    }

    /**
     * Equality depends only on the Command, so two instances with different hex and the same
     * Command are equal; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (obj == null) {
            return false;
        }

        if (getClass() != obj.getClass()) {
            return false;
        }

        CardReaderCommand other = (CardReaderCommand) obj;
        // Compares the Command values by reference.
        if (getCommand() != other.getCommand()) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        return getCommand() == null ? 0 : getCommand().hashCode();
    }

    @Override
    public String toString() {
        return command.toString();
    }
}
