/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.formatter;

/** Turns a slice's value into the text drawn on it. */
public class ValueFormatter {

    public String getFormattedValue(float value) {
        return String.valueOf(value);
    }
}
