/*
 * Sends debug text to the Android log, always under the single tag held in TAG.
 */
package com.bratatix.autoreplyprint.caprint;

import android.util.Log;

public class CAPrintLogger {
    private static final String TAG = "CAPrint";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
