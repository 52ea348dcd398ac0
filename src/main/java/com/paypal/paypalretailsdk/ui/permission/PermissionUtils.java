/*
 * Helpers for runtime permission checks, which apply only from Android 6.0 (API 23) onward.
 */
package com.paypal.paypalretailsdk.ui.permission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;

public class PermissionUtils {
    public static boolean isMarshmallowOrLater(){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * Below API 23 this always returns false, since permissions are granted at install. From API
     * 23 it returns true unless the permission is PERMISSION_GRANTED.
     */
    public static boolean isPermissionMissing(Context context, String permission ){
        return isMarshmallowOrLater() && ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED;
    }
}
