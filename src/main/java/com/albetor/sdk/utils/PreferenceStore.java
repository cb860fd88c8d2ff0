package com.albetor.sdk.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The SDK's stored values, kept in the app's default SharedPreferences
 * (the Context comes from {@link SystemInfo#init}).
 */
public final class PreferenceStore {

    private PreferenceStore() {
    }

    /**
     * The preferences are looked up on each call, so SystemInfo.init must have run before any read
     * or write.
     */
    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(SystemInfo.getContext());
    }

    public static String getString(String key, String defValue) {
        return prefs().getString(key, defValue);
    }

    // A null value removes the key.
    public static void putString(String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is stored.
        prefs().edit().putString(key, value).commit();
    }
}
