// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

/** Events of a firmware download; error codes are negative. */
public interface CommunicationListener {
    void onDownloadComplete();

    void onDownloadError(int errorCode);

    void onDownloadProgress(int totalLength, int downloadedLength);
}
