/*
 * Turns a coordinate pair into a postal Address on a background thread and hands the outcome to an
 * AddressCallback on the UI thread. The constructor stores the inputs, and doInBackground performs
 * the lookup and returns the first match or null. onPostExecute then calls onSuccess for a
 * non-null result and onFailure for null.
 */
package com.milador.activity;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GetAddressByLocation extends AsyncTask<String, Void, Address> {
    private Context context;
    private Geocoder geocoder;
    private List<Address> addresses;
    private AddressCallback listener;
    double x;
    double y;

    public GetAddressByLocation(Context context, double x, double y, AddressCallback listener) {
        this.x = x;
        this.y = y;
        this.listener = listener;
        this.context = context;
    }

    @Override
    protected void onPreExecute() {
    }

    @Override
    protected Address doInBackground(String... params) {
        try {

            geocoder = new Geocoder(context, Locale.ENGLISH);
            // x goes in as the latitude argument and y as the longitude; asking for at most one
            // result keeps the list to a single entry.
            addresses = geocoder.getFromLocation(x, y, 1);
            if (addresses != null && addresses.size() > 0) {
                return addresses.get(0);
            }

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on a null or empty result list and after any caught exception, which
        // onPostExecute reports as a failure.
        return null;
    }

    @Override
    protected void onProgressUpdate(Void... values) {
    }

    @Override
    protected void onPostExecute(Address address) {
        if (address != null) {
            Log.e("FetchLocation", "SUCCESS");
            listener.onSuccess(address);
        } else {
            Log.e("FetchLocation", "FAILURE");
            listener.onFailure();
        }
    }
}
