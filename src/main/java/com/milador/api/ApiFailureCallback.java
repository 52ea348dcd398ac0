package com.milador.api;

/**
 * Interface used to notify the caller that the failure API in AsyncTask is
 * completed.
 */

public interface ApiFailureCallback {

    /**
     * responseMessage may be null. CallApiByAsyncWithFailure always passes null.
     */
    void onFailure(String responseMessage);
}
