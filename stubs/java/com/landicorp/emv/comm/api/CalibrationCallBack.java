// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

/** Events of an audio-jack calibration; result 0 is success. */
public interface CalibrationCallBack {
    void onComplete(int resultCode, CommParameter parameter);

    void onInformation(String info);

    void onProgress(double progress);
}
