/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.components;

/** The chart's legend; this stand-in's chart does not draw one, so it only keeps the switch. */
public class Legend extends ComponentBase {
}
