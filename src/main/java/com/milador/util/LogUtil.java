/*
 * Wraps android.util.Log so that each call logs at its own level under one fixed tag, the same tag
 * BaseActivity passes straight to Log.e.
 */
package com.milador.util;

import android.util.Log;

/**
 * This class is used to display log
 */
public class LogUtil {

    private static String tagName = "log_tag";

    public static void d(String msg) {
        Log.d(tagName, msg);
    }

    public static void e(String msg) {
        Log.e(tagName, msg);
    }

    public static void i(String msg) {
        Log.i(tagName, msg);
    }

    public static void v(String msg) {
        Log.v(tagName, msg);
    }

    public static void w(String msg) {
        Log.w(tagName, msg);
    }
}
