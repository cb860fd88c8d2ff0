package com.albetor.sdk.utils;

import android.util.Log;

/**
 * The SDK's log, written to the Android log.
 */
public final class Logger {

    private Logger() {
    }

    /**
     * Messages go to the Android log under the caller's tag, such as Mato.ConfigParser.
     */
    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, msg);
    }
}
