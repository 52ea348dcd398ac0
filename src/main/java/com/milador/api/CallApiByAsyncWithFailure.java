/*
 * Sends the same kind of request as CallApiByAsync through GetJsonUrl on a worker thread, but
 * splits the outcome on the main thread. A non-empty response goes to the ApiCompleteCallback, and
 * a null or empty one goes to the ApiFailureCallback.
 */
package com.milador.api;

import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;

/**
 * Call background task and get result in onComplete or onFailure called.
 */
public class CallApiByAsyncWithFailure extends AsyncTask<String, String, String> {
    private HashMap<String, String> textMap;
    private HashMap<String, File> textFile;
    private String url = "";
    private ApiCompleteCallback mOnTaskComplete;
    private ApiFailureCallback onTaskFailure;

    public CallApiByAsyncWithFailure(String url, HashMap<String, String> textMap, HashMap<String, File> textFile, ApiCompleteCallback mOnTaskComplete, ApiFailureCallback apiFailureCallback) {
        super();
        this.textMap = textMap;
        this.textFile = textFile;
        this.url = url;
        this.mOnTaskComplete = mOnTaskComplete;
        this.onTaskFailure = apiFailureCallback;
    }

    @Override
    protected String doInBackground(String... arg0) {
        GetJsonUrl GetJsonUrl = new GetJsonUrl();
        String response = null;
        // An exception from the request is printed and leaves response null, which onPostExecute
        // then routes to onFailure.
        try {
            response = GetJsonUrl.getJSONResponseFromUrl(url, textMap,
                    textFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        if (result != null && !result.equals("")) {
            // An exception thrown by the success callback is caught and printed here, so it
            // neither ends the task nor reaches onFailure.
            try {
                mOnTaskComplete.onComplete(result);
            } catch (Exception e) {
                e.printStackTrace();

            }
        } else {
            // An empty string fails the same way as null, and onFailure always receives null, so
            // no message reaches the caller.
            onTaskFailure.onFailure(null);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
