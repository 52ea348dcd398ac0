package com.milador.callback;

import android.location.Location;

/**
 * Receives the location fixes that the host activity passes on to its fragments.
 */
public interface LocationUpdateListener {
    void onLocationUpdate(Location location);
}
