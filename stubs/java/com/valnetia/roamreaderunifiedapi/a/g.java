// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.a;

import com.valnetia.roamreaderunifiedapi.constants.ProgressMessage;

/** A progress handler registered on a DeviceManager; it hears every progress message the manager posts. */
public interface g {
    void onProgress(ProgressMessage message, String detail);
}
