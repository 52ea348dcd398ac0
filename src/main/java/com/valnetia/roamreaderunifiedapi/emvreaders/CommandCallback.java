package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.Command;
import com.valnetia.roamreaderunifiedapi.constants.ErrorCode;
import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/**
 * Receives the outcome of one reader command: the command is reported as sending, then progress
 * messages may follow, and it ends with a response, an error or a timeout.
 */
interface CommandCallback {

    void onCommandSending(Command command, String message);

    void onCommandProgress(Command command, ProgressMessage progressMessage, String message);

    void onCommandResponse(Command command, byte[] response);

    void onCommandError(Command command, ErrorCode errorCode, String message, byte[] response);

    void onCommandTimeout(Command command, String message);
}
