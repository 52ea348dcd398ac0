/*
 * Callback that reports either a resolved Address or a failure with no detail.
 */
package com.milador.activity;

import android.location.Address;

public interface AddressCallback {
    void onSuccess(Address address);

    void onFailure();
}
