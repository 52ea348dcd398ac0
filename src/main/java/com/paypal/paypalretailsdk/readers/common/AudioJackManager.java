package com.paypal.paypalretailsdk.readers.common;

import android.content.Context;
import android.media.AudioManager;

import com.paypal.paypalretailsdk.RetailSDK;

/**
 * Watches the audio jack, where the swiper reader plugs in. A reader counts as plugged in when a
 * wired headset is reported on the SDK's context.
 */
public class AudioJackManager {

    private static AudioJackManager sInstance;

    private AudioJackManager() {
    }

    public static synchronized AudioJackManager getInstance() {
        if (sInstance == null) {
            sInstance = new AudioJackManager();
        }
        return sInstance;
    }

    /**
     * False before the SDK has a context.
     */
    public boolean doesRoamPluggedIn() {
        if (RetailSDK.sContext == null) {
            return false;
        }
        AudioManager audioManager = (AudioManager) RetailSDK.sContext.getSystemService(Context.AUDIO_SERVICE);
        return audioManager != null && audioManager.isWiredHeadsetOn();
    }
}
