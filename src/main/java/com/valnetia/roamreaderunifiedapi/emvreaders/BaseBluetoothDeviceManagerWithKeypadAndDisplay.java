/*
 * Gives readers built on LandiReaderBase a working display and keypad. Each control is created on
 * first request, cached in the inherited mDisplayControl or mKeyPadControl field, and bound to
 * this manager as its reader. Every control method turns its arguments into a hex command string,
 * wraps the caller's ResponseCallback in a LandiReader.CallbackAdapter, and starts a new
 * CardReaderCommand on the bound reader with the shared mTimeout, letting shouldSetupConnection()
 * decide whether a connection is opened first. Where a method checks its arguments, a failed check
 * instead posts an error map with InvalidParameters to the callback on the UI thread and sends
 * nothing.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import android.text.TextUtils;

import com.valnetia.roamreaderunifiedapi.DisplayControl;
import com.valnetia.roamreaderunifiedapi.KeyPadControl;
import com.valnetia.roamreaderunifiedapi.callbacks.ResponseCallback;
import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.DisplayTextCharset;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.LanguageCode;
import com.valnetia.roamreaderunifiedapi.constants.Parameter;
import com.valnetia.roamreaderunifiedapi.constants.ResponseCode;
import com.valnetia.roamreaderunifiedapi.utils.HexUtils;

import java.util.EnumMap;

abstract class BaseBluetoothDeviceManagerWithKeypadAndDisplay extends LandiReaderBase {

    @Override
    public DisplayControl getDisplayControl() {
        // Built on the first call and kept, so every later call returns the same control bound to
        // this manager.
        if (mDisplayControl == null) {
            mDisplayControl = new BaseDisplayControl(this);
        }
        return mDisplayControl;
    }

    @Override
    public KeyPadControl getKeypadControl() {
        // Same build-once rule as the display control; the cached instance is shared by all
        // callers.
        if (mKeyPadControl == null) {
            mKeyPadControl = new BaseKeypadControl(this);
        }
        return mKeyPadControl;
    }

    /**
     * Keeps the reader given at construction, and all display commands go to that reader, which
     * getDisplayControl sets to the owning manager.
     */
    protected class BaseDisplayControl implements DisplayControl {
        private LandiReader reader;

        public BaseDisplayControl(LandiReader reader) {
            this.reader = reader;
        }

        @Override
        public void clearDisplay(ResponseCallback responseCallback) {
            LandiReader.CallbackAdapter adapter = new LandiReader.CallbackAdapter(responseCallback);
            // Clearing takes no arguments, so the whole frame is a fixed string.
            new CardReaderCommand(Command.DisplayControl, "FF04000000", mTimeout).startCommand(shouldSetupConnection(), reader, adapter);
        }

        @Override
        public void enableBackLight(boolean backLight, ResponseCallback responseCallback) {
            LandiReader.CallbackAdapter adapter = new LandiReader.CallbackAdapter(responseCallback);
            String command = "";

            // The on and off frames differ only in the fourth byte: 03 switches the backlight on
            // and 02 switches it off.
            if (backLight) {
                command = "FF04000300";
            } else {
                command = "FF04000200";
            }
            new CardReaderCommand(Command.DisplayControl, command, mTimeout).startCommand(shouldSetupConnection(), reader, adapter);
        }

        @Override
        public void writeText(Integer line, Integer col, DisplayTextCharset charset, String text, ResponseCallback responseCallback) {
            LandiReader.CallbackAdapter adapter = new LandiReader.CallbackAdapter(responseCallback);
            // Line and column are required because they are written into the frame. Without them
            // an error map goes to the callback and no command is started.
            if (line == null || col == null) {
                EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
                response.put(Parameter.Command, Command.DisplayControl);
                response.put(Parameter.ResponseCode, ResponseCode.Error);
                response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

                postResponseOnUiThread(responseCallback, response);
            } else {
                StringBuilder commandBuilder = new StringBuilder();
                commandBuilder.append("FF0500");

                // Charset is sent as one byte after the header: 00 for EMVL1 and 01 for EMVL2.
                if (charset == DisplayTextCharset.EMVL1) {
                    commandBuilder.append("00");
                } else if (charset == DisplayTextCharset.EMVL2) {
                    commandBuilder.append("01");
                }

                // The text must already be hex, two characters per byte, and must be non-null
                // because its length is read. The length byte counts column, line and text: a text
                // of "414243" gives 3 bytes, so 2 + 3 = 5 is written as "05". The two-digit field
                // holds the count only while the text is at most 253 bytes.
                int lineColLength = 1 + 1;
                int textLength = text.length()/2;
                int msgLength = lineColLength + textLength;
                commandBuilder.append(String.format("%02X",msgLength));
                commandBuilder.append(String.format("%02X%02X",col,line));
                commandBuilder.append(text);
                // A closing 00 byte follows the data and is not counted in the length, as in the
                // other frames built here.
                commandBuilder.append("00");

                new CardReaderCommand(Command.DisplayText, commandBuilder.toString(), mTimeout).startCommand(shouldSetupConnection(), reader, adapter);
            }
        }
    }

    /**
     * Keypad control bound to one reader. Its PIN methods also update the inherited PIN type and
     * the canCallCancelWait flag.
     */
    protected class BaseKeypadControl extends KeyPadControl {
        private final LandiReader reader;

        BaseKeypadControl(LandiReader reader) {
            this.reader = reader;
        }

        /**
         * Builds the zip-code prompt frame from the header, a hex length, the timeout in
         * milliseconds, the prompt text as hex, and a closing 00. Only CollectZipCode has a prompt
         * here; any other command falls to the default branch.
         */
        private String buildZipCodeCommand(Command command) {
            StringBuilder commandBuilder = new StringBuilder();

            commandBuilder.append("FF880300");

            String prompt;
            switch (command) {
                case CollectZipCode: {
                    prompt = HexUtils.stringToHex("ENTER_INFO_ZIPCODE");
                    break;
                }
                default: {
                    prompt = "Unknown";
                }
            }

            // The timeout is sent in milliseconds and padded to whole bytes. mTimeout 30 gives
            // 30000, or "7530"; mTimeout 1 gives 1000, or "3e8", which is padded to "03e8".
            int duration = mTimeout * 1000;
            String durationHex = Integer.toHexString(duration);
            if (durationHex.length() % 2 != 0) {
                durationHex = "0" + durationHex;
            }

            // Counts the bytes of duration plus prompt. With "7530" and a 36-character prompt hex,
            // this is 2 + 18 = 20, written as "14". Integer.toHexString adds no leading zero, so a
            // total below 16 takes a single digit.
            int totalDataLength = durationHex.length() / 2 + prompt.length() / 2;
            commandBuilder.append(Integer.toHexString(totalDataLength));
            commandBuilder.append(durationHex);
            commandBuilder.append(prompt);
            commandBuilder.append("00");

            return commandBuilder.toString();
        }

        @Override
        public void collectKeyedCardData(ResponseCallback responseCallback) {
            // Keyed entry takes no parameters, so a fixed frame is sent.
            new CardReaderCommand(Command.CollectKeyedCardData, "FF84010000", mTimeout).
                    startCommand(shouldSetupConnection(), reader, new LandiReader.CallbackAdapter(responseCallback));
        }

        @Override
        public void collectZipCode(ResponseCallback responseCallback) {
            new CardReaderCommand(Command.CollectZipCode, buildZipCodeCommand(Command.CollectZipCode), mTimeout).
                    startCommand(shouldSetupConnection(), reader, new LandiReader.CallbackAdapter(responseCallback));
        }

        @Override
        public void promptPinMasterSessionKeyWithEncryptedPAN(LanguageCode languageCode, String id, String keyId, String amount, Boolean systemSecured, Integer pinLength, ResponseCallback responseCallback) {
            // The payload is the language code hex, id, keyId, 18 zero bytes, amount, one byte for
            // systemSecured (01 or 00) and two bytes of pinLength; true and 4 end the string with
            // "010004". No argument is checked here, so languageCode, systemSecured and pinLength
            // must be non-null or the call throws before anything is sent.
            String commandString = String.format(
                    "%s%s%s000000000000000000000000000000000000%s%02X%04X",
                    languageCode.getISO689CodeInHex(),
                    id,
                    keyId,
                    amount,
                    systemSecured ? 1 : 0,
                    pinLength);
            // Prefixes the payload with its byte count as two hex digits and closes it with 00; a
            // 40-byte payload gives "28".
            String commandData = String.format("%02X%s00", commandString.length() / 2, commandString);
            LandiReader.CallbackAdapter adapter = new LandiReader.CallbackAdapter(responseCallback);
            // The PIN type is set before the command starts, while canCallCancelWait is set only
            // after startCommand returns.
            setPinType(PIN_TYPE.MASTER_SESSION_PIN);
            String pinCommand = "FF080009" + commandData;

            new CardReaderCommand(Command.KeyPadControl, pinCommand, mTimeout).
                    startCommand(shouldSetupConnection(), reader, adapter);
            canCallCancelWait = true;
        }

        @Override
        public void promptPinTDESBlockWithEncryptedPAN(LanguageCode languageCode, String id, String keyId, String amount, String dukpt, Boolean systemSecured, Integer pinLength, ResponseCallback responseCallback) {
            // Rejects a pinLength too large for the two-byte field and an empty id, keyId or
            // amount, posting an error map for KeyPadControl instead of sending. pinLength must
            // still be non-null to be compared.
            if (pinLength > 0xFFFF || TextUtils.isEmpty(id) || TextUtils.isEmpty(id) || TextUtils.isEmpty(keyId) || TextUtils.isEmpty(amount)) {
                EnumMap<Parameter, Object> response = new EnumMap<Parameter, Object>(Parameter.class);
                response.put(Parameter.Command, Command.KeyPadControl);
                response.put(Parameter.ResponseCode, ResponseCode.Error);
                response.put(Parameter.ErrorCode, ErrorCode.InvalidParameters);

                postResponseOnUiThread(responseCallback, response);
            } else {
                StringBuilder builder = new StringBuilder();
                builder.append("FF080008");

                String commandString;

                // With a DUKPT value, its byte count goes in one byte followed by the value
                // itself, so "AABBCC" adds "03AABBCC".
                if (!TextUtils.isEmpty(dukpt)) {
                    commandString = String.format(
                            "%s%s%s000000000000000000000000000000000000%s%02X%04X%02X%s",
                            languageCode.getISO689CodeInHex(),
                            id,
                            keyId,
                            amount,
                            systemSecured ? 1 : 0,
                            pinLength,
                            dukpt.length()/2,
                            dukpt);
                } else {
                    // Without a DUKPT value, "0000" takes the place of the length and the value.
                    commandString = String.format(
                            "%s%s%s000000000000000000000000000000000000%s%02X%04X0000",
                            languageCode.getISO689CodeInHex(),
                            id,
                            keyId,
                            amount,
                            systemSecured ? 1 : 0,
                            pinLength);
                }

                String commandData = String.format("%02X%s00", commandString.length() / 2, commandString);

                builder.append(commandData);

                LandiReader.CallbackAdapter adapter = new LandiReader.CallbackAdapter(responseCallback);
                // Here both the PIN type and canCallCancelWait are set before the command starts.
                setPinType(PIN_TYPE.TDES_BLOCK_PIN);
                canCallCancelWait = true;
                new CardReaderCommand(Command.KeyPadControl, builder.toString(), mTimeout).
                        startCommand(shouldSetupConnection(), reader, adapter);
            }
        }
    }
}
