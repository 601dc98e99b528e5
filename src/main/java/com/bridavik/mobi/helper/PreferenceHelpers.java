/*
 * Static wrappers over the default SharedPreferences. Each getter reads one key with a fixed
 * fallback, and each setter writes one key and commits before it returns. The preferences are
 * looked up again from the given context on every call, so the only shared state is the preference
 * file itself.
 */
package com.bridavik.mobi.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Reads and writes single values in the app's default SharedPreferences. Unset numbers read as 0
 * and unset strings as "".
 */
public class PreferenceHelpers {

    private static SharedPreferences getPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static int getInt(Context context, String key) {
        return getPreferences(context).getInt(key, 0);
    }

    public static long getLong(Context context, String key) {
        return getPreferences(context).getLong(key, 0);
    }

    public static String getPreference(Context context, String key) {
        return getPreferences(context).getString(key, "");
    }

    public static void setPreference(Context context, String key, int value) {
        // commit() writes to disk synchronously and blocks the caller until it finishes. Its
        // boolean result is dropped here, so callers cannot tell whether the write succeeded.
        getPreferences(context).edit().putInt(key, value).commit();
    }

    public static void setPreference(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    public static void setPreference(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }
}
