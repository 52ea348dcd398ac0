package com.paypal.paypalretailsdk.location;

import android.location.Location;

/**
 * Provides interface to retrieve location
 */
public interface LocationSource {

    /**
     * Starts looking for location
     */
    void start();

    /**
     * Stops looking for location
     */
    void end();

    /**
     * Returns whether location provider is enabled or not
     *
     * @return True if location provider is enabled, False otherwise
     */
    boolean isLocationProviderEnabled();

    /**
     * Returns whether a location has been found
     *
     * @return True if current location is available, False otherwise
     */
    boolean isLocationFound();

    /**
     * Retrieves current location
     *
     * @return Current location
     */
    Location getCurrentLocation();
}
