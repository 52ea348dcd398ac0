/*
 * Converts the reader's progress code strings into `ProgressMessage` values and logs each
 * conversion. The codes are compared without regard to case, so "C00A" and "c00a" both give
 * `ICCErrorSwipeCard`. Several codes share a message. For example, "c009" and "c0ff" both give
 * `PleaseRemoveCard`, and "c0e0" and "c0ed" both give `TransactionVoid`.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;
import com.valnetia.roamreaderunifiedapi.utils.LogUtils;

abstract class ProgressMessageParser {
    /**
     * `progressMessage` must not be null, because `equalsIgnoreCase` is called on it directly.
     * Each listed code appears in only one branch, so the order of the branches does not change
     * the result.
     */
    protected ProgressMessage parseProgressMessage(String progressMessage){
        // Any code not listed here, such as "c019" or an empty string, keeps this default and
        // returns `Unknown`.
        ProgressMessage message= ProgressMessage.Unknown;
        if(progressMessage.equalsIgnoreCase("c000")){
            message= ProgressMessage.CardInserted;
        }else if(progressMessage.equalsIgnoreCase("c001")){
            message= ProgressMessage.ApplicationSelectionStarted;
        }else if(progressMessage.equalsIgnoreCase("c002")) {
            message = ProgressMessage.ApplicationSelectionCompleted;
        }else if(progressMessage.equalsIgnoreCase("c003")) {
            message = ProgressMessage.FirstPinEntryPrompt;
        }else if(progressMessage.equalsIgnoreCase("c004")) {
            message = ProgressMessage.RetrytPinEntryPrompt;
        }else if(progressMessage.equalsIgnoreCase("c005")) {
            message = ProgressMessage.LasttPinEntryPrompt;
        }else if(progressMessage.equalsIgnoreCase("c006")) {
            message = ProgressMessage.PinEntryInProgress;
        }else if(progressMessage.equalsIgnoreCase("c007")) {
            message = ProgressMessage.PinEntrySuccessful;
        }else if(progressMessage.equalsIgnoreCase("c008")) {
            message = ProgressMessage.PinEntryFailed;
        }else if(progressMessage.equalsIgnoreCase("c009")) {
            message = ProgressMessage.PleaseRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c00a")) {
            message = ProgressMessage.ICCErrorSwipeCard;
        }else if(progressMessage.equalsIgnoreCase("c00b")) {
            message = ProgressMessage.SwipeErrorReswipeMagStripe;
        }else if(progressMessage.equalsIgnoreCase("c00c")) {
            message = ProgressMessage.PleaseInsertCard;
        }else if(progressMessage.equalsIgnoreCase("c00d")) {
            message = ProgressMessage.ContactlessTransactionRevertedToContact;
        }else if(progressMessage.equalsIgnoreCase("c00e")) {
            message = ProgressMessage.MultipleContactlessCardsDetected;
        }else if(progressMessage.equalsIgnoreCase("c00f")) {
            message = ProgressMessage.CardHolderPressedCancelKey;
        }else if(progressMessage.equalsIgnoreCase("c010")) {
            message = ProgressMessage.ErrorReadingContactlessCard;
        }else if(progressMessage.equalsIgnoreCase("c011")) {
            message = ProgressMessage.ContactlessCardStillInField;
        }else if(progressMessage.equalsIgnoreCase("c012")) {
            message = ProgressMessage.FirstEnterNewPINPrompt;
        }else if(progressMessage.equalsIgnoreCase("c013")) {
            message = ProgressMessage.ValidateNewPINPrompt;
        }else if(progressMessage.equalsIgnoreCase("c014")) {
            message = ProgressMessage.RetryEnterNewPINPrompt;
        }else if(progressMessage.equalsIgnoreCase("c015")) {
            message = ProgressMessage.PINChangeFailed;
        }else if(progressMessage.equalsIgnoreCase("c016")) {
            message = ProgressMessage.PINChangeEnded;
        }else if(progressMessage.equalsIgnoreCase("c017")) {
            message = ProgressMessage.ContactlessInterfaceFailedTryContact;
        }else if(progressMessage.equalsIgnoreCase("c01a")) {
            message = ProgressMessage.PleaseSeePhone;
        }else if(progressMessage.equalsIgnoreCase("c01b")) {
            message = ProgressMessage.PresentCardAgain;
        }else if(progressMessage.equalsIgnoreCase("c018") || progressMessage.equalsIgnoreCase("c0fb")) {
            message = ProgressMessage.CardRemoved;
        }else if(progressMessage.equalsIgnoreCase("c0fc")) {
            message = ProgressMessage.CardBlocked;
        }else if(progressMessage.equalsIgnoreCase("c0fd")) {
            message = ProgressMessage.NotAuthorized;
        }else if(progressMessage.equalsIgnoreCase("c0fe")) {
            message = ProgressMessage.CompleteCardRemove;
        }else if(progressMessage.equalsIgnoreCase("c0ff")) {
            message = ProgressMessage.PleaseRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0fa")) {
            message = ProgressMessage.InsertOrSwipeCard;
        }
        else if(progressMessage.equalsIgnoreCase("c0e0")) {
            message = ProgressMessage.TransactionVoid;
        }else if(progressMessage.equalsIgnoreCase("c0e1")) {
            message = ProgressMessage.CardReadOkRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0f8")) {
            message = ProgressMessage.ProcessingTransaction;
        }else if(progressMessage.equalsIgnoreCase("c0e2")) {
            message = ProgressMessage.CardHolderBypassedPIN;
        }else if(progressMessage.equalsIgnoreCase("c0e3") || progressMessage.equalsIgnoreCase("c0e6")) {
            message = ProgressMessage.NotAccepted;
        }else if(progressMessage.equalsIgnoreCase("c0e4")) {
            message = ProgressMessage.ProcessingDoNotRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0e5")) {
            message = ProgressMessage.Authorizing;
        }else if(progressMessage.equalsIgnoreCase("c0e7") || progressMessage.equalsIgnoreCase("c0ea")) {
            message = ProgressMessage.NotAcceptedRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0e8")) {
            message = ProgressMessage.CardError;
        }else if(progressMessage.equalsIgnoreCase("c0e9")) {
            message = ProgressMessage.CardErrorRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0eb")) {
            message = ProgressMessage.Cancelled;
        }else if(progressMessage.equalsIgnoreCase("c0ec")) {
            message = ProgressMessage.CancelledRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0ed")) {
            message = ProgressMessage.TransactionVoid;
        }else if(progressMessage.equalsIgnoreCase("c0ee")) {
            message = ProgressMessage.TransactionVoidRemoveCard;
        }else if(progressMessage.equalsIgnoreCase("c0ef")) {
            message = ProgressMessage.UnknownAID;
        }

        // Logs every conversion, including unmatched codes, so an `Unknown` result can be traced
        // back to its raw code.
        LogUtils.write("getEnum", "getEnum::message::" + progressMessage + "::returnMessage::" + message.toString());

        return message;
    }
}
