package com.paypal.paypalretailsdk;

/**
 * Settings the SDK's JS layer hands to the native screens. Screens use the light overlay theme
 * only when switchToLightTheme is on; it starts off.
 */
public class NativeInterface {

    private static boolean switchToLightTheme;

    public static boolean getSwitchToLightTheme() {
        return switchToLightTheme;
    }
}
