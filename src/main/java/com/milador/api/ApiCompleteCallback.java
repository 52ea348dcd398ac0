package com.milador.api;

/**
 * Interface used to notify the caller that the API in AsyncTask is completed.
 */

public interface ApiCompleteCallback {

    /**
     * Called from onPostExecute, so it runs on the main thread.
     */
    void onComplete(String responseMessage);
}
