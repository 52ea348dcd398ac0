// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi;

/** Marks a manager for a card reader. */
public interface ReaderDeviceManager extends DeviceManager {
}
