package com.melvelin.az.ota;

import android.util.Log;

/**
 * Logcat output of the OTA screens and Device, under one tag.
 */
public class TelinkLog {
    private static final String TAG = "OTA";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void w(String msg) {
        Log.w(TAG, msg);
    }
}
