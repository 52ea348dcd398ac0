// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.constants;

public enum ProgressMessage {
    ApplicationSelectionCompleted, ApplicationSelectionStarted, Authorizing, Cancelled, CancelledRemoveCard, CardBlocked,
    CardError, CardErrorRemoveCard, CardHolderBypassedPIN, CardHolderPressedCancelKey, CardInserted,
    CardReadOkRemoveCard, CardRemoved, CommandSent, CompleteCardRemove, ContactlessCardStillInField,
    ContactlessInterfaceFailedTryContact, ContactlessTransactionRevertedToContact, DeviceBusy,
    ErrorReadingContactlessCard, FirstEnterNewPINPrompt, FirstPinEntryPrompt, ICCErrorSwipeCard, InsertOrSwipeCard,
    LasttPinEntryPrompt, MultipleContactlessCardsDetected, NotAccepted, NotAcceptedRemoveCard, NotAuthorized,
    PINChangeEnded, PINChangeFailed, PinEntryFailed, PinEntryInProgress, PinEntrySuccessful, PleaseInsertCard,
    PleaseRemoveCard, PleaseSeePhone, PresentCardAgain, ProcessingDoNotRemoveCard, ProcessingTransaction,
    RetryEnterNewPINPrompt, RetrytPinEntryPrompt, SwipeDetected, SwipeErrorReswipeMagStripe, TapDetected,
    TransactionVoid, TransactionVoidRemoveCard, Unknown, UnknownAID, UpdatingFirmware, ValidateNewPINPrompt,
    WaitingforCardSwipe
}
