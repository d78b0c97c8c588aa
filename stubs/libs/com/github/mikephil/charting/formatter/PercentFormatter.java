/*
 * Stand-in for MPAndroidChart (com.github.PhilJay:MPAndroidChart), which only JitPack serves and
 * this build cannot fetch: just the pie chart parts the app uses, drawing for real.
 */
package com.github.mikephil.charting.formatter;

import java.text.DecimalFormat;

import com.github.mikephil.charting.charts.PieChart;

/** Writes a percentage with one decimal, e.g. 30 as "30.0 %". */
public class PercentFormatter extends ValueFormatter {

    protected DecimalFormat mFormat = new DecimalFormat("###,###,##0.0");

    public PercentFormatter(PieChart pieChart) {
    }

    @Override
    public String getFormattedValue(float value) {
        return mFormat.format(value) + " %";
    }
}
