/*
 * Wraps one private SharedPreferences file in a singleton that init creates. getInstance returns
 * null until init has run, and each init replaces the instance. Writes use apply, so reads see the
 * new value at once while the disk write finishes in the background. Reads return the given
 * default for a missing key.
 */
package com.cocos.game.utils;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings, kept in the "app_config" preferences file. */
public class SharePreferenceUtils {
    private static SharePreferenceUtils instance;
    private final SharedPreferences preferences;

    private SharePreferenceUtils(Context context) {
        preferences = context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        instance = new SharePreferenceUtils(context);
    }

    public static SharePreferenceUtils getInstance() {
        return instance;
    }

    /**
     * If the key holds a value of another type, SharedPreferences throws ClassCastException rather
     * than returning def.
     */
    public long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** Written by the consent screen, which lies outside this repository. */
    public boolean isUserConsentAgreed() {
        // A missing key counts as no consent.
        return preferences.getBoolean("userConsentAgreed", false);
    }
}
