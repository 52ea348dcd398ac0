// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.bluetooth.comm.api;

/** Bluetooth link settings; the value selects the link profile. */
public class BluetoothCommParam {
    private final short value;

    public BluetoothCommParam(short value) {
        this.value = value;
    }
}
