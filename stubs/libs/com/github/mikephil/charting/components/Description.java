/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.components;

/** The chart's description text; this stand-in's chart has none to draw, so it only keeps the switch. */
public class Description extends ComponentBase {
}
