/*
 * Wraps one private SharedPreferences file in a lazily created instance tied to the application
 * context. getInstance builds a new instance when the caller's application context differs from
 * the stored one. Writes use apply, so they reach memory at once and disk later.
 */
package com.velnovia.app.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and login. An unset text reads as "", an unset flag as false.
 */
public class CustomSharedPrefrence {

    private static final String PREFS_NAME = "velnovia_prefs";
    private static CustomSharedPrefrence instance;
    /**
     * Holding the application context rather than the caller keeps this long-lived instance from
     * holding on to a finished activity.
     */
    private final Context appContext;
    private final SharedPreferences preferences;

    private CustomSharedPrefrence(Context context) {
        appContext = context.getApplicationContext();
        preferences = appContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static synchronized CustomSharedPrefrence getInstance(Context context) {
        // A different application context, as after a new application object is created, gets a
        // new instance bound to it.
        if (instance == null || instance.appContext != context.getApplicationContext()) {
            instance = new CustomSharedPrefrence(context);
        }
        return instance;
    }

    public void saveData(String key, String value) {
        // apply returns before the disk write, yet a getData straight after still sees the new
        // value.
        preferences.edit().putString(key, value).apply();
    }

    public String getData(String key) {
        return preferences.getString(key, "");
    }

    public void saveBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
