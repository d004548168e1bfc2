/*
 * Wraps one private preferences file, named after the app's package, for writing and reading
 * string values.
 */
package com.garsavan.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String settings of the app, such as TAB_ID and LAST_CALLED_URL.
 */
public class SharedPreference {

    private final SharedPreferences preferences;

    public SharedPreference(Context context) {
        preferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    public void putString(String key, String value) {
        // apply changes the in-memory values at once and writes them to disk in the background.
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A key that was never written reads as the empty string, not null.
        return preferences.getString(key, "");
    }
}
