// Stand-in for Google Play services (location): receives the fixes FusedLocationProviderClient hands on.
package com.google.android.gms.location;

public class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
