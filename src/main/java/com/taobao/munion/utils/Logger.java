/*
 * Writes error messages to the Android log under the tag "munion".
 */
package com.taobao.munion.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "munion";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
