// Stand-in for the card-reader vendor library (RoamReaderUnifiedAPI): only the members the project calls.
package com.valnetia.roamreaderunifiedapi.utils;

import android.util.Log;

/** Reader debug log; written only when the system property roamreaderunifiedapi.log is "true". */
public final class LogUtils {

    private static final boolean ENABLED = Boolean.getBoolean("roamreaderunifiedapi.log");

    private LogUtils() {
    }

    public static boolean isEnabled() {
        return ENABLED;
    }

    public static void write(String tag, String message) {
        if (ENABLED) {
            Log.d(tag, message);
        }
    }

    public static void write(String tag, Throwable error) {
        if (ENABLED) {
            Log.d(tag, String.valueOf(error), error);
        }
    }
}
