/*
 * Wraps one SharedPreferences file, named after the package and opened in private mode, behind a
 * lazily built shared instance. getInstance is synchronized, so two threads cannot build two
 * helpers at once. Writes use apply, which returns at once and saves to disk in the background.
 */
package com.fast.fastest.all.video.downloader;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's preferences file, the same one App.prefs opens.
 */
public class PrefsHelper {

    private static PrefsHelper instance;
    private final Context context;
    private final SharedPreferences preferences;

    private PrefsHelper(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * One helper per application; a new application (a new process or test) gets a new one.
     */
    public static synchronized PrefsHelper getInstance(Context context) {
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity, so a different application context replaces the held
        // instance.
        if (instance == null || instance.context != appContext) {
            instance = new PrefsHelper(appContext);
        }
        return instance;
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }
}
