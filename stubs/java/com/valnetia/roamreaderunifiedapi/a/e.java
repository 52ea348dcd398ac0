// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.a;

import com.valnetia.roamreaderunifiedapi.callbacks.DeviceConnectionListener;

/** The obfuscated name of DeviceConnectionListener. */
public interface e extends DeviceConnectionListener {
}
