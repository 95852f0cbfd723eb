package com.telveria.creditcard.util;

import android.content.SharedPreferences;

/**
 * The app's SharedPreferences, set by MyApplication at start.
 */
public class PreferenceUtils {
    public static SharedPreferences preferences;

    public static SharedPreferences getPreferences() {
        return preferences;
    }
}
