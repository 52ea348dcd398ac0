// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

/** Events of one data exchange with the reader. */
public interface CommunicationCallBack {
    void onError(int errorCode, String message);

    void onProgress(byte[] data);

    void onReceive(byte[] data);

    void onSendOK();

    void onTimeout();
}
