// Stand-in for the card-reader vendor library (Landi communication API) and its reader device: only the members the project calls.
package com.landicorp.emv.comm.api;

import android.content.Context;

/** The audio-jack link; no reader is ever plugged in. */
public class AudioJackManager extends CommunicationManagerBase {

    private static AudioJackManager instance;

    public static synchronized AudioJackManager getInstance(Context context) {
        if (instance == null) {
            instance = new AudioJackManager();
        }
        return instance;
    }

    @Override
    public DeviceCommunicationChannel getDeviceCommunicationChannel() {
        return DeviceCommunicationChannel.AUDIOJACK;
    }

    public void closeAudioResource() {
    }
}
