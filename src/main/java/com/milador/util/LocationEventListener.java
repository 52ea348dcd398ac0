package com.milador.util;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;

/**
 * This is interface which give callback of methods
 */
public interface LocationEventListener {
    /**
     * Implementations are registered with BaseActivity through setLocationEventListner.
     */
    void onLocationChanged(Location location);

    void onConnected(Bundle bundle);

    void onConnectionSuspended(int i);

    void onConnectionFailed(ConnectionResult connectionResult);
}
