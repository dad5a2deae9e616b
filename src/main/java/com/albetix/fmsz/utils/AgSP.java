/*
 * Static helpers that read and write typed values in the app's default SharedPreferences, caching
 * the preferences object and one shared Editor after first use. Reads go to the cached
 * preferences; each write or removal goes through the shared Editor and is applied at once.
 */
package com.albetix.fmsz.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * sp（sharedpreferences）
 * 本地数据存储，获得默认SharedPreferences对象，单例模式
 */
public class AgSP {
    /**
     * Private so the class is used only through its static methods.
     */
    private AgSP() {
    }

    private static SharedPreferences mSPInstance = null;
    private static SharedPreferences.Editor mSPEditor = null;

    private static SharedPreferences getSPInstance(Context context) {
        // The context is used only on the first call; later calls return the cached instance
        // whatever context they pass.
        if (mSPInstance == null)
            mSPInstance = PreferenceManager.getDefaultSharedPreferences(context);
        return mSPInstance;
    }

    private static SharedPreferences.Editor getSPEditorInstance(Context context) {
        // One Editor serves all writes; since every put or remove ends with apply(), no staged
        // change is left waiting for a later call.
        if (mSPEditor == null)
            mSPEditor = getSPInstance(context).edit();
        return mSPEditor;
    }

    public static int getIntFromSP(Context context, String key, int defaultValue) {
        return getSPInstance(context).getInt(key, defaultValue);
    }

    public static long getLongFromSP(Context context, String key, long defaultValue) {
        return getSPInstance(context).getLong(key, defaultValue);
    }

    public static boolean getBooleanFromSP(Context context, String key, boolean defaultValue) {
        return getSPInstance(context).getBoolean(key, defaultValue);
    }

    public static String getStringFromSP(Context context, String key, String defaultValue) {
        return getSPInstance(context).getString(key, defaultValue);
    }

    public static void putIntToSP(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background
        // without reporting failure.
        getSPEditorInstance(context).putInt(key, value).apply();
    }

    public static void putLongToSP(Context context, String key, long value) {
        getSPEditorInstance(context).putLong(key, value).apply();
    }

    public static void putBooleanToSP(Context context, String key, boolean value) {
        getSPEditorInstance(context).putBoolean(key, value).apply();
    }

    public static void putStringToSP(Context context, String key, String value) {
        getSPEditorInstance(context).putString(key, value).apply();
    }

    public static void clearValueFromSP(Context context,String key) {
        getSPEditorInstance(context).remove(key).apply();
    }
}
