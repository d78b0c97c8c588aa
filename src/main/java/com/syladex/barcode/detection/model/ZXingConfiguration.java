package com.syladex.barcode.detection.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings of the barcode scanner, kept in their own shared preferences file.
 */
public class ZXingConfiguration {

    private static final String PREFERENCES_NAME = "zxing_configuration";

    private final SharedPreferences preferences;

    public ZXingConfiguration(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** The stored value of the setting, or defaultValue when it was never set. */
    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }
}
