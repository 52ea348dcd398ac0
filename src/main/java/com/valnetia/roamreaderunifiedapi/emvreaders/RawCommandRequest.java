/*
 * Sends a hex command supplied by the caller, under Command.RawCommand, through a
 * CardReaderCommand and relays each callback event to the caller unchanged, with one exception.
 * For the two hex strings in isSpecialCommand, a CardReaderGeneralError whose data parses as JSON
 * is delivered as a normal response. send stores the caller's callback in a field, and the
 * wrapping callback reads it from there.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RawCommandRequest {

    private final CardReaderCommand commandReader;

    protected CommandCallback callback;

    RawCommandRequest(String rawCommand, int timeoutSeconds) {
        this.commandReader = new CardReaderCommand(Command.RawCommand, rawCommand, timeoutSeconds);
    }

    private boolean isSpecialCommand() {
        // The match is exact apart from case, so a spaced form such as "FF 88 09 07 00" is not
        // treated as special, even though sendCommand strips spaces before sending.
        return commandReader.getCommandHex().equalsIgnoreCase("FF88090700")
                || commandReader.getCommandHex().equalsIgnoreCase("FF88090600");
    }

    /**
     * All three conditions must hold: a special command, a general error and JSON data.
     */
    private boolean isSpecialError(ErrorCode errorCode, byte[] data) {
        return isSpecialCommand()
                && ErrorCode.CardReaderGeneralError == errorCode
                && isJsonResponse(data);
    }

    void send(boolean openDevice, LandiReader reader, final CommandCallback callback) {
        // Set before startCommand because the wrapper below reads this field and not the
        // parameter.
        this.callback = callback;
        commandReader.startCommand(openDevice, reader, new CommandCallback() {
            @Override
            public void onCommandResponse(Command command, byte[] response) {
                RawCommandRequest.this.callback.onCommandResponse(command, response);
            }

            @Override
            public void onCommandTimeout(Command command, String message) {
                RawCommandRequest.this.callback.onCommandTimeout(command, message);
            }

            @Override
            public void onCommandError(Command command, ErrorCode errorCode, String message, byte[] response) {
                // An error that passes isSpecialError is turned into a response and its data bytes
                // are passed through.
                if (isSpecialError(errorCode, response)) {
                    RawCommandRequest.this.callback.onCommandResponse(command, response);
                } else {
                    RawCommandRequest.this.callback.onCommandError(command, errorCode, message, response);
                }
            }

            @Override
            public void onCommandProgress(Command command, ProgressMessage progressMessage, String message) {
                RawCommandRequest.this.callback.onCommandProgress(command, progressMessage, message);
            }

            @Override
            public void onCommandSending(Command command, String message) {
                RawCommandRequest.this.callback.onCommandSending(command, message);
            }
        });
    }

    /**
     * Decodes with the default charset and accepts either a JSON object or a JSON array; for
     * example "[1,2]" fails as an object and then passes as an array. Null or empty data gives
     * false.
     */
    public boolean isJsonResponse(byte[] response) {
        if (response != null && response.length > 0) {
            String responseStr = new String(response);
            try {
                new JSONObject(responseStr);
                return true;
            } catch (JSONException e) {
                // not an object, try an array
            }
            try {
                new JSONArray(responseStr);
                return true;
            } catch (JSONException e) {
                return false;
            }
        }
        return false;
    }
}
