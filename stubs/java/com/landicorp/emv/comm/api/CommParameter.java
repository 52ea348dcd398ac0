// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

import com.landicorp.bluetooth.comm.api.BluetoothCommParam;

/** Link settings handed to openDevice. */
public class CommParameter {

    public enum CommParamType { TYPE_BLUETOOTH }

    private final Object param;
    private final CommParamType type;

    public CommParameter(BluetoothCommParam param, CommParamType type) {
        this.param = param;
        this.type = type;
    }
}
