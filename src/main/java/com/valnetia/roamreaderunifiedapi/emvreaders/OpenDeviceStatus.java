/*
 * Lists the outcomes of opening the reader device, each paired with an integer code. fromCode
 * finds a constant by scanning all values, for example 3 gives OPEN_DEVICE_SHAKE_FAILED. A code
 * with no matching constant, such as 5, gives UNKNOWN.
 */
package com.valnetia.roamreaderunifiedapi.emvreaders;

enum OpenDeviceStatus {
    OPEN_DEVICE_SUCCESS(0),
    OPEN_DEVICE_AUDIO_TRACK_FAILED(1),
    OPEN_DEVICE_AUDIO_RECORDFAILED(2),
    OPEN_DEVICE_SHAKE_FAILED(3),
    OPEN_DEVICE_FAILED(-1),
    OPEN_DEVICE_FAILED_2(-2),
    OPEN_DEVICE_FAILED_3(-3),
    UNKNOWN(99);

    private final int code;

    OpenDeviceStatus(int code) {
        this.code = code;
    }

    static OpenDeviceStatus fromCode(int code) {
        for (OpenDeviceStatus current : OpenDeviceStatus.values()) {
            if (code == current.getCode()) {
                return current;
            }
        }

        return UNKNOWN;
    }

    public int getCode() {
        return code;
    }
}
