/*
 * Declares the permission notifications: granted, checked with a result, requested, and denied.
 */
package com.paypal.paypalretailsdk.ui.permission;

/**
 * Callback handler for permission events
 */
public interface PermissionCallback {
    void onPermissionsGranted();
    void onPermissionChecked(boolean permission);
    void onPermissionRequested();
    void onPermissionDenied();
}
