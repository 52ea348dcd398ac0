/*
 * allGranted is true only for a non-empty array whose every entry is PERMISSION_GRANTED; an empty
 * array, which Android returns for a cancelled request, gives false.
 */
package com.milador.util;

import android.content.pm.PackageManager;

public abstract class PermissionResults {

    public static boolean allGranted(int[] grantResults){
        if(grantResults.length<1){
            return false;
        }
        for(int val : grantResults){
            if(val != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }
}
