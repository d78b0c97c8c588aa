/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    /** "#0094FF" or "0094FF" as an opaque colour. */
    public static int rgb(String hex) {
        int color = (int) Long.parseLong(hex.replace("#", ""), 16);
        return Color.rgb((color >> 16) & 0xFF, (color >> 8) & 0xFF, color & 0xFF);
    }
}
