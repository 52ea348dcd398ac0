package com.milador.callback;

import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.location.FusedLocationProviderClient;

/**
 * The calls that pass between the main screen and its home and on-trip fragments: the driver
 * status switch, the customer name and image in the header, SOS, location and screen changes.
 */
public interface DriverHomeView {
    void changeDriverStatus(String status);

    void disableDriverStatusInteraction();

    void enableDriverStatusInteraction();

    void setDriverStatusView();

    Location getCurrentLocation();

    FusedLocationProviderClient getGoogleApiClientInstance();

    void startLocationProcess();

    void startLocationUpdates();

    void stopLocationUpdates();

    TextView getCustomerNameView();

    void performCustomerNameAction();

    void setCustomerImage(String imageUrl);

    void setCustomerNameAccessibility(boolean accessibility);

    void setCustomerNameText(String customerName);

    void setCustomerNameVisibility(int visibility);

    void manageSosVisibility(int visibility);

    void performSosAction();

    void setHomeHeaderView();

    void setOnTripHeaderView();

    void showOnTripView(Intent intent);

    void showRequest(View view);
}
