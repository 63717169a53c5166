/*
 * Typed get and put pairs over the default SharedPreferences, fetched on each call; puts use
 * apply, so the value is readable at once and reaches disk in the background.
 */
package com.ds.luyoutools.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Values kept in the app's default shared preferences.
 */
public class PreferencesUtils {

    private static SharedPreferences prefs(Context context) {
        // Going through the application context means callers passing an activity or a service all
        // reach the same preferences file.
        return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /**
     * A value stored under the key with another type makes the SharedPreferences getter throw
     * ClassCastException rather than return the default.
     */
    public static String getString(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return prefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    /** False when nothing is stored under the key. */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    /**
     * The default is returned only when the key is absent.
     */
    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return prefs(context).getBoolean(key, defaultValue);
    }
}
