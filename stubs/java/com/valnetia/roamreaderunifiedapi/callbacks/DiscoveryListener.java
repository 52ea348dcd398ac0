// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.callbacks;

import com.valnetia.roamreaderunifiedapi.data.Device;

public interface DiscoveryListener {
    void onDeviceDiscovered(Device device);

    void onDiscoveryComplete();
}
