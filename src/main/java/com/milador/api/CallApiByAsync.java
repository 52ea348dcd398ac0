/*
 * Runs one request through GetJsonUrl on the AsyncTask worker thread, using the url, text fields
 * and file parts given to the constructor. It then passes the response string to the
 * ApiCompleteCallback on the main thread.
 */
package com.milador.api;

import android.os.AsyncTask;

import java.io.File;
import java.util.HashMap;

/**
 * Call background task and get result in onComplete called.
 */
public class CallApiByAsync extends AsyncTask<String, String, String> {
    ApiCompleteCallback mOnTaskComplete;
    private HashMap<String, File> textFile;
    private HashMap<String, String> textMap;
    private String url = "";

    public CallApiByAsync(String url, HashMap<String, String> textMap, HashMap<String, File> textFile, ApiCompleteCallback mOnTaskComplete) {
        super();
        this.textMap = textMap;
        this.textFile = textFile;
        this.url = url;
        this.mOnTaskComplete = mOnTaskComplete;
    }

    @Override
    protected String doInBackground(String... arg0) {
        return new GetJsonUrl().getJSONResponseFromUrl(url, textMap, textFile);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);
        // Receives whatever doInBackground returned, including null or an empty string, so the
        // callback has to handle those itself.
        mOnTaskComplete.onComplete(result);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
