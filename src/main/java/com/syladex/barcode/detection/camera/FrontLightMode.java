/*
 * Maps the stored front light preference onto one of three modes, and falls back to OFF when the
 * setting is absent.
 */
package com.syladex.barcode.detection.camera;

import com.syladex.barcode.detection.model.ZXingConfiguration;

/**
 * Enumerates settings of the preference controlling the front light.
 */
public enum FrontLightMode {

    ON,
    AUTO,
    OFF;

    private static FrontLightMode parse(final String modeString) {
        // A null string gives OFF; any other value must match a constant name exactly, or valueOf
        // throws IllegalArgumentException.
        return modeString == null ? OFF : valueOf(modeString);
    }

    public static FrontLightMode readPref(ZXingConfiguration configuration) {
        // OFF's name is the default, so a missing key parses to OFF.
        return parse(configuration.getString("preferences_front_light_mode", OFF.toString()));
    }

}
