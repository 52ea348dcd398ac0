// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

import com.valnetia.roamreaderunifiedapi.constants.DeviceType;
import com.valnetia.roamreaderunifiedapi.emvreaders.MOBY3000DeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.MOBY8500DeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP350XDeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP450cDeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP45BTDeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP45USBDeviceManager;
import com.valnetia.roamreaderunifiedapi.emvreaders.RP750XDeviceManager;

/** Entry point: the manager for each reader type. Results and progress are delivered on the UI thread. */
public final class RoamReaderUnifiedAPI {

    private RoamReaderUnifiedAPI() {
    }

    public static DeviceManager getDeviceManager(DeviceType type) {
        switch (type) {
            case RP350x:
                return RP350XDeviceManager.getInstance();
            case RP450c:
                return RP450cDeviceManager.getInstance();
            case RP45BT:
                return RP45BTDeviceManager.getInstance();
            case RP45USB:
                return RP45USBDeviceManager.getInstance();
            case RP750x:
                return RP750XDeviceManager.getInstance();
            case MOBY3000:
                return MOBY3000DeviceManager.getInstance();
            case MOBY8500:
                return MOBY8500DeviceManager.getInstance();
            default:
                return null;
        }
    }

    public static boolean postResponseOnUIThread() {
        return true;
    }
}
